/*
 * Builds the side menu rows into names on each loadMenu. It reads the current account and pads
 * from the cache and the unread counts from badges. badges starts with the list given at
 * construction; reloadMenu replaces it and publishes it in App.services before rebuilding, and
 * refreshPosts updates the pads first. While addListeners is in force, any change to the named
 * pads in the cache rebuilds the menu, so addListeners and removeListeners must be paired with the
 * screen's lifecycle. logout and markSuccess move the state LiveData around the logout call.
 */
package com.weldato.famileo.app.menu

import androidx.core.content.ContextCompat
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.model.Member
import app.utils.hasKitty
import app.utils.isCandidateForGift
import app.utils.isSubscriptionManager
import com.uber.autodispose.AutoDispose
import com.weldato.famileo.app.App
import com.weldato.famileo.app.BaseMenuActivity
import com.weldato.famileo.app.PostViewModel
import com.weldato.famileo.app.menu.item.GenericMenuItem
import com.weldato.famileo.app.menu.item.IdentifiedMenuItem
import com.weldato.famileo.app.menu.item.MenuType
import com.weldato.famileo.app.menu.item.PadMenuItem
import com.weldato.famileo.app.menu.item.SeparatorMenuItem
import com.weldato.famileo.app.menu.item.UserMenuItem
import com.weldato.famileo.service.Badge
import com.weldato.famileo.utils.AppPreferences
import com.weldato.famileo.utils.SessionPrefs
import com.weldato.famileo.utils.unregisterDeviceAndLogout
import com.weldato.korian.R
import eu.davidea.flexibleadapter.items.IFlexible
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import io.realm.OrderedRealmCollectionChangeListener
import io.realm.RealmResults

/**
 * Builds the side menu rows from the cached account and pads and the last known badges, and runs
 * the menu actions that need the server (badges, family emails, logout).
 */
