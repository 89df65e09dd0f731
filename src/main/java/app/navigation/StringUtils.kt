/*
 * Text helpers that render HTML, check whether input looks like an email or phone number, and
 * normalize strings for comparison. The StringUtils object forwards to the same extensions and
 * accepts null.
 */
package app.navigation

import android.os.Build
import android.text.Html
import android.text.Spanned
import android.util.Patterns
import java.text.Normalizer
import java.util.Locale

val String.html: Spanned
    get() {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
            // On API 24 and later, FROM_HTML_MODE_LEGACY gives the same parsing as the older
            // one-argument call.
            Html.fromHtml(this, Html.FROM_HTML_MODE_LEGACY)
        else Html.fromHtml(this)
    }

val String.isContact: Boolean
    get() {
        return isEmail || isPhone
    }

val String.isEmail: Boolean
    get() {
        return Patterns.EMAIL_ADDRESS.matcher(this).matches()
    }

val String.isPhone: Boolean
    get() {
        return Patterns.PHONE.matcher(this).matches()
    }

fun String.simplify(): String {
    // Trims, lowercases in the default locale, then strips accents, so " Émile " becomes "emile".
    return this.trim()
        .lowercase(Locale.getDefault())
        .withoutAccent()
}

fun String.withoutAccent(): String {
    val regex = "\\p{InCombiningDiacriticalMarks}+".toRegex()

    // NFD splits an accented letter into a base letter plus a combining mark, so removing the
    // marks turns "é" into "e".
    val nfdNormalizedString = Normalizer.normalize(this, Normalizer.Form.NFD)
    return regex.replace(nfdNormalizedString, "")
}

/**
 * The same helpers in the call form `StringUtils.f(text)` that some screens use.
 */
object StringUtils {
    fun toSpanned(text: String?): Spanned? = text?.html

    fun simplify(text: String) = text.simplify()

    /**
     * Null counts as not an email.
     */
    fun isEmail(text: String?) = text?.isEmail == true
}
