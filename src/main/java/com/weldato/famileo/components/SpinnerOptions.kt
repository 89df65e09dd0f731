/*
 * Extension functions that fill a SpinnerCustom from a fixed or a supplied option list, turning
 * the source data into an ordered key-to-label map plus the text for the first label row.
 */
package com.weldato.famileo.components

import android.content.Context
import app.model.Option
import com.weldato.famileo.service.LocaleResponse
import com.weldato.korian.R
import java.util.LinkedHashMap
import java.util.Locale

/**
 * The keys are Int values, so setKey must be given 1 or 0 as Int.
 */
fun SpinnerCustom.fillWithGender(context: Context) {
    populate(
            context.getString(R.string.profile_gender),
            linkedMapOf<Any, String>(
                    // 1 = man, 0 = woman
                    1 to context.getString(R.string.profile_man),
                    0 to context.getString(R.string.profile_woman)
            ))
}

fun SpinnerCustom.fillWithLanguages(context: Context, locales: List<LocaleResponse>) {
    val langMap = linkedMapOf<Any, String>()
    // Entries with a null code share one key, so only the last such label survives, at the first
    // one's position. Labels are capitalized using French locale rules.
    locales.forEach { option -> langMap[option.code.orEmpty()] = option.label.orEmpty().capitalize(Locale.FRANCE) }
    populate(context.getString(R.string.pad_language), langMap)
}

fun SpinnerCustom.fillWithRelationships(context: Context, relationships: List<Option>) {
    val linkedMap = LinkedHashMap<Any, String>()
    // Values map the same way as language codes, so duplicate values keep the last label.
    relationships.forEach { linkedMap[it.value.orEmpty()] = it.label.orEmpty() }
    populate(context.getString(R.string.generic_relationship), linkedMap)
}
