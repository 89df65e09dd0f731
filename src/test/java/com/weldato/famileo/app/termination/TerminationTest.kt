/*
 * Tests the termination screen, which lists the Payment causes. Once the user confirms, the screen
 * writes canceled_at_tz and cancel_comment into the pad's subscription held by Backend. open()
 * sets the next payment date and adds two causes, the second of which asks for a comment, then
 * waits for the form to show. The assertions read Backend.pads directly, so they see what the
 * screen sent rather than the family's own copy.
 */
package com.weldato.famileo.app.termination

import android.content.DialogInterface
import android.view.View
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import com.weldato.famileo.app.AppRule
import com.weldato.famileo.app.SignedIn
import com.weldato.famileo.backend.Backend
import com.weldato.famileo.backend.Payment
import com.weldato.famileo.components.SpinnerCustom
import com.weldato.korian.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class TerminationTest {

    @get:Rule
    val app = AppRule()

    private val family by lazy { SignedIn() }
    /**
     * Looks the pad up in Backend by its pad_id on every access, so the assertions see the state
     * after the request.
     */
    private val subscription get() = Backend.pads[family.pad["pad_id"].asLong]!!.getAsJsonObject("subscription")

    private fun open(): TerminationActivity {
        family.pad.getAsJsonObject("subscription").addProperty("next_payment_tz", "2099-01-05T00:00:00+0000")
        Payment.addCause("Too expensive")
        Payment.addCause("Other", withComment = true)
        val screen = app.open(TerminationActivity::class.java)
        app.await { screen.findViewById<View>(R.id.scrollView).visibility == View.VISIBLE }
        return screen
    }

    @Test
    fun aReasonWithItsCommentTerminatesTheSubscriptionAtItsNextPayment() {
        val screen = open()
        // Index 2 must select the cause added withComment, because the comment group has to become
        // visible next.
        screen.findViewById<SpinnerCustom>(R.id.spinnerReason).setSelection(2)
        app.settle()
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.group).visibility)
        screen.findViewById<EditText>(R.id.editText).setText("Moving abroad")
        screen.findViewById<View>(R.id.rightTextButton).also { assertTrue(it.isShown) }.performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()

        // Waits for the screen to finish, which follows the positive button of the confirmation
        // dialog.
        app.await { screen.isFinishing }
        assertEquals(screen.getString(R.string.subscription_termination_success), app.lastToast())
        // The cancellation date equals the next_payment_tz set in open(), so termination takes
        // effect at the next payment.
        assertEquals("2099-01-05T00:00:00+0000", subscription["canceled_at_tz"].asString)
        assertEquals("Moving abroad", subscription["cancel_comment"].asString)
    }

    @Test
    fun withoutAReasonNothingIsSent() {
        val screen = open()
        screen.findViewById<View>(R.id.button).performClick()
        // With no reason chosen, no confirmation dialog opens and the subscription stays without a
        // cancellation date.
        assertNull(ShadowDialog.getLatestDialog())
        assertNull(subscription["canceled_at_tz"])
    }
}
