package com.weldato.famileo.service

import com.weldato.famileo.utils.handleData
import com.weldato.famileo.utils.handleToken
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage

class MyFirebaseMessagingService : FirebaseMessagingService() {

    override fun onMessageReceived(message: RemoteMessage) {
        handleData(message.data)
    }

    /**
     * A rotated token is uploaded at once, or pushes sent to the old token stop reaching this
     * device.
     */
    override fun onNewToken(token: String) {
        handleToken(token)
    }
}
