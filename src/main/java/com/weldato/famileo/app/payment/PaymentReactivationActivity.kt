/*
 * Reuses the update screen unchanged, only reporting Reactivation as its payment mode.
 */
package com.weldato.famileo.app.payment

class PaymentReactivationActivity : PaymentUpdateActivity() {
    override val mode get() = PaymentMode.Type.Reactivation
}
