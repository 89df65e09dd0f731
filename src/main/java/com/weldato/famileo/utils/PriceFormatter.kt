/*
 * Turns integer amounts in hundredths into text: a locale-formatted euro string, or a plain
 * two-decimal number.
 */
package com.weldato.famileo.utils

import com.weldato.famileo.app.App
import com.weldato.korian.R
import java.text.NumberFormat
import java.util.Currency
import java.util.Locale

object PriceFormatter {
    fun formatCurrency(amount: Int?): String? {
        if (amount != null) {
            val formatter = NumberFormat.getCurrencyInstance(
                Locale(App.instance.applicationContext.getString(R.string.locale_language),
                App.instance.applicationContext.getString(R.string.locale_country)))
            // The symbol is always the euro, while separators follow the app's locale strings.
            formatter.currency = Currency.getInstance(Locale.FRANCE)
            return formatter.format(amount / 100.0f)
        }
        else {
            return null
        }
    }

    fun formatDecimal(cents: Int): String {
        // Locale.ROOT keeps a dot separator: 1999 gives 19.99, and -5 gives -0.05.
        return String.format(Locale.ROOT, "%.2f", cents / 100.0f)
    }
}
