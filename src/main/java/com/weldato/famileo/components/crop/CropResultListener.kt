/*
 * Receives the saved crop's Uri, or the exception that stopped the save, on the UI thread.
 */
package com.weldato.famileo.components.crop

import android.net.Uri

interface CropResultListener {
    fun onSaved(uri: Uri)
    fun onError(e: Exception)
}
