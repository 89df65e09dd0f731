/*
 * A FlexibleAdapter row for picking the pads a post is duplicated into. Items are equal by pad id
 * alone, so the adapter matches rows across lists regardless of their checked flag. On bind, the
 * row checks whether the pad's last gazette date is later than the oldest post date. That result,
 * the badge's limit flag and the read-only flag select one of three modes. Read-only rows show a
 * fixed checked box. Limit or date rows hide the box and ignore taps. Selectable rows report
 * checkbox clicks to the listener, and a tap on the container is forwarded to the checkbox.
 */
package com.weldato.famileo.app.post.data

import android.view.View
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import app.navigation.ViewIds
import app.model.Member
import com.weldato.famileo.app.App
import com.weldato.famileo.service.Badge
import com.weldato.famileo.utils.date.IsoDateFormatter
import com.weldato.famileo.utils.loadProfile as loadPadImage
import com.weldato.korian.R
import eu.davidea.flexibleadapter.FlexibleAdapter
import eu.davidea.flexibleadapter.items.AbstractFlexibleItem
import eu.davidea.flexibleadapter.items.IFlexible
import eu.davidea.viewholders.FlexibleViewHolder
import java.util.Date

class PadDuplicationItem(
    private val pad: Member,
    private val isReadOnly: Boolean = false,
    private val isChecked: Boolean = false,
    private val oldestPostDate: Date? = null,
    private val postBadge: Badge? = null,
    private val listener: OnPadSelectedListener? = null
) : AbstractFlexibleItem<PadDuplicationItem.PadDuplicationViewHolder>() {

    /**
     * Called with the pad id on each checkbox click in selectable mode. The item's own isChecked
     * is fixed, so the owner must rebuild items to change the checked state shown on the next
     * bind.
     */
    interface OnPadSelectedListener {
        fun onPadSelected(padId: Long)
    }

    /**
     * Only padId takes part, matching hashCode below.
     */
    override fun equals(other: Any?): Boolean {
        return other is PadDuplicationItem && other.pad.padId == pad.padId
    }

    override fun hashCode(): Int {
        return pad.padId.hashCode()
    }

    override fun bindViewHolder(
        adapter: FlexibleAdapter<IFlexible<RecyclerView.ViewHolder>>,
        holder: PadDuplicationViewHolder,
        position: Int,
        payloads: MutableList<Any>?
    ) {
        // The date is parsed only when oldestPostDate was given. Otherwise it stays null and
        // isDateExceeded ends up false.
        val lastGazetteDate = if (oldestPostDate != null)
            IsoDateFormatter.createIsoDateTime().parse(pad.lastGazetteDate) else null

        // A last gazette date later than the oldest post date gives true. An equal date gives
        // false because after is strict.
        val isDateExceeded = lastGazetteDate?.let {
            it.after(oldestPostDate)
        } ?: false

        holder.padImage.loadPadImage(pad.padImage)
        holder.padName.text = pad.padName
        // Read-only rows never show a label. Otherwise the post-count limit takes precedence over
        // the date message. For example, postCountLimit 5 formats the plural for quantity 5 with
        // 5. A limit flag with a null postCountLimit yields an empty label.
        holder.limit.text = if (!isReadOnly && postBadge?.limitExceeded == true) {
            postBadge.postCountLimit?.let {
                App.instance.resources.getQuantityString(
                    R.plurals.pad_post_count_limit_reached, it, it
                )
            } ?: ""
        } else if (!isReadOnly && isDateExceeded) {
            App.instance.getString(R.string.new_message_duplication_date_too_old_in_the_past)
        } else {
            ""
        }
        // An empty label is removed from the layout rather than left as blank space.
        holder.limit.visibility = if (holder.limit.text.isNullOrEmpty()) View.GONE else View.VISIBLE

        holder.container.apply {

            holder.selectCheckBox.apply {
                // Branch order matters: read-only comes first, so a read-only row stays checked
                // and visible even if its limit or date is exceeded.
                when {
                    isReadOnly -> {
                        isChecked = true
                        isClickable = false
                        visibility = View.VISIBLE
                        // Rows are recycled, so every branch sets the container listener again to
                        // replace whatever an earlier bind attached.
                        holder.container.setOnClickListener(ReadOnlyClickListener)
                    }

                    postBadge?.limitExceeded == true -> {
                        visibility = View.GONE
                        holder.container.setOnClickListener(DisabledClickListener)
                    }

                    isDateExceeded -> {
                        visibility = View.GONE
                        holder.container.setOnClickListener(DisabledClickListener)
                    }

                    else -> {
                        isClickable = true
                        // The qualifier is needed because inside apply, a bare isChecked would
                        // refer to the CheckBox's own property.
                        isChecked = this@PadDuplicationItem.isChecked
                        setOnClickListener {
                            listener?.onPadSelected(pad.padId)
                        }
                        visibility = View.VISIBLE

                        holder.container.setOnClickListener {
                            // performClick toggles the box and runs its listener, so tapping the
                            // row and tapping the box behave the same.
                            holder.selectCheckBox.performClick()
                        }
                    }
                }
            }
        }
    }

    /**
     * Stateless singletons shared by all rows. They consume taps on inactive rows without doing
     * anything.
     */
    private object ReadOnlyClickListener : View.OnClickListener {
        override fun onClick(view: View?) { /* don't allow changes */
        }
    }

    private object DisabledClickListener : View.OnClickListener {
        override fun onClick(view: View?) { /* don't allow checking/unchecking */
        }
    }

    override fun createViewHolder(
        view: View,
        adapter: FlexibleAdapter<IFlexible<RecyclerView.ViewHolder>>
    ): PadDuplicationViewHolder {
        return PadDuplicationViewHolder(view, adapter)
    }

    class PadDuplicationViewHolder(view: View, adapter: FlexibleAdapter<out IFlexible<*>>) :
        FlexibleViewHolder(view, adapter) {
        /**
         * Each holder looks its views up once. Every bind then reuses them.
         */
        val container: ConstraintLayout = view.findViewById(ViewIds.container)
        val padImage: ImageView = view.findViewById(ViewIds.padImage)
        val padName: TextView = view.findViewById(ViewIds.padName)
        val limit: TextView = view.findViewById(ViewIds.limit)
        val selectCheckBox: CheckBox = view.findViewById(ViewIds.selectParamButton)
    }

    override fun getLayoutRes(): Int {
        return R.layout.item_pad_duplication
    }
}
