package com.weldato.famileo.app.params.home.options

import androidx.lifecycle.MutableLiveData
import app.core.storage.cache.PadRepository
import com.weldato.famileo.app.PostViewModel
import com.weldato.famileo.service.ParamsResponse
import com.weldato.famileo.utils.LocaleUtils

class ParamsViewModel(private val padDao: PadRepository, private val listener: ParamListener?): PostViewModel() {
    private val liveItems: MutableLiveData<List<f.a.b.h.e_2<*>>> = MutableLiveData()

    private fun fetchParams() {
        // The country comes from the current pad, with null as the fallback argument.
        getApiInstance().getParams(LocaleUtils.getCountryOrDefault(padDao.findCurrent(), null))
            .i(g.a.x.a.a())
            .g(g.a.q.b.a.a())
            .c(e.f.a.d_2.a(this))
            .b({ params -> buildSupportItems(params) }) { /* not handled */ }
    }

    /**
     * Default rows are sent first so the list is not empty while the request is pending. The fetch
     * then follows.
     */
    private fun buildItems() {
        mutableListOf<f.a.b.h.e_2<*>>().apply {
            ParamType.getDefaults().forEach { add(ParamItem(Param(it, null), listener)) }
        }.let(liveItems::m)
        fetchParams()
    }

    /**
     * Both routes may still be null in the response; those rows then ignore taps.
     */
    private fun buildSupportItems(params: ParamsResponse) {
        mutableListOf<f.a.b.h.e_2<*>>().apply {
            add(ParamItem(Param(ParamType.Support, params.supportRoute), listener))
            add(ParamItem(Param(ParamType.CGU, params.cvgRoute), listener))
        }.let(liveItems::m)
    }

    fun getItems(): MutableLiveData<List<f.a.b.h.e_2<*>>> = liveItems

    /**
     * Runs once per view model instance, so the fetch is not repeated while the provider keeps
     * this instance.
     */
    init {
        buildItems()
    }
}
