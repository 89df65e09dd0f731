/*
 * Shows one shop attachment as a list row with an image and an upper-cased title, and passes a tap
 * on the row to a UrlOpener. The adapter inflates item_shop and createViewHolder finds the views
 * once. bindViewHolder loads the image, sets the text and installs the click handler each time the
 * row is shown. Identity rests on mediaId alone.
 */
package com.weldato.famileo.app.events.list

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.weldato.famileo.app.shop.containers.UrlOpener
import com.weldato.famileo.utils.loadWithPlaceholder
import com.weldato.famileo.utils.mediumSize as setMediumSize
import com.weldato.korian.R
import app.navigation.ViewIds
import app.model.Attachment
import eu.davidea.flexibleadapter.FlexibleAdapter
import eu.davidea.flexibleadapter.items.AbstractFlexibleItem
import eu.davidea.flexibleadapter.items.IFlexible
import eu.davidea.viewholders.FlexibleViewHolder
import java.util.Locale

class ShopItemBinder(private val shop: Attachment, private val callback: UrlOpener?) : AbstractFlexibleItem<ShopItemBinder.ShopViewHolder>() {

    class ShopViewHolder(view: View, adapter: FlexibleAdapter<out IFlexible<*>>) : FlexibleViewHolder(view, adapter) {
        val image: ImageView = view.findViewById(ViewIds.image)
        val title: TextView = view.findViewById(ViewIds.title)
    }

    /**
     * Two binders for the same mediaId are equal even if their title, image or url differ.
     */
    override fun equals(other: Any?) = other is ShopItemBinder && other.shop.mediaId == shop.mediaId
    override fun hashCode() = shop.mediaId.hashCode()

    override fun bindViewHolder(adapter: FlexibleAdapter<IFlexible<RecyclerView.ViewHolder>>, holder: ShopViewHolder, position: Int, payloads: MutableList<Any>?) {
        holder.image.loadWithPlaceholder(shop.imageUrl, R.drawable.placeholder_image)
        holder.title.apply {
            setMediumSize()
            // The title falls back to description, and the text is null when both are null.
            // Upper-casing uses the French locale whatever the device language, so "café" becomes
            // "CAFÉ".
            text = (shop.title ?: shop.description)?.uppercase(Locale.FRANCE)
        }

        // The listener is replaced on every bind, so a recycled holder always opens the url of the
        // shop it currently shows. Nothing happens when either the url or the callback is null.
        holder.contentView.setOnClickListener { shop.url?.apply { callback?.openUrl(this) } }
    }

    override fun createViewHolder(view: View, adapter: FlexibleAdapter<IFlexible<RecyclerView.ViewHolder>>) = ShopViewHolder(view, adapter)
    override fun getLayoutRes() = R.layout.item_shop
}
