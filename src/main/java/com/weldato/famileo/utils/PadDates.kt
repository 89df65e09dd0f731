/*
 * Derives pad dates from the cached pad repository and stores pad state in the app preferences.
 * getLatestDateForPads picks the newest usable gazette date across several pads, never earlier
 * than a floor eight weeks back. formatDateLabel turns a date into a localized label with an
 * optional suffix. saveCurrentPadState records the current pad, then copies that pad's last
 * gazette date beside it; the order matters because the repository finds the current pad from the
 * stored id.
 */
package com.weldato.famileo.utils

import android.content.Context
import app.navigation.setMidnight
import com.weldato.famileo.app.App
import com.weldato.famileo.utils.date.IsoDateFormatter
import com.weldato.famileo.utils.date.LocaleDateFormatter
import com.weldato.korian.R
import java.util.Calendar
import java.util.Date

/**
 * Pads missing from the database or without dates are skipped.
 */
fun getLatestDateForPads(padIds: List<Long>): Date? {
    val data = App.cache.padRepository
    val calendar = Calendar.getInstance()
    val now = Date()
    // Each id maps to one date or null; the nulls are filtered out before the floor date joins the
    // list.
    val dates = padIds.map { id ->
        val pad = data.findByIdent(id)
        val gazetteDate = IsoDateFormatter.createIsoDateTime().parse(pad?.lastGazetteDate)
        // A next gazette date in the future is ignored in favour of the last one
        val nextGazetteDate = IsoDateFormatter.createIsoDateTime().parse(pad?.nextGazetteDate)?.takeUnless {
            it > now
        }
        // Example: a pad whose next date is tomorrow and whose last date is a week ago yields the
        // week-old date, while a next date of yesterday is chosen over any last date.
        val result = nextGazetteDate ?: gazetteDate

        result
    }.filterNotNull().toMutableList()

    // Floor of midnight eight weeks ago, so the list is never empty and the result is never
    // earlier than that.
    val firstPostDate = now.also {
        calendar.time = it
        // Adding to WEEK_OF_MONTH moves the date by whole weeks, so -8 goes back 56 days from now.
        calendar.add(Calendar.WEEK_OF_MONTH, -8)
    }.let {
        // setMidnight acts on the calendar already moved back, and calendar.time is read after it,
        // so the floor is that earlier day's midnight; now itself is not changed.
        calendar.setMidnight()
        calendar.time
    }

    dates.add(firstPostDate)

    // Example: if every pad date is older than eight weeks, the floor date is returned.
    val latestDate = dates.maxOrNull()
    return latestDate
}

fun formatDateLabel(context: Context, date: Date?, isPrivate: Boolean): String? {
    // A null formatted string gives a null label, with no suffix added.
    val dateString = LocaleDateFormatter.createDateTime().format(date)
    val dateDesc = if (dateString != null) {
        val gazetteSentState = if (!isPrivate)
            ", ${context.getString(R.string.post_private)}"
        else ""
        "$dateString$gazetteSentState"
    } else null

    return dateDesc
}

/**
 * -1 matches the stored default, meaning no current pad.
 */
fun saveCurrentPadState(padId: Long = -1L, isFirstCall: Boolean = true) {
    // Each call builds a fresh AppPreferences, and the writes go to the stored preferences that
    // other instances read.
    val appPrefs = AppPreferences()
    // This is set before the lookup below because findCurrent resolves the pad from this
    // preference, as the cache tests show, so the copied gazette date is the new pad's.
    appPrefs.currentPadId = padId
    // Only the first call clears the wall update date, so later calls keep incremental refreshes.
    if (isFirstCall)
        appPrefs.lastWallUpdateDate = null
    // Null when no current pad is found.
    appPrefs.lastGazetteDate = App.cache.padRepository.findCurrent()?.lastGazetteDate

}
