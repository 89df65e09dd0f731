// Part of the backend stand-in (see Backend.kt): settings, support, contact us, FAQ, shop, sponsorship and invitations.
package com.weldato.famileo.backend

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.weldato.famileo.backend.Backend.error
import com.weldato.famileo.backend.Backend.ok
import com.weldato.famileo.backend.Backend.route

object Params {

    /** A contact-us reason; [type] "contact_us_pad" shows the pad's channel contacts. */
    class Reason(val id: Int, val name: String, val text: String, val type: String)

    /** A message sent through contact us. */
    class Message(val user: Backend.User, val padId: Long, val reason: Reason, val text: String, val osVersion: String?, val deviceModel: String?)

    /** An FAQ entry: leaves have a [text], branches [children]. */
    class Faq(val id: Int, val name: String, val text: String? = null, val icon: String? = null, val children: List<Faq> = emptyList())

    val reasons = mutableListOf<Reason>()
    val messages = mutableListOf<Message>()
    val faqs = mutableListOf<Faq>()
    /** The family's coming events, by pad id: label and days from today. */
    val events = mutableMapOf<Long, MutableList<Pair<String, Int>>>()
    /** The shop's products, by channel country (a pad without a channel is in "FR"). */
    val shops = mutableMapOf<String, MutableList<JsonObject>>()

    /** Empties the catalogues and what was sent; Backend.reset leaves this area's state alone. */
    fun reset() {
        reasons.clear(); messages.clear(); faqs.clear(); events.clear(); shops.clear()
    }

    fun addReason(name: String, text: String = "", type: String = "contact_us"): Reason =
        Reason(reasons.size + 1, name, text, type).also { reasons += it }

    fun addEvent(pad: JsonObject, label: String, daysFromToday: Int) {
        events.getOrPut(pad["pad_id"].asLong) { mutableListOf() } += label to daysFromToday
    }

    fun addShopItem(country: String, title: String, url: String): JsonObject = JsonObject().apply {
        addProperty("id", Backend.newId()); addProperty("title", title); addProperty("url", url)
        addProperty("image_url", "${baseUrl()}api/images/shop.png")
    }.also { shops.getOrPut(country) { mutableListOf() } += it }

    private fun baseUrl() = System.getProperty("korian.baseUrl") ?: "http://127.0.0.1/"

    private fun countryOf(pad: JsonObject): String =
        pad["channel"]?.takeIf { it.isJsonObject }?.asJsonObject?.get("country")?.takeUnless { it.isJsonNull }?.asString ?: "FR"

    /** The pad [padId] when the caller belongs to it. */
    private fun memberPad(call: Backend.Call, padId: String): JsonObject? =
        padId.toLong().takeIf { it in Backend.memberships[call.user!!.id].orEmpty() }?.let { Backend.pads[it] }


    private fun faqJson(faq: Faq): JsonObject = JsonObject().apply {
        addProperty("id", faq.id); addProperty("name", faq.name)
        faq.text?.let { addProperty("text", it) }
        faq.icon?.let { addProperty("icon_file_name", it) }
        faq.children.forEachIndexed { index, child -> add("${index + 1}", faqJson(child)) }
    }

    private fun firstname(user: Backend.User) = user.account["firstname"].asString

    fun register() {
        // The support page and the terms of use of the pad's channel country.
        route("GET", "reasons") { _, _ ->
            ok(JsonArray().apply {
                reasons.forEach { reason ->
                    add(JsonObject().apply {
                        addProperty("id", reason.id); addProperty("name", reason.name)
                        addProperty("text", reason.text); addProperty("faqType", reason.type)
                    })
                }
            })
        }
        route("POST", "contacts") { call, _ ->
            val form = call.parts()
            val padId = form["pad_id"]?.trim('"', ' ')?.toLongOrNull() ?: return@route error(400, message = "missing pad")
            memberPad(call, padId.toString()) ?: return@route error(403)
            val reason = reasons.firstOrNull { it.id.toString() == form["reason_id"]?.trim('"', ' ') }
                ?: return@route error(400, message = "unknown reason")
            val text = form["text"]?.takeIf { it.isNotBlank() } ?: return@route error(400, message = "empty message")
            messages += Message(call.user!!, padId, reason, text, form["os_version"], form["device_model"])
            ok("code" to 0)
        }
        // The FAQ tree: the children of each entry under the keys "1", "2", …
        route("GET", "faqs") { _, _ ->
            ok(JsonObject().apply { faqs.forEachIndexed { index, faq -> add("${index + 1}", faqJson(faq)) } })
        }
        route("GET", "families/(\\d+)/events") { call, (padId) ->
            memberPad(call, padId) ?: return@route error(403)
            ok(JsonObject().apply {
                add("events", JsonArray().apply {
                    events[padId.toLong()].orEmpty().sortedBy { it.second }.forEachIndexed { index, (label, days) ->
                        add(JsonObject().apply {
                            addProperty("event_id", index + 1); addProperty("label", label)
                            addProperty("day_diff", days.toString()); addProperty("type", "event")
                        })
                    }
                })
            })
        }
        route("GET", "shops/(\\d+)") { call, (padId) ->
            val pad = memberPad(call, padId) ?: return@route error(403)
            ok(JsonArray().apply { shops[countryOf(pad)].orEmpty().forEach { add(it) } })
        }
        // How many users signed up with the referral code of the pad or of one of its members.
        route("GET", "affiliations/pads/(\\d+)/info") { call, (padId) ->
            val pad = memberPad(call, padId) ?: return@route error(403)
            val codes = Backend.users.filter { padId.toLong() in Backend.memberships[it.id].orEmpty() }
                .map { it.account["referral_code"].asString } + listOfNotNull(pad["referral_code"]?.asString)
            ok("counter" to Backend.users.count { it.account["sponsor_code"]?.asString in codes })
        }
        route("GET", "affiliations/text/info") { call, _ ->
            val code = call.user!!.account["referral_code"].asString
            ok("description" to "<p>Give your code <b>$code</b> to a friend: when they subscribe, you both get a month free.</p>",
                "conditions" to "<p>One free month per new subscription made with your code.</p>")
        }
        route("GET", "invitations/(\\d+)/text/email") { call, (padId) ->
            val pad = memberPad(call, padId) ?: return@route error(403)
            val name = pad["pad_name"].asString
            ok("subject" to "${firstname(call.user!!)} invites you to the family of $name",
                "content" to "<p>Join the family of $name with the code <b>${pad["family_code"].asString}</b>.</p>")
        }
        route("GET", "invitations/(\\d+)/affiliate/text/(email|sms)") { call, (padId, kind) ->
            memberPad(call, padId) ?: return@route error(403)
            val user = call.user!!
            val code = user.account["referral_code"].asString
            if (kind == "sms") ok("subject" to null, "content" to "${firstname(user)} recommends the app: use the code $code when you subscribe.")
            else ok("subject" to "${firstname(user)} recommends the app",
                "content" to "<p>Use the code <b>$code</b> when you subscribe and get a month free.</p>")
        }
    }
}
