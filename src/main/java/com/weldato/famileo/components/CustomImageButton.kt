/*
 * Image button whose setColor shows the icon fully opaque (255) when activated and at 63 of 255
 * alpha otherwise, without changing the drawable.
 */
package com.weldato.famileo.components

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageButton

class CustomImageButton(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatImageButton(context, attrs, defStyleAttr) {

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    fun setColor(activated: Boolean) {
        imageAlpha = if (activated) {
            255
        } else {
            63
        }
    }
}
