/*
 * Tests joining another family by its code, from the menu through the confirmation screen.
 * families runs before each test, creating the signed-in family plus a second pad owned by another
 * user and keeping that pad's id and code. next waits for a started activity, checks its class and
 * builds it from the recorded intent, so each screen hands over to the next. add types a code and
 * submits it, returning the toast when the screen reports an error.
 */
package com.weldato.famileo.app.joinFamily

import android.app.Activity
import android.widget.Button
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.weldato.famileo.app.AccessibilityActivity
import com.weldato.famileo.app.App
import com.weldato.famileo.app.AppRule
import com.weldato.famileo.app.SignedIn
import com.weldato.famileo.app.wall.containers.WallActivity
import com.weldato.famileo.backend.Backend
import com.weldato.famileo.utils.AppPreferences
import com.weldato.korian.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class JoinFamilyTest {

    @get:Rule
    val app = AppRule()

    private lateinit var me: SignedIn
    private var otherPadId = 0L
    private lateinit var otherCode: String

    @Before
    fun families() {
        me = SignedIn()
        val owner = Backend.addUser("carl@example.org", "secret3", "Carl", "Petit")
        Backend.addPad("Grandpa Jules", owner).let { otherPadId = it["pad_id"].asLong; otherCode = it["family_code"].asString }
    }

    private fun <T : Activity> next(from: Activity, kind: Class<T>): T {
        // The start may come after background work, so it is awaited instead of read at once.
        app.await { shadowOf(from).peekNextStartedActivity() != null }
        val intent = shadowOf(from).nextStartedActivity
        assertEquals(kind.name, intent.component?.className)
        return Robolectric.buildActivity(kind, intent).setup().get()
    }

    /** The join-family screen, opened from the menu's entry. */
    private fun openFromMenu(): JoinFamilyActivity {
        val screen = Robolectric.buildActivity(AccessibilityActivity::class.java).setup().get()
        val menu = screen.findViewById<RecyclerView>(R.id.menuRecyclerView)
        // Layout creates the menu's rows, so the join entry can be found by its title.
        menu.measure(0, 0)
        menu.layout(0, 0, 600, 4000)
        (0 until menu.childCount).map { menu.getChildAt(it) }
            .first { it.findViewById<TextView>(R.id.menuTitle)?.text == screen.getString(R.string.join_family_title) }
            .performClick()
        return next(screen, JoinFamilyActivity::class.java)
    }

    /** Types [code], picks a relationship and taps "add"; returns the toast, if the screen stays. */
    private fun add(screen: JoinFamilyActivity, code: String): String? {
        val spinner = screen.findViewById<Spinner>(R.id.relationshipSpinner)
        // Waits until the relationships are loaded; the code field is only checked once one is
        // selected.
        app.await { spinner.count > 1 }
        // Idling the main looper after selecting index 2 lets the selection take effect before the
        // code field's visibility is asserted.
        spinner.setSelection(2)
        ShadowLooper.idleMainLooper()
        assertTrue(screen.findViewById<EditText>(R.id.familyCode).isShown)
        screen.findViewById<EditText>(R.id.familyCode).setText(code)
        // With toasts reset, a null result means the screen moved on without an error.
        ShadowToast.reset()
        screen.findViewById<Button>(R.id.rightTextButton).performClick()
        app.await { shadowOf(screen).peekNextStartedActivity() != null || app.lastToast() != null }
        return app.lastToast()
    }

    private fun confirmScreen(): ConfirmJoinFamilyActivity {
        val join = openFromMenu()
        add(join, otherCode)
        return next(join, ConfirmJoinFamilyActivity::class.java)
    }

    @Test
    fun confirmingJoinsTheFamilyMakesItCurrentAndOpensTheWall() {
        val confirm = confirmScreen()
        assertEquals("Grandpa Jules", confirm.findViewById<TextView>(R.id.padName).text.toString())
        assertTrue(confirm.findViewById<Button>(R.id.confirmButton).isShown)

        confirm.findViewById<Button>(R.id.confirmButton).performClick()

        next(confirm, WallActivity::class.java)
        // The membership list, the stored current pad and the cached repository must all point at
        // the joined pad.
        assertTrue(otherPadId in Backend.memberships[me.user.id].orEmpty())
        assertEquals(otherPadId, AppPreferences().currentPadId)
        assertEquals("Grandpa Jules", App.cache.padRepository.findCurrent()?.padName)
    }

    @Test
    fun decliningGoesBackWithoutJoining() {
        val confirm = confirmScreen()

        confirm.findViewById<Button>(R.id.declineButton).performClick()

        assertTrue(confirm.isFinishing)
        // Declining leaves the memberships as SignedIn set them: only the user's own pad.
        assertEquals(listOf(me.pad["pad_id"].asLong), Backend.memberships[me.user.id])
    }

    @Test
    fun wrongCodesAndFamiliesAlreadyJoinedShowTheirMessages() {
        val join = openFromMenu()

        // One screen takes both codes in turn, because each error is shown as a toast and the
        // screen stays open.
        assertEquals(join.getString(R.string.inscription_join_bad_code), add(join, "WRONG"))
        assertEquals(join.getString(R.string.inscription_join_already_in_family), add(join, me.pad["family_code"].asString))
        // Neither code may start the confirmation screen.
        assertNull(shadowOf(join).nextStartedActivity)
    }
}
