/*
 * Carries a page's optional title and URL as a Serializable intent extra.
 */
package com.weldato.famileo.app.webview

import java.io.Serializable

class WebViewInfo(val title: String?, val url: String?) : Serializable
