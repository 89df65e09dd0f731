/*
 * Sends each request as is; on a 401 or 403 reply to an unsigned request, it adds an X-WSSE header
 * built from the stored username and password and resends once. If the final reply still has one
 * of those codes, it broadcasts a local logout action, except for a 403 on a POST to a family
 * posts URL.
 */
package com.weldato.famileo.service

import android.content.Intent
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.weldato.famileo.app.App
import com.weldato.famileo.utils.SessionPrefs
import com.weldato.famileo.utils.WsseUsernameToken
import app.navigation.IntentExtra
import okhttp3.Interceptor
import okhttp3.Response

class AuthRetryInterceptor : Interceptor {
    private val authHeaderName = "X-WSSE"

    override fun intercept(chain: Interceptor.Chain): Response {
        // HTTP 401 and 403
        val codesForce = arrayOf(401, 403)
        var request = chain.request()
        var response = chain.proceed(request)
        var authFailed = listOf(*codesForce).contains(response.code)
        val prefs = SessionPrefs()
        val username = prefs.username?:""
        val password = prefs.password?:""
        // The retry is skipped when the request already carried the header or either stored
        // credential is empty, so each call is resent at most once.
        if (request.header(authHeaderName) == null &&
            authFailed &&
            username.isNotEmpty() &&
            password.isNotEmpty()
        ) {
            val auth = WsseUsernameToken(username, password).buildHeader()
            request = request.newBuilder()
                .addHeader(authHeaderName, auth)
                .build()
            // The first response is closed before proceeding again on the same chain.
            response.close()
            response = chain.proceed(request)
            authFailed = listOf(*codesForce).contains(response.code)
        }
        // For example, a POST to a URL containing families/12/posts that gets 403 does not trigger
        // the logout broadcast.
        val isNotSubscribed = "families[/]\\d+[/]posts".toRegex()
            .containsMatchIn(request.url.toString()) &&
            request.method == "POST" &&
            response.code == 403
        if (authFailed && !isNotSubscribed)
            LocalBroadcastManager.getInstance(App.instance.applicationContext)
                .sendBroadcast(Intent(IntentExtra.ActionLogout.get()))
        return response
    }
}
