/*
 * Builds display formatters from the language code in the locale_language string resource. Each
 * factory sets a platform date, date-time or time style. The no-year variants take the medium or
 * short pattern, strip its year with a regex and build a new SimpleDateFormat from the result.
 */
package com.weldato.famileo.utils.date

import com.weldato.famileo.app.App
import com.weldato.korian.R
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Locale

class LocaleDateFormatter : BaseDateFormatter() {

    override var formatter: DateFormat = DateFormat.getDateInstance()

    companion object {

        private fun getLocale(): Locale {
            val context = App.instance.applicationContext
            val language = context.getString(R.string.locale_language)
            return Locale(language)
        }

        private fun removeYearFromPattern(formatter: DateFormat): String {
            // This cast assumes the platform returned a SimpleDateFormat; any other DateFormat
            // subclass makes it throw ClassCastException.
            val pattern = (formatter as SimpleDateFormat).toPattern()
            // Removes an optional comma, one non-word character, a run of y or Y and an optional
            // trailing non-space character: "MMM d, y" becomes "MMM d" and "dd/MM/yy" becomes
            // "dd/MM".
            return pattern.replace("(,?\\W[yY]+\\S?)?".toRegex(), "")
        }

        fun createDateTime(): LocaleDateFormatter {
            val f = LocaleDateFormatter()
            f.formatter = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT, getLocale())
            return f
        }

        fun createMediumDateNoYear(): LocaleDateFormatter {
            val f = createMediumDate()
            f.formatter = SimpleDateFormat(removeYearFromPattern(f.formatter), getLocale())
            return f
        }

        fun createMediumDate(): LocaleDateFormatter {
            val f = LocaleDateFormatter()
            f.formatter = DateFormat.getDateInstance(DateFormat.MEDIUM, getLocale())
            return f
        }

        fun createShortDate(): LocaleDateFormatter {
            val f = LocaleDateFormatter()
            f.formatter = DateFormat.getDateInstance(DateFormat.SHORT, getLocale())
            return f
        }

        fun createShortDateNoYear(): LocaleDateFormatter {
            val f = createShortDate()
            f.formatter = SimpleDateFormat(removeYearFromPattern(f.formatter), getLocale())
            return f
        }

        fun createShortTime(): LocaleDateFormatter {
            val f = LocaleDateFormatter()
            // This factory uses the JVM default locale, not getLocale().
            f.formatter = DateFormat.getTimeInstance(DateFormat.SHORT)
            return f
        }
    }
}
