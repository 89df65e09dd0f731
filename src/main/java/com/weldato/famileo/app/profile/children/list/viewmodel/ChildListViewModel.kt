/*
 * Loads one family member's children from the API and publishes them as list items in children.
 * Loading starts on construction and runs again after each successful delete. When familyId equals
 * the stored current user id, the fetched account is also saved to the local RealmStore and the
 * items are built in parent mode. A failed load or delete leaves children unchanged.
 */
package com.weldato.famileo.app.profile.children.list.viewmodel

import androidx.lifecycle.MutableLiveData
import com.weldato.famileo.app.PostViewModel
import com.weldato.famileo.app.family.children.home.containers.ChildActionListener
import com.weldato.famileo.app.family.children.home.containers.ChildItem
import com.weldato.famileo.utils.AppPreferences
import com.uber.autodispose.autoDispose
import app.core.storage.cache.RealmStore
import app.model.Child
import eu.davidea.flexibleadapter.items.IFlexible
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

class ChildListViewModel constructor(private val familyId: Long,private val database: RealmStore,var listener: ChildActionListener) :
    PostViewModel() {

    val children = MutableLiveData<List<IFlexible<*>>>()
    /**
     * Must stay declared above the init block, because Kotlin runs initializers in declaration
     * order and loadChildren would otherwise read this flag before it is set.
     */
    private val isCurrentUser = familyId == AppPreferences().currentUserId

    init {
        loadChildren()
    }

    /**
     * A null or empty list still publishes an empty list, which clears any previous items.
     */
    private fun setItems(childList: List<Child>?, isParent: Boolean) {
        val items = mutableListOf<IFlexible<*>>()
        childList?.let {
            if (it.isNotEmpty()) {
                it.forEach { child ->
                    items.add(ChildItem(child,isParent,listener))
                }
            }
        }
        children.value = items
    }

    /**
     * The list is reloaded from the server rather than edited locally, so the removal shows only
     * once the delete succeeds.
     */
    fun deleteChild(childId: Long) {
        apiService.deleteChild(childId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .autoDispose(this)
            .subscribe({loadChildren()}, DeleteErrorIgnorer)
    }

    private object DeleteErrorIgnorer : Consumer<Throwable> {
        @Throws(Exception::class)
        override fun accept(t: Throwable) {
            // Errors are ignored.
        }
    }

    fun loadChildren() {
        apiService.fetchUser(userId = familyId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .autoDispose(this)
            .subscribe({
                if (isCurrentUser) { database.saveObject(it) }
                setItems(it.children, isCurrentUser)
            }, LoadErrorIgnorer)
    }

    private object LoadErrorIgnorer : Consumer<Throwable> {
        @Throws(Exception::class)
        override fun accept(t: Throwable) {
            // Errors are ignored.
        }
    }
}
