/*
 * Custom header view for a wall section. It inflates its layout into itself when constructed.
 * bindHeader sets the title from the scope, applies a white style to the first header and a grey
 * style otherwise, and shows the count only when it is positive.
 */
package com.weldato.famileo.app.wall.containers

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import app.navigation.ViewIds
import com.weldato.famileo.utils.mediumSize as setMediumSize
import com.weldato.korian.R

class WallHeaderItem(context: Context, attrs: AttributeSet) : ConstraintLayout(context, attrs) {

    init {
        inflate(context, R.layout.item_header_wall, this)
    }

    private fun applyGreyStyle() {
        findViewById<ConstraintLayout>(ViewIds.headerLayout).setBackgroundColor(
            ContextCompat.getColor(
                context,
                R.color.greyLight,
            ),
        )
        // The grey style paints the separator greyLight like the background, so the separator
        // blends in. The white style uses the secondary color so it stands out.
        findViewById<View>(ViewIds.headerSeparator).setBackgroundColor(
            ContextCompat.getColor(
                context,
                R.color.greyLight,
            ),
        )
    }

    private fun applyWhiteStyle() {
        findViewById<ConstraintLayout>(ViewIds.headerLayout).setBackgroundColor(
            ContextCompat.getColor(
                context,
                android.R.color.white,
            ),
        )
        findViewById<View>(ViewIds.headerSeparator).setBackgroundColor(
            ContextCompat.getColor(
                context,
                R.color.secondary,
            ),
        )
    }

    fun bindHeader(feedScope: FeedScope, firstInState: Boolean, containerCounter: Int) {
        // As an expression, this when must cover every FeedScope value, so a new scope needs its
        // own title branch here.
        val text = when (feedScope) {
            FeedScope.Family -> this.resources.getString(R.string.wall_family)
            FeedScope.Structure -> this.resources.getString(R.string.wall_structure)
        }
        findViewById<TextView>(ViewIds.titleView).text = text
        findViewById<TextView>(ViewIds.titleView).setMediumSize()
        if (firstInState) {
            applyWhiteStyle()
        } else {
            applyGreyStyle()
        }
        val countView = findViewById<TextView>(ViewIds.counterView)
        countView.text = containerCounter.toString()
        // A count of zero or less is GONE and takes no space; 3 shows "3".
        countView.visibility = if (containerCounter > 0) View.VISIBLE else View.GONE
    }
}
