/*
 * Drives the push flow under Robolectric. onNewToken must store the token and save the ARN the
 * backend hands out for it. A received message must post a notification that opens WallActivity
 * with ResetWall set, and must store its text in AppPreferences. WallActivity opened from log-in
 * must register a token stored earlier.
 */
package com.weldato.famileo.service

import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import androidx.test.core.app.ApplicationProvider
import app.navigation.IntentExtra
import com.google.firebase.messaging.RemoteMessage
import com.weldato.famileo.app.AppRule
import com.weldato.famileo.app.SignedIn
import com.weldato.famileo.app.wall.containers.WallActivity
import com.weldato.famileo.backend.Backend
import com.weldato.famileo.utils.AppPreferences
import com.weldato.famileo.utils.SessionPrefs
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PushTest {

    @get:Rule
    val app = AppRule()

    /**
     * Lazy so the service is built inside the test, after the rule has run, not along with the
     * test instance.
     */
    private val service by lazy { Robolectric.buildService(MyFirebaseMessagingService::class.java).create().get() }

    @Test
    fun newTokenIsStoredAndRegisteredAndItsArnKept() {
        SignedIn()
        service.onNewToken("token-1")

        // The ARN comes back from the backend after onNewToken returns, so it is awaited rather
        // than read at once.
        app.await { SessionPrefs().arn != null }
        assertEquals("token-1", SessionPrefs().pushToken)
        assertEquals(Backend.devices["token-1"], SessionPrefs().arn)
    }

    @Test
    fun messageShowsANotificationThatOpensTheWallFromTheTop() {
        service.onMessageReceived(RemoteMessage.Builder("app").addData("message", "New photos").addData("alert_box", "true").build())

        val manager = ApplicationProvider.getApplicationContext<Context>().getSystemService(NotificationManager::class.java)
        // Found only if the service posts the notification under id 0.
        val notification = shadowOf(manager).getNotification(0)
        assertEquals("New photos", shadowOf(notification).contentText)
        // savedIntent is the Intent wrapped by the notification's PendingIntent, so it shows what
        // a tap opens.
        val opened = shadowOf(notification.contentIntent).savedIntent
        assertEquals(WallActivity::class.java.name, opened.component?.className)
        assertTrue(opened.getBooleanExtra(IntentExtra.ResetWall.key, false))
        assertEquals("New photos", AppPreferences().notificationSetting)
    }

    @Test
    fun wallAfterLogInRegistersTheStoredTokenWhenFirebaseGivesNone() {
        SignedIn()
        SessionPrefs().pushToken = "token-1"
        Robolectric.buildActivity(WallActivity::class.java, Intent().putExtra(IntentExtra.FromLogin.key, true)).setup()

        app.await { SessionPrefs().arn != null }
        assertEquals(Backend.devices["token-1"], SessionPrefs().arn)
    }
}
