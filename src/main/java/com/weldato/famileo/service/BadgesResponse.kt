/*
 * Gson wrapper mapping the badges key to a nullable list of Badge.
 */
package com.weldato.famileo.service

import com.google.gson.annotations.SerializedName

data class BadgesResponse(
    @SerializedName("badges")
    val badges: List<Badge>?
)
