/*
 * Shows one event as a row in a FlexibleAdapter list. The adapter inflates item_event,
 * createViewHolder wraps it in a holder that finds the title and date views once, and
 * bindViewHolder fills those views each time the row is shown. Equality and hashing use only the
 * event id, so two binders for the same id count as the same item.
 */
package com.weldato.famileo.app.events.list

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.weldato.famileo.utils.largeSize as setLargeSize
import com.weldato.famileo.utils.mediumSize as setMediumSize
import com.weldato.korian.R
import app.navigation.ViewIds
import app.model.Event
import app.navigation.html
import eu.davidea.flexibleadapter.FlexibleAdapter
import eu.davidea.flexibleadapter.items.AbstractFlexibleItem
import eu.davidea.flexibleadapter.items.IFlexible
import eu.davidea.viewholders.FlexibleViewHolder

class EventItemBinder(private val event: Event) : AbstractFlexibleItem<EventItemBinder.EventViewHolder>() {

    class EventViewHolder(view: View, adapter: FlexibleAdapter<out IFlexible<*>>) : FlexibleViewHolder(view, adapter) {
        val title: TextView = view.findViewById(ViewIds.title)
        val date: TextView = view.findViewById(ViewIds.date)
    }

    /**
     * equals and hashCode both use the id alone, so binders with the same id are equal even when
     * their label or dayDiff differ.
     */
    override fun equals(other: Any?) = other is EventItemBinder && other.event.id == event.id
    override fun hashCode() = event.id.hashCode()

    override fun bindViewHolder(adapter: FlexibleAdapter<IFlexible<RecyclerView.ViewHolder>>, holder: EventViewHolder, position: Int, payloads: MutableList<Any>?) {
        holder.title.apply {
            setLargeSize()
            text = event.label
        }

        holder.date.apply {
            setMediumSize()
            // dayDiff is a string that is parsed as a double and then cut toward zero, so "2.7"
            // gives 2 and "-0.5" gives 0. A null or unparsable value gives 0, which shows the
            // "today" text.
            val dayOffset = event.dayDiff?.toDoubleOrNull()?.toInt() ?: 0

            // Every branch receives dayOffset as its format argument. Any value other than 0 or 1
            // uses event_in_n_days, so 5 and -1 both land there.
            val dateString = holder.itemView.context.getString(when (dayOffset) {
                0 -> R.string.event_today
                1 -> R.string.event_tomorrow
                else -> R.string.event_in_n_days
            }, dayOffset)
            text = dateString.html
        }
    }

    override fun createViewHolder(view: View, adapter: FlexibleAdapter<IFlexible<RecyclerView.ViewHolder>>) = EventViewHolder(view, adapter)
    override fun getLayoutRes() = R.layout.item_event
}
