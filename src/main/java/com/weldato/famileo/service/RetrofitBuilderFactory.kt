package com.weldato.famileo.service

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * A Factory to get an initiated [Retrofit.Builder] on lazy access.
 */
internal object RetrofitBuilderFactory : () -> Retrofit.Builder {
    /**
     * Invoke the factory and build the [Retrofit.Builder] object.
     *
     * @return the initiated [Retrofit.Builder] object.
     */
    override operator fun invoke(): Retrofit.Builder {
        // Gson is the only converter added, so models are read and written by their
        // @SerializedName keys.
        return Retrofit.Builder()
                .addConverterFactory(GsonConverterFactory.create())
    }
}
