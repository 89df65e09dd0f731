/*
 * Its one action string is the same key as IntentExtra.ActionLogout.
 */
package com.weldato.famileo.app.broadcast

import app.navigation.IntentExtra

/**
 * Actions of the app's local broadcasts; the logout one is the action that AuthRetryInterceptor sends.
 */
enum class BroadcastAction(val action: String) {
    ActionLogout(IntentExtra.ActionLogout.key)
}
