/*
 * Drops the whole inserted text if any of its chars in start..end is a UTF-16 surrogate, which
 * blocks characters outside the Basic Multilingual Plane such as most emoji; pasting "hi" followed
 * by an emoji inserts nothing.
 */
package com.weldato.famileo.utils

import android.text.InputFilter
import android.text.Spanned

class SurrogateFilter : InputFilter {
    override fun filter(
            sequence: CharSequence?,
            start: Int,
            end: Int,
            spanned: Spanned?,
            dstart: Int,
            dend: Int): CharSequence? {

        sequence ?: return null

        for (i in start until end) {
            when (Character.getType(sequence[i])) {
                Character.SURROGATE.toInt() -> return ""
            }
        }

        return null
    }
}
