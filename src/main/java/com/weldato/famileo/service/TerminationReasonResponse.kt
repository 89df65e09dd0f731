/*
 * Gson model of one termination reason: id, name, and whether display_comment_field allows a
 * comment.
 */
package com.weldato.famileo.service

import com.google.gson.annotations.SerializedName

data class TerminationReasonResponse(
    @SerializedName("id")
    val id: Int = 0,
    @SerializedName("name")
    val name: String?,
    @SerializedName("display_comment_field")
    val isCommentPossible: Boolean = false
)
