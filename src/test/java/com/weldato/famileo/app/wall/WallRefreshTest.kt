package com.weldato.famileo.app.wall

import com.weldato.famileo.app.AppRule
import com.weldato.famileo.app.SignedIn
import com.weldato.famileo.app.common.post.PostItem
import com.weldato.famileo.app.wall.containers.WallActivity
import com.weldato.famileo.backend.Wall
import org.junit.Assert.assertEquals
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
        Wall.addPost(padId, me.user, "Older", Date(System.currentTimeMillis() - 20 * 60_000L))
        Wall.addPost(padId, me.user, "Newer", Date(System.currentTimeMillis() - 10 * 60_000L))
        val wall = Robolectric.buildActivity(WallActivity::class.java).setup().get()
        val texts = { wall.viewModel.items.value?.items.orEmpty().filterIsInstance<PostItem>().map { it.postData.text } }
        app.await { texts().size == 2 }

        Wall.addPost(padId, me.user, "Just now")
        // What the wall's pull-to-refresh runs.
        wall.viewModel.refreshPostsDefault()
        app.await { texts().size != 2 }

        assertEquals(listOf("Just now", "Newer", "Older"), texts())
    }
}
