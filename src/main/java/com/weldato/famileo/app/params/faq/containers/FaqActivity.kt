/*
 * Shows a two-stage FAQ. Items from FaqViewModel fill a spinner, and picking one renders that
 * item's children as expandable FaqItemView rows. Each row reports its expansions back through
 * onItemExpanded, which keeps viewModel.faqs as the chain of open items and collapses the other
 * rows on the same level. That chain is passed to newly built rows as names, so a rebuilt tree
 * reopens the same path.
 */
package com.weldato.famileo.app.params.faq.containers

import android.os.Bundle
import android.view.View
import androidx.core.view.children
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import app.navigation.toast as showToast
import com.weldato.famileo.app.BaseMenuActivity
import com.weldato.famileo.app.faq.model.FaqItem
import com.weldato.famileo.app.faq.model.FaqViewModel
import com.weldato.famileo.utils.largeSize as setLargeSize
import com.weldato.famileo.utils.mediumSize as setMediumSize
import com.weldato.korian.R
import kotlinx.android.synthetic.main.activity_faq.*

class FaqActivity : BaseMenuActivity(), FaqItemListener {

    private lateinit var viewModel: FaqViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        inflateContent(R.layout.activity_faq)
        observeViewModel()
        setActionBarTitle(getString(R.string.params_faq_title))
        subtitle.setLargeSize()
        padTitle.setMediumSize()
    }

    fun observeViewModel() {
        viewModel = ViewModelProvider(this, FaqViewModelFactory()).get(FaqViewModel::class.java)

        // An empty list is treated as a load failure and shown as a toast, and the loader is
        // dismissed in both cases.
        viewModel.faqsLiveData.observe(this) { items: List<FaqItem> ->
            if (items.isEmpty()) {
                showToast(this, getString(R.string.generic_error_message))
            } else {
                setupPadSpinner(items)
            }

            dismissLoader()
        }
    }

    private fun renderChildren(item: FaqItem) {
        linear.removeAllViews()
        item.items?.forEach { i ->
            val subview = FaqItemView(this, null)
            // mapNotNull builds a new list of names, so resetting viewModel.faqs while these rows
            // reopen does not change what they were given.
            subview.bind(i, level = 1, listener = this, openItems = viewModel.faqs.mapNotNull { it.name })
            linear.addView(subview)
        }
    }

    private fun setupPadSpinner(items: List<FaqItem>) {

        // Keys are identifiers in the items' order, and a null name is shown as an empty string.
        // associate keeps the last item when identifiers repeat.
        val choices = LinkedHashMap<Any, String>(items.associate { it.identifier to (it.name ?: "") })
        padSpinner.visibility = View.VISIBLE
        padSpinner.populate(getString(R.string.params_faq_pad_placeholder), choices)

        padSpinner.key.observe(this) { key ->
            items.firstOrNull { key is Int && it.identifier == key }?.let {
                renderChildren(it)
            }
        }
    }

    override fun onItemExpanded(level: Int, exceptView: FaqItemView) {
        if (level == 1) {
            // Opening a level-1 item starts a new chain. For example, with faqs [A, B], opening C
            // on level 1 leaves [C].
            viewModel.faqs = mutableListOf()
        }
        viewModel.faqs.add(exceptView.item)

        val subviews = mutableListOf<FaqItemView>()
        subviews.addAll(linear.children.mapNotNull { it as? FaqItemView }.toList())
        // Looping over a copy lets descendants be appended to subviews without changing the list
        // being iterated.
        subviews.toMutableList().forEach {
            subviews.addAll(it.subviews())
        }

        // Only one item per level stays open
        subviews.forEach {
            // Rows are matched by level alone, so a row on the same level in any branch is closed.
            if (it != exceptView && level == it.level) {
                if (viewModel.faqs.contains(it.item)) {
                    viewModel.faqs.remove(it.item)
                }
                it.collapseIfOpen()
            }
        }

        exceptView.parent.requestChildFocus(exceptView, exceptView)
    }

    class FaqViewModelFactory : ViewModelProvider.Factory {
        override fun <T : ViewModel?> create(aClass: Class<T>): T {
            // The requested class is ignored, and a new FaqViewModel is always returned.
            return FaqViewModel() as T
        }
    }

}
