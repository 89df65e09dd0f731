/*
 * Runs the email and password login screen. On creation it goes full screen, locks orientation,
 * connects the SignInViewModel and the buttons, and then wipes the local session. attemptLogin
 * checks the input before showing the loader and calling signIn. The result comes back through
 * observeLoginStatus in LoginBaseActivity, which navigates or calls onAuthFailure. The
 * forgotten-password dialog sends the typed email to checkEmail, and emailStatusLiveData turns the
 * reply into a toast.
 */
package com.weldato.famileo.app.login

import android.app.Dialog
import android.os.Bundle
import android.view.View
import android.view.Window
import android.widget.Button
import android.widget.EditText
import android.widget.ProgressBar
import androidx.lifecycle.ViewModelProvider
import com.weldato.famileo.app.App
import com.weldato.famileo.app.login.viewmodel.SignInViewModel
import com.weldato.famileo.app.login.viewmodel.SignInViewModel.EmailState
import com.weldato.famileo.components.EditTextCustom
import com.weldato.famileo.utils.AppPreferences
import com.weldato.famileo.utils.SessionPrefs
import com.weldato.korian.R
import app.navigation.ViewIds
import app.navigation.closeKeyboard
import app.navigation.enableFullScreenMode
import app.navigation.content
import app.navigation.goToSignUp
import app.navigation.isEmail
import app.navigation.lockOrientation
import app.navigation.toast as showToast
import app.navigation.underline

class LoginActivity : LoginBaseActivity() {

    /**
     * LoginBaseActivity.resolveViewModel and ResetPasswordClickListener both read this field, so
     * setupViewModel must assign it before either runs, or access throws
     * UninitializedPropertyAccessException.
     */
    internal lateinit var viewModel: SignInViewModel

    private class ResetPasswordClickListener(
            private val dialog: Dialog,
            private val activity: LoginActivity
    ): View.OnClickListener {

        override fun onClick(view: View) {
            val email = dialog.findViewById<EditTextCustom>(ViewIds.editText).text.toString()

            if (email.isEmail) {
                // Disabling the button blocks a second checkEmail while the dialog closes. With an
                // invalid email the dialog stays open and the button stays enabled, so the user
                // can correct the address.
                view.isEnabled = false
                activity.viewModel.checkEmail(email)
                dialog.dismiss()
            } else {
                activity.getString(R.string.profile_edition_invalid_email).apply {
                    activity.showToast(this)
                }
            }
        }
    }

    private fun setupClickListeners() {
        // The same view is looked up twice: once here to underline it, and again in the listener
        // setup below.
        findViewById<Button>(ViewIds.forgottenPasswordEditText).apply {
            underline()
        }

        findViewById<Button>(ViewIds.loginButton).setOnClickListener {
            closeKeyboard()
            attemptLogin()
        }

        findViewById<Button>(ViewIds.signUpButton).setOnClickListener {
            goToSignUp()
        }

        findViewById<Button>(ViewIds.forgottenPasswordEditText).setOnClickListener {
            showForgottenPasswordDialog()
        }
    }

    private fun setupViewModel() {
        viewModel = ViewModelProvider(this).get(SignInViewModel::class.java)
        viewModel.apply {
            // This call must follow the assignment above, because observeLoginStatus reads
            // viewModel through resolveViewModel.
            observeLoginStatus()

            emailStatusLiveData.observe(this@LoginActivity) {
                // Any EmailState not listed here falls through to the generic error message.
                val messageId = when (it) {
                    EmailState.Success -> R.string.authentication_forgotten_password_success
                    EmailState.EmailAlreadySent -> R.string.authentication_forgotten_password_already_send
                    EmailState.EmailNotFound -> R.string.authentication_email_error
                    else -> R.string.generic_error_message
                }

                getString(messageId).apply {
                    showToast(this@LoginActivity, this)
                }
            }
        }
    }

    private fun attemptLogin() {
        val login = findViewById<EditText>(ViewIds.usernameEditText).content
        val password = findViewById<EditTextCustom>(ViewIds.passwordEditText).text.toString()

        // The email check runs first, so a bad email with an empty password shows only the
        // invalid-email toast. The password is not trimmed, so a single space counts as filled in.
        if (!login.isEmail) {
            getString(R.string.profile_edition_invalid_email).apply {
                showToast(this@LoginActivity, this)
            }
        } else {
            if (password.isEmpty()) {
                getString(R.string.generic_fields_error).apply {
                    showToast(this@LoginActivity, this)
                }
            } else {
                // The loader appears only after both checks pass, just before the request starts.
                showLoader()
                viewModel.signIn(login, password)
            }
        }
    }

    private fun showForgottenPasswordDialog() {
        Dialog(this@LoginActivity).apply {
            requestWindowFeature(Window.FEATURE_NO_TITLE)
            setContentView(R.layout.reset_password)
            // The listener receives the dialog so it can read the email field from it and dismiss
            // it.
            findViewById<Button>(ViewIds.validateButton).setOnClickListener(LoginActivity.ResetPasswordClickListener(this, this@LoginActivity))
        }.show()
    }

    /**
     * This deletes all cached data and session preferences and turns accessibility mode off.
     */
    private fun clearSession() {
        App.cache.deleteAll()
        SessionPrefs().clear()
        AppPreferences().accessibilityEnabled = false
    }

    fun hideLoader() {
        findViewById<ProgressBar>(ViewIds.loader).apply {
            visibility = View.GONE
        }
    }

    fun showLoader() {
        findViewById<ProgressBar>(ViewIds.loader).apply {
            visibility = View.VISIBLE
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableFullScreenMode()
        lockOrientation()

        setContentView(R.layout.activity_login)

        setupViewModel()
        setupClickListeners()
        // clearSession runs on every creation of this screen, including recreation, so reaching
        // the login screen always clears the local session.
        clearSession()
    }

    /**
     * This replaces the base no-op and is reached when the login status is Failure.
     */
    override fun onAuthFailure() {
        getString(R.string.authentication_invalid_identifiers).apply {
            showToast(this@LoginActivity, this)
        }
    }
}
