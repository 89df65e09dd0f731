/*
 * Runs the third sign-up step. It reads the email, password and confirmation into signUpData,
 * checks them locally, and only then asks EmailCheckViewModel to check the email as a username.
 * The view model's state drives the loader and messages, and an ok state opens step 4 with the
 * collected data.
 */
package com.weldato.famileo.app.signUp.containers

import android.os.Bundle
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import app.navigation.StringUtils
import app.navigation.toast as showToast
import com.weldato.famileo.app.signup.viewmodel.EmailCheckViewModel
import com.weldato.famileo.components.EditTextCustom
import com.weldato.korian.R

class SignUpStep3Activity : SignUpStepBaseActivity() {

    private lateinit var signUpStep3ViewModel: EmailCheckViewModel

    override fun onNextStep() {
        val editTextEmail: EditTextCustom = findViewById(R.id.email)
        signUpData.email = editTextEmail.getText().toString()

        val editTextPassword: EditTextCustom = findViewById(R.id.password)
        signUpData.password = editTextPassword.getText().toString()

        val confirmPassword: EditTextCustom = findViewById(R.id.password_confirmation)
        val newConfirmPassword: String = confirmPassword.getText().toString()

        // The checks run in order and stop at the first failure, so only one message shows. For
        // example, a valid email with the 3-character password "abc" fails the length rule, and
        // the confirmation is never compared.
        when {
            !StringUtils.isEmail(signUpData.email) -> {
                val messageText = getString(R.string.profile_edition_invalid_email)
                showToast(messageText)
            }
            // Passwords need at least 6 characters, so exactly 6 passes.
            signUpData.password.length < 6 -> {
                val messageText = getString(R.string.inscription_account_too_short_password)
                showToast(messageText)
            }
            newConfirmPassword != signUpData.password -> {
                val messageText = getString(R.string.profile_edition_bad_new_password)
                showToast(messageText)
            }
            else -> {
                // The remote check runs only when every local rule passes; its result arrives
                // through the state observer.
                signUpStep3ViewModel.checkUsername(signUpData.email)
            }
        }
    }

    private fun observeViewModel() {
        signUpStep3ViewModel.state.observe(this, Observer { state ->
            if (state.loading) showLoader() else showContent()

            if (state.messageResourceId != null) {
                // Messages on this screen take the long app name as a format argument.
                val message: String = getString(state.messageResourceId, getString(R.string.app_name_long))
                showToast(message)
            }

            // Navigation waits for the view model to confirm the email, not for local validation
            // alone.
            if (state.ok) {
                startActivityWithSignUpData(SignUpStep4Activity::class.java)
            }
        })
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        inflateContentStub(R.layout.activity_sign_up_step_3_content_specific)
        signUpStep3ViewModel = ViewModelProvider(this)[EmailCheckViewModel::class.java]
        observeViewModel()
    }
}
