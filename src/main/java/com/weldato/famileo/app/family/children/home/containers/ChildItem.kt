package com.weldato.famileo.app.family.children.home.containers

import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.weldato.famileo.app.App
import com.weldato.famileo.utils.date.IsoDateFormatter
import com.weldato.famileo.utils.date.LocaleDateFormatter
import com.weldato.famileo.utils.loadProfile
import com.weldato.famileo.utils.setMediumSize
import com.weldato.famileo.utils.setSmallSize
import com.weldato.korian.R
import core.app.shared.ViewIds
import app.model.Child
import core.app.shared.model.util.fullName
import f.a.b.h.e_2

/**
 * isEditable controls whether the edit and delete buttons are shown.
 */
class ChildItem(
    val child: Child,
    private val isEditable: Boolean,
    val listener: ChildActionListener?
) : f.a.b.h.a<ChildItem.ChildHolder>() {
    override fun d(): Int = R.layout.item_child

    override fun l(view: View, adapter: f.a.b.b<e_2<RecyclerView.ViewHolder>>): ChildHolder {
        return ChildHolder(view, adapter)
    }

    override fun s(adapter: f.a.b.b<e_2<RecyclerView.ViewHolder>>, holder: ChildHolder, position: Int, payloads: List<Any>) {
        holder.nameView.setMediumSize()
        holder.birthdayView.setSmallSize()
        holder.nameView.text = fullName(child)
        val date = IsoDateFormatter.instance.date(child.birthday)
        // The locale-formatted date fills the profile_birthday string. This uses App.context, not
        // the holder's context.
        holder.birthdayView.text = App.context.getString(R.string.profile_birthday, LocaleDateFormatter.instance.date(date))
        holder.profileImageView.loadProfile(child.image)

        bindActions(holder)
    }

    private fun bindActions(holder: ChildHolder) {
        // GONE rather than INVISIBLE, so the hidden buttons take no space. Their click listeners
        // are still set below.
        holder.editButton.visibility = if (isEditable) View.VISIBLE else View.GONE
        holder.deleteButton.visibility = if (isEditable) View.VISIBLE else View.GONE

        holder.editButton.setOnClickListener {
            listener?.onEditChild(child.id)
        }

        holder.deleteButton.setOnClickListener {
            listener?.onDeleteChild(child.id)
        }

    }

    /**
     * The hash is taken from the child id, in line with equals, which compares ids.
     */
    override fun hashCode(): Int {
        return child.id.hashCode()
    }

    /**
     * True only for a Child with the same id; another ChildItem never matches.
     */
    override fun equals(other: Any?): Boolean {
        val otherChild = other as? Child ?: return false
        return otherChild.id == child.id
    }


    class ChildHolder(view: View, adapter: f.a.b.b<out e_2<*>>) : f.a.c.b(view, adapter) {
        val profileImageView: ImageView = view.findViewById(ViewIds.profileImage)
        val nameView: TextView = view.findViewById(ViewIds.name)
        val birthdayView: TextView = view.findViewById(ViewIds.birthday)
        val editButton: ImageButton = view.findViewById(ViewIds.editButton)
        val deleteButton: ImageButton = view.findViewById(ViewIds.deleteButton)
    }
}
