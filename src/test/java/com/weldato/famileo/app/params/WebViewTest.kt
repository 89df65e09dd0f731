/*
 * Checks the web view screen: the page loads with the app's headers, and mailto, tel and foreign
 * links are handed to other apps. A PDF asked for through the page's JavaScript bridge is
 * downloaded. Each link is fed straight to the WebViewClient's shouldOverrideUrlLoading. The test
 * then reads the activity started in reply.
 */
package com.weldato.famileo.app.params

import android.Manifest
import android.app.Application
import android.app.DownloadManager
import android.content.Context
import android.content.Intent
import android.webkit.WebView
import androidx.test.core.app.ApplicationProvider
import app.navigation.IntentExtra
import com.weldato.famileo.app.AppRule
import com.weldato.famileo.app.SignedIn
import com.weldato.famileo.app.webview.WebViewActivity
import com.weldato.famileo.app.webview.WebViewInfo
import com.weldato.korian.R
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class WebViewTest {

    @get:Rule
    val app = AppRule()

    @Test
    fun thePageLoadsWithTheAppHeadersAndItsLinksGoWhereTheyShould() {
        SignedIn()
        // Granted so the bridge's PDF request may be queued as a download.
        shadowOf(ApplicationProvider.getApplicationContext<Application>()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val page = "${System.getProperty("korian.baseUrl")}api/pages/FR/support"
        val intent = Intent(ApplicationProvider.getApplicationContext(), WebViewActivity::class.java)
            .putExtra(IntentExtra.WebviewInfo.key, WebViewInfo("Support", page))
        val screen = Robolectric.buildActivity(WebViewActivity::class.java, intent).setup().get()
        val web = shadowOf(screen.findViewById<WebView>(R.id.web_view))

        assertEquals(page, web.lastLoadedUrl)
        // Every load carries the Application-OS header set to "android".
        assertEquals("android", web.lastAdditionalHttpHeaders["Application-OS"])

        web.webViewClient.shouldOverrideUrlLoading(screen.findViewById(R.id.web_view), "mailto:help@example.org")
        // The mail intent comes wrapped in EXTRA_INTENT, with the mailto address as its recipient.
        val mail = shadowOf(screen).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertArrayEquals(arrayOf("help@example.org"), mail.getStringArrayExtra(Intent.EXTRA_EMAIL))

        web.webViewClient.shouldOverrideUrlLoading(screen.findViewById(R.id.web_view), "tel:0123456789")
        val call = shadowOf(screen).nextStartedActivity
        assertEquals(Intent.ACTION_DIAL to "tel:0123456789", call.action to call.dataString)

        // Another site opens in the browser, away from the page's bridge.
        web.webViewClient.shouldOverrideUrlLoading(screen.findViewById(R.id.web_view), "https://elsewhere.example/news")
        val browser = shadowOf(screen).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW to "https://elsewhere.example/news", browser.action to browser.dataString)
        // The page shown is still the original one; the foreign link only started the browser.
        assertEquals(page, web.lastLoadedUrl)

        (web.getJavascriptInterface("Android") as WebViewActivity.JsBridge).showPdf("${page}/guide.pdf")
        val downloads = shadowOf(screen.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager)
        assertEquals("${page}/guide.pdf", shadowOf(downloads.getRequest(screen.downloadId)).uri.toString())
    }
}
