// Part of the backend stand-in (see Backend.kt): the pad's kitty and its history, the payment pages
// that the app's web view loads and answers through its JavaScript bridge, card details and
// payment retries, and the subscription's termination. Payment is a billing service that is not
// rebuilt: every payment is declined (unpaid) unless a test's own call sets [answer].
package com.weldato.famileo.backend

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.net.URLDecoder
import java.util.Date
import java.util.UUID
import com.weldato.famileo.backend.Backend.error
import com.weldato.famileo.backend.Backend.ok
import com.weldato.famileo.backend.Backend.page
import com.weldato.famileo.backend.Backend.route

object Payment {

    /** What the bank answers to a payment: declined, paid, or paid after its 3-D Secure page. */
    enum class Answer { DECLINED, PAID, SECURE_3DS }

    var answer = Answer.DECLINED

    /** A payment awaiting its 3-D Secure step or a retry: a kitty credit ([amount]) or new card details. */
    class Pending(val id: Int, val user: Backend.User, val padId: Long, val amount: Int?)

    private val pending = mutableMapOf<Int, Pending>()
    /** The card tokens that the payment page has issued. */
    private val tokens = mutableSetOf<String>()
    /** The kitty's credits of each pad, newest first. */
    val transfers = mutableMapOf<Long, MutableList<JsonObject>>()
    /** The causes offered when a manager terminates a subscription. */
    val causes = mutableListOf<JsonObject>()

    fun reset() {
        answer = Answer.DECLINED
        pending.clear(); tokens.clear(); transfers.clear(); causes.clear()
    }

    fun addCause(name: String, withComment: Boolean = false) = JsonObject().apply {
        addProperty("id", Backend.newId()); addProperty("name", name); addProperty("display_comment_field", withComment)
    }.also { causes += it }

    private fun subscription(padId: Long) = Backend.pads[padId]?.getAsJsonObject("subscription")

    /** Runs a payment that has passed its checks, as the bank answers it. */
    private fun charge(payment: Pending): Backend.Reply = when (answer) {
        Answer.DECLINED -> error(402, message = "card declined")
        Answer.SECURE_3DS -> {
            pending[payment.id] = payment
            Backend.Reply(402, JsonObject().apply {
                addProperty("code", 402)
                // The bank is another host than the app's server: the same server, named localhost.
                addProperty("payment3dsRedirectUrl", "${System.getProperty("korian.baseUrl")}payment/3ds/${payment.id}".replace("127.0.0.1", "localhost"))
            })
        }
        Answer.PAID -> { complete(payment); ok("code" to 0) }
    }

    /** Credits the kitty, or keeps the new card, once the bank has accepted. */
    private fun complete(payment: Pending) {
        pending.remove(payment.id)
        payment.user.account.addProperty("has_payment_info", true)
        val amount = payment.amount ?: return
        val box = subscription(payment.padId)!!.let { it.getAsJsonObject("money_box") ?: JsonObject().also { box -> it.add("money_box", box) } }
        box.addProperty("id", payment.padId)
        box.addProperty("amount", (box["amount"]?.asInt ?: 0) + amount)
        transfers.getOrPut(payment.padId) { mutableListOf() }.add(0, JsonObject().apply {
            addProperty("amount", amount); addProperty("created_at_tz", Wall.format(Date())); add("created_by", payment.user.account)
        })
    }

    /** Whether the card part that the app sent carries a token that the payment page issued. */
    private fun hasCard(parts: Map<String, String>) = parts["paymentInfo"]
        ?.let { JsonParser.parseString(it).asJsonObject["hfToken"]?.asString } in tokens

