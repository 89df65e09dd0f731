/*
 * Tests the profile screen for another member, for the signed-in user and for a member of the
 * current family. open clears the current pad before building the screen and waits until the name
 * is filled, so assertions see loaded data. The third test skips open and keeps the family's pad
 * current, so the screen also lists posts, and only the shown member's posts may appear.
 */
package com.weldato.famileo.app.profile

import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.TextView
import app.navigation.IntentExtra
import com.weldato.famileo.app.App
import com.weldato.famileo.app.AppRule
import com.weldato.famileo.app.SignedIn
import com.weldato.famileo.app.family.children.home.containers.ChildrenActivity
import com.weldato.famileo.app.family.editProfile.EditProfileActivity
import com.weldato.famileo.app.family.profile.containers.ProfileActivity
import com.weldato.famileo.backend.Backend
import com.weldato.famileo.backend.Wall
import com.weldato.famileo.app.common.post.PostItem
import com.weldato.famileo.app.family.Relatives
import androidx.recyclerview.widget.RecyclerView
import eu.davidea.flexibleadapter.FlexibleAdapter
import com.weldato.famileo.utils.AppPreferences
import com.weldato.korian.R
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ProfileTest {

    @get:Rule
    val app = AppRule()

    /** Without a current family, so the profile is shown without the family's posts (the wall's endpoint). */
    private fun open(userId: Long): ProfileActivity {
        // Set before the activity is built so the screen starts without a current family.
        AppPreferences().currentPadId = -1
        val intent = Intent(App.instance, ProfileActivity::class.java).putExtra(IntentExtra.UserId.key, userId)
        // Returns only once the profile name text is non-empty.
        return Robolectric.buildActivity(ProfileActivity::class.java, intent).setup().get().also { screen ->
            app.await { screen.findViewById<TextView>(R.id.profileName).text.isNotEmpty() }
        }
    }

    @Test
    fun aMembersProfileShowsThemAndLeadsToTheirChildren() {
        SignedIn()
        val bruno = Backend.addUser("bruno@example.org", "secret2", "Bruno", "Zola")
        val screen = open(bruno.id)

        assertEquals("Bruno Zola", screen.findViewById<TextView>(R.id.profileName).text.toString())
        // No country is passed to addUser, so this is the country the backend gives a new user.
        assertEquals("France", screen.findViewById<TextView>(R.id.profileCountry).text.toString())
        // Another member's profile hides the edit button.
        assertEquals(View.GONE, screen.findViewById<View>(R.id.editProfileButton).visibility)
        screen.findViewById<Button>(R.id.childrenButton).performClick()
        val next = shadowOf(screen).nextStartedActivity
        assertEquals(ChildrenActivity::class.java.name, next.component?.className)
        // The children screen receives the shown member's id, with -1 as the default when the
        // extra is missing.
        assertEquals(bruno.id, next.getLongExtra(IntentExtra.UserId.key, -1))
    }

    @Test
    fun onesOwnProfileLeadsToItsEdition() {
        val me = SignedIn()
        // A country is set on the account before opening; only the edit navigation is checked.
        me.user.account.addProperty("country", "BE")
        val screen = open(me.user.id)

        screen.findViewById<Button>(R.id.editProfileButton).performClick()

        assertEquals(EditProfileActivity::class.java.name, shadowOf(screen).nextStartedActivity.component?.className)
    }

    @Test
    fun aMembersProfileInTheCurrentFamilyListsTheirPostsOnly() {
        val family = Relatives()
        Wall.addPost(family.padId, family.bruno, "From Bruno")
        Wall.addPost(family.padId, family.user, "From Anna")
        val intent = Intent(App.instance, ProfileActivity::class.java).putExtra(IntentExtra.UserId.key, family.bruno.id)
        val screen = Robolectric.buildActivity(ProfileActivity::class.java, intent).setup().get()
        // Re-read on each call, since the recycler's adapter is checked repeatedly until post
        // items appear and may not yet be a FlexibleAdapter.
        val adapter = { screen.findViewById<RecyclerView>(R.id.profileRecyclerView).adapter as? FlexibleAdapter<*> }

        // Waits for at least one PostItem, then the list must hold only the member's own post.
        app.await { adapter()?.currentItems?.any { it is PostItem } == true }
        assertEquals(listOf("From Bruno"), adapter()!!.currentItems.filterIsInstance<PostItem>().map { it.postData.text })
    }
}
