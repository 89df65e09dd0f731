/*
 * Gson model of one badge set keyed by pad id, with waiting post, unread message and event counts;
 * every parameter has a default, so keys missing from the body keep them.
 */
package com.weldato.famileo.service

import com.google.gson.annotations.SerializedName

data class Badge(
    @SerializedName("pad_id")
    val padId: Long = 0,
    @SerializedName("gazette_waiting_post")
    var waitingPost: Int = 0,
    @SerializedName("post_count_limit_exceeded")
    var limitExceeded: Boolean = false,
    @SerializedName("unread_msg_family_wall")
    var unreadFamilyMsg: Int = 0,
    @SerializedName("unread_msg_structure")
    var unreadStructMsg: Int = 0,
    @SerializedName("event_nb")
    val eventNumber: Int = 0,
    @SerializedName("post_count_limit")
    val postCountLimit: Int? = null
)
