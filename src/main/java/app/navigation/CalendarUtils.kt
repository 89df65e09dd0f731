/*
 * Adds a calendar helper that zeroes the hour, minute and second fields.
 */
package app.navigation

import java.util.Calendar

fun Calendar.setMidnight() {
    set(Calendar.HOUR_OF_DAY, 0)
    set(Calendar.MINUTE, 0)
    set(Calendar.SECOND, 0)
}
