/*
 * Refuses an edit whose resulting text starts with a zero that is not followed by a dot: "0",
 * "0.5" and ".5" pass, while "05" or "00" are dropped by returning an empty replacement.
 */
package com.weldato.famileo.utils

import android.text.InputFilter
import android.text.Spanned

class LeadingZeroFilter : InputFilter {
    override fun filter(
            sequence: CharSequence?,
            start: Int,
            end: Int,
            spanned: Spanned?,
            dstart: Int,
            dend: Int): CharSequence? {

        val input = applyInput(sequence, start, end, spanned, dstart, dend)

        return when {
            input.matches("0|(0\\..*)|([^0].*)".toRegex()) -> null
            else -> ""
        }
    }
}
