/*
 * Holds the gazette state shown in the wall header and turns it into one localized line.
 * toDisplayText checks offline first, then completed, then a pending date, so an offline gazette
 * shows the offline text even when it is also completed.
 */
package com.weldato.famileo.app.wall.items

import com.weldato.famileo.app.App
import com.weldato.famileo.utils.date.IsoDateFormatter
import com.weldato.famileo.utils.date.LocaleDateFormatter
import com.weldato.korian.R
import kotlin.math.max

data class GazetteInfo(
    val date: String?,
    val messages: Int,
    val isCompleted: Boolean,
    val isOffline: Boolean,
    val activeStructure: Boolean
) {
    fun toDisplayText(): String? {
        val resources = App.instance.resources

        return if (isOffline) {
            resources.getString(R.string.wall_offline)
        } else if (isCompleted) {
            if (activeStructure) {
                resources.getString(R.string.wall_gazette_full, messages)
            }
            else {
                resources.getString(R.string.generic_inactive_structure)
            }
        } else if (date != null) {
            val parsedDate = IsoDateFormatter.createIsoDateTime().parse(date)
            // Yields null when parse returns null; the plural form is chosen with at least 1, e.g.
            // messages 0 picks the form for 1 while 0 is still the formatted count.
            parsedDate?.let { resources.getQuantityString(R.plurals.wall_gazette_info_with_date, max(1, messages), messages, LocaleDateFormatter.createMediumDate().format(it)) }
        } else {
            resources.getQuantityString(R.plurals.wall_gazette_info, messages, messages)
        }
    }
}
