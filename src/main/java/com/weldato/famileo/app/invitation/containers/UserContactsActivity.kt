/*
 * Shows the device contacts as a searchable, checkable list and returns the chosen contact details
 * to the caller. A ContactsViewModel, built with this activity as its context, loads the contacts.
 * It publishes the filtered list again whenever the search text or a selection changes, and the
 * observer swaps that list into the adapter. The Add button hands back the selectedContacts values
 * in the result intent.
 */
package com.weldato.famileo.app.invitation.containers

import android.content.Intent
import android.os.Bundle
import android.widget.LinearLayout
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.navigation.ViewIds
import app.navigation.IntentExtra
import com.weldato.famileo.app.BaseMenuActivity
import com.weldato.famileo.app.contacts.ContactsViewModel
import com.weldato.famileo.components.EditTextSearch
import com.weldato.korian.R
import eu.davidea.flexibleadapter.FlexibleAdapter
import eu.davidea.flexibleadapter.items.IFlexible

//Activity to display list of contacts from the phone
class UserContactsActivity : BaseMenuActivity() {
    private lateinit var viewModel: ContactsViewModel
    private lateinit var adapter: FlexibleAdapter<IFlexible<*>>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        inflateContent(R.layout.activity_user_contacts)

        setActionBarTitle(getString(R.string.user_contacts_title))
        // The adapter must exist before setupViewModel runs, because the LiveData observer
        // registered there writes into it.
        setupRecyclerView()
        setupViewModel()
        observeSearch()

        showRightTextButton(getString(R.string.generic_add))
    }

    private fun setupRecyclerView() {
        adapter = FlexibleAdapter(ArrayList())
        with(findViewById<RecyclerView>(ViewIds.INVITATION_CONTACT_LIST)) {
            layoutManager = LinearLayoutManager(this@UserContactsActivity)
            this.addItemDecoration(DividerItemDecoration(this@UserContactsActivity, LinearLayout.VERTICAL))
            adapter = this@UserContactsActivity.adapter
        }
    }

    fun setupViewModel() {
        viewModel = ViewModelProvider(
            this,
            object : ViewModelProvider.Factory {
                override fun <T : ViewModel?> create(modelClass: Class<T>): T {
                    return ContactsViewModel(this@UserContactsActivity) as T
                }
            }
        ).get(ContactsViewModel::class.java)

        viewModel.contactsLiveData.observe(this) { list ->
            list?.let {
                adapter.updateDataSet(list)
                adapter.notifyDataSetChanged()
                // The loader is dismissed once a list arrives; without the contacts permission
                // loadContacts is never called from here, so no list is published.
                dismissLoader()
            }
        }

        if (hasContactsPermission()) {
            viewModel.loadContacts()
        }
    }

    private fun observeSearch() {
        findViewById<EditTextSearch>(ViewIds.SEARCH_EDITTEXT).text.observe(
            this
        ) { s ->
            viewModel.setSearchQuery(s)
        }
    }

    override fun onRightButtonClick() {
        val resultIntent = Intent()
        // Returns the stored contact details, not the names; InvitationActivity keeps only the
        // entries that pass isContact.
        resultIntent.putExtra(
            IntentExtra.UserContacts.key,
            viewModel.selectedContacts.values.toTypedArray()
        )
        setResult(3344, resultIntent)
        finish()
    }
}
