/*
 * Realm record of a child, read from JSON by Gson. The name and birthday fields default to empty
 * strings, the image to null and the gender flag to false.
 */
package app.model

import com.google.gson.annotations.SerializedName
import io.realm.RealmObject

open class Child : RealmObject() {
    @SerializedName("child_id")
    var id: Long = 0

    @SerializedName("birthday_date")
    var birthday: String? = ""

    @SerializedName("firstname")
    var firstName: String? = ""

    @SerializedName("image_2x")
    var image: String? = null

    @SerializedName("is_male")
    var male: Boolean? = false

    @SerializedName("lastname")
    var lastName: String? = ""
}
