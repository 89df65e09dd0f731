/*
 * Exercises the cache's save and query rules through App.cache, one rule per test: an account
 * replaced by its key along with its children, syncing the pad list with a fallback for the
 * current pad, clearing a table in saveAll, and post order with read marking. The @Before hook
 * deletes everything, so each test starts from an empty cache. Tests that read findCurrent first
 * set currentUserId or currentPadId, because that is what the lookup resolves from.
 */
package app.core.storage.cache

import app.model.Account
import app.model.Child
import app.model.Member
import app.model.WallPost
import com.weldato.famileo.app.App
import com.weldato.famileo.utils.AppPreferences
import io.realm.RealmList
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The app's cache (RealmStore and its repositories) over the in-memory Realm stand-in.
 */
@RunWith(RobolectricTestRunner::class)
class RealmStoreTest {

    /**
     * A getter, so each use reads App.cache when it is called instead of capturing it when the
     * test object is built.
     */
    private val cache get() = App.cache

    private fun pad(id: Long, name: String) = Member().apply { padId = id; padName = name }

    /**
     * isRead is nullable, so a post can also be saved with no read state.
     */
    private fun post(id: Long, date: String, read: Boolean?) = WallPost().apply { wallPostId = id; this.date = date; isRead = read }

    @Before
    fun emptyCache() = cache.deleteAll()

    @Test
    fun savedAccountReplacesTheOneWithItsKeyAndIsCurrentWithItsChildren() {
        // Both saves use accountId 7. The second replaces the first instead of adding a row, which
        // the count of one checks, and its children are stored with it and found by child id 5.
        cache.saveObject(Account().apply { accountId = 7; userId = 70; firstname = "Old" })
        cache.saveObject(Account().apply {
            accountId = 7; userId = 70; firstname = "New"
            children = RealmList<Child>().apply { add(Child().apply { id = 5; firstName = "Zoe" }) }
        })
        // Set after saving: findCurrent matches the account through userId 70, not accountId 7.
        AppPreferences().currentUserId = 70

        assertEquals(1, cache.structureRepository.findAllStructures().size)
        assertEquals("New", cache.structureRepository.findCurrent()?.firstname)
        assertEquals("Zoe", cache.structureRepository.findByIdent(5)?.firstName)
    }

    @Test
    fun updatePadsKeepsTheListedPadsSortedAndMovesCurrentToTheFirstWhenItsPadIsGone() {
        // The current pad is chosen before the first sync, and findCurrent keeps it while pad 1 is
        // still listed.
        AppPreferences().currentPadId = 1
        cache.padRepository.updatePads(listOf(pad(1, "Bob"), pad(2, "Anna")))
        assertEquals(1L, cache.padRepository.findCurrent()?.padId)

        // Pad 1 is missing here, so it is removed. The current pad becomes 3, the first pad in
        // this list, even though the name-sorted list starts with pad 2.
        cache.padRepository.updatePads(listOf(pad(3, "Carl"), pad(2, "Anna")))

        assertEquals(listOf("Anna", "Carl"), cache.padRepository.findAllWithName().map { it.padName })
        assertEquals(3L, cache.padRepository.findCurrent()?.padId)
        assertNull(cache.padRepository.findByIdent(1))
    }

    @Test
    fun saveAllWithClearTableEmptiesTheTableFirst() {
        cache.saveAll(listOf(post(1, "2026-01-01T10:00:00+0000", false), post(2, "2026-01-02T10:00:00+0000", false)))
        // clearTable = true empties the posts table before saving, so posts 1 and 2 are gone and
        // only post 3 remains.
        cache.saveAll(listOf(post(3, "2026-01-03T10:00:00+0000", false)), clearTable = true)

        assertEquals(listOf(3L), cache.postRepository.findAllByDate().map { it.wallPostId })
    }

    @Test
    fun postsComeNewestFirstAndOnlyACachedUnreadPostIsMarkedRead() {
        AppPreferences().currentUserId = 70
        // Post 2 is a day newer than post 1, so findAllByDate lists it first.
        cache.saveAll(listOf(post(1, "2026-01-01T10:00:00+0000", false), post(2, "2026-01-02T10:00:00+0000", false)))
        val notCached = post(9, "2026-01-09T10:00:00+0000", false)

        // Post 1 is cached and unread, so updatePost marks it read. Post 9 was never saved, so
        // updatePost does not add it to the cache.
        cache.postRepository.updatePost(cache.postRepository.findByIdent(1)!!)
        cache.postRepository.updatePost(notCached)

        assertEquals(listOf(2L, 1L), cache.postRepository.findAllByDate().map { it.wallPostId })
        assertEquals(true, cache.postRepository.findByIdent(1)?.isRead)
        assertNull(cache.postRepository.findByIdent(9))
    }
}
