/*
 * Exposes a referral code and an affiliation counter for the sponsorship detail screen. The code
 * is read lazily from the local Realm store on first access. The counter comes from an API call
 * that starts as soon as the view model is created.
 */
package com.weldato.famileo.app.sponsorship.viewmodel

import androidx.lifecycle.MutableLiveData
import com.weldato.famileo.app.PostViewModel
import app.core.storage.cache.RealmStore
import com.weldato.famileo.utils.AppPreferences
import com.uber.autodispose.autoDispose
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

class SponsorshipDetailViewModel(val database: RealmStore) : PostViewModel() {
    // Referral code of the account, falling back to the pad's one
    val title: String? by lazy {
        database.structureRepository.findCurrent()?.referralCode
            ?: database.padRepository.findCurrent()?.referralCode
    }

    val counter: MutableLiveData<Int> = MutableLiveData()

    /**
     * counter starts at 0 because the API result is delivered later on the main thread and then
     * overwrites it. On failure, DetailErrorConsumer ignores the error, so the counter stays at 0.
     */
    init {
        loadBalance()
        counter.value = 0
    }

    private fun loadBalance() {
        apiService.getPadAffiliation(AppPreferences().currentPadId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .autoDispose(this)
            .subscribe(Consumer { counter.value = it.counter }, DetailErrorConsumer)
    }
}
