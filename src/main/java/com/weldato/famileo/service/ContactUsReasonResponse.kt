/*
 * Gson model of one contact reason: numeric id plus name, text, and the faqType key read into
 * type.
 */
package com.weldato.famileo.service

import com.google.gson.annotations.SerializedName

data class ContactUsReasonResponse(
    @SerializedName("id")
    val id: Int = 0,
    @SerializedName("name")
    val name: String?,
    @SerializedName("text")
    val text: String?,
    @SerializedName("faqType")
    val type: String?
)
