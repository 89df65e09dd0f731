/*
 * Gallery kinds, each holding the string used as the photo-fetch type.
 */
package com.weldato.famileo.app.gallery

enum class GalleryType(val value: String) {
    All("all"),
    Structure("struct"),
    Pad("pad"),
    Family("family")
}
