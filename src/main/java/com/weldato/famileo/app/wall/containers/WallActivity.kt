/*
 * Shows the wall feed for a family or a structure. FeedViewModel, built from the app cache, this
 * activity and the launch intent's from-login flag, supplies items and flags that the observers in
 * initViewModel turn into adapter updates, button visibility and navigation. Connectivity changes
 * lock the menu and enable or disable the pad, which in turn toggles pull-to-refresh and the left
 * button. viewModel is set only in initViewModel, which onCreate calls before setupListeners,
 * observeConnectivity and any onResume can read it.
 */
package com.weldato.famileo.app.wall.containers

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.navigation.ViewIds
import app.navigation.IntentExtra
import app.navigation.getFromLogin
import app.navigation.goToEmail
import app.navigation.goToInvitation as goToPadChoice
import app.navigation.goToJoinFamily as goToPadCreation
import app.navigation.goToNewMessage as goToPostCreation
import app.navigation.isEmail
import app.navigation.setSwipeEnabled
import com.weldato.famileo.app.App
import com.weldato.famileo.app.PostViewModel.PadsStatus
import com.weldato.famileo.app.crop.CropFormat
import com.weldato.famileo.app.feed.FeedViewModel
import com.weldato.famileo.app.menu.SelectedMenu
import com.weldato.famileo.app.post.data.PostData
import com.weldato.famileo.utils.AppPreferences
import com.weldato.famileo.utils.ConnectivityLiveData
import com.weldato.famileo.utils.date.LocaleDateFormatter
import com.weldato.korian.R
import com.google.android.material.floatingactionbutton.FloatingActionButton
import java.io.File

class WallActivity : WallFeedActivity() {

    lateinit var viewModel: FeedViewModel
    /**
     * Gives the base media flow the banner crop format. The file it produces is uploaded as the
     * pad banner in onFileCaptured.
     */
    override val cropMode = CropFormat.Banner.value

    private fun showPendingNotification() {
        // A stored notification text is shown once and then cleared, so later resumes do not
        // repeat it.
        AppPreferences().notificationSetting?.let {
            val alert = AlertDialog.Builder(this)
            alert.setTitle(getString(R.string.generic_notification_android))
            alert.setMessage(it)
            alert.setPositiveButton(R.string.generic_ok, null)
            alert.show()
            AppPreferences().notificationSetting = null
        }
    }
    /**
     * If posting is not allowed at all, the structure-inactive text is used. Otherwise the limit
     * text with the next gazette date in medium locale format is used, plus a manager line when
     * the pad title is non-null.
     */
    private fun getLimitMessage(): String = if (!viewModel.getCanPost()) {
        getString(R.string.wall_inactive_structure_korian)
    } else {
        val gazetteDate = LocaleDateFormatter.createMediumDate().format(viewModel.nextGazetteDate)
        var message = getString(R.string.wall_limit_exceeded, gazetteDate)
        viewModel.getPadTitle()?.let {
            message += "\n\n${getString(R.string.wall_limit_exceeded_manager, it)}"
        }
        message
    }

    private fun observeConnectivity() {
        ConnectivityLiveData(this).observe(
            this,
            Observer {
                // Offline (false) locks menu selection, clears the selected menu and disables the
                // pad; online reverses the lock and the pad state.
                setMenuSelectionLocked(!it)
                SelectedMenu.setSelected(null)
                viewModel.setPadEnabled(it)
            },
        )
    }

    private fun setupListeners() {
        val swipeRefreshLayout = findViewById<SwipeRefreshLayout>(ViewIds.swipeRefreshLayout)
        swipeRefreshLayout.setOnRefreshListener {
            viewModel.refreshPostsDefault()
        }
        findViewById<FloatingActionButton>(ViewIds.addPostButton).setOnClickListener {
            // When the post limit is exceeded, an explanation dialog is shown instead of opening
            // post creation.
            if (viewModel.getCounts().limitExceeded) {
                val dialogBuilder = AlertDialog.Builder(this)
                dialogBuilder.setMessage(getLimitMessage())
                dialogBuilder.setPositiveButton(R.string.generic_ok, null)
                val alertDialog = dialogBuilder.create()
                alertDialog.show()
            } else {
                goToPostCreation()
            }
        }
    }

