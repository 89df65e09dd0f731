/*
 * Builds a row for one child in the family list: name, photo and a birthday parsed from ISO form,
 * formatted as a medium locale date and placed in a profile_birthday sentence. Edit and delete
 * buttons appear only when the item is editable, and each reports the child's id to the
 * ChildActionListener. Identity rests on the child id.
 */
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
import com.weldato.famileo.utils.mediumSize as setMediumSize
import com.weldato.famileo.utils.smallSize as setSmallSize
import com.weldato.korian.R
import app.navigation.ViewIds
import app.model.Child
import app.utils.name
import eu.davidea.flexibleadapter.FlexibleAdapter
import eu.davidea.flexibleadapter.items.AbstractFlexibleItem
import eu.davidea.flexibleadapter.items.IFlexible
import eu.davidea.viewholders.FlexibleViewHolder

/**
 * isEditable is fixed for the item's lifetime; showing or hiding the buttons means building a new
 * item.
 */
class ChildItem(
    val child: Child,
    private val isEditable: Boolean,
    val listener: ChildActionListener?
) : AbstractFlexibleItem<ChildItem.ChildHolder>() {
    override fun getLayoutRes(): Int = R.layout.item_child

    override fun createViewHolder(view: View, adapter: FlexibleAdapter<IFlexible<RecyclerView.ViewHolder>>): ChildHolder {
        return ChildHolder(view, adapter)
    }

    override fun bindViewHolder(adapter: FlexibleAdapter<IFlexible<RecyclerView.ViewHolder>>, holder: ChildHolder, position: Int, payloads: List<Any>) {
        holder.nameView.setMediumSize()
        holder.birthdayView.setSmallSize()
        holder.nameView.text = child.name
        val date = IsoDateFormatter.createIsoDateTime().parse(child.birthday)
        // The locale-formatted date fills the profile_birthday string. This uses App.instance, not
        // the holder's context.
        holder.birthdayView.text = App.instance.getString(R.string.profile_birthday, LocaleDateFormatter.createMediumDate().format(date))
        holder.profileImageView.loadProfile(child.image)

        bindActions(holder)
    }

    private fun bindActions(holder: ChildHolder) {
        // GONE rather than INVISIBLE, so hidden buttons take no space in the row.
        holder.editButton.visibility = if (isEditable) View.VISIBLE else View.GONE
        holder.deleteButton.visibility = if (isEditable) View.VISIBLE else View.GONE

        // Listeners are attached even when the buttons are hidden; a null listener makes taps do
        // nothing.
        holder.editButton.setOnClickListener {
            listener?.onEditChild(child.id)
        }

        holder.deleteButton.setOnClickListener {
            listener?.onDeleteChild(child.id)
        }

    }

    /**
     * Two items for the same child id hash the same, in line with equals below.
     */
    override fun hashCode(): Int {
        return child.id.hashCode()
    }

    override fun equals(other: Any?): Boolean {
        // Compares against a Child rather than another ChildItem: equal when the ids match,
        // unequal for any other type or null.
        val otherChild = other as? Child ?: return false
        return otherChild.id == child.id
    }


    class ChildHolder(view: View, adapter: FlexibleAdapter<out IFlexible<*>>) : FlexibleViewHolder(view, adapter) {
        val profileImageView: ImageView = view.findViewById(ViewIds.profileImage)
        val nameView: TextView = view.findViewById(ViewIds.name)
        val birthdayView: TextView = view.findViewById(ViewIds.birthday)
        val editButton: ImageButton = view.findViewById(ViewIds.editButton)
        val deleteButton: ImageButton = view.findViewById(ViewIds.deleteButton)
    }
}
