/*
 * Shows a contact form, made of a reason spinner, the pad name and a comment, next to the contact
 * channel's details and links. The activity observes three streams of ContactUsViewModel. value
 * fills the spinner and the details, or ends the screen when null. selectedReason toggles the
 * header and groups. status reports the submission. Choosing a spinner entry feeds
 * setSelectedReason, which drives the header observer. Pressing send shows the loader and calls
 * submit, and the status observer dismisses the loader, reacts and clears the status.
 */
package com.weldato.famileo.app.params.contactUs

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ScrollView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageButton
import androidx.constraintlayout.widget.Group
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import app.navigation.ViewIds
import app.model.Address
import app.navigation.StringUtils
import app.navigation.getStringNullable
import app.navigation.goToFAQ
import app.navigation.goToFile
import app.navigation.showGenericErrorMessage
import app.navigation.showGenericErrorMessageAndFinish
import app.navigation.toast as showToast
import app.navigation.underline
import com.weldato.famileo.app.App
import com.weldato.famileo.app.BaseMenuActivity
import com.weldato.famileo.app.params.contactUs.ContactUsViewModel.ReportStatus
import com.weldato.famileo.components.EditTextCustom
import com.weldato.famileo.components.SpinnerCustom
import com.weldato.famileo.service.ContactUsReasonResponse
import com.weldato.famileo.utils.mediumSize as setMediumSize
import com.weldato.korian.R

class ContactUsActivity : BaseMenuActivity() {
    private lateinit var viewModel: ContactUsViewModel

    /**
     * Supplies App.cache.padRepository, since the view model's constructor takes an argument that
     * the default provider cannot pass.
     */
    class ContactUsViewModelFactory : ViewModelProvider.Factory {
        override fun <T : ViewModel?> create(aClass: Class<T>): T {
            return ContactUsViewModel(App.cache.padRepository) as T
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        inflateContent(R.layout.activity_contact_us)
        setActionBarTitle(getString(R.string.params_contact_title))
        hideActionBarRightButton()
        // Runs after inflateContent because every observer looks up views of the inflated layout.
        initViewModel()

    }


    private fun initViewModel() {
        val factory = ContactUsViewModelFactory()
        viewModel = ViewModelProvider(this, factory).get(ContactUsViewModel::class.java)

        observeRequest()

        observeHeader()
        observeResult()
    }

    private fun observeHeader() {
        viewModel.selectedReason.observe(this,
            {
                // The reason's text is rendered as spanned markup. The header is hidden when that
                // text is null or empty.
                val header = it?.text
                val headerView = findViewById<TextView>(ViewIds.header)
                headerView.text = header?.let { StringUtils.toSpanned(it) }
                headerView.visibility = if(header.isNullOrEmpty()) View.GONE else View.VISIBLE

                val linkGroup = findViewById<Group>(ViewIds.group)
                // The link group shows only for a reason whose type is "contact_us_pad". The
                // comment group stays hidden while no reason is selected.
                linkGroup.visibility = if(it?.type == "contact_us_pad") View.VISIBLE else View.GONE

                val infoGroup = findViewById<Group>(ViewIds.groupComment)
                infoGroup.visibility = if(it == null) View.GONE else View.VISIBLE
            })
    }

    private fun observeResult() {
        viewModel.status.observe(this,
            { status ->
                status?.let {
                    // The loader is dismissed for every non-null status, including the two
                    // missing-field statuses.
                    dismissLoader()

                    when (it) {
                        ReportStatus.MissingReason -> showToast(this, getString(R.string.contact_us_missing_reason_android))
                        ReportStatus.MissingComment -> showToast(this, getString(R.string.contact_us_missing_text_android))

                        ReportStatus.Success -> {
                            showToast(this, getString(R.string.extension_validation))
                            resetForm()
                        }

                        ReportStatus.Failure -> showGenericErrorMessage()

                        else -> {}
                    }

                    // Called after every non-null status is handled, including statuses that fall
                    // into the empty else branch.
                    viewModel.clearStatus()
                }
            })
    }

    private fun observeRequest() {
        viewModel.value.observe(this, { viewData ->
            dismissLoader(viewData != null)
            // A non-null value fills the spinner and contact details. A null value goes to
            // showGenericErrorMessageAndFinish instead.
            viewData?.let {
                setupReasonSpinner(it.reasons, it.padName)
                showContactDetails(it.channel)
            } ?: run {
                showGenericErrorMessageAndFinish()
            }

        })
    }

