/*
 * Crop choices for the Post format; Portrait and Landscape give fixed ratios (896:1289 is about
 * 0.70, 1732:915 about 1.89), others none.
 */
package com.weldato.famileo.app.crop

import com.weldato.famileo.components.crop.AspectRatio

enum class CropType {
    Portrait, Landscape, Original, Unknown;

    val portraitSize = Pair(896f, 1289f)
    val landscapeSize = Pair(1732f, 915f)

    fun getRatio(): AspectRatio? {
        return when (this) {
            Portrait -> AspectRatio(portraitSize.first, portraitSize.second)
            Landscape -> AspectRatio(landscapeSize.first, landscapeSize.second)
            else -> null
        }
    }
}
