/*
 * Reads and updates cached wall posts through the default Realm instance, which each query fetches
 * again. Posts are listed newest first, marked read on update, and can all be cleared in one
 * transaction.
 */
package app.core.storage.cache

import app.model.WallPost
import app.utils.isUnread
import io.realm.Realm
import io.realm.RealmResults
import io.realm.Sort

class PostRepository {

    private fun getRealm() = Realm.getDefaultInstance()

    fun findAllByDate(): RealmResults<WallPost> = getRealm().where(WallPost::class.java).sort("date", Sort.DESCENDING).findAll()

    /**
     * The list is sorted newest first, so the last element is the oldest post; null when none are
     * cached.
     */
    fun findLast(): WallPost? = findAllByDate().lastOrNull()

    fun findByIdent(ident: Long): WallPost? = getRealm().where(WallPost::class.java)
            .equalTo("wallPostId", ident)
            .findFirst()

    fun updatePost(post: WallPost) {
        try {
            getRealm().executeTransaction {

                if (post.isUnread) {
                    post.setReadStatus(true)
                    // A post already cached under its wallPostId is written back; a post not in
                    // the cache is only marked read in memory and is not stored.
                    val old = findByIdent(post.wallPostId)
                    if (old != null) {
                        it.copyToRealmOrUpdate(post)
                    }
                }
            }
        } catch (ignored: Exception) {
        }
    }

    fun deleteAll() {
        getRealm().executeTransaction { realm ->
            try {
                realm.delete(WallPost::class.java)
            } catch (ignored: Exception) {
            }
        }
    }
}
