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
import com.weldato.famileo.utils.setMediumSize
import com.weldato.famileo.utils.setSmallSize
import com.weldato.korian.R
import core.app.shared.ViewIds
import app.model.Child
import core.app.shared.model.util.fullName
import f.a.b.h.e_2

class OtherChildItem(
    val child: Child,
    private val listener: ChildEditionCallback?
) : f.a.b.h.a<OtherChildItem.OtherChildHolder>() {

    /**
     * Matches only a Child with the same id, not another OtherChildItem; any other type gives
     * false.
     */
    override fun equals(other: Any?): Boolean {
        val otherChild = other as? Child ?: return false
        return otherChild.id == child.id
    }

    override fun d(): Int = R.layout.item_other_child

    override fun l(view: View, adapter: f.a.b.b<e_2<RecyclerView.ViewHolder>>): OtherChildHolder {
        return OtherChildHolder(view, adapter)
    }

    override fun s(adapter: f.a.b.b<e_2<RecyclerView.ViewHolder>>, holder: OtherChildHolder, position: Int, payloads: List<Any>) {
        holder.nameView.setMediumSize()
        holder.birthdayView.setSmallSize()
        holder.nameView.text = fullName(child)
        // The birthday is parsed as an ISO date, then shown in the device locale's format.
        val date = IsoDateFormatter.instance.date(child.birthday)
        holder.birthdayView.text = LocaleDateFormatter.instance.date(date)
        holder.profileImage.loadProfile(child.image)
        holder.isHimButton.apply {
            // Only an explicit false selects the "her" label; true and null both show "him".
            text = holder.itemView.context.getString(if (child.male == false) R.string.child_duplication_is_her else R.string.child_duplication_is_him)
            setOnClickListener {
                // Passes the whole child rather than its id.
                listener?.onChildUpdate(child)
            }
        }
    }

    class OtherChildHolder(
        view: View,
        adapter: f.a.b.b<out e_2<*>>
    ) : f.a.c.b(view, adapter) {
        val profileImage : ImageView = view.findViewById(ViewIds.profileImage)
        val nameView: TextView = view.findViewById(ViewIds.name)
        val birthdayView: TextView = view.findViewById(ViewIds.birthday)
        /**
         * Can be reassigned only from inside the holder.
         */
        var isHimButton: Button = view.findViewById(ViewIds.isHimButton)
            private set
    }
}
