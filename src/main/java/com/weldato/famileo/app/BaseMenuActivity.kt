package com.weldato.famileo.app

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.res.Configuration
import android.graphics.Point
import android.os.Bundle
import android.view.View
import android.view.ViewStub
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.drawerlayout.widget.DrawerLayout
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.weldato.famileo.app.broadcast.BroadcastAction
import com.weldato.famileo.app.crop.CropActivity
import com.weldato.famileo.app.joinFamily.JoinFamilyActivity
import com.weldato.famileo.app.kitty.KittyActivity
import com.weldato.famileo.app.menu.MenuViewModel
import com.weldato.famileo.app.menu.currentMenuType
import com.weldato.famileo.app.menu.item.GenericMenuItem
import com.weldato.famileo.app.menu.item.IdentifiedMenuItem
import com.weldato.famileo.app.menu.item.MenuType
import com.weldato.famileo.app.menu.item.PadMenuItem
import com.weldato.famileo.app.menu.item.UserMenuItem
import com.weldato.famileo.app.menu.selectMenuType
import app.navigation.alertYesNo
import app.navigation.goToAccessibility
import app.navigation.goToEmail
import app.navigation.goToFamily
import app.navigation.goToGazettes
import app.navigation.goToWall as goToHome
import app.navigation.goToHomeGallery
import app.navigation.goToJoinFamily
import app.navigation.goToKitty
import app.navigation.goToLogin
import app.navigation.goToPad
import app.navigation.goToShop
import app.navigation.goToSponsorship
import app.navigation.goToSubscriptionManagement
import app.navigation.goToSupportAndParams
import app.navigation.goToWall
import app.navigation.goToProfile
import app.navigation.lockOrientation
import app.navigation.showGenericErrorMessage
import app.navigation.toast as showToast
import com.weldato.famileo.app.post.data.PostData
import com.weldato.famileo.app.subscriptionManagement.SubscriptionManagementActivity
import com.weldato.famileo.app.wall.containers.WallActivity
import com.weldato.famileo.utils.AppPreferences
import com.weldato.famileo.utils.date.IsoDateFormatter
import com.weldato.famileo.utils.saveCurrentPadState
import com.weldato.famileo.utils.largeSize as setLargeSize
import com.weldato.famileo.utils.smallSize as setSmallSize
import com.weldato.korian.R
import eu.davidea.flexibleadapter.FlexibleAdapter
import eu.davidea.flexibleadapter.items.IFlexible
import nl.psdcompany.duonavigationdrawer.views.DuoDrawerLayout
import nl.psdcompany.duonavigationdrawer.widgets.DuoDrawerToggle
import java.util.ArrayList
import java.util.Calendar
import java.util.Date

/** Base activity that hosts the side menu, toolbar and loader state. */
abstract class BaseMenuActivity : BaseMediaActivity(), DrawerLayout.DrawerListener {

    protected lateinit var menuViewModel: MenuViewModel

    private lateinit var menuAdapter: FlexibleAdapter<IFlexible<*>>
    private lateinit var menuRecycler: RecyclerView
    private var drawerHolder: DrawerHolder? = null
    private var logoutReceiver: BroadcastReceiver? = null
    private var isLandscape = false
    private var menuSelectionLocked = false
    open val showMenu = true

    /** Drawer scale factors for tablets and phones. */
    companion object {
        /**
         * Both scales are computed once, when the companion object is first loaded, from
         * App.isTablet() at that moment.
         */
        private val contentScaleOpen = if (App.tablet) 0.9f else 0.75f
        val contentScaleClosed = if (App.tablet) 0.45f else 0.7f
    }

    /** Reveal the global loader and optionally hide the content container. */
    fun showLoader(hideContent: Boolean = true) {
        findViewById<ProgressBar>(R.id.loader).visibility = View.VISIBLE
        if (hideContent) {
            findViewById<ConstraintLayout>(R.id.wrap).visibility = View.GONE
        }
    }

    /** Hide the global loader and optionally restore the main content visibility. */
    fun dismissLoader(showContent: Boolean = true) {
        findViewById<ProgressBar>(R.id.loader).visibility = View.GONE
        if (showContent) {
            findViewById<ConstraintLayout>(R.id.wrap).visibility = View.VISIBLE
        }
    }

