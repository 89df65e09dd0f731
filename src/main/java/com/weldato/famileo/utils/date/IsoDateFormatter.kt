/*
 * Supplies fixed-pattern formatters with the French locale: a date-time pattern whose Z prints a
 * numeric zone offset by default, or a date-only pattern from createDate.
 */
package com.weldato.famileo.utils.date

import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Locale

class IsoDateFormatter : BaseDateFormatter() {

    override var formatter: DateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.FRANCE)

    companion object {

        fun createIsoDateTime(): IsoDateFormatter {
            return IsoDateFormatter()
        }

        fun createDate(): IsoDateFormatter {
            val f = IsoDateFormatter()
            f.formatter = SimpleDateFormat("yyyy-MM-dd", Locale.FRANCE)
            return f
        }
    }
}
