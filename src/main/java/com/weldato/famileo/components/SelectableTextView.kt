/*
 * Text view that, on every attach to a window, switches enabled off and on and then makes its text
 * selectable again.
 */
package com.weldato.famileo.components

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

class SelectableTextView(context: Context, attributeSet: AttributeSet) :
    AppCompatTextView(context, attributeSet) {

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        isEnabled = false
        isEnabled = true
        setTextIsSelectable(true)
    }
}
