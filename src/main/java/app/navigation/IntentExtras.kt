/*
 * Reads and writes the Intent extras for login origin, post data and new-post state, each getter
 * paired with a putter on the same IntentExtra key. Missing booleans read as false, and a PostData
 * extra that is absent or of another type reads as null. The IntentExtras object forwards to the
 * same extensions for callers using static-style calls.
 */
package app.navigation

import android.content.Intent
import com.weldato.famileo.app.post.data.PostData
import app.navigation.IntentExtra

fun Intent.getFromLogin(): Boolean = this.getBooleanExtra(IntentExtra.FromLogin.key, false)

fun Intent.getPostData(): PostData? = this.getSerializableExtra(IntentExtra.PostData.key) as? PostData

fun Intent.getPostIsNew(): Boolean = this.getBooleanExtra(IntentExtra.PostIsNew.key, false)

fun Intent.putFromLoginExtra(fromLogin: Boolean) {
    this.putExtra(IntentExtra.FromLogin.key, fromLogin)
}

fun Intent.putPostDataExtra(postData: PostData) {
    this.putExtra(IntentExtra.PostData.key, postData)
}

fun Intent.putPostIsNewExtra(postIsNew: Boolean) {
    this.putExtra(IntentExtra.PostIsNew.key, postIsNew)
}

fun Intent.setTypeImage() {
    // The wildcard subtype matches any image MIME type.
    type = "image/*"
}

/**
 * The same helpers in the call form `IntentExtras.f(intent, …)` that some screens use.
 */
object IntentExtras {
    fun getFromLogin(intent: Intent) = intent.getFromLogin()

    fun putFromLoginExtra(intent: Intent, fromLogin: Boolean) = intent.putFromLoginExtra(fromLogin)

    fun putPostDataExtra(intent: Intent, postData: PostData) = intent.putPostDataExtra(postData)

    fun setTypeImage(intent: Intent) = intent.setTypeImage()
}
