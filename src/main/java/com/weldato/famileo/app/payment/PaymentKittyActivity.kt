/*
 * Handles a one-off kitty payment for an amount read from the intent. Once payment info arrives,
 * the user must confirm the formatted amount before the loader shows and the view model sends the
 * payment. The amount label gains a retry message when a payment id already exists, and leaving
 * the screen logs the amount in currency units.
 */
package com.weldato.famileo.app.payment

import android.os.Bundle
import android.widget.TextView
import app.navigation.IntentExtra
import app.payment.PaymentInfo
import app.navigation.alertYesNo
import com.weldato.famileo.utils.PriceFormatter
import com.weldato.famileo.utils.logKittyPayment
import com.weldato.korian.R

class PaymentKittyActivity: BasePaymentActivity() {
    override fun onPaymentInfoReceived(uId: Long, paymentInfo: PaymentInfo, amount: Int) {
        alertYesNo(message = getString(R.string.payment_confirmation, PriceFormatter.formatCurrency(amount)),
            yesCallback = {
                runOnUiThread {
                    showLoader()
                    // Wrapped in runOnUiThread so the loader and request start on the main thread,
                    // whatever thread runs the dialog callback.
                    viewModelPayment.sendKittyPayment(uId, amount, paymentInfo)
                }
            })
    }

    override fun showAmount() {
        var text = getString(R.string.kitty_amount, PriceFormatter.formatCurrency(amount))
        findViewById<TextView>(R.id.textViewAmount).text =
            viewModelPayment.paymentId?.let { getString(R.string.payment_error_retry_3ds) + "\n$text" }
                ?: run { text }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Set before super.onCreate, and defaults to 0 when the intent has no amount extra.
        amount = intent.getIntExtra(IntentExtra.PaymentAmount.key, 0)
        super.onCreate(savedInstanceState)
        setActionBarTitle(getString(R.string.kitty_title))
        showAmount()
    }

    /**
     * Converts the integer amount to units for logging, e.g. 1250 becomes 12.5.
     */
    override fun onBeforeFinish() { logKittyPayment(this, amount / 100.0) }
}
