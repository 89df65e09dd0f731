/*
 * Turns on analytics and crash collection, asks for the messaging token and hands it with a
 * PostViewModel to DeviceSessionManager, and logs named analytics events whose bundles get a
 * locale string under "location".
 */
package com.weldato.famileo.utils

import android.content.Context
import android.os.Bundle
import com.weldato.famileo.app.App
import com.weldato.famileo.app.PostViewModel
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.firebase.messaging.FirebaseMessaging

fun App.enableAnalytics() {
    FirebaseAnalytics.getInstance(this).setAnalyticsCollectionEnabled(true)
    FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(true)
}

/**
 * The token arrives asynchronously, so registration happens in the listener after this function
 * has returned, and DeviceSessionManager must cope with a null token from a failed request.
 */
fun PostViewModel.getTokenAndRegisterDevice(){
    // Get token
    FirebaseMessaging.getInstance().token.addOnCompleteListener(object : OnCompleteListener<String> {
        override fun onComplete(task: Task<String>) {

            // The token is null when the task did not succeed
            val token: String? =  if (task.isSuccessful) task.result else null

            DeviceSessionManager.handleTokenAndRegisterDevice(this@getTokenAndRegisterDevice, token)
        }

    })
}

fun logEvent(context: Context?, event:String, bundle: Bundle){
    // A null context drops the event silently; the caller's bundle is modified, so any "location"
    // value it already held is replaced.
    context?.let {
        FirebaseAnalytics.getInstance(it).also { analytics ->
            bundle.putString("location", LocaleUtils.getLocale(it))
            analytics.logEvent(event, bundle)
        }
    }
}

fun logKittyPayment(context:Context?, amount: Double){
    val bundle: Bundle = Bundle()
    bundle.putDouble("value", amount)
    logEvent(context, "success_payment_kitty", bundle)
}

fun logShopDetail(context: Context?, itemName: String){
    val bundle: Bundle = Bundle()
    bundle.putString("item_name", itemName)
    logEvent(context, "shop_detail", bundle)
}
