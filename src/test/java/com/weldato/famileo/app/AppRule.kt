/*
 * A JUnit rule shared by the screen tests. It resets the process-wide app state before each test
 * and winds down leftover activities after it. before() starts the host providers and the backend,
 * then clears the backend, cache, session, preferences and selected menu. after() steps each
 * remaining activity down its lifecycle by stage. Between them, await and settle pump the main
 * looper, so that work posted back from network threads runs on the test thread.
 */
package com.weldato.famileo.app

import com.weldato.famileo.app.menu.SelectedMenu
import com.weldato.famileo.backend.Backend
import com.weldato.famileo.host.AndroidHost
import com.weldato.famileo.utils.AppPreferences
import com.weldato.famileo.utils.SessionPrefs
import android.app.Activity
import android.content.Intent
import androidx.test.platform.app.InstrumentationRegistry
import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry
import androidx.test.runner.lifecycle.Stage
import org.junit.rules.ExternalResource
import org.robolectric.Robolectric
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast

/**
 * Points the app at the backend stand-in before anything talks to it, and starts each test from an
 * empty backend, cache and session: they outlive a test in this process.
 */
class AppRule : ExternalResource() {

    override fun before() {
        AndroidHost.startProviders()
        Backend.start()
        // Starting the backend comes first; reset then drops whatever an earlier test in this
        // process added.
        Backend.reset()
        App.cache.deleteAll()
        SessionPrefs().clear()
        // -1 means no current pad or user. tutorialDone = true makes the splash screen go to login
        // instead of the tutorial, which StartTest relies on.
        AppPreferences().apply { currentPadId = -1; currentUserId = -1; tutorialDone = true; kittyHelpOk = false }
        SelectedMenu.setSelected(null)
    }

    /** Starts [screen] as Android does. */
    fun <T : Activity> open(screen: Class<T>, intent: Intent? = null): T = start(screen, intent).get()

    /** As [open], for a test that drives the screen's lifecycle itself. */
    fun <T : Activity> start(screen: Class<T>, intent: Intent? = null): ActivityController<T> =
        Robolectric.buildActivity(screen, intent).setup()

    /**
     * Closes every screen the test left open, however it was started: a screen left running goes on
     * acting in later tests (its cache listeners, its logout receiver, requests it sends), the cache,
     * the broadcasts and the main looper being the process's.
     */
    override fun after() {
        val instrumentation = InstrumentationRegistry.getInstrumentation()
        val screens = ActivityLifecycleMonitorRegistry.getInstance()
        fun inStages(vararg stages: Stage) = stages.flatMap { screens.getActivitiesInStage(it) }
        // Each stage query runs after the step before it, so a resumed screen is paused here, then
        // found as paused and stopped, then as stopped and destroyed. runCatching keeps one
        // failing callback from leaving the other screens open.
        inStages(Stage.RESUMED).forEach { runCatching { instrumentation.callActivityOnPause(it) } }
        inStages(Stage.STARTED, Stage.RESTARTED, Stage.PAUSED).forEach { runCatching { instrumentation.callActivityOnStop(it) } }
        inStages(Stage.CREATED, Stage.STOPPED).forEach { runCatching { instrumentation.callActivityOnDestroy(it) } }
    }

    /** Runs the main looper until [done] holds, while the app's network calls finish on their threads. */
    fun await(done: () -> Boolean) {
        // A ten-second limit; check then throws "timed out", so a condition that never holds fails
        // the test instead of hanging it.
        val end = System.currentTimeMillis() + 10_000
        while (!done()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            ShadowLooper.idleMainLooper()
            // The sleep gives network threads time to post their results before the next idle.
            Thread.sleep(10)
        }
    }

    /** Lets the screens' own start-up calls (such as the menu's refresh) finish. */
    fun settle() {
        // Twenty rounds of 50 ms, about one second, with no condition to wait for.
        repeat(20) {
            ShadowLooper.idleMainLooper()
            Thread.sleep(50)
        }
    }

    /**
     * The text of the latest toast Robolectric recorded, or null if none has shown since the last
     * ShadowToast reset.
     */
    fun lastToast(): String? = ShadowToast.getTextOfLatestToast()
}
