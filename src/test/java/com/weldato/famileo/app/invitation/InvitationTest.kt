/*
 * Tests the invitation screen and the address-book picker fed by fake contacts. invitation opens
 * the screen with or without the sponsorship flag and waits until its view model holds both the
 * e-mail and the SMS text, so sending never starts before the texts are loaded. type enters a
 * recipient and taps add; rows lays a list out by hand so its children exist. With sponsorship,
 * sending is chained through results: the mail chooser is started for a result, the SMS starts
 * only when that result returns, and the SMS result finishes the screen.
 */
package com.weldato.famileo.app.invitation

import android.Manifest
import android.app.Activity
import android.app.Application
import android.content.Intent
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import app.navigation.IntentExtra
import com.weldato.famileo.app.AppRule
import com.weldato.famileo.app.SignedIn
import com.weldato.famileo.app.contacts.InvitationViewModel
import com.weldato.famileo.app.invitation.DeviceContacts.Person
import com.weldato.famileo.app.invitation.containers.InvitationActivity
import com.weldato.famileo.app.invitation.containers.UserContactsActivity
import com.weldato.korian.R
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class InvitationTest {

    @get:Rule
    val app = AppRule()

    private fun invitation(fromSponsorship: Boolean): InvitationActivity {
        val intent = Intent(ApplicationProvider.getApplicationContext(), InvitationActivity::class.java)
            .putExtra(IntentExtra.FromSponsorship.key, fromSponsorship)
        val screen = Robolectric.buildActivity(InvitationActivity::class.java, intent).setup().get()
        val texts = ViewModelProvider(screen)[InvitationViewModel::class.java]
        app.await { texts.email != null && texts.smsContent.isNotEmpty() }
        return screen
    }

    private fun type(screen: Activity, recipient: String) {
        screen.findViewById<EditText>(R.id.INVITATION_CONTACT_ENTRY_EDITTEXT).setText(recipient)
        screen.findViewById<Button>(R.id.INVITATION_CONTACT_ADD_BUTTON).performClick()
    }

    private fun rows(list: RecyclerView): List<android.view.View> {
        list.measure(0, 0)
        list.layout(0, 0, 600, 4000)
        return (0 until list.childCount).map { list.getChildAt(it) }
    }

    @Test
    fun typedRecipientsGetTheSponsorMailThenTheSms() {
        val family = SignedIn()
        // The mail and the SMS must both contain this referral code from the user's account.
        val code = family.user.account["referral_code"].asString
        val screen = invitation(fromSponsorship = true)
        type(screen, "bob@example.org")
        type(screen, "0612345678")
        screen.findViewById<Button>(R.id.INVITATION_SEND_EMAILS_BUTTON).performClick()

        // With the sponsorship flag the mail chooser is started for a result, so it is read from
        // the for-result queue.
        val chooser = shadowOf(screen).nextStartedActivityForResult
        val mail = chooser.intent.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertArrayEquals(arrayOf("bob@example.org"), mail.getStringArrayExtra(Intent.EXTRA_EMAIL))
        assertEquals("Anna recommends the app", mail.getStringExtra(Intent.EXTRA_SUBJECT))
        assertTrue(mail.getCharSequenceExtra(Intent.EXTRA_TEXT).toString().contains(code))
        // Returning OK from the mail chooser is what starts the SMS step.
        shadowOf(screen).receiveResult(chooser.intent, Activity.RESULT_OK, null)

        // Only the phone-number recipient reaches the SMS, addressed by an sms: URI.
        val sms = shadowOf(screen).nextStartedActivityForResult.intent
        assertEquals("sms:0612345678", sms.dataString)
        assertTrue(sms.getStringExtra("sms_body")!!.contains(code))
        shadowOf(screen).receiveResult(sms, Activity.RESULT_OK, null)
        // The OK result of the SMS step finishes the screen.
        assertTrue(screen.isFinishing)
    }

    @Test
    fun theMemberInvitationCarriesTheFamilysCode() {
        val family = SignedIn()
        val screen = invitation(fromSponsorship = false)
        type(screen, "bob@example.org")
        screen.findViewById<Button>(R.id.INVITATION_SEND_EMAILS_BUTTON).performClick()

        // Without the flag the mail is started with plain startActivity, and its subject names the
        // family rather than recommending the app.
        val mail = shadowOf(screen).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("Anna invites you to the family of Grandma Rose", mail.getStringExtra(Intent.EXTRA_SUBJECT))
        // The member invitation carries the pad's family code.
        assertTrue(mail.getCharSequenceExtra(Intent.EXTRA_TEXT).toString().contains(family.pad["family_code"].asString))
    }

    @Test
    fun aMalformedRecipientIsRefused() {
        SignedIn()
        val screen = invitation(fromSponsorship = true)
        // Clearing earlier toasts means lastToast can only be the refusal.
        ShadowToast.reset()
        // An address with no dot after the @, expected to be rejected.
        type(screen, "bob@example")

        assertEquals(screen.getString(R.string.contacts_invalid_text), app.lastToast())
        // A refused entry must not reach the recipient list.
        assertEquals(0, screen.findViewById<RecyclerView>(R.id.INVITATION_CONTACT_LIST).adapter!!.itemCount)
    }

    @Test
    fun recipientsPickedFromTheAddressBookJoinTheList() {
        SignedIn()
        // Granted beforehand, so the picker reads the fake provider without asking.
        shadowOf(ApplicationProvider.getApplicationContext<Application>()).grantPermissions(Manifest.permission.READ_CONTACTS)
        // The first person has both a phone and an e-mail, so picking them brings up a choice
        // between the two.
        DeviceContacts.install(Person("Marie Curie", phones = listOf("0611111111"), emails = listOf("marie@example.org")), Person("Paul Dupont", phones = listOf("0622222222")))
        val screen = invitation(fromSponsorship = true)
        screen.findViewById<Button>(R.id.INVITATION_CONTACT_SHOW_ADDRESS_BOOK_BUTTON).performClick()
        val request = shadowOf(screen).nextStartedActivityForResult
        assertEquals(UserContactsActivity::class.java.name, request.intent.component?.className)

        val book = Robolectric.buildActivity(UserContactsActivity::class.java, request.intent).setup().get()
        val marie = rows(book.findViewById(R.id.INVITATION_CONTACT_LIST)).first { it.findViewById<TextView>(R.id.contact).text == "Marie Curie" }
        // Checking that contact opens a dialog of their phone and e-mail; clicking position 1 in
        // it picks the e-mail.
        marie.findViewById<CheckBox>(R.id.addButton).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).listView.performItemClick(null, 1, 1)
        book.findViewById<Button>(R.id.rightTextButton).performClick()
        val picked = shadowOf(book).resultIntent
        // The picker returns the chosen addresses as a string array under the UserContacts extra.
        assertArrayEquals(arrayOf("marie@example.org"), picked.getStringArrayExtra(IntentExtra.UserContacts.key))

        // Passes the picker's result code and intent back to the invitation screen, as if it had
        // returned.
        shadowOf(screen).receiveResult(request.intent, shadowOf(book).resultCode, picked)
        val list = rows(screen.findViewById(R.id.INVITATION_CONTACT_LIST))
        assertEquals(listOf("marie@example.org"), list.map { it.findViewById<TextView>(R.id.contact).text.toString() })
    }

    @Test
    fun theAddressBookSearchMatchesPartOfTheNameAndListsPeopleWithOnlyAnEmail() {
        SignedIn()
        shadowOf(ApplicationProvider.getApplicationContext<Application>()).grantPermissions(Manifest.permission.READ_CONTACTS)
        DeviceContacts.install(Person("Omar Sy", phones = listOf("0633333333")), Person("Marie Curie", emails = listOf("marie@example.org")),
            Person("Paul Dupont", phones = listOf("0622222222")), Person("Nobody"))
        // Opened directly, without an intent from the invitation screen.
        val book = Robolectric.buildActivity(UserContactsActivity::class.java).setup().get()
        val list = book.findViewById<RecyclerView>(R.id.INVITATION_CONTACT_LIST)
        fun names() = rows(list).map { it.findViewById<TextView>(R.id.contact).text.toString() }

        // A person with neither phone nor e-mail is left out, one with only an e-mail is kept, and
        // the list comes sorted by name.
        assertEquals(listOf("Marie Curie", "Omar Sy", "Paul Dupont"), names())
        // "MAR" must match regardless of case and anywhere in the name, leaving the third person
        // out.
        book.findViewById<EditText>(R.id.editText).setText("MAR")
        app.await { list.adapter!!.itemCount == 2 }
        assertEquals(listOf("Marie Curie", "Omar Sy"), names())
    }
}
