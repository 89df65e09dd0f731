/*
 * Updates the stored payment method for a subscription. Received payment info is sent at once with
 * no confirmation step, and the amount argument is ignored. Subclasses can change only the
 * reported mode, as the reactivation screen does.
 */
package com.weldato.famileo.app.payment

import android.os.Bundle
import android.widget.TextView
import app.payment.PaymentInfo
import com.weldato.korian.R

open class PaymentUpdateActivity : BasePaymentActivity() {
    override fun onPaymentInfoReceived(uId: Long, paymentInfo: PaymentInfo, amount: Int) {
        runOnUiThread {
            showLoader()
            // Runs on the main thread so the loader shows before the update request starts.
            viewModelPayment.sendPaymentUpdate(uId, paymentInfo)
        }
    }

    override fun showAmount() {
        var text = getString(R.string.subscription_payment_info_udpate)
        findViewById<TextView>(R.id.textViewAmount).text =
            viewModelPayment.paymentId
                ?.let { getString(R.string.payment_error_retry_3ds) } ?: run { text }
    }

    override val mode: PaymentMode.Type get() {
        return PaymentMode.Type.Update
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setActionBarTitle(getString(R.string.subscription_title))
        showAmount()
    }
}
