/*
 * Checks that each row of the support and settings list opens its screen. Contact, FAQ and
 * tutorial open their activities, with the tutorial told not to lead to a connection afterward.
 * Support opens a web view on the support page, and the terms row queues a PDF download instead of
 * starting an activity. The local open function finds a row by title, clicks its button and takes
 * the started intent.
 */
package com.weldato.famileo.app.params

import android.Manifest
import android.app.Application
import android.app.DownloadManager
import android.content.Context
import android.content.Intent
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import app.navigation.IntentExtra
import com.weldato.famileo.app.AppRule
import com.weldato.famileo.app.SignedIn
import com.weldato.famileo.app.params.contactUs.ContactUsActivity
import com.weldato.famileo.app.params.faq.containers.FaqActivity
import com.weldato.famileo.app.params.home.SupportAndParamsActivity
import com.weldato.famileo.app.tutorial.TutorialActivity
import com.weldato.famileo.app.webview.WebViewActivity
import com.weldato.famileo.app.webview.WebViewInfo
import com.weldato.korian.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SettingsTest {

    @get:Rule
    val app = AppRule()

    @Test
    fun everyRowOfTheSettingsListOpensItsScreen() {
        SignedIn()
        // Granted so the terms row is allowed to queue its download.
        shadowOf(ApplicationProvider.getApplicationContext<Application>()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val screen = Robolectric.buildActivity(SupportAndParamsActivity::class.java).setup().get()
        val list = screen.findViewById<RecyclerView>(R.id.recyclerView)
        // The list fills after the screen starts; all five rows must be bound before layout.
        app.await { list.adapter!!.itemCount == 5 }
        list.measure(0, 0)
        list.layout(0, 0, 600, 4000)
        // Returns the intent the click started and consumes it, or null when the row started none,
        // as the terms row does.
        fun open(title: Int): Intent? {
            (0 until list.childCount).map { list.getChildAt(it) }
                .first { it.findViewById<TextView>(R.id.title).text == screen.getString(title) }
                .findViewById<android.view.View>(R.id.selectParamButton).performClick()
            return shadowOf(screen).nextStartedActivity
        }

        assertEquals(ContactUsActivity::class.java.name, open(R.string.params_contacts)?.component?.className)
        assertEquals(FaqActivity::class.java.name, open(R.string.params_faq_title)?.component?.className)
        val tutorial = open(R.string.params_tutorial)!!
        assertEquals(TutorialActivity::class.java.name, tutorial.component?.className)
        // The default passed is true, so false proves the extra was set to false.
        assertFalse(tutorial.getBooleanExtra(IntentExtra.ConnectionAfterTutorial.key, true))
        val support = open(R.string.params_support)!!
        assertEquals(WebViewActivity::class.java.name, support.component?.className)
        // Built from the base URL system property followed by api/pages/FR/support.
        assertEquals("${System.getProperty("korian.baseUrl")}api/pages/FR/support",
            (support.getSerializableExtra(IntentExtra.WebviewInfo.key) as WebViewInfo).url)

        // This row starts no activity; its effect is a DownloadManager request for cgu.pdf under
        // the same base.
        open(R.string.params_cgu)
        val downloads = shadowOf(screen.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager)
        assertEquals("${System.getProperty("korian.baseUrl")}api/pages/FR/cgu.pdf",
            shadowOf(downloads.getRequest(screen.downloadId)).uri.toString())
    }
}
