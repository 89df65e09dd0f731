/*
 * Handles login results for the login-type screens. observeLoginStatus gets the subclass's view
 * model and observes its statusLiveData for the lifetime of this activity. For each status it
 * refreshes the screen, then goes to the wall, opens join-family, shows an invalid-email toast or
 * calls onAuthFailure.
 */
package com.weldato.famileo.app.login

import androidx.lifecycle.Observer
import com.weldato.famileo.app.BaseMediaActivity
import com.weldato.famileo.app.login.viewmodel.LoginViewModel
import com.weldato.famileo.app.signUp.containers.SignUpStep4Activity
import com.weldato.korian.R
import app.navigation.goToJoinFamily
import app.navigation.goToWall
import app.navigation.toast as showToast

open class LoginBaseActivity: BaseMediaActivity() {

    /**
     * Only LoginActivity and SignUpStep4Activity provide a view model. Any other subclass gets
     * null, and observeLoginStatus then registers nothing.
     */
    private fun resolveViewModel(): LoginViewModel? =
        (this as? LoginActivity)?.viewModel ?: (this as? SignUpStep4Activity)?.viewModel

    /**
     * The subclass must have set its view model field before this call. Each call adds another
     * observer.
     */
    protected fun observeLoginStatus() {
        resolveViewModel()?.statusLiveData?.observe(this, Observer<LoginViewModel.LoginStatus> {
            // The refresh runs for every status before any navigation, including statuses that
            // have no branch below.
            refreshCurrentScreen()
            when (it) {
                LoginViewModel.LoginStatus.Success -> goToWall(true)
                LoginViewModel.LoginStatus.NoPad -> goToJoinFamily(true, true)
                LoginViewModel.LoginStatus.BadEmail -> {
                    getString(R.string.profile_edition_invalid_email).apply {
                        showToast(this@LoginBaseActivity, this)
                    }
                }
                LoginViewModel.LoginStatus.Failure -> onAuthFailure()
                else -> { }
            }
        })
    }

    /**
     * The default does nothing, so subclasses that do not override it get no feedback on a failed
     * login.
     */
    open fun onAuthFailure() { }
}
