/*
 * Gson model pairing the nullable Account under user with the numeric reply code.
 */
package com.weldato.famileo.service

import com.google.gson.annotations.SerializedName
import app.model.Account

data class UserResponse(
    @SerializedName("user")
    val user: Account?,
    @SerializedName("code")
    val code: Int = 0
)
