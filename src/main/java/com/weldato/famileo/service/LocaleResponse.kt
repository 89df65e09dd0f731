/*
 * One code and label pair from JSON; both fields may be null.
 */
package com.weldato.famileo.service

import com.google.gson.annotations.SerializedName

data class LocaleResponse (
    @SerializedName("code") val code: String?,
    @SerializedName("label") val label: String?,)
