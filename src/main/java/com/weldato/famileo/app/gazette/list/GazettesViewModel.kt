package com.weldato.famileo.app.gazette.list

import androidx.lifecycle.MutableLiveData
import app.model.Document
import com.weldato.famileo.app.PostViewModel
import com.weldato.famileo.utils.AppPreferences

/**
 * The fetch starts in init, so it runs once per ViewModel instance, not on every activity
 * recreation.
 */
class GazettesViewModel(private val listener: GazetteListener) : PostViewModel() {

    val gazettes = MutableLiveData<List<f.a.b.h.e_2<*>>>()

    /**
     * Failures are dropped, so gazettes never emits and the list stays empty.
     */
    private object SilentErrorConsumer : g.a.t.d_2<Throwable> {
        override fun b(throwable: Throwable) { }
    }

    init {
        fetchGazettes()
    }

    private fun fetchGazettes() {
        val gazetteSingle = apiService.fetchGazettes(AppPreferences().currentPadId)
            .i(g.a.x.a.a())
            .g(g.a.q.b.a.a())
            .c(e.f.a.d_2.a(this))

        gazetteSingle.b(g.a.t.d_2 {
            buildItems(it.gazettes)
        }, SilentErrorConsumer)

    }

    private fun buildItems(gazettes: List<Document>) {
        val items = ArrayList<f.a.b.h.e_2<*>>()
        // An empty response becomes a single placeholder item with no listener.
        if (gazettes.isEmpty()) {
            items.add(GazetteItem(null, null))
        } else {
           gazettes.forEach {
                items.add(GazetteItem(it, listener))
            }
        }
        this.gazettes.m(items)
    }
}
