/*
 * Lets the signed-in user edit their profile (photo, names, birth date, opt-in, country, email,
 * password) or delete the account. onCreate styles the views, then builds the view model and
 * subscribes to its profile, translations, save and delete results. Each profile emission fills
 * the form and requests translations for the LocaleUtils language. The translations emission fills
 * the country spinner, shows the validate button, reveals the form and dismisses the loader.
 * Pickers and spinners write their values straight back into the view model, and the validate and
 * delete buttons hand off to it, with outcomes arriving through the result observers.
 */
package com.weldato.famileo.app.family.editProfile

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.weldato.famileo.app.App
import com.weldato.famileo.app.BaseMenuActivity
import com.weldato.famileo.app.crop.CropFormat
import com.weldato.famileo.app.family.editProfile.viewmodel.EditProfileViewModel
import com.weldato.famileo.components.DatePickerCustom
import com.weldato.famileo.components.EditTextCustom
import com.weldato.famileo.components.SpinnerCustom
import com.weldato.famileo.components.fillWithGender as setupSpinnerOptions
import com.weldato.famileo.utils.loadProfile
import com.weldato.famileo.utils.loadWithPlaceholder
import com.weldato.famileo.utils.getLanguage
import com.weldato.famileo.utils.largeSize as setLargeSize
import com.weldato.famileo.utils.mediumSize as setMediumSize
import com.weldato.korian.R
import app.navigation.IntentExtra
import app.model.Account
import app.navigation.content
import app.navigation.closeKeyboard as hideKeyboard
import app.navigation.alertYesNo
import app.navigation.showGenericErrorMessage
import app.navigation.toast as showToast
import java.io.File
import java.util.Date
import java.util.LinkedHashMap
import com.weldato.famileo.utils.ImageLoader
import com.weldato.famileo.utils.LocaleUtils
import app.navigation.ViewUtils

/**
 * Activity in charge of updating the authenticated user profile.
 */
class EditProfileActivity : BaseMenuActivity() {
    /**
     * View model instance.
     */
    private lateinit var viewModel: EditProfileViewModel

    /**
     * Crop format used for the profile picture.
     */
    private var cropType: Int = CropFormat.Profile.value

    /**
     * Overrides the base class crop mode with cropType, which starts as the profile format and is
     * not reassigned in this class.
     */
    override val cropMode get() = cropType

    /**
     * Shows the photo source choice once permissions are granted.
     */
    override fun onPermissionsGranted(granted: Boolean) {
        // A denial does nothing here; tapping the image runs the permission check again.
        if (granted) showPhotoSourceDialog()
    }

    /**
     * Displays the captured picture and hands it to the view model.
     */
    override fun onFileCaptured(file: File) {
        val imageView = findViewById<ImageView>(R.id.image)
        // Previews the picked file at once. Storing it in the view model next makes later profile
        // emissions load this path instead of viewModel.username.
        ImageLoader.loadProfile(imageView, file.absolutePath, this)
        viewModel.avatarFile = file
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        inflateContent(R.layout.activity_edit_profile)
        setupViews()
        // The observers write into views that setupViews has already found and styled, so the view
        // model is wired last.
        initViewModel()
    }

    /**
     * Initializes view model observers.
     */
    fun initViewModel() {
        val factory = ViewModelFactory()
        // ViewModelProvider keeps one instance per activity scope, so values such as avatarFile
        // and birthDate survive configuration changes. The factory only runs when no instance
        // exists yet.
        viewModel = ViewModelProvider(this, factory).get(EditProfileViewModel::class.java)
        observeProfile()
        observeCountries()
        observeUpdateStatus()
        observeDeleteStatus()
    }

    /**
     * Observes countries.
     */
    private fun observeCountries() {
        // The observer holds the activity so it can reach its views and its viewModel.
        viewModel.getTranslationsData().observe(this, CountriesObserver(this))
    }

