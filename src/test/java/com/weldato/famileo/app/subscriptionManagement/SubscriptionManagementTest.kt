/*
 * Drives the subscription management screen through the subscription object on the signed-in
 * family's pad, which the screen fetches when it opens. open() writes a common formula into that
 * object and waits for either the formula section or a redirect. Each test first adds its own
 * fields, such as can_update, cant_update_explain, canceled_at_tz or another manager id. The tests
 * then check which sections and buttons show and which activity each button starts. Because family
 * is lazy and subscription reads the pad on every access, all edits within one test land on the
 * same account.
 */
package com.weldato.famileo.app.subscriptionManagement

import android.app.Activity
import android.view.View
import android.widget.Button
import android.widget.TextView
import com.weldato.famileo.app.AppRule
import com.weldato.famileo.app.SignedIn
import com.weldato.famileo.app.family.list.TransferActivity
import com.weldato.famileo.app.formula.FormulaActivity
import com.weldato.famileo.app.padUpdate.PadUpdateActivity
import com.weldato.famileo.app.payment.PaymentUpdateActivity
import com.weldato.famileo.app.termination.TerminationActivity
import com.weldato.famileo.app.wall.containers.WallActivity
import com.weldato.korian.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowPopupMenu

@RunWith(RobolectricTestRunner::class)
class SubscriptionManagementTest {

    @get:Rule
    val app = AppRule()

    /**
     * Created on first use, so a test's own edits and open() both act on one signed-in family.
     */
    private val family by lazy { SignedIn() }
    /**
     * A getter rather than a stored value, so it always returns the pad's current subscription
     * object.
     */
    private val subscription get() = family.pad.getAsJsonObject("subscription")

    /** Opens the screen on a two-weekly formula, set on the backend only: the screen fetches it when opened. */
    private fun open(): Activity {
        subscription.apply {
            // A gazette_periodicity of 14 days is what should make the frequency text use the
            // quantity 2 checked in the first test.
            addProperty("formula_name", "Monthly"); addProperty("formula_price", 1000); addProperty("gazette_periodicity", 14)
            addProperty("next_payment_tz", "2099-01-05T00:00:00+0000")
        }
        val screen = app.open(SubscriptionManagementActivity::class.java)
        // Waits for either outcome: the formula section for the manager, or a started activity for
        // a member who is sent away, as in the last test.
        app.await { screen.findViewById<View>(R.id.formula).visibility == View.VISIBLE || shadowOf(screen).peekNextStartedActivity() != null }
        return screen
    }

    private fun text(screen: Activity, id: Int) = screen.findViewById<TextView>(id)

    @Test
    fun theManagerSeesTheSubscriptionAndItsButtonsLeadToTheirScreens() {
        subscription.addProperty("can_update", true)
        val screen = open()
        // The plural text with quantity 2 and argument 2 must match the text the screen builds
        // from the 14-day periodicity.
        assertEquals(screen.resources.getQuantityString(R.plurals.subscription_formula_frequency, 2, 2), text(screen, R.id.formulaGazettePeriodicity).text.toString())
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.payment).visibility)

        // Each button must start exactly its mapped activity; nextStartedActivity consumes the
        // intent, so each iteration sees only its own click.
        mapOf(R.id.pad_update_formula to FormulaActivity::class.java, R.id.pad_update_payment to PaymentUpdateActivity::class.java,
            R.id.subscription_transfer to TransferActivity::class.java, R.id.pad_update_info to PadUpdateActivity::class.java
        ).forEach { (button, screenClass) ->
            screen.findViewById<View>(button).performClick()
            assertEquals(screenClass.name, shadowOf(screen).nextStartedActivity.component?.className)
        }
        screen.findViewById<View>(R.id.actionBarRightButton).also { assertTrue(it.isShown) }.performClick()
        val menu = ShadowPopupMenu.getLatestPopupMenu()
        // The termination entry lives in the action bar's popup menu, so that menu's click
        // listener is called directly with the item.
        shadowOf(menu).onMenuItemClickListener.onMenuItemClick(menu.menu.findItem(R.id.termination))
        assertEquals(TerminationActivity::class.java.name, shadowOf(screen).nextStartedActivity.component?.className)
    }

    @Test
    fun aFormulaThatCantChangeSaysWhyAndATerminatedOneOffersRenewalOnly() {
        subscription.addProperty("cant_update_explain", "Changes wait for the next gazette")
        val locked = open()
        assertEquals(View.GONE, locked.findViewById<View>(R.id.pad_update_formula).visibility)
        assertEquals("Changes wait for the next gazette", text(locked, R.id.pad_formula_update_constraints).text.toString())

        // Adds a cancellation date on top of the locked subscription, then reopens the screen to
        // get the terminated layout.
        subscription.addProperty("canceled_at_tz", "2099-01-05T00:00:00+0000")
        val terminated = open()
        assertEquals(locked.getString(R.string.subscription_formula_renew_subscription), terminated.findViewById<Button>(R.id.pad_update_formula).text.toString())
        assertEquals(View.VISIBLE, terminated.findViewById<View>(R.id.pad_termination_date).visibility)
        assertEquals(View.GONE, terminated.findViewById<View>(R.id.payment).visibility)
        assertEquals(View.GONE, terminated.findViewById<View>(R.id.transfer).visibility)
        // On a terminated subscription, both right-hand buttons must be hidden.
        assertFalse(terminated.findViewById<View>(R.id.actionBarRightButton).isShown || terminated.findViewById<View>(R.id.button_bar_right_button).isShown)
    }

    @Test
    fun aMemberWhoIsNotTheManagerIsSentToTheWall() {
        // Any id other than the signed-in user's makes that user a plain member.
        subscription.addProperty("manager_user_id", family.user.id + 1)
        val screen = open()
        assertEquals(WallActivity::class.java.name, shadowOf(screen).nextStartedActivity.component?.className)
    }
}
