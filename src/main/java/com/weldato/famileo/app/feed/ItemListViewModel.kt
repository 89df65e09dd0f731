/*
 * Base for list screens. Subclasses build items in updateItems and publish them through
 * mutableItems. This class reads the published list back for two jobs: marking the shown posts as
 * read and finding the index of targetId. applyPendingSelection has to run after each publication,
 * since it only sees items.value.
 */
package com.weldato.famileo.app.feed

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.weldato.famileo.app.App
import com.weldato.famileo.app.PostViewModel
import com.weldato.famileo.app.common.post.PostItem
import eu.davidea.flexibleadapter.items.IFlexible
import java.util.Date

/**
 * A paged list of post items, the scroll target set once a post was written or edited, and the
 * read marking of the posts left on screen.
 */
abstract class ItemListViewModel(registerDevice: Boolean = false) : PostViewModel(registerDevice) {

    data class StateList(val items: List<IFlexible<*>>, val isTimerNeededAfterUpdate: Boolean)

    protected val mutableItems = MutableLiveData<StateList>()
    val items: LiveData<StateList>
        get() = mutableItems

    private val mutableSelectedIndex = MutableLiveData<Int?>()
    val selectedIndex: LiveData<Int?>
        get() = mutableSelectedIndex

    var pending: Boolean? = null
        /**
         * Renames the JVM setter so it does not clash with the setPending(Boolean?) function that
         * FeedViewModel declares.
         */
        @JvmName("assignPending") set
    var targetId: Long? = null
    var updatedAt: Date? = null
    var timerNeeded = false

    /**
     * Loads the next page.
     */
    abstract fun refresh()

    abstract fun updateItems(isRefresh: Boolean = false)

    /**
     * Marks the unread posts shown between [first] and [last] as read.
     */
    fun refreshRange(first: Int, last: Int) {
        val shown = items.value?.items.orEmpty()
        // getOrNull skips indices outside the list and the cast skips rows that are not posts.
        // Example: first 0 and last 3 over banner, header and two posts checks only the two posts.
        val unread = (first..last).mapNotNull { shown.getOrNull(it) as? PostItem }.filter { it.postData.isUnread }
        unread.forEach { App.cache.postRepository.updatePost(it.post) }
        // A redraw happens only when something was marked, so plain scrolling publishes no new
        // list.
        if (unread.isNotEmpty()) {
            updateItems()
        }
    }

    /**
     * Scrolls to the target post once it is among the items, then forgets it.
     */
    protected fun applyPendingSelection() {
        val id = targetId ?: return
        val index = items.value?.items.orEmpty().indexOfFirst { (it as? PostItem)?.postData?.id == id }
        // While the target is not in the list, targetId and timerNeeded stay set, so a later
        // updateItems can find it after more pages load.
        if (index >= 0) {
            targetId = null
            updatedAt = null
            timerNeeded = false
            mutableSelectedIndex.value = index
        }
    }
}
