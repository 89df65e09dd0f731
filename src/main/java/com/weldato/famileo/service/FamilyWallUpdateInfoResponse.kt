/*
 * Gson model of one nullable flag, read from wall_update_needed, that is null when the key is
 * missing or null.
 */
package com.weldato.famileo.service

import com.google.gson.annotations.SerializedName

data class FamilyWallUpdateInfoResponse(
    @SerializedName("wall_update_needed")
    val updateNeeded: Boolean?
)
