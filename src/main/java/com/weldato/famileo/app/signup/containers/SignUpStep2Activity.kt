/*
 * Runs the second sign-up step, which shows the joined pad's name and image and requires the user
 * to accept the conditions before going on. ConditionsViewModel is built with the pad's channel
 * country from signUpData and publishes a conditions URL. Once that URL arrives, the conditions
 * button downloads and opens it as a PDF, with a permission check routed through
 * onPermissionsGranted. The background switches between the primary colour while loading and the
 * step's drawable when content shows. Moving on to step 3 depends only on the checkbox, not on the
 * PDF having been opened.
 */
package com.weldato.famileo.app.signUp.containers

import android.os.Bundle
import android.widget.Button
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.ScrollView
import android.widget.TextView
import androidx.appcompat.content.res.AppCompatResources
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import app.navigation.StringUtils
import app.navigation.ViewUtils
import app.navigation.downloadAndViewPdf
import app.navigation.toast as showToast
import com.weldato.famileo.app.signup.viewmodel.ConditionsViewModel
import com.weldato.famileo.utils.ImageLoader
import com.weldato.korian.R

class SignUpStep2Activity : SignUpStepBaseActivity() {

    /**
     * URL of the conditions PDF. It stays empty until a state reports one, and the button's
     * download listener is attached only at that point.
     */
    private var cguFile: String = ""
    private lateinit var signUpStep2ViewModel: ConditionsViewModel

    override fun onNextStep() {
        val cguCheckbox: CheckBox = findViewById(R.id.conditions)
        if (cguCheckbox.isChecked) {
            startActivityWithSignUpData(SignUpStep3Activity::class.java)
        } else {
            val warningMessage = getString(R.string.inscription_account_conditions_no_accepted)
            showToast(warningMessage)
        }
    }

    /**
     * Fills the pad name and image from the values step 1 put in signUpData, and restyles the
     * shared sign-up button for this screen.
     */
    private fun bindLayout() {
        applyBackground()

        val signUpButton: Button = findViewById(R.id.button_signUP)
        signUpButton.background = AppCompatResources.getDrawable(this, R.drawable.border_blue)
        signUpButton.setTextColor(androidx.core.content.ContextCompat.getColor(this, R.color.primaryDark))

        val padName: TextView = findViewById(R.id.pad_name)
        padName.text = signUpData.padName

        val padImage: ImageView = findViewById(R.id.pad_image)

        ImageLoader.loadProfile(padImage, signUpData.padImage, this)

        val cgvCause: Button = findViewById(R.id.cgu_view)

        ViewUtils.underline(cgvCause)
    }

    private fun applyBackground() {
        val container: ScrollView = findViewById(R.id.layout_parent)
        container.background = AppCompatResources.getDrawable(this, R.drawable.background_sign_up_step_2)
    }

    /**
     * Puts back the step's drawable background, which showLoader replaces with the plain primary
     * colour.
     */
    override fun showContent() {
        super.showContent()
        applyBackground()
    }

    override fun showLoader() {
        super.showLoader()
        val container: ScrollView = findViewById(R.id.layout_parent)
        container.setBackgroundResource(R.color.primary);
    }

    /**
     * Receives the outcome of the permission request. A grant downloads the PDF, while a denial
     * only shows the write-permission message.
     */
    override fun onPermissionsGranted(isGranted: Boolean) {
        if (isGranted) {
            downloadCgu()
        } else {
            val messageText = getString(R.string.write_permissions_android)
            showToast(messageText)
        }
    }

    private fun downloadCgu() {
        // The saved file name is the formatted conditions string with the short app name inserted,
        // passed through StringUtils.simplify.
        downloadAndViewPdf(
                cguFile,
                StringUtils.simplify(getString(R.string.filename_cgv_cgu_android, getString(R.string.app_name_short)))
        )
    }

    private fun observeViewModel() {
        signUpStep2ViewModel.stateLiveData.observe(this, Observer { state ->
            if (state.loading) showLoader() else showContent()

            if (state.messageResourceId != null) {
                val message: String = getString(state.messageResourceId)
                showToast(message)
            }

            if (state.urlConditions.isNotEmpty()) {
                cguFile = state.urlConditions
                val cguCausePdf: Button = findViewById(R.id.cgu_view)
                // Each state carrying a URL replaces the listener. downloadCgu reads cguFile when
                // clicked, so the latest URL is used.
                cguCausePdf.setOnClickListener { downloadCgu() }

            }
        })
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        inflateContentStub(R.layout.activity_sign_up_step_2_content_specific)
        // Runs after the stub is inflated, since it looks up views from that layout.
        bindLayout()

        // A custom factory is needed because ConditionsViewModel takes the pad channel country as
        // a constructor argument. The unchecked cast assumes the factory is only asked for
        // ConditionsViewModel.
        signUpStep2ViewModel = ViewModelProvider(this,
                object: ViewModelProvider.Factory {
                    override fun <T : ViewModel?> create(aClass: Class<T>): T {
                        return ConditionsViewModel(signUpData.padChannelCountry) as T
                    }
        })[ConditionsViewModel::class.java]
        observeViewModel()
    }
}
