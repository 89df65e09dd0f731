/*
 * Storage mode that getPhotoFile and saveBitmap switch on to pick the location and the kind of
 * Uri.
 */
package com.weldato.famileo.utils

enum class PostVisibility {
    Public,
    Sharing,
    Working
}
