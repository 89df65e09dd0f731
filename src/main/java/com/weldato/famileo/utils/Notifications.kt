/*
 * Turns the data map of a push message into a system notification that opens the wall, stores new
 * push tokens, and offers wrappers for the messaging service. handleData works in order: read the
 * message and alert flag, build the intent and the notification, make sure the channel exists on
 * API 26+, post it, then store alert messages in AppPreferences.
 */
package com.weldato.famileo.utils

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.media.RingtoneManager
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.core.content.res.ResourcesCompat
import app.navigation.IntentExtra
import com.weldato.famileo.app.wall.containers.WallActivity
import com.weldato.famileo.service.MyFirebaseMessagingService
import com.weldato.korian.R
import com.weldato.famileo.app.PostViewModel

/**
 * Returns without posting anything when the map is null, has no "message", or the notification
 * service is unavailable.
 */
fun MyFirebaseMessagingService.handleData(field: Map<String, String>?) {
    if (field != null) {
        val message = field["message"]
        if (message != null) {
            // Only "true" in any letter case turns the alert on; a missing or other value counts
            // as false.
            val alert = (field["alert_box"]?.toBoolean() ?: false)
            val nm = getSystemService(Context.NOTIFICATION_SERVICE) as? NotificationManager
            if (nm != null) {

                //Create intent
                val notification : Intent = Intent(this, WallActivity::class.java)
                // CLEAR_TOP plus the ResetWall extra reopen the wall from a reset state instead of
                // stacking another copy.
                notification.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                // FLAG_IMMUTABLE stops the pending intent below from being changed by whoever
                // fires it, and FLAG_ONE_SHOT lets it fire once. Request code 0 is the same for
                // every message.
                notification.putExtra(IntentExtra.ResetWall.key, true)
                // Open WallActivity on touch
                val pendingIntent = PendingIntent.getActivity(this, 0, notification, PendingIntent.FLAG_ONE_SHOT or PendingIntent.FLAG_IMMUTABLE)

                // The channel id must stay equal to the one created below, or the notification has
                // no channel on API 26+.
                val builder = NotificationCompat.Builder(this, "10001")
                          .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                          .setColor(ResourcesCompat.getColor(this.resources, R.color.primary, null))
                          .setSmallIcon(R.drawable.notification)
                          .setContentTitle(this.resources.getString(R.string.app_name_long))
                          .setContentText(message)
                          .setAutoCancel(true)
                          .setContentIntent(pendingIntent)
                // Built before the version branch because the pre-channel branch changes flags and
                // defaults on this object.
                val notif = builder.build()
                // Starting in Android 8.0 (API level 26), all notifications must be assigned to a channel
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    // Runs for every message; creating a channel that already exists keeps the
                    // settings the user set on it.
                    val channel = NotificationChannel("10001", this.getString(R.string.app_name), NotificationManager.IMPORTANCE_HIGH)
                    channel.enableLights(true)
                    channel.lightColor = Color.BLUE
                    channel.enableVibration(true)
                    // No delay, then one 200 ms vibration.
                    channel.vibrationPattern = longArrayOf(0, 200)
                    nm.createNotificationChannel(channel)
                } else {
                    // Before channels, lights, vibration and auto-cancel are set directly on the
                    // notification.
                    notif.flags = Notification.FLAG_AUTO_CANCEL
                    // Combining with or keeps any defaults already set and adds lights and
                    // vibration.
                    notif.defaults = notif.defaults or Notification.DEFAULT_LIGHTS or Notification.DEFAULT_VIBRATE
                }
                // Every message uses id 0, so each new notification replaces the one still shown.
                nm.notify(0, notif)

                // Stored only after the notification is posted, and only for alert messages.
                if (alert){
                    // The full message text is stored, and each later alert overwrites it.
                    AppPreferences().notificationSetting = message
                }
            }
        }
    }
}


fun MyFirebaseMessagingService.handleToken(token: String?) {
    // Only stores the token in SessionPrefs; the device is not registered here.
    val sessionPrefs = SessionPrefs()
    sessionPrefs.pushToken = token
}

/**
 * Shows the notification of a push message, as [handleData] does.
 */
fun showMessageNotification(context: MyFirebaseMessagingService, data: Map<String, String>?) = context.handleData(data)

/**
 * Stores a new push token and registers the device with it, keeping the ARN the server returns.
 */
fun uploadFcmToken(context: Context, token: String) = PostViewModel().handleTokenAndRegisterDevice(token)
