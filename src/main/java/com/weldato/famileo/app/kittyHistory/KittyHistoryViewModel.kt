/*
 * Fetches a kitty's transfer history once, when constructed, and publishes progress and result as
 * one State. Observers first see isFetching true. A successful fetch yields the list, a failure
 * yields isFetching false with a null list, and when shouldFetch is false an empty list is
 * published at once without a request.
 */
package com.weldato.famileo.app.kittyHistory

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.model.Transfer
import com.weldato.famileo.app.PostViewModel
import com.uber.autodispose.AutoDispose
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class KittyHistoryViewModel(
    private val shouldFetch: Boolean,
    private val kittyId: Long
) : PostViewModel() {

    data class State(
        val isFetching: Boolean = true,
        val kittyHistoryItems: List<Transfer>? = null
    )

    private val state = MutableLiveData<State>()

    /**
     * The cast exposes a read-only view, so observers cannot set the state.
     */
    fun getStateLiveData() = state as LiveData<State>

    init {
        fetchHistory()
    }

    private fun fetchHistory() {
        // Publishing the default State first lets observers show the loader before any result
        // arrives.
        state.setValue(State())
        if (shouldFetch) {
            // The request runs on the io scheduler and its result is delivered on the main thread,
            // where setValue must be called. AutoDispose ends the subscription according to this
            // view model's scope.
            apiService.getMoneyboxPayments(kittyId, 0, 100)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .`as`(AutoDispose.autoDisposable<List<Transfer>>(this))
                .subscribe({ kittyHistoryItems ->
                    val kittyHistoryItemsToDisplay: MutableList<Transfer> = mutableListOf()
                    kittyHistoryItemsToDisplay.addAll(kittyHistoryItems)
                    state.setValue(State(isFetching = false, kittyHistoryItems = kittyHistoryItemsToDisplay))
                }, {
                    // Leaving the list null signals the error to the activity.
                    state.setValue(State(isFetching = false))
                })
        } else {
            state.setValue(State(isFetching = false, kittyHistoryItems = mutableListOf<Transfer>()))
        }
    }
}
