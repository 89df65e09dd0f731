/*
 * Sponsorship screen that shows the user's sponsorship code and a counter from
 * SponsorshipDetailViewModel, which is built on App.cache. observeViewModel creates the view model
 * and keeps the number text in step with counter. setupViews then sizes the texts, fills in the
 * code and the current count, and wires the invitation and help buttons.
 */
package com.weldato.famileo.app.sponsorship

import android.os.Bundle
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import app.navigation.goToHelpSponsorship
import app.navigation.goToInvitation
import app.navigation.underline
import com.weldato.famileo.app.App
import com.weldato.famileo.app.BaseMenuActivity
import com.weldato.famileo.app.sponsorship.viewmodel.SponsorshipDetailViewModel
import com.weldato.famileo.utils.largeSize as setLargeSize
import com.weldato.famileo.utils.mediumSize as setMediumSize
import com.weldato.famileo.utils.veryLargeSize as setVeryLargeSize
import com.weldato.korian.R
import kotlinx.android.synthetic.main.activity_sponsorship.*

class SponsorshipActivity : BaseMenuActivity() {

    private lateinit var viewModel: SponsorshipDetailViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        inflateContent(R.layout.activity_sponsorship)
        setActionBarTitle(getString(R.string.sponsorship_title))
        // Has to run before setupViews, which reads the lateinit viewModel and would throw if it
        // were not yet assigned.
        observeViewModel()
        setupViews()
    }

    class SponsorshipViewModelFactory : ViewModelProvider.Factory {
        override fun <T : ViewModel?> create(aClass: Class<T>): T {
            // Always builds a SponsorshipDetailViewModel on the shared App.cache, whatever class
            // is requested.
            return SponsorshipDetailViewModel(App.cache) as T
        }
    }

    fun observeViewModel() {
        viewModel = ViewModelProvider(this, SponsorshipViewModelFactory()).get(SponsorshipDetailViewModel::class.java)
        // Each new count replaces the number text, which covers values that arrive after
        // setupViews.
        viewModel.counter.observe(
            this, Observer<Int> { count ->
                this.number.text = count.toString()
            }
        )
    }

    private fun setupViews() {
        invitationTitle.text = getString(R.string.sponsorship_invitation_title, getString(R.string.app_name))
        invitationTitle.setLargeSize()
        sponsorshipCode.setLargeSize()
        info.setMediumSize()
        or.setMediumSize()
        number.setVeryLargeSize()
        numberTitle.setMediumSize()
        howButton.setMediumSize()
        howButton.underline()
        sponsorshipCode.text = viewModel.title
        // If counter has no value yet, this sets the text to null, and the observer fills it in
        // later.
        number.text = viewModel.counter.value?.toString()
        invitationButton.setOnClickListener {
            // Opens the invitation screen with true.
            goToInvitation(true)
        }
        howButton.setOnClickListener {
            goToHelpSponsorship()
        }
        // The loader is dismissed right after setup, without waiting for the counter.
        dismissLoader()
    }
}
