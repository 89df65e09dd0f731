/*
 * Binds the wall's sticky header: an optional gazette line plus two WallHeaderItem tabs for the
 * family and structure feeds with their unread counts, all taken from one HeaderInfo. The adapter
 * creates a HeaderHolder via createViewHolder and then calls bindViewHolder, which reads
 * headerInfo on every bind. Equality and hashing both delegate to HeaderInfo, so two headers match
 * exactly when all of its fields match.
 */
package com.weldato.famileo.app.wall.items

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.weldato.famileo.app.wall.containers.FeedScope
import com.weldato.famileo.app.wall.containers.WallHeaderItem
import com.weldato.famileo.utils.mediumSize as setMediumSize
import com.weldato.korian.R
import eu.davidea.flexibleadapter.FlexibleAdapter
import eu.davidea.flexibleadapter.items.AbstractHeaderItem
import eu.davidea.flexibleadapter.items.IFlexible
import eu.davidea.flexibleadapter.items.IHeader
import eu.davidea.viewholders.FlexibleViewHolder
import kotlinx.android.synthetic.main.header_wall.view.*

class HeaderItem(private var headerInfo: HeaderInfo) : AbstractHeaderItem<HeaderItem.HeaderHolder>(), IHeader<HeaderItem.HeaderHolder> {
    // Created as a sticky header holder
    class HeaderHolder(view: View, adapter: FlexibleAdapter<out IFlexible<*>>) : FlexibleViewHolder(view, adapter, true) {
        val gazetteInfoView: TextView = view.gazetteInfo
        val familyItemView: WallHeaderItem = view.familyItem
        val structureItemView: WallHeaderItem = view.structureItem
    }

    override fun getLayoutRes(): Int {
        return R.layout.header_wall
    }

    override fun bindViewHolder(
        adapter: FlexibleAdapter<IFlexible<RecyclerView.ViewHolder>>,
        view: HeaderHolder,
        position: Int,
        list: MutableList<Any>?
    ) {
        view.gazetteInfoView.setMediumSize()
        view.gazetteInfoView.text = headerInfo.gazetteInfo?.toDisplayText()
        // Visibility follows gazetteInfo itself, not the text computed on the line above.
        view.gazetteInfoView.visibility = if (headerInfo.gazetteInfo != null) View.VISIBLE else View.GONE

        with(view.familyItemView) {
            // firstInState is isFamilySelected here and its negation for the structure tab, so
            // exactly one of the two tabs is bound as selected.
            bindHeader(
                feedScope = FeedScope.Family,
                firstInState = headerInfo.isFamilySelected,
                containerCounter = headerInfo.nbUnreadPostsFamily
            )
            visibility = View.VISIBLE
        }
        with(view.structureItemView) {
            bindHeader(
                feedScope = FeedScope.Structure,
                firstInState = !headerInfo.isFamilySelected,
                containerCounter = headerInfo.nbUnreadPostsStructure
            )
            // The family tab is always shown; the structure tab only when hasStructure is true.
            visibility = if (headerInfo.hasStructure) View.VISIBLE else View.GONE
        }
    }

    override fun equals(other: Any?): Boolean {
        // A non-HeaderItem gives null on the left, which never equals the non-null headerInfo, so
        // the result is false.
        return (other as? HeaderItem)?.headerInfo == this.headerInfo
    }

    override fun createViewHolder(view: View, adapter: FlexibleAdapter<IFlexible<RecyclerView.ViewHolder>>): HeaderHolder = HeaderHolder(view, adapter)

    override fun hashCode(): Int {
        return headerInfo.hashCode()
    }
}