    fun initViewModel() {
        viewModel = ViewModelProvider(
            this,
            object : ViewModelProvider.Factory {
                @Suppress("UNCHECKED_CAST")
                override fun <T : ViewModel> create(aClass: Class<T>): T {
                    // A factory is needed to pass constructor arguments. The from-login flag comes
                    // from the intent that launched the activity.
                    return FeedViewModel(
                        App.cache,
                        this@WallActivity,
                        intent.getFromLogin(),
                    ) as T
                }
            },
        ).get(FeedViewModel::class.java)
        viewModel.observePadsStatus().observe(
            this,
            Observer { padStatus ->
                if (padStatus == PadsStatus.NoPad) {
                    // A user with no pad is sent straight to pad creation.
                    goToPadCreation(true)
                }
            },
        )
        viewModel.items.observe(
            this,
            Observer { state ->
                adapter.updateDataSet(state.items)
                val swipeRefreshLayout = findViewById<SwipeRefreshLayout>(ViewIds.swipeRefreshLayout)
                swipeRefreshLayout.isRefreshing = false
                // The refresh timer starts 100 ms later on the main looper, and only when the
                // update asks for it.
                if (state.isTimerNeededAfterUpdate) {
                    Handler(Looper.getMainLooper()).postDelayed({ startRefreshTimer() }, 100)
                }
            },
        )
        viewModel.observePadEnabled().observe(
            this,
            Observer {
                // The left button is hidden while the pad is disabled: offline, the menu is locked.
                updateLeftButtonVisibility(!it)
                // Pull-to-refresh works only while the pad is enabled.
                val swipeRefreshLayout = findViewById<SwipeRefreshLayout>(ViewIds.swipeRefreshLayout)
                swipeRefreshLayout.setSwipeEnabled(it)
            },
        )
        viewModel.observeLoading().observe(
            this,
            Observer {
                if (it) showLoader(false) else dismissLoader()
            },
        )
        viewModel.observeFamilyVisible().observe(
            this,
            Observer {
                val buttonAdd = findViewById<FloatingActionButton>(ViewIds.addPostButton)
                if (it) buttonAdd.show() else buttonAdd.hide()
            },
        )
        viewModel.observeNotice().observe(
            this,
            Observer {
                // When the notice flag is true, the invitation icon appears on the right, and
                // tapping it goes to pad choice through onRightButtonClick.
                if (it) showRightActionButton(R.drawable.picto_invitation) else hideActionBarRightButton()
            },
        )
        observeFeed(findViewById(ViewIds.wallRecyclerView))
    }

    override fun onRightButtonClick() {
        goToPadChoice()
    }

    override fun onPostDeleted(postData: PostData) {
        // After a post is deleted, whether a refresh is pending follows the deleted post's data,
        // and the session is then reloaded.
        viewModel.setPending(postData.refreshPostsNeeded)
        viewModel.reloadSession()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        inflateContent(R.layout.activity_wall)
        setActionBarTitle(getString(R.string.app_name_long))
        dismissLoader()
        setupRecyclerView(findViewById(ViewIds.wallRecyclerView))
        initViewModel()
        setupListeners()
        observeConnectivity()
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        intent?.let {
            // Only the reset flag is recorded on App, defaulting to false when the extra is
            // absent.
            App.setResetWall(it.getBooleanExtra(IntentExtra.ResetWall.key, false))
        }
    }

    override fun onResume() {
        super.onResume()
        showPendingNotification()
        // Reloads only when the pad-enabled value is true. If no value has been emitted yet, or
        // the pad is disabled, nothing is reloaded.
        viewModel.observePadEnabled().value?.let {
            if (it) viewModel.reloadAll()
        }
    }

    /**
     * A tag equal to the family_tag string selects Family. Any other tag, including none, selects
     * Structure.
     */
    fun switchType(view: View) {
        viewModel.setContainerDefault(
            if (view.tag?.toString() == getString(R.string.family_tag)) FeedScope.Family else FeedScope.Structure,
        )
    }

    fun switchFamily(id: Long) {
        // After switching, the list scrolls back to the top so the new pad's feed starts at its
        // first item.
        viewModel.switchPad(id)
        findViewById<RecyclerView>(ViewIds.wallRecyclerView).scrollToPosition(0)
    }

    fun goToEmail(view: View) {
        val email = (view as TextView).text.toString()
        // Text that is not a valid email is ignored.
        if (email.isEmail) {
            goToEmail(arrayOf(email))
        }
    }

    fun updatePadBanner(view: View) {
        // Starts the banner change. Granted permission leads to the photo source dialog, and the
        // captured file is uploaded by onFileCaptured.
        showPhotoPickerIfPermitted()
    }

    override fun onPermissionsGranted(granted: Boolean) {
        // A denied permission ends the banner change silently.
        if (granted) {
            showPhotoSourceDialog()
        }
    }

    override fun onFileCaptured(file: File) {
        viewModel.uploadBanner(file)
    }
}
