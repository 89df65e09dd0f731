/*
 * Walks the four sign-up screens against the in-memory backend. Before each test, family adds an
 * owner and a pad whose channel country is BE. The helpers chain: step1 opens sign-up from the
 * login screen, step2 fills relationship and code, step3 ticks the conditions, and step4 enters a
 * free address and password. Each reaches the following screen through next, which waits for a
 * started activity, checks its class and builds it. tapNext resets toasts, taps the step's button
 * and waits for either a started screen or a toast, returning the toast text or null.
 */
package com.weldato.famileo.app.signup

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.app.DatePickerDialog
import android.app.DownloadManager
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.Spinner
import app.navigation.IntentExtra
import com.google.gson.JsonObject
import com.weldato.famileo.app.App
import com.weldato.famileo.app.AppRule
import com.weldato.famileo.app.crop.CropActivity
import com.weldato.famileo.app.login.LoginActivity
import com.weldato.famileo.app.signUp.containers.SignUpStep1Activity
import com.weldato.famileo.app.signUp.containers.SignUpStep2Activity
import com.weldato.famileo.app.signUp.containers.SignUpStep3Activity
import com.weldato.famileo.app.signUp.containers.SignUpStep4Activity
import com.weldato.famileo.app.wall.containers.WallActivity
import com.weldato.famileo.backend.Backend
import com.weldato.famileo.utils.SessionPrefs
import com.weldato.korian.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import java.io.File

@RunWith(RobolectricTestRunner::class)
class SignUpTest {

    @get:Rule
    val app = AppRule()

    /**
     * Set in family before each test; code reads the family code from it on every access.
     */
    private lateinit var pad: JsonObject
    private val code get() = pad["family_code"].asString

    @Before
    fun family() {
        val owner = Backend.addUser("anna@example.org", "secret1", "Anna", "Martin")
        // The pad's channel country BE shows up in the terms download URL checked below.
        pad = Backend.addPad("Grandma Rose", owner, fields = mapOf("channel" to mapOf("country" to "BE")))
    }

    /** Builds the screen [from] started last, which must be a [kind]. */
    private fun <T : Activity> next(from: Activity, kind: Class<T>): T {
        // Peeks without consuming, so the wait does not take the intent read on the next line.
        app.await { shadowOf(from).peekNextStartedActivity() != null }
        val intent = shadowOf(from).nextStartedActivity
        assertEquals(kind.name, intent.component?.className)
        return Robolectric.buildActivity(kind, intent).setup().get()
    }

    private fun type(screen: Activity, id: Int, text: String) = screen.findViewById<EditText>(id).setText(text)

    private fun choose(screen: Activity, id: Int, label: String) {
        val spinner = screen.findViewById<Spinner>(id)
        // The label must be present before its position is looked up, since first throws when
        // nothing matches.
        app.await { (0 until spinner.count).any { spinner.adapter.getItem(it) == label } }
        spinner.setSelection((0 until spinner.count).first { spinner.adapter.getItem(it) == label })
        // Idles the main looper so the posted selection callback has run.
        ShadowLooper.idleMainLooper()
    }

    /** Taps "next" (step 4's "validate") and returns the toast it shows, if the step stays. */
    private fun tapNext(screen: Activity): String? {
        // Cleared first so a toast from an earlier tap cannot end the wait below.
        ShadowToast.reset()
        // Step 4 hides next and shows cta_positive, as the creation test asserts.
        screen.findViewById<android.view.View>(if (screen is SignUpStep4Activity) R.id.cta_positive else R.id.next).performClick()
        app.await { shadowOf(screen).peekNextStartedActivity() != null || app.lastToast() != null }
        // Null when the step moved on without a toast.
        return app.lastToast()
    }

    private fun step1(): SignUpStep1Activity {
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        login.findViewById<Button>(R.id.signUpButton).performClick()
        return next(login, SignUpStep1Activity::class.java)
    }

    private fun step2(): SignUpStep2Activity {
        val step1 = step1()
        // A relationship and the fixture's valid code, enough for step 1 to go on.
        choose(step1, R.id.spinner_relationship, "Grandchild")
        type(step1, R.id.family_code, code)
        tapNext(step1)
        return next(step1, SignUpStep2Activity::class.java)
    }

    private fun step3(): SignUpStep3Activity {
        val step2 = step2()
        // Ticking the conditions box lets step 2 go on.
        step2.findViewById<CheckBox>(R.id.conditions).isChecked = true
        tapNext(step2)
        return next(step2, SignUpStep3Activity::class.java)
    }

    private fun fillStep3(step3: Activity, email: String, password: String, confirmation: String = password): String? {
        type(step3, R.id.email, email)
        type(step3, R.id.password, password)
        type(step3, R.id.password_confirmation, confirmation)
        return tapNext(step3)
    }

    private fun step4(): SignUpStep4Activity {
        val step3 = step3()
        // A free address and a matching 7-character password, which pass every step 3 check.
        fillStep3(step3, "bob@example.org", "secret2")
        return next(step3, SignUpStep4Activity::class.java)
    }

    @Test
    fun step1FindsTheFamilyByItsCodeAndStep2ShowsIt() {
        val step2 = step2()

        assertEquals("Grandma Rose", step2.findViewById<android.widget.TextView>(R.id.pad_name).text.toString())
    }

