/*
 * Keeps user and app settings in the default SharedPreferences, one string key per property. Each
 * property loads its stored value when an AppPreferences is constructed, and its setter hands the
 * new value to a companion save helper, which writes it through the shared preferences object.
 * Missing values fall back to -1 for numbers, false or true for flags, and null for strings. The
 * review date is kept as an ISO date-time string built by saveReviewDate.
 */
package com.weldato.famileo.utils

import android.content.SharedPreferences
import androidx.preference.PreferenceManager
import com.weldato.famileo.app.App
import com.weldato.famileo.utils.date.IsoDateFormatter
import java.util.Date

class AppPreferences {

    // Values are read once when the instance is created; setters only write to the preferences
    var currentUserId: Long = Companion.loadLong(Keys.currentUserId)
        set(user) = Companion.saveLong(Keys.currentUserId, user)

    var currentPadId: Long = Companion.loadLong(Keys.currentPadId)
        set(padId) = Companion.saveLong(Keys.currentPadId, padId)

    var accessibilityEnabled: Boolean = Companion.loadBoolean(Keys.accessibilityEnabled)
        set(accessibilityEnabled) = Companion.saveBoolean(Keys.accessibilityEnabled, accessibilityEnabled)

    /**
     * Crop and shop default to true when never saved, unlike the other flags, which default to
     * false.
     */
    var cropEnabled: Boolean = Companion.loadBoolean(Keys.cropEnabled, true)
        set(cropEnabled) = Companion.saveBoolean(Keys.cropEnabled, cropEnabled)

    var shopEnabled: Boolean = Companion.loadBoolean(Keys.shopEnabled, true)
        set(shopEnabled) = Companion.saveBoolean(Keys.shopEnabled, shopEnabled)

    var notificationSetting: String? = Companion.loadString(Keys.notificationSetting)
        set(notificationSetting) = Companion.saveString(Keys.notificationSetting, notificationSetting)

    var tutorialDone: Boolean = Companion.loadBoolean(Keys.tutorialDone)
        set(isDone) = Companion.saveBoolean(Keys.tutorialDone, isDone)

    var kittyHelpOk: Boolean = Companion.loadBoolean(Keys.kittyHelpOk)
        set(isDone) = Companion.saveBoolean(Keys.kittyHelpOk, isDone)

    var lastWallUpdateDate : String? = Companion.loadString(Keys.lastWallUpdateDate)
        set(date) = Companion.saveString(Keys.lastWallUpdateDate, date)

    var lastGazetteDate : String? = Companion.loadString(Keys.lastGazetteDate)
        set(date) = Companion.saveString(Keys.lastGazetteDate, date)

    var lastBackgroundDate : String? = Companion.loadString(Keys.lastBackgroundDate)
        set(date) = Companion.saveString(Keys.lastBackgroundDate, date)

    /**
     * Reads -1 until a version code has been saved.
     */
    var currentVersionCode: Int = Companion.loadInt(Keys.currentVersionCode)
        set(version) = Companion.saveInt(Keys.currentVersionCode, version)

    var askForReviewDate:String? = Companion.loadString(Keys.askForReviewDate)
        set(date) = Companion.saveString(Keys.askForReviewDate, date)

    /**
     * These strings are the stored keys; changing one makes previously saved values unreachable
     * under the new name.
     */
    private object Keys {
        const val currentUserId = "data.source.prefs.CURRENT_USER"
        const val currentPadId = "data.source.prefs.CURRENT_PAD"
        const val accessibilityEnabled = "data.source.prefs.ACCESSIBILITY"
        const val cropEnabled = "data.source.prefs.CROP"
        const val shopEnabled = "data.source.prefs.SHOP"
        const val notificationSetting = "data.source.prefs.NOTIFICATION"
        const val tutorialDone = "data.source.prefs.IS_TUTORIAL_DONE"
        const val kittyHelpOk = "data.source.prefs.KITTY_HELP_OK"
        const val lastWallUpdateDate = "data.source.prefs.LAST_WALL_UPDATE_DATE"
        const val lastGazetteDate = "data.source.prefs.LAST_GAZETTE_DATE"
        const val lastBackgroundDate = "data.source.prefs.LAST_BACKGROUND_DATE"
        const val currentVersionCode = "data.source.prefs.CURRENT_VERSION_CODE"
        const val askForReviewDate = "data.source.prefs.ASK_FOR_REVIEW_DATE"
    }

    companion object {
        /**
         * Built once when the companion is first used, from App.instance, so the application
         * instance must exist before any AppPreferences is created.
         */
        private val preferences: SharedPreferences = PreferenceManager.getDefaultSharedPreferences(App.instance)

        private fun loadBoolean(key: String, default: Boolean = false) = preferences.getBoolean(key, default)

        private fun loadInt(key: String, default: Int = -1) = preferences.getInt(key, default)

        private fun loadLong(key: String, default: Long = -1) = preferences.getLong(key, default)

        private fun loadString(key: String, default: String? = null) = preferences.getString(key, default)

        /**
         * apply() updates the in-memory preferences at once and writes to disk in the background,
         * so a new instance created right after sees the value.
         */
        private fun saveBoolean(key: String, value: Boolean) = preferences.edit().putBoolean(key, value).apply()

        private fun saveInt(key: String, value: Int) = preferences.edit().putInt(key, value).apply()

        private fun saveLong(key: String, value: Long) = preferences.edit().putLong(key, value).apply()

        /**
         * Putting a null string removes the key, so a later load returns the null default.
         */
        private fun saveString(key: String, value: String?) = preferences.edit().putString(key, value).apply()
    }

    /**
     * Formats the date with the ISO date-time formatter and saves the text through the
     * askForReviewDate setter, so it is read back as a string, not a Date.
     */
    fun saveReviewDate(date:Date) {
        askForReviewDate = IsoDateFormatter.createIsoDateTime().format(date)
    }
}
