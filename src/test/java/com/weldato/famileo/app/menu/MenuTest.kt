/*
 * Checks the side menu hosted by AccessibilityActivity: an entry opens its screen and the drawer
 * closes, the user's own row opens the profile, logout unregisters the push device, refused stored
 * credentials lead to login, the family mail goes to the other members, and another family can be
 * chosen. Each test signs in with SignedIn and seeds any extra state in Backend, SessionPrefs or
 * App.cache before opening the screen. It then taps a row found by its visible text and reads the
 * activity the tap started.
 */
package com.weldato.famileo.app.menu

import android.app.Activity
import android.content.Intent
import app.model.Member
import com.google.gson.Gson
import com.weldato.famileo.utils.AppPreferences
import android.content.DialogInterface
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.weldato.famileo.app.AccessibilityActivity
import com.weldato.famileo.app.App
import com.weldato.famileo.app.AppRule
import com.weldato.famileo.app.SignedIn
import com.weldato.famileo.app.family.profile.containers.ProfileActivity
import com.weldato.famileo.app.gallery.home.containers.HomeGalleryActivity
import com.weldato.famileo.app.login.LoginActivity
import com.weldato.famileo.backend.Backend
import com.weldato.famileo.utils.SessionPrefs
import com.weldato.korian.R
import nl.psdcompany.duonavigationdrawer.views.DuoDrawerLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class MenuTest {

    @get:Rule
    val app = AppRule()

    /**
     * A fresh screen each call; SignedIn must already have run so the menu has a user and a family
     * to show.
     */
    private fun open(): Activity = Robolectric.buildActivity(AccessibilityActivity::class.java).setup().get()

    /**
     * Finds the row whose menu title or user name equals text. Text defaults to the string of
     * title, so passing 0 with a literal name reaches user-name rows such as one's own entry or
     * another family. first throws if no row matches.
     */
    private fun tapEntry(screen: Activity, title: Int, text: String = screen.getString(title)) {
        val menu = screen.findViewById<RecyclerView>(R.id.menuRecyclerView)
        // RecyclerView creates child rows only when laid out. The 600 by 4000 box gives every
        // entry room to be bound, so the search below can see them all.
        menu.measure(0, 0)
        menu.layout(0, 0, 600, 4000)
        val row = (0 until menu.childCount).map { menu.getChildAt(it) }
            .first { it.findViewById<TextView>(R.id.menuTitle)?.text == text || it.findViewById<TextView>(R.id.userName)?.text == text }
        row.performClick()
    }

    /**
     * Waits until a start is queued, then consumes it, so the next call sees only later starts.
     */
    private fun nextScreen(screen: Activity): String? {
        app.await { shadowOf(screen).peekNextStartedActivity() != null }
        return shadowOf(screen).nextStartedActivity.component?.className
    }

    @Test
    fun menuEntryOpensItsScreenAndTheDrawerOpensAndCloses() {
        SignedIn()
        val screen = open()
        val drawer = screen.findViewById<DuoDrawerLayout>(R.id.drawerLayout)
        drawer.openDrawer()
        // The drawer's state is awaited rather than read right after openDrawer, and the same is
        // done below for its closing.
        app.await { drawer.isDrawerOpen() }

        tapEntry(screen, R.string.gallery_title)

        assertEquals(HomeGalleryActivity::class.java.name, nextScreen(screen))
        // Tapping an entry also closes the drawer.
        app.await { !drawer.isDrawerOpen() }
    }

    @Test
    fun onesOwnEntryOpensOnesProfileWithNameAndCountry() {
        SignedIn()
        val screen = open()
        tapEntry(screen, 0, "Anna Martin")

        // Only peeked here, so the same intent can be consumed on the next line and handed to
        // buildActivity with its extras.
        assertEquals(ProfileActivity::class.java.name, shadowOf(screen).peekNextStartedActivity().component?.className)
        val profile = Robolectric.buildActivity(ProfileActivity::class.java, shadowOf(screen).nextStartedActivity).setup().get()
        val country = profile.findViewById<TextView>(R.id.profileCountry)
        // The country text fills in after the profile has started, so the test waits for it before
        // checking that it is shown.
        app.await { country.text.isNotEmpty() }
        assertTrue(country.isShown)
        assertEquals("France", country.text.toString())
        assertEquals("Anna Martin", profile.findViewById<TextView>(R.id.profileName).text.toString())
    }

    @Test
    fun logOutFromTheMenuUnregistersTheDeviceAndOpensLogin() {
        SignedIn()
        // The same token and arn are registered on the backend and in the session, so logging out
        // has a device to unregister; the empty map afterwards proves it was.
        Backend.devices["token-1"] = "arn-1"
        SessionPrefs().apply { pushToken = "token-1"; arn = "arn-1" }
        val screen = open()
        tapEntry(screen, R.string.menu_logout)
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()

        assertEquals(LoginActivity::class.java.name, nextScreen(screen))
        assertTrue(Backend.devices.isEmpty())
    }

    @Test
    fun refusedStoredCredentialsLogOut() {
        SignedIn()
        // A password the backend refuses, with App.appStarted set, makes simply opening the menu
        // screen end on LoginActivity.
        SessionPrefs().password = "stale"
        App.appStarted = true
        val screen = open()

        assertEquals(LoginActivity::class.java.name, nextScreen(screen))
    }

    @Test
    fun emailTheFamilyAddressesItsOtherMembers() {
        val family = SignedIn()
        // Makes a second user a member of the same pad by adding its pad id to his memberships.
        // getOrPut creates his list when he has none yet.
        Backend.memberships.getOrPut(Backend.addUser("bob@example.org", "secret2", "Bob", "Martin").id) { mutableListOf() } += family.pad["pad_id"].asLong
        val screen = open()
        tapEntry(screen, R.string.menu_email_family)

        app.await { shadowOf(screen).peekNextStartedActivity() != null }
        // The started activity wraps the mail intent in EXTRA_INTENT. Its recipients hold only the
        // other member, not the signed-in user.
        val mail = shadowOf(screen).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(listOf("bob@example.org"), mail.getStringArrayExtra(Intent.EXTRA_EMAIL)!!.toList())
    }

    @Test
    fun anotherFamilyInTheMenuBecomesTheCurrentOne() {
        val family = SignedIn()
        val other = Backend.addPad("Grandpa Louis", family.user)
        // Both pads are parsed from JSON into Member and put in the cache before the screen opens,
        // so the second family has a row in the menu.
        App.cache.padRepository.updatePads(listOf(family.pad, other).map { Gson().fromJson(it, Member::class.java) })
        val screen = open()
        tapEntry(screen, 0, "Grandpa Louis")

        // Choosing that row makes its pad id the stored current one.
        assertEquals(other["pad_id"].asLong, AppPreferences().currentPadId)
    }
}
