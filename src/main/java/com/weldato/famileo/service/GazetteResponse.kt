/*
 * Gson reads the JSON gazettes array into Document items, possibly null.
 */
package com.weldato.famileo.service

import app.model.Document
import com.google.gson.annotations.SerializedName

data class GazetteResponse(
    @SerializedName("gazettes") val gazettes: List<Document>?) {
}
