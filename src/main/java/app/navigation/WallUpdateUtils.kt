/*
 * Stores the current time, formatted by IsoDateFormatter, as the last wall update date in
 * AppPreferences, either directly or through the WallUpdateUtils object.
 */
package app.navigation

import com.weldato.famileo.utils.AppPreferences
import com.weldato.famileo.utils.date.IsoDateFormatter
import java.util.Date

fun AppPreferences.setLastWallUpdateDateToNow() {
    lastWallUpdateDate = IsoDateFormatter.createIsoDateTime().format(Date())
}

object WallUpdateUtils {
    fun setLastWallUpdateDateToNow(preferences: AppPreferences) = preferences.setLastWallUpdateDateToNow()
}
