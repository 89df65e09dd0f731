/*
 * Search field built from edit_text_search: every text change is published on text, and a clear
 * button appears only while text is present. The button empties the edit text, which fires the
 * same watcher, so text receives "" and the button hides again. INVISIBLE keeps the button's space
 * in the layout, so the field does not resize.
 */
package com.weldato.famileo.components

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageButton
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.weldato.famileo.utils.mediumSize as setMediumSize
import com.weldato.korian.R

class EditTextSearch(context: Context, attrs: AttributeSet) :
    ConstraintLayout(context, attrs) {

    private val textData = MutableLiveData<String>()
    val text: LiveData<String> = textData

    init {
        LayoutInflater.from(context).inflate(R.layout.edit_text_search, this)
        findViewById<EditTextCustom>(R.id.editText).run {
            setMediumSize()

            addTextChangedListener(object : TextWatcher {

                override fun afterTextChanged(s: Editable?) {

                }

                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    val text = s.toString()
                    // Published synchronously with setValue, so this must run on the main thread,
                    // as text watchers do.
                    textData.value = text
                    this@EditTextSearch.findViewById<ImageButton>(R.id.button).visibility = if (text.isEmpty()) {
                        INVISIBLE
                    } else {
                        VISIBLE
                    }
                }
            })
        }
        // The listener holds the same EditTextCustom that the watcher is attached to.
        findViewById<ImageButton>(R.id.button).setOnClickListener(EditTextSearchClearListener(findViewById<EditTextCustom>(R.id.editText)))
    }

    private class EditTextSearchClearListener(private val editText: EditTextCustom) : OnClickListener {

        override fun onClick(v: View) {
            editText.setText("")
        }
    }
}
