package com.weldato.famileo.app.family.children.edition.containers.childitems

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.weldato.famileo.utils.setLargeSize
import com.weldato.korian.R
import core.app.shared.ViewIds
import f.a.b.h.e_2

class ChildTitleItem: f.a.b.h.a<ChildTitleItem.ChildTitleHolder>() {
    override fun d(): Int = R.layout.item_child_title

    /**
     * Every instance has the same hash, taken from the class.
     */
    override fun hashCode(): Int {
        return ChildTitleItem::class.java.hashCode()
    }

    /**
     * Always false, so two titles are never equal even though their hashes match.
     */
    override fun equals(other: Any?): Boolean {
        return false
    }

    override fun l(view: View, adapter: f.a.b.b<e_2<RecyclerView.ViewHolder>>): ChildTitleHolder {
        return ChildTitleHolder(view, adapter)
    }

    override fun s(adapter: f.a.b.b<e_2<RecyclerView.ViewHolder>>, holder: ChildTitleHolder, position: Int, payloads: List<Any>) {
        holder.titleView.setLargeSize()
    }

    class ChildTitleHolder(
        view: View,
        adapter: f.a.b.b<out e_2<*>>): f.a.c.b(view, adapter) {
            val titleView: TextView = view.findViewById(ViewIds.title)
    }
}
