/*
 * Lists the kinds of settings entries, their title strings and the subset shown before server data
 * arrives.
 */
package com.weldato.famileo.app.params.home.options

import androidx.annotation.StringRes
import com.weldato.korian.R

enum class ParamType {
    Support, Contact, FAQ, CGU, Tuto;

    @StringRes
    fun getTitleRes(): Int = when(this) {
        Support -> R.string.params_support
        Contact -> R.string.params_contacts
        FAQ -> R.string.params_faq_title
        CGU -> R.string.params_cgu
        Tuto -> R.string.params_tutorial
    }

    companion object {
        /**
         * Support and CGU only, both published with null paths at start.
         */
        fun getDefaults(): Array<ParamType> = arrayOf(Support, CGU)
    }
}