    /**
     * Observes delete status.
     */
    private fun observeDeleteStatus() =
            viewModel.observeManagerResult().observe(this, object : Observer<EditProfileViewModel.ManagerResult> {
                override fun onChanged(status: EditProfileViewModel.ManagerResult?) {
                    // Any status other than Success calls showErrorWithAction first. Manager then
                    // adds its own toast, while null and statuses without a case fall through to
                    // the generic message below.
                    if(status != EditProfileViewModel.ManagerResult.Success) showErrorWithAction()
                    when (status) {
                        EditProfileViewModel.ManagerResult.Success -> {
                            // Success finishes nothing itself; it only sends the logout action as
                            // a local broadcast, which reaches receivers registered with
                            // LocalBroadcastManager in this process.
                            LocalBroadcastManager
                                    .getInstance(this@EditProfileActivity)
                                    .sendBroadcast(Intent(IntentExtra.ActionLogout.value))
                            return
                        }
                        EditProfileViewModel.ManagerResult.Manager -> {
                            showToast(getString(R.string.profile_delete_manager_error))
                            // Returning skips the generic error message at the end.
                            return
                        }
                        else -> {}
                    }
                    // Reached for null and for any status not matched above.
                    showGenericErrorMessage()
                }
            })

    /**
     * Observes update status.
     */
    private fun observeUpdateStatus() =
            viewModel.observeSaveResult().observe(this, object : Observer<EditProfileViewModel.SaveResult> {
                override fun onChanged(status: EditProfileViewModel.SaveResult?) {
                    // Example: Password calls showErrorWithAction, shows the incorrect-password
                    // toast and returns. A null status gets showErrorWithAction plus the generic
                    // message.
                    if(status != EditProfileViewModel.SaveResult.Success) showErrorWithAction()
                    when (status) {
                        EditProfileViewModel.SaveResult.Success -> {
                            // A caller that started this screen for a result receives RESULT_OK
                            // before the screen closes.
                            setResult(Activity.RESULT_OK)
                            finish()
                            return
                        }
                        EditProfileViewModel.SaveResult.Email -> {
                            showToast(getString(R.string.profile_edition_email_impossible))
                            return
                        }
                        EditProfileViewModel.SaveResult.Password -> {
                            showToast(getString(R.string.profile_edition_incorrect_password))
                            return
                        }
                        EditProfileViewModel.SaveResult.Fields -> {
                            showToast(getString(R.string.profile_edition_fields))
                            return
                        }
                        EditProfileViewModel.SaveResult.NewPassword -> {
                            showToast(getString(R.string.profile_edition_bad_new_password))
                            return
                        }
                        else -> {}
                    }
                    showGenericErrorMessage()
                }
            })

    /**
     * Observes profile.
     */
    private fun observeProfile() =
            viewModel.profile.observe(this, object : Observer<Account> {
                override fun onChanged(profile: Account?) {
                    // A null profile shows the error state and leaves the form unfilled.
                    if (profile != null) {
                        val imageView = findViewById<ImageView>(R.id.image)
                        val file = viewModel.avatarFile
                        // With a captured file, its path is loaded, e.g. a picked photo wins over
                        // viewModel.username on every later emission.
                        val url = file?.absolutePath ?: viewModel.username
                        ImageLoader.loadWithPlaceholder(imageView, url)
                        findViewById<EditTextCustom>(R.id.firstName)
                                .setText(profile.firstname)
                        findViewById<EditTextCustom>(R.id.lastName)
                                .setText(profile.lastname)
                        // The picker and spinner take their starting values from the view model,
                        // so they are set up only once a profile has arrived.
                        initDatePicker()
                        initSpinner()
                        findViewById<EditTextCustom>(R.id.userMail)
                                .setText(profile.email)
                        initDeleteButton()
                        // Translations are requested only after the profile is shown, so the
                        // country spinner is filled after the other fields.
                        viewModel.loadTranslations(LocaleUtils.getLanguage(this@EditProfileActivity))
                    } else showErrorState()
                }
            })

