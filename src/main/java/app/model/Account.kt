/*
 * Holds one user account record as Gson reads it from JSON and Realm stores it. Each
 * SerializedName gives the JSON key, and the class is open because Realm subclasses its model
 * classes.
 */
package app.model

import com.google.gson.annotations.SerializedName
import io.realm.RealmList
import io.realm.RealmObject
import io.realm.annotations.PrimaryKey

open class Account: RealmObject() {

    @SerializedName("username")
    var username: String? = ""

    @SerializedName("user_id")
    var userId: Long = 0

    /**
     * This is the Realm primary key, so saving an Account with an id already stored replaces that
     * row. Because the type is nullable, Realm allows at most one row with a null id.
     */
    @SerializedName("id")
    @PrimaryKey
    var accountId: Long? = 0

    @SerializedName("image_2x")
    var image: String? = null

    @SerializedName("image_large_2x")
    var largeImage: String? = null

    @SerializedName("firstname")
    var firstname: String? = ""

    @SerializedName("lastname")
    var lastname: String? = ""

    @SerializedName("email")
    var email: String? = null

    @SerializedName("birthday_date")
    var birthdayDate: String? = null

    @SerializedName("is_male")
    var isMale: Boolean? = false

    @SerializedName("country")
    var country: String? = null

    @SerializedName("referral_code")
    var referralCode: String? = null

    @SerializedName("has_payment_info")
    var hasPaymentInfo: Boolean = false

    /**
     * Nested lists are stored as Realm links and stay null when the JSON lacks the key.
     */
    @SerializedName("children")
    var children: RealmList<Child>? = null

    @SerializedName("will_fail")
    var willFail: RealmList<NamedItem>? = null
}
