/*
 * Shows a fixed marker item on the wall whose only binding step applies the medium text size to
 * its single text view. All instances are equal and share one hash code, so the adapter treats any
 * new GazetteLimitItem as the one already shown.
 */
package com.weldato.famileo.app.wall.items

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.weldato.famileo.utils.mediumSize as setMediumSize
import com.weldato.korian.R
import eu.davidea.flexibleadapter.FlexibleAdapter
import eu.davidea.flexibleadapter.items.AbstractFlexibleItem
import eu.davidea.flexibleadapter.items.IFlexible
import eu.davidea.viewholders.FlexibleViewHolder
import kotlinx.android.synthetic.main.item_gazette_limit.view.*

class GazetteLimitItem : AbstractFlexibleItem<GazetteLimitItem.GazetteLimitHolder>() {
    override fun getLayoutRes(): Int {
        return R.layout.item_gazette_limit
    }

    override fun bindViewHolder(
        adapter: FlexibleAdapter<IFlexible<RecyclerView.ViewHolder>>,
        holder: GazetteLimitHolder,
        position: Int,
        payloads: MutableList<Any>?
    ) {
        holder.gazetteLimitView.setMediumSize()
    }

    override fun createViewHolder(view: View, adapter: FlexibleAdapter<IFlexible<RecyclerView.ViewHolder>>): GazetteLimitHolder {
        return GazetteLimitHolder(view, adapter)
    }

    override fun equals(other: Any?): Boolean {
        return other is GazetteLimitItem
    }

    // The class hash gives every instance the same value, which keeps hashCode consistent with
    // equals.
    override fun hashCode(): Int {
        return GazetteLimitItem::class.java.hashCode()
    }

    class GazetteLimitHolder(view: View, adapter: FlexibleAdapter<out IFlexible<*>>) : FlexibleViewHolder(view, adapter) {
        val gazetteLimitView: TextView = view.gazetteLimit
    }
}
