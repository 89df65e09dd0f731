/*
 * Gson model carrying only the nullable salt string from the reply body.
 */
package com.weldato.famileo.service

import com.google.gson.annotations.SerializedName

data class ResponseSignUp(
    @SerializedName("salt")
    val salt: String?
)
