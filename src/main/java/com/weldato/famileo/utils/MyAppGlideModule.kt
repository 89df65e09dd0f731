/*
 * Configures Glide for the whole app: manifest module parsing is turned off, the memory category
 * is set to NORMAL, and the default decode format depends on whether App reports a capable device.
 */
package com.weldato.famileo.utils

import android.content.Context
import com.bumptech.glide.Glide
import com.bumptech.glide.GlideBuilder
import com.bumptech.glide.MemoryCategory
import com.bumptech.glide.Registry
import com.bumptech.glide.annotation.GlideModule
import com.bumptech.glide.load.DecodeFormat
import com.bumptech.glide.module.AppGlideModule
import com.bumptech.glide.request.RequestOptions
import com.weldato.famileo.app.App

@GlideModule
class MyAppGlideModule : AppGlideModule() {

    override fun isManifestParsingEnabled(): Boolean {
        return false
    }

    override fun registerComponents(context: Context, glide: Glide, registry: Registry) {
        super.registerComponents(context, glide, registry)
        App.instance.isCapableDevice
        glide.setMemoryCategory(MemoryCategory.NORMAL)
    }

    override fun applyOptions(context: Context, builder: GlideBuilder) {
        // ARGB_8888 uses 4 bytes per pixel and RGB_565 uses 2 with no alpha, so a 100 by 100 image
        // takes 40,000 or 20,000 bytes.
        val decodeFormat = if (App.instance.isCapableDevice) DecodeFormat.PREFER_ARGB_8888 else DecodeFormat.PREFER_RGB_565
        builder.setDefaultRequestOptions(RequestOptions().format(decodeFormat))
    }
}
