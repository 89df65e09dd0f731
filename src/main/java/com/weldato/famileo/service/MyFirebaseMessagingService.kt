/*
 * Hands each incoming Firebase push message's data to a notification helper, and each newly issued
 * messaging token to an upload helper, passing this service as the context.
 */
package com.weldato.famileo.service

import com.weldato.famileo.utils.showMessageNotification
import com.weldato.famileo.utils.uploadFcmToken
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage

class MyFirebaseMessagingService : FirebaseMessagingService() {

    override fun onMessageReceived(message: RemoteMessage) {
        showMessageNotification(context = this, data = message.data)
    }

    override fun onNewToken(token: String) {
        uploadFcmToken(context = this, token = token)
    }
}
