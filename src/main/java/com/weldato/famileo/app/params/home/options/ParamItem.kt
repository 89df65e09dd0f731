/*
 * Turns one Param into a row of the settings list. bindViewHolder writes the localized title from
 * the entry type and wires the row's select button to the listener. The layout
 * item_support_and_param must contain the views with ids title and selectParamButton, because the
 * view holder looks them up once when it is created.
 */
package com.weldato.famileo.app.params.home.options

import android.view.View
import android.widget.ImageButton
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.weldato.famileo.app.App
import com.weldato.famileo.utils.mediumSize as setMediumSize
import com.weldato.korian.R
import eu.davidea.flexibleadapter.FlexibleAdapter
import eu.davidea.flexibleadapter.items.AbstractFlexibleItem
import eu.davidea.flexibleadapter.items.IFlexible
import eu.davidea.viewholders.FlexibleViewHolder

class ParamItem(private val param: Param, private val listener: ParamListener?) :
    AbstractFlexibleItem<ParamItem.ParamItemViewHolder>() {

    override fun bindViewHolder(adapter: FlexibleAdapter<IFlexible<RecyclerView.ViewHolder>>, holder: ParamItemViewHolder, position: Int, payloads: MutableList<Any>?) {
        holder.titleView.setMediumSize()
        // The text comes from the application's resources rather than the holder's context, using
        // the string chosen by ParamType.getTitleRes.
        holder.titleView.text = App.instance.resources.getString(param.type.getTitleRes())
        // The click listener is set again on every bind, so a recycled holder always reports this
        // item's Param; with a null listener the tap is ignored.
        holder.selectButton.setOnClickListener { listener?.onParamSelected(param) }
    }

    override fun createViewHolder(view: View, adapter: FlexibleAdapter<IFlexible<RecyclerView.ViewHolder>>): ParamItemViewHolder =
        ParamItemViewHolder(view, adapter)

    override fun getLayoutRes(): Int = R.layout.item_support_and_param

    class ParamItemViewHolder(view: View, adapter: FlexibleAdapter<out IFlexible<*>>) : FlexibleViewHolder(view, adapter) {
        /**
         * Assigning a missing view to these non-null properties throws when the holder is created.
         */
        val titleView: TextView = view.findViewById(R.id.title)
        val selectButton: ImageButton = view.findViewById(R.id.selectParamButton)
    }

    override fun hashCode(): Int {
        return param.type.hashCode()
    }

    override fun equals(other: Any?): Boolean {
        return false
    }
}
