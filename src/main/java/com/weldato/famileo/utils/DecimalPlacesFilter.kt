/*
 * Refuses an edit to a decimal field when the text it would produce has more digits after the dot
 * than allowed, by rebuilding that text with applyInput and matching it.
 */
package com.weldato.famileo.utils

import android.text.InputFilter
import android.text.Spanned

class DecimalPlacesFilter(private val decimalPlaces: Int) : InputFilter {
    override fun filter(
            sequence: CharSequence?,
            start: Int,
            end: Int,
            spanned: Spanned?,
            dstart: Int,
            dend: Int): CharSequence? {

        val input = applyInput(sequence, start, end, spanned, dstart, dend)

        // With decimalPlaces 2 the pattern needs three or more digits after a dot, so "1.234" is
        // dropped by returning an empty replacement, while "1.23" passes and null keeps the edit.
        if (input.matches("\\d*\\.\\d{${decimalPlaces + 1},}".toRegex())) {
            return ""
        }

        return null
    }
}
