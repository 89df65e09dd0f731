/*
 * An API error that also exposes a payment redirect URL read from its JSON error body.
 */
package com.weldato.famileo.service

import java.io.IOException

class PaymentRedirectError @Throws(IOException::class) constructor(error: Throwable) : ApiError(error) {
    val paymentRedirectUrl: String? = body?.asJsonObject?.get("payment3dsRedirectUrl")?.asString
}
