// Part of the backend stand-in (see Backend.kt): log in, the user's pads, password reset, devices,
// log out, the family's e-mails and the badges of the menu.
package com.weldato.famileo.backend

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.weldato.famileo.backend.Backend.error
import com.weldato.famileo.backend.Backend.ok
import com.weldato.famileo.backend.Backend.route

object Account {

    fun register() {
        // Without X-WSSE: the salt of a known user. With it: the account, and a session cookie.
        route("GET", "user/info", public = true) { call, _ ->
            val userId = call.query["user_id"]?.toLong()
            when {
                userId != null -> call.user?.let { _ ->
                    Backend.users.firstOrNull { it.id == userId }?.let { ok(it.account) } ?: error(404)
                } ?: error(401)
                call.header("X-WSSE") != null -> call.user?.let { ok(it.account) } ?: error(401, message = "bad credentials")
                else -> Backend.users.firstOrNull { it.email == call.query["username"] }
                    ?.let { ok("salt" to it.salt) } ?: error(401, message = "unknown user")
            }
        }
        route("GET", "user/pad") { call, _ ->
            val user = call.user!!
            ok(JsonObject().apply {
                add("pads", JsonArray().apply {
                    Backend.padsOf(user).forEach { add(it) }
                })
            })
        }
        route("GET", "reset/password", public = true) { call, _ ->
            val user = Backend.users.firstOrNull { it.email == call.query["username"] } ?: return@route error(404)
            val alreadySent = user.resetMailSent
            user.resetMailSent = true
            ok("code" to if (alreadySent) 1502 else 0)
        }
        route("PUT", "register/device") { call, _ ->
            val token = call.json()["token"].asString
            ok("arn" to Backend.devices.getOrPut(token) { "arn:device:${Backend.newId()}" })
        }
        route("PUT", "unregister/device") { call, _ ->
            val body = call.json()
            val token = body["token"]?.takeUnless { it.isJsonNull }?.asString
            if (token != null && Backend.devices[token] == body["arn"]?.takeUnless { it.isJsonNull }?.asString) Backend.devices.remove(token)
            ok("code" to 0)
        }
        route("GET", "logout") { call, _ ->
            Backend.endSession(call)
            ok("code" to 0)
        }
        route("GET", "families/(\\d+)/member/email") { call, (padId) ->
            val id = padId.toLong()
            if (id !in Backend.memberships[call.user!!.id].orEmpty()) return@route error(403)
            ok(JsonObject().apply {
                add("emails", JsonArray().apply {
                    Backend.users.filter { id in Backend.memberships[it.id].orEmpty() && it != call.user }.forEach { add(it.email) }
                })
            })
        }
        route("GET", "families/badges") { call, _ ->
            ok(JsonObject().apply {
                add("badges", JsonArray().apply {
                    Backend.padsOf(call.user!!).forEach { pad -> add(JsonObject().apply { add("pad_id", pad["pad_id"]) }) }
                })
            })
        }
    }
}
