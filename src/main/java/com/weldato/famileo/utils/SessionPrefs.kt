package com.weldato.famileo.utils

import e.e.a.g_2

// Values are read from the store once, when the instance is created; setters only write to the store.
class SessionPrefs {
    /**
     * A key is read only when present, and a missing key gives null.
     */
    var username: String? = if (g_2.b("USERNAME")) g_2.c<String>("USERNAME") else null
        set(value) {
            g_2.e("USERNAME", value)
        }
    var password: String? = if (g_2.b("PASSWORD")) g_2.c<String>("PASSWORD") else null
        set(value) {
            g_2.e("PASSWORD", value)
        }
    /**
     * A missing or null cookie list becomes an empty list, never null.
     */
    var cookies: List<k.n> = if (g_2.b("COOKIES")) g_2.c<List<k.n>>("COOKIES") ?: ArrayList() else ArrayList()
        set(value) {
            g_2.e("COOKIES", value)
        }
    var arn: String? = if (g_2.b("ARN")) g_2.c<String>("ARN") else null
        set(value) {
            g_2.e("ARN", value)
        }
    var pushToken: String? = if (g_2.b("PUSH_TOKEN")) g_2.c<String>("PUSH_TOKEN") else null
        set(value) {
            g_2.e("PUSH_TOKEN", value)
        }

    /**
     * Clears every session key, including cookies. Another SessionPrefs must be created to read
     * the cleared values.
     */
    fun clear() {
        username = null
        password = null
        arn = null
        pushToken = null
        clearCookies()
    }

    fun clearCookies() {
        cookies = ArrayList()
    }

}
