/*
 * Shows a screen with one switch that reads and writes the accessibility preference; on creation
 * and after every toggle it reapplies the size helpers to three text views and calls the menu view
 * model's menuAction.
 */
package com.weldato.famileo.app

import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import com.weldato.famileo.utils.AppPreferences
import com.weldato.famileo.utils.largeSize as setLargeSize
import com.weldato.famileo.utils.mediumSize as setMediumSize
import com.weldato.korian.R

class AccessibilityActivity : BaseMenuActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        inflateContent(R.layout.activity_accessibility)

        val rawTitle = getString(R.string.accessibility_title)
        setActionBarTitle(rawTitle)

        setupSwitch()

        dismissLoader()
    }

    private fun setupSwitch() {
        refreshInfoViews()

        findViewById<SwitchCompat>(R.id.accessibilitySwitch).apply {
            isChecked = AppPreferences().accessibilityEnabled
            // The new value is saved before refreshInfoViews runs, so anything there that reads
            // the preference sees it. isChecked is set above before the listener is attached, so
            // loading the stored value does not save again or refresh a second time.
            setOnCheckedChangeListener { _, isChecked ->
                AppPreferences().accessibilityEnabled = isChecked
                refreshInfoViews()
            }
        }
    }

    private fun refreshInfoViews() {
        findViewById<TextView>(R.id.info).apply {
            setMediumSize()
        }

        findViewById<TextView>(R.id.titleTextView).apply {
            setLargeSize()
        }

        findViewById<TextView>(R.id.subtitle).apply {
            setMediumSize()
        }

        menuViewModel.menuAction()
    }
}
