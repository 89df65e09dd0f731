/*
 * Gson-parsed 3-D Secure outcome: success flag and payment id, both defaulting to false/0.
 */
package app.payment

import com.google.gson.annotations.SerializedName

data class ThreeDSecureResponse(
        @SerializedName("payment_successful")
        val ok: Boolean = false,

        @SerializedName("payment_id")
        val id: Int = 0
)
