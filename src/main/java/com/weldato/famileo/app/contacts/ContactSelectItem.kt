/*
 * Shows one address-book contact as a checkable list row and turns taps into selection callbacks.
 * When a row is ticked, a dialog lists all of the contact's phone numbers and emails. The row ends
 * up checked only after one of them is picked, and the listener gets the name with that value.
 * Unticking reports the name with null.
 */
package com.weldato.famileo.app.contacts

import android.content.Context
import android.view.View
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.weldato.famileo.utils.loadProfile
import com.weldato.famileo.utils.mediumSize as setMediumSize
import com.weldato.korian.R
import eu.davidea.flexibleadapter.FlexibleAdapter
import eu.davidea.flexibleadapter.items.AbstractFlexibleItem
import eu.davidea.flexibleadapter.items.IFlexible
import eu.davidea.viewholders.FlexibleViewHolder
import kotlinx.android.synthetic.main.item_user_contact.view.*

class ContactSelectItem(private val context: Context,
                        private val contact: Contact,
                        private val checked: Boolean,
                        private val selectionListener: ContactSelectionListener?) : AbstractFlexibleItem<ContactSelectItem.ContactSelectHolder>() {

    // Builds the choices as phone numbers first, then emails. For phones [a, b] and email [c],
    // picking index 2 sends c. Closing the dialog without a pick leaves the box unchecked and
    // sends nothing.
    private fun showContactOptions(contact: Contact, checkBox: CheckBox) {
        val alert = AlertDialog.Builder(context)
        val options: MutableList<String> = ArrayList()
        options.addAll(contact.phoneNumbers)
        options.addAll(contact.emails)
        alert.setItems(options.toTypedArray()) { dialog, which ->
            checkBox.isChecked = true
            selectionListener?.onContactSelected(contact.name, options[which])
        }
        alert.show()
    }

    // No item is ever equal to another, even itself, so the adapter treats every instance as new.
    override fun equals(other: Any?): Boolean {
        return false
    }

    override fun hashCode(): Int {
        return contact.name.hashCode()
    }

    override fun getLayoutRes() = R.layout.item_user_contact
    override fun createViewHolder(view: View, adapter: FlexibleAdapter<IFlexible<RecyclerView.ViewHolder>>) = ContactSelectHolder(view, adapter)

    override fun bindViewHolder(adapter: FlexibleAdapter<IFlexible<RecyclerView.ViewHolder>>, holder: ContactSelectHolder, position: Int, payloads: MutableList<Any>?) {
        holder.nameView.setMediumSize()
        holder.nameView.text = contact.name

        holder.avatarView.loadProfile(contact.photo)

        // Comes from the constructor value, which taps never change, so a rebind shows the state
        // the item was built with.
        holder.checkBox.isChecked = checked
        holder.checkBox.setOnClickListener {
            // The box has already toggled when this runs, so true means it was unchecked. It is
            // reset until an option is chosen.
            if (holder.checkBox.isChecked) { //to determine state before click
                holder.checkBox.isChecked = false
                showContactOptions(contact, holder.checkBox)
            } else {
                selectionListener?.onContactSelected(contact.name, null)
            }
        }

        // A tap anywhere on the row goes through the same checkbox logic.
        holder.container.setOnClickListener {
            holder.checkBox.performClick()
        }
    }

    class ContactSelectHolder(view: View, adapter: FlexibleAdapter<out IFlexible<*>>) : FlexibleViewHolder(view, adapter) {
        val container: ConstraintLayout = view.container
        val nameView: TextView = view.contact
        val checkBox: CheckBox = view.addButton
        var avatarView: ImageView = view.userImage
    }
}
