package com.weldato.famileo.service

import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit

/**
 * Each instance builds its own OkHttpClient and cookie jar the first time createRetrofit is
 * called.
 */
class ApiClient {
    /**
     * Application api configuration.
     * Contain application base url and http headers.
     */
    companion object ApiConfig {

        /**
         * Api base url.
         *
         * @return base url
         */
        fun baseUrl(): String {
            return System.getProperty("korian.baseUrl", "https://app.example/")
        }

        /**
         * Application http headers.
         *
         * @return the defaults headers
         */
        fun defaultHeaders(): HashMap<String, String> {
            // A new map is built on every call, so callers may change it freely.
            return hashMapOf(
                    "Application-OS" to "android",
                    "Application-Client" to "example",
                    "Application-Version" to "3.5"
            )
        }
    }

    /**
     * Http cookies store.
     */
    private val sessionStore = PersistentCookieJar()

    /**
     * Build and return [HttpLoggingInterceptor] on lazy access.
     */
    private val loggingInterceptor by lazy(LoggingInterceptorFactory)

    /**
     * Build and return [OkHttpClient] on lazy access.
     */
    private val okHttpClient by lazy {
        // Application interceptors run in the order added, so logging sees each request before the
        // locale and auth interceptors change it.
        OkHttpClient.Builder()
                .connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS)
                .addInterceptor(this.loggingInterceptor)
                .cookieJar(sessionStore)
                .addInterceptor(LocaleQueryInterceptor())
                .addInterceptor(AuthRetryInterceptor())
                .build()
    }

    /**
     * An initiated [Retrofit.Builder] on lazy access.
     */
    private val retrofitBuilder by lazy(RetrofitBuilderFactory)

    /**
     * Create a new instance of [Retrofit].
     *
     * @return new retrofit instance
     */
    fun createRetrofit(): Retrofit {
        // Endpoint paths without a leading slash resolve under /api/; paths starting with "/"
        // resolve from the host root.
        return retrofitBuilder
                .client(okHttpClient)
                .baseUrl(baseUrl() + "api/")
                .addCallAdapterFactory(RxJava2CallAdapterFactory.createWithScheduler(Schedulers.io()))
                .build()

    }
}