    fun register() {
        // The card form: its script hands the card's token to the app's bridge.
        route("GET", "/payment/(\\w+)/webview/([^/]+)/([^/]+)", public = true) { call, _ ->
            val token = UUID.randomUUID().toString().also { tokens += it }
            page("""<!DOCTYPE html><html><body>
                |<p>${if (call.query["secure_text"] == "0") "" else "Your card is checked by your bank (3-D Secure)."}</p>
                |<form onsubmit="pay(); return false;">
                |<label>Card holder <input id="holder"></label>
                |<label><input id="persist" type="checkbox"> Keep this card</label>
                |<button type="submit">Pay</button></form>
                |<script>var hfToken = '$token';
                |function pay() { Android.setPaymentResponse(JSON.stringify({hfToken: hfToken,
                |  holder: document.getElementById('holder').value, persist: document.getElementById('persist').checked})); }
                |</script></body></html>""".trimMargin())
        }
        // The bank's 3-D Secure page, and its answer handed to the app's bridge.
        route("GET", "/payment/3ds/(\\d+)", public = true) { _, _ ->
            page("""<!DOCTYPE html><html><body><form method="post"><p>Confirm this payment with your bank.</p>
                |<button name="authenticated" value="1">Confirm</button><button name="authenticated" value="0">Cancel</button>
                |</form></body></html>""".trimMargin())
        }
        route("POST", "/payment/3ds/(\\d+)", public = true) { call, (id) ->
            val payment = pending[id.toInt()] ?: return@route error(404)
            val authenticated = URLDecoder.decode(call.body, "UTF-8") == "authenticated=1"
            if (authenticated) complete(payment)
            val response = JsonObject().apply { addProperty("payment_successful", authenticated); addProperty("payment_id", payment.id) }
            page("<!DOCTYPE html><html><body><script>Android.payment3dsResponse('$response');</script></body></html>")
        }
        route("POST", "subscription/pad/(\\d+)/credit-moneybox") { call, (padId) ->
            val parts = call.parts()
            val subscription = subscription(padId.toLong())
            if (padId.toLong() !in Backend.memberships[call.user!!.id].orEmpty() || subscription == null ||
                subscription["canceled_at_tz"] != null) return@route error(404, 1102, "no subscription")
            if (!hasCard(parts)) return@route error(404, 1101, "missing parameters")
            val amount = parts["amount"]?.toIntOrNull() ?: 0
            val kitty = subscription.getAsJsonObject("money_box")?.get("amount")?.asInt ?: 0
            if (amount <= 0 || kitty + amount > 12 * (subscription["formula_price"]?.asInt ?: 0)) return@route error(404, 1103, "invalid amount")
            val reply = charge(Pending(Backend.newId().toInt(), call.user!!, padId.toLong(), amount))
            if (reply.status == 200) ok(JsonObject().apply { add("money_box", subscription["money_box"]) }) else reply
        }
        route("POST", "user/change-bank-details") { call, _ ->
            val parts = call.parts()
            val padId = parts["padId"]?.toLongOrNull() ?: return@route error(404, 1101, "missing parameters")
            if (subscription(padId)?.get("manager_user_id")?.asLong != call.user!!.id) return@route error(404, 1102, "no subscription")
            if (!hasCard(parts)) return@route error(404, 1101, "missing parameters")
            charge(Pending(Backend.newId().toInt(), call.user!!, padId, null))
        }
        route("POST", "payments/(\\d+)/retry") { call, (id) ->
            val payment = pending[id.toInt()]?.takeIf { it.user == call.user } ?: return@route error(404, 1101, "no such payment")
            if (!hasCard(call.parts())) return@route error(404, 1101, "missing parameters")
            charge(payment)
        }
        route("GET", "subscription/pad/(\\d+)/moneybox/payments") { call, (padId) ->
            if (padId.toLong() !in Backend.memberships[call.user!!.id].orEmpty()) return@route error(403)
            val offset = call.query["offset"]?.toInt() ?: 0
            val limit = call.query["limit"]?.toInt() ?: 100
            ok(JsonArray().apply { transfers[padId.toLong()].orEmpty().drop(offset).take(limit).forEach { add(it) } })
        }
        route("GET", "subscription/canceled/causes") { _, _ -> ok(JsonArray().apply { causes.forEach { add(it) } }) }
        // The subscription ends at its next payment date, or now when it has none.
        route("POST", "subscription/pad/(\\d+)/cancel") { call, (padId) ->
            val subscription = subscription(padId.toLong()) ?: return@route error(404, 1102, "no subscription")
            if (subscription["manager_user_id"]?.asLong != call.user!!.id) return@route error(403)
            val parts = call.parts()
            if (causes.none { it["id"].asString == parts["cancel_reason"] }) return@route error(404, 1101, "missing parameters")
            subscription.add("canceled_at_tz", subscription["next_payment_tz"] ?: com.google.gson.JsonPrimitive(Wall.format(Date())))
            parts["cancel_comment"]?.let { subscription.addProperty("cancel_comment", it) }
            ok("code" to 0)
        }
    }
}
