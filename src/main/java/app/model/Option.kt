/*
 * Holds a value and a label string, both empty rather than null when the JSON omits them.
 */
package app.model

import com.google.gson.annotations.SerializedName
import io.realm.RealmObject

open class Option: RealmObject() {

    @SerializedName("value")
    var value: String? = ""

    @SerializedName("label")
    var label: String? = ""
}
