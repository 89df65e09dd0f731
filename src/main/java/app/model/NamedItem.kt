/*
 * Holds one name string read from a JSON name key.
 */
package app.model

import com.google.gson.annotations.SerializedName
import io.realm.RealmObject

open class NamedItem: RealmObject() {

    @SerializedName("name")
    var name: String? = null
}
