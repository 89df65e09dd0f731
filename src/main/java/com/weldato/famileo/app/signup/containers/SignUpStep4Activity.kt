/*
 * Runs the last sign-up step, which gathers a profile photo, birth date, first and last name and
 * country into signUpData, then submits everything through SignUpViewModel.signUp. The photo comes
 * from the base class's capture flow via onFileCaptured, and the birth date comes from a date
 * picker. The country comes from a spinner that is filled once the view model's translations load
 * for the device language. The view model keeps the avatar file, birth date and selected country,
 * so a recreated screen restores them, while signUpData holds the values that are sent.
 * onAuthFailure shows a generic error.
 */
package com.weldato.famileo.app.signUp.containers

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import app.navigation.showGenericErrorMessage
import app.navigation.toast as showToast
import com.weldato.famileo.app.crop.CropFormat
import com.weldato.famileo.app.signup.viewmodel.SignUpViewModel
import com.weldato.famileo.components.DatePickerCustom
import com.weldato.famileo.components.EditTextCustom
import com.weldato.famileo.components.SpinnerCustom
import com.weldato.famileo.utils.ImageLoader
import com.weldato.famileo.utils.LocaleUtils
import com.weldato.famileo.utils.date.IsoDateFormatter
import com.weldato.korian.R
import java.io.File
import java.util.Date

class SignUpStep4Activity : SignUpStepBaseActivity() {

    internal lateinit var viewModel: SignUpViewModel

    /**
     * Restores the photo and date from the view model and limits dates to today or earlier. It
     * also hides the step's usual next button in favour of a validate button that calls onNextStep
     * directly.
     */
    private fun initPhotoAndBirthdate() {
        val image: ImageView = findViewById(R.id.image)
        if (viewModel.avatarFile != null) {
            val path: String = viewModel.avatarFile!!.absolutePath
            ImageLoader.loadProfile(image, path, this)
        }
        image.setOnClickListener { showPhotoPickerIfPermitted() }

        val date: DatePickerCustom = findViewById(R.id.edit_text_date)
        date.setDateMax(Date())
        date.setDate(viewModel.birthDate)

        // Each picked date is stored in the view model and formatted as an ISO date-time string in
        // signUpData.birthday. onNextStep checks that string for null.
        date.date.observe(this, Observer<Date?> { t ->
            viewModel.birthDate = t
            signUpData.birthday = IsoDateFormatter.createIsoDateTime().format(viewModel.birthDate)
        })

        val button: Button = findViewById(R.id.cta_positive)
        button.setText(R.string.generic_validate)
        button.setOnClickListener { onNextStep() }
        findViewById<Button>(R.id.next).visibility = View.GONE
    }


    /**
     * Tells the base crop flow to use the profile format for captured photos.
     */
    override val cropMode = CropFormat.Profile.value


    /**
     * A grant opens the photo source dialog. A denial is ignored without any message.
     */
    override fun onPermissionsGranted(isGranted: Boolean) {
        if (isGranted) {
            showPhotoSourceDialog()
        }
    }

    /**
     * The captured file is shown and kept in the view model for restore. It is also copied to
     * signUpData, where onNextStep requires it.
     */
    override fun onFileCaptured(file: File) {
        val image: ImageView = findViewById(R.id.image)
        ImageLoader.loadProfile(image, file.absolutePath, this)
        viewModel.avatarFile = file
        signUpData.fileImage = viewModel.avatarFile
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        inflateContentStub(R.layout.activity_sign_up_step_4_content_specific)

        // Uses ViewModelFactory, which always builds a plain SignUpViewModel.
        viewModel = ViewModelProvider(this, ViewModelFactory())[SignUpViewModel::class.java]
        observeLoginStatus()

        initPhotoAndBirthdate()
        requestMediaPermissions()
        observeCountries()

        // The translations loaded here for the device language feed CountryListObserver, which
        // builds the country spinner.
        viewModel.loadTranslations(LocaleUtils.getLanguage(this))
    }

    private fun observeCountries() {
        viewModel.translations.observe(this, CountryListObserver())
    }

    override fun onAuthFailure() {
        showGenericErrorMessage()
    }

    override fun onNextStep() {
        val editTextFirstName: EditTextCustom = findViewById(R.id.first_name)
        signUpData.firstName = editTextFirstName.getText().toString()

        val editTextLastName: EditTextCustom = findViewById(R.id.last_name)
        signUpData.lastName = editTextLastName.getText().toString()
        signUpData.language = LocaleUtils.getLanguage(this)

        // Every field is required, including the photo. Birthday and country stay null until the
        // user picks them.
        if (signUpData.fileImage == null || signUpData.firstName.isEmpty() ||
                signUpData.lastName.isEmpty() ||
                signUpData.birthday == null ||
                signUpData.country == null) {
            val message = getString(R.string.generic_fields_error)
            showToast(message)
        } else {
            showLoader()
            viewModel.signUp(signUpData)
        }
    }

    /**
     * For each non-empty map, it fills the country spinner and preselects viewModel.displayName.
     * That name is copied into signUpData, and the observer then starts watching spinner
     * selections.
     */
    private inner class CountryListObserver : Observer<LinkedHashMap<Any, String>?> {
        override fun onChanged(t: LinkedHashMap<Any, String>?) {
            if (t != null && !t.isEmpty()) {
                val spinner: SpinnerCustom = findViewById(R.id.spinner_country)
                val label: String = getString(R.string.inscription_profile_country)
                spinner.populate(label, t)
                spinner.setKey(viewModel.displayName)
                signUpData.country = viewModel.displayName
                spinner.key.observe(this@SignUpStep4Activity, CountryKeyObserver())
            }
        }

        private inner class CountryKeyObserver : Observer<Any> {
            override fun onChanged(t: Any?) {
                // A non-String key becomes null, which leaves the country unset and blocks
                // onNextStep.
                viewModel.displayName = t as? String
                signUpData.country = viewModel.displayName
            }
        }
    }

    /**
     * Returns a new SignUpViewModel whatever class is requested. The unchecked cast relies on the
     * factory only being asked for SignUpViewModel.
     */
    class ViewModelFactory : ViewModelProvider.Factory {
        override fun <T : ViewModel?> create(aClass: Class<T>): T {
            return SignUpViewModel() as T
        }
    }
}
