/*
 * Collects phone numbers and e-mail addresses to invite, typed by hand or picked from the address
 * book, and sends the invitations through the device's mail and SMS apps. selectedItems is the
 * single source of truth, and every change goes through refreshList, which pushes it to the
 * adapter and shows the send button only when the list is not empty. onActivityResult drives the
 * sending as a chain. All e-mails go first in one compose screen, then phone numbers go out in SMS
 * batches of maxBatchSize. The activity finishes once no phone numbers remain.
 */
package com.weldato.famileo.app.invitation.containers

import android.content.Intent
import android.os.Bundle
import android.view.View.GONE
import android.view.View.VISIBLE
import android.widget.Button
import android.widget.LinearLayout
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.navigation.ViewIds
import app.navigation.IntentExtra
import app.navigation.alertYesNo
import app.navigation.content
import app.navigation.goToEmail
import app.navigation.goToSms
import app.navigation.goToUserContacts
import app.navigation.isContact
import app.navigation.isEmail
import app.navigation.isPhone
import app.navigation.toast as showToast
import app.navigation.html
import com.weldato.famileo.app.BaseMenuActivity
import com.weldato.famileo.app.contacts.ContactItem
import com.weldato.famileo.app.contacts.ContactItemListener
import com.weldato.famileo.app.contacts.InvitationViewModel
import com.weldato.famileo.components.EditTextCustom
import com.weldato.famileo.utils.mediumSize as setMediumSize
import com.weldato.korian.R
import eu.davidea.flexibleadapter.FlexibleAdapter
import eu.davidea.flexibleadapter.items.IFlexible

//Activity for invitation process
class InvitationActivity : BaseMenuActivity(), ContactItemListener {

    /**
     * Upper bound on recipients per SMS compose screen; the 787 result path also drops this many
     * entries before it sends the next batch.
     */
    private val maxBatchSize = 5
    private lateinit var viewModel: InvitationViewModel
    private lateinit var adapter: FlexibleAdapter<IFlexible<*>>
    /**
     * Holds ContactItem instances only; several methods cast each element to ContactItem, so
     * adding any other item type would throw.
     */
    private var selectedItems = mutableListOf<IFlexible<*>>()

    override fun onPermissionsGranted(granted: Boolean) {
        // Only a granted permission opens the picker; a refusal shows a toast and leaves the list
        // unchanged.
        if (granted == true) {
            goToUserContacts()
        } else {
            showToast(this, getString(R.string.contacts_permissions))
        }
    }

    override fun onBackPressed() {
        // An empty list leaves without asking; otherwise the user must confirm before the pending
        // selection is lost.
        if (selectedItems.isEmpty()) {
            super.onBackPressed()
        } else {
            alertYesNo(
                message = getString(R.string.contacts_cancel_confirmation),
                yesCallback = { super.onBackPressed() })
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        inflateContent(R.layout.activity_invitation)

        setActionBarTitle(getString(R.string.contacts_title))
        setupViewModel()
        setupViews()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            3344 -> {
                // Picked values that fail isContact are dropped before wrapping; a missing extra
                // changes nothing.
                data?.getStringArrayExtra(IntentExtra.UserContacts.key)?.let {
                    selectedItems.addAll(it.filter { s -> s.isContact }.map { s -> ContactItem(s, this) })
                    refreshList()
                }
            }
            787 -> {
                // Removes the first maxBatchSize entries of the whole list (for example, 12 items
                // leave 7), then sends the next batch from what remains.
                selectedItems = selectedItems.drop(maxBatchSize).toMutableList()
                refreshList()
                sendSmsInvitations()
            }
            878 -> {
                //Remove the sent email invitations from the list
                selectedItems = selectedItems.filter {
                    it as ContactItem;
                    !it.contact.isEmail
                }.toMutableList()
                refreshList()
                sendSmsInvitations()
            }
            else -> super.onActivityResult(requestCode, resultCode, data)
        }
    }

    private fun addContact() {
        val contact = findViewById<EditTextCustom>(ViewIds.INVITATION_CONTACT_ENTRY_EDITTEXT).content

        // Invalid input stays in the field and a toast is shown; valid input is added and the
        // field is cleared.
        if (contact.isContact) {
            selectedItems.add(ContactItem(contact, this))
            refreshList()
            findViewById<EditTextCustom>(ViewIds.INVITATION_CONTACT_ENTRY_EDITTEXT).text?.clear()
        } else {
            showToast(this, getString(R.string.contacts_invalid_text))
        }
    }

