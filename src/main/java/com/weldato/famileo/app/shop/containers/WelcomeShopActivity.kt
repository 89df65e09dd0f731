/*
 * Shows an introduction screen for the shop. It sets the title and description text sizes and
 * strings. Its button sets the shopEnabled preference to false, opens the shop and finishes.
 */
package com.weldato.famileo.app.shop.containers

import android.os.Bundle
import com.weldato.famileo.app.BaseMenuActivity
import app.navigation.goToShop
import com.weldato.famileo.utils.AppPreferences
import com.weldato.famileo.utils.largeSize as setLargeSize
import com.weldato.famileo.utils.mediumSize as setMediumSize
import com.weldato.korian.R
import kotlinx.android.synthetic.main.activity_welcome_shop.*

class WelcomeShopActivity: BaseMenuActivity() {

    private fun setupTexts() {
        titleTextView.setLargeSize()
        descriptionTextView.setMediumSize()
        titleTextView.text = getString(R.string.shop_welcome_title, getString(R.string.app_name))
        descriptionTextView.text = getString(R.string.shop_welcome_content_korian)
        activity_welcome_shop_button.setOnClickListener {
            AppPreferences().shopEnabled = false
            goToShop()
            // Finishing removes this screen from the back stack, so pressing back in the shop does
            // not return here.
            finish()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        inflateContent(R.layout.activity_welcome_shop)
        setActionBarTitle(getString(R.string.generic_shop))
        setupTexts()
        dismissLoader()
    }

}