    private fun resetForm() {
        val reasonSpinner = findViewById<SpinnerCustom>(ViewIds.reasonSpinner)
        // The form is reset only after Success; the contact details loaded earlier stay as they
        // are.
        reasonSpinner.setKey(null)

        val commentView = findViewById<EditTextCustom>(ViewIds.comment)
        commentView.setText("")

        val scrollView = findViewById<ScrollView>(ViewIds.scrollView)
        scrollView.scrollTo(0, 0)
    }

    private fun setupReasonSpinner(reasons: List<ContactUsReasonResponse>, padName: String?) {
        val view = findViewById<SpinnerCustom>(ViewIds.reasonSpinner)
        val holder = getString(R.string.params_contact_reason_placeholder)
        // A LinkedHashMap keeps the reasons in their list order. The keys are the response objects
        // themselves, which is why the key observer casts back to ContactUsReasonResponse. A
        // reason without a name gets an empty label.
        val data = LinkedHashMap<Any, String>(reasons.associateWith { it.name.orEmpty() })
        view.populate(holder, data)
        view.key.observe(this,
            {
                // The safe cast turns any key that is not a reason, such as null, into a null
                // selection, which hides the comment group.
                val reason = it as? ContactUsReasonResponse
                viewModel.setSelectedReason(reason)
            })

        listOf<TextView>(
            findViewById(ViewIds.reasonLabel),
            findViewById<TextView>(ViewIds.header),
            findViewById(ViewIds.padNameLabel),
            findViewById(ViewIds.padName),
            findViewById(ViewIds.commentLabel),
            findViewById<EditTextCustom>(ViewIds.comment),
            findViewById(ViewIds.sendButton)
        ).forEach {
            // Every label, field and button of the form gets the same medium text size.
            it.setMediumSize()
        }

        val nameView = findViewById<EditText>(ViewIds.padName)
        nameView.setText(padName)
        // The pad name is drawn in the field's hint colours.
        nameView.setTextColor(nameView.hintTextColors)

        val sendButton = findViewById<Button>(ViewIds.sendButton)
        // Sending is wired only once the reasons have loaded, because this method runs only for
        // non-null view data.
        sendButton.setOnClickListener {
            sendComment()
        }
    }

    private fun showContactDetails(channel: Address) {
        listOf<TextView>(
            findViewById<TextView>(ViewIds.faqTitle),
            findViewById(ViewIds.faqLink),
            findViewById<TextView>(ViewIds.phoneLabel),
            findViewById(ViewIds.phone),
            findViewById<TextView>(ViewIds.addressLabel),
            findViewById(ViewIds.address),
            findViewById(ViewIds.city),
            findViewById<TextView>(ViewIds.country),
            findViewById<TextView>(ViewIds.socialLabel)
        ).forEach {
            it.setMediumSize()
        }

        val faqView = findViewById<TextView>(ViewIds.faqLink)
        faqView.underline()
        // Tapping the underlined FAQ link calls goToFAQ.
        faqView.setOnClickListener {
          this.goToFAQ()
        }

        val phoneView = findViewById<TextView>(ViewIds.phone)
        phoneView.text = channel.phone


        val street = findViewById<TextView>(ViewIds.address)
        street.text = channel.address


        val cityView = findViewById<TextView>(ViewIds.city)
        // Zip code and city share one line separated by a space, so "75001" and "Paris" show as
        // "75001 Paris".
        cityView.text = "${channel.zipCode} ${channel.city}"

        val countryView = findViewById<TextView>(ViewIds.country)
        countryView.text = channel.countryLabel

        // Each social button passes its channel URL to goToFile.
        findViewById<AppCompatImageButton>(ViewIds.facebookButton).setOnClickListener {
            this.goToFile(channel.facebookUrl)
        }

        findViewById<AppCompatImageButton>(ViewIds.instagramButton).setOnClickListener {
            this.goToFile(channel.instagramUrl)
        }
    }


    private fun sendComment() {

        // The loader is shown before submitting and is dismissed by the status observer, whether
        // the request was rejected locally or sent.
        showLoader()

        val commentView = findViewById<EditTextCustom>(ViewIds.comment)
        // The comment may be null. The reason and comment checks take place in the view model, and
        // their outcome arrives through status.
        viewModel.submit(commentView.getStringNullable())

    }



}
