/*
 * A read-only content provider serving a fixed list of people to the app's contacts queries.
 * install fills the shared people list and registers the provider under the contacts authority, so
 * it must run before the app queries. A person's position in the list is its contact id, which
 * query uses both to list people and to look up their phones and e-mails.
 */
package com.weldato.famileo.app.invitation

import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.provider.ContactsContract
import android.provider.ContactsContract.CommonDataKinds.Email
import android.provider.ContactsContract.CommonDataKinds.Phone
import org.robolectric.Robolectric

/** The device's address book for the tests: people with their numbers and e-mails, read-only. */
class DeviceContacts : ContentProvider() {

    class Person(val name: String, val phones: List<String> = emptyList(), val emails: List<String> = emptyList())

    override fun onCreate() = true

    override fun query(uri: Uri, projection: Array<out String>?, selection: String?, args: Array<out String>?, sortOrder: String?): Cursor {
        // A missing argument fails the non-null check, more or fewer than one argument make single
        // throw, a non-numeric one makes toInt throw, and an out-of-range index yields no rows.
        val byId = { id: String? -> people.getOrNull(id!!.toInt()) }
        return when (uri) {
            ContactsContract.Contacts.CONTENT_URI -> MatrixCursor(arrayOf(ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME,
                ContactsContract.Contacts.PHOTO_URI, ContactsContract.Contacts.HAS_PHONE_NUMBER)).apply {
                // HAS_PHONE_NUMBER is "1" only for people with at least one phone; the photo
                // column is always null.
                people.forEachIndexed { id, person -> addRow(arrayOf(id.toString(), person.name, null, if (person.phones.isEmpty()) "0" else "1")) }
            }
            Phone.CONTENT_URI -> MatrixCursor(arrayOf(Phone.CONTACT_ID, Phone.NUMBER)).apply {
                byId(args?.single())?.phones?.forEach { addRow(arrayOf(args!!.single(), it)) }
            }
            Email.CONTENT_URI -> MatrixCursor(arrayOf(Email.CONTACT_ID, Email.DATA)).apply {
                byId(args?.single())?.emails?.forEach { addRow(arrayOf(args!!.single(), it)) }
            }
            else -> MatrixCursor(arrayOf())
        }
    }

    override fun getType(uri: Uri): String? = null
    override fun insert(uri: Uri, values: ContentValues?): Uri? = null
    override fun delete(uri: Uri, selection: String?, args: Array<out String>?) = 0
    override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<out String>?) = 0

    companion object {
        /**
         * Lives in the companion and outlasts a test, so install clears it before adding.
         */
        val people = mutableListOf<Person>()

        /** Puts [persons] in the address book the app reads. */
        fun install(vararg persons: Person) {
            people.clear()
            people += persons
            Robolectric.buildContentProvider(DeviceContacts::class.java).create(ContactsContract.AUTHORITY)
        }
    }
}
