/*
 * Image view that enlarges its own measured size so that its content covers a frame rectangle set
 * by the caller. setFrame only stores the frame, which is read in the next measure pass, so
 * callers request layout after setting it. With no frame, the measured size is left unchanged.
 */
package com.weldato.famileo.components.crop

import android.content.Context
import android.graphics.RectF
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView
import kotlin.math.max

class CropImageView(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : AppCompatImageView(context, attrs, defStyleAttr) {

    private var frame: RectF? = null

    fun setFrame(frame: RectF) {
        this.frame = frame
    }

    // scales the measured size so that the image covers the crop frame
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        val h = measuredHeight.toFloat()
        val w = measuredWidth.toFloat()
        val frameWidthRatio = frame?.run { width() / w } ?: 1f
        val frameHeightRatio = frame?.run { height() / h } ?: 1f
        // Example: a measured size of 400x300 with a 600x300 frame gives ratios 1.5 and 1, so the
        // scale is 1.5 and the view measures 600x450.
        val scale = max(frameWidthRatio, frameHeightRatio)
        setMeasuredDimension((w * scale).toInt(), (h * scale).toInt())
    }
}
