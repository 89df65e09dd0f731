/*
 * Callback through which a gallery tile reports a tap with its GalleryInfo.
 */
package com.weldato.famileo.app.gallery.home.containers

import com.weldato.famileo.app.gallery.GalleryInfo

interface OnGalleryClickListener {
    fun onGalleryClicked(info: GalleryInfo)
}
