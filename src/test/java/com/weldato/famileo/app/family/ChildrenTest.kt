/*
 * Covers listing, deleting, adding and editing children, and the duplicate check on adding,
 * through ChildrenActivity and EditChildActivity against the backend. Relatives() gives a user
 * plus the relatives bruno and elodie, and child() adds a child to one of them and returns its id.
 * Assertions read the children straight from the backend's account JSON. Screens are built by
 * Robolectric and waited on with app.await, because loads and saves finish on network threads.
 */
package com.weldato.famileo.app.family

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import app.model.Account
import app.navigation.IntentExtra
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.weldato.famileo.app.App
import com.weldato.famileo.app.AppRule
import com.weldato.famileo.app.family.children.edition.containers.EditChildActivity
import com.weldato.famileo.app.family.children.home.containers.ChildrenActivity
import com.weldato.famileo.backend.Backend
import com.weldato.famileo.components.DatePickerCustom
import com.weldato.famileo.components.SpinnerCustom
import com.weldato.korian.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.util.GregorianCalendar

@RunWith(RobolectricTestRunner::class)
class ChildrenTest {

    @get:Rule
    val app = AppRule()

    private fun rows(list: RecyclerView): List<View> {
        // A RecyclerView creates no rows until it is measured and laid out. The 4000 px tall area
        // binds every row of these short lists, and childCount then counts the bound rows.
        list.measure(0, 0)
        list.layout(0, 0, 600, 4000)
        return (0 until list.childCount).map { list.getChildAt(it) }
    }

    private fun childNames(screen: Activity) =
        rows(screen.findViewById(R.id.childrenList)).map { it.findViewById<TextView>(R.id.name).text.toString() }

    /**
     * Reads the children array from the backend account, so checks see what was sent, not what was
     * cached.
     */
    private fun children(user: Backend.User) = user.account["children"].asJsonArray.map { it.asJsonObject }

    private fun form(childId: Long? = null): EditChildActivity {
        val intent = Intent(App.instance, EditChildActivity::class.java)
        // Without a ChildId extra, the form is for a new child.
        childId?.let { intent.putExtra(IntentExtra.ChildId.key, it) }
        return Robolectric.buildActivity(EditChildActivity::class.java, intent).setup().get()
    }

    private fun fill(screen: EditChildActivity, firstname: String, withPhoto: Boolean = true) {
        screen.findViewById<EditText>(R.id.firstName).setText(firstname)
        screen.findViewById<EditText>(R.id.lastName).setText("Martin")
        // Gender key 0 is sent as is_male false, as the add test asserts.
        screen.findViewById<SpinnerCustom>(R.id.spinner_gender).setKey(0)
        // Calendar months are zero-based, so index 2 is the third month, which the birthday
        // assertions check by prefix.
        screen.findViewById<DatePickerCustom>(R.id.date_picker).setDate(GregorianCalendar(2016, 2, 9).time)
        // A new child is refused without a captured photo, so withPhoto = false is how the test
        // builds that case.
        if (withPhoto) screen.onFileCaptured(File.createTempFile("child", ".jpg"))
    }

    /**
     * The header's right text button is both the list's add action and the form's validate action.
     */
    private fun validate(screen: Activity) = screen.findViewById<Button>(R.id.rightTextButton).performClick()

    @Test
    fun ownChildrenAreListedAndOneIsDeletedAfterConfirming() {
        val family = Relatives()
        family.child(family.user, "Léo", "Martin")
        family.child(family.user, "Inès", "Martin")
        val intent = Intent(App.instance, ChildrenActivity::class.java).putExtra(IntentExtra.UserId.key, family.user.id)
        val screen = Robolectric.buildActivity(ChildrenActivity::class.java, intent).setup().get()
        // The list fills after the backend answers, so the test waits for both rows.
        app.await { childNames(screen).size == 2 }

        assertEquals(listOf("Léo Martin", "Inès Martin"), childNames(screen))
        // Deleting the first row asks for confirmation, and only the dialog's positive button
        // sends the delete. Afterwards the list and the backend keep just the second child.
        rows(screen.findViewById(R.id.childrenList))[0].findViewById<View>(R.id.deleteButton).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        app.await { childNames(screen) == listOf("Inès Martin") }

        assertEquals(listOf("Inès"), children(family.user).map { it["firstname"].asString })
    }

    @Test
    fun anotherMembersChildrenAreListedWithoutActions() {
        val family = Relatives()
        family.child(family.bruno, "Paul", "Zola")
        val intent = Intent(App.instance, ChildrenActivity::class.java).putExtra(IntentExtra.UserId.key, family.bruno.id)
        val screen = Robolectric.buildActivity(ChildrenActivity::class.java, intent).setup().get()
        app.await { childNames(screen).isNotEmpty() }

        // Another member's children are read-only: the rows hide the delete button and the header
        // hides its add button.
        assertEquals(View.GONE, rows(screen.findViewById(R.id.childrenList))[0].findViewById<View>(R.id.deleteButton).visibility)
        assertEquals(View.GONE, screen.findViewById<View>(R.id.rightTextButton).visibility)
    }

