/*
 * Hosts a header TextView and an inner container inflated from block_with_header, reading an
 * optional left drawable and title from XML attributes. Child views declared inside this block in
 * XML end up in the inner container rather than beside the header.
 */
package com.weldato.famileo.components

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.content.res.AppCompatResources
import androidx.constraintlayout.widget.ConstraintLayout
import com.weldato.korian.R

class BlockWithHeader(context: Context, attrs: AttributeSet?) :
    ConstraintLayout(context, attrs) {

    init {
        LayoutInflater.from(context).inflate(R.layout.block_with_header, this)
        // Index 0 of BlockWithHeader holds the drawable resource id and index 1 holds the title; a
        // missing drawable reads as 0 and is skipped.
        val typedArray = context.theme.obtainStyledAttributes(
            attrs,
            R.styleable.BlockWithHeader,
            0, 0
        )
        try {
            val leftDrawable = typedArray.getResourceId(0, 0)
            if (leftDrawable != 0) {
                AppCompatResources.getDrawable(context, leftDrawable)?.let {
                    findViewById<TextView>(R.id.editText).setCompoundDrawablesWithIntrinsicBounds(
                        it, null, null, null
                    )
                }
            }
            typedArray.getString(1)?.let {
                setTitle(it)
            }
        } finally {
            // The finally block recycles the styled attributes even if drawable loading throws.
            typedArray.recycle()
        }
    }

    // Children go into the inner container once it has been inflated
    override fun addView(child: View?, params: ViewGroup.LayoutParams?) {
        // While the layout itself is being inflated in init, R.id.container cannot be found yet,
        // so those views are attached directly through super.
        findViewById<ConstraintLayout>(R.id.container)?.addView(child, params) ?: super.addView(child, params)
    }

    fun setTitle(string: String) {
        findViewById<TextView>(R.id.editText).text = string
    }
}
