package com.weldato.famileo.app.contacts

import android.view.View
import android.widget.ImageButton
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.weldato.famileo.utils.setMediumSize
import com.weldato.korian.R
import kotlinx.android.synthetic.main.item_contact.view.*

class ContactItem(val contact: String, private val listener: ContactItemListener?) : f.a.b.h.a<ContactItem.ContactHolder>() {

    // Always false, so no two items compare equal, even the same instance. hashCode still follows
    // the contact text.
    override fun equals(other: Any?): Boolean {
        return false
    }

    override fun hashCode(): Int {
        return contact.hashCode()
    }

    override fun d() = R.layout.item_contact
    override fun l(view: View, adapter: f.a.b.b<f.a.b.h.e_2<RecyclerView.ViewHolder>>) = ContactHolder(view, adapter)

    override fun s(adapter: f.a.b.b<f.a.b.h.e_2<RecyclerView.ViewHolder>>, holder: ContactHolder, position: Int, payloads: MutableList<Any>?) {
        holder.contactView.setMediumSize()
        holder.contactView.text = contact
        // The listener receives this exact item, so it can remove that one entry.
        holder.deleteButtonView.setOnClickListener {
            listener?.onContactClicked(this)
        }
    }

    class ContactHolder(view: View, adapter: f.a.b.b<out f.a.b.h.e_2<*>>) : f.a.c.b(view, adapter) {
        val contactView: TextView = view.contact
        val deleteButtonView: ImageButton = view.deleteButton
    }
}
