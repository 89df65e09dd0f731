/*
 * Gson maps the JSON description and conditions strings here; either may be null.
 */
package com.weldato.famileo.service

import com.google.gson.annotations.SerializedName

data class HelpSponsorshipResponse (
    @SerializedName("description") val description: String?,
    @SerializedName("conditions") val conditions: String?
    ) {

}
