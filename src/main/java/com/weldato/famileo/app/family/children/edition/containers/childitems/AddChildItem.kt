/*
 * Builds the list row that offers to add a child: binding gives the label a medium text size and
 * wires the image button so each tap calls the callback's onChildRetry. With a null callback the
 * button does nothing on tap.
 */
package com.weldato.famileo.app.family.children.edition.containers.childitems

import android.view.View
import android.widget.ImageButton
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.weldato.famileo.app.child.edition.form.viewmodel.ChildEditionCallback
import com.weldato.famileo.utils.mediumSize as setMediumSize
import com.weldato.korian.R
import app.navigation.ViewIds
import eu.davidea.flexibleadapter.FlexibleAdapter
import eu.davidea.flexibleadapter.items.AbstractFlexibleItem
import eu.davidea.flexibleadapter.items.IFlexible
import eu.davidea.viewholders.FlexibleViewHolder

class AddChildItem(val listener: ChildEditionCallback?) : AbstractFlexibleItem<AddChildItem.AddChildHolder>() {
    override fun getLayoutRes(): Int = R.layout.item_new_child

    override fun createViewHolder(view: View, adapter: FlexibleAdapter<IFlexible<RecyclerView.ViewHolder>>): AddChildHolder {
        return AddChildHolder(view, adapter)
    }

    override fun bindViewHolder(adapter: FlexibleAdapter<IFlexible<RecyclerView.ViewHolder>>, holder: AddChildHolder, position: Int, payloads: List<Any>) {
        holder.textView.setMediumSize()
        // The click listener is replaced on every bind, so a recycled holder never keeps a
        // previous item's handler.
        holder.addButton.setOnClickListener {
            listener?.onChildRetry()
        }

    }

    /**
     * Never equal to anything, itself included, so equality lookups never match this row.
     */
    override fun equals(other: Any?): Boolean {
        return false
    }

    class AddChildHolder(view: View, adapter: FlexibleAdapter<out IFlexible<*>>) : FlexibleViewHolder(view, adapter) {
        val textView: TextView = view.findViewById(ViewIds.textView)
        val addButton: ImageButton = view.findViewById(ViewIds.addButton)
    }
}
