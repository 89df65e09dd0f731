/*
 * Loads the affiliation info once, when the view model is created, and publishes it through
 * sponsorship. On error it sets failed to true instead. The request runs on the io scheduler, and
 * results are delivered on the main thread.
 */
package com.weldato.famileo.app.sponsorship.viewmodel

import androidx.lifecycle.MutableLiveData
import com.weldato.famileo.app.PostViewModel
import com.weldato.famileo.service.HelpSponsorshipResponse
import com.uber.autodispose.autoDispose
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

class SponsorshipViewModel : PostViewModel() {
    val sponsorship: MutableLiveData<HelpSponsorshipResponse> = MutableLiveData()

    init {
        apiService.getAffiliationInfo().subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .autoDispose(this)
            .subscribe(Consumer { sponsorship.value = it }, Consumer { failed.value = true })
    }
}
