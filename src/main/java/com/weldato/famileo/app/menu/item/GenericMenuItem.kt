/*
 * Builds one plain menu row for a FlexibleAdapter list from a MenuType, a title, an optional icon
 * and an optional info badge. The adapter inflates item_generic_menu and wraps it in a
 * GenericMenuHolder that keeps the three views. bindViewHolder then fills those views and colours
 * the row by comparing its type with the shared SelectedMenu.selected. Equality and hashing use
 * only the title and icon.
 */
package com.weldato.famileo.app.menu.item

import android.graphics.drawable.Drawable
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.weldato.famileo.app.menu.SelectedMenu
import com.weldato.famileo.utils.mediumSize as setMediumSize
import com.weldato.famileo.utils.smallSize as setSmallSize
import com.weldato.korian.R
import eu.davidea.flexibleadapter.FlexibleAdapter
import eu.davidea.flexibleadapter.items.AbstractFlexibleItem
import eu.davidea.flexibleadapter.items.IFlexible
import eu.davidea.viewholders.FlexibleViewHolder
import kotlinx.android.synthetic.main.item_generic_menu.view.*

open class GenericMenuItem(
        private val type: MenuType,
        private val title: String,
        private val icon: Drawable?,
        private val info: String? = null
) : AbstractFlexibleItem<GenericMenuItem.GenericMenuHolder>() {

    override fun getLayoutRes(): Int = R.layout.item_generic_menu

    fun getType() = type

    override fun createViewHolder(view: View, adapter: FlexibleAdapter<IFlexible<RecyclerView.ViewHolder>>): GenericMenuHolder = GenericMenuHolder(view, adapter)

    // Two items with the same title and an equal icon are equal even if their type or info differ;
    // anything that is not a GenericMenuItem gives false.
    override fun equals(other: Any?): Boolean {
        (other as? GenericMenuItem)?.let {
            return it.title == this.title && it.icon == this.icon
        }
        return false
    }

    // Uses the same two fields as equals, so equal items hash alike; a null icon adds 0.
    override fun hashCode(): Int {
        return title.hashCode() + (icon?.hashCode() ?: 0)
    }

    override fun bindViewHolder(adapter: FlexibleAdapter<IFlexible<RecyclerView.ViewHolder>>, holder: GenericMenuHolder, position: Int, payloads: MutableList<Any>?) {
        holder.titleView.setMediumSize()
        holder.titleView.text = title
        holder.imageView.setImageDrawable(icon)

        // The selected entry swaps the text and background colours
        val selectedColor = ContextCompat.getColor(holder.itemView.context, R.color.secondary)
        val unselectedColor = ContextCompat.getColor(holder.itemView.context, R.color.menu)
        // Example: with SelectedMenu.selected set to GALLERY, the GALLERY row gets secondary text
        // and icon tint on a menu background, and every other row gets menu text on secondary.
        val textColor = if (type == SelectedMenu.selected) selectedColor else unselectedColor
        val backgroundColor = if (type == SelectedMenu.selected) unselectedColor else selectedColor

        holder.imageView.setColorFilter(textColor)
        holder.titleView.setTextColor(textColor)
        holder.itemView.setBackgroundColor(backgroundColor)
        // The badge is restyled and shown or hidden on every bind, with GONE when info is null, so
        // a recycled holder never keeps the previous row's badge.
        holder.infoView.apply {
            setSmallSize()
            text = info
            setTextColor(ContextCompat.getColor(holder.itemView.context,
                    if (type == SelectedMenu.selected) R.color.menu_info_text_selected
                    else R.color.menu_info_text
            ))
            setBackgroundResource(if (type == SelectedMenu.selected)
                R.drawable.background_rounded_menu_info_selected
            else R.drawable.background_rounded_white)
            visibility = if (info != null) View.VISIBLE else View.GONE
        }
    }

    // Looks up the views once per holder so that later binds reuse them.
    class GenericMenuHolder(view: View, adapter: FlexibleAdapter<out IFlexible<*>>) : FlexibleViewHolder(view, adapter) {

        val titleView: TextView = itemView.menuTitle

        val imageView: ImageView = itemView.menuImage

        val infoView: TextView = itemView.infoTextView

    }

}
