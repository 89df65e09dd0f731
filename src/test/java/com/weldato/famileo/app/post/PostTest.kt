/*
 * Tests the post form's submit path against the in-memory backend. A new post reaches the pad and
 * the wall, while empty text and a date before the last gazette are refused with toasts. A form
 * without its extra closes, a second pad leads through pad selection, and an existing post is
 * edited in place. Forms are built from an intent carrying a PostData extra under a fixed key, and
 * submit fills the message field and taps the right-hand button. Checks read Wall.posts keyed by
 * the pad id of the signed-in fixture.
 */
package com.weldato.famileo.app.post

import android.app.Activity
import android.content.Intent
import android.widget.Button
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import app.model.Member
import com.google.gson.Gson
import com.weldato.famileo.app.App
import app.utils.toPostData
import app.model.WallPost
import com.weldato.famileo.app.AppRule
import com.weldato.famileo.app.SignedIn
import com.weldato.famileo.app.common.post.PostItem
import com.weldato.famileo.app.post.data.PostData
import com.weldato.famileo.app.wall.containers.WallActivity
import com.weldato.famileo.backend.Backend
import com.weldato.famileo.backend.Wall
import com.weldato.korian.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.util.Date

@RunWith(RobolectricTestRunner::class)
class PostTest {

    @get:Rule
    val app = AppRule()

    /**
     * Runs the full create, start and resume lifecycle and returns the activity.
     */
    private fun form(intent: Intent): PostActivity = Robolectric.buildActivity(PostActivity::class.java, intent).setup().get()

    /**
     * The extra key is written out as a string here; an empty PostData is used for a new post.
     */
    private fun newForm() = form(Intent(App.instance, PostActivity::class.java).putExtra("com.weldato.korian.PostData", PostData()))

    private fun submit(screen: Activity, text: String) {
        screen.findViewById<EditText>(R.id.message).setText(text)
        screen.findViewById<Button>(R.id.rightTextButton).performClick()
    }

    @Test
    fun writtenPostIsSentAndShowsOnTheWall() {
        val me = SignedIn()
        // The wall comes first so the form is started from its add button and its result can be
        // fed back to the wall.
        val wall = Robolectric.buildActivity(WallActivity::class.java).setup().get()
        wall.findViewById<android.view.View>(R.id.addPostButton).performClick()
        val started = shadowOf(wall).nextStartedActivityForResult
        assertEquals(PostActivity::class.java.name, started.intent.component?.className)

        val screen = form(started.intent)
        submit(screen, "We went to the sea")
        app.await { screen.isFinishing }

        assertEquals(listOf("We went to the sea"), Wall.posts[me.pad["pad_id"].asLong].orEmpty().map { it.json["text"].asString })
        // After a successful send, the last toast is the validation string.
        assertEquals(App.instance.getString(R.string.extension_validation), app.lastToast())
        // Hands the form's result back to the wall as on return, then a session reload must bring
        // the new text into the wall items.
        shadowOf(wall).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(screen).resultIntent)
        wall.viewModel.reloadSession()
        app.await { wall.viewModel.items.value?.items.orEmpty().any { (it as? PostItem)?.postData?.text == "We went to the sea" } }
    }

    @Test
    fun postWithoutTextIsRefused() {
        SignedIn()
        val screen = newForm()
        submit(screen, "")

        assertEquals(App.instance.getString(R.string.new_message_missing_message), app.lastToast())
        // An empty message leaves the form open.
        assertTrue(!screen.isFinishing)
    }

    @Test
    fun aFormOpenedWithoutItsPostSaysSoAndCloses() {
        SignedIn()
        // Android goes from onCreate straight to onDestroy for a screen that finishes in onCreate.
        val screen = Robolectric.buildActivity(PostActivity::class.java, Intent(App.instance, PostActivity::class.java)).create().get()

        assertEquals(App.instance.getString(R.string.generic_error_message), app.lastToast())
        assertTrue(screen.isFinishing)
    }

    @Test
    fun postDatedBeforeTheLastGazetteIsRefused() {
        val me = SignedIn()
        val screen = newForm()
        // The gazette closes after the form took its date.
        me.pad.addProperty("last_gazette_date_tz", Wall.format(Date(System.currentTimeMillis() + 60_000)))
        // The form's date is now one minute older than the gazette, so the submit must fail with
        // the date toast.
        submit(screen, "Too late")
        app.await { app.lastToast() == App.instance.getString(R.string.new_message_invalid_date_error) }

        // isNullOrEmpty accepts both a pad with no list yet and an empty list.
        assertTrue(Wall.posts[me.pad["pad_id"].asLong].isNullOrEmpty())
    }

    @Test
    fun postDuplicatedToTheTickedPads() {
        val me = SignedIn()
        val other = Backend.addPad("Grandpa Paul", me.user)
        // With two pads in the local repository, submit starts the pad selection screen instead of
        // finishing.
        App.cache.padRepository.updatePads(listOf(me.pad, other).map { Gson().fromJson(it, Member::class.java) })
        val screen = newForm()
        submit(screen, "Hello both")
        val started = shadowOf(screen).nextStartedActivityForResult
        assertEquals(SelectPadsActivity::class.java.name, started.intent.component?.className)

        val pads = Robolectric.buildActivity(SelectPadsActivity::class.java, started.intent).setup().get()
        // Both pads must be listed before one is ticked.
        app.await { (pads.findViewById<RecyclerView>(R.id.pad_recycler).adapter?.itemCount ?: 0) == 2 }
        pads.onPadSelected(other["pad_id"].asLong)
        pads.findViewById<Button>(R.id.rightTextButton).performClick()
        app.await { pads.isFinishing }

        // The own pad keeps exactly one post and the ticked pad gets one with the same text.
        assertEquals(1, Wall.posts[me.pad["pad_id"].asLong]?.size)
        assertEquals(listOf("Hello both"), Wall.posts[other["pad_id"].asLong].orEmpty().map { it.json["text"].asString })
    }

    @Test
    fun authorEditsAPost() {
        val me = SignedIn()
        // Dated one minute back; the misspelled text is what the edit replaces.
        val json = Wall.addPost(me.pad["pad_id"].asLong, me.user, "Frist try", Date(System.currentTimeMillis() - 60_000))
        val post = Gson().fromJson(json, WallPost::class.java)
        // PostData built from the stored post, so the form edits it rather than creating a new
        // one.
        val screen = form(Intent(App.instance, PostActivity::class.java).putExtra("com.weldato.korian.PostData", post.toPostData()))
        submit(screen, "First try")
        app.await { screen.isFinishing }

        // The JsonObject held by the fake wall is changed in place, so reading it again shows the
        // edit.
        assertEquals("First try", json["text"].asString)
        assertEquals(Activity.RESULT_OK, shadowOf(screen).resultCode)
    }
}
