/*
 * create builds a ViewPropertyAnimator for scale and translation, and start runs it. The private
 * constructor leaves create as the only way to get an instance.
 */
package com.weldato.famileo.components.crop.animation

import android.graphics.RectF
import android.view.View
import android.view.ViewPropertyAnimator

/**
 * Centres a view on a crop frame at a given scale, either animated or at once.
 */
class FrameAnimation private constructor(private val animator: ViewPropertyAnimator) {

    fun start() {
        animator.start()
    }

    companion object {
        private const val DURATION = 300L

        /**
         * The view is assumed to be centred in its parent before translation, as CropLayout lays
         * it out.
         */
        fun create(view: View, frame: RectF, postScale: Float, animate: Boolean): FrameAnimation {
            val parent = view.parent as? View
            val animator = view.animate()
                .scaleX(postScale)
                .scaleY(postScale)
                .translationX(parent?.let { frame.centerX() - it.width / 2f } ?: 0f)
                .translationY(parent?.let { frame.centerY() - it.height / 2f } ?: 0f)
                .setDuration(if (animate) DURATION else 0L)
            return FrameAnimation(animator)
        }
    }
}
