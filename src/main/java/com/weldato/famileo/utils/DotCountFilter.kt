/*
 * Refuses an edit when the text it would produce contains more than one dot, so typing "." into
 * "1.5" is dropped by returning an empty replacement.
 */
package com.weldato.famileo.utils

import android.text.InputFilter
import android.text.Spanned

class DotCountFilter : InputFilter {
    override fun filter(
            sequence: CharSequence?,
            start: Int,
            end: Int,
            spanned: Spanned?,
            dstart: Int,
            dend: Int): CharSequence? {

        val input = applyInput(sequence, start, end, spanned, dstart, dend)

        // count holds the dot characters themselves, so its length is the number of dots.
        val count = input.filter { it == '.' }

        if (count.length > 1) {
            return ""
        }

        return null
    }
}
