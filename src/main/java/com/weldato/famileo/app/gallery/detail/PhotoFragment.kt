/*
 * One pager page of the photo detail screen. newInstance stores the image URL in the arguments,
 * and onCreateView loads it into imageView with a placeholder. PhotoLoadListener hides the
 * progress bar when loading ends either way and shows the text view only on failure. The hosting
 * activity calls resetZoom on the current page.
 */
package com.weldato.famileo.app.gallery.detail

import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.weldato.famileo.utils.loadWithPlaceholder
import com.weldato.famileo.utils.mediumSize as setMediumSize
import com.weldato.korian.R
import kotlinx.android.synthetic.main.fragment_photo.*
import kotlinx.android.synthetic.main.fragment_photo.view.*

class PhotoFragment : Fragment() {


    companion object {
        fun newInstance(imageUrl: String?): PhotoFragment {
            val fragment = PhotoFragment()
            val arg = Bundle()
            // The key must match the one read in onCreateView.
            arg.putString("image", imageUrl)
            fragment.arguments = arg
            return fragment
        }
    }

    // Holds the inflated root view, not the fragment, so it reaches the progress bar and text view
    // through that view.
    class PhotoLoadListener(private val view: View): RequestListener<Drawable>{
        override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>?, isFirstResource: Boolean): Boolean {
            val remove = view.progressBar
            remove.visibility = View.GONE
            val add = view.textView
            add.visibility = View.VISIBLE
            // Returning false leaves Glide's normal failure handling of the target in place.
            return false
        }

        override fun onResourceReady(resource: Drawable?, model: Any?, target: Target<Drawable>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean {
            view.progressBar.visibility = View.GONE
            return false
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_photo, container, false)

        // Without arguments nothing is loaded and the progress bar keeps spinning.
        arguments?.let {
            view.textView.setMediumSize()
            view.imageView.loadWithPlaceholder(
                    it.getString("image"),
                    listener = PhotoLoadListener(view))
        }

        return view
    }

    fun resetZoom() {
        // A scale of 1 returns the photo to its unzoomed size.
        imageView.setScale(1f)
    }
}
