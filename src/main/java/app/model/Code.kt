/*
 * Realm record pairing a code string with an optional display label.
 */
package app.model

import com.google.gson.annotations.SerializedName
import io.realm.RealmObject

open class Code : RealmObject() {
    @SerializedName("code")
    var code: String? = ""

    @SerializedName("label")
    var label: String? = null
}
