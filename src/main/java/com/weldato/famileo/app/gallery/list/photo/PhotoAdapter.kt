/*
 * Feeds an AdapterView one item_photo row per UserProfile in items. getView inflates a row only
 * when no recycled view is offered. It keeps a ViewHolder in the row's tag so later binds skip the
 * view lookups. bindView then shows a progress bar and starts an image load whose listener hides
 * that bar once the load ends, whether it succeeds or fails. items is read on every call, so the
 * owning view only picks up a replaced list after notifyDataSetChanged.
 */
package com.weldato.famileo.app.gallery.list.photo

import android.content.Context
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.ProgressBar
import app.model.UserProfile
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.weldato.famileo.utils.loadImageWithListener
import com.weldato.korian.R
import kotlinx.android.synthetic.main.item_photo.view.*

class PhotoAdapter(
    var items: List<UserProfile>,
    private val context: Context
) : BaseAdapter() {
    // Created once from the constructor context and reused for every row inflation.
    private var inflater: LayoutInflater = LayoutInflater.from(context)

    class ViewHolder(view: View) {
        // Both views come from synthetic lookups on the row and are typed nullable, so bindView
        // reaches them only through safe calls.
        val imageView: ImageView? = view.photoImage
        val progressBar: ProgressBar? = view.progressBar
    }

    override fun getItem(i: Int): UserProfile {
        return items[i]
    }

    override fun getItemId(i: Int): Long {
        // The position doubles as the id, so ids stay stable only while items keeps its order.
        return i.toLong()
    }

    override fun getCount(): Int {
        return items.size
    }

    override fun getView(i: Int, view: View?, parent: ViewGroup): View {
        // Inflating with attachToRoot false still applies the parent's layout params but leaves
        // adding the row to the AdapterView.
        val dataView = view ?: inflater.inflate(R.layout.item_photo, parent, false)

        // A recycled view always carries its holder in the tag
        val holder: ViewHolder = if (view != null) {
            view.tag as ViewHolder
        } else {
            val viewHolder = ViewHolder(dataView)
            dataView.tag = viewHolder
            viewHolder
        }
        bindView(holder, i)

        return dataView
    }

    private fun bindView(holder: ViewHolder?, position: Int) {
        holder ?: return

        // Shown on every bind, including rebinds of recycled rows, and hidden only by the listener
        // below.
        holder.progressBar?.visibility = View.VISIBLE

        val imageView = holder.imageView
        if (imageView != null) {
            imageView.loadImageWithListener(
                items[position].image,
                R.drawable.placeholder_image,
                context,
                object : RequestListener<Drawable?> {
                    override fun onLoadFailed(
                        e: GlideException?,
                        model: Any?,
                        target: Target<Drawable?>?,
                        isFirstResource: Boolean
                    ): Boolean {
                        holder.progressBar?.visibility = View.GONE
                        // Returning false lets Glide carry on with its normal failure handling on
                        // the target.
                        return false
                    }

                    override fun onResourceReady(
                        resource: Drawable?,
                        model: Any?,
                        target: Target<Drawable?>?,
                        dataSource: DataSource?,
                        isFirstResource: Boolean
                    ): Boolean {
                        holder.progressBar?.visibility = View.GONE
                        // Returning false lets Glide put the loaded drawable into the ImageView
                        // itself.
                        return false
                    }
                })
        }
    }

}
