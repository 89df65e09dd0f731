// Part of the backend stand-in (see Backend.kt): sign up and joining a family by code.
package com.weldato.famileo.backend

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.weldato.famileo.backend.Backend.error
import com.weldato.famileo.backend.Backend.ok
import com.weldato.famileo.backend.Backend.route

object SignUp {

    /** The relationships a member can have to the family's resident, as value and label. */
    val relationships = linkedMapOf("child" to "Child", "grandchild" to "Grandchild", "sibling" to "Brother or sister", "friend" to "Friend")

    /** Each member's relationship to the family's resident, by user and pad id. */
    val memberRelationships = mutableMapOf<Pair<Long, Long>, String?>()

    /** Wrong family codes given without an account; the third one blocks further tries. */
    private var wrongCodes = 0

    /** Forgets the wrong codes counted so far (Backend.reset doesn't reach this area's state). */
    fun reset() {
        wrongCodes = 0
        memberRelationships.clear()
    }

    fun register() {
        route("GET", "family/relationships", public = true) { _, _ ->
            ok(JsonObject().apply {
                add("relationships", JsonArray().apply {
                    relationships.forEach { (value, label) ->
                        add(JsonObject().apply { addProperty("value", value); addProperty("label", label) })
                    }
                })
            })
        }
        // Without confirm: the family the code names, as a preview. With confirm: the caller joins it.
        route("PUT", "join/family", public = true) { call, _ ->
            val body = call.json()
            val anonymous = body["auth_required"]?.asBoolean == false
            val user = call.user
            if (user == null && (!anonymous || body["confirm"]?.asBoolean == true)) return@route error(401, message = "session expired")
            if (user == null && wrongCodes >= 3) return@route error(401, message = "too many wrong codes")
            val pad = padByCode(body["family_code"]?.asString) ?: run {
                if (user == null && ++wrongCodes >= 3) return@route error(401, message = "too many wrong codes")
                return@route error(404, 302, "bad family code")
            }
            val padId = pad["pad_id"].asLong
            if (user != null && padId in Backend.memberships[user.id].orEmpty()) return@route error(409, 304, "already in family")
            if (body["confirm"]?.asBoolean == true) join(user!!, padId, body["relationship"]?.asString)
            ok(JsonObject().apply { addProperty("code", 0); add("pad", pad.deepCopy().apply { add("relationship", body["relationship"]) }) })
        }
        // The terms of use and support page of a channel country; public, as sign-up reads them before any account.
        route("GET", "misc/([A-Za-z]{2})", public = true) { _, (country) ->
            val base = System.getProperty("korian.baseUrl")
            val code = country.uppercase()
            ok("support_route" to "${base}api/pages/$code/support", "cvg_route" to "${base}api/pages/$code/cgu.pdf")
        }
        route("GET", "users/([^/]+)/check", public = true) { _, (username) ->
            if (Backend.users.any { it.email.equals(username, ignoreCase = true) }) error(409, message = "e-mail taken")
            else ok("code" to 0)
        }
        // Multipart: the account's fields, its photo, and the family it joins; answers the salt to log in with.
        route("POST", "user/add", public = true) { call, _ ->
            val parts = call.parts()
            val email = parts["email"].orEmpty()
            val password = parts["password"].orEmpty()
            val firstname = parts["firstname"].orEmpty()
            val lastname = parts["lastname"].orEmpty()
            if (email.isEmpty() || password.length < 6 || firstname.isEmpty() || lastname.isEmpty()) return@route error(400, message = "missing fields")
            if (Backend.users.any { it.email.equals(email, ignoreCase = true) }) return@route error(409, message = "e-mail taken")
            val joining = parts["join_family"] != "false"
            val pad = if (joining) padByCode(parts["family_code"]) ?: return@route error(404, 302, "bad family code") else null
            val user = Backend.addUser(email, password, firstname, lastname)
            user.account.apply {
                addProperty("birthday_date", parts["birthday"])
                addProperty("country", parts["country"])
                addProperty("locale", parts["locale"])
                parts["is_male"]?.let { addProperty("is_male", it.toBoolean()) }
                if (parts.containsKey("file_image")) addProperty("image_2x", "${System.getProperty("korian.baseUrl")}images/users/${user.id}.jpg")
            }
            pad?.let { join(user, it["pad_id"].asLong, parts["relationship"]) }
            ok("salt" to user.salt)
        }
    }

    private fun padByCode(code: String?): JsonObject? =
        Backend.pads.values.firstOrNull { code != null && it["family_code"]?.asString.equals(code, ignoreCase = true) }

    private fun join(user: Backend.User, padId: Long, relationship: String?) {
        Backend.memberships.getOrPut(user.id) { mutableListOf() } += padId
        memberRelationships[user.id to padId] = relationship
    }

}
