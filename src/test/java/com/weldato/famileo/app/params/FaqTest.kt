/*
 * Checks the FAQ screen: a topic chosen in the spinner lists its child entries, each level keeps
 * at most one item open, and topics are ordered by number. Tests add Faq trees to Params.faqs,
 * open the screen once the spinner has more than its placeholder, and pick a topic. The helpers
 * then find FaqItemView children under a view, tap an item's layout and read its title.
 */
package com.weldato.famileo.app.params

import android.view.View
import android.view.ViewGroup
import android.widget.Spinner
import android.widget.TextView
import androidx.core.view.children
import com.weldato.famileo.app.AppRule
import com.weldato.famileo.app.SignedIn
import com.weldato.famileo.app.params.faq.containers.FaqActivity
import com.weldato.famileo.app.params.faq.containers.FaqItemView
import com.weldato.famileo.backend.Params
import com.weldato.famileo.backend.Params.Faq
import com.weldato.korian.R
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class FaqTest {

    @get:Rule
    val app = AppRule()

    private fun open(): FaqActivity {
        SignedIn()
        val screen = Robolectric.buildActivity(FaqActivity::class.java).setup().get()
        // Above 1 means at least one topic besides the placeholder; ?: 0 covers the time before an
        // adapter exists.
        app.await { (screen.findViewById<Spinner>(R.id.padSpinner).adapter?.count ?: 0) > 1 }
        return screen
    }

    private fun choose(screen: FaqActivity, position: Int) {
        val spinner = screen.findViewById<Spinner>(R.id.padSpinner)
        spinner.setSelection(position)
        spinner.onItemSelectedListener!!.onItemSelected(spinner, spinner.selectedView, position, position.toLong())
    }

    /**
     * Lists the direct children of the first R.id.linear under the receiver: on the window root
     * that is the chosen topic's entries, and on an item its own opened children.
     */
    private fun ViewGroup.items(): List<FaqItemView> = findViewById<ViewGroup>(R.id.linear).children.map { it as FaqItemView }.toList()

    private fun FaqItemView.tap() = findViewById<View>(R.id.itemLayout).performClick()

    private fun FaqItemView.title() = findViewById<TextView>(R.id.textView).text.toString()

    @Test
    fun theTreeOpensOneItemPerLevel() {
        Params.faqs += Faq(1, "Visiting the residence", children = listOf(
            Faq(10, "Visits", children = listOf(Faq(100, "Hours", text = "From 9 to 18"), Faq(101, "Parking", text = "In front"))),
            Faq(11, "Meals", children = listOf(Faq(110, "Guests", text = "Book the day before")))))
        Params.faqs += Faq(2, "Using the app", children = listOf(Faq(20, "Posting", text = "Tap the pen")))
        val screen = open()
        // Position 1 is the first topic, whose entries are Visits and Meals.
        choose(screen, 1)
        val root = screen.window.decorView as ViewGroup
        val (visits, meals) = root.items()
        assertEquals(listOf("Visits", "Meals"), listOf(visits.title(), meals.title()))

        visits.tap()
        val (hours, parking) = visits.items()
        hours.tap()
        assertEquals(View.VISIBLE, hours.findViewById<View>(R.id.descriptionTextView).visibility)
        // Opening Parking closes Hours, so only one answer per level is shown.
        parking.tap()
        assertEquals(View.GONE, hours.findViewById<View>(R.id.descriptionTextView).visibility)

        meals.tap()
        assertEquals(listOf("Guests"), meals.items().map { it.title() })
        // Opening Meals collapses Visits, whose child views are removed rather than hidden.
        assertEquals(emptyList<FaqItemView>(), visits.items())
    }

    @Test
    fun entriesFollowTheirNumbersNotTheTextOfTheirKeys() {
        (1..11).forEach { Params.faqs += Faq(it, "Topic $it", text = "Answer $it") }
        val screen = open()

        val spinner = screen.findViewById<Spinner>(R.id.padSpinner)
        val labels = (1 until spinner.adapter.count).map { spinner.adapter.getItem(it).toString() }
        assertEquals((1..11).map { "Topic $it" }, labels)
    }
}