    /**
     * Initializes UI elements style.
     */
    private fun setupViews() {
        // Only styling and listeners are set here. No data is shown until the profile observer
        // runs.
        val title = getString(R.string.profile_edit_title)
        setActionBarTitle(title)
        hideActionBarRightButton()
        val imageView = findViewById<ImageView>(R.id.image)
        imageView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Runs the permission check; a grant comes back through onPermissionsGranted,
                // which opens the photo source dialog.
                showPhotoPickerIfPermitted()
            }
        })
        listOf<EditTextCustom>(
                findViewById(R.id.firstName),
                findViewById(R.id.lastName),
                findViewById(R.id.userMail),
                findViewById(R.id.oldPassword),
                findViewById(R.id.newPassword),
                findViewById(R.id.confirmPassword)
                ).forEach { it.setMediumSize() }
        findViewById<TextView>(R.id.accountLabel).setLargeSize()
    }

    /**
     * Initializes the date picker UI.
     */
    private fun initDatePicker() {
        val datePicker = findViewById<DatePickerCustom>(R.id.birthDate)
        // Sets the picker's upper limit to the current moment.
        datePicker.setDateMax(Date())
        datePicker.setDate(viewModel.birthDate)
        // Each change is copied into the view model, including null, so updateProfile later sees
        // the latest picked date.
        datePicker.date.observe(this, object : Observer<Date?> {
            override fun onChanged(date: Date?) {
                viewModel.birthDate = date
            }
        })
    }

    /**
     * Initializes the delete button UI.
     */
    private fun initDeleteButton() {
        val deleteButton = findViewById<Button>(R.id.deleteButton)
        deleteButton.setMediumSize()
        deleteButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                alertYesNo(getString(R.string.profile_delete_title),
                        getString(R.string.profile_delete_msg), {
                    hideKeyboard()
                    viewModel.checkManagerStatus()
                })
            }
        })
    }

    /**
     * Initializes spinner UI.
     */
    private fun initSpinner() {
        val spinner = findViewById<SpinnerCustom>(R.id.optIn)
        spinner.setupSpinnerOptions(this)
        spinner.setKey(viewModel.optInFlag)
        spinner.key.observe(this, object : Observer<Any?> {
            override fun onChanged(key: Any?) {
                // The safe cast turns any non-Int key into null, e.g. a String key "1" stores null
                // as optInFlag.
                viewModel.optInFlag = key as? Int
            }
        })
    }

    /**
     * Triggers when a user clicks on the right button (validate changes).
     */
    override fun onRightButtonClick() {
        // Hides the keyboard before reading fields, so the result toasts are not covered by it.
        hideKeyboard()
        val firstName = ViewUtils.getContent(findViewById<EditTextCustom>(R.id.firstName))
        val lastName = ViewUtils.getContent(findViewById<EditTextCustom>(R.id.lastName))
        val email = ViewUtils.getContent(findViewById<EditTextCustom>(R.id.userMail))
        // The three password fields are read straight from their text rather than through
        // ViewUtils.getContent.
        val oldPassword = findViewById<EditTextCustom>(R.id.oldPassword).text.toString()
        val newPassword = findViewById<EditTextCustom>(R.id.newPassword).text.toString()
        val confirmPassword = findViewById<EditTextCustom>(R.id.confirmPassword).text.toString()
        // Checking the values is left to the view model; its verdict arrives as a SaveResult in
        // observeUpdateStatus.
        viewModel.updateProfile(firstName, lastName, email, oldPassword,
                newPassword, confirmPassword)
    }

    /**
     * Ignores modelClass and always builds an EditProfileViewModel, so the unchecked cast only
     * fits the get call in initViewModel.
     */
    class ViewModelFactory : ViewModelProvider.Factory {
        override fun <T : ViewModel?> create(modelClass: Class<T>): T {
            // The view model gets the app's cache rather than this activity, so it keeps
            // no reference to a screen that may be destroyed.
            return EditProfileViewModel(App.cache) as T
        }
    }

    /**
     * Reacts to countries response.
     */
    class CountriesObserver(private val activity: EditProfileActivity) :
            Observer<LinkedHashMap<Any, String>?> {
        override fun onChanged(data: LinkedHashMap<Any, String>?) {
            if (data != null) {
                // An empty map does nothing, so the form stays hidden and the loader stays up.
                // Only null leads to the error state.
                if (data.isNotEmpty()) {
                    val spinner = activity.findViewById<SpinnerCustom>(R.id.country)
                    val title = activity.getString(R.string.inscription_profile_country)
                    spinner.populate(title, data)
                    // Preselects the entry whose key equals viewModel.phoneNumber.
                    spinner.setKey(activity.viewModel.phoneNumber)
                    spinner.key.observe(activity, CountryKeyObserver(data, activity))
                    // The validate button first appears here, so saving needs a non-empty
                    // translations map.
                    activity.showRightTextButton(activity.getString(R.string.generic_validate))
                    activity.findViewById<ViewGroup>(R.id.form)
                            .setVisibility(View.VISIBLE)
                    activity.dismissLoader()
                }
            } else activity.showErrorState()
        }
    }

    /**
     * Reacts to country changes.
     */
    class CountryKeyObserver(
            data: LinkedHashMap<Any, String>,
            private val activity: EditProfileActivity
    ) : Observer<Any?> {
        override fun onChanged(key: Any?) {
            // A key that is not a String stores null as phoneNumber.
            activity.viewModel.phoneNumber = key as? String
        }
    }
}
