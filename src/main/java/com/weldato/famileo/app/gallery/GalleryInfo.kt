package com.weldato.famileo.app.gallery

import java.io.Serializable

/**
 * One gallery summary: title, photo count, optional cover image, type; serializable.
 */
data class GalleryInfo(val title: String, val photoNumber: Int, val image: String?, val type: GalleryType): Serializable
