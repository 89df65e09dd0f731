/*
 * Gson model carrying only a numeric reply code, zero when absent.
 */
package com.weldato.famileo.service

import com.google.gson.annotations.SerializedName

data class CommonResponse(
    @SerializedName("code")
    val code: Int = 0
)
