/*
 * Renders the wall's introductory post: a fixed layout whose five text views get the medium text
 * size, with the first part filled with the app name and a name line filled from the current pad.
 * The adapter builds a FirstPostHolder through createViewHolder and then calls bindViewHolder,
 * which queries the repository on each bind instead of keeping a copy.
 */
package com.weldato.famileo.app.wall.items

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.core.storage.cache.PadRepository
import com.weldato.famileo.app.App
import com.weldato.famileo.utils.mediumSize as setMediumSize
import com.weldato.korian.R
import eu.davidea.flexibleadapter.FlexibleAdapter
import eu.davidea.flexibleadapter.items.AbstractFlexibleItem
import eu.davidea.flexibleadapter.items.IFlexible
import eu.davidea.viewholders.FlexibleViewHolder
import kotlinx.android.synthetic.main.item_first_post.view.*

class FirstPostItem(private val padDao: PadRepository) : AbstractFlexibleItem<FirstPostItem.FirstPostHolder>() {
    override fun getLayoutRes(): Int {
        return R.layout.item_first_post
    }

    // Every FirstPostItem equals any other one, so the adapter treats a new instance as the item
    // already shown.
    override fun equals(other: Any?): Boolean {
        return other is FirstPostItem
    }

    // Returns the same hash for every instance, so it stays consistent with equals, which treats
    // all instances as equal.
    override fun hashCode(): Int = FirstPostItem::class.java.hashCode()

    override fun bindViewHolder(
        adapter: FlexibleAdapter<IFlexible<RecyclerView.ViewHolder>>,
        view: FirstPostHolder,
        position: Int,
        list: MutableList<Any>?
    ) {
        val application = App.instance
        view.part1View.setMediumSize()
        view.part2View.setMediumSize()
        view.part3View.setMediumSize()
        view.part4View.setMediumSize()
        view.padNameView.setMediumSize()

        // The app name is substituted into the part-one format string; part2 to part4 only get
        // their text size set here, not any text.
        val appName = application.getString(R.string.app_name)
        view.part1View.text = application.getString(R.string.wall_post_first_post_part1, appName)
        // Falls back to the generic relative string when there is no current pad or its padName is
        // null.
        view.padNameView.text = padDao.findCurrent()?.padName
            ?: application.getString(R.string.wall_post_first_post_relative)
    }

    override fun createViewHolder(view: View, adapter: FlexibleAdapter<IFlexible<RecyclerView.ViewHolder>>): FirstPostHolder {
        return FirstPostHolder(view, adapter)
    }

    class FirstPostHolder(view: View, adapter: FlexibleAdapter<out IFlexible<*>>) :
        FlexibleViewHolder(view, adapter) {
        val part1View: TextView = view.part1
        val part2View: TextView = view.part2
        val part3View: TextView = view.part3
        val part4View: TextView = view.part4
        val padNameView: TextView = view.padName
    }
}
