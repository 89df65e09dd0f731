/*
 * Covers the main wall: the order of family posts, loading a second page, deletion by the author,
 * marking posts read, the structure tab, and the redirect when the user belongs to no family. Each
 * test seeds Backend and Wall before open(). The tests then read either the view model's PostItem
 * texts or the texts of the cards laid out in the RecyclerView. shownTexts forces a measure and a
 * tall layout so the loaded cards become children; the deletion test relies on this before it
 * searches for a card.
 */
package com.weldato.famileo.app.wall

import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.model.WallPost
import com.weldato.famileo.app.App
import com.weldato.famileo.app.AppRule
import com.weldato.famileo.app.SignedIn
import com.weldato.famileo.app.common.post.PostItem
import com.weldato.famileo.app.wall.containers.WallActivity
import com.weldato.famileo.backend.Backend
import com.weldato.famileo.backend.Wall
import com.weldato.korian.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import com.weldato.famileo.app.joinFamily.JoinFamilyActivity
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowPopupMenu
import android.content.DialogInterface
import androidx.appcompat.app.AlertDialog
import java.util.Date

@RunWith(RobolectricTestRunner::class)
class WallTest {

    @get:Rule
    val app = AppRule()

    /**
     * Subtracts n minutes in milliseconds; for example, minutesAgo(10) is 600000 ms before now.
     */
    private fun minutesAgo(n: Int) = Date(System.currentTimeMillis() - n * 60_000L)

    private fun open(): WallActivity = Robolectric.buildActivity(WallActivity::class.java).setup().get()

    private fun postTexts(wall: WallActivity) =
        wall.viewModel.items.value?.items.orEmpty().filterIsInstance<PostItem>().map { it.postData.text }

    /**
     * A 20000-pixel-high layout lets every loaded card become a child; rows without a
     * messageTextView are dropped by mapNotNull.
     */
    private fun shownTexts(wall: WallActivity): List<String> {
        val list = wall.findViewById<RecyclerView>(R.id.wallRecyclerView)
        list.measure(0, 0)
        list.layout(0, 0, 800, 20000)
        return (0 until list.childCount).mapNotNull { list.getChildAt(it).findViewById<TextView>(R.id.messageTextView)?.text?.toString() }
    }

    @Test
    fun wallShowsTheFamilyPostsNewestFirst() {
        val me = SignedIn()
        val cousin = Backend.addUser("leo@example.org", "secret2", "Leo", "Martin")
        // Adding the pad to the cousin's memberships makes the cousin a member, so the cousin's
        // post belongs on the family wall.
        Backend.memberships.getOrPut(cousin.id) { mutableListOf() } += me.pad["pad_id"].asLong
        Wall.addPost(me.pad["pad_id"].asLong, cousin, "Lunch in the garden", minutesAgo(30))
        Wall.addPost(me.pad["pad_id"].asLong, me.user, "Birthday cake", minutesAgo(10))

        val wall = open()
        app.await { postTexts(wall).size == 2 }

        assertEquals(listOf("Birthday cake", "Lunch in the garden"), shownTexts(wall))
    }

    @Test
    fun scrollingToTheEndLoadsTheNextPage() {
        val me = SignedIn()
        val padId = me.pad["pad_id"].asLong
        (1..12).forEach { Wall.addPost(padId, me.user, "Post $it", minutesAgo(100 - it)) }
        // Post n is dated 100 - n minutes ago, so Post 12 is the newest and Post 1 the oldest.
        val wall = open()
        // The first load is expected to bring 10 of the 12 posts; refresh() must then fetch the
        // remaining 2.
        app.await { postTexts(wall).size == 10 }

        wall.viewModel.refresh()
        app.await { postTexts(wall).size == 12 }

        // The order must run from Post 12 down to Post 1, newest first across both pages.
        assertEquals((12 downTo 1).map { "Post $it" }, postTexts(wall))
    }

    @Test
    fun authorDeletesAPostFromItsWallCard() {
        val me = SignedIn()
        val padId = me.pad["pad_id"].asLong
        Wall.addPost(padId, me.user, "Keep me", minutesAgo(20))
        Wall.addPost(padId, me.user, "Remove me", minutesAgo(10))
        val wall = open()
        app.await { postTexts(wall).size == 2 }
        // Called only for its layout, so the cards exist as children before one is searched for.
        shownTexts(wall)
        val list = wall.findViewById<RecyclerView>(R.id.wallRecyclerView)
        val card = (0 until list.childCount).map { list.getChildAt(it) }
            .first { it.findViewById<TextView>(R.id.messageTextView)?.text == "Remove me" }

        // The edit button opens a popup menu; its delete item then asks for confirmation in a
        // dialog, whose positive button confirms.
        card.findViewById<android.view.View>(R.id.editButton).performClick()
        val menu = ShadowPopupMenu.getLatestPopupMenu()
        shadowOf(menu).onMenuItemClickListener.onMenuItemClick(menu.menu.findItem(R.id.delete))
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        app.await { postTexts(wall) == listOf("Keep me") }

        // The Backend's own post list must keep only the other post, not just the screen's list.
        assertEquals(listOf("Keep me"), Wall.posts[padId].orEmpty().map { it.json["text"].asString })
        assertEquals(wall.getString(R.string.post_deletion_success), app.lastToast())
    }

    @Test
    fun postsLeftOnScreenAreMarkedRead() {
        val me = SignedIn()
        val cousin = Backend.addUser("leo@example.org", "secret2", "Leo", "Martin")
        val padId = me.pad["pad_id"].asLong
        Backend.memberships.getOrPut(cousin.id) { mutableListOf() } += padId
        val post = Wall.addPost(padId, cousin, "News from Leo", minutesAgo(5))
        val wall = open()
        app.await { postTexts(wall).size == 1 }
        val unread = { wall.viewModel.items.value!!.items.filterIsInstance<PostItem>().single().postData.isUnread }
        assertTrue(unread())

        // The range covers every item index from 0 to the last, as if all of them were left on
        // screen.
        wall.viewModel.refreshRange(0, wall.viewModel.items.value!!.items.size - 1)

        assertFalse(unread())
        // The read flag must also reach the local post cache, found by the post's wall_post_id.
        assertEquals(true, App.cache.postRepository.findByIdent(post["wall_post_id"].asLong)?.isRead)
    }

    @Test
    fun structureTabShowsTheStructurePosts() {
        val me = SignedIn()
        val padId = me.pad["pad_id"].asLong
        Wall.addPost(padId, me.user, "Family news", minutesAgo(5))
        Wall.addStructurePost(padId, "Concert on Sunday", minutesAgo(60))
        val wall = open()
        app.await { postTexts(wall).size == 1 }

        // switchType takes a view, and a fresh View is enough to trigger the switch.
        wall.switchType(android.view.View(wall))
        app.await { postTexts(wall) == listOf("Concert on Sunday") }
        // On the structure tab, the family part must be reported hidden.
        assertEquals(false, wall.viewModel.observeFamilyVisible().value)
    }

    @Test
    fun withoutAnyFamilyLeftTheWallOpensJoinFamily() {
        val family = SignedIn()
        // Clearing the user's memberships leaves no pad, so the wall must start
        // JoinFamilyActivity.
        Backend.memberships[family.user.id]!!.clear()
        val wall = open()

        app.await { shadowOf(wall).peekNextStartedActivity() != null }
        assertEquals(JoinFamilyActivity::class.java.name, shadowOf(wall).nextStartedActivity.component?.className)
    }
}
