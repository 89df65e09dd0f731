/*
 * Holds the pad screen's data as LiveData: the current pad read from the local store, the
 * relationship options fetched from the API, and the outcome of leaving the family. Both network
 * calls run on the io scheduler, deliver on the main thread and are tied to this view model's
 * lifecycle through autoDispose. A successful quit removes the pad from the local store before
 * quitResult is set to true.
 */
package com.weldato.famileo.app.pad.viewmodel

import androidx.lifecycle.MutableLiveData
import app.model.Member
import app.model.Option
import com.weldato.famileo.app.PostViewModel.Companion.apiService
import com.weldato.famileo.app.common.viewmodel.BaseViewModel
import com.weldato.famileo.utils.AppPreferences
import com.uber.autodispose.autoDispose as autoDisposable
import app.core.storage.cache.RealmStore
import app.core.storage.cache.deletePad
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

class PadViewModel(private val database: RealmStore) : BaseViewModel() {

    val relations = MutableLiveData<List<Option>>()
    val pad = MutableLiveData<Member>()
    val quitResult = MutableLiveData<Boolean>()

    init {
        // Results are delivered through the main-thread scheduler, so pad is normally set below
        // before any relations arrive.
        loadPad()
        pad.value = database.padRepository.findCurrent()
    }

    private fun loadPad() {
        apiService.getRelationships()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .autoDisposable(this)
                .subscribe(
                        { t -> this.relations.value = t.relationships },
                        IgnoreError
                )
    }

    fun quitFamily(){
        apiService.quitFamily(AppPreferences().currentPadId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .autoDisposable(this)
                .subscribe(
                        {
                            // With no pad loaded, nothing is deleted locally, but the result is
                            // still true.
                            pad.value?.let { pad->  database.deletePad(pad)}
                            quitResult.value = true
                        },
                        {
                            quitResult.value = false
                        }
                )

    }

    // Errors while loading the relationships are ignored
    private object IgnoreError : Consumer<Throwable> {
        override fun accept(throwable: Throwable) {
        }
    }
}
