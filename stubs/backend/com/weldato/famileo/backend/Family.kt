// Part of the backend stand-in (see Backend.kt): family members, profiles, children and the transfer of management.
package com.weldato.famileo.backend

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.weldato.famileo.backend.Backend.Call
import com.weldato.famileo.backend.Backend.Reply
import com.weldato.famileo.backend.Backend.User
import com.weldato.famileo.backend.Backend.error
import com.weldato.famileo.backend.Backend.ok
import com.weldato.famileo.backend.Backend.route

object Family {

    fun register() {
        // The members of a pad the caller belongs to; "id" is the member's id in the family.
        route("GET", "families/(\\d+)/members") { call, (padId) ->
            val id = padId.toLong()
            if (id !in padIdsOf(call.user!!)) return@route error(400, 403, "not a member of this family")
            ok(JsonObject().apply {
                add("family_members", JsonArray().apply {
                    membersOf(id).forEach { member ->
                        add(JsonObject().apply {
                            add("id", member.account["id"]); addProperty("user_id", member.id)
                            add("image", member.account["image_2x"])
                            add("firstname", member.account["firstname"]); add("lastname", member.account["lastname"])
                        })
                    }
                })
            })
        }
        // A new child of the caller; without force=1, children of the caller's families with the same
        // names are answered as possible duplicates.
        route("POST", "users/children") { call, _ ->
            val user = call.user!!
            val parts = call.parts()
            val firstname = parts["firstname"].orEmpty()
            val lastname = parts["lastname"].orEmpty()
            if (firstname.isBlank() || lastname.isBlank() || parts["birthday"].isNullOrBlank()) return@route error(400, message = "missing fields")
            if (parts["force"] != "1") {
                val same = visibleChildren(user).filter {
                    it["firstname"].asString.equals(firstname, true) && it["lastname"].asString.equals(lastname, true)
                }
                if (same.isNotEmpty()) return@route error(409, message = "this child may already exist").also { reply ->
                    (reply.body as JsonObject).add("children", JsonArray().apply { same.forEach { add(it) } })
                }
            }
            val child = JsonObject().apply { addProperty("child_id", Backend.newId()) }
            fill(child, parts)
            children(user).add(child)
            ok("code" to 0)
        }
        // Updates a child: one of the caller's, or one of their families' that the caller then shares.
        route("POST", "children/(\\d+)") { call, (childId) ->
            val user = call.user!!
            val child = visibleChildren(user).firstOrNull { it["child_id"].asLong == childId.toLong() } ?: return@route error(404)
            fill(child, call.parts())
            if (child !in children(user)) children(user).add(child)
            ok("code" to 0)
        }
        route("DELETE", "children/(\\d+)") { call, (childId) ->
            val mine = children(call.user!!)
            val child = mine.firstOrNull { it.asJsonObject["child_id"].asLong == childId.toLong() } ?: return@route error(404)
            mine.remove(child)
            ok("code" to 0)
        }
        // The caller's profile; a new password needs the current one (1405), an e-mail taken by
        // another user is refused (1401).
        route("POST", "users/updates") { call, _ ->
            updateProfile(call, call.parts())
        }
        // Deletes the caller's account, unless they manage a family's subscription (667).
        route("DELETE", "my/account") { call, _ ->
            val user = call.user!!
            if (Backend.padsOf(user).any { managerId(it) == user.id }) {
                return@route error(400, 667, "the subscription's manager can't delete the account")
            }
            Backend.endSession(call)
            Backend.users.remove(user)
            Backend.memberships.remove(user.id)
            ok("code" to 0)
        }
        // The subscription's manager hands it over to another member of the family.
        route("POST", "subscription/pad/(\\d+)/change-manager") { call, (padId) ->
            val user = call.user!!
            val pad = Backend.pads[padId.toLong()] ?: return@route error(404)
            if (managerId(pad) != user.id) return@route error(400, 1601, "only the manager can transfer the subscription")
            val memberId = call.parts()["family_member_id"]?.toLongOrNull()
            val member = membersOf(padId.toLong()).firstOrNull { it.account["id"].asLong == memberId && it != user }
                ?: return@route error(404, message = "no such family member")
            pad["subscription"].asJsonObject.addProperty("manager_user_id", member.id)
            pad.add("manager_name", member.account["firstname"])
            ok("code" to 0)
        }
    }

    private fun padIdsOf(user: User): List<Long> = Backend.memberships[user.id].orEmpty()

    private fun membersOf(padId: Long): List<User> = Backend.users.filter { padId in padIdsOf(it) }

    private fun managerId(pad: JsonObject): Long? =
        pad["subscription"]?.takeIf { it.isJsonObject }?.asJsonObject?.get("manager_user_id")?.asLong

    private fun children(user: User): JsonArray =
        user.account["children"]?.takeIf { it.isJsonArray }?.asJsonArray ?: JsonArray().also { user.account.add("children", it) }

    /** The children of the user and of the members of the user's families (shared ones once). */
    private fun visibleChildren(user: User): List<JsonObject> =
        (listOf(user) + Backend.users.filter { other -> padIdsOf(other).any { it in padIdsOf(user) } })
            .flatMap { children(it).map { child -> child.asJsonObject } }.distinct()

    /** Writes the form's names, birth date, gender and photo into [child]. */
    private fun fill(child: JsonObject, parts: Map<String, String>) {
        parts["firstname"]?.let { child.addProperty("firstname", it) }
        parts["lastname"]?.let { child.addProperty("lastname", it) }
        parts["birthday"]?.let { child.addProperty("birthday_date", it) }
        parts["is_male"]?.let { child.addProperty("is_male", it == "1") }
        parts["file_image"]?.let { child.addProperty("image_2x", "media/children/${child["child_id"]}/$it") }
    }

    private fun updateProfile(call: Call, parts: Map<String, String>): Reply {
        val user = call.user!!
        val email = parts["email"].orEmpty().ifBlank { user.email }
        val password = parts["password"].orEmpty()
        if (password.isNotEmpty() && parts["old_password"] != user.password) return error(400, 1405, "incorrect password")
        if (Backend.users.any { it != user && it.email.equals(email, true) }) return error(400, 1401, "e-mail already used")
        val account = user.account
        listOf("firstname", "lastname", "country").forEach { key -> parts[key]?.takeIf { it.isNotBlank() }?.let { account.addProperty(key, it) } }
        parts["birthday"]?.takeIf { it.isNotBlank() }?.let { account.addProperty("birthday_date", it) }
        parts["is_male"]?.takeIf { it == "0" || it == "1" }?.let { account.addProperty("is_male", it == "1") }
        parts["file_image"]?.let { account.addProperty("image_2x", "media/users/${user.id}/$it") }
        account.addProperty("email", email)
        account.addProperty("username", email)
        if (email == user.email && password.isEmpty()) return ok(JsonObject().apply { add("user", account); addProperty("code", 0) })
        // E-mail and password make the credentials: the user is made again under them, with a new session.
        val renewed = User(email, password.ifEmpty { user.password }, account)
        Backend.endSession(call)
        Backend.users[Backend.users.indexOf(user)] = renewed
        return Reply(200, JsonObject().apply { add("user", account); addProperty("code", 0) },
            mapOf("Set-Cookie" to Backend.newSession(renewed)))
    }
}
