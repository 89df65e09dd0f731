/*
 * Gson wrapper mapping the emails key to a nullable list of strings.
 */
package com.weldato.famileo.service

import com.google.gson.annotations.SerializedName

data class EmailsResponse(
    @SerializedName("emails")
    val emails: List<String>?
)
