/*
 * Tests the post detail screen. It checks what the screen shows for a private post with a photo,
 * how a tap and a pinch on the photo open the zoom screen, and that another member's post offers
 * no menu. It also covers deletion by the author through the popup menu and the confirm dialog.
 * open builds the screen from a WallPost turned into PostData under a fixed extra key. pinch
 * synthesises a two-finger gesture as raw MotionEvents so the photo's touch handling sees one
 * complete pinch.
 */
package com.weldato.famileo.app.postDetail

import android.content.DialogInterface
import android.content.Intent
import android.os.SystemClock
import android.view.InputDevice
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import app.model.WallPost
import app.utils.toPostData
import com.google.gson.Gson
import com.weldato.famileo.app.App
import com.weldato.famileo.app.AppRule
import com.weldato.famileo.app.SignedIn
import com.weldato.famileo.app.imageZoom.ImageZoomActivity
import com.weldato.famileo.backend.Backend
import com.weldato.famileo.backend.Wall
import com.weldato.korian.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowApplication
import android.view.MenuItem
import android.widget.ListView

@RunWith(RobolectricTestRunner::class)
class PostDetailTest {

    @get:Rule
    val app = AppRule()

    private fun open(post: WallPost): PostDetailActivity = Robolectric.buildActivity(
        PostDetailActivity::class.java,
        Intent(App.instance, PostDetailActivity::class.java).putExtra("com.weldato.korian.PostData", post.toPostData())
    ).setup().get()

    /** Two fingers on [view] that spread apart, as one pinch. */
    private fun pinch(view: View) {
        // Every event shares this down time and event time.
        val time = SystemClock.uptimeMillis()
        // Pointer ids 0 and 1, both fingers; the same array serves one- and two-pointer events,
        // with count limiting how many entries are read.
        val fingers = Array(2) { MotionEvent.PointerProperties().apply { id = it; toolType = MotionEvent.TOOL_TYPE_FINGER } }
        // x = 500 + (2i - 1) * span / 2 places the fingers symmetrically around 500: with span
        // 400, pointer 0 is at 300 and pointer 1 at 700, so span is their distance. A one-pointer
        // event builds only pointer 0, at the left position.
        fun send(action: Int, span: Float, count: Int = 2) = view.dispatchTouchEvent(MotionEvent.obtain(time, time, action, count, fingers,
            Array(count) { MotionEvent.PointerCoords().apply { x = 500f + (it * 2 - 1) * span / 2; y = 300f; pressure = 1f; size = 1f } },
            0, 0, 1f, 1f, 0, 0, InputDevice.SOURCE_TOUCHSCREEN, 0))
        // POINTER_DOWN and POINTER_UP carry the changing pointer's index in the bits above
        // ACTION_POINTER_INDEX_SHIFT; 1 shifted there names index 1.
        val second = 1 shl MotionEvent.ACTION_POINTER_INDEX_SHIFT
        send(MotionEvent.ACTION_DOWN, 400f, 1)
        send(MotionEvent.ACTION_POINTER_DOWN or second, 400f)
        // The span grows from 400 to 800 in four moves, so the fingers spread apart.
        listOf(500f, 600f, 700f, 800f).forEach { send(MotionEvent.ACTION_MOVE, it) }
        send(MotionEvent.ACTION_POINTER_UP or second, 800f)
        // The last finger lifts with a single-pointer UP, ending the gesture.
        send(MotionEvent.ACTION_UP, 800f, 1)
    }

    @Test
    fun detailShowsThePostAndATapOrAPinchOnThePhotoOpensTheZoomOnce() {
        val me = SignedIn()
        val json = Wall.addPost(me.pad["pad_id"].asLong, me.user, "At the market", isPrivate = true)
        // An image URL is added to the stored post so the detail has a photo to show.
        json.addProperty("image_2x", Wall.imageUrl(1))
        val screen = open(Gson().fromJson(json, WallPost::class.java))

        assertEquals("Anna Martin", screen.findViewById<TextView>(R.id.authorName).text.toString())
        assertEquals("At the market", screen.findViewById<TextView>(R.id.messageText).text.toString())
        assertTrue(screen.findViewById<TextView>(R.id.messageText).isShown)
        // A private post's date line contains the private marker string.
        assertTrue(screen.findViewById<TextView>(R.id.dateText).text.contains(screen.getString(R.string.post_private)))
        val photo = screen.findViewById<ImageView>(R.id.postImage)
        val time = SystemClock.uptimeMillis()
        // A tap at 5,5 whose UP comes 50 ms after its DOWN.
        photo.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 5f, 5f, 0))
        photo.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, 5f, 5f, 0))

        val zoom = shadowOf(screen).nextStartedActivity
        assertEquals(ImageZoomActivity::class.java.name, zoom.component?.className)
        Robolectric.buildActivity(ImageZoomActivity::class.java, zoom).setup()

        pinch(photo)
        // Drains every queued start until nextStartedActivity returns null; a single zoom entry
        // means the whole pinch opened the zoom once.
        val zooms = generateSequence { shadowOf(screen).nextStartedActivity }.map { it.component?.className }.toList()
        assertEquals(listOf(ImageZoomActivity::class.java.name), zooms)
    }

    @Test
    fun anotherMembersPostOffersNoMenu() {
        val me = SignedIn()
        val bruno = Backend.addUser("bruno@example.org", "secret2", "Bruno", "Zola")
        val screen = open(Gson().fromJson(Wall.addPost(me.pad["pad_id"].asLong, bruno, "Hello"), WallPost::class.java))

        assertTrue(screen.findViewById<View>(R.id.messageText).isShown)
        // Neither the action bar's right button nor the menu button may show.
        assertFalse(screen.findViewById<View>(R.id.actionBarRightButton).isShown || screen.findViewById<View>(R.id.menuButton).isShown)
    }

    @Test
    fun authorDeletesThePostFromTheDetail() {
        val me = SignedIn()
        val padId = me.pad["pad_id"].asLong
        val post = Gson().fromJson(Wall.addPost(padId, me.user, "Oops"), WallPost::class.java)
        // Cached locally so the test can check that deletion also empties the local repository.
        App.cache.saveObject(post)
        val screen = open(post)

        screen.findViewById<View>(R.id.actionBarRightButton).also { assertTrue(it.isShown) }.performClick()
        // The menu opens as a popup window whose content is a ListView of MenuItems.
        val list = shadowOf(App.instance as android.app.Application).latestPopupWindow.contentView as ListView
        // The delete entry is found by id, not by position.
        val delete = (0 until list.adapter.count).first { (list.adapter.getItem(it) as MenuItem).itemId == R.id.delete }
        list.performItemClick(null, delete, 0)
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        app.await { screen.isFinishing }

        // The post must be gone from the backend pad and the cache, and the success toast must be
        // the last one.
        assertTrue(Wall.posts[padId].isNullOrEmpty())
        assertEquals(null, App.cache.postRepository.findByIdent(post.wallPostId))
        assertEquals(screen.getString(R.string.post_deletion_success), app.lastToast())
    }
}
