/*
 * Lets a FaqItemView report that it opened, along with its nesting level.
 */
package com.weldato.famileo.app.params.faq.containers

interface FaqItemListener {
    fun onItemExpanded(level: Int, view: FaqItemView)
}
