/*
 * Checks the family sheet and the gazettes list: the sheet shows the pad's name and code, and edit
 * opens PadUpdateActivity. A member whose subscription someone else manages may leave, while the
 * manager cannot. A failed leave is reported once. A gazette tapped after the screen is recreated
 * is fetched through DownloadManager. managedByAnother builds the leaving case by naming another
 * user as manager on the pad's subscription JSON.
 */
package com.weldato.famileo.app.pad

import android.Manifest
import android.app.Application
import android.app.DownloadManager
import android.content.DialogInterface
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import com.weldato.famileo.app.App
import com.weldato.famileo.app.AppRule
import com.weldato.famileo.app.SignedIn
import com.weldato.famileo.app.gazettes.container.GazettesActivity
import com.weldato.famileo.backend.Backend
import com.weldato.famileo.backend.Pad
import com.weldato.korian.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import com.weldato.famileo.app.padUpdate.PadUpdateActivity
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class PadTest {

    @get:Rule
    val app = AppRule()

    private fun open() = Robolectric.buildActivity(PadActivity::class.java).setup().get()

    /** A family whose subscription another member manages, so that the user may leave it. */
    private fun managedByAnother(): SignedIn {
        val manager = Backend.addUser("paul@example.org", "secret2", "Paul", "Martin")
        val family = SignedIn()
        // The change is made on family.pad's JSON, and cacheAgain is called before any screen
        // opens.
        family.pad.getAsJsonObject("subscription").addProperty("manager_user_id", manager.id)
        family.cacheAgain()
        return family
    }

    @Test
    fun sheetShowsThePadAndAMemberLeavesTheFamily() {
        val family = managedByAnother()
        val sheet = open()
        // Lets pending work finish before the views are read.
        app.settle()
        assertEquals("Grandma Rose", sheet.findViewById<TextView>(R.id.padName).text.toString())
        assertEquals(family.pad["family_code"].asString, sheet.findViewById<TextView>(R.id.padCode).text.toString())
        sheet.findViewById<View>(R.id.actionBarRightButton).also { assertTrue(it.isShown) }.performClick()
        assertEquals(PadUpdateActivity::class.java.name, shadowOf(sheet).nextStartedActivity.component?.className)

        sheet.findViewById<View>(R.id.buttonQuit).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()

        // Confirming the leave finishes the sheet, removes the pad from the user on the backend
        // and leaves no current pad in the cache.
        app.await { sheet.isFinishing }
        assertTrue(Backend.padsOf(family.user).isEmpty())
        assertNull(App.cache.padRepository.findCurrent())
    }

    @Test
    fun leavingAFamilyAlreadyLeftSaysSoOnceAfterAnEdit() {
        val family = managedByAnother()
        // A controller is kept so the test can drive pause and resume and reach the same activity
        // afterwards.
        val controller = app.start(PadActivity::class.java)
        app.settle()
        // Back from the edit screen.
        controller.pause().resume()
        // Left from another phone meanwhile.
        Backend.memberships[family.user.id]!!.clear()

        controller.get().findViewById<View>(R.id.buttonQuit).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        app.await { app.lastToast() != null }
        app.settle()

        assertEquals(controller.get().getString(R.string.generic_error_message), app.lastToast())
        // Exactly one toast: the pause and resume did not make the error show twice.
        assertEquals(1, ShadowToast.shownToastCount())
        // A failed leave keeps the sheet open.
        assertFalse(controller.get().isFinishing)
    }

    @Test
    fun managerOfAValidSubscriptionCannotLeave() {
        SignedIn()
        // Without managedByAnother the signed-in user manages the subscription, so the quit button
        // is hidden.
        assertEquals(View.GONE, open().findViewById<View>(R.id.buttonQuit).visibility)
    }

    @Test
    fun gazettesAreListedAndOneOpensAsADownloadedPdf() {
        val family = SignedIn()
        // Adds one gazette to the pad. Its JSON's "pdf" field holds the address the download must
        // use.
        val gazette = Pad.addGazette(family.pad, "2026-11-02T08:00:00+0000")
        // Granted so the screen may queue a download to storage.
        shadowOf(ApplicationProvider.getApplicationContext<Application>()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val controller = Robolectric.buildActivity(GazettesActivity::class.java).setup()
        // The first instance loads the list before being recreated, so the new one starts with the
        // gazette already there.
        app.await { controller.get().findViewById<RecyclerView>(R.id.recycler_view).adapter?.itemCount == 1 }
        // Turning the tablet: the screen made anew takes the tap.
        val screen = controller.recreate().get()
        val list = screen.findViewById<RecyclerView>(R.id.recycler_view)

        app.await { list.adapter?.itemCount == 1 }
        // Lays the list out by hand so its first row exists as a child view to tap.
        list.measure(0, 0); list.layout(0, 0, 600, 2000)
        list.getChildAt(0).findViewById<View>(R.id.gazetteButton).performClick()
        // The shown screen waits for its download.
        assertTrue(screen.findViewById<View>(R.id.loader).isShown)

        val downloads = shadowOf(screen.getSystemService(DownloadManager::class.java))
        // The request kept under screen.downloadId points at the gazette's pdf, showing that the
        // recreated screen started the download.
        assertEquals(gazette["pdf"].asString, shadowOf(downloads.getRequest(screen.downloadId)).uri.toString())
    }
}
