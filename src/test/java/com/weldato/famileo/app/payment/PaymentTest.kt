/*
 * Runs kitty payments and card updates end to end against a test payment service whose reply is
 * chosen beforehand through Payment.answer. The tests play the web pages' part over HTTP. sendCard
 * loads the card form the web view was given, pulls out its token and hands it to the JavaScript
 * bridge. answer3ds posts the bank page's form and forwards its result the same way. confirm
 * accepts the amount dialog, and kitty reads the credited amount back from the backend.
 */
package com.weldato.famileo.app.payment

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.webkit.CookieManager
import android.webkit.WebView
import androidx.appcompat.app.AlertDialog
import androidx.test.core.app.ApplicationProvider
import app.navigation.IntentExtra
import com.weldato.famileo.app.AppRule
import com.weldato.famileo.app.SignedIn
import com.weldato.famileo.backend.Backend
import com.weldato.famileo.backend.Payment
import com.weldato.famileo.utils.PriceFormatter
import com.weldato.korian.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.net.HttpURLConnection
import java.net.URL

@RunWith(RobolectricTestRunner::class)
class PaymentTest {

    @get:Rule
    val app = AppRule()

    /**
     * Lazy, so signing in happens inside the test body when first used.
     */
    private val family by lazy { SignedIn() }
    private val padId get() = family.pad["pad_id"].asLong
    /**
     * Zero when the subscription has no money_box yet.
     */
    private val kitty get() = Backend.pads[padId]!!.getAsJsonObject("subscription").getAsJsonObject("money_box")?.get("amount")?.asInt ?: 0

    private fun payIntoKitty(amount: Int): Activity {
        // With a monthly price of 1000, twelve months allow up to 12000, so 2000 is accepted and
        // 12500 is refused.
        family.pad.getAsJsonObject("subscription").addProperty("formula_price", 1000)
        val intent = Intent(ApplicationProvider.getApplicationContext(), PaymentKittyActivity::class.java)
            .putExtra(IntentExtra.PaymentAmount.key, amount)
        return app.open(PaymentKittyActivity::class.java, intent)
    }

    /**
     * Accepts the dialog that asks to confirm the payment once the card is sent.
     */
    private fun confirm() = (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()

    private fun web(screen: Activity) = shadowOf(screen.findViewById<WebView>(R.id.view3DSecure))

    /** Reads a page as the web view does (with the headers it was given), or posts the [form] of one. */
    private fun load(url: String, headers: Map<String, String>? = null, form: String? = null): String =
        (URL(url).openConnection() as HttpURLConnection).run {
            headers?.forEach { (name, value) -> setRequestProperty(name, value) }
            // Any form turns the request into a POST whose body is the form text.
            form?.let { requestMethod = "POST"; doOutput = true; outputStream.use { out -> out.write(it.toByteArray()) } }
            inputStream.use { it.readBytes().decodeToString() }
        }

    /** Does what the card form's script does when it is sent: hands its card token to the app's bridge. */
    private fun sendCard(screen: Activity) {
        val page = load(web(screen).lastLoadedUrl, web(screen).lastAdditionalHttpHeaders)
        // The card form page holds its token in a script variable, which is what the bridge
        // expects under hfToken.
        val token = Regex("hfToken = '([^']+)'").find(page)!!.groupValues[1]
        bridge(screen, "setPaymentResponse", """{"hfToken":"$token","holder":"Anna Martin","persist":true}""")
    }

    /** Answers the bank's 3-D Secure page, whose result page hands the outcome to the app's bridge. */
    private fun answer3ds(screen: Activity, confirmed: Boolean) {
        val page = load(web(screen).lastLoadedUrl, form = "authenticated=${if (confirmed) 1 else 0}")
        // The result page calls payment3dsResponse with a quoted argument, which is passed on
        // unchanged.
        bridge(screen, "payment3dsResponse", Regex("payment3dsResponse\\('([^']*)'\\)").find(page)!!.groupValues[1])
    }

    private fun bridge(screen: Activity, method: String, argument: String) {
        val android = web(screen).getJavascriptInterface("Android")
        // Found by name through reflection, so any bridge method taking one string can be called;
        // isAccessible allows it even if the method is not public.
        android.javaClass.getMethod(method, String::class.java).apply { isAccessible = true }.invoke(android, argument)
    }

    @Test
    fun aDeclinedCardSaysSoAndAPaidOneCreditsTheKitty() {
        val screen = payIntoKitty(2000)
        sendCard(screen)
        confirm()
        // Payment.answer is not set before this first card, so the service declines it and nothing
        // is credited.
        app.await { app.lastToast() == screen.getString(R.string.payment_error_credit_card_problem) }
        assertEquals(0, kitty)

        Payment.answer = Payment.Answer.PAID
        sendCard(screen)
        confirm()
        app.await { screen.isFinishing }
        assertEquals(screen.getString(R.string.payment_kitty_success, PriceFormatter.formatCurrency(2000)), app.lastToast())
        assertEquals(2000, kitty)
        // Only the paid attempt is recorded as a transfer; the declined one left none.
        assertEquals(1, Payment.transfers[padId]!!.size)
    }

    @Test
    fun anAmountBeyondTwelveMonthsIsRefusedAsInvalid() {
        Payment.answer = Payment.Answer.PAID
        val screen = payIntoKitty(12_500)
        sendCard(screen)
        confirm()
        // Even with the service set to pay, the amount over the limit is refused and nothing is
        // credited.
        app.await { app.lastToast() == screen.getString(R.string.payment_error_invalid_amount) }
        assertEquals(0, kitty)
    }

    @Test
    fun aRefused3dsCheckReloadsTheFormAndTheNextCardRetriesThatPayment() {
        Payment.answer = Payment.Answer.SECURE_3DS
        val screen = payIntoKitty(2000)
        val form = web(screen).lastLoadedUrl
        sendCard(screen)
        confirm()
        // The card leads the web view to the bank check under /payment/3ds/, which must be loaded
        // before it can be answered.
        app.await { web(screen).lastLoadedUrl.contains("/payment/3ds/") }
        answer3ds(screen, confirmed = false)
        assertEquals(screen.getString(R.string.payment_error_fail_3ds), app.lastToast())
        // After a refused check the card form is loaded again, with cgu=0 and secure_text=0
        // appended to its address.
        assertEquals("$form&cgu=0&secure_text=0", web(screen).lastLoadedUrl)

        Payment.answer = Payment.Answer.PAID
        // The next card completes the same payment, crediting the 2000 just once.
        sendCard(screen)
        confirm()
        app.await { screen.isFinishing }
        assertEquals(2000, kitty)
    }

    @Test
    fun newCardDetailsPassTheBanks3dsCheck() {
        Payment.answer = Payment.Answer.SECURE_3DS
        // Cached again after the first use of family, so the screen opens on the freshly signed-in
        // data.
        family.cacheAgain()
        val screen = app.open(PaymentUpdateActivity::class.java)
        sendCard(screen)
        app.await { web(screen).lastLoadedUrl.contains("/payment/3ds/") }
        // The bank's page is on another host: the app's session is not handed to it.
        assertNull(CookieManager.getInstance().getCookie(web(screen).lastLoadedUrl))
        answer3ds(screen, confirmed = true)

        app.await { screen.isFinishing }
        assertEquals(screen.getString(R.string.subscription_payment_change_card_success), app.lastToast())
        // A confirmed check finishes the screen and marks the account as having payment info.
        assertTrue(family.user.account["has_payment_info"].asBoolean)
    }
}
