/*
 * Crop widget that loads an image from a Uri with Glide, shows a smaller copy in a CropImageView
 * under a CropOverlayView, and saves the selected region as a new file. loadImage decodes the full
 * bitmap into a custom target, and displayBitmap keeps it as the crop source and loads the reduced
 * copy into the image view. A pre-draw listener then lays out the crop frame once that copy is
 * ready, and setAspectRatio lays it out again. saveCroppedImage maps the frame onto bitmap pixels
 * on a background thread, writes the result, and reports to the registered CropResultListener
 * objects on the UI thread.
 */
package com.weldato.famileo.components.crop

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.drawable.Drawable
import android.net.Uri
import android.util.AttributeSet
import android.view.Gravity
import android.view.ViewTreeObserver
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.graphics.scale
import app.navigation.deleteWorkingDirectory
import app.navigation.writeBitmapIntoFile as saveBitmapForSharing
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.DecodeFormat
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.target.Target
import com.bumptech.glide.request.transition.Transition
import com.weldato.famileo.app.crop.CropType
import com.weldato.famileo.components.crop.animation.CropAnimation
import com.weldato.famileo.components.crop.animation.FrameAnimation
import com.weldato.famileo.utils.GlideApp
import com.weldato.famileo.utils.PostVisibility
import java.util.concurrent.CopyOnWriteArrayList
import kotlin.concurrent.thread
import kotlin.math.max
import kotlin.math.min

