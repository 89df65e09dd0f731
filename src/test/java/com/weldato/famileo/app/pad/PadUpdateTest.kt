/*
 * Fills and submits the pad edit form as the signed-in manager, then checks the stored pad or the
 * refusal toast. submit opens PadUpdateActivity, waits for the form to show, sets each field by
 * view id, and presses the right action button. It returns once the screen finishes or a toast
 * appears.
 */
package com.weldato.famileo.app.pad

import android.view.View
import android.widget.EditText
import com.weldato.famileo.app.AppRule
import com.weldato.famileo.app.SignedIn
import com.weldato.famileo.app.padUpdate.PadUpdateActivity
import com.weldato.famileo.backend.Backend
import com.weldato.korian.R
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PadUpdateTest {

    @get:Rule
    val app = AppRule()

    private fun submit(vararg fields: Pair<Int, String>): PadUpdateActivity {
        val screen = Robolectric.buildActivity(PadUpdateActivity::class.java).setup().get()
        // Fields are set only once the form is visible; text set earlier could be overwritten when
        // the form is filled.
        app.await { screen.findViewById<View>(R.id.form).visibility == View.VISIBLE }
        fields.forEach { (id, text) -> screen.findViewById<EditText>(id).setText(text) }
        screen.onRightButtonClick()
        // Success finishes the screen and a refusal shows a toast; waiting on either covers both
        // tests.
        app.await { screen.isFinishing || app.lastToast() != null }
        return screen
    }

    @Test
    fun theManagerUpdatesThePadsIdentityAndAddress() {
        val family = SignedIn()
        submit(R.id.firstName to "Rose", R.id.lastName to "Dupont", R.id.name to "Les Tilleuls", R.id.address to "3 rue Haute",
            R.id.zipCode to "75001", R.id.city to "Paris")

        val pad = Backend.pads[family.pad["pad_id"].asLong]!!
        // The pad name is stored as first and last name joined by a space, and the city lands in
        // structure_city.
        assertEquals("Rose Dupont", pad["pad_name"].asString)
        assertEquals("Paris", pad["structure_city"].asString)
    }

    @Test
    fun aTooShortFieldIsRefusedWithItsName() {
        SignedIn()
        val screen = submit(R.id.firstName to "Rose", R.id.lastName to "Dupont", R.id.name to "Les Tilleuls", R.id.address to "3 rue Haute",
            R.id.zipCode to "7", R.id.city to "Paris")

        // A zip code of "7" is one character. The expected message uses quantity 2 and a minimum
        // of 2 with the zip field's label, so the check refuses anything shorter than two
        // characters.
        assertEquals(screen.resources.getQuantityString(R.plurals.generic_error_field_length_min, 2, screen.getString(R.string.pad_edition_zip_code), 2),
            app.lastToast())
    }
}
