/*
 * Gson model of a family wall page: waiting and unread post counts plus the posts read from the
 * familyWall key.
 */
package com.weldato.famileo.service

import com.google.gson.annotations.SerializedName
import app.model.WallPost

data class FamilyWallResponse(
    @SerializedName("gazette_waiting_post")
    val waitingPost: Int = 0,
    @SerializedName("unreadPost")
    val unreadPost: Int = 0,
    @SerializedName("familyWall")
    val posts: List<WallPost>?
)
