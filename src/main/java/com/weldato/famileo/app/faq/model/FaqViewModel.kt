/*
 * Loads the FAQ tree once, when the model is created, and publishes it through faqsLiveData. The
 * raw response is a map whose numeric-string keys hold entry objects. collectNumberedEntries picks
 * those entries out, and parseFaqItem turns each one into a FaqItem, recursing into the entry's
 * own numeric keys to build its children. Top-level and nested lists are both sorted by
 * identifier. A failed request publishes an empty list.
 */
package com.weldato.famileo.app.faq.model

import android.annotation.SuppressLint
import androidx.lifecycle.MutableLiveData
import com.weldato.famileo.app.PostViewModel
import com.uber.autodispose.autoDispose
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class FaqViewModel: PostViewModel() {
    val faqsLiveData: MutableLiveData<List<FaqItem>> = MutableLiveData()

    var faqs: MutableList<FaqItem> = ArrayList()

    init {
        loadFaqs()
    }

    @SuppressLint("CheckResult")
    private fun loadFaqs() {
        apiService.getFaqs()
            .map {
                collectNumberedEntries(it)
                    .mapNotNull { jsonMap -> parseFaqItem(jsonMap) }
            }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .autoDispose(this)
            .subscribe({
                faqsLiveData.postValue(it.sortedBy { faqItem -> faqItem.identifier })
            }, {
                faqsLiveData.postValue(emptyList())
            })
    }

    // Entries whose key is a number hold the nested FAQ objects.
    private fun collectNumberedEntries(map: Map<String, Any?>): List<Map<String, Any?>> {
        // Keys are sorted as strings, so "10" comes before "2", and callers re-sort by identifier
        // afterwards. Non-numeric keys are skipped, as are values under numeric keys that are not
        // maps.
        return map.keys.sorted().mapNotNull { key ->
            key.toIntOrNull()?.let { map[key] as? Map<String, Any?> }
        }
    }

    private fun parseFaqItem(jsonMap: Map<String, Any?>): FaqItem? {
        // An entry without a numeric id is dropped, along with all of its children.
        val id = (jsonMap["id"] as? Number)?.toInt() ?: return null
        val nestedItems = collectNumberedEntries(jsonMap)
            .mapNotNull { parseFaqItem(it) }
            .takeIf { it.isNotEmpty() }
            ?.sortedBy { it.identifier }

        return FaqItem(
            identifier = id,
            name = jsonMap["name"] as? String,
            text = jsonMap["text"] as? String,
            icon = jsonMap["icon_file_name"] as? String,
            items = nestedItems,
        )
    }
}
