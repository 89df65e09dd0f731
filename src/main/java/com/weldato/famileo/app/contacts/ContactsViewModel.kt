/*
 * Reads the device address book into memory and publishes a sorted, search-filtered list of
 * selectable rows for a contact picker. loadContacts walks every contact and runs extra queries
 * for its phone numbers and e-mail addresses. It keeps only contacts that have at least one of
 * these, then publishes the full list. setSearchQuery and onContactSelected both rebuild the list
 * through filterContacts, reusing the stored query and the selectedContacts map, so each row's
 * checked state follows the current selection. The list is pushed with LiveData's value setter, so
 * these calls are expected on the main thread.
 */
package com.weldato.famileo.app.contacts

import android.content.Context
import android.database.Cursor
import android.provider.ContactsContract
import android.provider.ContactsContract.CommonDataKinds
import androidx.lifecycle.MutableLiveData
import com.weldato.famileo.app.PostViewModel
import eu.davidea.flexibleadapter.items.IFlexible
import java.util.Locale

class ContactsViewModel(private val context: Context) :
    PostViewModel(),
    ContactSelectionListener {

    /**
     * Receives a newly built list on every filter pass; observers replace their whole data set
     * with it.
     */
    val contactsLiveData = MutableLiveData<List<IFlexible<*>>>()
    /**
     * Unfiltered cache filled by loadContacts; every search filters this list instead of querying
     * the provider again.
     */
    private val allContacts = mutableListOf<Contact>()
    private var searchQuery: String? = null

    /**
     * Keyed by display name, so two contacts with the same name share one entry and one checked
     * state.
     */
    val selectedContacts = HashMap<String, String>() //nameContact, contactInfo

    private class NameComparator : Comparator<Contact> {
        override fun compare(contact1: Contact, contact2: Contact): Int {
            // compareValues uses plain string ordering, so it is case-sensitive: "Zoé" sorts
            // before "alice".
            return compareValues(contact1.name, contact2.name)
        }
    }

    private fun loadPhones(cur: Cursor, contactId: String): List<String> {
        val ph = mutableListOf<String>()
        val hasPhoneNo = cur.getString(cur.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER))
        // The column holds "0" or "1" as text; the phone table is queried only when the value is
        // positive, so a contact without numbers costs no extra query and a null cursor yields an
        // empty list.
        if (hasPhoneNo.toInt() > 0) {
            val pCur = context.contentResolver.query(
                CommonDataKinds.Phone.CONTENT_URI,
                null,
                CommonDataKinds.Phone.CONTACT_ID + "=?",
                Array(1) { contactId },
                null
            )
            if (pCur != null) {
                if (pCur.count > 0) {
                    while (pCur.moveToNext()) {
                        pCur.getString(pCur.getColumnIndex(CommonDataKinds.Phone.NUMBER))?.let {
                            ph.add(it)
                        }
                    }
                }
            }
            pCur?.close()
        }
        return ph
    }

    private fun loadEmails(cur: Cursor, contactId: String): List<String> {
        val em = mutableListOf<String>()
        val hasPhoneNo = cur.getString(cur.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER))
        run { // e-mails are read whether or not the contact has a phone number
            val eCur = context.contentResolver.query(
                CommonDataKinds.Email.CONTENT_URI,
                null,
                CommonDataKinds.Email.CONTACT_ID + "=?",
                Array(1) { contactId },
                null
            )
            if (eCur != null) {
                if (eCur.count > 0) {
                    while (eCur.moveToNext()) {
                        eCur.getString(eCur.getColumnIndex(CommonDataKinds.Email.DATA))?.let {
                            em.add(it)
                        }
                    }
                }
            }
            eCur?.close()
        }
        return em
    }

    private fun filterContacts(query: String?) {
        val list = mutableListOf<IFlexible<*>>()

        // Both the query and the names are lowercased with the same locale, so matching ignores
        // case; a null query becomes empty and shows every contact.
        val queryFormatted = query?.lowercase(Locale.FRANCE) ?: ""
        val filteredContacts = if (queryFormatted.isEmpty()) {
            allContacts
        } else {
            allContacts.filter { c ->
                c.name.lowercase(Locale.FRANCE).contains(queryFormatted)
            }
        }

        filteredContacts.sortedWith(NameComparator()).forEach { contact ->
            list.add(
                ContactSelectItem(
                    context,
                    contact,
                    selectedContacts.containsKey(contact.name),
                    this
                )
            )
        }

        contactsLiveData.value = list
    }

    fun loadContacts() {
        val cr = context.contentResolver
        val cur = cr.query(ContactsContract.Contacts.CONTENT_URI, null, null, null, null)
        // An absent or empty cursor skips the loop but still publishes, so observers receive an
        // empty list.
        if (cur?.count ?: 0 > 0) {
            while (cur != null && cur.moveToNext()) {
                val id = cur.getString(cur.getColumnIndex(ContactsContract.Contacts._ID))
                val name =
                    cur.getString(cur.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME)) ?: ""
                val photoUri =
                    cur.getString(cur.getColumnIndex(ContactsContract.Contacts.PHOTO_URI))
                val contact = Contact(name, photoUri)
                // Both lookups use this contact's _ID and read HAS_PHONE_NUMBER from the row the
                // cursor is currently on.
                contact.phoneNumbers.addAll(loadPhones(cur, id))
                contact.emails.addAll(loadEmails(cur, id))

                // Contacts with neither a number nor an address are never shown.
                if (contact.phoneNumbers.isNotEmpty() || contact.emails.isNotEmpty()) {
                    allContacts.add(contact)
                }
            }
        }
        cur?.close()
        filterContacts(null)
    }

    fun setSearchQuery(query: String?) {
        searchQuery = query
        filterContacts(query)
    }

    override fun onContactSelected(name: String, contactInfo: String?) {
        // Acts as a toggle: a known name is removed even when contactInfo is null, and a new name
        // with null contactInfo is ignored.
        if (selectedContacts.containsKey(name)) {
            selectedContacts.remove(name)
        } else if (contactInfo != null) {
            selectedContacts[name] = contactInfo
        }
        // Re-filters with the stored query, so the toggled row's checked state updates and the
        // search is kept.
        filterContacts(searchQuery)
    }
}
