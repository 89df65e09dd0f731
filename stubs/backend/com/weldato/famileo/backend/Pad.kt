// Part of the backend stand-in (see Backend.kt): leaving a family and the family's gazettes.
package com.weldato.famileo.backend

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.weldato.famileo.backend.Backend.error
import com.weldato.famileo.backend.Backend.ok
import com.weldato.famileo.backend.Backend.route

object Pad {

    /** The printed gazettes of each pad, by pad id. */
    val gazettes = mutableMapOf<Long, MutableList<JsonObject>>()

    /** A gazette of [pad] printed at [createdAt] (ISO date-time), its PDF served by the stand-in. */
    fun addGazette(pad: JsonObject, createdAt: String): JsonObject {
        val id = Backend.newId()
        return JsonObject().apply {
            addProperty("id", id); addProperty("created_at_tz", createdAt)
            addProperty("pdf", "${System.getProperty("korian.baseUrl")}api/gazettes/file/$id.pdf")
        }.also { gazettes.getOrPut(pad["pad_id"].asLong) { mutableListOf() } += it }
    }

    fun register() {
        route("DELETE", "quits/(\\d+)/family") { call, (padId) ->
            val pads = Backend.memberships[call.user!!.id] ?: return@route error(404)
            if (!pads.remove(padId.toLong())) return@route error(404)
            ok("code" to 0)
        }
        route("GET", "gazettes/(\\d+)") { call, (padId) ->
            if (padId.toLong() !in Backend.memberships[call.user!!.id].orEmpty()) return@route error(403)
            ok(JsonObject().apply { add("gazettes", JsonArray().apply { gazettes[padId.toLong()].orEmpty().forEach { add(it) } }) })
        }
    }
}
