/*
 * Shows the shop's item list in a RecyclerView fed by a view model that is built with this
 * activity as its constructor argument. Each emission of the view model's items LiveData replaces
 * the adapter's data and hides the loader. Every onResume shows the loader again and asks for a
 * reload.
 */
package com.weldato.famileo.app.shop.containers

import android.os.Bundle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import com.weldato.famileo.app.BaseMenuActivity
import app.navigation.goToShopWebView
import com.weldato.famileo.app.events.list.EventsViewModel as ShopViewModel
import com.weldato.famileo.app.webview.WebViewInfo
import com.weldato.famileo.utils.ShopTracker.trackShopVisit
import com.weldato.korian.R
import eu.davidea.flexibleadapter.FlexibleAdapter
import eu.davidea.flexibleadapter.items.IFlexible
import kotlinx.android.synthetic.main.activity_shop.*
import java.util.ArrayList

class ShopActivity: BaseMenuActivity(), UrlOpener {
    private lateinit var viewModel: ShopViewModel
    private lateinit var shopAdapter: FlexibleAdapter<IFlexible<*>>

    private fun setupRecycler() {
        shopAdapter = FlexibleAdapter(ArrayList())
        recycler_view.layoutManager = LinearLayoutManager(this)
        recycler_view.adapter = shopAdapter
    }

    fun setupViewModel() {
        // The custom factory is needed because the view model takes the activity in its
        // constructor. ViewModelProvider calls the factory only when no instance exists yet for
        // this activity.
        viewModel = ViewModelProvider(this, object : ViewModelProvider.Factory {
            override fun <T : ViewModel> create(aClass: Class<T>): T {
                @Suppress("UNCHECKED_CAST")
                return ShopViewModel(this@ShopActivity) as T
            }
        }).get(ShopViewModel::class.java)

        viewModel.items.observe(this, androidx.lifecycle.Observer {
            dismissLoader()
            shopAdapter.updateDataSet(it)
        })
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        inflateContent(R.layout.activity_shop)
        setActionBarTitle(getString(R.string.generic_shop))
        setupViewModel()
        // Runs after setupViewModel, which works because LiveData delivers to the observer only
        // once the activity is started, and shopAdapter is assigned by then.
        setupRecycler()
        trackShopVisit(this)
    }

    override fun onResume() {
        super.onResume()
        showLoader(false)
        viewModel.loadItems()
    }

    override fun openUrl(url: String) {
        goToShopWebView(WebViewInfo(title = getString(R.string.generic_shop), url = url))
    }

}
