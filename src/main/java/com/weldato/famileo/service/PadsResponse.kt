/*
 * Gson reads the JSON pads array into a nullable list of Member.
 */
package com.weldato.famileo.service

import app.model.Member
import com.google.gson.annotations.SerializedName

data class PadsResponse(
    @SerializedName("pads") val pads: List<Member>?) {
}
