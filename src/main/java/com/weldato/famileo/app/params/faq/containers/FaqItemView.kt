/*
 * One expandable FAQ row. It shows either a text description or, when there is no text, a nested
 * list of child rows that is built on each expansion and dropped on collapse. Clicking the row
 * toggles it, and every expansion is reported to the listener with the row's level so the owner
 * can collapse its siblings. A non-empty openItems list reopens the row when it is attached and is
 * passed down to the children, so a stored path is restored.
 */
package com.weldato.famileo.app.params.faq.containers

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import app.navigation.StringUtils
import com.weldato.famileo.app.faq.model.FaqItem
import com.weldato.famileo.utils.loadWithPlaceholder
import com.weldato.famileo.utils.mediumSize as setMediumSize
import com.weldato.korian.R
import kotlinx.android.synthetic.main.view_faq.view.*

class FaqItemView(context: Context, attrs: AttributeSet?) :
    ConstraintLayout(context, attrs) {

    lateinit var item: FaqItem
    var level = 1

    private var isExpanded = false
    private var hasDescription = false
    private lateinit var listener: FaqItemListener
    private var openItems: List<String> = emptyList()

    init {
        LayoutInflater.from(context).inflate(R.layout.view_faq, this)
    }

    // The indicator is rotated first because rotateIndicator reads isExpanded to choose its target
    // angle.
    private fun toggle() {
        rotateIndicator()
        if (isExpanded) {
            collapseContent()
        } else {
            expand()
        }
    }

    private fun rotateIndicator() {
        if (imageView.visibility == View.VISIBLE) {
            // An expanded row turns back to 0 degrees and a closed one turns to 90. A row with an
            // icon has its indicator hidden, so nothing rotates.
            val deg = if (isExpanded) 0.0 else 90.0
            imageView.animate().rotation(deg.toFloat()).start()
        }
    }

    fun collapseIfOpen() {
        if (isExpanded) {
            rotateIndicator()
            collapseContent()
        }
    }

    private fun collapseContent() {
        if (hasDescription) {
            descriptionTextView.visibility = View.GONE
        } else {
            // Child rows are discarded here, so a collapsed branch loses its open state and is
            // rebuilt by the next expand.
            linear.removeAllViews()
        }
        isExpanded = false
    }

    fun bind(item: FaqItem, level: Int = 1, listener: FaqItemListener, openItems: List<String>) {
        this.item = item
        this.level = level
        this.listener = listener
        this.openItems = openItems

        textView.setMediumSize()
        descriptionTextView.setMediumSize()

        textView.text = item.name

        // Any non-null text makes this a description row, and its child items are then never
        // shown.
        item.text?.also {
            hasDescription = true
            descriptionTextView.text = StringUtils.toSpanned(it)
        }

        item.icon?.also {
            icon.loadWithPlaceholder(it)
            icon.visibility = View.VISIBLE
            imageView.visibility = View.GONE
        } ?: run {
            icon.visibility = View.GONE
            imageView.visibility = View.VISIBLE
        }

        itemLayout.setOnClickListener {
            toggle()
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()

        // Reopen this item if it was open before the content was rebuilt
        if (openItems.isNotEmpty() && openItems.contains(item.name)) {
            rotateIndicator()
            expand(openItems)
            // The list is cleared after use so a later reattach does not expand the row again.
            openItems = emptyList()
        }
    }

    fun expand(openItems: List<String> = emptyList()) {
        if (hasDescription) {
            descriptionTextView.visibility = View.VISIBLE
        } else {
            item.items?.forEach {
                val view = FaqItemView(context, null)
                view.bind(it, level = level + 1, listener = listener, openItems = openItems)
                linear.addView(view)
            }
        }

        isExpanded = true
        listener.onItemExpanded(level, this)
    }
}
