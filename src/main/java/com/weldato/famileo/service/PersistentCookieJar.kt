/*
 * Stores OkHttp cookies in SessionPrefs: each save replaces stored cookies by name, and each load
 * drops expired cookies and writes the rest back.
 */
package com.weldato.famileo.service

import com.weldato.famileo.utils.SessionPrefs
import okhttp3.Cookie
import okhttp3.CookieJar
import okhttp3.HttpUrl
import java.util.Calendar

class PersistentCookieJar : CookieJar {

    override fun loadForRequest(url: HttpUrl): List<Cookie> {

        val prefs = SessionPrefs()
        val cookies = prefs.cookies

        val now = Calendar.getInstance()

        // return only the ones that are not expired
        val validCookies = cookies.filter { it.expiresAt > now.timeInMillis }
        prefs.cookies = validCookies.toMutableList()
        return validCookies
    }

    override fun saveFromResponse(url: HttpUrl, cookies: List<Cookie>) {
        val prefs = SessionPrefs()
        val oldCookies = prefs.cookies
        // Matching is by name only, so a stored cookie with the same name is replaced whatever its
        // host or path.
        val cookiesToKeep = oldCookies.filter { it.name !in cookies.map { c -> c.name } }
        val allCookies = cookiesToKeep.toMutableList()
        allCookies.addAll(cookies)
        prefs.cookies = allCookies
    }
}
