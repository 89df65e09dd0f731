/*
 * Shows a swipeable pager of gallery photos that opens at the index passed in the intent, with a
 * page counter, the author and the date of the visible photo, and a menu to share or save it. A
 * PhotoViewModel built from the gallery type and that index supplies the photo list and the
 * back/next visibility. Its list fills the pager adapter, and each page selection sends the
 * position back to the view model. The pager and its listener must exist before the view model is
 * observed, because the first list delivery scrolls and calls the listener directly. Sharing
 * writes the shown bitmap to a file on a worker thread, then reports on the UI thread.
 */
package com.weldato.famileo.app.gallery.detail

import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.os.Bundle
import android.view.View
import androidx.appcompat.widget.PopupMenu
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.viewpager.widget.ViewPager
import com.weldato.famileo.app.BaseMenuActivity
import com.weldato.famileo.app.gallery.detail.adapter.ImagePagerAdapter
import com.weldato.famileo.app.gallery.GalleryInfo
import com.weldato.famileo.app.gallery.list.photo.PhotoViewModel
import com.weldato.famileo.utils.PostVisibility
import com.weldato.famileo.utils.date.IsoDateFormatter
import com.weldato.famileo.utils.date.LocaleDateFormatter
import com.weldato.famileo.utils.mediumSize as setMediumSize
import com.weldato.korian.R
import app.navigation.IntentExtra
import app.navigation.deleteSharingDirectory
import app.navigation.writeBitmapIntoFile as saveBitmap
import app.navigation.shareImage
import app.navigation.showGenericErrorMessage
import app.navigation.toast as showToast
import kotlinx.android.synthetic.main.activity_photo_detail.*
import kotlinx.android.synthetic.main.fragment_photo.*
import kotlin.concurrent.thread
import android.widget.TextView

class PhotoDetailActivity : BaseMenuActivity() {
    /**
     * Makes the first scroll to the start position and the loader dismissal happen once, so later
     * list updates don't jump back.
     */
    private var initialized: Boolean = false
    /**
     * Start index from the intent, 0 when absent; it only seeds the view model factory.
     */
    private var photoIndex: Int = 0
    private lateinit var adapter: ImagePagerAdapter
    private lateinit var pageChangeListener: ViewPager.OnPageChangeListener
    private lateinit var galleryInfo: GalleryInfo
    private lateinit var viewModel: PhotoViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        inflateContent(R.layout.activity_photo_detail)
        setActionBarTitle("")
        showRightActionButton(R.drawable.menu_more)
        hideMenuRecycler()

