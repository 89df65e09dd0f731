/*
 * Robolectric tests of the formula-change screen against the fake backend. pick seeds three
 * formulas, subscribes the family to the monthly one, opens the screen, selects a row and taps the
 * confirm button; family is assigned there, so a test must call pick before reading it. Picking
 * the current periodicity saves at once and finishes the screen. A different periodicity starts
 * the gazette-date screen, and the backend only changes after that date is confirmed through a
 * dialog.
 */
package com.weldato.famileo.app.formula

import android.app.Activity
import android.content.DialogInterface
import android.view.View
import androidx.appcompat.app.AlertDialog
import com.weldato.famileo.components.SpinnerCustom
import org.robolectric.shadows.ShadowDialog
import androidx.recyclerview.widget.RecyclerView
import com.weldato.famileo.app.AppRule
import com.weldato.famileo.app.SignedIn
import com.weldato.famileo.app.gazetteDate.GazetteDateActivity
import com.weldato.famileo.backend.Backend
import com.weldato.famileo.backend.Pad
import com.weldato.korian.R
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class FormulaTest {

    @get:Rule
    val app = AppRule()

    private lateinit var family: SignedIn

    /** Opens the formulas of a family subscribed to a monthly formula, and picks the one at [index]. */
    private fun pick(index: Int): Activity {
        family = SignedIn()
        val monthly = Pad.addFormula("fr", "Monthly", 990, 30)
        Pad.addFormula("fr", "Weekly", 1990, 7)
        Pad.addFormula("be", "Belgian", 990, 30)
        // Sets a 30-day periodicity, so row 0 matches the current periodicity and row 1, the 7-day
        // formula, differs.
        family.pad.getAsJsonObject("subscription").apply { add("formula_id", monthly["id"]); addProperty("gazette_periodicity", 30) }
        // Re-caches the family after the subscription edit, so the screen opens on the edited
        // data.
        family.cacheAgain()
        val screen = Robolectric.buildActivity(FormulaActivity::class.java).setup().get()
        val list = screen.findViewById<RecyclerView>(R.id.formulaRecycler)
        // Two rows are awaited out of three seeded formulas; the one added with "be" is not
        // listed.
        app.await { list.adapter?.itemCount == 2 }
        // Measuring and laying out by hand creates the rows, so getChildAt returns a bound view
        // instead of null.
        list.measure(0, 0); list.layout(0, 0, 600, 2000)
        list.getChildAt(index).findViewById<View>(R.id.container).performClick()
        screen.findViewById<View>(R.id.rightTextButton).performClick()
        return screen
    }

    @Test
    fun aFormulaOfTheSamePeriodicityIsSavedAtOnce() {
        val screen = pick(0)

        app.await { screen.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(screen).resultCode)
        assertEquals("Monthly", Backend.pads[family.pad["pad_id"].asLong]!!.getAsJsonObject("subscription")["formula_name"].asString)
    }

    @Test
    fun anotherPeriodicityFirstAsksForTheFirstGazetteDateAmongTheOffered() {
        val dateScreen = Robolectric.buildActivity(GazetteDateActivity::class.java, shadowOf(pick(1)).nextStartedActivity).setup().get()
        val dates = dateScreen.findViewById<SpinnerCustom>(R.id.date_spinner)
        // Three dates are offered; the last is chosen and must end up stored as next_gazette_tz.
        assertEquals(3, dates.adapter.count)
        dates.setSelection(2)
        dateScreen.findViewById<View>(R.id.rightTextButton).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()

        app.await { dateScreen.isFinishing }
        val subscription = Backend.pads[family.pad["pad_id"].asLong]!!.getAsJsonObject("subscription")
        assertEquals("Weekly", subscription["formula_name"].asString)
        assertEquals(dates.selectedKeyValue, subscription["next_gazette_tz"].asString)
    }
}
