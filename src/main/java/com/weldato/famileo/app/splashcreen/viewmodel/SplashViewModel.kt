/*
 * Logs the stored user in and reports the outcome on fetchState. The login call sends a WSSE
 * header built from the username and password. A successful login caches the account and records
 * its user id, and only then are the pads fetched. The result is Success when a pad exists, NoPad
 * when the fetched item is empty, and Error when either request fails.
 */
package com.weldato.famileo.app.splashcreen.viewmodel

import com.weldato.famileo.app.App
import com.weldato.famileo.app.PostViewModel
import com.weldato.famileo.utils.AppPreferences
import com.weldato.famileo.utils.WsseUsernameToken
import com.uber.autodispose.AutoDispose.autoDisposable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class SplashViewModel : PostViewModel() {

    /**
     * Receives the logged-in user's id, which later code can read back.
     */
    private val session = AppPreferences()

    private fun loadUserState() {
        fetchPads()
            .`as`(autoDisposable(this))
            .subscribe({ item ->
                fetchState.value =
                    if (item.value != null) PadsStatus.Success else PadsStatus.NoPad
            }, {
                fetchState.value = PadsStatus.Error
            })
    }

    fun login(username: String, hashPassword: String) {
        // The password stored in the session is passed in as the hashed password for the token.
        val token = WsseUsernameToken(username = username, hashPassword = hashPassword)
        apiService.fetchUser(
            token.buildHeader(),
            username = username
        )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .`as`(autoDisposable(this))
            .subscribe({ account ->
                App.cache.saveObject(account)
                session.currentUserId = account.userId
                // Pads are fetched only after the account is cached and currentUserId is set.
                loadUserState()
            }, {
                fetchState.value = PadsStatus.Error
            })
    }
}
