/*
 * Builds a cancelable dialog with no title bar from the dialog_help layout, fills its title and
 * body text, and lets a close icon dismiss it. All setup runs in the constructor, so the dialog is
 * ready to show once built, and the optional show listener is passed straight through.
 */
package com.weldato.famileo.components

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.view.Gravity
import android.view.Window
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import com.weldato.famileo.utils.mediumSize as setMediumSize
import com.weldato.korian.R

class HelpDialog(
        context: Context,
        title: String,
        content: String,
        onShowListener: DialogInterface.OnShowListener? = null
): Dialog(context) {
    init {
        // Must come before setContentView, because the framework rejects window feature requests
        // once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.dialog_help)
        // Width fills the parent and height wraps the text; the window can be null, hence the
        // null-safe calls.
        window?.setLayout(
                WindowManager.LayoutParams.FILL_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT)
        setTitle(null)
        setCancelable(true)

        findViewById<ImageView>(R.id.helpClose).setOnClickListener {
            if (isShowing) dismiss()
        }
        window?.setGravity(Gravity.CENTER)
        findViewById<TextView>(R.id.helpTitle).let {
            it.setMediumSize()
            it.text = title
        }
        findViewById<TextView>(R.id.helpContent).let {
            it.setMediumSize()
            it.text = content
        }

        // A null listener leaves the dialog with no show callback.
        setOnShowListener(onShowListener)
    }
}
