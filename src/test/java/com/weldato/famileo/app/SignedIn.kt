/*
 * Builds a signed-in state for screen tests. Construction adds a user and one pad to the backend,
 * caches them, then stores the user id and credentials. Call cacheAgain after changing the backend
 * so the cache matches it again.
 */
package com.weldato.famileo.app

import app.model.Account
import app.model.Member
import com.google.gson.Gson
import com.weldato.famileo.backend.Backend
import com.weldato.famileo.utils.AppPreferences
import com.weldato.famileo.utils.SessionPrefs

/**
 * A user with a family on the backend stand-in, cached and signed in as a log in leaves them.
 */
class SignedIn {
    val user = Backend.addUser("anna@example.org", "secret1", "Anna", "Martin")
    val pad = Backend.addPad("Grandma Rose", user)

    /**
     * Property initializers run before init, so the backend already holds the pad when it is
     * cached.
     */
    init {
        cacheAgain()
        AppPreferences().currentUserId = user.id
        SessionPrefs().apply { username = user.email; password = user.passwordHash }
    }

    /** Caches the account and the pads as they now stand on the backend. */
    fun cacheAgain() {
        // The account and the pads are parsed from the backend's JSON into the cached model types
        // with Gson.
        App.cache.saveObject(Gson().fromJson(user.account, Account::class.java))
        App.cache.padRepository.updatePads(Backend.padsOf(user).map { Gson().fromJson(it, Member::class.java) })
    }
}
