/*
 * Shows one gazette as a list row with its creation date and a button that hands the document to a
 * listener. An item built with a null document stands for the "no gazette" row: it shows a fixed
 * message and hides the button. Identity rests on the document id, so the adapter can match rows
 * across updates.
 */
package com.weldato.famileo.app.gazette.list

import android.view.View
import android.widget.ImageButton
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.model.Document
import com.weldato.famileo.app.App
import com.weldato.famileo.utils.date.IsoDateFormatter
import com.weldato.famileo.utils.date.LocaleDateFormatter
import com.weldato.famileo.utils.mediumSize as setMediumSize
import com.weldato.korian.R
import eu.davidea.flexibleadapter.FlexibleAdapter
import eu.davidea.flexibleadapter.items.AbstractFlexibleItem
import eu.davidea.flexibleadapter.items.IFlexible
import eu.davidea.viewholders.FlexibleViewHolder
import kotlinx.android.synthetic.main.item_gazette.view.*

class GazetteItem(private val gazette: Document?, private val listener: GazetteListener?) : AbstractFlexibleItem<GazetteItem.GazetteHolder>() {

    // Equal only to another GazetteItem whose document has the same id. A placeholder item never
    // equals anything.
    override fun equals(other: Any?): Boolean {
        gazette?. let {
            val otherItem = other as? GazetteItem
            return otherItem?.gazette?.id == it.id
        } ?: return false
    }

    // Matches equals: items with the same id give the same hash, and placeholders give 0.
    override fun hashCode(): Int {
        return gazette?.id?.hashCode() ?: 0
    }

    override fun getLayoutRes() = R.layout.item_gazette
    override fun createViewHolder(view: View, adapter: FlexibleAdapter<IFlexible<RecyclerView.ViewHolder>>) = GazetteHolder(view, adapter)

    override fun bindViewHolder(adapter: FlexibleAdapter<IFlexible<RecyclerView.ViewHolder>>, holder: GazetteHolder, position: Int, payloads: MutableList<Any>?) {
        gazette?.let {
            holder.nameView.setMediumSize()

            // Parses the ISO timestamp and reformats it as a locale medium date. If parsing yields
            // null, the raw createdAtTz text is shown instead.
            val gazetteDate = IsoDateFormatter.createIsoDateTime().parse(it.createdAtTz)?.let {
                LocaleDateFormatter.createMediumDate().format(it)
            } ?: it.createdAtTz

            holder.nameView.text = App.instance.getString(R.string.gazette_content, gazetteDate)
            // Set every time because a recycled holder may have been hidden by a placeholder bind.
            holder.buttonView.visibility = View.VISIBLE
            holder.buttonView.setOnClickListener {
                listener?.onGazetteClick(gazette)
            }
        } ?: let {
            holder.nameView.text = App.instance.getString(R.string.gazette_no_gazette)
            holder.buttonView.visibility = View.GONE
        }
    }

    class GazetteHolder(view: View, adapter: FlexibleAdapter<out IFlexible<*>>) : FlexibleViewHolder(view, adapter) {
        val nameView: TextView = view.gazetteName
        val buttonView: ImageButton = view.gazetteButton
    }
}
