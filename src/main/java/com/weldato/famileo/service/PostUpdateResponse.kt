/*
 * Gson model pairing a reply code with the nullable WallPost returned under post.
 */
package com.weldato.famileo.service

import com.google.gson.annotations.SerializedName
import app.model.WallPost

data class PostUpdateResponse(
    @SerializedName("code")
    val code: Int = 0,
    @SerializedName("post")
    val post: WallPost?
)
