/*
 * Gson model holding just a pad id, serialized under the pad_id key.
 */
package com.weldato.famileo.service

import com.google.gson.annotations.SerializedName

data class DuplicateOption(
    @SerializedName("pad_id")
    val padId: Long
)
