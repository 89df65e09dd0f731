package com.weldato.famileo.service

import com.google.gson.annotations.SerializedName

/**
 * A data class representing a Parameters meta model.
 *
 * @property supportRoute the url corresponding to the support page.
 * @property cvgRoute the CGU url.
 */
data class ParamsResponse(
        /**
         * The url corresponding to the support page.
         */
        @SerializedName("support_route")
        val supportRoute: String? = null,
        /**
         * The CGU url.
         */
        @SerializedName("cvg_route")
        val cvgRoute: String? = null
) {

    /**
     * Return a [String] representation of the object.
     *
     * @return a [String] representation of the object.
     */
    override fun toString(): String {
        // Prints cvgRoute under the label cgu; both print as null when the response omits them.
        return "ParamsResponse(support=$supportRoute, cgu=$cvgRoute)"
    }
}
