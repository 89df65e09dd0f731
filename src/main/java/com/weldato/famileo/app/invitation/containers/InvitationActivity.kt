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
import app.core.shared.ViewIds
import app.core.shared.extras.IntentExtra
import app.core.shared.navigation.alertYesNo
import app.core.shared.navigation.getContent
import app.core.shared.navigation.goToEmail
import app.core.shared.navigation.goToSms
import app.core.shared.navigation.goToUserContacts
import app.core.shared.navigation.isContact
import app.core.shared.navigation.isEmail
import app.core.shared.navigation.isPhone
import app.core.shared.navigation.showToast
import app.core.shared.navigation.toSpanned
import com.weldato.famileo.app.BaseMenuActivity
import com.weldato.famileo.app.invitation.data.ContactItem
import com.weldato.famileo.app.contacts.ContactItemListener
import com.weldato.famileo.app.contacts.InvitationViewModel
import com.weldato.famileo.components.EditTextCustom
import com.weldato.famileo.utils.setMediumSize
import com.weldato.korian.R
import f.a.b.b
import f.a.b.h.e_2

//Activity for invitation process
class InvitationActivity : BaseMenuActivity(), ContactItemListener {

    /**
     * At most this many phone numbers go into one SMS intent.
     */
    private val maxBatchSize = 5
    private lateinit var viewModel: InvitationViewModel
    private lateinit var adapter: b<e_2<*>>
    /**
     * Reassigned in onActivityResult, so refreshList always passes the current instance to the
     * adapter.
     */
    private var selectedItems = mutableListOf<e_2<*>>()

    override fun onPermissionsGranted(granted: Boolean) {
        if (granted == true) {
            goToUserContacts(this)
        } else {
            showToast(this, getString(R.string.contacts_permissions))
        }
    }

    /**
     * Leaving while entries are pending asks for confirmation first.
     */
    override fun onBackPressed() {
        if (selectedItems.isEmpty()) {
            super.onBackPressed()
        } else {
            alertYesNo(
                message = getString(R.string.contacts_cancel_confirmation),
                onYesListener = { super.onBackPressed() })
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
                data?.getStringArrayExtra(IntentExtra.UserContacts.key)?.let {
                    // Only strings passing isContact are kept. Entries already in the list are
                    // added again rather than merged.
                    selectedItems.addAll(it.filter { s -> s.isContact() }.map { s -> ContactItem(s, this) })
                    refreshList()
                }
            }
            // Back from an SMS batch: the first maxBatchSize entries are dropped and the next
            // batch starts. With 12 phone entries this gives batches of 5, 5 and 2, then finish()
            // once none remain.
            787 -> {
                selectedItems = selectedItems.drop(maxBatchSize).toMutableList()
                refreshList()
                sendSmsInvitations()
            }
            878 -> {
                //Remove the sent email invitations from the list
                selectedItems = selectedItems.filter {
                    it as ContactItem;
                    !it.contactName.isEmail()
                }.toMutableList()
                refreshList()
                sendSmsInvitations()
            }
            else -> super.onActivityResult(requestCode, resultCode, data)
        }
    }

    private fun addContact() {
        val contact = getContent(findViewById<EditTextCustom>(ViewIds.INVITATION_CONTACT_ENTRY_EDITTEXT))

        if (contact.isContact()) {
            selectedItems.add(ContactItem(contact, this))
            refreshList()
            findViewById<EditTextCustom>(ViewIds.INVITATION_CONTACT_ENTRY_EDITTEXT).text?.clear()
        } else {
            showToast(this, getString(R.string.contacts_invalid_text))
        }
    }

    /**
     * "email" and "phone" filter by format. Any other value, including null, keeps every entry in
     * list order.
     */
    private fun getContactsByType(type: String?): List<String> {
        return selectedItems.map { (it as ContactItem).contactName }.filter {
            when (type) {
                "email" -> it.isEmail()
                "phone" -> it.isPhone()
                else -> true
            }
        }
    }

    private fun requestContactsPermission() {
        if (hasContactsPermission()) {
            goToUserContacts(this)
        }
    }

    /**
     * Emails go first. SMS follows when the mail screen returns, or at once when no email is
     * queued.
     */
    private fun sendEmailInvitations() {
        val emails = getContactsByType("email").toTypedArray()
        if (emails.isNullOrEmpty()) {
            sendSmsInvitations()
        } else {
            goToEmail(emails, viewModel.email, viewModel.phone?.toSpanned())
        }
    }

    /**
     * Sends the first maxBatchSize phone entries. With none left the activity finishes, which ends
     * the flow.
     */
    private fun sendSmsInvitations() {
        val phones = getContactsByType("phone").take(maxBatchSize).toTypedArray()

        if (phones.isNullOrEmpty()) {
            finish()
        } else {
            goToSms(this, phones, viewModel.smsContent)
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

        adapter = b(selectedItems)

        with(findViewById<RecyclerView>(ViewIds.INVITATION_CONTACT_LIST)) {
            layoutManager = LinearLayoutManager(this@InvitationActivity)
            this.addItemDecoration(DividerItemDecoration(this@InvitationActivity, LinearLayout.VERTICAL))
            adapter = this@InvitationActivity.adapter
        }

        setLoading()
    }

    override fun onContactClicked(item: ContactItem) {
        //Remove from selected items
        val removedItemIndex = getContactsByType(null).indexOf(item.contactName)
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
                // FromSponsorship defaults to false when the extra is absent.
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
        adapter.g2(selectedItems)
        // The send button is hidden whenever the list is empty.
        findViewById<Button>(ViewIds.INVITATION_SEND_EMAILS_BUTTON).visibility =
            if (selectedItems.isEmpty()) GONE else VISIBLE
    }
}
