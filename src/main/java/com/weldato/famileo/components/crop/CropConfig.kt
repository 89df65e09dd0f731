/*
 * Holds one mutable, process-wide crop setting with a default of 1024.
 */
package com.weldato.famileo.components.crop

/**
 * Crop settings. maxImageSize bounds the longest side of the displayed copy of the image; a
 * non-positive value lets CropLayout use its own default.
 */
object CropConfig {
    var maxImageSize: Int = 1024
}