        // A missing extra makes this non-null cast throw, so callers must always pass GalleryInfo.
        galleryInfo = intent.getSerializableExtra(IntentExtra.GalleryInfo.extra) as GalleryInfo
        photoIndex = intent.getIntExtra(IntentExtra.PhotoIndex.extra, 0)
        // Order matters: setupViewModel's observer uses adapter and pageChangeListener, which
        // setupViewPager creates.
        setupViewPager()
        setupViewModel()
        setupNavigation()
    }

    override fun onDestroy() {
        super.onDestroy()
        deleteSharingDirectory()
    }

    private fun setupNavigation() {
        findViewById<TextView>(R.id.user).setMediumSize()
        date.setMediumSize()

        back.setOnClickListener {
            // Steps one page from the current one. Back and next visibility comes from the view
            // model state, not from this handler.
            scrollToPageDelayed(viewPager.currentItem - 1)
        }

        next.setOnClickListener {
            scrollToPageDelayed(viewPager.currentItem + 1)
        }
    }

    fun setupViewModel() {
        // The factory ignores the requested class and always builds a PhotoViewModel.
        // ViewModelProvider calls it only when no instance is retained for this activity.
        val factory = object : ViewModelProvider.Factory {
            override fun <T : ViewModel> create(aClass: Class<T>) =
                    PhotoViewModel(galleryInfo.type, photoIndex) as T
        }
        viewModel = ViewModelProvider(this, factory).get(PhotoViewModel::class.java)

        viewModel.photosLiveData.observe(this, Observer { photos ->
            adapter.images = photos.toList()
            adapter.notifyDataSetChanged()
            if (!initialized) {
                // notifyListener is true because setCurrentItem does not fire onPageSelected when
                // the target page is already current. For example, at position 0 the counter and
                // caption would stay empty without it.
                scrollToPageDelayed(viewModel.position, true)
                initialized = true
                dismissLoader()
            }
        })
        viewModel.failed.observe(this, Observer { showErrorState() })

        viewModel.stateLiveData.observe(this, Observer {
            // INVISIBLE rather than GONE keeps the arrows' space, so the layout doesn't shift
            // between pages.
            back.visibility = if (it.backVisible) View.VISIBLE else View.INVISIBLE
            next.visibility = if (it.nextVisible) View.VISIBLE else View.INVISIBLE
        })
    }

    override fun onRightButtonClick() {
        showMenu()
    }

    private fun showMenu() {
        val popup = PopupMenu(this, moreMenuBtn)
        val inflater = popup.menuInflater
        inflater.inflate(R.menu.menu_image, popup.menu)

        popup.setOnMenuItemClickListener {
            // Any item other than share maps to Public, which saveAndShare treats as saving with a
            // toast.
            val sharing = when (it.itemId) {
                R.id.share -> PostVisibility.Sharing
                else -> PostVisibility.Public
            }
            // Stored on the view model so onPermissionsGranted can reuse the chosen mode when the
            // permission result arrives later.
            viewModel.sharingMode = sharing
            shareIfAttached(viewModel.sharingMode)
            true
        }
        popup.show()
    }

    override fun onPermissionsGranted(granted: Boolean) {
        if (granted) {
            shareCurrentPhoto(viewModel.sharingMode)
        } else {
            showToast(getString(R.string.write_permissions_android))
        }
    }

    private fun setupViewPager() {
        adapter = ImagePagerAdapter(
                supportFragmentManager,
                ArrayList()
        )

        pageChangeListener = object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}

            override fun onPageSelected(position: Int) {
                setPageCounter(position)
                // The position must be updated before currentPhoto is read below, so the caption
                // matches the selected page.
                viewModel.updatePosition(position)
                resetCurrentZoom()

                val photo = viewModel.currentPhoto
                findViewById<TextView>(R.id.user).text = getString(R.string.gallery_detail_name, "${photo.firstname} ${photo.lastname}")
                // createdAt is parsed as an ISO date-time and shown as a medium local date.
                date.text = getString(R.string.gallery_detail_date,
                        LocaleDateFormatter.createMediumDate().format(IsoDateFormatter.createIsoDateTime().parse(photo.createdAt)))
                group.visibility = View.VISIBLE
                dismissLoader()
            }

            override fun onPageScrollStateChanged(state: Int) {}
        }

        viewPager.adapter = adapter
        viewPager.addOnPageChangeListener(pageChangeListener)
    }

    private fun shareCurrentPhoto(sharing: PostVisibility) {
        resetCurrentZoom()
        // Does nothing when there is no current fragment, no image view, or the drawable isn't a
        // BitmapDrawable.
        adapter.currentFragment?.imageView?.let { imageView ->
            (imageView.drawable as? BitmapDrawable)?.bitmap?.let { bitmap ->
                saveAndShare(sharing, bitmap)
            }
        }
    }

    private fun saveAndShare(sharing: PostVisibility, bitmap: Bitmap) {
        // The file write runs off the main thread. Every UI call goes back through runOnUiThread.
        thread {
            // A null uri means the write produced no file, which falls through to the error path
            // below.
            saveBitmap(bitmap, sharing)?.let { uri ->
                runOnUiThread {
                    when (sharing) {
                        PostVisibility.Sharing -> shareImage(uri)
                        else -> {
                            showToast(getString(R.string.gallery_picture_saved_android))
                        }
                    }
                }
            } ?: run {
                runOnUiThread {
                    showShareResult(sharing)
                }
            }
        }
    }

    /**
     * Reached only on failure. Sharing mode gets its own message; saving gets the generic error.
     */
    private fun showShareResult(sharing: PostVisibility) {
        when(sharing) {
            PostVisibility.Sharing -> {
                showToast(getString(R.string.error_sharing_image_android))
            }
            else -> {
                showGenericErrorMessage()
            }
        }
    }

    private fun resetCurrentZoom() {
        adapter.currentFragment?.resetZoom()
    }

    private fun setPageCounter(index: Int) {
        // The counter is one-based: index 0 in a 12-photo gallery passes 1 and 12 to the string.
        setActionBarTitle(getString(R.string.gallery_detail_photo, index + 1, galleryInfo.photoNumber))
    }

    private fun scrollToPageDelayed(index: Int, notifyListener: Boolean = false) {
        // Posting defers the scroll to a later UI-thread message instead of running inside the
        // current callback.
        viewPager.postDelayed({
            viewPager.setCurrentItem(index, true)
            if (notifyListener) {
                pageChangeListener.onPageSelected(index)
            }
        }, 10)
    }

    private fun shareIfAttached(sharing: PostVisibility) {
        // Without permission nothing is shared here; onPermissionsGranted continues with the
        // stored mode.
        if (hasStoragePermission()) {
            shareCurrentPhoto(sharing)
        }
    }
}
