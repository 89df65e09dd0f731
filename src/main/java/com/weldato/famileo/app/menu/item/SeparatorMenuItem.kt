/*
 * A divider row in the menu that inflates item_separator and binds no data, so its holder adds
 * nothing to FlexibleViewHolder.
 */
package com.weldato.famileo.app.menu.item

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.weldato.korian.R
import eu.davidea.flexibleadapter.FlexibleAdapter
import eu.davidea.flexibleadapter.items.AbstractFlexibleItem
import eu.davidea.flexibleadapter.items.IFlexible
import eu.davidea.viewholders.FlexibleViewHolder

class SeparatorMenuItem : AbstractFlexibleItem<SeparatorMenuItem.SeparatorMenuHolder>() {

    override fun getLayoutRes(): Int = R.layout.item_separator

    override fun createViewHolder(view: View, adapter: FlexibleAdapter<IFlexible<RecyclerView.ViewHolder>>): SeparatorMenuHolder = SeparatorMenuHolder(view, adapter)

    /**
     * Returns false for every argument, itself included, so a separator never equals any item, not
     * even another separator.
     */
    override fun equals(other: Any?): Boolean = false

    override fun bindViewHolder(adapter: FlexibleAdapter<IFlexible<RecyclerView.ViewHolder>>, holder: SeparatorMenuHolder, position: Int, payloads: MutableList<Any>?) {

    }

    class SeparatorMenuHolder(view: View, adapter: FlexibleAdapter<out IFlexible<*>>) : FlexibleViewHolder(view, adapter)

}
