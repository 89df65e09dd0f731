/*
 * Fetches the gazettes of the current pad and publishes them as ready-made list items in LiveData.
 * A failed request sets failed instead. Taps on the items are routed through currentListener to
 * whatever listener is assigned when the tap happens.
 */
package com.weldato.famileo.app.gazette.list

import androidx.lifecycle.MutableLiveData
import app.model.Document
import com.weldato.famileo.app.PostViewModel
import com.weldato.famileo.utils.AppPreferences
import com.uber.autodispose.AutoDispose
import eu.davidea.flexibleadapter.items.IFlexible
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

/**
 * The screen reassigns this after recreation. Taps read it only at tap time.
 */
class GazettesViewModel(var listener: GazetteListener) : PostViewModel() {

    /** Hands a tap to the listener of the moment: the screen that shows the rows now. */
    private val currentListener = object : GazetteListener {
        override fun onGazetteClick(gazette: Document) = listener.onGazetteClick(gazette)
    }

    val gazettes = MutableLiveData<List<IFlexible<*>>>()

    private object SilentErrorConsumer : Consumer<Throwable> {
        override fun accept(throwable: Throwable) { }
    }

    init {
        fetchGazettes()
    }

    private fun fetchGazettes() {
        val gazetteSingle = apiService.getGazettes(AppPreferences().currentPadId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .`as`(AutoDispose.autoDisposable(this))

        // A null gazette list counts as empty. Any error just flags failed with true.
        gazetteSingle.subscribe(Consumer {
            buildItems(it.gazettes.orEmpty())
        }, Consumer { failed.value = true })

    }

    private fun buildItems(gazettes: List<Document>) {
        val items = ArrayList<IFlexible<*>>()
        // An empty result still produces one placeholder row with no listener, so the screen shows
        // the "no gazette" message.
        if (gazettes.isEmpty()) {
            items.add(GazetteItem(null, null))
        } else {
           gazettes.forEach {
                // Items hold the forwarding listener, not listener itself, so rows built earlier
                // still reach the current screen.
                items.add(GazetteItem(it, currentListener))
            }
        }
        this.gazettes.value = items
    }
}
