// The host's part of starting the app, standing in for Android itself: it starts the backend
// stand-in with a seeded account and family, then Robolectric creates the manifest's Application and
// the launcher activity, and this follows the activities that the app starts by itself, printing each
// one with the texts it shows. Where a screen waits for the user, it acts as one: it skips the
// tutorial and logs in with the seeded account. Run: mvn -q test -Dtest=StartApp
package com.weldato.famileo.host

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import com.weldato.famileo.backend.Backend
import com.weldato.korian.R
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class StartApp {

    @Test
    fun start() {
        AndroidHost.startProviders()
        Backend.start()
        val user = Backend.addUser("demo@example.org", "demo123", "Anna", "Martin")
        Backend.addPad("Grandma Rose", user)
        println("Backend stand-in at ${System.getProperty("korian.baseUrl")}, account ${user.email} / ${user.password}")
        val context = ApplicationProvider.getApplicationContext<android.app.Application>()
        var intent: Intent? = context.packageManager.getLaunchIntentForPackage(context.packageName)
        var steps = 0
        // Unlike Android, this follows at most ten activities, one started intent per screen, and
        // leaves each earlier activity resumed rather than pausing it.
        while (intent != null && steps++ < 10) {
            val activity = Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<Activity>, intent).setup().get()
            settle()
            println("Showing: ${activity.javaClass.simpleName}")
            texts(activity.window.decorView).forEach { println("  $it") }
            actAsUser(activity, user)
            intent = shadowOf(activity).nextStartedActivity?.takeIf { it.component != null }
        }
    }

    private fun actAsUser(activity: Activity, user: Backend.User) {
        when (activity.javaClass.simpleName) {
            "TutorialActivity" -> activity.findViewById<View>(R.id.skipButton).performClick()
            "LoginActivity" -> {
                activity.findViewById<EditText>(R.id.usernameEditText).setText(user.email)
                activity.findViewById<EditText>(R.id.passwordEditText).setText(user.password)
                activity.findViewById<View>(R.id.loginButton).performClick()
                settle()
            }
        }
    }

    /** Lets the main looper and the app's network calls run for a while. */
    private fun settle() {
        // Unlike Android's main thread, which runs without pause, the looper here advances only in
        // these fifty 100 ms slices, so anything due later never runs.
        repeat(50) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS)
            Thread.sleep(20)
        }
    }

    private fun texts(view: View): List<String> = when {
        !view.isShown -> emptyList()
        view is TextView -> listOfNotNull(view.text?.toString()?.takeIf { it.isNotBlank() } ?: view.hint?.let { "[$it]" })
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
