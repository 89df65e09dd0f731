/*
 * Publishes each step of an email check as a fresh State: loading while the request runs, ok on
 * success, or a message resource on failure. Each new State starts from the defaults, so a failure
 * never keeps loading or ok set.
 */
package com.weldato.famileo.app.signup.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.weldato.famileo.app.PostViewModel
import com.weldato.famileo.service.ApiError
import com.weldato.korian.R
import com.uber.autodispose.autoDispose
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.net.HttpURLConnection

/**
 * Asks the server whether an email address can still be used for a new account (users/{username}/check).
 */
internal class EmailCheckViewModel : PostViewModel() {
    private val mutableState = MutableLiveData<State>()

    val state: LiveData<State>
        get() = mutableState

    data class State(
        val loading: Boolean = false,
        val messageResourceId: Int? = null,
        val ok: Boolean = false
    )

    fun checkUsername(email: String) {
        mutableState.value = State(loading = true)
        apiService.checkUsername(email)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .autoDispose(this)
            .subscribe({
                mutableState.value = State(ok = true)
            }, {
                // A 409 Conflict means the address cannot be used and gets its own message. Every
                // other status code gets the generic message.
                val resource = when (ApiError(it).statusCode) {
                    HttpURLConnection.HTTP_CONFLICT -> R.string.profile_edition_email_impossible
                    else -> R.string.generic_error_message
                }
                mutableState.value = State(messageResourceId = resource)
            })
    }
}
