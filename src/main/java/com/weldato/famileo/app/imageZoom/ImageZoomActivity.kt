/*
 * Shows one image full screen with pinch zoom and a close button. The image address comes from the
 * Image intent extra; without that extra, the zoom view stays empty.
 */
package com.weldato.famileo.app.imageZoom

import android.os.Bundle
import android.view.WindowManager
import android.widget.ImageButton
import app.navigation.ViewIds
import app.navigation.IntentExtra
import app.navigation.noTitle as removeTitleBar
import com.weldato.famileo.app.BaseMediaActivity
import com.weldato.famileo.utils.loadPost
import com.weldato.korian.R
import com.github.chrisbanes.photoview.PhotoView

class ImageZoomActivity : BaseMediaActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        removeTitleBar()
        setContentView(R.layout.activity_zoomable_image)
        // Forces the window to fill the screen instead of taking the size set by the layout or
        // theme.
        window.setLayout(
            WindowManager.LayoutParams.MATCH_PARENT,
            WindowManager.LayoutParams.MATCH_PARENT
        )

        val photoUrl = when {
            intent.hasExtra(IntentExtra.Image.key) -> intent.getStringExtra(IntentExtra.Image.key)
            else -> null
        }

        val closeButton = findViewById<ImageButton>(ViewIds.ZOOM_CLOSE_IMAGEVIEW)
        closeButton.setOnClickListener {
            finish()
        }

        photoUrl?.let {
            val imageZoom = findViewById<PhotoView>(ViewIds.ZOOMABLE_IMAGEVIEW)
            // loadPost fills the PhotoView, which then handles the zoom gestures on its own.
            imageZoom.loadPost(it)
        }
    }
}
