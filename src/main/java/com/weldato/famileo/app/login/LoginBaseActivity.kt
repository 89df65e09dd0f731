package com.weldato.famileo.app.login

import androidx.lifecycle.Observer
import com.weldato.famileo.app.BaseMediaActivity
import com.weldato.famileo.app.login.viewmodel.LoginViewModel
import com.weldato.famileo.app.signUp.containers.SignUpStep4Activity
import com.weldato.korian.R
import com.shared.core.navigation.goToJoinFamily
import com.shared.core.navigation.goToWall
import com.shared.core.navigation.showToast

open class LoginBaseActivity: BaseMediaActivity() {

    /**
     * Only LoginActivity and SignUpStep4Activity provide a view model. Any other subclass gets
     * null, and observeViewModel then registers nothing.
     */
    private fun resolveViewModel(): LoginViewModel? =
        (this as? LoginActivity)?.viewModel ?: (this as? SignUpStep4Activity)?.viewModel

    protected fun observeViewModel() {
        resolveViewModel()?.status?.observe(this, Observer<LoginViewModel.LoginStatus> {
            // Runs for every status, including ones the branch below ignores.
            refreshCurrentScreen()
            when (it) {
                LoginViewModel.LoginStatus.Success -> goToWall(this@LoginBaseActivity, true)
                LoginViewModel.LoginStatus.NoPad -> goToJoinFamily(this@LoginBaseActivity, true, true)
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
     * Does nothing by default; subclasses override it to react to a Failure status.
     */
    open fun onAuthFailure() { }
}
