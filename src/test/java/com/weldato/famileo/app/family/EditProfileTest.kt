/*
 * Checks the profile form: saving names and a new password, the message for each bad input, and
 * deleting the account. open() waits for the form to show, since it appears only after loading.
 * save() clears earlier toasts, clicks validate, waits until the screen finishes or a toast shows,
 * and returns the toast text or null. Deleting goes through a confirmation dialog, and only its
 * positive button sends the request.
 */
package com.weldato.famileo.app.family

import android.app.Activity
import android.content.DialogInterface
import android.view.View
import android.widget.Button
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import com.weldato.famileo.app.AppRule
import com.weldato.famileo.app.family.editProfile.EditProfileActivity
import com.weldato.famileo.app.login.LoginActivity
import com.weldato.famileo.backend.Backend
import com.weldato.famileo.utils.SessionPrefs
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
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class EditProfileTest {

    @get:Rule
    val app = AppRule()

    private fun open(): EditProfileActivity = Robolectric.buildActivity(EditProfileActivity::class.java).setup().get().also { screen ->
        app.await { screen.findViewById<View>(R.id.form).visibility == View.VISIBLE }
    }

    private fun type(screen: Activity, field: Int, text: String) = screen.findViewById<EditText>(field).setText(text)

    private fun save(screen: Activity): String? {
        // Reset so a toast from an earlier save can neither end the wait nor be returned as this
        // one's.
        ShadowToast.reset()
        screen.findViewById<Button>(R.id.rightTextButton).performClick()
        // Either outcome ends the wait: success finishes the screen, and a refusal shows a toast.
        app.await { screen.isFinishing || app.lastToast() != null }
        return app.lastToast()
    }

    private fun confirmDelete(screen: Activity) {
        screen.findViewById<Button>(R.id.deleteButton).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
    }

    @Test
    fun namesAndPasswordAreSavedAndTheStoredCredentialsFollow() {
        val family = Relatives()
        val screen = open()
        assertEquals("Anna", screen.findViewById<EditText>(R.id.firstName).text.toString())

        type(screen, R.id.firstName, "Annie")
        // A password change needs the old password plus a new one and a matching confirmation.
        type(screen, R.id.oldPassword, "secret1")
        type(screen, R.id.newPassword, "secret9")
        type(screen, R.id.confirmPassword, "secret9")
        save(screen)

        assertEquals(Activity.RESULT_OK, shadowOf(screen).resultCode)
        val renewed = Backend.users.single { it.id == family.user.id }
        assertEquals("Annie", renewed.account["firstname"].asString)
        // The stored session password follows the backend's new hash, possibly after the screen
        // has finished, so the test waits for it instead of asserting at once.
        app.await { SessionPrefs().password == renewed.passwordHash }
        // The backend holds the new password, so the change reached it.
        assertEquals("secret9", renewed.password)
    }

    @Test
    fun wrongPasswordTakenEmailAndUnmatchedConfirmationShowTheirMessages() {
        Relatives()
        val screen = open()

        type(screen, R.id.oldPassword, "wrong")
        type(screen, R.id.newPassword, "secret9")
        type(screen, R.id.confirmPassword, "secret8")
        // The mismatched confirmation is reported first, before the old password is checked.
        assertEquals(screen.getString(R.string.profile_edition_bad_new_password), save(screen))
        type(screen, R.id.confirmPassword, "secret9")
        // Once the passwords match, the wrong old password becomes the error.
        assertEquals(screen.getString(R.string.profile_edition_incorrect_password), save(screen))
        // Clearing the new password drops the password change, leaving only an email that bruno
        // already uses.
        type(screen, R.id.newPassword, "")
        type(screen, R.id.userMail, "bruno@example.org")
        assertEquals(screen.getString(R.string.profile_edition_email_impossible), save(screen))
        assertFalse(screen.isFinishing)
    }

    @Test
    fun deletingTheAccountAfterConfirmingLogsOut() {
        val family = Relatives()
        // Making bruno the subscription manager frees the user to delete the account, which the
        // last test shows the manager cannot do.
        Backend.pads[family.padId]!!["subscription"].asJsonObject.addProperty("manager_user_id", family.bruno.id)
        val screen = open()

        confirmDelete(screen)
        // Deletion signs the user out to the login screen; peek keeps the intent for the
        // assertion.
        app.await { shadowOf(screen).peekNextStartedActivity() != null }

        assertEquals(LoginActivity::class.java.name, shadowOf(screen).nextStartedActivity.component?.className)
        assertTrue(Backend.users.none { it.id == family.user.id })
    }

    @Test
    fun theManagerCannotDeleteTheAccount() {
        val family = Relatives()
        val screen = open()

        // Here the user is still the manager, so deletion is refused with a toast and the backend
        // keeps the user.
        confirmDelete(screen)
        app.await { app.lastToast() != null }

        assertEquals(screen.getString(R.string.profile_delete_manager_error), app.lastToast())
        assertTrue(Backend.users.any { it.id == family.user.id })
    }
}
