/*
 * Publishes a State holding the current pad, but only when the current account manages its
 * subscription. The state is recomputed whenever the Realm listener registered by startObserving
 * fires. stopObserving must remove that same listener.
 */
package com.weldato.famileo.app.subscriptionManagement

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.weldato.famileo.app.App
import com.weldato.famileo.app.PostViewModel
import app.model.Member
import app.utils.isSubscriptionManager
import io.realm.OrderedRealmCollectionChangeListener
import io.realm.RealmResults

class SubscriptionManagementViewModel : PostViewModel() {
    private val _state = MutableLiveData<State>()

    fun getState(): LiveData<State> = _state

    /**
     * A single listener instance is kept so that removeChangeListener receives exactly the object
     * that was added.
     */
    private val stateObserver =
        OrderedRealmCollectionChangeListener<RealmResults<Member>> { _, _ -> refreshState() }

    fun startObserving() = pads.addChangeListener(stateObserver)

    /**
     * A loading State is emitted first, so observers hide the screen before the final state
     * arrives with loading false and a pad that may be null.
     */
    fun refreshState() {
        _state.value = State()

        val pads = App.cache.padRepository.findCurrent()
        val account = App.cache.structureRepository.findCurrent()
        // The pad is only exposed to its subscription manager
        val activePad = pads.takeIf { account?.isSubscriptionManager(it) ?: false }

        _state.value = State(
            loading = false,
            pad = activePad
        )
    }

    fun stopObserving() = pads.removeChangeListener(stateObserver)

    data class State(val loading: Boolean = true, val pad: Member? = null)
}
