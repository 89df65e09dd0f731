/*
 * Shows the support and settings screen as a list and acts on whichever entry the user taps.
 * onCreate builds the empty list first, then creates ParamsViewModel with this activity as its
 * ParamListener, so item taps come back to onParamSelected. Each list the view model publishes
 * replaces the adapter's data and hides the loader, and a failure shows the error state instead.
 * For the terms entry the path is kept in cguPath, so onPermissionsGranted can retry opening the
 * PDF once write permission arrives.
 */
package com.weldato.famileo.app.params.home

import android.os.Bundle
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.navigation.StringUtils
import app.navigation.downloadAndViewPdf
import app.navigation.goToContactUs
import app.navigation.goToFAQ
import app.navigation.goToTutorial
import app.navigation.goToWebView
import app.navigation.toast as showToast
import com.weldato.famileo.app.App
import com.weldato.famileo.app.BaseMenuActivity
import com.weldato.famileo.app.params.home.options.Param
import com.weldato.famileo.app.params.home.options.ParamListener
import com.weldato.famileo.app.params.home.options.ParamType
import com.weldato.famileo.app.params.home.options.ParamsViewModel
import com.weldato.famileo.app.webview.WebViewInfo
import com.weldato.korian.R
import eu.davidea.flexibleadapter.FlexibleAdapter
import eu.davidea.flexibleadapter.items.IFlexible

class SupportAndParamsActivity : BaseMenuActivity(), ParamListener {

    private lateinit var viewModel: ParamsViewModel

    /**
     * Starts empty and is filled only through updateDataSet from the view model's LiveData
     * observer.
     */
    private lateinit var paramsAdapter: FlexibleAdapter<IFlexible<*>>

    private fun setupRecyclerView() {
        paramsAdapter = FlexibleAdapter(mutableListOf())
        findViewById<RecyclerView>(R.id.recyclerView).apply {
            layoutManager = LinearLayoutManager(this@SupportAndParamsActivity)
            addItemDecoration(DividerItemDecoration(this@SupportAndParamsActivity, RecyclerView.VERTICAL))
            adapter = paramsAdapter
        }
    }

    /**
     * Holds the terms path from the last tap so the permission callback has something to reopen;
     * it stays null until the terms entry is tapped with a non-null path.
     */
    private var cguPath: String? = null

    private fun showCguDocument(path: String) {
        // The file name is built from the short app name and then passed through
        // StringUtils.simplify before the download.
        val fileName: String =
            getString(R.string.filename_cgv_cgu_android, getString(R.string.app_name_short))
        downloadAndViewPdf(path, StringUtils.simplify(fileName))
    }

    override fun onPermissionsGranted(granted: Boolean) {
        // If permission was granted but nothing was tapped yet, cguPath is null and nothing
        // happens; a refusal only shows a toast.
        if(granted) cguPath?.let(this::showCguDocument)
        else showToast(this, getString(R.string.write_permissions_android))
    }

    fun setupViewModel() {
        // The factory passes the app cache's pad repository and this activity as listener; the
        // provider reuses an existing instance when one is already kept for this activity.
        viewModel =
            ViewModelProvider(this, object : ViewModelProvider.Factory {
                @Suppress("UNCHECKED_CAST")
                override fun <T : ViewModel> create(modelClass: Class<T>): T =
                    ParamsViewModel(
                        App.cache.padRepository,
                        this@SupportAndParamsActivity
                    ) as T
            }).get(ParamsViewModel::class.java)

        viewModel.getItems().observe(this, Observer {
            // The observer reads paramsAdapter, so setupRecyclerView must run before this, or the
            // lateinit field throws on the first emission.
            paramsAdapter.updateDataSet(it)
            dismissLoader()
        })
        viewModel.failed.observe(this, Observer { showErrorState() })
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        inflateContent(R.layout.activity_support_and_params)
        // Order matters: the adapter must exist before setupViewModel registers observers that
        // feed it.
        setupRecyclerView()
        setupViewModel()
        setActionBarTitle(getString(R.string.params_support))
    }

    override fun onParamSelected(param: Param) {
        when(param.type) {
            ParamType.Support -> {
                // The default entries carry a null path, so tapping Support or CGU before the
                // network reply arrives does nothing.
                param.path?.let {
                    goToWebView(WebViewInfo(getString(R.string.params_support), it))
                }
            }
            ParamType.Contact -> goToContactUs()
            ParamType.FAQ -> goToFAQ()
            ParamType.CGU -> {
                param.path?.let {
                    // Remembered before the attempt so onPermissionsGranted can reopen the same
                    // document.
                    cguPath = it
                    showCguDocument(it)
                }
            }
            ParamType.Tuto -> goToTutorial(false)
        }
    }
}
