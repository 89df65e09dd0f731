package com.weldato.famileo.service

import okhttp3.logging.HttpLoggingInterceptor

/**
 * A Factory to get a [HttpLoggingInterceptor] on lazy access.
 */
internal object LoggingInterceptorFactory : () -> HttpLoggingInterceptor {
    /**
     * Invoke the factory and build the [HttpLoggingInterceptor] object.
     *
     * @return the initiated [HttpLoggingInterceptor] object.
     */
    override operator fun invoke(): HttpLoggingInterceptor {
        // Each invoke builds a new interceptor; lazy calls it once per ApiClient, so one client
        // shares one interceptor.
        return HttpLoggingInterceptor().apply {
            // Only request and response lines are logged, never headers or bodies
            level = HttpLoggingInterceptor.Level.BASIC
        }
    }
}
