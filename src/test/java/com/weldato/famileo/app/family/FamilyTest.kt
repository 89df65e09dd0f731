/*
 * Checks the family list reached from the menu, its search, and the subscription transfer screen.
 * rows() lays out the RecyclerView so its rows exist, and names() reads each row's name. open()
 * waits for rows because the list fills after the backend answers. Relatives() gives the user plus
 * bruno and elodie, who make up the three-member family.
 */
package com.weldato.famileo.app.family

import android.app.Activity
import android.content.DialogInterface
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import app.navigation.IntentExtra
import com.weldato.famileo.app.AccessibilityActivity
import com.weldato.famileo.app.AppRule
import com.weldato.famileo.app.family.list.FamilyActivity
import com.weldato.famileo.app.family.list.TransferActivity
import com.weldato.famileo.app.family.profile.containers.ProfileActivity
import com.weldato.famileo.backend.Backend
import com.weldato.korian.R
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class FamilyTest {

    @get:Rule
    val app = AppRule()

    private fun rows(screen: Activity): List<View> {
        val list = screen.findViewById<RecyclerView>(R.id.recyclerView)
        list.measure(0, 0)
        list.layout(0, 0, 600, 4000)
        return (0 until list.childCount).map { list.getChildAt(it) }
    }

    private fun names(screen: Activity) = rows(screen).map { it.findViewById<TextView>(R.id.name).text.toString() }

    /**
     * Waits on rows instead of a fixed delay, since loading finishes on network threads.
     */
    private fun <T : Activity> open(type: Class<T>): T = Robolectric.buildActivity(type).setup().get().also { screen ->
        app.await { rows(screen).isNotEmpty() }
    }

    @Test
    fun theMenusFamilyEntryListsTheMembersAndTheEyeOpensAMembersProfile() {
        val family = Relatives()
        // This screen is used to show the side menu, and its family entry is found by title text,
        // not by position.
        val home = Robolectric.buildActivity(AccessibilityActivity::class.java).setup().get()
        val menu = home.findViewById<RecyclerView>(R.id.menuRecyclerView)
        menu.measure(0, 0)
        // Layout binds the menu rows so they can be searched by title and clicked.
        menu.layout(0, 0, 600, 4000)
        (0 until menu.childCount).map { menu.getChildAt(it) }
            .first { it.findViewById<TextView>(R.id.menuTitle)?.text == home.getString(R.string.menu_my_family) }.performClick()
        // The click may start the family screen only after other work, so the test waits for it;
        // the started intent then builds the screen as the app would.
        app.await { shadowOf(home).peekNextStartedActivity() != null }
        val screen = Robolectric.buildActivity(FamilyActivity::class.java, shadowOf(home).nextStartedActivity).setup().get()
        app.await { rows(screen).isNotEmpty() }

        assertEquals(listOf("Anna Martin", "Bruno Zola", "Élodie Durand"), names(screen))
        // Row 1 is bruno's, and its eye button opens his profile.
        rows(screen)[1].findViewById<View>(R.id.eye).performClick()

        val next = shadowOf(screen).nextStartedActivity
        assertEquals(ProfileActivity::class.java.name, next.component?.className)
        // -1 is only the fallback for a missing extra, so a match proves bruno's id was passed.
        assertEquals(family.bruno.id, next.getLongExtra(IntentExtra.UserId.key, -1))
    }

    @Test
    fun searchIgnoresAccentsAndCaseAndClearingShowsEveryone() {
        Relatives()
        val screen = open(FamilyActivity::class.java)
        val search = screen.findViewById<View>(R.id.search).findViewById<EditText>(R.id.editText)

        // The query in capitals matches a name starting with an accented capital, so search folds
        // both case and accents, leaving one row.
        search.setText("ELO")
        // There is no wait after setText: filtering runs at once on the list already loaded.
        assertEquals(listOf("Élodie Durand"), names(screen))
        search.setText("")
        // An empty query brings back all three members.
        assertEquals(3, names(screen).size)
    }

    @Test
    fun theManagerTransfersTheSubscriptionToAnotherMember() {
        val family = Relatives()
        val screen = open(TransferActivity::class.java)
        // The transfer list leaves out the current manager, the user, so only the two other
        // members appear.
        assertEquals(listOf("Bruno Zola", "Élodie Durand"), names(screen))

        // Row 1 is elodie's; clicking its content selects her, then validate asks for confirmation
        // and the positive button sends the transfer.
        rows(screen)[1].findViewById<View>(R.id.content).performClick()
        screen.findViewById<Button>(R.id.rightTextButton).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        app.await { screen.isFinishing }

        // Success shows a toast, and the pad's subscription on the backend now names elodie as
        // manager.
        assertEquals(screen.getString(R.string.subscription_payment_management_success), app.lastToast())
        val subscription = Backend.pads[family.padId]!!["subscription"].asJsonObject
        assertEquals(family.elodie.id, subscription["manager_user_id"].asLong)
    }
}
