/*
 * Collects the field errors of a failed call into errors. For a Retrofit HttpException it reads
 * the error body, takes the children array if present, and adds each element that Gson maps to a
 * non-null Child.
 */
package com.weldato.famileo.service

import com.google.gson.Gson
import com.google.gson.JsonObject
import app.model.Child
import retrofit2.HttpException

class ErrorResponse(error: Throwable) {

    val errors: MutableList<Child> = ArrayList()

    init {

        // Any other throwable, such as a network failure, leaves errors empty.
        when (error) {
            is HttpException -> {
                // Reading the error body with string() consumes it, so it cannot be read again
                // later.
                val errorJsonString = error.response()?.errorBody()?.string()
                // A body that is no JSON object (empty, plain text, a page) carries no entries.
                val json = parseJsonObject(errorJsonString) ?: JsonObject()
                if (json.has("children")) {
                    for (child in json.get("children").asJsonArray) {
                        // A JSON null element maps to null and is skipped.
                        val childModel = Gson().fromJson(child, Child::class.java)
                        if (childModel != null) {
                            errors.add(childModel)
                        }
                    }
                }
            }
        }
    }

}
