/*
 * Builds the text an edit would produce by putting sequence[start, end) in place of dstart..dend
 * of the current text, e.g. "12" with "5" at 1..1 gives "152".
 */
package com.weldato.famileo.utils

import android.text.Spanned

fun applyInput(
        sequence: CharSequence?,
        start: Int, end: Int,
        spanned: Spanned?,
        dstart: Int, dend: Int): String =
        StringBuilder(spanned.toString())
                .replace(dstart, dend, sequence.toString().substring(start, end))
                .toString()
