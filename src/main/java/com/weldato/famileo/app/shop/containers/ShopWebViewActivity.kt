/*
 * Shows a shop web page whose exits all go through a yes/no confirmation. Back first walks the
 * page history. Once no history is left, or when the close icon is tapped, the dialog asks before
 * finishing. On creation it logs the last path segment of the opened URL.
 */
package com.weldato.famileo.app.shop.containers

import android.os.Bundle
import android.view.View
import app.navigation.alertYesNo
import com.weldato.famileo.app.webview.WebViewActivity
import com.weldato.famileo.utils.logShopDetail
import com.weldato.korian.R
import kotlinx.android.synthetic.main.activity_web_view.*
import java.net.URL

class ShopWebViewActivity : WebViewActivity() {

    override fun onBackPressed() {
        if (web_view.canGoBack()) {
            web_view.goBack()
        } else {
            showCancelConfirmation()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        image_view_right.apply {
            setImageResource(R.drawable.close_white)
            setOnClickListener {
                showCancelConfirmation()
            }
            visibility = View.VISIBLE
        }
        applyLastPathSegment()
    }

    private fun applyLastPathSegment() {

        val segement = getWebViewInfo()?.url?.let { url ->

            try {
                // For a path such as /shop/item the segment is item. A malformed URL throws, is
                // caught and yields null, so nothing is logged.
                URL(url).path.split('/').last()
            } catch (error: Exception) {
                null
            }

        }

        segement?.let { logShopDetail(this, it) }

    }

    private fun showCancelConfirmation() {
        alertYesNo(
            message = getString(R.string.shop_cancel_confirmation),
            yesCallback = {
                finish()
            })
    }

}
