// Part of the backend stand-in (see Backend.kt): updating and leaving a family, the family's
// gazettes and the subscription's formula.
package com.weldato.famileo.backend

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import java.util.Date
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

    /** The formulas offered, each for one country. */
    val formulas = mutableListOf<JsonObject>()

    fun addFormula(country: String, name: String, price: Int, periodicityDays: Int) = JsonObject().apply {
        addProperty("id", Backend.newId()); addProperty("country", country); addProperty("name", name)
        addProperty("price", price); addProperty("gazette_periodicity", periodicityDays)
    }.also { formulas += it }

    fun register() {
        // Each formula with the dates of its next gazettes, one period apart from today.
        route("GET", "formulas") { call, _ ->
            val count = call.query["nbDateGazettes"]?.toInt() ?: 2
            ok(JsonArray().apply {
                formulas.filter { it["country"].asString == call.query["country"] }.forEach { formula ->
                    add(formula.deepCopy().apply {
                        val days = formula["gazette_periodicity"].asLong
                        add("next_date_gazettes", JsonArray().apply {
                            (1..count).forEach { add(Wall.format(Date(System.currentTimeMillis() + it * days * 86_400_000))) }
                        })
                    })
                }
            })
        }
        route("POST", "subscription/pad/(\\d+)/change-formula") { call, (padId) ->
            val subscription = Backend.pads[padId.toLong()]?.getAsJsonObject("subscription") ?: return@route error(404)
            if (subscription["manager_user_id"]?.asLong != call.user!!.id) return@route error(403)
            val parts = call.parts()
            val formula = formulas.firstOrNull { it["id"].asString == parts["formulaId"] } ?: return@route error(404)
            subscription.addProperty("formula_id", formula["id"].asLong)
            subscription.addProperty("formula_name", formula["name"].asString)
            subscription.addProperty("formula_price", formula["price"].asInt)
            subscription.addProperty("gazette_periodicity", formula["gazette_periodicity"].asInt)
            parts["sendAt"]?.let { subscription.addProperty("next_gazette_tz", it) }
            // A new formula renews a terminated subscription.
            subscription.remove("canceled_at_tz")
            ok("code" to 0)
        }
        route("GET", "intl/locales") { _, _ ->
            ok(JsonArray().apply {
                listOf("fr" to "français", "en" to "english", "de" to "deutsch").forEach { (code, label) ->
                    add(JsonObject().apply { addProperty("code", code); addProperty("label", label) })
                }
            })
        }
        // The manager updates the pad's identity and address; any member its name day and relationship.
        route("POST", "pads/(\\d+)/manages") { call, (padId) ->
            val pad = Backend.pads[padId.toLong()] ?: return@route error(404)
            if (pad.getAsJsonObject("subscription")?.get("manager_user_id")?.asLong != call.user!!.id) return@route error(403)
            val parts = call.parts()
            listOf("pad_firstname", "pad_lastname", "structure_name", "structure_short_address", "structure_additional_address",
                "structure_zipcode", "structure_city", "structure_country", "relationship").forEach { key ->
                parts[key]?.let { pad.addProperty(key, it) }
            }
            parts["birthday"]?.let { pad.addProperty("birthday_date", it) }
            parts["name_day"]?.takeIf { it.isNotEmpty() }?.let { pad.addProperty("name_day_date", it) }
            pad.addProperty("pad_name", "${pad["pad_firstname"].asString} ${pad["pad_lastname"].asString}")
            ok(JsonObject().apply { addProperty("code", 0); add("pad", pad) })
        }
        route("POST", "pads/(\\d+)") { call, (padId) ->
            val pad = Backend.pads[padId.toLong()] ?: return@route error(404)
            if (padId.toLong() !in Backend.memberships[call.user!!.id].orEmpty()) return@route error(403)
            val parts = call.parts()
            parts["name_day"]?.takeIf { it.isNotEmpty() }?.let { pad.addProperty("name_day_date", it) }
            parts["relationship"]?.let { pad.addProperty("relationship", it) }
            ok(JsonObject().apply { addProperty("code", 0); add("pad", pad) })
        }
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
