/*
 * Supplies the settings list as LiveData, in two stages. On creation it publishes the default
 * entries without routes, then requests the misc info for the current pad's country. A successful
 * reply replaces the list with all five entries, carrying the support and terms routes from the
 * response. A failed request sets the inherited failed flag, and the defaults stay in place.
 */
package com.weldato.famileo.app.params.home.options

import androidx.lifecycle.MutableLiveData
import app.core.storage.cache.PadRepository
import com.weldato.famileo.app.PostViewModel
import com.weldato.famileo.service.ParamsResponse
import com.weldato.famileo.utils.getCountryOrDefault
import com.uber.autodispose.AutoDispose
import eu.davidea.flexibleadapter.items.IFlexible
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import com.weldato.famileo.utils.LocaleUtils

class ParamsViewModel(private val padDao: PadRepository, private val listener: ParamListener?): PostViewModel() {
    private val liveItems: MutableLiveData<List<IFlexible<*>>> = MutableLiveData()

    private fun fetchParams() {
        // The country comes from the current pad, with null as the fallback argument.
        apiService.getMiscInfo(LocaleUtils.getCountryOrDefault(padDao.findCurrent(), null))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .`as`(AutoDispose.autoDisposable(this))
            .subscribe({ params -> buildSupportItems(params) }) { failed.value = true }
    }

    private fun buildItems() {
        mutableListOf<IFlexible<*>>().apply {
            ParamType.getDefaults().forEach { add(ParamItem(Param(it, null), listener)) }
        }.let(liveItems::setValue)
        // The defaults are published first, so the screen has content while the request runs.
        fetchParams()
    }

    private fun buildSupportItems(params: ParamsResponse) {
        mutableListOf<IFlexible<*>>().apply {
            add(ParamItem(Param(ParamType.Support, params.supportRoute), listener))
            add(ParamItem(Param(ParamType.Contact, null), listener))
            add(ParamItem(Param(ParamType.FAQ, null), listener))
            // The terms route is read from cvgRoute in the response.
            add(ParamItem(Param(ParamType.CGU, params.cvgRoute), listener))
            add(ParamItem(Param(ParamType.Tuto, null), listener))
        }.let(liveItems::setValue)
    }

    fun getItems(): MutableLiveData<List<IFlexible<*>>> = liveItems

    init {
        // Runs during construction, so the request starts as soon as the factory creates the view
        // model.
        buildItems()
    }
}
