/*
 * Renders the top card of a family wall for one pad: it looks the pad up by padId on each bind and
 * shows its large image, name and family code. The code stays hidden behind a button; tapping the
 * button swaps the two views, and a main-thread Handler swaps them back after a delay. Items are
 * identified by padId alone, so the adapter treats two items for the same pad as one.
 */
package com.weldato.famileo.app.wall.items

import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.core.storage.cache.PadRepository
import com.weldato.famileo.utils.loadWithPlaceholder
import com.weldato.famileo.utils.largeSize as setLargeSize
import com.weldato.famileo.utils.mediumSize as setMediumSize
import com.weldato.korian.R
import eu.davidea.flexibleadapter.FlexibleAdapter
import eu.davidea.flexibleadapter.items.AbstractFlexibleItem
import eu.davidea.flexibleadapter.items.IFlexible
import eu.davidea.viewholders.FlexibleViewHolder
import kotlinx.android.synthetic.main.item_top_wall.view.*

class TopPadItem(private val padId: Long, private val padDao: PadRepository) :
    AbstractFlexibleItem<TopPadItem.TopPadHolder>() {
    override fun getLayoutRes(): Int {
        return R.layout.item_top_wall
    }

    override fun equals(other: Any?): Boolean {
        // A non-TopPadItem yields null, which never equals the Long padId, so the result is false.
        return (other as? TopPadItem)?.padId == padId
    }

    override fun hashCode(): Int {
        return padId.hashCode()
    }

    override fun bindViewHolder(
        adapter: FlexibleAdapter<IFlexible<RecyclerView.ViewHolder>>,
        view: TopPadHolder,
        position: Int,
        list: MutableList<Any>?
    ) {
        // When the repository has no pad for padId, nothing below runs and the views are left as
        // they were.
        val persistedPad = padDao.findByIdent(padId)
        if (persistedPad != null) {
            view.padImageView.loadWithPlaceholder(
                persistedPad.padLargeImage,
                R.drawable.placeholder_family_wall
            )
            view.padNameView.setLargeSize()
            view.padNameView.text = persistedPad.padName
            view.codeValueView.setMediumSize()
            view.codeButtonView.setMediumSize()
            view.codeValueView.text = persistedPad.familyCode
            val button = view.codeButtonView
            // Shows the family code in place of the button, then hides it again
            button.setOnClickListener {
                // INVISIBLE rather than GONE keeps both views' space, so the swap does not shift
                // the layout.
                button.visibility = View.INVISIBLE
                view.codeValueView.visibility = View.VISIBLE
                // Delay 10 seconds on button click
                Handler(Looper.getMainLooper()).postDelayed({
                    button.visibility = View.VISIBLE
                    view.codeValueView.visibility = View.INVISIBLE
                }, 10000)
            }
        }
    }

    override fun createViewHolder(view: View, adapter: FlexibleAdapter<IFlexible<RecyclerView.ViewHolder>>): TopPadHolder {
        return TopPadHolder(view, adapter)
    }

    class TopPadHolder(view: View, adapter: FlexibleAdapter<out IFlexible<*>>) :
        FlexibleViewHolder(view, adapter) {
        val padImageView: ImageView = view.padImage
        val padNameView: TextView = view.padName
        val codeValueView: TextView = view.codeValue
        val codeButtonView: TextView = view.codeButton
    }
}
