/*
 * Gson reads the photo list from the JSON key gallery and four Int values from the nb_*_image keys
 * into this class.
 */
package com.weldato.famileo.service

import app.model.UserProfile
import com.google.gson.annotations.SerializedName

data class GalleryResponse(
    @SerializedName("gallery") val photos: List<UserProfile>?,
    @SerializedName("nb_all_image") val all:Int,
    @SerializedName("nb_pad_image") val pad:Int,
    @SerializedName("nb_struct_image") val struct:Int,
    @SerializedName("nb_family_image") val family:Int) {
}
