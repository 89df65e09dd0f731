/*
 * Describes one wall post, with its content, visibility and read flags and author fields, as
 * parsed by Gson and stored by Realm. It is keyed on wallPostId, so saving a post whose id is
 * already stored replaces the stored one.
 */
package app.model

import com.google.gson.annotations.SerializedName
import io.realm.RealmObject
import io.realm.annotations.PrimaryKey

open class WallPost : RealmObject() {

    @SerializedName("wall_post_id")
    @PrimaryKey
    var wallPostId: Long = 0

    @SerializedName("type")
    var type: String? = ""

    @SerializedName("file")
    var file: String? = null

    @SerializedName("image_2x")
    var image: String? = null

    @SerializedName("full_image")
    var fullImage: String? = null

    @SerializedName("text")
    var text: String? = ""

    @SerializedName("is_published")
    var isPublished: Boolean? = false

    @SerializedName("is_private")
    var isPrivate: Boolean? = false

    @SerializedName("is_read")
    var isRead: Boolean? = false

    /**
     * Assigns isRead exactly as the property setter would, so a null status is stored as null. On
     * a managed WallPost this must run inside a Realm write transaction.
     */
    fun setReadStatus(readStatus: Boolean?) {
        this.isRead = readStatus
    }

    @SerializedName("author_id")
    var authorId: Long = 0

    @SerializedName("gazette_id")
    var gazetteId: Long? = 0

    @SerializedName("author_image_2x")
    var authorImage: String? = null

    @SerializedName("author_name")
    var authorName: String? = ""

    @SerializedName("author_enabled")
    var authorEnabled: Boolean = false

    /**
     * A raw timestamp string that stays null unless the JSON supplies one.
     */
    @SerializedName("deleted_at_tz")
    var deletedAt: String? = null

    @SerializedName("date_tz")
    var date: String? = ""
}
