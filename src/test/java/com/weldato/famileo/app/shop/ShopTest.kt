/*
 * Tests the shop flow. The welcome screen turns off the shopEnabled preference and opens the shop.
 * The shop list shows the pad's events before products for one country. The product page asks for
 * confirmation before it closes. clean sets shopEnabled to true before each test so the welcome
 * test can watch it flip to false.
 */
package com.weldato.famileo.app.shop

import android.content.DialogInterface
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.text.HtmlCompat
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import app.navigation.IntentExtra
import com.weldato.famileo.app.AppRule
import com.weldato.famileo.app.SignedIn
import com.weldato.famileo.app.shop.containers.ShopActivity
import com.weldato.famileo.app.shop.containers.ShopWebViewActivity
import com.weldato.famileo.app.shop.containers.WelcomeShopActivity
import com.weldato.famileo.app.webview.WebViewInfo
import com.weldato.famileo.backend.Params
import com.weldato.famileo.utils.AppPreferences
import com.weldato.korian.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class ShopTest {

    @get:Rule
    val app = AppRule()

    @Before
    fun clean() {
        AppPreferences().shopEnabled = true
    }

    @Test
    fun theWelcomeScreenOnceDismissedLeadsToTheShop() {
        SignedIn()
        val welcome = Robolectric.buildActivity(WelcomeShopActivity::class.java).setup().get()
        welcome.findViewById<View>(R.id.activity_welcome_shop_button).performClick()

        assertEquals(ShopActivity::class.java.name, shadowOf(welcome).nextStartedActivity.component?.className)
        // Dismissing the welcome screen writes false to the preference.
        assertFalse(AppPreferences().shopEnabled)
        assertTrue(welcome.isFinishing)
    }

    @Test
    fun theShopListsTheFamilysEventsThenItsProductsWhichOpenTheirPage() {
        val family = SignedIn()
        // Events are added in one order and expected in the other; the event added with 0 is the
        // one whose row shows the today text.
        Params.addEvent(family.pad, "Concert in the garden", 3)
        Params.addEvent(family.pad, "Rose's birthday", 0)
        // Two products for different countries; only the FR one is expected, giving three rows in
        // all.
        Params.addShopItem("FR", "Flowers", "https://shop.example/flowers/bouquet-7")
        Params.addShopItem("DE", "Blumen", "https://shop.example/blumen")
        val screen = Robolectric.buildActivity(ShopActivity::class.java).setup().get()
        val list = screen.findViewById<RecyclerView>(R.id.recycler_view)
        // Waits for two event rows and one product row.
        app.await { list.adapter!!.itemCount == 3 }
        // RecyclerView creates child views only when laid out; 600 by 4000 is tall enough for all
        // three rows, so getChildAt reaches every item.
        list.measure(0, 0)
        list.layout(0, 0, 600, 4000)
        val rows = (0 until list.childCount).map { list.getChildAt(it) }

        // Product titles are expected upper-cased.
        assertEquals(listOf("Rose's birthday", "Concert in the garden", "FLOWERS"), rows.map { it.findViewById<TextView>(R.id.title).text.toString() })
        assertEquals(HtmlCompat.fromHtml(screen.getString(R.string.event_today), 0).toString(), rows[0].findViewById<TextView>(R.id.date).text.toString())
        // Tapping the product row opens the web page with the product URL in a WebViewInfo extra.
        rows[2].performClick()
        val page = shadowOf(screen).nextStartedActivity
        assertEquals(ShopWebViewActivity::class.java.name, page.component?.className)
        assertEquals("https://shop.example/flowers/bouquet-7", (page.getSerializableExtra(IntentExtra.WebviewInfo.key) as WebViewInfo).url)
    }

    @Test
    fun leavingAProductPageAsksFirst() {
        SignedIn()
        val intent = Intent(ApplicationProvider.getApplicationContext(), ShopWebViewActivity::class.java)
            .putExtra(IntentExtra.WebviewInfo.key, WebViewInfo("Shop", "https://shop.example/flowers/bouquet-7"))
        val page = Robolectric.buildActivity(ShopWebViewActivity::class.java, intent).setup().get()

        // Back opens a confirm dialog; its negative button keeps the page open.
        page.onBackPressed()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        ShadowLooper.idleMainLooper()
        assertFalse(page.isFinishing)
        // The right image button asks the same way, and the positive button closes the page.
        page.findViewById<View>(R.id.image_view_right).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        app.await { page.isFinishing }
    }
}
