/*
 * Holds the session's username, password, cookies, push token and server-issued ARN in Hawk under
 * fixed keys, reading a missing key as null or, for cookies, an empty list. clear writes empty
 * values for all five keys to the store.
 */
package com.weldato.famileo.utils

import com.orhanobut.hawk.Hawk

// Values are read from the store once, when the instance is created; setters only write to the store.
class SessionPrefs {
    var username: String? = if (Hawk.contains("USERNAME")) Hawk.get<String>("USERNAME") else null
        set(value) {
            Hawk.put("USERNAME", value)
        }
    var password: String? = if (Hawk.contains("PASSWORD")) Hawk.get<String>("PASSWORD") else null
        set(value) {
            Hawk.put("PASSWORD", value)
        }
    /**
     * A cookie list stored as null also reads back as empty.
     */
    var cookies: List<okhttp3.Cookie> = if (Hawk.contains("COOKIES")) Hawk.get<List<okhttp3.Cookie>>("COOKIES") ?: ArrayList() else ArrayList()
        set(value) {
            Hawk.put("COOKIES", value)
        }
    var arn: String? = if (Hawk.contains("ARN")) Hawk.get<String>("ARN") else null
        set(value) {
            Hawk.put("ARN", value)
        }
    var pushToken: String? = if (Hawk.contains("PUSH_TOKEN")) Hawk.get<String>("PUSH_TOKEN") else null
        set(value) {
            Hawk.put("PUSH_TOKEN", value)
        }

    /**
     * Only the store is reset; this instance's properties still hold their values from creation.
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
