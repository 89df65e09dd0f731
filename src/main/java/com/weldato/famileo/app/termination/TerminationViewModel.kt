/*
 * Loads the cancellation reasons and sends the cancellation request, publishing each outcome as
 * one immutable State through LiveData. The fetch starts in init, so it runs as soon as the view
 * model is created. Requests run on the IO scheduler, deliver on the main thread, and are disposed
 * through AutoDispose with this view model as scope.
 */
package com.weldato.famileo.app.termination

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.weldato.famileo.app.PostViewModel
import com.weldato.famileo.service.TerminationReasonResponse
import com.weldato.famileo.utils.requestBody as toPlainTextRequestBody
import com.weldato.korian.R
import com.uber.autodispose.autoDispose as autoDisposable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class TerminationViewModel : PostViewModel() {
    data class State(
        val loading: Boolean = true,
        val terminationReasons: List<TerminationReasonResponse> = emptyList(),
        val messageResourceId: Int? = null,
        val ok: Boolean = false
    )

    private val state = MutableLiveData<State>()

    fun getState(): LiveData<State> = state

    /**
     * Keeps the loaded reasons. It does nothing if no state exists yet, which loadReasons prevents
     * by setting one first.
     */
    private fun updateState(loading: Boolean, messageResourceId: Int?) {
        state.value = state.value?.copy(loading = loading, messageResourceId = messageResourceId)
    }

    private fun showError() = updateState(false, R.string.generic_error_message)

    fun loadReasons() {
        state.value = State()

        apiService.getCancelCauses()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .autoDisposable(this)
            .subscribe({ terminationReasons ->
                if (terminationReasons.isEmpty()) showError() else {
                    // This runs only for a non-empty list. An empty one is treated like a failure,
                    // so loading stops and the generic error message is set.
                    state.value = State(
                        loading = false,
                        terminationReasons = terminationReasons
                    )
                }
            }, {
                showError()
            })
    }

    init {
        loadReasons()
    }

    fun terminate(reasonId: Int, padId: Long, comment: String?) {
        // Clears any earlier message while the request runs.
        updateState(true, null)

        // A null comment is passed on as null rather than converted.
        apiService.cancelSubscription(padId, reasonId, comment?.toPlainTextRequestBody())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .autoDisposable(this)
            .subscribe({
                // A fresh State drops the reasons and keeps the default loading of true, so the
                // screen stays on the loader until it finishes.
                state.value = State(
                    messageResourceId = R.string.subscription_termination_success,
                    ok = true
                )
            }, {
                showError()
            })
    }
}
