/*
 * Checks the contact form: it shows the family channel's phone, sends the chosen reason and text
 * with the pad id to Params, clears the comment, and refuses a missing reason or empty text with
 * their own messages. Setup seeds two reasons and a channel on the cached pad before the screen
 * opens. It then waits until the spinner lists them. send picks a spinner position, types the
 * message, presses send and returns the toast that answers.
 */
package com.weldato.famileo.app.params

import android.widget.Button
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import app.model.Member
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.weldato.famileo.app.App
import com.weldato.famileo.app.AppRule
import com.weldato.famileo.app.SignedIn
import com.weldato.famileo.app.params.contactUs.ContactUsActivity
import com.weldato.famileo.backend.Params
import com.weldato.korian.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class ContactUsTest {

    @get:Rule
    val app = AppRule()

    private lateinit var family: SignedIn
    private lateinit var screen: ContactUsActivity

    @Before
    fun signedInWithAChannel() {
        // Two reasons plus a first placeholder entry give the spinner its three items awaited
        // below.
        Params.addReason("About the residence", "<p>Write to the residence's team.</p>", "contact_us_pad")
        Params.addReason("About the app")
        family = SignedIn()
        family.pad.add("channel", JsonObject().apply {
            addProperty("contact_phone", "01 23 45 67 89"); addProperty("contact_address", "3 rue des Lilas")
            addProperty("contact_city", "Lyon"); addProperty("contact_zip_code", "69001"); addProperty("country", "FR")
        })
        // The channel is added to the JSON after signing in, so the pad is cached again from that
        // JSON before the screen opens.
        App.cache.padRepository.updatePads(listOf(Gson().fromJson(family.pad, Member::class.java)))
        screen = Robolectric.buildActivity(ContactUsActivity::class.java).setup().get()
        app.await { screen.findViewById<Spinner>(R.id.reasonSpinner).adapter?.count == 3 }
    }

    private fun send(reason: Int, message: String): String? {
        ShadowToast.reset()
        val spinner = screen.findViewById<Spinner>(R.id.reasonSpinner)
        spinner.setSelection(reason)
        // The listener is called directly so the choice reaches the screen at once, not whenever
        // the spinner would dispatch it.
        spinner.onItemSelectedListener!!.onItemSelected(spinner, spinner.selectedView, reason, reason.toLong())
        screen.findViewById<EditText>(R.id.comment).setText(message)
        screen.findViewById<Button>(R.id.sendButton).performClick()
        app.await { app.lastToast() != null }
        return app.lastToast()
    }

    @Test
    fun aMessageWithItsReasonGoesToTheBackendAndTheFormIsCleared() {
        assertEquals("01 23 45 67 89", screen.findViewById<TextView>(R.id.phone).text.toString())

        // Position 1 is the first seeded reason, which is what the sent message must carry.
        assertEquals(screen.getString(R.string.extension_validation), send(1, "Can I visit on Sunday?"))

        val sent = Params.messages.single()
        assertEquals(family.pad["pad_id"].asLong, sent.padId)
        assertEquals("About the residence", sent.reason.name)
        assertEquals("Can I visit on Sunday?", sent.text)
        assertEquals("", screen.findViewById<EditText>(R.id.comment).text.toString())
    }

    @Test
    fun noReasonOrAnEmptyMessageIsRefusedWithItsMessage() {
        // Position 0 is the placeholder, so it counts as no reason. Position 2 with empty text
        // trips the text check.
        assertEquals(screen.getString(R.string.contact_us_missing_reason_android), send(0, "Hello"))
        assertEquals(screen.getString(R.string.contact_us_missing_text_android), send(2, ""))
        assertTrue(Params.messages.isEmpty())
    }
}
