package com.weldato.famileo.app.payment

import android.os.Bundle
import android.widget.TextView
import app.intent.IntentExtra
import app.payment.PaymentInfo
import app.navigation.alertYesNo
import com.weldato.famileo.utils.formatCurrency
import com.weldato.famileo.utils.logKittyPayment
import com.weldato.korian.R

class PaymentKittyActivity: BasePaymentActivity() {
    override fun confirmPayment(uId: Long, paymentInfo: PaymentInfo, amount: Int) {
        // No payment is made until the user confirms the dialog that shows the formatted amount.
        alertYesNo(message = getString(R.string.payment_confirmation, amount.formatCurrency()),
            onYesPressed = {
                runOnUiThread {
                    showProgress()
                    getPaymentModel().confirmPayment(uId, amount, paymentInfo)
                }
            })
    }

    override fun showAmount() {
        var text = getString(R.string.kitty_amount, getAmount().formatCurrency())
        findViewById<TextView>(R.id.textViewAmount).text =
            getPaymentModel().retryCount?.let { getString(R.string.payment_error_retry_3ds) + "\n$text" }
                ?: run { text }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Set before super.onCreate so the amount is in place during base creation. It is 0 when
        // the extra is missing.
        setAmount(intent.getIntExtra(IntentExtra.PaymentAmount.getKey(), 0))
        super.onCreate(savedInstanceState)
        setActionBarTitle(getString(R.string.kitty_title))
        showAmount()
    }

    /**
     * Divided by 100.0: an amount of 2550 is logged as 25.5.
     */
    override fun showAmountToast() { logKittyPayment(this, getAmount() / 100.0) }
}
