/*
 * Builds a row showing another existing child (photo, name and a birthday as a medium locale
 * date), plus a button whose tap hands that child to the edition callback's onChildUpdate. Binding
 * parses the stored ISO birthday before formatting it, and the button label depends on the child's
 * sex. Holder views are looked up once at creation and refilled on each bind.
 */
package com.weldato.famileo.app.family.children.edition.containers.childitems

import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.weldato.famileo.app.child.edition.form.viewmodel.ChildEditionCallback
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

class OtherChildItem(
    val child: Child,
    private val listener: ChildEditionCallback?
) : AbstractFlexibleItem<OtherChildItem.OtherChildHolder>() {

    override fun equals(other: Any?): Boolean {
        // Equality is tested against a Child, not another OtherChildItem: it holds when the ids
        // match, and any other type or null is unequal.
        val otherChild = other as? Child ?: return false
        return otherChild.id == child.id
    }

    override fun getLayoutRes(): Int = R.layout.item_other_child

    override fun createViewHolder(view: View, adapter: FlexibleAdapter<IFlexible<RecyclerView.ViewHolder>>): OtherChildHolder {
        return OtherChildHolder(view, adapter)
    }

    override fun bindViewHolder(adapter: FlexibleAdapter<IFlexible<RecyclerView.ViewHolder>>, holder: OtherChildHolder, position: Int, payloads: List<Any>) {
        holder.nameView.setMediumSize()
        holder.birthdayView.setSmallSize()
        holder.nameView.text = child.name
        // The birthday is read as an ISO date-time and then formatted as a medium date in the
        // device locale.
        val date = IsoDateFormatter.createIsoDateTime().parse(child.birthday)
        holder.birthdayView.text = LocaleDateFormatter.createMediumDate().format(date)
        holder.profileImage.loadProfile(child.image)
        holder.isHimButton.apply {
            // Only an explicit false picks the her label; any other value of male picks him.
            text = holder.itemView.context.getString(if (child.male == false) R.string.child_duplication_is_her else R.string.child_duplication_is_him)
            setOnClickListener {
                listener?.onChildUpdate(child)
            }
        }
    }

    class OtherChildHolder(
        view: View,
        adapter: FlexibleAdapter<out IFlexible<*>>
    ) : FlexibleViewHolder(view, adapter) {
        val profileImage : ImageView = view.findViewById(ViewIds.profileImage)
        val nameView: TextView = view.findViewById(ViewIds.name)
        val birthdayView: TextView = view.findViewById(ViewIds.birthday)
        /**
         * Outside the holder the button can be read but not reassigned.
         */
        var isHimButton: Button = view.findViewById(ViewIds.isHimButton)
            private set
    }
}
