package com.weldato.famileo.app.family.children.edition.containers.childitems

import android.view.View
import android.widget.ImageButton
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.weldato.famileo.app.child.edition.form.viewmodel.ChildEditionCallback
import com.weldato.famileo.utils.setMediumSize
import com.weldato.korian.R
import core.app.shared.ViewIds
import f.a.b.h.e_2

/**
 * The listener may be null; clicks on the add button then do nothing.
 */
class AddChildItem(val listener: ChildEditionCallback?) : f.a.b.h.a<AddChildItem.AddChildHolder>() {
    override fun d(): Int = R.layout.item_new_child

    override fun l(view: View, adapter: f.a.b.b<e_2<RecyclerView.ViewHolder>>): AddChildHolder {
        return AddChildHolder(view, adapter)
    }

    override fun s(adapter: f.a.b.b<e_2<RecyclerView.ViewHolder>>, holder: AddChildHolder, position: Int, payloads: List<Any>) {
        holder.textView.setMediumSize()
        // The click listener is set again on every bind, so a reused button always calls this
        // item's listener.
        holder.addButton.setOnClickListener {
            listener?.onChildRetry()
        }

    }

    /**
     * Always false, so this item never compares equal to any object, including itself.
     */
    override fun equals(other: Any?): Boolean {
        return false
    }

    class AddChildHolder(view: View, adapter: f.a.b.b<out e_2<*>>) : f.a.c.b(view, adapter) {
        val textView: TextView = view.findViewById(ViewIds.textView)
        val addButton: ImageButton = view.findViewById(ViewIds.addButton)
    }
}
