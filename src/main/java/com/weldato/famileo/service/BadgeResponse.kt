/*
 * Gson wrapper for a body whose badges key holds one Badge object.
 */
package com.weldato.famileo.service

import com.google.gson.annotations.SerializedName

data class BadgeResponse(
    @SerializedName("badges")
    val badge: Badge?
)
