/*
 * Checks that the accessibility switch enlarges text on its own screen at once and on screens
 * opened after it. Sizes are compared as sp values converted to pixels, with a small tolerance.
 */
package com.weldato.famileo.app

import android.util.TypedValue
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import com.weldato.famileo.app.sponsorship.SponsorshipActivity
import com.weldato.famileo.utils.AppPreferences
import com.weldato.korian.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AccessibilityTest {

    @get:Rule
    val app = AppRule()

    /**
     * Converts sp to pixels with the view's display metrics, the unit TextView.textSize reports,
     * so the assertions hold at any screen density.
     */
    private fun sp(view: TextView, value: Float) =
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, value, view.resources.displayMetrics)

    @Test
    fun theSwitchMakesTheTextBiggerHereAndOnTheNextScreens() {
        SignedIn()
        // Starts from normal text size, so the click has to turn the setting on.
        AppPreferences().accessibilityEnabled = false
        val screen = Robolectric.buildActivity(AccessibilityActivity::class.java).setup().get()
        val info = screen.findViewById<TextView>(R.id.info)
        assertEquals(sp(info, 14f), info.textSize, 0.01f)

        // The click stores the flag and resizes the label already on screen from 14 to 16 sp. A
        // screen built afterwards shows its counter at 20 sp, so the setting carries over.
        screen.findViewById<SwitchCompat>(R.id.accessibilitySwitch).performClick()

        assertTrue(AppPreferences().accessibilityEnabled)
        assertEquals(sp(info, 16f), info.textSize, 0.01f)
        val next = Robolectric.buildActivity(SponsorshipActivity::class.java).setup().get()
        val counter = next.findViewById<TextView>(R.id.number)
        assertEquals(sp(counter, 20f), counter.textSize, 0.01f)
    }
}
