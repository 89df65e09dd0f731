/*
 * Gson wrapper mapping family_members to a nullable list of FamilyMemberResponse entries.
 */
package com.weldato.famileo.service

import com.google.gson.annotations.SerializedName

data class FamilyMembersResponse(
    @SerializedName("family_members")
    val familyMembers: List<FamilyMemberResponse>?
)
