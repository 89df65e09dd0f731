/*
 * Gson fills this from a JSON object by its SerializedName keys; name and gazetteDates are
 * nullable, so absent keys are allowed.
 */
package com.weldato.famileo.service

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class FormulaResponse(
    @SerializedName("id") val id: Long,
    @SerializedName("name") val name: String?,
    @SerializedName("price") val price: Int,
    @SerializedName("gazette_periodicity") val gazettePeriodicity: Int,
    @SerializedName("next_date_gazettes") val gazetteDates: List<String>?):
    Serializable
