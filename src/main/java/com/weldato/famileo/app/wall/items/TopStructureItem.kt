/*
 * Renders the top card of a structure wall from a Member held in the item: structure name, email,
 * phone and image, with the email underlined through ViewUtils. Unlike a repository lookup, bind
 * reads only the pad passed to the constructor. Equality and hashing use pad.padId only, so items
 * for the same pad id match even if other Member fields differ.
 */
package com.weldato.famileo.app.wall.items

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.model.Member
import app.navigation.ViewUtils
import com.weldato.famileo.utils.loadWithPlaceholder
import com.weldato.famileo.utils.largeSize as setLargeSize
import com.weldato.famileo.utils.mediumSize as setMediumSize
import com.weldato.korian.R
import eu.davidea.flexibleadapter.FlexibleAdapter
import eu.davidea.flexibleadapter.items.AbstractFlexibleItem
import eu.davidea.flexibleadapter.items.IFlexible
import eu.davidea.viewholders.FlexibleViewHolder
import kotlinx.android.synthetic.main.item_top_structure_wall.view.*

class TopStructureItem(private val pad: Member) : AbstractFlexibleItem<TopStructureItem.TopStructureHolder>() {
    override fun getLayoutRes(): Int {
        return R.layout.item_top_structure_wall
    }

    override fun equals(other: Any?): Boolean {
        return (other as? TopStructureItem)?.pad?.padId == pad.padId
    }

    override fun hashCode(): Int {
        return pad.padId.hashCode()
    }

    override fun bindViewHolder(
        adapter: FlexibleAdapter<IFlexible<RecyclerView.ViewHolder>>,
        holder: TopStructureHolder,
        position: Int,
        payloads: MutableList<Any>?
    ) {
        holder.structureNameView.setLargeSize()
        holder.emailView.setMediumSize()
        holder.phoneNumberView.setMediumSize()
        holder.structureNameView.text = pad.structureName
        holder.emailView.text = pad.email
        holder.phoneNumberView.text = pad.phone
        // Uses structureLargeImage, falling back to structureImage when that is null; the
        // placeholder drawable is handed to loadWithPlaceholder alongside it.
        holder.structureImageView.loadWithPlaceholder(
            pad.structureLargeImage ?: pad.structureImage,
            R.drawable.placeholder_family_wall
        )
        // Underlining is applied on every bind, after the email text has been set.
        ViewUtils.underline(holder.emailView)
    }

    override fun createViewHolder(view: View, adapter: FlexibleAdapter<IFlexible<RecyclerView.ViewHolder>>): TopStructureHolder {
        return TopStructureHolder(view, adapter)
    }

    class TopStructureHolder(view: View, adapter: FlexibleAdapter<out IFlexible<*>>) : FlexibleViewHolder(view, adapter) {
        val structureImageView: ImageView = view.structureImage
        val structureNameView: TextView = view.structureName
        val emailView: TextView = view.email
        val phoneNumberView: TextView = view.phoneNumber
    }
}
