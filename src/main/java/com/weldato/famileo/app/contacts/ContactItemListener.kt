/*
 * Receives the ContactItem whose row button was tapped.
 */
package com.weldato.famileo.app.contacts

interface ContactItemListener {
    fun onContactClicked(item: ContactItem)
}
