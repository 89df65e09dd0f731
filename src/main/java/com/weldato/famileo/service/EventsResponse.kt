/*
 * Gson wrapper mapping the events key to a nullable list of Event.
 */
package com.weldato.famileo.service

import com.google.gson.annotations.SerializedName
import app.model.Event

data class EventsResponse(
    @SerializedName("events")
    val events: List<Event>?
)