    /** Update the toolbar title text. */
    fun setActionBarTitle(title: String) {
        findViewById<TextView>(R.id.actionBarTitle).text = title
        findViewById<TextView>(R.id.actionBarTitle).setLargeSize()
        // A title replaces the logo; the two are not shown together.
        findViewById<ImageView>(R.id.actionBarLogo).visibility = View.GONE
        findViewById<TextView>(R.id.actionBarTitle).visibility = View.VISIBLE
    }

    /** Inflate a child layout into the common content ViewStub. */
    fun inflateContent(layoutResId: Int) {
        // A ViewStub inflates only once and then leaves the hierarchy, so call this at most once
        // per activity.
        findViewById<ViewStub>(R.id.container).layoutResource = layoutResId
        findViewById<ViewStub>(R.id.container).inflate()
    }

    /** Display the top-right button and hook its click callback. */
    fun showRightTextButton(text: String) {
        makeRightTextButtonVisible()
        findViewById<Button>(R.id.rightTextButton).text = text
        findViewById<Button>(R.id.rightTextButton).setSmallSize()
        findViewById<Button>(R.id.rightTextButton).setOnClickListener {
            onRightButtonClick()
        }
    }

    /** Toggle the left-side drawer button visibility based on the current screen. */
    fun updateLeftButtonVisibility(show: Boolean) {
        // The button is visible only on a WallActivity outside tablet landscape, and only when
        // show is false.
        val buttonVisibility = if (isLandscape || this !is WallActivity || show) View.GONE else View.VISIBLE
        findViewById<ImageButton>(R.id.actionBarLeftButton).visibility = buttonVisibility
    }

    /** Initialize shared navigation UI and register the logout listener. */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        lockOrientation()
        setContentView(R.layout.activity_base)
        // Only a tablet in landscape counts as landscape. A phone held sideways still uses the
        // drawer layout.
        isLandscape = App.tablet && resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        if (!isLandscape) {
            val drawer = DrawerHolder(this)
            // Falls back to the activity's own recycler when the drawer is absent or its menu view
            // is not a RecyclerView.
            menuRecycler = drawer.menuRecycler ?: findViewById(R.id.menuRecyclerView)
            drawerHolder = drawer
            setupDrawer()
        } else {
            menuRecycler = findViewById(R.id.menuRecyclerView)
        }
        // The layout manager is set here, before setupMenu attaches the adapter.
        menuRecycler.layoutManager = LinearLayoutManager(this)
        setupActionBar()
        setupMenu()
        showLoader()
        registerLogoutReceiver()

