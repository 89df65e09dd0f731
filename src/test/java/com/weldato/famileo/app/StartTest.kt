/*
 * Drives the splash screen and reads which screen it starts next. Without credentials, the choice
 * follows tutorialDone, which AppRule sets to true. With stored credentials, the splash logs in
 * against the backend, opens the wall and leaves the account cached.
 */
package com.weldato.famileo.app

import android.content.Intent
import com.weldato.famileo.app.login.LoginActivity
import com.weldato.famileo.app.splashcreen.SplashscreenActivity
import com.weldato.famileo.app.tutorial.TutorialActivity
import com.weldato.famileo.backend.Backend
import com.weldato.famileo.utils.AppPreferences
import com.weldato.famileo.utils.SessionPrefs
import com.weldato.famileo.app.wall.containers.WallActivity
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

/**
 * The start as Android runs it: the manifest's Application, then the launcher activity, with no
 * stored credentials.
 */
@RunWith(RobolectricTestRunner::class)
class StartTest {

    @get:Rule
    val app = AppRule()

    private fun screenAfterSplash(): String? {
        val splash = Robolectric.buildActivity(SplashscreenActivity::class.java, Intent(Intent.ACTION_MAIN)).setup().get()
        // Runs the main-looper tasks due within the next three seconds, which is enough for the
        // splash screen to start its next screen when there is no login.
        ShadowLooper.idleMainLooper(3, java.util.concurrent.TimeUnit.SECONDS)
        // Null when no screen was started; nextStartedActivity also takes the intent off the
        // queue.
        return shadowOf(splash).nextStartedActivity?.component?.className
    }

    @Test
    fun firstStartShowsTheTutorial() {
        // AppRule leaves the tutorial marked done, so this test turns it back off.
        AppPreferences().tutorialDone = false
        assertEquals(TutorialActivity::class.java.name, screenAfterSplash())
    }

    @Test
    fun startAfterTheTutorialShowsLogin() {
        assertEquals(LoginActivity::class.java.name, screenAfterSplash())
    }

    @Test
    fun storedCredentialsLogInSilentlyAndOpenTheWall() {
        val user = Backend.addUser("anna@example.org", "secret1", "Anna", "Martin")
        Backend.addPad("Grandma Rose", user)
        // The stored password is the backend's hash, the same way SignedIn stores credentials.
        SessionPrefs().apply { username = user.email; password = user.passwordHash }
        val splash = Robolectric.buildActivity(SplashscreenActivity::class.java).setup().get()

        // The login runs on network threads, so the test waits for it instead of using a fixed
        // idle. peek leaves the intent queued for the assertion below.
        app.await { shadowOf(splash).peekNextStartedActivity() != null }

        assertEquals(WallActivity::class.java.name, shadowOf(splash).nextStartedActivity.component?.className)
        // The silent login also caches the account as the current one.
        assertEquals(user.id, App.cache.structureRepository.findCurrent()?.userId)
    }
}
