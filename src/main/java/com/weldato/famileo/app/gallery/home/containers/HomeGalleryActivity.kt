/*
 * Shows up to four gallery tiles on the home screen. onCreate inflates the content and then sets
 * up a GalleryViewModel. The view model's gallery list fills the tiles and dismisses the loader,
 * while its failure signal shows the error state. Tapping a tile opens that gallery's list only
 * when the gallery holds photos.
 */
package com.weldato.famileo.app.gallery.home.containers

import android.os.Bundle
import android.view.View
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.weldato.famileo.app.App
import com.weldato.famileo.app.BaseMenuActivity
import com.weldato.famileo.app.gallery.GalleryInfo
import com.weldato.famileo.app.gallery.GalleryViewModel
import app.navigation.goToGalleryList
import com.weldato.korian.R
import kotlinx.android.synthetic.main.activity_home_gallery.*

class HomeGalleryActivity : BaseMenuActivity(), OnGalleryClickListener {

    private lateinit var viewModel: GalleryViewModel

    // Builds the view model from the cached pad repository. The unchecked cast assumes the factory
    // is only asked for GalleryViewModel.
    class ViewModelFactory : ViewModelProvider.Factory {
        override fun <T : ViewModel> create(aClass: Class<T>): T {
            return GalleryViewModel(App.cache.padRepository) as T
        }
    }

    private fun showGalleries(items: List<GalleryInfo>) {
        // The weight sum equals the number of tiles shown, capped at 4, so the visible tiles share
        // the row. The first three are bound without checks, so items must hold at least three
        // entries.
        parentLinearLayout.weightSum = minOf(items.size, 4).toFloat()
        galleryView1.bind(items[0], this)
        galleryView2.bind(items[1], this)
        galleryView3.bind(items[2], this)
        if (items.size > 3) {
            galleryView4.bind(items[3], this)
            galleryView4.visibility = View.VISIBLE
        } else {
            galleryView4.visibility = View.GONE
        }
    }

    fun setupViewModel() {
        viewModel = ViewModelProvider(this, ViewModelFactory()).get(GalleryViewModel::class.java)
        viewModel.getGalleries().observe(this, Observer {
            if (it != null) {
                showGalleries(it)
                dismissLoader()
            }
        })
        viewModel.failed.observe(this, Observer { showErrorState() })
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        inflateContent(R.layout.activity_home_gallery)
        setActionBarTitle(getString(R.string.gallery_title))
        setupViewModel()
    }

    override fun onGalleryClicked(info: GalleryInfo) {
        if (info.photoNumber > 0) {
            goToGalleryList(info)
        }
    }
}
