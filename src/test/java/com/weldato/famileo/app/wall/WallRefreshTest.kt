/*
 * Tests refreshing the wall. A refresh must put a newly added post above those already shown
 * without duplicating them. A pull on the SwipeRefreshLayout must start refreshing only when it is
 * long enough. Posts are read from the view model's items, keeping only PostItem entries.
 */
package com.weldato.famileo.app.wall

import com.weldato.famileo.app.AppRule
import com.weldato.famileo.app.SignedIn
import com.weldato.famileo.app.common.post.PostItem
import com.weldato.famileo.app.wall.containers.WallActivity
import com.weldato.famileo.backend.Wall
import android.os.SystemClock
import android.view.MotionEvent
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.weldato.korian.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import java.util.Date

@RunWith(RobolectricTestRunner::class)
class WallRefreshTest {

    @get:Rule
    val app = AppRule()

    @Test
    fun pullToRefreshPutsNewPostsOnTopWithoutRepeatingTheShownOnes() {
        val me = SignedIn()
        val padId = me.pad["pad_id"].asLong
        // Posts 20 and 10 minutes old give a known newest-first order before the third post is
        // added with the default date.
        Wall.addPost(padId, me.user, "Older", Date(System.currentTimeMillis() - 20 * 60_000L))
        Wall.addPost(padId, me.user, "Newer", Date(System.currentTimeMillis() - 10 * 60_000L))
        val wall = Robolectric.buildActivity(WallActivity::class.java).setup().get()
        val texts = { wall.viewModel.items.value?.items.orEmpty().filterIsInstance<PostItem>().map { it.postData.text } }
        app.await { texts().size == 2 }

        Wall.addPost(padId, me.user, "Just now")
        // What the wall's pull-to-refresh runs.
        wall.viewModel.refreshPostsDefault()
        // Waits for the size to change rather than for exactly 3, so a duplicate fails the final
        // list comparison instead of timing out.
        app.await { texts().size != 2 }

        assertEquals(listOf("Just now", "Newer", "Older"), texts())
    }

    /** Drags a finger [distance] pixels down the wall, as a user pulls it. */
    private fun pull(layout: SwipeRefreshLayout, distance: Float) {
        // All four events share one timestamp; the two moves go half and then all of the distance
        // below the starting y of 100, and the lift happens at the full distance.
        val time = SystemClock.uptimeMillis()
        listOf(MotionEvent.ACTION_DOWN to 0f, MotionEvent.ACTION_MOVE to distance / 2, MotionEvent.ACTION_MOVE to distance, MotionEvent.ACTION_UP to distance)
            .forEach { (action, y) -> layout.dispatchTouchEvent(MotionEvent.obtain(time, time, action, 100f, 100f + y, 0)) }
    }

    @Test
    fun aSlightPullLeavesTheWallAndAFullPullRefreshesIt() {
        val me = SignedIn()
        Wall.addPost(me.pad["pad_id"].asLong, me.user, "Hello")
        val wall = Robolectric.buildActivity(WallActivity::class.java).setup().get()
        app.await { wall.viewModel.items.value?.items.orEmpty().any { it is PostItem } }
        val layout = wall.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)

        // The test expects a 40-pixel pull to stay short of the refresh trigger and a 400-pixel
        // pull to pass it.
        pull(layout, 40f)
        assertFalse(layout.isRefreshing)
        pull(layout, 400f)
        assertTrue(layout.isRefreshing)
    }
}
