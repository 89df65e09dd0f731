package com.weldato.famileo.app.contacts

/**
 * contactInfo is the chosen phone number or email, or null when deselected.
 */
interface ContactSelectionListener {
    fun onContactSelected(name: String, contactInfo: String?)
}
