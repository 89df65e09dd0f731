/*
 * Shows a page in a WebView, described by a WebViewInfo in the starting intent, and turns PDF
 * requests from that page into downloads. Three helpers share the activity's pdfUrl, cookies and
 * cookieHost: PdfWebViewClient stores the cookies of each finished page, while JsBridge.showPdf
 * and PdfDownloadListener set pdfUrl and call loadDocument. loadDocument sends the stored cookies
 * only when their host matches the PDF's host. Links on the API host reload in the view with the
 * API headers, and other sites open outside it.
 */
package com.weldato.famileo.app.webview

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.webkit.CookieManager
import android.webkit.DownloadListener
import android.webkit.JavascriptInterface
import android.webkit.WebView
import android.webkit.WebViewClient
import app.navigation.IntentExtra
import app.navigation.downloadAndViewPdf
import app.navigation.goToEmail
import app.navigation.toast as showToast
import com.weldato.famileo.app.BaseMenuActivity
import com.weldato.famileo.service.ApiClient
import com.weldato.korian.R

open class WebViewActivity : BaseMenuActivity() {
  /**
   * Name under which JsBridge is exposed to the page's JavaScript, as window.Android.
   */
  private val interfaceName = "Android"

  /**
   * Variables
   */
  private var webViewInfo: WebViewInfo? = null
  private var pdfUrl: String = ""
  /**
   * Cookies to get the protected document from the URL
   */
  private var cookies: String = ""
  /**
   * Host of the page the cookies were read from
   */
  private var cookieHost: String? = null

  private fun loadDocument() {
    val name = pdfUrl.split('/').last()
    val host = cookieHost
    val documentCookies =
        if (host != null && host.equals(Uri.parse(pdfUrl).host, ignoreCase = true)) cookies else ""
    downloadAndViewPdf(pdfUrl, name, documentCookies)
  }

  private fun setupWebView() {
    // With no URL the view stays blank and no helper is attached.
    webViewInfo?.url?.let { url ->
      findViewById<WebView>(R.id.web_view).run {
        // Enable JavaScript
        val webSettings = settings
        webSettings.javaScriptEnabled = true

        // Load the page with the API headers
        loadUrl(url, ApiClient.defaultHeaders())

        // Adds a JavaScript interface to the WebView to bind Java objects to JavaScript.
        addJavascriptInterface(JsBridge(url, this@WebViewActivity), interfaceName)

        // The client gets the view itself so it can reload API links inside it.
        webViewClient = PdfWebViewClient(this, url, this@WebViewActivity)

        setDownloadListener(
            PdfDownloadListener(url, this@WebViewActivity)
        )
      }
    }
  }

  protected fun getWebViewInfo(): WebViewInfo? {
    return webViewInfo
  }

  /**
   * Activity lifecycle
   *
   * @param savedInstanceState
   */
  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    inflateContent(R.layout.activity_web_view)

    // The starting intent must carry a WebViewInfo under this key; the cast throws otherwise.
    val webviewInfo: WebViewInfo =
        intent.getSerializableExtra(IntentExtra.WebviewInfo.key) as WebViewInfo
    this.webViewInfo = webviewInfo
    setActionBarTitle(webviewInfo.title ?: "")
    setupWebView()
  }

  // Callback from the base activity
  override fun onPermissionsGranted(authorised: Boolean) {
    // The document is fetched only when permission is granted; otherwise the user sees a toast.
    if (authorised) {
      loadDocument()
    } else {
      showToast(
          getString(R.string.write_permissions_android)
      )
    }
  }

  /**
   * Methods the page's JavaScript can call
   */

  class JsBridge(mUrl: String, private val activity: WebViewActivity) {

    @JavascriptInterface
    fun showAlert(message: String) {
      // Shows the page's message as a toast.
      this.activity.showToast(message)
    }

    /**
     * Loads the PDF at the given URL
     *
     * @param url download URL of the doc
     */
    @JavascriptInterface
    fun showPdf(url: String) {
      // pdfUrl is set first because loadDocument reads it and the cookie host from the activity.
      activity.pdfUrl = url
      activity.loadDocument()
    }

    // Closes the screen on an HTTP error
    @JavascriptInterface
    fun onHttpError(errorCode: Int) {
      // Any error code closes the screen.
      activity.finish()
    }
  }

  class PdfDownloadListener(mUrl: String, private val activity: WebViewActivity) :
      DownloadListener {
    override fun onDownloadStart(
        url: String?, userAgent: String?, contentDisposition: String?, mimetype: String?,
        contentLength: Long
    ) {
      // if there is a download, this event will be loaded
      if (mimetype == "application/pdf") {
        activity.pdfUrl = url!!
        activity.loadDocument()
      }
    }
  }

  class PdfWebViewClient(
      private val webview: WebView,
      mUrl: String,
      private val activity: WebViewActivity
  ) : WebViewClient() {

    /**
     * Taken once from the first URL, so later navigation does not change which host counts as the
     * API.
     */
    private val apiHost: String? = Uri.parse(mUrl).host

    private fun isApiHost(url: String): Boolean {
      // A URL without a host, or a null apiHost, never matches; "API.x" matches "api.x".
      val host = Uri.parse(url).host ?: return false
      return apiHost != null && host.equals(apiHost, ignoreCase = true)
    }

    override fun onPageFinished(view: WebView, url: String) {
      super.onPageFinished(view, url)

      // A null cookie string leaves the earlier cookies and their host in place.
      val value = CookieManager.getInstance().getCookie(url)

      // If cookies are not null, we will store cookies to have access to the url protected by authentication
      if (value != null) {
        activity.cookies = value
        activity.cookieHost = Uri.parse(url).host
      }

      // The loader is dismissed after every finished page, not just the first.
      activity.dismissLoader()
    }

    override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
      url?.let {
        // The checks use contains, not a prefix, and mail addresses split on commas, so
        // "mailto:a@x,b@y" gives two recipients.
        if (url.contains("mailto:")) {
          activity.goToEmail(url.removePrefix("mailto:").split(",").toTypedArray(), withRequestCode = false)
        } else if (url.contains("tel:")) {
          // ACTION_DIAL opens the dialer with the number filled in and does not place the call.
          val callIntent = Intent(Intent.ACTION_DIAL, Uri.parse(url))
          activity.startActivity(callIntent)
        } else if (isApiHost(url)) {
          webview.loadUrl(url, ApiClient.defaultHeaders())
        } else {
          // Another site opens in the browser, outside this web view and its bridge
          activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
        }

        // True stops the WebView's own navigation for every non-null URL; a null URL returns false
        // and the WebView handles it.
        return true
      }

      return false
    }
  }
}
