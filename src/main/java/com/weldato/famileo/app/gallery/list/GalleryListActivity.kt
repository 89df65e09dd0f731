/*
 * Shows one gallery's photos in a grid that loads more as it scrolls. onCreate reads the
 * GalleryInfo extra and titles the bar with its photo count. It then attaches an empty
 * PhotoAdapter and the scroll and click listeners, and only then builds the PhotoViewModel, whose
 * photo list replaces the adapter's items. Reaching the end of the grid asks the view model for
 * more, and tapping a photo opens its detail by position.
 */
package com.weldato.famileo.app.gallery.list

import android.os.Bundle
import android.view.View
import android.widget.AbsListView
import android.widget.AdapterView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.weldato.famileo.app.BaseMenuActivity
import com.weldato.famileo.app.gallery.GalleryInfo
import com.weldato.famileo.app.gallery.GalleryType
import com.weldato.famileo.app.gallery.list.photo.PhotoAdapter
import com.weldato.famileo.app.gallery.list.photo.PhotoViewModel
import app.model.UserProfile as Image
import app.navigation.IntentExtra
import app.navigation.goToPhotoDetail
import com.weldato.korian.R
import kotlinx.android.synthetic.main.activity_gallery_list.*

class GalleryListActivity : BaseMenuActivity() {

    private var galleryInfo: GalleryInfo? = null
    private var viewModel: PhotoViewModel? = null

    private lateinit var photosAdapter: PhotoAdapter

    fun setupViewModel() {
        // The factory reads galleryInfo when it creates the model, so galleryInfo must be set
        // before setupViewModel runs. With no info, the model falls back to GalleryType.All.
        val viewModelFactory = object : ViewModelProvider.Factory {
            override fun <T : ViewModel> create(aClass: Class<T>): T {
                return PhotoViewModel(galleryInfo?.type ?: GalleryType.All) as T
            }
        }
        viewModel = ViewModelProvider(this, viewModelFactory).get(PhotoViewModel::class.java)
        viewModel?.photosLiveData?.observe(this, Observer {
            if (it != null) {
                // A copy of the list goes to the adapter, and then the whole grid is redrawn.
                photosAdapter.items = it.toList()
                photosAdapter.notifyDataSetChanged()
            }
        })
        viewModel?.failed?.observe(this, Observer { showErrorState() })
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        inflateContent(R.layout.activity_gallery_list)
        dismissLoader()

        // The non-null cast throws if the extra is absent, so this activity must be started with a
        // GalleryInfo extra.
        galleryInfo = intent.getSerializableExtra(IntentExtra.GalleryInfo.value) as GalleryInfo

        galleryInfo?.apply {
            setActionBarTitle(resources.getQuantityString(R.plurals.generic_photo, photoNumber, photoNumber))
        }

        photosAdapter = PhotoAdapter(ArrayList<Image>(), this)
        photosGridView.adapter = photosAdapter
        photosGridView.setOnScrollListener(object : AbsListView.OnScrollListener {
            // Loads the next page once the last items of the grid are visible
            override fun onScroll(view: AbsListView?, firstVisibleItem: Int, visibleItemCount: Int, totalItemCount: Int) {
                // For example, with 30 items and 12 visible, the end is reached once the first
                // visible index is 18 or more. The zero check skips the empty grid before any data
                // arrives.
                if (totalItemCount - visibleItemCount <= firstVisibleItem && totalItemCount > 0) {
                    viewModel?.loadMore()
                }
            }

            override fun onScrollStateChanged(view: AbsListView?, scrollState: Int) {}
        })
        photosGridView.setOnItemClickListener(object : AdapterView.OnItemClickListener {
            override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                goToPhotoDetail(galleryInfo!! ,position)
            }
        })

        setupViewModel()
    }
}
