/*
 * Lets the user edit a pad's profile: its photo, name and address fields, two dates and three
 * selection lists. onCreate builds the views and then subscribes to three LiveData streams of
 * PadUpdateViewModel. A state emission fills the form, binds each picker back to a view model
 * property and then requests translations. The translations emission fills the last list and
 * reveals the form and the validate button. Pressing that button sends the field texts to submit,
 * and the result stream either closes the activity or shows an error toast.
 */
package com.weldato.famileo.app.padUpdate

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.weldato.famileo.app.App
import com.weldato.famileo.app.BaseMenuActivity
import com.weldato.famileo.app.crop.CropFormat
import com.weldato.famileo.components.DatePickerCustom
import com.weldato.famileo.components.EditTextCustom
import com.weldato.famileo.components.fillWithLanguages as populateLocales
import com.weldato.famileo.components.fillWithRelationships as populateOptions
import com.weldato.famileo.service.LocaleResponse
import com.weldato.famileo.utils.ImageLoader
import com.weldato.famileo.utils.LocaleUtils
import com.weldato.famileo.utils.date.LocaleDateFormatter
import com.weldato.famileo.utils.largeSize as setLargeSize
import com.weldato.famileo.utils.mediumSize as setMediumSize
import com.weldato.korian.R
import app.model.Option
import app.navigation.content
import app.navigation.showGenericErrorMessage
import app.navigation.toast as showToast
import kotlinx.android.synthetic.main.activity_pad_update.*
import java.io.File
import java.util.Date
import java.util.LinkedHashMap
import com.weldato.famileo.utils.loadProfile

class PadUpdateActivity : BaseMenuActivity() {

    /**
     * Assigned in initViewModel; every setup and observer method reads it, so none of them may run
     * before onCreate has called initViewModel.
     */
    private lateinit var viewModel: PadUpdateViewModel

    private var cropType = CropFormat.Profile.value

    /**
     * Read by the base class when cropping; cropType is private and never reassigned here, so this
     * is always the Profile format value.
     */
    override val cropMode get() = cropType

    //region Callbacks
    override fun onPermissionsGranted(hasPermissions: Boolean) {
        // When permission is denied nothing happens, and the photo stays unchanged.
        if (hasPermissions) {
            showPhotoSourceDialog()
        }
    }

    override fun onFileCaptured(file: File) {
        image.loadProfile(
            file.absolutePath,
            this
        )
        // Kept in the view model so observeState, which prefers this file over padName, keeps
        // showing the new photo if the state emits again.
        viewModel.profileImage = file
    }

