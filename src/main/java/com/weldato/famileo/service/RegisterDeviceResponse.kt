/*
 * Gson model holding the arn string, null when the body lacks it.
 */
package com.weldato.famileo.service

import com.google.gson.annotations.SerializedName

data class RegisterDeviceResponse(
    @SerializedName("arn")
    val arn: String? = null
)
