/*
 * Callback for opening a given URL, implemented by ShopActivity.
 */
package com.weldato.famileo.app.shop.containers

interface UrlOpener {
    fun openUrl(url: String)
}
