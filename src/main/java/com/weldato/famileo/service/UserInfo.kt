/*
 * Gson model carrying only the nullable salt string of a user.
 */
package com.weldato.famileo.service

import com.google.gson.annotations.SerializedName

data class UserInfo(
    @SerializedName("salt")
    val salt: String?
)