    //endregion


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        inflateContent(R.layout.activity_pad_update)
        // setupViews only styles views and sets listeners, so it can run before the view model
        // exists.
        setupViews()
        initViewModel()
    }

    fun initViewModel() {
        // The factory ignores the requested class and always builds a PadUpdateViewModel over
        // App.cache; ViewModelProvider returns the instance already held by this activity if there
        // is one.
        viewModel =
            ViewModelProvider(this, PadUpdateActivity.ViewModelFactory()).get(PadUpdateViewModel::class.java)
        // Registration order does not matter for correctness, because form content only appears
        // once state and then translations have both emitted.
        observeState()
        observeCountries()
        observeResult()
    }

    override fun onRightButtonClick() {
        // Each field's current text is read and passed to submit; the outcome comes back through
        // observeResult, which dismisses the loader unless it is Success.
        showEmptyStateSimple()
        val firstName = firstName.content
        val lastName = lastName.content
        val name = name.content
        val address = address.content
        val addressComplement = addressComplement.content
        val zipCode = zipCode.content
        val city = city.content
        viewModel.submit(
            firstName,
            lastName,
            name,
            address,
            addressComplement,
            zipCode,
            city
        )
    }

    //region Setup
    private fun setupViews() {
        setActionBarTitle(getString(R.string.generic_pad))
        // The right button stays hidden until CountryObserver shows the validate button, so a
        // half-filled form cannot be submitted.
        hideActionBarRightButton()
        image.setOnClickListener {
            showPhotoPickerIfPermitted()
        }
        listOf<EditTextCustom>(
            firstName,
            lastName,
            name,
            address,
            addressComplement,
            zipCode,
            city
        ).forEach { it.setMediumSize() }
        listOf<TextView>(
            padTitle,
            padUpdateProfileTitle,
            padUpdateAdditionalInfoTitle,
            padUpdateCountryTitle
        ).forEach { it.setLargeSize() }
    }

    private fun setupDatePicker() {
        padUpdateDate.run {
            setDateMax(Date())
            setDate(viewModel.birthDate)
            // Each date the picker reports is written straight into viewModel.birthDate, so the
            // view model always holds the last choice.
            date.observe(this@PadUpdateActivity, Observer {
                viewModel.birthDate = it
            })
        }
    }

    private fun setupCountrySpinner(countries: List<LocaleResponse>) {
        padUpdateLocale.run {
            populateLocales(this@PadUpdateActivity, countries)
            setKey(viewModel.country)
            key.observe(this@PadUpdateActivity, Observer {
                // A key that is not a String is stored as null.
                viewModel.country = it as? String
            })
        }
    }

    private fun setupBirthDatePicker() {
        padUpdateBirthDate.run {
            setDateMax(Date())
            // This picker shows dates without the year; its value goes to viewModel.updateDate.
            setDateWithFormatter(
                LocaleDateFormatter.createMediumDateNoYear(),
                viewModel.updateDate
            )
            date.observe(this@PadUpdateActivity, Observer {
                viewModel.updateDate = it
            })
        }
        // The close button clears this picker by giving it a null date.
        padUpdateBirthDateCloseButton.setOnClickListener(ClearDateListener(padUpdateBirthDate))
    }

    private fun setupTypeSpinner(typeList: List<Option>) {
        padUpdateType.run {
            populateOptions(
                this@PadUpdateActivity,
                typeList
            )
            setKey(viewModel.language)
            key.observe(this@PadUpdateActivity, Observer {
                viewModel.language = it as? String
            })
        }
    }

    /**
     * Shared as a nested class so any DatePickerCustom can be cleared by the same listener.
     */
    class ClearDateListener(private val datePickerCustom: DatePickerCustom) : View.OnClickListener {
        override fun onClick(v: View) {
            datePickerCustom.setDate(null as Date?)
        }
    }
    //endregion

    //region Observers
    class CountryObserver(val activity: PadUpdateActivity) :
        Observer<LinkedHashMap<Any, String>?> {
        /**
         * Null countries means loading failed and shows the error state; an empty map does
         * nothing, so the loader stays up; only a non-empty map fills the list and reveals the
         * form.
         */
        override fun onChanged(countries: LinkedHashMap<Any, String>?) {
            if (countries != null) {
                if (countries.isNotEmpty()) {
                    activity.run {
                        padUpdateCountry.run {
                            populate(
                                getString(R.string.inscription_profile_country),
                                countries
                            )
                            // Restores the earlier selection from viewModel.nickname, and later
                            // selections flow back through CountrySelectionObserver.
                            setKey(viewModel.nickname)
                            key.observe(activity, CountrySelectionObserver(countries, this@CountryObserver))
                        }
                        showRightTextButton(getString(R.string.generic_validate))
                        // The group is only shown when the view model reports a new pad.
                        if (viewModel.isNew) {
                            group.visibility = View.VISIBLE
                        }
                        form.visibility = View.VISIBLE
                        // The loader is dismissed only at this point, after both state and
                        // translations have arrived.
                        dismissLoader()
                    }
                }
            } else {
                activity.showErrorState()
            }
        }
    }

    class CountrySelectionObserver(
        countries: LinkedHashMap<Any, String>,
        private val countryObserver: PadUpdateActivity.CountryObserver
    ) : Observer<Any> {
        override fun onChanged(country: Any?) {
            // Reaches the view model through the CountryObserver's activity; a selection that is
            // not a String becomes null.
            countryObserver.activity.viewModel.nickname = country as? String
        }
    }

    private fun observeCountries() {
        viewModel.getTranslationsData().observe(this, PadUpdateActivity.CountryObserver(this))
    }

    private fun observeState() {
        viewModel.state.observe(this, Observer {
            // A state without a pad shows the error state instead of the form.
            it.pad?.let { padState ->
                image.apply {
                    loadProfile(
                        viewModel.profileImage?.absolutePath ?: viewModel.padName
                    )
                }
                firstName.apply { setText(padState.padFirstname) }
                lastName.apply { setText(padState.padLastname) }
                setupDatePicker()
                name.apply { setText(padState.structureName) }
                address.apply { setText(padState.shortAddress) }
                addressComplement.apply { setText(padState.additionalAddress) }
                zipCode.apply { setText(padState.zipcode) }
                city.apply { setText(padState.city) }
                setupBirthDatePicker()
                setupCountrySpinner(
                    it.locales
                )
                setupTypeSpinner(
                    it.relationships
                )
                // Requested only after the form is filled, and its answer drives CountryObserver,
                // so translations never arrive before the fields they complete.
                viewModel.loadTranslations(LocaleUtils.getLanguage(this))
            } ?: run {
                showErrorState()
            }
        })
    }

    private fun observeResult() {
        viewModel.result.observe(this, Observer {
            // On Success the loader is left alone because the activity finishes right after.
            if (it != PadUpdateViewModel.FormStatus.Success) {
                dismissLoader()
            }
            when(it) {
                PadUpdateViewModel.FormStatus.Success -> {
                    showToast(this, getString(R.string.pad_edition_success))
                    finish()
                }
                // Names need at least 1 character; recipient, address, zip code and city need at
                // least 2; any other status gets the generic message.
                PadUpdateViewModel.FormStatus.FirstName -> showLengthError(
                    1,
                    R.string.profile_first_name
                )
                PadUpdateViewModel.FormStatus.LastName -> showLengthError(
                    1,
                    R.string.profile_last_name
                )
                PadUpdateViewModel.FormStatus.Name -> showLengthError(
                    2,
                    R.string.pad_edition_recipient
                )
                PadUpdateViewModel.FormStatus.Address -> showLengthError(
                    2,
                    R.string.pad_edition_address
                )
                PadUpdateViewModel.FormStatus.ZipCode -> showLengthError(
                    2,
                    R.string.pad_edition_zip_code
                )
                PadUpdateViewModel.FormStatus.City -> showLengthError(
                    2,
                    R.string.pad_edition_city
                )
                else -> showGenericErrorMessage()
            }
        })
    }

    /**
     * lengthMin picks the plural form and is also a format argument, after the field label; for
     * example (2, pad_edition_city) fills the plural with the city label and the number 2.
     */
    private fun showLengthError(lengthMin: Int, textId: Int) {
        showToast(
            resources.getQuantityString(
                R.plurals.generic_error_field_length_min,
                lengthMin,
                getString(textId),
                lengthMin
            )
        )
    }

    //endregion

    class ViewModelFactory : ViewModelProvider.Factory {
        /**
         * The cast is unchecked, so this factory only works when PadUpdateViewModel is the class
         * requested.
         */
        override fun <T : ViewModel?> create(aClass: Class<T>): T {
            return PadUpdateViewModel(App.cache) as T
        }
    }

}
