/*
 * Builds a header row for the child list whose only binding work is giving the title view a large
 * text size; no text is set in code.
 */
package com.weldato.famileo.app.family.children.edition.containers.childitems

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.weldato.famileo.utils.largeSize as setLargeSize
import com.weldato.korian.R
import app.navigation.ViewIds
import eu.davidea.flexibleadapter.FlexibleAdapter
import eu.davidea.flexibleadapter.items.AbstractFlexibleItem
import eu.davidea.flexibleadapter.items.IFlexible
import eu.davidea.viewholders.FlexibleViewHolder

class ChildTitleItem: AbstractFlexibleItem<ChildTitleItem.ChildTitleHolder>() {
    override fun getLayoutRes(): Int = R.layout.item_child_title

    /**
     * Every instance shares one hash, taken from the class object.
     */
    override fun hashCode(): Int {
        return ChildTitleItem::class.java.hashCode()
    }

    /**
     * Always false, itself included: instances hash alike yet never compare equal, so equality
     * lookups never find this row.
     */
    override fun equals(other: Any?): Boolean {
        return false
    }

    override fun createViewHolder(view: View, adapter: FlexibleAdapter<IFlexible<RecyclerView.ViewHolder>>): ChildTitleHolder {
        return ChildTitleHolder(view, adapter)
    }

    override fun bindViewHolder(adapter: FlexibleAdapter<IFlexible<RecyclerView.ViewHolder>>, holder: ChildTitleHolder, position: Int, payloads: List<Any>) {
        holder.titleView.setLargeSize()
    }

    class ChildTitleHolder(
        view: View,
        adapter: FlexibleAdapter<out IFlexible<*>>): FlexibleViewHolder(view, adapter) {
            val titleView: TextView = view.findViewById(ViewIds.title)
    }
}
