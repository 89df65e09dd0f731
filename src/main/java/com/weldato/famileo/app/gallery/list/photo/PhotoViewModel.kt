/*
 * Pages through the photos of one gallery type for a viewer opened at a given index. The
 * constructor starts the first fetch, and each page is appended to photos. If the opening position
 * is not loaded yet, the next page is requested, keyed by the last photo's createdAt, until it is
 * loaded or a page comes back empty. Once the position is covered, photosLiveData receives the
 * list and stateLiveData the back and next flags. updatePosition recomputes those flags on every
 * move.
 */
package com.weldato.famileo.app.gallery.list.photo

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.model.UserProfile
import com.weldato.famileo.app.PostViewModel
import com.weldato.famileo.app.gallery.GalleryType
import com.weldato.famileo.utils.AppPreferences
import com.weldato.famileo.utils.PostVisibility
import com.uber.autodispose.autoDispose
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class PhotoViewModel(
    private val type: GalleryType,
    position: Int = 0
) : PostViewModel() {

    // region API

    private val userId = AppPreferences().currentPadId

    /**
     * The loading flag drops calls made while a request is in flight, so only one page is fetched
     * at a time; a null date asks for the first page.
     */
    private fun fetchPhotos(referenceDate: String? = null) {
        if (loading)
            return

        loading = true

        apiService.fetchPhotos(userId, type.value, referenceDate)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .autoDispose(this)
            .subscribe({
                loading = false
                onPhotosLoaded(it.photos.orEmpty())
            }, {
                loading = false
                // loading is reset on failure too, so a later loadMore can retry.
                failed.value = true
            })
    }

    // endregion

    // region Data

    var sharingMode = PostVisibility.Sharing
    private var loading = false
    private var photos: MutableList<UserProfile> = mutableListOf()
    private var hasMore = true
    val photosLiveData = MutableLiveData<List<UserProfile>>()

    private fun onPhotosLoaded(newPhotos: List<UserProfile>) {
        photos.addAll(newPhotos)
        // An empty page marks the end, after which loadMore returns without fetching.
        hasMore = newPhotos.isNotEmpty()

        // For example, position 25 with 20 photos loaded requests another page instead of
        // publishing.
        if (position < photos.size) {
            photosLiveData.value = photos
            navigationState.value = State(isValidPosition(), hasNextPage())
        } else {
            loadMore()
        }
    }

    fun loadMore() {
        if (!hasMore) return

        fetchPhotos(photos.last().createdAt)
    }

    // endregion

    // region Navigation State

    data class State(
        var backVisible: Boolean = false,
        var nextVisible: Boolean = false
    )

    private val navigationState = MutableLiveData<State>()

    val stateLiveData: LiveData<State>
        get() = navigationState

    var position = position
        private set

    private fun isValidPosition(): Boolean {
        val size = photos.size
        // Back is shown from the second photo onward: with 5 photos, positions 1 to 4.
        return 1 <= position && size - 1 >= position
    }

    private fun hasNextPage(): Boolean {
        val size = photos.size
        // Next is shown up to the second-to-last photo: with 5 photos, positions 0 to 3.
        return position in 0 until size - 1
    }

    fun updatePosition(position: Int) {
        this.position = position
        // Prefetches when within three of the end: with 10 photos, positions 7 and up trigger
        // loadMore.
        if (position >= photos.size - 3) {
            loadMore()
        }

        navigationState.value = State(isValidPosition(), hasNextPage())
    }

    val currentPhoto: UserProfile
        get() = photos[position]

    // endregion

    // region Lifecycle

    init {
        fetchPhotos()
    }

    // endregion
}
