/*
 * Shows the children of a user, the current one unless the launching intent names another, in a
 * RecyclerView fed by a ChildListViewModel's observed list. The view model is built with the
 * resolved user id, so onCreate must set userId before calling observeViewModel, and it reloads on
 * every resume. Row callbacks open editing or confirm and run deletion, and result codes are
 * passed back to the caller.
 */
package com.weldato.famileo.app.family.children.home.containers

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.weldato.famileo.app.App
import com.weldato.famileo.app.BaseMenuActivity
import com.weldato.famileo.app.profile.children.list.viewmodel.ChildListViewModel
import com.weldato.famileo.utils.AppPreferences
import com.weldato.korian.R
import app.navigation.ViewIds
import app.navigation.IntentExtra
import app.navigation.alertYesNo
import app.navigation.goToEditChild as goToAddChild
import app.navigation.goToEditChild
import eu.davidea.flexibleadapter.FlexibleAdapter
import eu.davidea.flexibleadapter.items.IFlexible

class ChildrenActivity : BaseMenuActivity(), ChildActionListener {
    private var userId: Long = -1
    private lateinit var viewModel: ChildListViewModel
    private lateinit var childrenAdapter: FlexibleAdapter<IFlexible<*>>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        inflateContent(R.layout.activity_children)
        val currentUserId = AppPreferences().currentUserId
        // Without a UserId extra the id falls back to the current user, so the screen then lists
        // that user's own children.
        userId = intent.getLongExtra(IntentExtra.UserId.id, currentUserId)
        val isCurrentUser = userId == currentUserId
        setActionBarTitle(getString(if (isCurrentUser) R.string.member_myChildren else R.string.member_children))
        showRightTextButton(getString(R.string.generic_add))
        // The add button is shown and then hidden again for anyone else, so only the current
        // user's screen offers adding.
        if (!isCurrentUser) hideRightTextButton()
        childrenAdapter =
            FlexibleAdapter(ArrayList())
        val list = findViewById<RecyclerView>(ViewIds.childrenList)
        list.layoutManager = LinearLayoutManager(this)
        list.addItemDecoration(DividerItemDecoration(this, 1))
        list.adapter = childrenAdapter
        observeViewModel()
    }

    fun observeViewModel() {
        // The factory runs only when no model is retained for this activity, so a model kept
        // across rotation keeps the userId it was first built with.
        viewModel =
            ViewModelProvider(this, object : ViewModelProvider.Factory {
                override fun <T : ViewModel?> create(modelClass: Class<T>): T {
                    return ChildListViewModel(
                        userId,
                        App.cache,
                        this@ChildrenActivity
                    ) as T
                }

            }).get(ChildListViewModel::class.java)
        // A retained view model (after a rotation) builds its rows for this screen, not the destroyed one.
        viewModel.listener = this

        viewModel.children.observe(this, Observer {
            // A null list is ignored, and the loader is not dismissed for it.
            if (it != null) {
                childrenAdapter.updateDataSet(it)
                dismissLoader()
            }
        })
    }

    override fun onRightButtonClick() {
        goToAddChild()
    }

    override fun onResume() {
        super.onResume()
        viewModel.loadChildren()
    }

    override fun onEditChild(childId: Long) {
        goToEditChild(childId)
    }

    override fun onDeleteChild(childId: Long) {
        val message = getString(R.string.member_child_delete_msg)
        // Deletion runs only on yes, which then sets this screen's result to RESULT_OK.
        alertYesNo(message = message, yesCallback = {
            viewModel.deleteChild(childId)
            setResult(Activity.RESULT_OK)
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any returning activity's result code becomes this screen's result, replacing an earlier
        // RESULT_OK from a delete.
        setResult(resultCode)
    }


}
