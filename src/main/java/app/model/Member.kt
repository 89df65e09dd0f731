/*
 * Describes one membership record as Gson reads it from JSON and Realm stores it. It joins a
 * structure (name, address, contact data, images, display flags) with a pad and its person fields.
 * Address, Code and Subscription values are kept as linked objects, and shops as a list of
 * Attachment rows. Rows are keyed on padId, not structureId, so several stored Member rows may
 * share one structureId.
 */
package app.model

import com.google.gson.annotations.SerializedName
import io.realm.RealmList
import io.realm.RealmObject
import io.realm.annotations.PrimaryKey

open class Member: RealmObject() {

    @SerializedName("structure_id")
    var structureId: Long = 0

    @SerializedName("structure_name")
    var structureName: String? = ""

    @SerializedName("structure_short_address")
    var shortAddress: String? = null

    @SerializedName("structure_additional_address")
    var additionalAddress: String? = null

    @SerializedName("structure_zipcode")
    var zipcode: String? = null

    @SerializedName("structure_city")
    var city: String? = null

    @SerializedName("structure_country")
    var country: String? = null

    @SerializedName("structure_phone")
    var phone: String? = null

    @SerializedName("structure_email")
    var email: String? = null

    @SerializedName("structure_type")
    var type: String? = null

    @SerializedName("structure_type_logo")
    var typeLogo: String? = null

    @SerializedName("structure_image_2x")
    var structureImage: String? = null

    @SerializedName("structure_logo_2x")
    var structureLogo: String? = null

    @SerializedName("structure_large_image_3x")
    var structureLargeImage: String? = null

    /**
     * A nested object stored as a Realm link rather than copied into this row's fields.
     */
    @SerializedName("channel")
    var channel: Address? = null

    @SerializedName("locale")
    var locale: Code? = null

    /**
     * Attachment has no primary key, so Realm cannot match these entries to Attachment rows
     * already stored.
     */
    @SerializedName("shops")
    var shops: RealmList<Attachment>? = null

    @SerializedName("subscription")
    var subscription: Subscription? = null

    /**
     * Defaults to true, so a payload without structure_active reads as active. An explicit JSON
     * null still sets it to null.
     */
    @SerializedName("structure_active")
    var structureActive: Boolean? = true

    /**
     * This is the Realm primary key, so saving a Member whose padId is already stored overwrites
     * that row.
     */
    @SerializedName("pad_id")
    @PrimaryKey
    var padId: Long = 0

    @SerializedName("pad_name")
    var padName: String? = ""

    @SerializedName("pad_firstname")
    var padFirstname: String? = ""

    @SerializedName("pad_lastname")
    var padLastname: String? = ""

    @SerializedName("room")
    var room: String? = null

    /**
     * Values with the _tz suffix are kept as raw strings. Nothing here parses them, so any Realm
     * sort or comparison on them is by text.
     */
    @SerializedName("next_gazette_tz")
    var nextGazetteDate: String? = null

    @SerializedName("last_gazette_date_tz")
    var lastGazetteDate: String? = null

    /**
     * The Short flag fields default to 0 when the key is absent from the JSON.
     */
    @SerializedName("duplicate_post_enabled")
    var duplicatePostEnabled: Short = 0

    @SerializedName("post_count")
    var postCount: Int? = 0

    @SerializedName("is_in_structure")
    var isInStructure: Short = 0

    @SerializedName("full_address")
    var fullAddress: String? = null

    @SerializedName("relationship")
    var relationship: String? = ""

    @SerializedName("referral_code")
    var referralCode: String? = null

    @SerializedName("family_code")
    var familyCode: String? = ""

    @SerializedName("is_current_user")
    var isCurrentUser: Short = 0

    @SerializedName("manager_name")
    var managerName: String? = null

    @SerializedName("display_structure_gallery")
    var displayStructureGallery: Short = 0

    @SerializedName("display_structure_wall")
    var displayStructureWall: Short = 0

    @SerializedName("invitation_url")
    var invitationUrl: String? = null

    @SerializedName("pad_image_2x")
    var padImage: String? = null

    @SerializedName("pad_large_image_3x")
    var padLargeImage: String? = null

    @SerializedName("pad_large_profile_image_2x")
    var padProfileImage: String? = null

    @SerializedName("is_male")
    var isMale: Boolean? = false

    @SerializedName("birthday_date")
    var birthdayDate: String? = null

    @SerializedName("name_day_date")
    var nameDayDate: String? = null
}
