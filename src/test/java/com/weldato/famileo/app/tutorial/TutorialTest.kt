/*
 * Checks the tutorial's page flipper. Left swipes on the root view advance the ViewFlipper, and
 * one swipe past the last page starts login and sets tutorialDone. The skip button starts login
 * directly. swipeLeft sends a full down-move-up gesture and then idles the main looper, so the
 * flip is done before the next assertion.
 */
package com.weldato.famileo.app.tutorial

import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.ViewFlipper
import com.weldato.famileo.app.AppRule
import com.weldato.famileo.app.login.LoginActivity
import com.weldato.famileo.utils.AppPreferences
import com.weldato.korian.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class TutorialTest {

    @get:Rule
    val app = AppRule()

    /**
     * The gesture drags from x 300 to x 20 over 40 ms at a fixed y of 200, a 280-pixel move to the
     * left.
     */
    private fun swipeLeft(view: View) {
        val start = SystemClock.uptimeMillis()
        view.dispatchTouchEvent(MotionEvent.obtain(start, start, MotionEvent.ACTION_DOWN, 300f, 200f, 0))
        view.dispatchTouchEvent(MotionEvent.obtain(start, start + 20, MotionEvent.ACTION_MOVE, 200f, 200f, 0))
        view.dispatchTouchEvent(MotionEvent.obtain(start, start + 40, MotionEvent.ACTION_UP, 20f, 200f, 0))
        // Runs queued main-thread work, such as the page flip, so the next check sees its result.
        ShadowLooper.idleMainLooper()
    }

    @Test
    fun swipingPastTheLastPageOpensLoginAndMarksTheTutorialDone() {
        // Reset first, so the final assertion proves that the last swipe set the flag.
        AppPreferences().tutorialDone = false
        val tutorial = Robolectric.buildActivity(TutorialActivity::class.java).setup().get()
        val root = tutorial.findViewById<View>(R.id.layoutRoot)

        // Three swipes move from child 0 to child 3, the last page; the fourth swipe leaves the
        // tutorial.
        repeat(3) { swipeLeft(root) }
        assertEquals(3, tutorial.findViewById<ViewFlipper>(R.id.viewFlipper).displayedChild)
        swipeLeft(root)

        assertEquals(LoginActivity::class.java.name, shadowOf(tutorial).nextStartedActivity.component?.className)
        assertTrue(AppPreferences().tutorialDone)
    }

    @Test
    fun skipOpensLogin() {
        val tutorial = Robolectric.buildActivity(TutorialActivity::class.java).setup().get()
        tutorial.findViewById<View>(R.id.skipButton).performClick()

        assertEquals(LoginActivity::class.java.name, shadowOf(tutorial).nextStartedActivity.component?.className)
    }
}
