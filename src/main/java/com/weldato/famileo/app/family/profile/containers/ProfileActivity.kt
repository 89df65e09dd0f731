/*
 * Shows a user's profile above their posts, taking the user id from the intent and falling back to
 * the current user from AppPreferences. onCreate sets userId before building the view model,
 * because the factory captures it, and only then asks for the profile. The view model's state,
 * items and error live data drive the header, the list adapter and the loader. Returning from the
 * children or profile edit screens with request code 101 and RESULT_OK loads the profile again.
 */
package com.weldato.famileo.app.family.profile.containers

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import app.navigation.IntentExtra
import app.navigation.goToChildren
import app.navigation.goToEditProfile
import app.navigation.showGenericErrorMessage
import app.navigation.toast
import app.utils.fullName
import com.weldato.famileo.app.post.data.PostData
import com.weldato.famileo.app.profile.user.viewmodel.ProfileViewModel
import com.weldato.famileo.app.wall.containers.WallFeedActivity
import com.weldato.famileo.utils.AppPreferences
import com.weldato.famileo.utils.getLanguage
import com.weldato.famileo.utils.largeSize
import com.weldato.famileo.utils.loadProfile
import com.weldato.famileo.utils.mediumSize
import com.weldato.korian.R

/**
 * A member's profile: photo, name, country and their family posts, page by page. The children
 * of the member are one tap away; one's own profile can also be edited from here.
 */
class ProfileActivity : WallFeedActivity() {

    /**
     * Assigned in initViewModel; reading it earlier throws, since it is lateinit.
     */
    lateinit var viewModel: ProfileViewModel

    /**
     * Stays -1 until onCreate reads it from the intent.
     */
    private var userId: Long = -1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        inflateContent(R.layout.activity_profile)
        val currentUserId = AppPreferences().currentUserId
        // With no UserId extra, the current user's profile is shown.
        userId = intent.getLongExtra(IntentExtra.UserId.key, currentUserId)
        // Decides the children button label and whether the edit button shows; with no UserId
        // extra the ids are equal, so the label reads as one's own children and edit is visible.
        val isCurrentUser = userId == currentUserId
        setActionBarTitle(getString(R.string.menu_user_profile_subtitle))
        setupRecyclerView(findViewById(R.id.profileRecyclerView))
        setupButtons(isCurrentUser)
        // initViewModel must follow the userId assignment, since the factory reads it, and
        // reloadProfile must follow initViewModel, since it uses the lateinit viewModel.
        initViewModel()
        reloadProfile()
    }

    private fun setupButtons(isCurrentUser: Boolean) {
        val childrenButton = findViewById<Button>(R.id.childrenButton)
        childrenButton.text = getString(if (isCurrentUser) R.string.member_myChildren else R.string.member_children)
        childrenButton.mediumSize()
        childrenButton.setOnClickListener { goToChildren(userId) }
        val editButton = findViewById<Button>(R.id.editProfileButton)
        editButton.mediumSize()
        editButton.visibility = if (isCurrentUser) View.VISIBLE else View.GONE
        editButton.setOnClickListener { goToEditProfile() }
    }

    private fun initViewModel() {
        // The factory only runs when this activity has no ProfileViewModel yet; after a rotation
        // the kept instance returns with the userId it was built with.
        viewModel = ViewModelProvider(
            this,
            object : ViewModelProvider.Factory {
                @Suppress("UNCHECKED_CAST")
                override fun <T : ViewModel> create(modelClass: Class<T>): T {
                    return ProfileViewModel(userId, this@ProfileActivity) as T
                }
            },
        ).get(ProfileViewModel::class.java)
        // A null user leaves photo and name as they were, the photo prefers largeImage and falls
        // back to image, and the country and loader are updated on every state, so the first
        // emitted state hides the loader.
        viewModel.state.observe(this, Observer { state ->
            state.user?.let { user ->
                findViewById<ImageView>(R.id.profileImage).loadProfile(user.largeImage ?: user.image, this)
                val nameView = findViewById<TextView>(R.id.profileName)
                nameView.largeSize()
                nameView.text = user.fullName()
            }
            val countryView = findViewById<TextView>(R.id.profileCountry)
            countryView.mediumSize()
            countryView.text = state.countryName
            dismissLoader()
        })
        viewModel.items.observe(this, Observer { state ->
            adapter.updateDataSet(state.items)
        })
        viewModel.errorMessage.observe(this, Observer { message ->
            dismissLoader()
            // A null or empty message falls back to the generic error toast.
            if (message.isNullOrEmpty()) showGenericErrorMessage() else toast(message)
        })
        observeFeed(findViewById(R.id.profileRecyclerView))
    }

    private fun reloadProfile() {
        viewModel.loadProfile(getLanguage(this))
    }

    /**
     * An edited post is loaded again with the profile, then scrolled to.
     */
    override fun onPostAdded() {
        reloadProfile()
    }

    override fun onPostDeleted(postData: PostData) {
        // Removal goes through the view model by post id; unlike onPostAdded, the profile is not
        // fetched again.
        viewModel.removePost(postData.id)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        super.onActivityResult(requestCode, resultCode, intent)
        // The profile or the children were edited.
        if (requestCode == 101 && resultCode == Activity.RESULT_OK) {
            reloadProfile()
        }
    }
}
