/*
 * Edit text whose only input filter is SurrogateFilter, replacing any filters set from XML, such
 * as maxLength.
 */
package com.weldato.famileo.components

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatEditText
import com.weldato.famileo.utils.SurrogateFilter

class EditTextCustom(context: Context, attributeSet: AttributeSet) :
    AppCompatEditText(context, attributeSet) {

    init {
        filters = arrayOf(SurrogateFilter())
    }
}
