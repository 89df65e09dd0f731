/*
 * Realm record of a document with its id, creation timestamp string, share link and PDF reference.
 */
package app.model

import com.google.gson.annotations.SerializedName
import io.realm.RealmObject

open class Document : RealmObject() {
    @SerializedName("id")
    var id: Long = 0

    @SerializedName("created_at_tz")
    var createdAtTz: String? = ""

    @SerializedName("share_link")
    var shareLink: String? = ""

    @SerializedName("pdf")
    var pdf: String? = ""
}