    @Test
    fun theAddButtonOpensTheFormWhichAddsAChild() {
        val family = Relatives()
        // With no UserId extra, the list shows the signed-in user's own children, so the add
        // button is shown.
        val list = Robolectric.buildActivity(ChildrenActivity::class.java).setup().get()
        validate(list)
        // nextStartedActivity consumes the intent, which is then used to build the form the way
        // the app would start it.
        val next = shadowOf(list).nextStartedActivity
        assertEquals(EditChildActivity::class.java.name, next.component?.className)

        val screen = Robolectric.buildActivity(EditChildActivity::class.java, next).setup().get()
        fill(screen, "Jeanne")
        validate(screen)
        app.await { screen.isFinishing }

        assertEquals(Activity.RESULT_OK, shadowOf(screen).resultCode)
        val child = children(family.user).single()
        assertEquals("Jeanne", child["firstname"].asString)
        assertFalse(child["is_male"].asBoolean)
        assertTrue(child["birthday_date"].asString.startsWith("2016-03-09"))
    }

    @Test
    fun aChildIsEdited() {
        val family = Relatives()
        val id = family.child(family.user, "Léo", "Martin")
        // The form fills its fields from the cache when it is created, as the first name is
        // checked right after setup without waiting.
        App.cache.saveObject(Gson().fromJson(family.user.account, Account::class.java))
        val intent = Intent(App.instance, EditChildActivity::class.java).putExtra(IntentExtra.ChildId.key, id)
        val controller = Robolectric.buildActivity(EditChildActivity::class.java, intent).setup()
        assertEquals("Léo", controller.get().findViewById<EditText>(R.id.firstName).text.toString())

        controller.get().findViewById<EditText>(R.id.firstName).setText("Léon")
        controller.get().findViewById<DatePickerCustom>(R.id.date_picker).setDate(GregorianCalendar(2016, 2, 9).time)
        // Turning the tablet keeps what was changed.
        val screen = controller.recreate().get()
        validate(screen)
        app.await { screen.isFinishing }

        assertEquals("Léon", children(family.user).single()["firstname"].asString)
        assertTrue(children(family.user).single()["birthday_date"].asString.startsWith("2016-03-09"))
    }

    @Test
    fun aNewChildNeedsAPhotoAndEveryField() {
        val family = Relatives()
        val screen = form()
        fill(screen, "Jeanne", withPhoto = false)
        validate(screen)
        // With no photo the form refuses before any request, and the toast is checked without
        // waiting.
        assertEquals(screen.getString(R.string.generic_fields_error), app.lastToast())

        screen.onFileCaptured(File.createTempFile("child", ".jpg"))
        // The photo is now present but the last name is blank: the same message appears, the
        // screen stays open and nothing reaches the backend.
        screen.findViewById<EditText>(R.id.lastName).setText("")
        validate(screen)

        assertEquals(screen.getString(R.string.generic_fields_error), app.lastToast())
        assertFalse(screen.isFinishing)
        assertTrue(children(family.user).isEmpty())
    }

    private fun duplicateOf(family: Relatives): Pair<EditChildActivity, RecyclerView> {
        // elodie already has a child with the same names, differing only in first-name case.
        // Validating still finds the match and shows the duplication frame instead of saving.
        family.child(family.elodie, "Jeanne", "Martin")
        val screen = form()
        fill(screen, "jeanne")
        validate(screen)
        app.await { screen.findViewById<View>(R.id.duplicationFrame).visibility == View.VISIBLE }
        return screen to screen.findViewById(R.id.list_duplication)
    }

    @Test
    fun aDuplicateCanBeTheChildAlreadyKnown() {
        val family = Relatives()
        val (screen, list) = duplicateOf(family)

        // Choosing row 1's "is him" button links the user to elodie's existing child, so both
        // share its child_id, while the user's entry keeps the lowercase first name that was
        // typed.
        rows(list)[1].findViewById<Button>(R.id.isHimButton).performClick()
        app.await { screen.isFinishing }

        val shared = children(family.user).single()
        assertEquals(children(family.elodie).single()["child_id"], shared["child_id"])
        assertEquals("jeanne", shared["firstname"].asString)
    }

    @Test
    fun aDuplicateCanBeAddedAnyway() {
        val family = Relatives()
        val (screen, list) = duplicateOf(family)

        // Row 2's add button saves a separate child despite the match, so its child_id differs
        // from elodie's.
        rows(list)[2].findViewById<View>(R.id.addButton).performClick()
        app.await { screen.isFinishing }

        val added: JsonObject = children(family.user).single()
        assertTrue(added["child_id"] != children(family.elodie).single()["child_id"])
    }
}
