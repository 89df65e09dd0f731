/*
 * Immutable payment request payload serialized by Gson: token, card holder and a persist flag.
 */
package app.payment

import com.google.gson.annotations.SerializedName

data class PaymentInfo(
        @SerializedName("hfToken")
        val hfToken: String = "",

        @SerializedName("holder")
        val holder: String = "",

        @SerializedName("persist")
        val persist: Boolean = false
)
