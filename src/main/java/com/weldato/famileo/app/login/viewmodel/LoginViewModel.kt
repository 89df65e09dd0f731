/*
 * Logs a user in and publishes the outcome through status. A WSSE token is built from the
 * username, password and optional salt, and used to fetch the account, which is cached. The user
 * id and credentials are stored, then the pads are checked. Subclasses start the flow through
 * loginUser and may also write status themselves for their own outcomes.
 */
package com.weldato.famileo.app.login.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.weldato.famileo.app.App
import com.weldato.famileo.app.PostViewModel
import com.weldato.famileo.utils.AppPreferences
import com.weldato.famileo.utils.WsseUsernameToken
import com.uber.autodispose.autoDispose as autoDisposable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

internal open class LoginViewModel : PostViewModel() {
    protected val status = MutableLiveData<LoginStatus>()

    val statusLiveData: LiveData<LoginStatus>
        get() = status

    enum class LoginStatus {
        Success,
        BadEmail,
        NoPad,
        Failure
    }

    /**
     * Final login step: a pads result whose value is null gives NoPad, any other result gives
     * Success, and an error gives Failure.
     */
    private fun checkPad() {
        fetchPads()
            .autoDisposable(this)
            .subscribe({ pads ->
                status.value = if (pads.value == null) LoginStatus.NoPad else LoginStatus.Success
            }, { e ->
                status.value = LoginStatus.Failure
            })
    }

    /**
     * salt may be null and is passed through unchanged; the request runs on the io scheduler and
     * results are observed on the main thread.
     */
    protected fun loginUser(username: String, password: String, salt: String?) {
        val tokenUser = WsseUsernameToken(username, password, salt)
        apiService.fetchUser(tokenUser.buildHeader(), username)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .autoDisposable(this)
            .subscribe({ account ->
                App.cache.saveObject(account)
                val preferences = AppPreferences()
                preferences.currentUserId = account.userId
                tokenUser.saveCredentials()
                // Success is published only from checkPad, so the account is already cached and
                // credentials saved before any observer sees Success.
                checkPad()
            }, { e ->
                status.value = LoginStatus.Failure
            })
    }
}
