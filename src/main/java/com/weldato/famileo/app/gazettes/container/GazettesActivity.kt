/*
 * Shows the gazette list screen: a recycler fed by GazettesViewModel, plus an HTML info text.
 * Tapping a gazette stores it as the selection and downloads and opens its PDF. When a permission
 * result comes back, the stored selection is tried again if it was granted; otherwise a toast is
 * shown. The adapter must exist before the view model observers can deliver data.
 */
package com.weldato.famileo.app.gazettes.container

import android.os.Bundle
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import app.model.Document
import app.navigation.downloadAndViewPdf
import app.navigation.toast as showToast
import app.navigation.html as toSpanned
import com.weldato.famileo.app.BaseMenuActivity
import com.weldato.famileo.app.gazette.list.GazetteListener
import com.weldato.famileo.app.gazette.list.GazettesViewModel
import com.weldato.famileo.utils.date.IsoDateFormatter
import com.weldato.famileo.utils.mediumSize as setMediumSize
import com.weldato.korian.R
import eu.davidea.flexibleadapter.FlexibleAdapter
import eu.davidea.flexibleadapter.items.IFlexible
import kotlinx.android.synthetic.main.activity_gazettes.*

class GazettesActivity : BaseMenuActivity(), GazetteListener {

    private lateinit var viewModel: GazettesViewModel

    private lateinit var gazettesAdapter: FlexibleAdapter<IFlexible<*>>

    // Kept so the share can be retried after the permission result.
    private var selectedGazette: Document? = null

    // Does nothing without a selection. The file name is "gazette_" plus the creation date in
    // IsoDateFormatter.createDate form plus ".pdf".
    private fun shareGazette() {
        selectedGazette?.let {
            val gazetteFileName = StringBuilder()
                .append("gazette_")
                .append(IsoDateFormatter.createDate().format(IsoDateFormatter.createIsoDateTime().parse(it.createdAtTz)))
                .append(".pdf")
                .toString()

            // A null PDF address is passed as an empty string.
            downloadAndViewPdf(it.pdf.orEmpty(), gazetteFileName)
        }
    }

    private fun showInfo() {
        gazetteTrick.setMediumSize()
        val gazetteInfo = getString(R.string.gazette_info)
        // The info string is rendered as HTML, so its markup shows as styling.
        gazetteTrick.text = gazetteInfo.toSpanned
    }

    override fun onGazetteClick(gazette: Document) {
        selectedGazette = gazette
        shareGazette()
    }

    // On success, retries the last selection.
    override fun onPermissionsGranted(granted: Boolean) {
        if (granted) {
            shareGazette()
        } else {
            showToast(this, getString(R.string.write_permissions_android))
        }
    }

    fun loadViewModel() {
        // The factory runs only when no view model is retained, so it gets this activity only on
        // first creation.
        viewModel = ViewModelProvider(this, object : ViewModelProvider.Factory {
            override fun <T : ViewModel?> create(modelClass: Class<T>): T {
                @Suppress("UNCHECKED_CAST")
                return GazettesViewModel(this@GazettesActivity) as T
            }
        })[GazettesViewModel::class.java]
        // A retained view model (after a rotation) hands taps to this screen, not the destroyed one.
        viewModel.listener = this

        // Null lists are skipped, and the loader closes only once a list has arrived.
        viewModel.gazettes.observe(this, Observer {
            it?.let {
                gazettesAdapter.updateDataSet(it)
                dismissLoader()
            }
        })
        // Any emission shows the error state, whatever its value.
        viewModel.failed.observe(this, Observer { showErrorState() })
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        inflateContent(R.layout.activity_gazettes)

        val actionTitle = getString(R.string.gazette_title)
        setActionBarTitle(actionTitle)

        // Assigned before loadViewModel because the gazettes observer writes into it.
        gazettesAdapter = FlexibleAdapter(ArrayList())
        recycler_view.layoutManager = LinearLayoutManager(this)
        recycler_view.addItemDecoration(DividerItemDecoration(this, DividerItemDecoration.VERTICAL))
        recycler_view.adapter = gazettesAdapter

        loadViewModel()
        showInfo()
    }
}
