/*
 * Backs joining a family: it fetches relationship options when the model is created and sends a
 * join request when asked. Both calls run on the io scheduler, deliver on the main thread and are
 * disposed with the model through autoDispose. Results go to families and joinResult. Failures
 * from either call share errorMessage, which holds a string resource id for the view to show.
 */
package com.weldato.famileo.app.joinFamily.invite

import android.annotation.SuppressLint
import androidx.lifecycle.MutableLiveData
import com.weldato.famileo.app.PostViewModel
import com.weldato.famileo.service.ApiError
import com.weldato.korian.R
import com.uber.autodispose.autoDispose
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import app.model.Member
import app.model.Option

/**
 * Families are requested as soon as the model is created. A failed request sets the generic error
 * message, and families keeps no value.
 */
class JoinFamilyViewModel(forceError: Boolean = false) : PostViewModel(forceError) {
    val families = MutableLiveData<List<Option>>()
    val joinResult = MutableLiveData<Member>()

    var errorMessage = MutableLiveData<Int>()

    init {
        fetchFamilies()
    }

    @SuppressLint("CheckResult")
    private fun fetchFamilies() {
        apiService.getRelationships()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .autoDispose(this)
            .subscribe({
                families.value = it.relationships
            }, { errorMessage.value = R.string.generic_error_message })
    }

    @SuppressLint("CheckResult")
    fun joinFamily(joinInfo: JoinInfo) {
        apiService
            .joinFamily(joinInfo.toMap())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .autoDispose(this)
            .subscribe({
                joinResult.value = it.pad
            }, {
                // The API error code picks the message: 302 maps to the bad-code text, 304 to
                // already-in-family, and any other code to the generic message.
                val errorCode = ApiError(it).errorCode
                when (errorCode) {
                    302 -> errorMessage.value = R.string.inscription_join_bad_code
                    304 -> errorMessage.value = R.string.inscription_join_already_in_family
                    else -> errorMessage.value = R.string.generic_error_message
                }
            })
    }
}
