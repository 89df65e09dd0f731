/*
 * Lets the user choose the pads a post will go to before it is sent. onCreate first sets up an
 * empty list adapter and then builds a PadSelectionViewModel from the post data in the intent; the
 * list observer fills that adapter, so this order is required. Taps on pad items reach the view
 * model through OnPadSelectedListener and toggle the selection, and the right button submits it. A
 * successful result for request 3 carrying a photo URI attaches the file and returns the updated
 * post data to the caller.
 */
package com.weldato.famileo.app.post

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import com.weldato.famileo.app.App
import com.weldato.famileo.app.post.data.PadDuplicationItem
import com.weldato.famileo.app.post.data.PadSelectionViewModel
import com.weldato.famileo.app.post.data.PostData
import app.navigation.IntentExtra
import app.navigation.closeKeyboard
import app.navigation.getPostData
import app.navigation.showGenericErrorMessage
import app.navigation.showGenericErrorMessageAndFinish
import com.weldato.korian.R
import kotlinx.android.synthetic.main.activity_select_pads.*
import java.io.File

class SelectPadsActivity : PostBaseActivity(), PadDuplicationItem.OnPadSelectedListener {
    private lateinit var viewModel: PadSelectionViewModel
    private lateinit var padAdapter: eu.davidea.flexibleadapter.FlexibleAdapter<eu.davidea.flexibleadapter.items.IFlexible<*>>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        inflateContent(R.layout.activity_select_pads)
        setupRecyclerView()
        loadPads()
        setupToolbar()
    }

    private fun setupToolbar() {
        hideMenuRecycler()
        setActionBarTitle(getString(R.string.new_message_new_title))
    }

    private fun setupRecyclerView() {
        padAdapter = eu.davidea.flexibleadapter.FlexibleAdapter(mutableListOf())
        pad_recycler.layoutManager = LinearLayoutManager(this)
        pad_recycler.addItemDecoration(DividerItemDecoration(this, DividerItemDecoration.VERTICAL))
        pad_recycler.adapter = padAdapter
    }

    fun loadPads() {
        val data = intent.getPostData()
        if (data != null) {
            viewModel = ViewModelProvider(this, PadsViewModelFactory(data, this))
                .get(PadSelectionViewModel::class.java)
            // A retained view model (after a rotation) hands taps to this screen, not the destroyed one.
            viewModel.padCallback = this
            observeValidation(viewModel)

            // Each emitted list dismisses the loader; an empty list shows an error but leaves the
            // screen open, while a non-empty one replaces the adapter's items and shows the right
            // button.
            viewModel.getPadItems().observe(this, Observer {
                dismissLoader()
                if (it.isEmpty()) {
                    showGenericErrorMessage()
                } else {
                    padAdapter.updateDataSet(it)
                    // In sharing mode another step follows, so the label reads next; otherwise the
                    // post is published from here.
                    val buttonLabel = getString(if (viewModel.postData.modeSharing) {
                        R.string.generic_next
                    } else R.string.new_message_publish)
                    showRightTextButton(buttonLabel)
                }
            })
        } else showGenericErrorMessageAndFinish()
    }

    override fun onPadSelected(id: Long) {
        viewModel.togglePad(id)
    }

    override fun onRightButtonClick() {
        closeKeyboard()
        viewModel.onSubmit()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Other request codes or results are ignored, as is a URI with no path, which leaves the
        // screen open.
        if (requestCode == 3 && resultCode == Activity.RESULT_OK) {
            val path = data?.extras?.get(IntentExtra.PhotoUri.key) as Uri?
            if (path?.path != null) {
                viewModel.attachFile(File(path.path))
                // The caller receives the view model's post data, which now includes the attached
                // file.
                setResult(Activity.RESULT_OK, Intent().putExtra(IntentExtra.PostData.key, viewModel.postData))
                finish()
            }
        }
    }

    /**
     * The activity given at creation is the first pad callback; loadPads replaces it on every
     * creation of the screen.
     */
    class PadsViewModelFactory(
        private val postData: PostData,
        private val activity: SelectPadsActivity
    ) : ViewModelProvider.Factory {
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel?> create(modelClass: Class<T>): T =
            PadSelectionViewModel(App.cache.padRepository, postData, activity) as T
    }
}
