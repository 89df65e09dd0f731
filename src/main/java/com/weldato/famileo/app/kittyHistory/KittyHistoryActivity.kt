/*
 * Shows the current pad's kitty transfers in a list. onCreate hands the adapter the activity's own
 * mutable list, then loadHistory gets the view model through a factory that passes the pad id from
 * preferences and whether a fetch is wanted. The activity then observes the view model's single
 * state. While fetching, it hides the list and the empty message and shows the loader. Once
 * fetching ends, it refills the shared list and notifies the adapter, or shows a toast when no
 * list came back.
 */
package com.weldato.famileo.app.kittyHistory

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.model.Transfer
import app.utils.hasKitty
import app.navigation.toast as showToast
import com.weldato.famileo.app.App
import com.weldato.famileo.app.BaseMenuActivity
import com.weldato.famileo.utils.AppPreferences
import com.weldato.korian.R

class KittyHistoryActivity : BaseMenuActivity() {

    private lateinit var adapter: KittyHistoryAdapter
    /**
     * The adapter reads this same list by reference, so the observer refills it in place and calls
     * notifyDataSetChanged instead of building a new adapter.
     */
    private val kittyHistoryItems = mutableListOf<Transfer>()
    private lateinit var viewModel: KittyHistoryViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        inflateContent(R.layout.activity_kitty_history)
        setActionBarTitle(getString(R.string.kitty_historic))

        adapter = KittyHistoryAdapter(kittyHistoryItems)
        findViewById<RecyclerView>(R.id.recyclerView).apply {
            setLayoutManager(LinearLayoutManager(this@KittyHistoryActivity))
            addItemDecoration(DividerItemDecoration(this@KittyHistoryActivity, DividerItemDecoration.VERTICAL))
            setAdapter(this@KittyHistoryActivity.adapter)
        }

        loadHistory()
    }

    fun loadHistory() {

        val kittyId = AppPreferences().currentPadId
        val currentUser = App.cache.padRepository.findCurrent()
        // With no current pad, kittyPaid stays true and the view model still fetches. Otherwise
        // hasKitty decides, and false makes the view model publish an empty list without a
        // request.
        val kittyPaid: Boolean = if (currentUser != null) {
            currentUser.hasKitty()
        } else {
            true
        }

        // ViewModelProvider reuses an existing instance for this activity scope, so the factory's
        // arguments only apply when the view model is first created.
        viewModel = ViewModelProvider(this, ViewModelFactory(kittyPaid, kittyId)).get(
            KittyHistoryViewModel::class.java)

        viewModel.getStateLiveData().observe(this, Observer { state ->
            if (!state.isFetching) {
                if (state.kittyHistoryItems != null) {
                    kittyHistoryItems.clear()
                    // Inserting at index 0 of the just-cleared list gives the same order as a
                    // plain addAll.
                    kittyHistoryItems.addAll(0, state.kittyHistoryItems)
                    adapter.notifyDataSetChanged()
                    findViewById<RecyclerView>(R.id.recyclerView).setVisibility(View.VISIBLE)
                    // The empty-history message is only made visible here; only the fetching
                    // branch hides it again.
                    if (state.kittyHistoryItems.isEmpty()) {
                        val noHistory: TextView = findViewById(R.id.textView)
                        noHistory.setVisibility(View.VISIBLE)
                    }
                } else {
                    // A null list is how the view model reports a failed request.
                    showToast(this@KittyHistoryActivity, getString(R.string.generic_error_message))
                }
            } else {
                findViewById<RecyclerView>(R.id.recyclerView).setVisibility(View.GONE)
                val noHistory: TextView = findViewById(R.id.textView)
                noHistory.setVisibility(View.GONE)
            }
            if (state.isFetching) {
                showLoader()
            } else {
                dismissLoader()
            }
        })
    }

    /**
     * A factory is needed because the view model takes constructor arguments. create ignores
     * modelClass, so the unchecked cast holds only when KittyHistoryViewModel is requested.
     */
    class ViewModelFactory(private val shouldFetchHistory: Boolean, private val kittyId: Long) : ViewModelProvider.Factory {
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            return KittyHistoryViewModel(shouldFetchHistory, kittyId) as T
        }
    }
}
