/*
 * Sets a TextView's size in sp from five fixed steps, adding 2sp to each when the accessibility
 * preference is on.
 */
package com.weldato.famileo.utils

import android.util.TypedValue
import android.widget.TextView

/**
 * Steps rise by 2sp from 10 to 18.
 */
private enum class TextSize(private val size: Float) {
    VerySmall(10F),
    Small(12F),
    Medium(14F),
    Large(16F),
    VeryLarge(18F);

    fun getSize(): Float {
        return size
    }
}

/**
 * A new AppPreferences per call reads the currently stored flag; e.g. Medium 14 becomes 16sp, the
 * same as Large without accessibility.
 */
private fun getAccessibilityPadding(): Float = if (AppPreferences().accessibilityEnabled) 2f else 0f

private fun setAdaptiveTextSize(textView: TextView, size: Float) {
    val padding = getAccessibilityPadding()
    return textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, size + padding)
}

fun TextView.verySmallSize() {
    setAdaptiveTextSize(this, TextSize.VerySmall.getSize())
}

fun TextView.smallSize() {
    setAdaptiveTextSize(this, TextSize.Small.getSize())
}

fun TextView.mediumSize() {
    setAdaptiveTextSize(this, TextSize.Medium.getSize())
}

fun TextView.largeSize() {
    setAdaptiveTextSize(this, TextSize.Large.getSize())
}

fun TextView.veryLargeSize() {
    setAdaptiveTextSize(this, TextSize.VeryLarge.getSize())
}
