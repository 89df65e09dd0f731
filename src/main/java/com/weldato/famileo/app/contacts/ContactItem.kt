/*
 * Shows one contact string as a row in a flexible-adapter list, with a button that reports the row
 * back to a listener. The adapter asks for the layout, builds a ContactHolder on that layout's
 * views and binds the text and the click handler into it on each bind.
 */
package com.weldato.famileo.app.contacts

import android.view.View
import android.widget.ImageButton
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.weldato.famileo.utils.mediumSize as setMediumSize
import com.weldato.korian.R
import eu.davidea.flexibleadapter.FlexibleAdapter
import eu.davidea.flexibleadapter.items.AbstractFlexibleItem
import eu.davidea.flexibleadapter.items.IFlexible
import eu.davidea.viewholders.FlexibleViewHolder
import kotlinx.android.synthetic.main.item_contact.view.*

class ContactItem(val contact: String, private val listener: ContactItemListener?) : AbstractFlexibleItem<ContactItem.ContactHolder>() {

    // Returns false for any object, itself included, so the adapter never matches two items as the
    // same.
    override fun equals(other: Any?): Boolean {
        return false
    }

    override fun hashCode(): Int {
        return contact.hashCode()
    }

    override fun getLayoutRes() = R.layout.item_contact
    override fun createViewHolder(view: View, adapter: FlexibleAdapter<IFlexible<RecyclerView.ViewHolder>>) = ContactHolder(view, adapter)

    // Sets the text size before the text, then replaces the click handler, so a recycled holder
    // drops the handler of its previous item.
    override fun bindViewHolder(adapter: FlexibleAdapter<IFlexible<RecyclerView.ViewHolder>>, holder: ContactHolder, position: Int, payloads: MutableList<Any>?) {
        holder.contactView.setMediumSize()
        holder.contactView.text = contact
        // Passes this item, not just its text, so the listener can tell which row to act on; a
        // null listener makes the tap do nothing.
        holder.deleteButtonView.setOnClickListener {
            listener?.onContactClicked(this)
        }
    }

    class ContactHolder(view: View, adapter: FlexibleAdapter<out IFlexible<*>>) : FlexibleViewHolder(view, adapter) {
        val contactView: TextView = view.contact
        val deleteButtonView: ImageButton = view.deleteButton
    }
}
