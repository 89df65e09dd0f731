/*
 * code is private, so only pad, a nullable Member, is readable from outside.
 */
package com.weldato.famileo.service

import app.model.Member
import com.google.gson.annotations.SerializedName

data class PadResponse (
    @SerializedName("code") private val code: Int,
    @SerializedName("pad") val pad: Member?
    )
