/*
 * The overlay is invalidated once, just before the animator starts, not on each animation frame.
 */
package com.weldato.famileo.components.crop.animation

import android.view.View

/**
 * Runs a FrameAnimation and redraws the overlay for the new frame.
 */
class CropAnimation(private val overlay: View, private val frameAnimation: FrameAnimation) {

    fun start() {
        overlay.invalidate()
        frameAnimation.start()
    }
}
