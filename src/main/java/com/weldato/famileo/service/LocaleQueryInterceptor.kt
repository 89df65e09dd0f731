package com.weldato.famileo.service

import com.weldato.famileo.app.App
import com.weldato.korian.R
import okhttp3.HttpUrl
import okhttp3.Interceptor
import okhttp3.Response

/**
 * Applied to every request of the client it is installed on, so each call gets the locale
 * parameter and the configured headers.
 */
class LocaleQueryInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        // Get url pure url of request.
        val originalRequest = chain.request()
        val httpUrlCurrent = originalRequest.url
        // Building up new url with additional...
        val builder = httpUrlCurrent.newBuilder()
        // The query parameter name and its value both come from string resources, so they follow
        // the app's resource configuration.
        val locale = App.instance.applicationContext.getString(R.string.locale_query_parameter)
        // This appends; a request that already carries this parameter ends up with it twice.
        builder.addQueryParameter(locale,
            App.instance.applicationContext.getString(R.string.locale_language))
        val httpUrlNew: HttpUrl = builder.build()

        // Building up new requst with the new url and a header for headers
        val finalRequest = originalRequest.newBuilder()

        // addHeader appends rather than replaces, so a header already set on the request is sent
        // twice.
        ApiClient.defaultHeaders().forEach {
            finalRequest.addHeader(it.key, it.value)
        }
        finalRequest.url(httpUrlNew)
        val response = chain.proceed(finalRequest.build())

        return response;
    }
}
