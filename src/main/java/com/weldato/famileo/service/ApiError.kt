package com.weldato.famileo.service

import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParseException
import com.google.gson.JsonParser
import retrofit2.HttpException
import java.io.IOException

/**
 * A class representing an api error.
 *
 * @param error a api response error..
 */
@Suppress("UNUSED")
open class ApiError @Throws(IOException::class) constructor(error: Throwable) {
    /**
     * The api error status code.
     * This status code is copied from the api error response status code.
     */
    var statusCode: Int = 400
        private set

    /**
     * The api error response body.
     * This error body is copied from the api error response body.
     */
    protected var body: JsonElement? = null
        private set

    /**
     * The api error code.
     * This error code is copied from the "code" value in the api error response body.
     */
    var errorCode: Int? = null
        private set

    /**
     * Initializes the error fields from the given error when it is an [HttpException].
     */
    init {
        // Only an HttpException fills the fields; any other throwable keeps status 400 with a null
        // body and error code.
        if (error is HttpException) {
            statusCode = error.code()
            // A body that is no JSON object (empty, plain text, a page) leaves body null.
            body = parseJsonObject(error.response()?.errorBody()?.string())
            // errorCode stays null when the body carries no "code" key.
            errorCode = body?.asJsonObject?.get("code")?.asInt
            body?.asJsonObject?.get("msg")?.asString
        }
    }
}

/** The error body as a JSON object, or null when it is none (empty, plain text, a page). */
internal fun parseJsonObject(text: String?): JsonObject? =
    try { JsonParser().parse(text).takeIf { it.isJsonObject }?.asJsonObject } catch (e: JsonParseException) { null }
