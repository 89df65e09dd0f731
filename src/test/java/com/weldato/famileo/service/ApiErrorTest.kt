/*
 * Checks that ApiError takes the server's own error code from a JSON object body of an
 * HttpException, and that any other body keeps only the HTTP status and gives ErrorResponse no
 * errors.
 */
package com.weldato.famileo.service

import okhttp3.MediaType.Companion.toMediaType
import okhttp3.ResponseBody.Companion.toResponseBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import retrofit2.HttpException
import retrofit2.Response

class ApiErrorTest {

    /**
     * Builds the HttpException Retrofit raises for a failed reply with this status, body text and
     * content type.
     */
    private fun httpError(status: Int, body: String, type: String = "application/json") =
        HttpException(Response.error<Any>(status, body.toResponseBody(type.toMediaType())))

    @Test
    fun theServersCodeIsReadAndABodyThatIsNoJsonObjectLeavesItUnset() {
        assertEquals(104, ApiError(httpError(403, """{"code":104,"msg":"bad date"}""")).errorCode)

        for (body in listOf("", "[]", "<html><body>Bad gateway</body></html>")) {
            val error = ApiError(httpError(502, body, "text/html"))
            assertEquals(502, error.statusCode)
            assertNull(error.errorCode)
            assertTrue(ErrorResponse(httpError(502, body, "text/html")).errors.isEmpty())
        }
    }
}
