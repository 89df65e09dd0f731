/*
 * Tests the kitty screen, which shows the subscription's money box, and its payment history;
 * amounts are in cents. kitty writes a monthly price of 1000 and a box amount onto the
 * subscription, opens the screen and waits for its scroll view to show, so every check runs on
 * fetched data. family is created once per test, and subscription reads its live JSON, so later
 * edits such as a cancellation date reach the next screen opened.
 */
package com.weldato.famileo.app.kitty

import android.view.View
import android.widget.EditText
import android.widget.TextView
import app.navigation.IntentExtra
import com.google.gson.JsonObject
import com.weldato.famileo.app.AppRule
import com.weldato.famileo.app.SignedIn
import com.weldato.famileo.app.kittyHistory.KittyHistoryActivity
import com.weldato.famileo.app.payment.PaymentKittyActivity
import com.weldato.famileo.backend.Payment
import com.weldato.famileo.components.HelpDialog
import com.weldato.famileo.utils.AppPreferences
import com.weldato.famileo.utils.PriceFormatter
import com.weldato.korian.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowPopupMenu

@RunWith(RobolectricTestRunner::class)
class KittyTest {

    @get:Rule
    val app = AppRule()

    private val family by lazy { SignedIn() }
    private val subscription get() = family.pad.getAsJsonObject("subscription")

    /** A monthly price of 10 € with [inKitty] cents in the kitty, set on the backend only: the screen fetches it when opened. */
    private fun kitty(inKitty: Int): KittyActivity {
        subscription.apply {
            addProperty("formula_name", "Monthly"); addProperty("formula_price", 1000)
            add("money_box", JsonObject().apply { addProperty("amount", inKitty) })
        }
        val screen = app.open(KittyActivity::class.java)
        app.await { screen.findViewById<View>(R.id.scrollView).visibility == View.VISIBLE }
        return screen
    }

    @Test
    fun monthsChosenInTheKittyGoToItsPaymentPage() {
        val screen = kitty(3000)
        // 3000 cents is three months at 1000.
        assertEquals(PriceFormatter.formatCurrency(3000), screen.findViewById<TextView>(R.id.textViewAmountTotal).text.toString())

        screen.findViewById<View>(R.id.buttonPlus).performClick()
        screen.findViewById<View>(R.id.btnPayment).performClick()

        val payment = shadowOf(screen).nextStartedActivity
        assertEquals(PaymentKittyActivity::class.java.name, payment.component?.className)
        // One tap on plus leads to a payment of 2000 cents, twice the monthly price.
        assertEquals(2000, payment.getIntExtra(IntentExtra.PaymentAmount.key, 0))
    }

    @Test
    fun theAmountIsTypedWithOneDotAndTwoDecimalsAndCappedAtTwelveMonths() {
        val screen = kitty(3000)
        screen.findViewById<View>(R.id.buttonAmount).performClick()
        val amount = screen.findViewById<EditText>(R.id.editTextAmount)
        fun type(text: String): String {
            // Appending one character at a time makes any per-character filtering on the field run
            // as it would while typing.
            amount.text.clear()
            text.forEach { amount.text.append(it) }
            return amount.text.toString()
        }

        // A third decimal, a second dot and any digit after a leading zero are all dropped as
        // typed.
        assertEquals("12.34", type("12.345"))
        assertEquals("1.23", type("1.2.3"))
        assertEquals("0", type("05"))
        // Twelve months at 1000 minus the 3000 already in the box leaves 9000 cents, so typing 150
        // is cut down to that amount.
        assertEquals(PriceFormatter.formatDecimal(9000), type("150"))
        assertTrue(screen.findViewById<TextView>(R.id.textViewAmountCurrent).text.contains(PriceFormatter.formatCurrency(9000)!!))
        // At the cap, plus stops responding.
        assertFalse(screen.findViewById<View>(R.id.buttonPlus).isClickable)
        // An empty amount must be refused with a toast and start no payment.
        type("")
        screen.findViewById<View>(R.id.btnPayment).performClick()
        assertEquals(screen.getString(R.string.kitty_participation_warning), app.lastToast())
        assertEquals(null, shadowOf(screen).nextStartedActivity)
    }

    @Test
    fun aFullKittyAndATerminatedSubscriptionTakeTheFormAway() {
        // 12000 cents fills the twelve-month cap at 1000, so the form gives way to the full view.
        val full = kitty(12_000)
        assertEquals(View.VISIBLE, full.findViewById<View>(R.id.viewKittyFull).visibility)
        assertEquals(View.GONE, full.findViewById<View>(R.id.viewGroupForm).visibility)

        // With a cancellation date set, a box that is not full also hides the form.
        subscription.addProperty("canceled_at_tz", "2027-01-31T00:00:00+0000")
        val terminated = kitty(3000)
        assertEquals(View.VISIBLE, terminated.findViewById<View>(R.id.textViewTermination).visibility)
        assertEquals(View.GONE, terminated.findViewById<View>(R.id.viewGroupForm).visibility)
    }

    @Test
    fun theHelpShowsUntilSeenOnceAndTheMenuOpensTheHistory() {
        val screen = kitty(3000)
        assertTrue(ShadowDialog.getLatestDialog() is HelpDialog)
        // Once the help is marked as seen in preferences, a second screen shows no new dialog: the
        // latest stays the same instance.
        app.await { AppPreferences().kittyHelpOk }
        val help = ShadowDialog.getLatestDialog()
        kitty(3000)
        assertSame(help, ShadowDialog.getLatestDialog())

        // The right button must be shown; the history entry is then clicked through the popup
        // menu's listener.
        screen.findViewById<View>(R.id.actionBarRightButton).also { assertTrue(it.isShown) }.performClick()
        val menu = ShadowPopupMenu.getLatestPopupMenu()
        shadowOf(menu).onMenuItemClickListener.onMenuItemClick(menu.menu.findItem(R.id.history))
        assertEquals(KittyHistoryActivity::class.java.name, shadowOf(screen).nextStartedActivity.component?.className)
    }

    @Test
    fun theHistoryListsWhoPaidAndSaysWhenItIsEmpty() {
        // An empty box, re-cached so the history screen sees it, must show the empty-state text.
        subscription.add("money_box", JsonObject().apply { addProperty("amount", 0) })
        family.cacheAgain()
        val empty = app.open(KittyHistoryActivity::class.java)
        app.await { empty.findViewById<View>(R.id.textView).visibility == View.VISIBLE }

        // One transfer of 2000 cents by the signed-in user, whose account supplies the name shown
        // in the row.
        Payment.transfers[family.pad["pad_id"].asLong] = mutableListOf(JsonObject().apply {
            addProperty("amount", 2000); addProperty("created_at_tz", "2026-12-01T10:00:00+0000"); add("created_by", family.user.account)
        })
        val history = app.open(KittyHistoryActivity::class.java)
        val list = history.findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.recyclerView)
        app.await { list.adapter?.itemCount == 1 }
        list.measure(0, 0); list.layout(0, 0, 600, 1000)
        assertEquals("Anna Martin", list.getChildAt(0).findViewById<TextView>(R.id.textViewUserName).text.toString())
    }
}
