/*
 * Sets up a family on the fake backend: the signed-in user's pad plus two extra members enrolled
 * in it, with that pad stored as the current one. Properties initialize in declaration order, so
 * padId exists before member reads it, and init runs after all of them.
 */
package com.weldato.famileo.app.family

import com.google.gson.JsonObject
import com.weldato.famileo.app.SignedIn
import com.weldato.famileo.backend.Backend
import com.weldato.famileo.utils.AppPreferences

/** The signed-in user's family with two more members, the family being the current one. */
class Relatives {
    val signedIn = SignedIn()
    val user = signedIn.user
    val padId = signedIn.pad["pad_id"].asLong
    val elodie = member("elodie@example.org", "Élodie", "Durand")
    val bruno = member("bruno@example.org", "Bruno", "Zola")

    init {
        AppPreferences().currentPadId = padId
    }

    /**
     * Assigns a fresh list rather than appending, so each extra member belongs to this pad alone.
     */
    private fun member(email: String, firstname: String, lastname: String) =
        Backend.addUser(email, "secret2", firstname, lastname).also { Backend.memberships[it.id] = mutableListOf(padId) }

    /** Gives [parent] a child on the backend; returns its id. */
    fun child(parent: Backend.User, firstname: String, lastname: String): Long {
        val id = Backend.newId()
        parent.account["children"].asJsonArray.add(JsonObject().apply {
            addProperty("child_id", id); addProperty("firstname", firstname); addProperty("lastname", lastname)
            addProperty("birthday_date", "2015-04-02T00:00:00+0000"); addProperty("is_male", true)
        })
        return id
    }
}
