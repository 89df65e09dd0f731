package com.weldato.famileo.app.contacts

/**
 * Numbers and emails default to empty lists. Both feed ContactSelectItem's options dialog.
 */
data class Contact(val name: String,
                   val photo: String?,
                   val phoneNumbers: List<String> = ArrayList(),
                   val emails: List<String> = ArrayList())
