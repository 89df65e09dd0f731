/*
 * Gson model of one family member: record id, linked user id, image string, and nullable first and
 * last names.
 */
package com.weldato.famileo.service

import com.google.gson.annotations.SerializedName

data class FamilyMemberResponse(
    @SerializedName("id")
    val id: Long = 0,
    @SerializedName("user_id")
    val userId: Long = 0,
    @SerializedName("image")
    val image: String?,
    @SerializedName("firstname")
    val firstName: String?,
    @SerializedName("lastname")
    val lastName: String?
)
