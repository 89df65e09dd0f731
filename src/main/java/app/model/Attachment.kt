/*
 * Describes one media link with an image, title, description and URL. It has no primary key, so
 * two saves with the same id store two rows.
 */
package app.model

import com.google.gson.annotations.SerializedName
import io.realm.RealmObject

open class Attachment: RealmObject() {

    @SerializedName("id")
    var mediaId: Long = 0

    @SerializedName("image_url")
    var imageUrl: String? = null

    @SerializedName("title")
    var title: String? = null

    @SerializedName("description")
    var description: String? = null

    @SerializedName("url")
    var url: String? = null
}
