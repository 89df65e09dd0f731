/*
 * Checks the sponsorship screens against the test Backend. The main screen shows the signed-in
 * user's referral code and counts the accounts whose sponsor_code matches it. Its buttons start
 * the invitation and help screens. The help screen must show terms that contain the code and close
 * on its button; when its request fails, it must instead show the generic error toast with the
 * loader hidden. Each test creates its SignedIn family before building the activity, so the screen
 * reads that account when it starts.
 */
package com.weldato.famileo.app.sponsorship

import android.view.View
import android.widget.TextView
import app.navigation.IntentExtra
import com.weldato.famileo.app.AppRule
import com.weldato.famileo.app.SignedIn
import com.weldato.famileo.app.invitation.containers.InvitationActivity
import com.weldato.famileo.backend.Backend
import com.weldato.korian.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SponsorshipTest {

    @get:Rule
    val app = AppRule()

    @Test
    fun theCodeAndTheNumberOfSponsoredFriendsShowAndLeadToInvitationsAndHelp() {
        val family = SignedIn()
        val code = family.user.account["referral_code"].asString
        // Two accounts carry the user's code as sponsor_code, so the expected count is 2; the
        // third account, added without it, must not be counted.
        listOf("paul@example.org", "lea@example.org").forEach {
            Backend.addUser(it, "secret1", "Friend", "Of Anna").account.addProperty("sponsor_code", code)
        }
        Backend.addUser("max@example.org", "secret1", "Max", "Other")
        val screen = Robolectric.buildActivity(SponsorshipActivity::class.java).setup().get()

        assertEquals(code, screen.findViewById<TextView>(R.id.sponsorshipCode).text.toString())
        // The count arrives asynchronously after setup, so the test polls until it reads "2"
        // instead of asserting at once.
        app.await { screen.findViewById<TextView>(R.id.number).text.toString() == "2" }
        screen.findViewById<View>(R.id.invitationButton).performClick()
        val invitation = shadowOf(screen).nextStartedActivity
        assertEquals(InvitationActivity::class.java.name, invitation.component?.className)
        // The default of false means the check fails if the FromSponsorship extra is missing as
        // well as if it is false.
        assertTrue(invitation.getBooleanExtra(IntentExtra.FromSponsorship.key, false))
        screen.findViewById<View>(R.id.howButton).performClick()
        assertEquals(HelpSponsorshipActivity::class.java.name, shadowOf(screen).nextStartedActivity.component?.className)
    }

    @Test
    fun theHelpPageShowsTheTermsAndCloses() {
        val family = SignedIn()
        val screen = Robolectric.buildActivity(HelpSponsorshipActivity::class.java).setup().get()
        // The button becomes visible only once the terms have loaded, which is the signal that the
        // description is filled.
        app.await { screen.findViewById<View>(R.id.button).visibility == View.VISIBLE }

        assertTrue(screen.findViewById<TextView>(R.id.description).text.contains(family.user.account["referral_code"].asString))
        screen.findViewById<View>(R.id.button).performClick()
        assertTrue(screen.isFinishing)
    }

    @Test
    fun theHelpPageSaysSoWhenTheServerFails() {
        // An account without a referral code makes the stand-in fail the terms' request.
        SignedIn().user.account.remove("referral_code")
        val screen = Robolectric.buildActivity(HelpSponsorshipActivity::class.java).setup().get()
        // Waits for a toast rather than for content, since a failed request gives an error message
        // instead of the terms.
        app.await { app.lastToast() != null }

        assertEquals(screen.getString(R.string.generic_error_message), app.lastToast())
        assertEquals(View.GONE, screen.findViewById<View>(R.id.loader).visibility)
    }
}
