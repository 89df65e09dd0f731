/*
 * Small view extensions for reading EditText input, choosing a document icon, toggling
 * pull-to-refresh, underlining text and detecting horizontal swipes. The swipe detector keeps the
 * touch-down x in a closure and compares it with the release x. The ViewUtils object forwards to
 * the same extensions for callers using static-style calls.
 */
package app.navigation

import android.content.Context
import android.graphics.Paint
import android.view.MotionEvent
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.content.res.AppCompatResources
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.weldato.korian.R
import kotlin.math.abs

val EditText.content: String
    get() = text.toString().trim()

fun EditText.getStringNullable(): String? {
    // Empty text gives null, but whitespace-only text is returned untrimmed, unlike content.
    return if (text.toString().isEmpty()) null else text.toString()
}

fun Button.setDocumentButtonDrawable(context: Context, file: String) {
    // Only a lowercase ".pdf" suffix gets the PDF icon; any other name, ".PDF" included, gets the
    // generic file icon, which is placed on the left.
    setCompoundDrawablesWithIntrinsicBounds(
        AppCompatResources.getDrawable(
            context,
            if (file.endsWith(".pdf")) R.drawable.ic_pdf_orange else R.drawable.icon_file
        ), null, null, null
    )

}

// A very large trigger distance keeps the refresh from ever firing
fun SwipeRefreshLayout.setSwipeEnabled(enabled: Boolean) {
    // When enabled, the layout's own progress end offset is the trigger distance.
    setDistanceToTriggerSync(if (enabled) progressViewEndOffset else 999999)
}

fun TextView.underline() {
    // OR-ing keeps any paint flags already set.
    paintFlags = paintFlags or Paint.UNDERLINE_TEXT_FLAG
}

fun View.setOnSwipeListener(onSwipeListener: SwipeListener) {
    var downX = 0f
    var upX = 0f
    // Every event returns true, so the touch is consumed here and the view's own touch handling
    // does not receive it.
    this.setOnTouchListener { view, event ->
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                downX = event.x
                true
            }
            MotionEvent.ACTION_UP -> {
                upX = event.x
                val deltaX = downX - upX
                // A move of more than 100 pixels counts: down at 300 and up at 150 gives deltaX
                // 150, a left swipe, while a 60-pixel move does nothing.
                if (abs(deltaX) > 100) {
                    if (downX > upX)
                        onSwipeListener.onSwipeLeft()
                    else
                        onSwipeListener.onSwipeRight()
                }
                true
            }
            else -> true
        }
    }

}

/**
 * The same helpers in the call form `ViewUtils.f(view, …)` that some screens use.
 */
object ViewUtils {
    fun getContent(editText: EditText) = editText.content

    fun underline(textView: TextView) = textView.underline()

    fun setDocumentButtonDrawable(button: Button, context: Context, file: String) = button.setDocumentButtonDrawable(context, file)
}
