/*
 * Turns files and strings into OkHttp request bodies for API calls, names uploaded files per user
 * through AppPreferences, and appends the locale parameter to URLs.
 */
package com.weldato.famileo.utils

import com.weldato.famileo.app.App
import com.weldato.korian.R
import java.io.File
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * Example: key "file_image" with user 42 gives "file_image_42"; with no stored user it gives
 * "file_image_-1".
 */
fun makeUserScopedKey(key: String): String {
    val userId = AppPreferences().currentUserId
    return "${key}_${userId}"
}

fun addLocaleQuery(url: String): String {
    val context = App.instance.applicationContext
    // The parameter name and its value both come from string resources, so they follow the app's
    // resource configuration. A URL that already has this parameter gets it a second time.
    val query: String = context.getString(R.string.locale_query_parameter)
    val locale: String = context.getString(R.string.locale_language)
    return buildString {
        append(url)
        // Example: "a/b" becomes "a/b?lang=fr", "a/b?x=1" becomes "a/b?x=1&lang=fr".
        append(if (url.contains("?")) "&" else "?")
        append(query).append("=").append(locale)
    }
}

fun File.multipartBody(key: String = "file_image"): MultipartBody.Part {
    val multipartKey = makeUserScopedKey(key)

    // Every file is sent as image/jpeg, whatever its content.
    val requestFile = this.asRequestBody("image/jpeg".toMediaTypeOrNull())
    // The form field name stays the plain key; only the sent file name is scoped to the user.
    return MultipartBody.Part.createFormData(key, multipartKey, requestFile)
}

fun String.requestBody(): RequestBody {
    return this.toRequestBody("text/plain".toMediaTypeOrNull())
}
