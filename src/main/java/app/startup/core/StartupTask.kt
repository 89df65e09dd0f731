/*
 * Only from() can create one, as the constructor is private; start() builds Hawk with its default
 * settings for that context.
 */
package app.startup.core

import android.content.Context
import com.orhanobut.hawk.Hawk

/**
 * Sets up, before anything else runs, the key store that [com.weldato.famileo.utils.SessionPrefs] reads.
 */
class StartupTask private constructor(private val context: Context) {

    fun start() {
        Hawk.init(context).build()
    }

    companion object {
        fun from(context: Context) = StartupTask(context)
    }
}
