/*
 * Holds the subject and content strings Gson reads; both nullable.
 */
package com.weldato.famileo.service

import com.google.gson.annotations.SerializedName

data class InvitationResponse(
    @SerializedName("subject") val subject: String?,
    @SerializedName("content") val content: String?
)
