package com.weldato.famileo.components

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent

class ViewPagerWithZoom(context: Context, attrs: AttributeSet?) : androidx.viewpager.widget.ViewPager(context, attrs) {

    // An IllegalArgumentException thrown while intercepting is logged and the event is not intercepted
    override fun onInterceptTouchEvent(ev: MotionEvent?): Boolean {
        // Only IllegalArgumentException is caught, so other exceptions still reach the caller.
        return try { super.onInterceptTouchEvent(ev) }
        catch (e: IllegalArgumentException) {
            e.printStackTrace()
            false
        }
    }
}
