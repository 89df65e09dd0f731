/*
 * Fetches a family's events and shops together and publishes them as one list of adapter rows.
 * loadItems zips the two API calls for the current pad id and runs them on the IO scheduler. Back
 * on the main thread, buildItems turns the results into event rows followed by shop rows and sets
 * them on the live data. A failure in either call is swallowed, so items keeps whatever value it
 * had before.
 */
package com.weldato.famileo.app.events.list

import androidx.lifecycle.MutableLiveData
import com.weldato.famileo.app.PostViewModel
import com.weldato.famileo.app.shop.containers.UrlOpener
import com.weldato.famileo.service.EventsResponse
import com.weldato.famileo.utils.AppPreferences
import app.model.Attachment
import app.model.Event
import com.uber.autodispose.autoDispose
import eu.davidea.flexibleadapter.items.IFlexible
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.BiFunction
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

class EventsViewModel(private val shopContainer: UrlOpener?) : PostViewModel() {

    private val events = MutableLiveData<List<IFlexible<*>>>()
    private val preferences = AppPreferences()

    /**
     * This returns the same MutableLiveData instance as events, so observers can also write to it.
     */
    val items: MutableLiveData<List<IFlexible<*>>> get() = events

    /**
     * Passing an explicit error consumer stops RxJava from sending the error to its global
     * handler, and the list is simply not updated.
     */
    private object ErrorIgnorer : Consumer<Throwable> {
        override fun accept(t: Throwable) { }
    }

    /**
     * A null events field becomes an empty list, so shops are still shown when no events come
     * back.
     */
    private object EventsShopsZipper : BiFunction<EventsResponse, List<Attachment>, Pair<List<Event>, List<Attachment>>> {
        override fun apply(eventsResponse: EventsResponse, shops: List<Attachment>): Pair<List<Event>, List<Attachment>> =
                Pair(eventsResponse.events.orEmpty(), shops)
    }

    private fun buildItems(events: List<Event>, shops: List<Attachment>) {
        val items = mutableListOf<IFlexible<*>>()

        // Events come first and shops after them, which fixes the order of the displayed list.
        events.mapTo(items) { EventItemBinder(it) }
        // shopContainer is passed to each row and may be null, in which case tapping a shop does
        // nothing.
        shops.mapTo(items) { ShopItemBinder(it, shopContainer) }

        // Assigning value must happen on the main thread, which observeOn in loadItems ensures.
        this.events.value = items
    }

    fun loadItems() {
        // zip emits only when both requests succeed, and either failure drops the other result.
        // autoDispose(this) ends the subscription with this view model's scope, so buildItems is
        // not called after that.
        Single
                .zip(apiService.getFamilyEvents(preferences.currentPadId),
                        apiService.getShops(preferences.currentPadId),
                        EventsShopsZipper)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .autoDispose(this)
                .subscribe({ buildItems(it.first, it.second) }, ErrorIgnorer)
    }
}
