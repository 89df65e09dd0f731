/*
 * Wraps a subclass-supplied DateFormat so that null input maps to null and any parse failure
 * returns null instead of throwing.
 */
package com.weldato.famileo.utils.date

import java.text.DateFormat
import java.util.Date

abstract class BaseDateFormatter {

    abstract val formatter: DateFormat

    fun parse(string: String?): Date? = try {
        string?.let { formatter.parse(string) }
    } catch (e: Exception) {
        null
    }

    fun format(date: Date?): String? = if (date != null) formatter.format(date) else null
}
