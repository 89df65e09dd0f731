/*
 * Decides where a shared image can go by checking the stored session and the user's pads. init
 * reads the saved credentials and either reports Error at once or fetches the account, which then
 * triggers updatePads. Each outcome ends as one SharingState value in the state LiveData, which
 * SharingActivity observes and resets.
 */
package com.weldato.famileo.app.sharing

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.weldato.famileo.app.App
import com.weldato.famileo.app.PostViewModel
import app.model.Account
import com.weldato.famileo.utils.AppPreferences
import com.weldato.famileo.utils.SessionPrefs
import com.weldato.famileo.utils.WsseUsernameToken
import com.uber.autodispose.autoDispose as autoDisposable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class SharingViewModel: PostViewModel() {
    enum class SharingState {
        Error,
        NoPad,
        SinglePad,
        SeveralPads
    }

    private val state = MutableLiveData<SharingState>()

    init {
        val credentials = SessionPrefs()
        val username = credentials.username
        val password = credentials.password

        // Null and empty count alike, so no network call is made unless both values are present.
        if (username.isNullOrEmpty() || password.isNullOrEmpty()) {
            state.value = SharingState.Error
        } else {
            loadPads(username, password)
        }

    }

    override fun updatePads(callback: (() -> Unit)?) {
        fetchPads().autoDisposable(this).subscribe(
                { optional ->

                    state.value = optional.value?.let {
                        // An empty optional from fetchPads gives NoPad. Otherwise the count comes
                        // from the cache, not from the fetched value: 2 or more named pads give
                        // SeveralPads, and 1 or 0 give SinglePad.
                        if (App.cache.padRepository.findAllWithName().size > 1) {
                            SharingState.SeveralPads
                        } else {
                            SharingState.SinglePad
                        }
                    } ?: SharingState.NoPad

                }, {
            state.value = SharingState.Error
        })
    }

    private fun loadPads(username: String, password: String) {
        apiService
                .fetchUser(
                        WsseUsernameToken(username, password).buildHeader(),
                        username
                )
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .autoDisposable(this)
                .subscribe({ account: Account ->
                    App.cache.saveObject(account)
                    AppPreferences().currentUserId = account.userId
                    // Runs only after the account is cached and its user id stored, so the pad
                    // fetch always follows a successful account fetch.
                    updatePads()

                }, {

                    state.value = SharingState.Error

                })
    }

    fun getState(): LiveData<SharingState> {
        return state
    }

    fun getMutableState(): MutableLiveData<SharingState> {
        return state
    }

    fun clearState() {
        state.value = null
    }

}
