/*
 * Holds one address-book entry: a name, an optional photo, and mutable lists of phone numbers and
 * emails.
 */
package com.weldato.famileo.app.contacts

data class Contact(val name: String,
                   val photo: String?,
                   val phoneNumbers: MutableList<String> = ArrayList(),
                   val emails: MutableList<String> = ArrayList())
