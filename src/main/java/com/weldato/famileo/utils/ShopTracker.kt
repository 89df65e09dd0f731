/*
 * trackShopVisit logs a shop event with an empty Bundle through logEvent.
 */
package com.weldato.famileo.utils

import android.content.Context
import android.os.Bundle

object ShopTracker {
    fun trackShopVisit(context: Context) {
        logEvent(context, "shop", Bundle())
    }
}
