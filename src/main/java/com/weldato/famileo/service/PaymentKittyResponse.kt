package com.weldato.famileo.service

import app.model.Charge
import com.google.gson.annotations.SerializedName

/**
 * A data class representing a Payment Kitty meta model.
 *
 * @property kitty the kitty model meta model linked to this kitty.
 */
data class PaymentKittyResponse(
        /**
         * The kitty model meta model linked to this kitty.
         */
        @SerializedName("money_box")
        val kitty: Charge = Charge()
) {

    /**
     * Return a [String] representation of the object.
     *
     * @return a [String] representation of the object.
     */
    override fun toString(): String {
        // Every parameter has a default, so Gson can use the no-arg constructor and keeps an empty
        // Charge when "money_box" is absent.
        return "PaymentKittyResponse(kitty=$kitty)"
    }
}
