/*
 * Holds a person's name, image URLs and creation time from JSON for Realm storage. It has no
 * primary key, so repeated saves add rows instead of replacing one.
 */
package app.model

import com.google.gson.annotations.SerializedName
import io.realm.RealmObject

open class UserProfile: RealmObject() {

    @SerializedName("firstname")
    var firstname: String? = null

    @SerializedName("lastname")
    var lastname: String? = null

    @SerializedName("image")
    var image: String? = ""

    @SerializedName("image_select_2x")
    var imageSelect: String? = null

    @SerializedName("image_thumbnail_2x")
    var imageThumbnail: String? = null

    @SerializedName("created_at_tz")
    var createdAt: String? = ""
}
