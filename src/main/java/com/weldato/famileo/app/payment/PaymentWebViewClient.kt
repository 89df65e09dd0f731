/*
 * Sends every navigation back through the WebView's own loadUrl, adding the API default headers
 * only when the url's scheme, host and port match the API base url. When a page finishes loading,
 * it updates the activity's texts and hides the loader. An SSL error cancels the load and closes
 * the activity.
 */
package com.weldato.famileo.app.payment

import android.net.Uri
import android.net.http.SslError
import android.view.View
import android.webkit.SslErrorHandler
import android.webkit.WebView
import android.webkit.WebViewClient
import com.weldato.famileo.service.ApiClient
import com.weldato.korian.R
import app.navigation.toast as showToast
import kotlinx.android.synthetic.main.activity_payment.*

/**
 * It is used to reload redirections in our WebView, with the API headers for API urls.
 */
class PaymentWebViewClient(private val webView: WebView, private val activity: BasePaymentActivity) : WebViewClient() {

    // Returning true tells WebView this client handled the navigation. A null url returns false,
    // so WebView loads it itself.
    override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
        var requestRedirected = false
        url?.let {
            //Reload the given url using loadUrl method
            activity.textViewAmount.visibility = View.GONE
            if (isApiUrl(url)) webView.loadUrl(url, ApiClient.defaultHeaders())
            else webView.loadUrl(url)
            requestRedirected = true
        }
        return requestRedirected
    }

    private fun isApiUrl(url: String): Boolean {
        val apiUri = Uri.parse(ApiClient.baseUrl())
        val uri = Uri.parse(url)
        return uri.host != null &&
                uri.scheme.equals(apiUri.scheme, ignoreCase = true) &&
                uri.host.equals(apiUri.host, ignoreCase = true) &&
                uri.port == apiUri.port
    }

    override fun onPageFinished(view: WebView?, url: String?) {
        super.onPageFinished(view, url)
        activity.updateTextViews(url)
        // The loader is dismissed after every page, including a 3D Secure page.
        activity.dismissLoader()
    }

    override fun onReceivedSslError(view: WebView?, handler: SslErrorHandler?, error: SslError?) {
        //On SSL connection failure we stop the payment procedure, show an error toast and
        //finish the activity
        handler?.cancel()
        // The load is cancelled before the toast, so the page is never shown over the failed
        // connection.
        activity.showToast(activity.getString(R.string.ssl_error_android))
        activity.finish()
    }
}
