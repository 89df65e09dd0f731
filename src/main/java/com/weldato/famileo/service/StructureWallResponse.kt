/*
 * Gson model of a structure wall page: an unread post count and the posts read from structureWall.
 */
package com.weldato.famileo.service

import com.google.gson.annotations.SerializedName
import app.model.WallPost

data class StructureWallResponse(
    @SerializedName("unreadPost")
    val unreadPost: Int = 0,
    @SerializedName("structureWall")
    val posts: List<WallPost>?
)
