/*
 * Help page for sponsorship. onCreate sets up the text sizes and the close button, then gets a
 * SponsorshipViewModel through its factory and observes it. When a sponsorship arrives, its
 * description and conditions are shown as spanned text, the loader is dismissed, and the scroll
 * view and button appear. Any emission on failed shows the error state instead.
 */
package com.weldato.famileo.app.sponsorship

import android.os.Bundle
import android.view.View
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import app.navigation.StringUtils
import com.weldato.famileo.app.BaseMenuActivity
import com.weldato.famileo.app.sponsorship.viewmodel.SponsorshipViewModel
import com.weldato.famileo.utils.largeSize as setLargeSize
import com.weldato.famileo.utils.mediumSize as setMediumSize
import com.weldato.famileo.utils.veryLargeSize as setVeryLargeSize
import com.weldato.famileo.utils.verySmallSize as setVerySmallSize
import com.weldato.korian.R
import kotlinx.android.synthetic.main.activity_help_sponsorship.*

class HelpSponsorshipActivity : BaseMenuActivity() {

    private lateinit var viewModel: SponsorshipViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        inflateContent(R.layout.activity_help_sponsorship)
        setActionBarTitle(getString(R.string.sponsorship_title))
        // Views are sized before observing, so content that arrives at once lands on views that
        // are already set up.
        setupViews()
        observeViewModel()
    }

    private fun setupViews() {
        // The title template is filled with the app name.
        invitationTitle.text = getString(R.string.sponsorship_invitation_title, getString(R.string.app_name))
        invitationTitle.setLargeSize()
        textView1.setVeryLargeSize()
        textView2.setMediumSize()
        textView3.setVerySmallSize()
        textView4.setVeryLargeSize()
        textView5.setMediumSize()
        description.setMediumSize()
        conditions.setVerySmallSize()
        button.setOnClickListener {
            finish()
        }
    }

    // Ignores the requested class and always builds a SponsorshipViewModel, with an unchecked cast
    // to T.
    class HelpSponsorshipViewModelFactory : ViewModelProvider.Factory {

        override fun <T : ViewModel?> create(aClass: Class<T>): T {
            return SponsorshipViewModel() as T
        }
    }

    fun observeViewModel() {
        viewModel = ViewModelProvider(this, HelpSponsorshipViewModelFactory()).get(SponsorshipViewModel::class.java)
        viewModel.sponsorship.observe(this, Observer { sponsorship ->
            sponsorship?.let {
                description.text = StringUtils.toSpanned(it.description)
                conditions.text = StringUtils.toSpanned(it.conditions)
                dismissLoader()
                scrollView.visibility = View.VISIBLE
                button.visibility = View.VISIBLE
            }
        })
        // The emitted value is not checked. Any update to failed shows the error state.
        viewModel.failed.observe(this, Observer { showErrorState() })
    }
}
