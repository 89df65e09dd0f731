/*
 * Shared screen listing family members. Search text and row selections go to FamilyListViewModel,
 * and each emitted state is drawn back into the list, loader, toasts and action bar. Subclasses
 * choose the adapter mode through getMemberType, which also configures the view model, and react
 * to a selected member through onFamilyMemberClick. The member list is one mutable list that the
 * adapter holds by reference, so it is refilled in place. Observer registration on the view model
 * follows onCreate and onDestroy.
 */
package com.weldato.famileo.app.family.list

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.constraintlayout.widget.Group
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.model.Member as Pad
import app.navigation.toast as showToast
import app.utils.isUser
import com.weldato.famileo.app.BaseMenuActivity
import com.weldato.famileo.app.family.list.members.FamilyListViewModel
import com.weldato.famileo.app.family.list.members.FamilyMemberAdapter
import com.weldato.famileo.components.EditTextSearch
import com.weldato.famileo.service.FamilyMemberResponse
import com.weldato.korian.R

abstract class FamilyListBaseActivity : BaseMenuActivity(), FamilyMemberAdapter.OnSelectListener {

    private lateinit var adapter: FamilyMemberAdapter

    protected lateinit var viewModel: FamilyListViewModel

    /**
     * Handed to the adapter by reference, so updates must change this list's contents and then
     * notify the adapter.
     */
    private val familyMembers = mutableListOf<FamilyMemberResponse>()

    open fun getMemberType(): FamilyMemberAdapter.Mode = FamilyMemberAdapter.Mode.FAMILY

    private fun configureInputSearch() {
        val search = findViewById<EditTextSearch>(R.id.search)

        search.text.observe(this, Observer {
            viewModel.filterMembers(it)
        })
    }

    private fun applyContentVisibility(visibility: Int) {
        findViewById<RecyclerView>(R.id.recyclerView).visibility = visibility
        findViewById<EditTextSearch>(R.id.search).visibility = visibility
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Inflation comes first because every later step looks up views by id.
        inflateContent(R.layout.activity_family_members)

        configureInputSearch()
        configureListAdapter()

        setupListeners()

        // Must run before observeViewModel, which reads the lateinit viewModel.
        initViewModel()

        observeViewModel()
    }

    private fun observeViewModel() {
        viewModel.state.observe(this, Observer { state ->
            if (this is FamilyActivity) {
                // A null pad is not equal to false, so it hides the button just as a user pad
                // does.
                if (state.pad?.isUser() == false) {
                    showRightActionButton(R.drawable.picto_invitation)
                } else {
                    hideActionBarRightButton()
                }
            }

            val title = getString(R.string.family_single_member_first, state.pad?.padName)
            findViewById<TextView>(R.id.textViewTop).text = title

            // Single mode needs a pad that is not a user, no active filter and no members; a null
            // pad never counts.
            val isSingle = state.pad?.run {
                !state.isFiltered && state.familyMembers.isEmpty() && !isUser()
            } ?: false

            if (state.loading) {
                findViewById<Button>(R.id.rightTextButton).visibility = View.GONE
                applyContentVisibility(View.GONE)
            } else {
                when {
                    isSingle -> {
                        // Content visibility is left as it is here, so after a loading state the
                        // list and search stay hidden.
                        findViewById<Group>(R.id.groupSingleMember).visibility = View.VISIBLE
                    }
                    else -> {
                        familyMembers.clear()
                        familyMembers.addAll(0, state.familyMembers)

                        adapter.setSelectedIndex(state.index)
                        adapter.notifyDataSetChanged()

                        // Skips out-of-range selections such as -1; with three members, only
                        // indexes 0 to 2 trigger the click callback.
                        if (state.index in 0 until state.familyMembers.size) {
                            onFamilyMemberClick(state.pad, state.familyMembers[state.index])
                        }

                        applyContentVisibility(View.VISIBLE)
                    }
                }
            }

            if (state.loading) {
                showLoader()
            } else {
                dismissLoader()
            }

            // Shown for every state that carries a message, including the last state LiveData
            // re-delivers to a new observer.
            state.messageResourceId?.also {
                showToast(getString(it))
            }

            if (state.ok) {
                finish()
            }
        })
    }

    private fun configureListAdapter() {
        adapter = FamilyMemberAdapter(familyMembers, this, getMemberType())

        findViewById<RecyclerView>(R.id.recyclerView).run {
            layoutManager = LinearLayoutManager(this@FamilyListBaseActivity)
            addItemDecoration(DividerItemDecoration(this@FamilyListBaseActivity, DividerItemDecoration.VERTICAL))
            adapter = this@FamilyListBaseActivity.adapter
        }
    }

    override fun onSelect(index: Int) {
        viewModel.selectIndex(index)
    }

    open fun setupListeners() {}

    open fun onFamilyMemberClick(pad: Pad?, member: FamilyMemberResponse) {}

    open fun initViewModel() {
        // The factory ignores the requested class and always builds FamilyListViewModel for this
        // screen's mode. ViewModelProvider returns the same instance across configuration changes.
        viewModel = ViewModelProvider(this, object : ViewModelProvider.Factory {
            override fun <T : ViewModel?> create(modelClass: Class<T>): T {
                return FamilyListViewModel(getMemberType()) as T
            }
        }).get(FamilyListViewModel::class.java)
            .apply {
                // Paired with unregisterObserver in onDestroy, so each activity instance registers
                // once and unregisters once.
                registerObserver()
            }
    }

    override fun onDestroy() {
        super.onDestroy()

        viewModel.unregisterObserver()
    }
}