    @Test
    fun step2OpensTheTermsThroughTheDownloadHelperAndAsksForTheBoxToBeTicked() {
        shadowOf(App.instance).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val step2 = step2()
        val terms = step2.findViewById<Button>(R.id.cgu_view)
        // Clicked only once the button has a listener attached.
        app.await { terms.hasOnClickListeners() }
        terms.performClick()

        // downloadId is the id of the request the screen enqueued; the shadow manager returns that
        // request.
        val download = shadowOf(step2.getSystemService(DownloadManager::class.java)).getRequest(step2.downloadId)
        // The base URL system property, then api/pages/, the pad's channel country BE, and
        // cgu.pdf.
        assertEquals("${System.getProperty("korian.baseUrl")}api/pages/BE/cgu.pdf", shadowOf(download).uri.toString())
        // The box is still unticked, so next shows the not-accepted toast and starts nothing.
        assertEquals(step2.getString(R.string.inscription_account_conditions_no_accepted), tapNext(step2))
        assertNull(shadowOf(step2).nextStartedActivity)
    }

    @Test
    fun step4CreatesTheAccountWithItsPhotoLogsInAndOpensTheWall() {
        shadowOf(App.instance).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA)
        val step4 = step4()
        type(step4, R.id.first_name, "Bob")
        type(step4, R.id.last_name, "Martin")
        choose(step4, R.id.spinner_country, "France")
        step4.findViewById<EditText>(R.id.edit_text_date).performClick()
        (ShadowDialog.getLatestDialog() as DatePickerDialog).apply {
            // DatePickerDialog months are zero-based, so 4 is May.
            updateDate(1960, 4, 12)
            getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        }
        ShadowLooper.idleMainLooper()
        step4.findViewById<ImageView>(R.id.image).performClick()
        val source = ShadowDialog.getLatestDialog() as AlertDialog
        // Item 1 of the source dialog must start an ACTION_GET_CONTENT picker.
        shadowOf(source).clickOnItem(1)
        assertEquals(Intent.ACTION_GET_CONTENT, shadowOf(step4).peekNextStartedActivityForResult().intent.action)
        // Three arbitrary bytes; the picker and crop answers both return this file's URI.
        val picked = File.createTempFile("photo", ".jpg").apply { writeBytes(byteArrayOf(1, 2, 3)) }
        shadowOf(step4).receiveResult(shadowOf(step4).nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(picked)))
        val crop = shadowOf(step4).nextStartedActivityForResult.intent
        assertEquals(CropActivity::class.java.name, crop.component?.className)
        shadowOf(step4).receiveResult(crop, Activity.RESULT_OK, Intent().putExtra(IntentExtra.PhotoUri.key, Uri.fromFile(picked)))
        // Drops the picker and crop starts so the next started activity after validate is the
        // wall.
        shadowOf(step4).clearNextStartedActivities()

        // On step 4 the validate button shows and next is hidden.
        assertEquals(listOf(true, false), listOf(R.id.cta_positive, R.id.next).map { step4.findViewById<android.view.View>(it).isShown })
        assertEquals(step4.getString(R.string.generic_validate), step4.findViewById<Button>(R.id.cta_positive).text.toString())
        // Null means validate moved on without a toast.
        assertNull(tapNext(step4))
        assertEquals(WallActivity::class.java.name, shadowOf(step4).nextStartedActivity.component?.className)
        val bob = Backend.users.single { it.email == "bob@example.org" }
        // The new user belongs to the fixture pad alone.
        assertEquals(listOf(pad["pad_id"].asLong), Backend.memberships[bob.id])
        // The spinner label France is stored as the code FR.
        assertEquals("FR", bob.account["country"].asString)
        // The session keeps the new address as its username.
        assertEquals("bob@example.org", SessionPrefs().username)
    }

    @Test
    fun step1NeedsACodeAndARelationshipAndMapsTheServersRefusals() {
        val step1 = step1()
        type(step1, R.id.family_code, code)
        // A code without a relationship gives the generic fields error.
        assertEquals(step1.getString(R.string.generic_fields_error), tapNext(step1))

        choose(step1, R.id.spinner_relationship, "Child")
        type(step1, R.id.family_code, "WRONG")
        // The first two wrong codes give the bad-code toast and the third the three-failures
        // toast.
        assertEquals(step1.getString(R.string.inscription_join_bad_code), tapNext(step1))
        assertEquals(step1.getString(R.string.inscription_join_bad_code), tapNext(step1))
        assertEquals(step1.getString(R.string.error_family_code_three_false_android), tapNext(step1))
        // After three failures even the right code keeps that toast, and no screen starts.
        type(step1, R.id.family_code, code)
        assertEquals(step1.getString(R.string.error_family_code_three_false_android), tapNext(step1))
        assertNull(shadowOf(step1).nextStartedActivity)
    }

    @Test
    fun step3ChecksTheAddressAndPasswordsThenAsksTheServerWhetherTheAddressIsFree() {
        val step3 = step3()

        // Each call retypes all three fields; in order: a malformed address, a 5-character
        // password, mismatched passwords, and an address the server already holds.
        assertEquals(step3.getString(R.string.profile_edition_invalid_email), fillStep3(step3, "bob@", "secret2"))
        assertEquals(step3.getString(R.string.inscription_account_too_short_password), fillStep3(step3, "bob@example.org", "abc12"))
        assertEquals(step3.getString(R.string.profile_edition_bad_new_password), fillStep3(step3, "bob@example.org", "secret2", "secret3"))
        assertEquals(step3.getString(R.string.profile_edition_email_impossible), fillStep3(step3, "anna@example.org", "secret2"))
        assertNull(shadowOf(step3).nextStartedActivity)
    }

    @Test
    fun step4WantsEveryFieldAndThePhoto() {
        val step4 = step4()
        type(step4, R.id.first_name, "Bob")
        type(step4, R.id.last_name, "Martin")
        choose(step4, R.id.spinner_country, "France")

        // Names and country are set but no date or photo, which gives the generic error and
        // creates no account.
        assertEquals(step4.getString(R.string.generic_fields_error), tapNext(step4))
        assertNull(Backend.users.firstOrNull { it.email == "bob@example.org" })
    }
}
