/*
 * Fetches the conditions URL for one pad channel country as soon as the view model is created, and
 * exposes progress, result and errors as a single State. The first State shows loading with an
 * empty URL. Success replaces it with a new State. Failure copies the current State, keeping the
 * URL and setting the generic error message.
 */
package com.weldato.famileo.app.signup.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.weldato.famileo.app.PostViewModel
import com.weldato.korian.R
import com.uber.autodispose.autoDispose as autoDisposable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

internal class ConditionsViewModel(private val padChannelCountry: String) : PostViewModel() {
    private val state = MutableLiveData<State>()

    val stateLiveData: LiveData<State>
        get() = state

    /**
     * state must be set before loadConditions, because updateState copies the current value and
     * would silently do nothing if it were still null.
     */
    init {
        state.value = State()
        loadConditions()
    }

    data class State(
        val loading: Boolean = true,
        val messageResourceId: Int? = null,
        val urlConditions: String = ""
    )

    private fun loadConditions() {
        apiService.getMiscInfo(padChannelCountry)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .autoDisposable(this)
            .subscribe({
                // Building a fresh State clears any earlier message; a null cvgRoute becomes an
                // empty URL.
                state.value =
                    State(loading = false, urlConditions = it.cvgRoute.orEmpty())
            }, {
                postErrorMessage()
            })
    }

    private fun postErrorMessage(messageResourceId: Int = R.string.generic_error_message) {
        updateState(false, messageResourceId)
    }

    /**
     * Only loading and the message change; urlConditions is kept from the current State.
     */
    private fun updateState(loading: Boolean, messageResourceId: Int?) {
        state.value = state.value?.copy(
            loading = loading,
            messageResourceId = messageResourceId
        )
    }
}
