/*
 * Collects a row's direct child rows, then recurses into each one while looping over a copy, so
 * results can be appended during the loop.
 */
package com.weldato.famileo.app.params.faq.containers

import androidx.core.view.children
import kotlinx.android.synthetic.main.view_faq.view.*

// All nested item views, at every depth
internal fun FaqItemView.subviews(): List<FaqItemView> {
    val subviews = mutableListOf<FaqItemView>()

    subviews.addAll(linear.children.mapNotNull { it as? FaqItemView }.toList())
    subviews.toMutableList().forEach { subview ->
        subviews.addAll(subview.subviews())
    }

    return subviews
}
