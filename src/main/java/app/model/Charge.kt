/*
 * Realm record of a charge, with its id and an integer amount from JSON.
 */
package app.model

import com.google.gson.annotations.SerializedName
import io.realm.RealmObject

open class Charge : RealmObject() {
    @SerializedName("id")
    var id: Long = 0

    @SerializedName("amount")
    var amount: Int = 0
}
