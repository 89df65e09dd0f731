/*
 * Signs a user in and handles password-reset requests. Sign-in takes two steps: fetch the user's
 * info to get the salt, then hand off to the inherited loginUser, which publishes the final
 * status. checkEmail sends a reset request and maps the answer onto a separate emailStatus stream.
 * Each request runs on the io scheduler, is observed on the main thread and is bound through
 * autoDisposable to the scope that requestScope returns.
 */
package com.weldato.famileo.app.login.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.weldato.famileo.service.ApiError
import com.uber.autodispose.autoDispose as autoDisposable
import com.uber.autodispose.lifecycle.LifecycleScopes
import io.reactivex.CompletableSource
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.net.HttpURLConnection

internal class SignInViewModel : LoginViewModel() {
    private var emailStatus = MutableLiveData<EmailState>()

    val emailStatusLiveData: LiveData<EmailState>
        get() = emailStatus

    enum class EmailState {
        Success,
        EmailAlreadySent,
        EmailNotFound,
        Error
    }

    /**
     * Only failures of the user-info lookup are mapped here; errors later in the flow are reported
     * by loginUser as Failure.
     */
    fun signIn(username: String, password: String) {
        apiService.getUserInfo(username)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .autoDisposable(this)
            .subscribe({ userData ->
                loginUser(username, password, userData.salt)
            }, {
                // A 401 from the lookup means the username is not recognised and is shown as
                // BadEmail; any other error is a generic Failure.
                status.value = when (ApiError(it).statusCode) {
                    HttpURLConnection.HTTP_UNAUTHORIZED -> LoginStatus.BadEmail
                    else -> LoginStatus.Failure
                }
            })
    }

    /**
     * Despite its name, this triggers resetPassword. A successful HTTP response can still carry a
     * body code, and only 1502 is treated differently; every other code counts as Success.
     */
    fun checkEmail(email: String) {
        apiService.resetPassword(email)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .autoDisposable(this)
            .subscribe({ response ->
                emailStatus.value = when (response.code) {
                    // Code returned when a recovery e-mail was already sent
                    1502 -> EmailState.EmailAlreadySent
                    else -> EmailState.Success
                }
            }, {
                // A 404 means no account has this address; any other status maps to Error.
                emailStatus.value = when (ApiError(it).statusCode) {
                    HttpURLConnection.HTTP_NOT_FOUND -> EmailState.EmailNotFound
                    else -> EmailState.Error
                }
            })
    }

    /**
     * AutoDispose asks for this scope, so subscriptions made with autoDisposable(this) are
     * disposed when the lifecycle resolved from this view model ends.
     */
    override fun requestScope(): CompletableSource {
        return LifecycleScopes.resolveScopeFromLifecycle(this)
    }
}
