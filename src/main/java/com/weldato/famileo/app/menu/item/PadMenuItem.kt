/*
 * Shows a pad, held as a Member, as a menu row with its name and profile image. The adapter
 * inflates item_pad_menu and builds a PadMenuHolder that keeps the image and name views, and
 * bindViewHolder fills them. Every pad row is coloured as selected when the shared
 * SelectedMenu.selected is PAD, because no pad id is checked there. Equality and hashing follow
 * padId.
 */
package com.weldato.famileo.app.menu.item

import android.graphics.Color
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import app.model.Member
import com.weldato.famileo.app.menu.SelectedMenu
import com.weldato.famileo.utils.loadProfile as loadMenuImage
import com.weldato.famileo.utils.mediumSize as setMediumSize
import com.weldato.korian.R
import eu.davidea.flexibleadapter.FlexibleAdapter
import eu.davidea.flexibleadapter.items.AbstractFlexibleItem
import eu.davidea.flexibleadapter.items.IFlexible
import eu.davidea.viewholders.FlexibleViewHolder
import kotlinx.android.synthetic.main.item_pad_menu.view.*
import java.util.Locale

class PadMenuItem(private val pad: Member): AbstractFlexibleItem<PadMenuItem.PadMenuHolder>() {

    override fun getLayoutRes(): Int = R.layout.item_pad_menu

    override fun createViewHolder(view: View, adapter: FlexibleAdapter<IFlexible<RecyclerView.ViewHolder>>): PadMenuHolder = PadMenuHolder(view, adapter)

    /**
     * Equality tests against a Member or another PadMenuItem and compares pad ids, so rows of one pad
     * match.
     */
    override fun equals(other: Any?): Boolean {
        if (other is PadMenuItem) return other.pad.padId == pad.padId
        (other as? Member)?.let {
            return it.padId == this.pad.padId
        }
        return false
    }

    /**
     * Hashes the same padId that equals compares, so items for one pad hash alike.
     */
    override fun hashCode(): Int = pad.padId.hashCode()

    override fun bindViewHolder(adapter: FlexibleAdapter<IFlexible<RecyclerView.ViewHolder>>, holder: PadMenuHolder, position: Int, payloads: MutableList<Any>?) {
        // Clears the content view's background first; the row colour is set on itemView below.
        holder.contentView.setBackgroundColor(Color.TRANSPARENT)
        holder.nameView.setMediumSize()
        // A null padName leaves the text null; otherwise the first letter is uppercased using
        // French locale rules.
        holder.nameView.text = pad.padName?.capitalize(Locale.FRANCE)
        holder.imageView.loadMenuImage(pad.padImage)

        val selectedColor = ContextCompat.getColor(holder.itemView.context, R.color.secondary)
        val unselectedColor = ContextCompat.getColor(holder.itemView.context, R.color.menu)
        val textColor = if (MenuType.PAD == SelectedMenu.selected) selectedColor else unselectedColor
        val backgroundColor = if (MenuType.PAD == SelectedMenu.selected) unselectedColor else selectedColor

        holder.nameView.setTextColor(textColor)
        holder.itemView.setBackgroundColor(backgroundColor)
    }

    class PadMenuHolder(view: View, adapter: FlexibleAdapter<out IFlexible<*>>) : FlexibleViewHolder(view, adapter) {
        val imageView: ImageView = view.padImage
        val nameView: TextView = view.padName
    }

}
