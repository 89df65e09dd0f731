/*
 * Runs the first sign-up step, where the user enters a family code and picks a relationship, and
 * the step asks JoinFamilyViewModel to join that family. The code and relationship are collected
 * in the shared signUpData. The view model's state stream drives the loader, the toasts and the
 * relationship list. Once a pad arrives in that state, its name, image and country are copied into
 * signUpData and step 2 opens. onCreate inflates both content stubs before bindEvents and
 * observeViewModel look up their views.
 */
package com.weldato.famileo.app.signUp.containers

import android.os.Bundle
import android.view.ViewStub
import android.widget.Button
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import app.navigation.goToFile
import app.navigation.toast as showToast
import com.weldato.famileo.app.signup.viewmodel.JoinFamilyViewModel
import com.weldato.famileo.components.EditTextCustom
import com.weldato.famileo.components.SpinnerCustom
import com.weldato.famileo.components.fillWithRelationships as populateSpinner
import com.weldato.famileo.service.ApiClient.ApiConfig.baseUrl
import com.weldato.famileo.utils.LocaleUtils
import com.weldato.famileo.utils.addLocaleQuery
import com.weldato.korian.R

class SignUpStep1Activity : SignUpStepBaseActivity() {
    private lateinit var signUpStep1ViewModel: JoinFamilyViewModel

    override fun onNextStep() {
        val editTextCodeFamilyContainer: EditTextCustom = findViewById(R.id.family_code)
        signUpData.familyCode = editTextCodeFamilyContainer.getText().toString()
        // Both values are required. relationship stays null until the spinner emits a String key,
        // so a code alone only shows the fields error.
        if (signUpData.familyCode.isNotEmpty() && signUpData.relationship != null) {
            signUpStep1ViewModel.joinFamily(signUpData.familyCode, signUpData.relationship!!)
        } else {
            val messageText = getString(R.string.generic_fields_error)
            showToast(messageText)
        }
    }

    private fun bindEvents() {
        val spinnerCustom: SpinnerCustom = findViewById(R.id.spinner_relationship)
        // Keeps signUpData.relationship in step with the spinner. The as? cast turns a non-String
        // key into null, which then blocks onNextStep.
        spinnerCustom.key.observe(this, Observer<Any> { t -> signUpData.relationship = t as? String })
        val contactFamilyButton: Button = findViewById(R.id.button_contact)
        contactFamilyButton.setOnClickListener {
            // The link is built from the API base URL plus the locale country string, and
            // addLocaleQuery then adds the locale parameter before the page opens.
            goToFile(addLocaleQuery("${baseUrl()}homeapp/${getString(R.string.locale_country)}"))
        }
    }

    private fun observeViewModel() {
        signUpStep1ViewModel.stateLiveData.observe(this, Observer { state ->
            if (state.loading) showLoader() else showContent()

            if (state.messageResourceId != null) {
                val message: String = getString(state.messageResourceId)
                showToast(message)
            }

            if (state.relationships.isNotEmpty()) {
                val spinner: SpinnerCustom = findViewById(R.id.spinner_relationship)
                spinner.populateSpinner(this, state.relationships)
                // Re-selects the relationship already held in signUpData, so refilling the list on
                // a later state does not drop the user's pick.
                spinner.setKey(signUpData.relationship)
            }

            // A non-null pad means the join succeeded. Its data goes into signUpData before
            // startActivityWithSignUpData, so step 2 receives it.
            if (state.pad != null) {
                signUpData.padName = state.pad.padName.orEmpty()
                signUpData.padImage = state.pad.padProfileImage
                signUpData.padChannelCountry = LocaleUtils.getCountryOrDefault(state.pad, this)
                startActivityWithSignUpData(SignUpStep2Activity::class.java)
                signUpStep1ViewModel.clearMessage()
            }
        })
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        inflateContentStub(R.layout.activity_sign_up_step_1_content_specific)
        // Second content block is inflated into its own stub
        val contentStub: ViewStub = findViewById(R.id.content_stub_2)
        contentStub.setLayoutResource(R.layout.activity_sign_up_step_1_content_specific_2)
        contentStub.inflate()

        // Runs only after both layouts are inflated, because the spinner and contact button it
        // looks up would otherwise not be found.
        bindEvents()

        // Must be assigned before observeViewModel and before any onNextStep call reads the
        // lateinit field.
        signUpStep1ViewModel = ViewModelProvider(this)[JoinFamilyViewModel::class.java]
        observeViewModel()
    }
}
