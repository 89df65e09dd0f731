/*
 * Sets up the process at launch and tracks foreground and background time for the whole app.
 * onCreate runs startup work, moves credentials out of an old preferences file, publishes the
 * instance and device flags in the companion object, sets the default font and registers itself
 * with ProcessLifecycleOwner. From then on, onStop stamps the time the app goes to the background,
 * and onStart uses that stamp to set sessionExpired, which other code reads from the companion.
 */
package com.weldato.famileo.app

import android.app.ActivityManager
import android.content.Context
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.multidex.MultiDexApplication
import app.core.storage.cache.RealmStore
import app.startup.core.StartupTask
import com.weldato.famileo.service.Badge
import com.weldato.famileo.utils.AppPreferences
import com.weldato.famileo.utils.SessionPrefs
import com.weldato.famileo.utils.date.IsoDateFormatter
import com.weldato.famileo.utils.enableAnalytics
import com.weldato.korian.R
import io.reactivex.plugins.RxJavaPlugins
import java.util.Calendar
import java.util.Date
import uk.co.chrisjenx.calligraphy.CalligraphyConfig

class App : MultiDexApplication(), LifecycleObserver {

    companion object {
        var sessionExpired = false
        var services = listOf<Badge>()


        /**
         * Singleton instance of the application, lateinit
         * @see onCreate
         */
        lateinit var instance: App

        var tablet = false
        var appStarted = false
        /**
         * The store is built on first read of cache and needs instance, so reading cache before
         * onCreate has assigned instance throws UninitializedPropertyAccessException.
         */
        private val cacheLazy = lazy {
            RealmStore(instance)
        }

        val cache: RealmStore
            get() = cacheLazy.value

        /**
         * Set when the wall is brought back by a tapped notification, which asks for it from the top.
         */
        var wallResetRequested = false
            private set

        fun setResetWall(reset: Boolean) {
            wallResetRequested = reset
        }

        fun appContext(): Context = instance.applicationContext

    }

    /**
     * This is called through the ProcessLifecycleOwner observer registered in onCreate, so it
     * follows the whole app coming to the foreground, not a single activity.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    private fun onStart() {
        val formatter = IsoDateFormatter.createIsoDateTime()
        val backgroundDate = Date()
        val appPreferences = AppPreferences()
        val version = appPreferences.currentVersionCode
        // Runs once per install: after cookies are cleared, the stored code becomes 35, so later
        // starts skip this block.
        if (version < 35) {
            val sessionPrefs = SessionPrefs()
            sessionPrefs.clearCookies()
            appPreferences.currentVersionCode = 35
        }
        val dateString = appPreferences.lastBackgroundDate
        val date = formatter.parse(dateString)
        if (date != null) {
            // A session lasts three hours past the last background stamp. For example, if it went
            // to the background at 10:00, a start at 13:30 is after 13:00, so sessionExpired is
            // true. A start at 12:59 leaves it false.
            val closeDate = Calendar.getInstance().apply {
                time = date
                add(Calendar.HOUR, 3)
            }

            sessionExpired = backgroundDate.after(closeDate.time)
        }else{
            // With no parsable stamp, such as on the first start, the session is treated as still
            // valid.
            sessionExpired = false
        }

        val reviewDate = appPreferences.askForReviewDate
        // The review date is only written when none is stored, so it keeps the first start time
        // and later starts do not move it.
        if (reviewDate == null){
            appPreferences.saveReviewDate(backgroundDate)
        }
        appStarted = true
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    private fun onStop() {
        val formatter = IsoDateFormatter.createIsoDateTime()
        val backgroundDate = Date()
        val appPreferences = AppPreferences()
        // The stamp is stored in the same ISO format that onStart parses back.
        appPreferences.lastBackgroundDate = formatter.format(backgroundDate)
    }

    /**
     * The old credentials are moved only when both username and password are non-empty; the device
     * ARN is moved only inside that case. Otherwise the old file is left as it is, apart from the
     * database, which is always deleted.
     */
    private fun migrateLegacyPrefs() {
        // Handles migration from the legacy database and preferences
        deleteDatabase("famileoDb.db")
        val prefs =
            getSharedPreferences("1", Context.MODE_PRIVATE)
        val username = prefs.getString("username", "") as String
        val password = prefs.getString("password", "") as String
        if (username.isNotEmpty() && password.isNotEmpty()) {
            prefs.edit().remove("username").apply()
            prefs.edit().remove("password").apply()
            val sessionPrefs = SessionPrefs()
            sessionPrefs.username = username
            sessionPrefs.password = password
            val arn = prefs.getString("DEVICE_ARN", "") as String
            if (arn.isNotEmpty()) {
                prefs.edit().remove("DEVICE_ARN").apply()
                sessionPrefs.arn = arn
            }
        }
    }

    override fun onCreate() {
        super.onCreate()
        StartupTask.from(this).start()
        migrateLegacyPrefs()

        // Everything that reads App.instance, appContext() or cache depends on this assignment,
        // which runs after StartupTask and the migration.
        App.instance = this
        App.tablet = resources.getBoolean(R.bool.isTablet)

        // Init custom font
        CalligraphyConfig.initDefault(
            CalligraphyConfig.Builder()
                .setDefaultFontPath("fonts/OpenSans-Regular.ttf")
                .setFontAttrId(R.attr.fontPath)
                .build()
        )

        enableAnalytics()

        // add observer to check start
        val lifecycle = ProcessLifecycleOwner.get()
        // Registering here is what makes onStart and onStop run; without it sessionExpired and the
        // background stamp would never be updated.
        lifecycle.lifecycle.addObserver(this)

        RxJavaPlugins.setErrorHandler {
            // Ignore
        }
    }

    /**
     * True only if all three checks pass: the device is not flagged low-RAM, it has at least four
     * processors, and its memory class is at least 128.
     */
    val isCapableDevice: Boolean
        get() {
            val activityManager = baseContext.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
            val isLowRamDevice = activityManager.isLowRamDevice
            val processorcount = Runtime.getRuntime().availableProcessors()
            val memoryClass = activityManager.memoryClass
            return !isLowRamDevice &&
                processorcount >= 4 &&
                memoryClass >= 128
        }
}
