/*
 * A selectable button for one crop type. Setting cropType picks a start-side icon for Portrait,
 * Landscape or Original. applySelection switches between a filled primary background with white
 * text and a white background with primary text, and tints the icon to the text color. The
 * background is rebuilt as a rounded, stroked GradientDrawable on every selection change.
 */
package com.weldato.famileo.components.crop

import android.content.Context
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.view.Gravity
import androidx.appcompat.widget.AppCompatButton
import androidx.core.content.ContextCompat
import com.weldato.famileo.app.crop.CropType
import com.weldato.korian.R
import androidx.appcompat.content.res.AppCompatResources

class CropButton @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : AppCompatButton(context, attrs, defStyleAttr) {

    var cropType: CropType = CropType.Portrait
        set(value) {
            // updateIcon loads a fresh, untinted drawable, so the selection is reapplied
            // afterwards to tint it again.
            field = value
            updateIcon()
            applySelection(isSelected)
        }

    private var iconDrawable: Drawable? = null

    init {
        // Padding is in raw pixels, not density-independent units.
        setPadding(8, 8, 8, 8)
        gravity = Gravity.CENTER
        isAllCaps = true
        // Through applyTint, this also loads the default Portrait icon, because iconDrawable is
        // still null at this point.
        applySelection(isSelected)
    }

    private fun updateIcon() {
        val iconRes = when (cropType) {
            CropType.Portrait -> R.drawable.ic_portrait_blue
            CropType.Landscape -> R.drawable.ic_landscape_blue
            CropType.Original -> R.drawable.ic_lock_open_blue
            else -> null
        }

        // Crop types without a mapped icon clear the start drawable.
        val drawable = iconRes?.let { AppCompatResources.getDrawable(context, it) }
        setCompoundDrawablesRelativeWithIntrinsicBounds(drawable, null, null, null)
        iconDrawable = drawable
    }

    private fun updateBackground() {
        val background = GradientDrawable().apply {
            // Reads isSelected, so applySelection sets it before calling this.
            val colorRes = if (isSelected) R.color.primary else android.R.color.white
            setColor(ContextCompat.getColor(context, colorRes))
            // Stroke width of 3 and corner radius of 10 are both in pixels.
            setStroke(3, ContextCompat.getColor(context, R.color.primary))
            cornerRadius = 10f
        }
        this.background = background
    }

    private fun applyTint(color: Int) {
        // Loads the icon lazily. For crop types with no icon it stays null, so every call repeats
        // the lookup.
        if (iconDrawable == null)
            updateIcon()

        // SRC_ATOP paints the color only over the icon's opaque pixels, keeping its shape.
        val porterDuffColorFilter = PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP)
        iconDrawable?.colorFilter = porterDuffColorFilter
    }

    fun applySelection(selected: Boolean) {
        isSelected = selected

        updateBackground()

        val textColor = ContextCompat.getColor(context, if (selected) android.R.color.white else R.color.primary)
        setTextColor(textColor)
        applyTint(textColor)
    }
}
