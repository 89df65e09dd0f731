/*
 * Sets up the app's Realm configuration and holds the pad, post and structure repositories. Its
 * save and delete helpers each open the default instance, run one transaction, swallow any
 * exception thrown inside it and close the instance.
 */
package app.core.storage.cache

import android.content.Context
import app.model.Account
import app.model.Attachment
import app.model.Child
import app.model.Event
import app.model.Option
import app.model.Member as Pad
import app.model.Subscription
import app.model.UserProfile
import app.model.WallPost
import io.realm.Realm
import io.realm.RealmConfiguration
import io.realm.RealmObject

class RealmStore(context: Context) {

    /**
     * Kotlin runs initialisers in declaration order, so Realm is initialised and given its default
     * configuration before the repositories below are created.
     */
    init {
        Realm.init(context)
        val configuration = RealmConfiguration.Builder()
                .schemaVersion(2)
                .migration(StructureActiveMigration())
                .build()
        Realm.setDefaultConfiguration(configuration)
    }

    val padRepository: PadRepository = PadRepository()
    val postRepository: PostRepository = PostRepository()
    val structureRepository: StructureRepository = StructureRepository()

    /**
     * Empties the table matching the type of [obj].
     */
    private fun <T : RealmObject> deleteTableFor(obj: T) {
        // Deletes every row of the matched class, not only obj; an object of any unlisted type
        // leaves all tables untouched.
        val realm = Realm.getDefaultInstance()
        when (obj) {
            is WallPost -> realm.delete(WallPost::class.java)
            is Pad -> realm.delete(Pad::class.java)
            is Option -> realm.delete(Option::class.java)
            is Account -> realm.delete(Account::class.java)
            is Child -> realm.delete(Child::class.java)
            is Event -> realm.delete(Event::class.java)
            is UserProfile -> realm.delete(UserProfile::class.java)
            is Attachment -> realm.delete(Attachment::class.java)
            is Subscription -> realm.delete(Subscription::class.java)
        }
    }

    fun deleteAll() {
        val realm = Realm.getDefaultInstance()
        realm.executeTransaction { r ->
            try {
                // The exception is caught inside the block, so executeTransaction still commits
                // whatever ran before the failure.
                r.deleteAll()
            } catch (e: Exception) {
            }
        }
        realm.close()
    }

    fun <T : RealmObject> deleteObject(realmObject: T) {
        val realm = Realm.getDefaultInstance()
        realm.executeTransaction {
            try {
                // realmObject must be a managed object; deleteFromRealm throws on an unmanaged
                // one, and the swallowed exception leaves the transaction empty.
                realmObject.deleteFromRealm()
            } catch (e: Exception) {
            }

        }
        realm.close()
    }

    fun <T : RealmObject> saveObject(realmObject: T) {
        val realm = Realm.getDefaultInstance()
        realm.executeTransaction { r ->
            try {
                r.copyToRealmOrUpdate(realmObject)
            } catch (e: Exception) {
            }

        }
        realm.close()
    }

    fun <T : RealmObject> saveAll(list: List<T>, clearTable: Boolean = false) {
        // An empty list returns here, so clearTable has no effect on an empty list and
        // list.first() below is never reached with nothing in it.
        if (list.isEmpty()) return
        val realm = Realm.getDefaultInstance()

        realm.executeTransaction { r ->
            try {
                if (clearTable) {
                    // The table to clear is chosen from the first element's type alone, so the
                    // list is expected to hold a single type.
                    deleteTableFor(list.first())
                }
                r.copyToRealmOrUpdate(list)
            } catch (e: Exception) {
            }
        }
        realm.close()
    }
}
