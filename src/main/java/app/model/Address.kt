/*
 * Stores a contact address record in Realm and maps it from JSON through Gson's serialized names,
 * with every field nullable. It keeps two country fields from separate keys, "contact_country" and
 * "country", and a country label beside them; phone, zip code and social profile links ride along.
 */
package app.model

import com.google.gson.annotations.SerializedName
import io.realm.RealmObject

open class Address : RealmObject() {
    @SerializedName("id")
    var id: Long? = 0

    @SerializedName("contact_address")
    var address: String? = null

    @SerializedName("contact_city")
    var city: String? = null

    @SerializedName("contact_country")
    var contactCountry: String? = null

    @SerializedName("contact_country_label")
    var countryLabel: String? = null

    @SerializedName("contact_phone")
    var phone: String? = null

    @SerializedName("contact_zip_code")
    var zipCode: String? = null

    @SerializedName("country")
    var country: String? = null

    @SerializedName("facebook_url")
    var facebookUrl: String? = null

    @SerializedName("instagram_url")
    var instagramUrl: String? = null
}
