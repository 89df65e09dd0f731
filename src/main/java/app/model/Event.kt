/*
 * Realm record of an event, read from JSON with its id, label, type and day difference.
 */
package app.model

import com.google.gson.annotations.SerializedName
import io.realm.RealmObject

open class Event : RealmObject() {
    @SerializedName("event_id")
    var id: Long = 0

    @SerializedName("day_diff")
    var dayDiff: String? = ""

    @SerializedName("label")
    var label: String? = ""

    @SerializedName("type")
    var type: String? = ""
}