class MenuViewModel(
    private var badges: List<Badge>,
    private val app: App,
    activity: BaseMenuActivity,
    private val showMenu: Boolean
) : PostViewModel() {

    enum class LoadState {
        Loading,
        Success
    }

    private val names = MutableLiveData<List<IFlexible<*>>?>()
    private val state = MutableLiveData<LoadState>()
    private val padDao = App.cache.padRepository
    /**
     * A live query result. The same instance is used for adding and removing the listener, so
     * removal finds it.
     */
    private val allPads = padDao.findAllWithName()
    /**
     * Ignores the change details and rebuilds every row.
     */
    private val padsObserver = OrderedRealmCollectionChangeListener<RealmResults<Member>> { _, _ -> loadMenu() }

    fun fetchNames(): LiveData<List<IFlexible<*>>?> = names

    fun getState(): LiveData<LoadState> = state

    /**
     * Throws for a position beyond the published rows; before the first loadMenu there are none.
     */
    fun getItem(position: Int): IFlexible<*> = names.value.orEmpty()[position]

    fun addListeners() = allPads.addChangeListener(padsObserver)

    fun removeListeners() = allPads.removeChangeListener(padsObserver)

    /**
     * Rebuilds the rows from the cache. Pad entries need a current pad; screens without a menu get
     * an empty list.
     */
    fun loadMenu() {
        if (!showMenu) {
            names.value = emptyList()
            return
        }
        val items = mutableListOf<IFlexible<*>>()
        val account = App.cache.structureRepository.findCurrent()
        val pad = padDao.findCurrent()
        account?.let { items.add(UserMenuItem(it)) }
        pad?.let { items.add(PadMenuItem(it)) }
        // Each other pad shows its unread family count from badges. Example: unreadFamilyMsg 3
        // gives "3", while 0 or no matching badge gives null and no badge text.
        padDao.findOthers().forEach { other ->
            val unread = badges.firstOrNull { it.padId == other.padId }?.unreadFamilyMsg ?: 0
            items.add(IdentifiedMenuItem(MenuType.OTHER_PAD, other.padId, other.padName.orEmpty(), null,
                if (unread > 0) unread.toString() else null))
        }
        // Join family and the settings rows appear even when there is no current pad.
        items.add(entry(MenuType.JOIN_FAMILY, R.string.join_family_title, R.drawable.ic_menu_join_family))
        items.add(SeparatorMenuItem())
        if (pad != null) {
            items.add(entry(MenuType.FAMILY, R.string.menu_my_family, R.drawable.ic_menu_family))
            items.add(entry(MenuType.GALLERY, R.string.gallery_title, R.drawable.ic_menu_gallery))
            items.add(entry(MenuType.GAZETTES, R.string.gazette_title, R.drawable.ic_menu_gazettes))
            if (pad.hasKitty()) items.add(entry(MenuType.KITTY, R.string.kitty_title, R.drawable.ic_menu_kitty))
            // Needs an account that isSubscriptionManager reports as manager of this pad; a null
            // account gives false.
            if (account?.isSubscriptionManager(pad) == true) {
                items.add(entry(MenuType.SUBSCRIPTION_MANAGEMENT, R.string.subscription_title, R.drawable.ic_menu_subscription))
            }
            if (pad.isCandidateForGift()) items.add(entry(MenuType.SHOP, R.string.generic_shop, R.drawable.ic_menu_shop))
            items.add(entry(MenuType.EMAIL_FAMILY, R.string.menu_email_family, R.drawable.ic_menu_email))
            items.add(entry(MenuType.SPONSORSHIP, R.string.sponsorship_title, R.drawable.ic_menu_sponsorship))
            items.add(SeparatorMenuItem())
        }
        items.add(entry(MenuType.ACCESSIBILITY, R.string.accessibility_title, R.drawable.ic_menu_accessibility))
        items.add(entry(MenuType.PARAMS, R.string.params_support, R.drawable.ic_menu_params))
        items.add(entry(MenuType.LOGOUT, R.string.menu_logout, R.drawable.ic_menu_logout))
        names.value = items
    }

    /**
     * Titles and icons are resolved through the application object rather than an activity.
     */
    private fun entry(type: MenuType, title: Int, icon: Int) =
        GenericMenuItem(type, app.getString(title), ContextCompat.getDrawable(app, icon))

    /**
     * Fetches the unread badges of every family, kept in App.services for the next screens, then
     * rebuilds the rows; a failed fetch keeps the previous badges.
     */
    fun reloadMenu() {
        // The request runs on the io scheduler and delivers on the main thread, where names is
        // set. AutoDispose ends it when the view model is disposed.
        apiService.getBadges()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .`as`(AutoDispose.autoDisposable(this))
            .subscribe({
                badges = it.badges.orEmpty()
                App.services = badges
                loadMenu()
            }, {
                loadMenu()
            })
    }

    /**
     * Called after the current family changed.
     */
    fun refresh() = reloadMenu()

    /**
     * Fetches the pads again (subscriptions, kitties), then the badges.
     */
    fun refreshPosts() = updatePads { reloadMenu() }

    /**
     * Redraws the rows, e.g. after the text size changed.
     */
    fun menuAction() = loadMenu()

    /**
     * The callback gets the current family's emails, or an empty list on error.
     */
    fun fetchEmails(callback: (List<String>) -> Unit) {
        // The callback runs on the main thread and is skipped if the subscription is disposed
        // first.
        apiService.getMemberEmail(AppPreferences().currentPadId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .`as`(AutoDispose.autoDisposable(this))
            .subscribe({ callback(it.emails.orEmpty()) }, { callback(emptyList()) })
    }

    /**
     * Shows the loading state, then unregisters the device and logs out; markSuccess ends it.
     */
    fun logout() {
        state.value = LoadState.Loading
        // Supplies the stored ARN and push token that unregisterDeviceAndLogout receives.
        val session = SessionPrefs()
        unregisterDeviceAndLogout(session.arn, session.pushToken)
    }

    fun markSuccess() {
        state.value = LoadState.Success
    }
}
