/*
 * Renders one gallery tile. It inflates its layout into itself when constructed, then bind fills
 * the image, title and a pluralised photo count from a GalleryInfo and sends taps to the given
 * listener.
 */
package com.weldato.famileo.app.gallery.home.containers

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import com.weldato.famileo.app.App
import com.weldato.famileo.app.gallery.GalleryInfo
import com.weldato.famileo.utils.loadWithPlaceholder
import com.weldato.famileo.utils.mediumSize as setMediumSize
import com.weldato.korian.R
import kotlinx.android.synthetic.main.view_gallery.view.*

class GalleryView : ConstraintLayout {
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        View.inflate(context, R.layout.view_gallery, this)
    }

    fun bind(info: GalleryInfo, listener: OnGalleryClickListener?) {
        imageView.loadWithPlaceholder(info.image, R.drawable.placeholder_image)
        titleViewModel.setMediumSize()
        photoNumber.setMediumSize()
        titleViewModel.text = info.title
        // getQuantityString picks the plural form by photoNumber and also formats that number into
        // it, so 1 gives the singular wording.
        photoNumber.text = App.instance.resources.getQuantityString(R.plurals.generic_photo, info.photoNumber, info.photoNumber)
        // This replaces any earlier listener, so a rebound tile reports only its newest info. With
        // a null listener, taps do nothing.
        setOnClickListener(ClickListener(listener, info))
    }

    private class ClickListener(private val listener: OnGalleryClickListener?, private val info: GalleryInfo) : View.OnClickListener {
        override fun onClick(v: View?) {
            listener?.onGalleryClicked(info)
        }
    }
}
