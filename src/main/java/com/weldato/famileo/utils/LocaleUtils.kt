/*
 * Works out locale values for the app: language and country come from string resources, with "fr"
 * and "FR" used when no context is given, and country display names are listed in a chosen
 * language. A member's channel country takes precedence over the resource country. The LocaleUtils
 * object repeats these helpers for callers using the object call form.
 */
package com.weldato.famileo.utils

import android.content.Context
import app.model.Member
import app.navigation.withoutAccent
import app.utils.channelCountry
import com.weldato.korian.R
import java.util.Locale

fun getSystemLocale(): Locale = Locale.getDefault()

fun getSystemCountry(): String = getSystemLocale().country

fun getCountry2(context: Context?): String =
        context?.getString(R.string.locale_country) ?: "FR"

fun getLanguage(context: Context?): String =
        context?.getString(R.string.locale_language) ?: "fr"

/**
 * E.g. language "fr" and country "FR" give "fr_FR".
 */
fun getLocale(context: Context?): String =
        "${getLanguage(context)}_${getCountry2(context)}"

fun getCountryOrDefault(member: Member?, context: Context?): String {
    return member?.channelCountry ?: getCountry2(context)
}

/**
 * Keys are ISO two-letter country codes and values are display names in localeLanguage, ordered by
 * each name after withoutAccent.
 */
fun getCountryNames(localeLanguage: String): LinkedHashMap<Any, String> =
        Locale.getISOCountries()
                .map { countryCode ->
                    val locale = Locale("", countryCode)
                    countryCode to locale.getDisplayCountry(Locale(localeLanguage)).trim()
                }
                .sortedBy { it.second.withoutAccent() }
                .toMap() as LinkedHashMap<Any, String>

/**
 * Rebuilds the whole sorted map on each call; a null or unknown code gives null.
 */
fun getCountryName(countryCode: String?, language: String): String? =
        countryCode?.let { getCountryNames(language)[countryCode] }

/**
 * The same helpers in the call form `LocaleUtils.f(…)` that some screens use.
 */
object LocaleUtils {
    fun getLanguage(context: Context?) = com.weldato.famileo.utils.getLanguage(context)

    fun getLocale(context: Context?) = com.weldato.famileo.utils.getLocale(context)

    fun getCountryOrDefault(member: Member?, context: Context?) = com.weldato.famileo.utils.getCountryOrDefault(member, context)

    fun getCountryNames(localeLanguage: String) = com.weldato.famileo.utils.getCountryNames(localeLanguage)

    fun getCountryName(countryCode: String?, language: String) = com.weldato.famileo.utils.getCountryName(countryCode, language)
}