        val metrics = Point()
        windowManager.defaultDisplay.getSize(metrics)
        // Horizontal space kept clear of the scaled content, as open scale × (1 − closed scale) ×
        // display width. On a phone 1080 px wide: 0.75 × 0.3 × 1080 = 243 px. On a tablet 1600 px
        // wide: 0.9 × 0.55 × 1600 = 792 px.
        val reservedSpace = (contentScaleOpen * (1 - contentScaleClosed) * metrics.x).toInt()
        // In tablet landscape there is no scaled drawer content to clear, so no padding is added.
        if (!isLandscape) {
            findViewById<RecyclerView>(R.id.menuRecyclerView).setPaddingRelative(0, 0, reservedSpace, 0)
        }
    }

    /** Detach listeners that are tied to menu and logout lifecycles. */
    override fun onDestroy() {
        super.onDestroy()
        // menuViewModel is lateinit, so this assumes onCreate reached setupMenu.
        menuViewModel.removeListeners()
        unregisterLogoutReceiver()
    }

    /** Refresh the menu view model after app start and on kitty or subscription screens. */
    override fun onResume() {
        super.onResume()
        // CropActivity never refreshes here, even when the app has just started.
        if ((App.appStarted || this is KittyActivity || this is SubscriptionManagementActivity) && this !is CropActivity) {
            menuViewModel.refreshPosts()
            // The start flag is consumed by the first menu screen that resumes. After that, only
            // kitty and subscription screens refresh on resume.
            if (App.appStarted) {
                App.appStarted = false
            }
        }
    }

    /** Computes whether the stored date is more than 90 days old; the result is not used. */
    protected fun checkSubscriptionExpiry() {
        val dateFormatter = IsoDateFormatter.createIsoDateTime()
        val prefs = AppPreferences()
        val now = Date()
        val lastDate = dateFormatter.parse(prefs.lastGazetteDate)
        if (lastDate != null) {
            val calendar = Calendar.getInstance()
            calendar.time = lastDate
            calendar.add(Calendar.HOUR, 24 * 90)
            now.after(calendar.time)
        }
    }

    /** Configure the top-right button to display an icon instead of text. */
    fun showRightActionButton(iconRes: Int) {
        findViewById<ImageButton>(R.id.actionBarRightButton).visibility = View.VISIBLE
        findViewById<ImageButton>(R.id.actionBarRightButton).setImageResource(iconRes)
        findViewById<ImageButton>(R.id.actionBarRightButton).setOnClickListener {
            onRightButtonClick()
        }
    }

    /** Show the right-hand text button. */
    protected fun makeRightTextButtonVisible() {
        findViewById<Button>(R.id.rightTextButton).visibility = View.VISIBLE
    }

    /** Register the drawer layout and locking strategy for phones. */
    private fun setupDrawer() {
        drawerHolder?.drawerLayout?.let { drawer ->
            val toggle = DuoDrawerToggle(
                this,
                drawer,
                null,
                R.string.navigation_drawer_open,
                R.string.navigation_drawer_close
            )
            drawer.setDrawerListener(toggle)
            drawer.setContentScaleOpen(contentScaleOpen)

            // isLandscape is always false inside setupDrawer, so every screen except WallActivity
            // gets a drawer that cannot be swiped open.
            if (!isLandscape && this !is WallActivity) {
                drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED)
            }

            toggle.syncState()
        }
    }

    /** Bind the menu recycler view and subscribe to menu updates. */
    private fun setupMenu() {
        menuAdapter = FlexibleAdapter(ArrayList())
        menuRecycler.adapter = menuAdapter
        val viewModelFactory = object : ViewModelProvider.Factory {
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(modelClass: Class<T>): T {
                // The factory ignores modelClass and always builds a MenuViewModel, passing this
                // activity and showMenu.
                return MenuViewModel(App.services, App.instance, this@BaseMenuActivity, showMenu) as T
            }
        }
        menuViewModel = ViewModelProvider(this, viewModelFactory).get(MenuViewModel::class.java)
        // loadMenu runs before addListeners.
        menuViewModel.loadMenu()
        // Paired with removeListeners in onDestroy.
        menuViewModel.addListeners()
        menuViewModel.fetchNames().observe(this, Observer { list ->
            list?.let { menuAdapter.updateDataSet(list) }
        })

        menuAdapter.mItemClickListener = FlexibleAdapter.OnItemClickListener { _, position ->
            val item = menuViewModel.getItem(position)
            onMenuItemSelected(item)
            true
        }

        menuViewModel.getState().observe(this, Observer {
            when (it) {
                MenuViewModel.LoadState.Success -> goToLogin()
                else -> showEmptyState()
            }
        })
    }

    /** Prepare the toolbar and left drawer button used by all menu-aware screens. */
    protected fun setupActionBar() {
        findViewById<Toolbar>(R.id.toolbar)?.let { setSupportActionBar(it) }
        // Both right-hand toolbar actions start hidden until a screen asks for one.
        findViewById<ImageButton>(R.id.actionBarRightButton).visibility = View.GONE
        hideRightTextButton()
        findViewById<Button>(R.id.rightTextButton).setSmallSize()

        // Same rule as updateLeftButtonVisibility with show = false.
        findViewById<ImageButton>(R.id.actionBarLeftButton).visibility =
            if (isLandscape || this !is WallActivity) View.GONE else View.VISIBLE
        findViewById<ImageButton>(R.id.actionBarLeftButton).setOnClickListener {
            toggleDrawer()
        }
    }

    /** Open or close the drawer from the toolbar button. */
    private fun toggleDrawer() {
        // With no drawer, as in tablet landscape, the button does nothing.
        val drawer = drawerHolder?.drawerLayout ?: return
        if (this is WallActivity) {
            if (drawer.isDrawerOpen()) {
                drawer.closeDrawer()
            } else {
                // The menu is reloaded only on the wall, just before the drawer opens.
                menuViewModel.reloadMenu()
                drawer.openDrawer()
            }
        } else if (this is JoinFamilyActivity) {
            if (drawer.isDrawerOpen()) {
                drawer.closeDrawer()
            } else {
                drawer.openDrawer()
            }
        }
    }

    /** Listen to logout broadcasts so the active UI can react immediately. */
    private fun registerLogoutReceiver() {
        logoutReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context?, intent: Intent?) {
                // The action is checked again even though the filter registered below only matches
                // logout.
                if (intent != null && intent.action == BroadcastAction.ActionLogout.action) {
                    menuViewModel.logout()
                    // Unregisters after the first logout so later broadcasts cannot trigger logout
                    // again. onDestroy unregisters a second time, which the try in
                    // unregisterLogoutReceiver absorbs.
                    unregisterLogoutReceiver()
                }
            }
        }
        LocalBroadcastManager.getInstance(this).registerReceiver(logoutReceiver!!, IntentFilter(BroadcastAction.ActionLogout.action))
    }

    /** Drawer item selection routes between system emails and internal screens. */
    private fun onMenuItemSelected(item: IFlexible<*>) {
        // While locked, taps are ignored and the drawer stays open, because this returns before
        // the close at the end.
        if (menuSelectionLocked) return
        var menuType: MenuType? = null
        when (item) {
            is UserMenuItem ->
                if (currentMenuType() !== MenuType.USER) {
                    menuType = MenuType.USER
                    selectMenuType(menuType)
                    goToProfile(AppPreferences().currentUserId, true)
                } else return
            is PadMenuItem ->
                if (currentMenuType() !== MenuType.PAD) {
                    menuType = MenuType.PAD
                    selectMenuType(menuType)
                    goToPad()
                } else return
            is IdentifiedMenuItem -> {
                // menuType is still null here, so no menu entry stays selected while the family
                // switches.
                selectMenuType(menuType)
                (item as? IdentifiedMenuItem)?.let { switchFamily(it.getId()) }
            }
            is GenericMenuItem -> {
                val menuItem = item as? GenericMenuItem ?: return
                menuType = menuItem.getType()
                val currentType = currentMenuType()
                // Tapping the entry that is already current returns without navigating and leaves
                // the drawer open.
                if (currentType === menuType) return
                // Email and logout are actions rather than screens, so selecting them clears the
                // highlighted entry instead of marking it.
                val unselectableTypes = listOf<MenuType>(MenuType.EMAIL_FAMILY, MenuType.LOGOUT)
                selectMenuType(if (!unselectableTypes.contains(menuType)) menuType else null)
                navigateToMenuItem(menuItem)
            }
        }
        // Runs after every selection that was not rejected above. It does nothing when there is no
        // drawer, as in tablet landscape.
        drawerHolder?.drawerLayout?.closeDrawer()
    }

    /** Fetch user/family email addresses and launch a mail client prefilled with them. */
    private fun sendEmails() {
        menuViewModel.fetchEmails { emails ->
            if (emails.isNotEmpty()) {
                goToEmail(emails.toTypedArray())
            }
        }
    }

    /** Show the loader and hide the menu and toolbar buttons. */
    private fun showEmptyState() {
        // Also hides the menu list and both toolbar side buttons, unlike showEmptyStateSimple.
        showLoader()
        hideMenuRecycler()
        findViewById<ImageButton>(R.id.actionBarLeftButton).visibility = View.GONE
        hideActionBarRightButton()
    }

    /** Open the screen matching the menu item type. */
    private fun navigateToMenuItem(item: GenericMenuItem) {
        when (item.getType()) {
            MenuType.FAMILY -> goToFamily()
            MenuType.JOIN_FAMILY -> goToJoinFamily()
            MenuType.GALLERY -> goToHomeGallery()
            MenuType.GAZETTES -> goToGazettes()
            MenuType.KITTY -> goToKitty()
            MenuType.SPONSORSHIP -> goToSponsorship()
            MenuType.SUBSCRIPTION_MANAGEMENT -> goToSubscriptionManagement()
            MenuType.SHOP -> goToShop()
            MenuType.EMAIL_FAMILY -> sendEmails()
            MenuType.ACCESSIBILITY -> goToAccessibility()
            MenuType.PARAMS -> goToSupportAndParams()
            MenuType.LOGOUT -> alertYesNo(
                getString(R.string.menu_logout),
                getString(R.string.menu_logout_msg),
                { menuViewModel.logout() }
            )
            else -> {}
        }
    }

    /** Load a family selected in the drawer and reset the active main screen around it. */
    private fun switchFamily(familyId: Long) {
        // Pad state for the chosen family is saved before the menu refreshes.
        saveCurrentPadState(familyId)
        menuViewModel.refresh()
        // On the wall, the family switches in place. In tablet landscape, family state is reset
        // and home is reopened. Elsewhere, only the saved state and menu refresh apply.
        val wallActivity = this as? WallActivity
        if (wallActivity != null) {
            wallActivity.switchFamily(familyId)
        } else if (isLandscape) {
            App.cache.postRepository.deleteAll()
            goToHome()
        }
    }

    /** Unregister the logout broadcast receiver. */
    private fun unregisterLogoutReceiver() {
        // The catch also covers logoutReceiver being null, where !! throws.
        try {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(logoutReceiver!!)
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /** Observe post deletion results of the given view model. */
    protected fun observePostDeletion(viewModel: PostViewModel) {
        viewModel.getDeletion().observe(this, Observer { deletion ->
            if (deletion != null) {
                when (deletion.status) {
                    PostViewModel.DeletionStatus.Success -> {
                        showToast(getString(R.string.post_deletion_success))
                        onPostDeleted(deletion.postData)
                    }
                    else -> showGenericErrorMessage()
                }
                // The deletion result is cleared after it is handled, so a re-delivered LiveData
                // value does not repeat the toast or the callback.
                viewModel.clearDeletion()
            }
        })
    }

    /** Hide the right-hand text button. */
    protected fun hideRightTextButton() {
        findViewById<Button>(R.id.rightTextButton).visibility = View.GONE
    }

    /** Show the loader and hide the right-hand text button. */
    protected fun showEmptyStateSimple() {
        showLoader()
        hideRightTextButton()
    }

    /** Expose the tablet layout mode to subclasses that change drawer behavior. */
    protected fun isLandscape(): Boolean {
        return isLandscape
    }

    /** Allow screens to disable menu selection. */
    protected fun setMenuSelectionLocked(locked: Boolean) {
        // When true, drawer taps are ignored until this is called again with false.
        menuSelectionLocked = locked
    }

    /** Callback hook triggered after a successful post deletion refresh. */
    open fun onPostDeleted(postData: PostData) {}

    /** Hide the menu list. */
    protected fun hideMenuRecycler() {
        findViewById<RecyclerView>(R.id.menuRecyclerView).visibility = View.GONE
    }

    /** Fully clear the optional right-hand toolbar action widget. */
    fun hideActionBarRightButton() {
        hideRightTextButton()
        findViewById<ImageButton>(R.id.actionBarRightButton).visibility = View.GONE
    }

    /** Bubble the right-hand button click up to concrete activities. */
    open fun onRightButtonClick() {}

    /** Hide the loader and show a generic error message. */
    protected fun showErrorState() {
        dismissLoader()
        showGenericErrorMessage()
    }

    /** Hide the loader and show the right-hand text button. */
    protected fun showErrorWithAction() {
        dismissLoader()
        makeRightTextButtonVisible()
    }

    /** Drawer callbacks are not used here. */
    override fun onDrawerStateChanged(newState: Int) {}

    override fun onDrawerOpened(drawerView: View) {}

    override fun onDrawerClosed(drawerView: View) {}

    override fun onDrawerSlide(drawerView: View, slideOffset: Float) {}

    /** Cache the drawer and recycler references that are read throughout the activity lifecycle. */
    private class DrawerHolder(activity: Activity) {
        val drawerLayout: DuoDrawerLayout? = activity.findViewById(R.id.drawerLayout)

        init {
            // The margin factor is set once, when the holder is built.
            drawerLayout?.setMarginFactor(BaseMenuActivity.contentScaleClosed)
        }

        val menuRecycler: RecyclerView? =
            drawerLayout?.getMenuView() as? RecyclerView
    }

}
