/*
 * Gson wrapper mapping relationships to a nullable list of Option entries.
 */
package com.weldato.famileo.service

import com.google.gson.annotations.SerializedName
import app.model.Option

data class RelationshipResponse(
    @SerializedName("relationships")
    val relationships: List<Option>?
)