class CropLayout @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    /**
     * Added first in init, so it is drawn beneath the overlay; its measured size grows until it
     * covers the crop frame.
     */
    private val imageView = CropImageView(context, null, 0)
    private val overlay = CropOverlayView(context)
    /**
     * Copy-on-write, so the UI-thread callbacks can iterate while listeners are added; addIfAbsent
     * keeps each listener only once.
     */
    private val listeners = CopyOnWriteArrayList<CropResultListener>()

    /**
     * Full-resolution decode from loadImage; crop coordinates are computed against bitmapWidth and
     * bitmapHeight, not against the smaller copy shown on screen. It must be set before
     * saveCroppedImage or scaledBitmap read it.
     */
    private lateinit var originalBitmap: Bitmap
    private var bitmapWidth = 0
    private var bitmapHeight = 0
    /**
     * Set by the display load's success callback; the pre-draw listener waits for it before laying
     * out the frame.
     */
    private var imageLoaded = false
    private var aspectRatio: AspectRatio? = null

    private lateinit var customTarget: CustomTarget<Bitmap>
    /**
     * Both loads bypass Glide's disk and memory caches.
     */
    private val requestOptions = RequestOptions()
        .diskCacheStrategy(DiskCacheStrategy.NONE)
        .skipMemoryCache(true)

    private var cropFrame: RectF? = null
    /**
     * On-screen rectangle of the fitted bitmap, centered in the view. It is refreshed only when
     * layoutCropFrame runs with animation, and cropBitmapRegion uses it when the selection
     * contains the image bounds.
     */
    private var defaultFrame: RectF = RectF()

    /**
     * Returns the region x, y, width, height of originalBitmap. When the region is wider than
     * type.width, the whole bitmap is first downscaled so the result comes out near that width.
     * Example: a region 2160 pixels wide with type.width 1080 gives requestedScale 0.5, so a
     * 4000x3000 bitmap becomes 2000x1500 and the region's origin and size are halved. A region no
     * wider than type.width is cut from the original unscaled.
     */
    private fun cropBitmap(x: Int, y: Int, width: Int, height: Int, type: AspectRatio): Bitmap {
        var left = x
        var top = y
        var cropWidth = width
        var cropHeight = height

        // Despite all the magic, the resulting image isn't always having the side specified in CropType.
        // We may be off due to truncating to nearest integer.
        val requestedScale = type.width / width

        val bitmapToCrop =
            if (requestedScale < 1) {
                val targetWidth = (bitmapWidth * requestedScale).toInt()
                val targetHeight = (bitmapHeight * requestedScale).toInt()
                val scaledBitmap = originalBitmap.scale(targetWidth, targetHeight)

                left = (left * requestedScale).toInt()
                top = (top * requestedScale).toInt()
                cropWidth = (width * requestedScale).toInt()
                cropHeight = (height * requestedScale).toInt()

                scaledBitmap
            } else {
                originalBitmap
            }

        return Bitmap.createBitmap(bitmapToCrop, left, top, cropWidth, cropHeight)
    }

    /**
     * Uses CropConfig.maxImageSize when it is positive and falls back to 1024 otherwise.
     */
    private val maxDimension get() = CropConfig.maxImageSize.takeIf { it > 0 } ?: 1024

    /**
     * Keeps the decoded bitmap as the crop source and loads a reduced copy of it into the image
     * view for display.
     */
    private fun displayBitmap(bitmap: Bitmap, listener: LoadListener) {
        originalBitmap = bitmap
        bitmapWidth = bitmap.width
        bitmapHeight = bitmap.height

        // the displayed copy is at most 90% of the bitmap and within the size limit
        val scale = minOf(0.9f, maxDimension / max(bitmapWidth, bitmapHeight).toFloat())

        // Example: with a limit of 1024, a 4000x3000 bitmap gives scale 0.256 and a 1024x768
        // display copy, while a 500x400 bitmap hits the 0.9 cap and shows as 450x360.
        GlideApp.with(context)
            .load(bitmap)
            .apply(requestOptions)
            .listener(object : RequestListener<Drawable> {
                override fun onLoadFailed(
                    e: GlideException?,
                    model: Any?,
                    target: Target<Drawable>?,
                    isFirstResource: Boolean
                ): Boolean {
                    listener.onLoadFailed()
                    // Returning false lets Glide carry on with its default failure handling.
                    return false
                }

                override fun onResourceReady(
                    resource: Drawable?,
                    model: Any?,
                    target: Target<Drawable>?,
                    dataSource: DataSource?,
                    isFirstResource: Boolean
                ): Boolean {
                    // Marks the image ready for the pre-draw listener, which then lays out the
                    // crop frame with animation.
                    imageLoaded = true
                    // A square image counts as portrait.
                    listener.onLoaded(bitmapHeight >= bitmapWidth)
                    // Returning false lets Glide set the drawable on the image view itself.
                    return false
                }
            })
            .override((bitmapWidth * scale).toInt(), (bitmapHeight * scale).toInt())
            .into(imageView)
    }

    /**
     * Clears the working directory before writing; a null Uri result makes saveCroppedImage report
     * an error.
     */
    private fun saveBitmapToUri(activity: AppCompatActivity, bitmap: Bitmap): Uri? {
        activity.deleteWorkingDirectory()
        return activity.saveBitmapForSharing(bitmap, PostVisibility.Working)
    }

    /**
     * Centers a crop frame of the current aspect ratio, or of the bitmap's own shape, inside the
     * bitmap's fitted area. It then hands the frame to the overlay and the image view and animates
     * both to it.
     */
    private fun layoutCropFrame(animate: Boolean) {
        // Not measured yet (the content is hidden while the image loads): the pre-draw listener
        // lays the frame out once there is a size, instead of scaling the image by NaN now.
        if (width == 0 || height == 0) return
        val bmWidth = bitmapWidth.toFloat()
        val bmHeight = bitmapHeight.toFloat()

        val vWidth = width.toFloat()
        val vHeight = height.toFloat()

        // Example: a 1000x1500 view and a 4000x3000 bitmap give fitScale min(0.25, 0.5) = 0.25, so
        // the fitted bitmap is 1000x750.
        val fitScale = min(vWidth / bmWidth, vHeight / bmHeight)
        val scaledBitmapWidth = min(vWidth, fitScale * bmWidth)
        val scaledBitmapHeight = min(vHeight, fitScale * bmHeight)
        val bitmapRatio = aspectRatio?.ratio ?: bmWidth / bmHeight

        // size of a frame inside an overlay
        // it fits inside a bitmap, keeping the correct aspect ratio
        val frameWidth = min(vWidth, min(bmWidth, bmHeight * bitmapRatio) * fitScale)
        val frameHeight = min(vHeight, frameWidth / bitmapRatio)

        // postScale is at least 1, and exactly 1 when no aspect ratio is set. With
        // AspectRatio(1080, 1080) and the 750-pixel frame above, it is min(750/1080, 750/1080) /
        // 0.25, about 2.78.
        val postScale = aspectRatio?.let {
            max(1f, min(frameWidth / aspectRatio!!.width, frameHeight / aspectRatio!!.height) / fitScale)
        } ?: 1f

        // inner position of an overlay
        cropFrame = RectF(
            (vWidth - frameWidth) / 2, (vHeight - frameHeight) / 2,
            (vWidth + frameWidth) / 2, (vHeight + frameHeight) / 2
        )

        overlay.setCropBounds(width, height, cropFrame!!)
        overlay.requestLayout()
        // Without an aspect ratio, the frame matches the fitted bitmap's own shape and the dimmed
        // overlay is hidden.
        overlay.visibility = if (aspectRatio != null) VISIBLE else GONE

        imageView.setFrame(cropFrame!!)
        // The image view reads the frame in its next measure pass and grows until the image covers
        // it.
        imageView.requestLayout()

        CropAnimation(
            overlay,
            FrameAnimation.create(
                imageView, cropFrame!!, postScale, animate
            )
        ).start()

        // A relayout without animation leaves the previous defaultFrame in place.
        if (animate) {
            defaultFrame = RectF(
                (vWidth - scaledBitmapWidth) / 2, (vHeight - scaledBitmapHeight) / 2,
                (vWidth + scaledBitmapWidth) / 2, (vHeight + scaledBitmapHeight) / 2
            )
        }
    }

    /**
     * Maps the crop selection imageRect, given in screen pixels, onto originalBitmap, using frame
     * as the image's on-screen bounds, then crops through cropBitmap.
     */
    private fun cropBitmapRegion(
        imageRect: RectF,
        frame: RectF,
        aspectRatio: AspectRatio
    ): Bitmap {
        var frame = frame

        // if the selection covers the whole frame, the default frame is used instead
        if (imageRect.contains(frame)) {
            frame = defaultFrame
        }

        // if an image goes beyond the frame, we make sure to move it inside
        if (!frame.contains(imageRect)) {
            // Each axis gets at most one correction, and the left or top edge wins over the right
            // or bottom when the selection is larger than the bounds on that axis.
            imageRect.offset(
                if (imageRect.left < frame.left) frame.left - imageRect.left
                else if (imageRect.right > frame.right) frame.right - imageRect.right
                else 0f,
                if (imageRect.top < frame.top) frame.top - imageRect.top
                else if (imageRect.bottom > frame.bottom) frame.bottom - imageRect.bottom
                else 0f
            )
        }

        val (imgLeft, imgTop, imgWidth, imgHeight) = imageRect.run { listOf(left, top, width(), height()) }
        val (frameLeft, frameTop, frameWidth, frameHeight) = frame.run { listOf(left, top, width(), height()) }

        // Offsets of the selection from the image's left and top edges, clamped to 0..frameWidth
        // and 0..frameHeight.
        val imgCroppedLeft = min(frameWidth, max(0f, imgLeft - frameLeft))
        val imgCroppedTop = min(frameHeight, max(0f, imgTop - frameTop))

        // Bitmap pixels per screen pixel of the shown image. Example: a 4000-pixel-wide bitmap
        // shown 1000 pixels wide gives 4, so a selection 100 pixels in and 500 wide becomes x =
        // 400 and w = 2000.
        val bitmapScale = bitmapWidth / frameWidth

        val x = max(0, (imgCroppedLeft * bitmapScale).toInt())
        val y = max(0, (imgCroppedTop * bitmapScale).toInt())
        // Width and height are clamped so the region never runs past the bitmap's right or bottom
        // edge.
        val w = min(bitmapWidth - x, (imgWidth * bitmapScale).toInt())
        val h = min(bitmapHeight - y, (imgHeight * bitmapScale).toInt())

        return cropBitmap(x, y, w, h, aspectRatio)
    }

    /**
     * Whole-image result used when no aspect ratio is set.
     */
    private val scaledBitmap get() = scaleToLimit(originalBitmap)

    /**
     * Downscales the bitmap, keeping its shape, so that a portrait image's height stays within the
     * portrait limit and a landscape or square image's width within the landscape limit. Smaller
     * bitmaps are returned as they are. Example: with a width limit of 1200, a 3000x2000 bitmap
     * becomes 1200x800.
     */
    private fun scaleToLimit(bitmap: Bitmap): Bitmap {
        var w = bitmap.width
        var h = bitmap.height
        var scaled = false

        val widthScaleLimit: Float = CropType.Landscape.landscapeSize.first
        val heightScaleLimit: Float = CropType.Portrait.portraitSize.second

        if (w < h && h > heightScaleLimit) {
            w = (w * heightScaleLimit / h).toInt()
            h = heightScaleLimit.toInt()
            scaled = true
        } else if (w >= h && w > widthScaleLimit) {
            h = (h * widthScaleLimit / w).toInt()
            w = widthScaleLimit.toInt()
            scaled = true
        }

        return if (scaled) bitmap.scale(w, h)
        else bitmap
    }

    interface LoadListener {
        /**
         * Called once the image is shown, with whether it is portrait.
         */
        fun onLoaded(isPortrait: Boolean)
        /**
         * Called when decoding the Uri or loading the display copy fails.
         */
        fun onLoadFailed()
    }

    init {
        val vto = viewTreeObserver
        // Runs before every draw until the display copy is ready, then lays out the frame once
        // with animation and unregisters itself. When the captured observer is no longer alive,
        // removal goes through the overlay's observer.
        val addImageListener = object : ViewTreeObserver.OnPreDrawListener {
            override fun onPreDraw(): Boolean {
                if (imageLoaded) {
                    layoutCropFrame(true)
                    if (vto.isAlive) vto.removeOnPreDrawListener(this)
                    else overlay.viewTreeObserver.removeOnPreDrawListener(this)
                }
                // Always returns true, so the pending draw is never cancelled.
                return true
            }
        }
        imageView.layoutParams = LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER)
        // FIT_XY stretches the drawable to the enlarged size CropImageView measures, so the image
        // fills the crop frame.
        imageView.scaleType = ImageView.ScaleType.FIT_XY
        imageView.adjustViewBounds = true
        overlay.layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER)
        // The image sits at index 0 and the overlay at index 1, so the dimmed overlay draws on
        // top.
        addView(imageView, 0)
        addView(overlay, 1)
        vto.addOnPreDrawListener(addImageListener)
    }

    /**
     * Load uri into view rescaling it if necessary
     */
    fun loadImage(uri: Uri, onLoadListener: LoadListener) {
        val target = object : CustomTarget<Bitmap>() {
            override fun onLoadFailed(errorDrawable: Drawable?) {
                onLoadListener.onLoadFailed()
            }

            override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                displayBitmap(resource, onLoadListener)
            }

            override fun onLoadCleared(placeholder: Drawable?) {}
        }
        // Decodes at full size, preferring RGB_565, which uses two bytes per pixel and has no
        // alpha; the display copy is made later in displayBitmap.
        GlideApp.with(context)
            .asBitmap()
            .format(DecodeFormat.PREFER_RGB_565)
            .load(uri)
            .apply(requestOptions)
            .into(target)
        // Kept so that release can clear this request.
        customTarget = target
    }

    fun addListener(listener: CropResultListener) {
        listeners.addIfAbsent(listener)
    }

    /**
     * Cancels the Uri load and clears the image view. It requires a prior loadImage, because
     * customTarget is only assigned there.
     */
    fun release() {
        with(GlideApp.with(context)) {
            clear(customTarget)
            clear(imageView)
        }
    }

    /**
     * Builds the result on a new background thread and reports it to the listeners on the UI
     * thread. Nothing is saved or reported when no frame has been laid out or when the context is
     * not an AppCompatActivity.
     */
    fun saveCroppedImage() {
        thread {
            val activity = context as? AppCompatActivity
            try {
                cropFrame?.let { selectedCrop ->
                    val hitRect = Rect()
                    imageView.getHitRect(hitRect)
                    val imageFrame = RectF(hitRect)
                    // With an aspect ratio, the selection is cut out of the bitmap; without one,
                    // the whole image is only scaled down to the size limits.
                    val croppedBitmap = aspectRatio?.let {
                        cropBitmapRegion(
                            selectedCrop,
                            imageFrame,
                            aspectRatio = it
                        )
                    } ?: scaledBitmap
                    if (activity != null) {
                        val uri = saveBitmapToUri(activity, croppedBitmap)
                        // A null Uri is turned into an exception so that it reaches the onError
                        // path below.
                        if (uri != null) {
                            activity.runOnUiThread {
                                listeners.forEach { it.onSaved(uri) }
                            }
                        } else throw Exception()
                    }
                }
            } catch (e: Exception) {
                // Any exception from cropping, scaling or writing ends up here and is passed to
                // every listener.
                activity?.runOnUiThread {
                    listeners.forEach { it.onError(e) }
                }
            }
        }
    }

    /**
     * Stores the ratio and lays out the frame at once. Before the view has a size, the call only
     * stores the ratio, and the pre-draw listener applies it later.
     */
    fun setAspectRatio(
        ratio: AspectRatio?,
        animate: Boolean
    ) {
        aspectRatio = ratio
        layoutCropFrame(animate)
    }
}
