/*
 * Drives the login screen under Robolectric, seeding users and pads through Backend, and checks
 * where a sign-in leads, which toast each refusal shows, and what the forgotten-password dialog
 * answers. The helpers logIn and askForReset type into the real views, click, and wait on
 * app.await until a next activity is queued or a toast appears. The lazily built activity is the
 * same instance for every attempt within one test. That is why each helper resets ShadowToast
 * first. Stored credentials are read back through SessionPrefs once the screen has acted.
 */
package com.weldato.famileo.app.login

import android.widget.Button
import android.widget.EditText
import com.weldato.famileo.app.AppRule
import com.weldato.famileo.app.joinFamily.JoinFamilyActivity
import com.weldato.famileo.app.wall.containers.WallActivity
import com.weldato.famileo.backend.Backend
import com.weldato.famileo.utils.SessionPrefs
import com.weldato.korian.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class LoginTest {

    @get:Rule
    val app = AppRule()

    /**
     * Built on first use, which comes after the test body has seeded Backend, and then reused by
     * every logIn or askForReset call in the same test.
     */
    private val login by lazy { Robolectric.buildActivity(LoginActivity::class.java).setup().get() }

    /**
     * Returns the class name of the activity the login started, or null when only a toast came
     * back. nextStartedActivity also consumes that intent, so a later call sees only its own.
     */
    private fun logIn(email: String, password: String): String? {
        // Without this reset, the toast left by an earlier attempt would end the wait below at
        // once and its text would be read as this attempt's answer.
        ShadowToast.reset()
        login.findViewById<EditText>(R.id.usernameEditText).setText(email)
        login.findViewById<EditText>(R.id.passwordEditText).setText(password)
        login.findViewById<Button>(R.id.loginButton).performClick()
        // peekNextStartedActivity leaves the intent queued, so the return line can still take it.
        app.await { shadowOf(login).peekNextStartedActivity() != null || app.lastToast() != null }
        return shadowOf(login).nextStartedActivity?.component?.className
    }

    @Test
    fun logInWithAPadOpensTheWallAndKeepsTheCredentials() {
        val user = Backend.addUser("anna@example.org", "secret1", "Anna", "Martin")
        Backend.addPad("Grandma Rose", user)

        assertEquals(WallActivity::class.java.name, logIn("anna@example.org", "secret1"))
        assertEquals("anna@example.org", SessionPrefs().username)
        // The session keeps the user's password hash, not the typed "secret1".
        assertEquals(user.passwordHash, SessionPrefs().password)
    }

    @Test
    fun logInWorksOnADeviceWhoseLanguageWritesOtherDigits() {
        val user = Backend.addUser("anna@example.org", "secret1", "Anna", "Martin")
        Backend.addPad("Grandma Rose", user)
        val before = Locale.getDefault()
        // The Persian locale writes digits with non-Latin numerals, so anything the login formats
        // with the default locale changes form. The finally block restores the previous default so
        // later tests in the same JVM are unaffected.
        Locale.setDefault(Locale("fa"))
        try {
            assertEquals(WallActivity::class.java.name, logIn("anna@example.org", "secret1"))
        } finally {
            Locale.setDefault(before)
        }
    }

    @Test
    fun logInWithoutAPadOpensJoinFamily() {
        Backend.addUser("anna@example.org", "secret1", "Anna", "Martin")

        assertEquals(JoinFamilyActivity::class.java.name, logIn("anna@example.org", "secret1"))
    }

    @Test
    fun unknownEmailAndWrongPasswordAreRefusedWithTheirMessages() {
        Backend.addUser("anna@example.org", "secret1", "Anna", "Martin")

        // An unknown address and a wrong password are told apart by their messages. Both start no
        // activity, so logIn returns null each time.
        assertNull(logIn("bob@example.org", "secret1"))
        assertEquals(login.getString(R.string.profile_edition_invalid_email), app.lastToast())
        assertNull(logIn("anna@example.org", "wrong"))
        assertEquals(login.getString(R.string.authentication_invalid_identifiers), app.lastToast())
        // After two refusals nothing has been stored in the session.
        assertNull(SessionPrefs().username)
    }

    @Test
    fun emptyPasswordIsRefusedBeforeAnyCall() {
        // No user is seeded here, so getting the generic fields message rather than the
        // invalid-email one shows the empty password is caught before the backend is asked.
        assertNull(logIn("anna@example.org", ""))
        assertEquals(login.getString(R.string.generic_fields_error), app.lastToast())
    }

    /**
     * Opens the reset dialog from its button, types the address, validates, and returns the toast
     * that answers.
     */
    private fun askForReset(email: String): String? {
        ShadowToast.reset()
        login.findViewById<Button>(R.id.forgottenPasswordEditText).performClick()
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<EditText>(R.id.editText).setText(email)
        dialog.findViewById<Button>(R.id.validateButton).performClick()
        app.await { app.lastToast() != null }
        return app.lastToast()
    }

    @Test
    fun forgottenPasswordAsksTheServerForAResetMail() {
        Backend.addUser("anna@example.org", "secret1", "Anna", "Martin")

        assertEquals(login.getString(R.string.authentication_forgotten_password_success), askForReset("anna@example.org"))
        // Asking again for the same address gets the already-sent message, so the first request is
        // remembered. An unknown address gets the email error.
        assertEquals(login.getString(R.string.authentication_forgotten_password_already_send), askForReset("anna@example.org"))
        assertEquals(login.getString(R.string.authentication_email_error), askForReset("bob@example.org"))
    }
}
