package com.weldato.famileo.service

import app.model.WallPost
import com.google.gson.annotations.SerializedName

/**
 * A data class representing a Post create response meta model.
 *
 * @property code the response code value.
 * @property post the created post.
 */
data class PostCreateResponse(
    /**
     * The response code value.
     */
    @SerializedName("code")
    val code: Int,
    /**
     * The created post.
     */
    @SerializedName("familyPost")
    val post: WallPost?
) {

    /**
     * Return a [String] representation of the object.
     *
     * @return a [String] representation of the object.
     */
    override fun toString(): String {
        // With no defaults Gson builds this without a constructor, so a missing "code" reads as 0
        // and a missing post as null.
        return "PostCreateResponse(code=$code, post=$post)"
    }
}
