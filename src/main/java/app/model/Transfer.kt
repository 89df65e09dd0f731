/*
 * Realm record of a transfer: integer amount, creation timestamp string and the creating Account.
 */
package app.model

import com.google.gson.annotations.SerializedName
import io.realm.RealmObject

open class Transfer : RealmObject() {
    @SerializedName("amount")
    var amount: Int = 0

    @SerializedName("created_at_tz")
    var createdAtTz: String? = ""

    @SerializedName("created_by")
    var createdBy: Account? = null
}
