/*
 * Draws a dimmed layer over the whole view with a transparent hole at the crop frame, a thin
 * border around the hole and L-shaped marks at its corners. setCropBounds stores the frame and the
 * size that onMeasure reports, so the owner calls it and then requests layout before the frame
 * shows.
 */
package com.weldato.famileo.components.crop

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.RectF
import android.util.AttributeSet
import android.widget.FrameLayout
import androidx.core.content.ContextCompat

/**
 * Overlay responsible for drawing extra semi-transparent area outside of crop frame.
 * This view is essentially only size of CropLayout.
 */
class CropOverlayView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    /**
     * Black at alpha 168 of 255, dimming everything outside the frame.
     */
    private val dimPaint = Paint().also {
        it.color = ContextCompat.getColor(context, android.R.color.black)
        it.alpha = 168
    }
    private val borderPaint = Paint().also {
        it.color = ContextCompat.getColor(context, android.R.color.white)
        it.strokeWidth = 2f
    }
    /**
     * Thicker stroke for the 60-pixel corner marks.
     */
    private val guidePaint = Paint().also {
        it.color = ContextCompat.getColor(context, android.R.color.white)
        it.strokeWidth = 4f
    }
    /**
     * Erases the pixels it covers, cutting the frame out of the dim layer.
     */
    private val clearPaint = Paint().also {
        it.xfermode = PorterDuffXfermode(PorterDuff.Mode.CLEAR)
    }

    private var cropFrame: RectF? = null

    /**
     * Size reported by onMeasure; both stay 0 until setCropBounds is called, so the overlay
     * measures as empty before that.
     */
    private var measuredHeight: Int = 0

    private var measuredWidth: Int = 0

    fun setCropBounds(width: Int, height: Int, frame: RectF) {
        measuredWidth = width
        measuredHeight = height
        cropFrame = frame
    }

    /**
     * Dims the whole canvas, clears the frame, then draws the border and corner marks; it draws
     * nothing until a frame is set.
     */
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        cropFrame?.let {
            canvas.drawRect(0f, 0f, canvas.width.toFloat(), canvas.height.toFloat(), dimPaint)
            canvas.drawRect(it, clearPaint)
            canvas.drawLine(it.left, it.top, it.right, it.top, borderPaint)
            canvas.drawLine(it.left, it.bottom, it.right, it.bottom, borderPaint)
            // Vertical border lines are inset 1 pixel, half the 2-pixel stroke, so the whole
            // stroke lies inside the frame.
            canvas.drawLine(it.left + 1f, it.top, it.left + 1f, it.bottom, borderPaint)
            canvas.drawLine(it.right - 1f, it.top, it.right - 1f, it.bottom, borderPaint)
            // Each corner gets two 60-pixel marks, inset 2 pixels (half the 4-pixel guide stroke),
            // so they stay inside the frame.
            canvas.drawLine(it.left, it.top + 2f, it.left + 60f, it.top + 2f, guidePaint)
            canvas.drawLine(it.left + 2f, it.top, it.left + 2f, it.top + 60f, guidePaint)
            canvas.drawLine(it.right, it.top + 2f, it.right - 60f, it.top + 2f, guidePaint)
            canvas.drawLine(it.right - 2f, it.top, it.right - 2f, it.top + 60f, guidePaint)
            canvas.drawLine(it.left, it.bottom - 2f, it.left + 60f, it.bottom - 2f, guidePaint)
            canvas.drawLine(it.left + 2f, it.bottom, it.left + 2f, it.bottom - 60f, guidePaint)
            canvas.drawLine(it.right, it.bottom - 2f, it.right - 60f, it.bottom - 2f, guidePaint)
            canvas.drawLine(it.right - 2f, it.bottom, it.right - 2f, it.bottom - 60f, guidePaint)
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // Ignores the parent's measure specs and reports the size given to setCropBounds.
        setMeasuredDimension(measuredWidth, measuredHeight)
    }

    init {
        // FrameLayout skips onDraw unless this flag is cleared.
        setWillNotDraw(false)
        // With its own hardware layer, CLEAR erases only this view's pixels, so the image beneath
        // shows through the hole.
        setLayerType(LAYER_TYPE_HARDWARE, null)
    }
}