    private fun getContactsByType(type: String?): List<String> {
        // Keeps the order of selectedItems, so indexes in the unfiltered result (type null) match
        // indexes in selectedItems; any type string other than "email" or "phone" returns every
        // entry.
        return selectedItems.map { (it as ContactItem).contact }.filter {
            when (type) {
                "email" -> it.isEmail
                "phone" -> it.isPhone
                else -> true
            }
        }
    }

    private fun requestContactsPermission() {
        // Opens the picker only when hasContactsPermission returns true; the other path that opens
        // it is onPermissionsGranted.
        if (hasContactsPermission()) {
            goToUserContacts()
        }
    }

    private fun sendEmailInvitations() {
        val emails = getContactsByType("email").toTypedArray()
        // With no e-mail addresses, the mail step is skipped and sending goes straight to SMS.
        if (emails.isNullOrEmpty()) {
            sendSmsInvitations()
        } else {
            // All addresses go into one compose screen, together with viewModel.email and the html
            // form of viewModel.phone, which may be null.
            goToEmail(emails, viewModel.email, viewModel.phone?.html)
        }
    }

    private fun sendSmsInvitations() {
        // Only the first maxBatchSize phone numbers are sent now; with 8 numbers, 5 go out and the
        // other 3 wait for the next result.
        val phones = getContactsByType("phone").take(maxBatchSize).toTypedArray()

        if (phones.isNullOrEmpty()) {
            // When no phone numbers are left, sending is complete, so the activity closes.
            finish()
        } else {
            goToSms(phones, viewModel.smsContent)
        }
    }

    private fun setupViews() {
        findViewById<EditTextCustom>(ViewIds.INVITATION_CONTACT_ENTRY_EDITTEXT).setMediumSize()
        findViewById<Button>(ViewIds.INVITATION_CONTACT_ADD_BUTTON).setMediumSize()
        findViewById<Button>(ViewIds.INVITATION_CONTACT_ADD_BUTTON).setOnClickListener {
            addContact()
        }
        findViewById<Button>(ViewIds.INVITATION_CONTACT_SHOW_ADDRESS_BOOK_BUTTON).setMediumSize()
        findViewById<Button>(ViewIds.INVITATION_CONTACT_SHOW_ADDRESS_BOOK_BUTTON).setOnClickListener {
            requestContactsPermission()
        }
        findViewById<Button>(ViewIds.INVITATION_SEND_EMAILS_BUTTON).setMediumSize()
        findViewById<Button>(ViewIds.INVITATION_SEND_EMAILS_BUTTON).setOnClickListener {
            sendEmailInvitations()
        }

        // The adapter starts from the current list; later changes reach it through refreshList.
        adapter = FlexibleAdapter(selectedItems)

        with(findViewById<RecyclerView>(ViewIds.INVITATION_CONTACT_LIST)) {
            layoutManager = LinearLayoutManager(this@InvitationActivity)
            this.addItemDecoration(DividerItemDecoration(this@InvitationActivity, LinearLayout.VERTICAL))
            adapter = this@InvitationActivity.adapter
        }

        dismissLoader()
    }

    override fun onContactClicked(item: ContactItem) {
        //Remove from selected items
        val removedItemIndex = getContactsByType(null).indexOf(item.contact)
        val listSize = selectedItems.size
        if (removedItemIndex >= 0 && listSize > removedItemIndex) {
            selectedItems.removeAt(removedItemIndex)
            refreshList()
        }
    }

    fun setupViewModel() {
        viewModel = ViewModelProvider(
            this,
            object : ViewModelProvider.Factory {
                // Runs only when the provider has no cached InvitationViewModel for this activity;
                // the FromSponsorship extra defaults to false.
                override fun <T : ViewModel?> create(modelClass: Class<T>): T {
                    return InvitationViewModel(
                        this@InvitationActivity.intent.getBooleanExtra(
                            IntentExtra.FromSponsorship.key,
                            false
                        )
                    ) as T
                }
            },
        ).get(InvitationViewModel::class.java)
    }

    private fun refreshList() {
        adapter.updateDataSet(selectedItems)
        findViewById<Button>(ViewIds.INVITATION_SEND_EMAILS_BUTTON).visibility =
            if (selectedItems.isEmpty()) GONE else VISIBLE
    }
}
