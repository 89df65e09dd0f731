/*
 * Gson model carrying the counter value, zero when the reply omits it.
 */
package com.weldato.famileo.service

import com.google.gson.annotations.SerializedName

data class SponsorshipResponse(
    @SerializedName("counter")
    val counter: Int = 0
)
