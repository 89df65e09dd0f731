/*
 * Builds gallery summaries for the current pad when constructed. It fetches the All, Family and
 * Pad photo responses in parallel, turns them into three GalleryInfo entries and publishes them
 * through galleries. Then, if the current pad is flagged as in a structure, it fetches a Structure
 * gallery and appends it. The shared items list backs every publish, and galleries.value is always
 * set to that same list. A failed combined fetch sets failed, while a failed structure fetch is
 * silently dropped.
 */
package com.weldato.famileo.app.gallery

import androidx.lifecycle.MutableLiveData
import app.core.storage.cache.PadRepository
import com.weldato.famileo.app.App
import com.weldato.famileo.app.PostViewModel
import com.weldato.famileo.service.GalleryResponse
import com.weldato.famileo.utils.AppPreferences
import com.weldato.korian.R
import com.uber.autodispose.autoDispose
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function3
import io.reactivex.schedulers.Schedulers

class GalleryViewModel(private val padDao: PadRepository) : PostViewModel() {

    private val galleries = MutableLiveData<List<GalleryInfo>>()
    /**
     * galleries receives this same instance every time, so observers hold a list that later
     * appends also change.
     */
    private val items = arrayListOf<GalleryInfo>()

    init {
        val padId = AppPreferences().currentPadId
        // zip emits only after all three requests succeed, and any single error sends the whole
        // chain to the error handler.
        Single.zip(apiService.fetchPhotos(padId, GalleryType.All.value),
            apiService.fetchPhotos(padId, GalleryType.Family.value),
            apiService.fetchPhotos(padId, GalleryType.Pad.value), Function3 {
                    allGalleryResponse: GalleryResponse, familyGalleryResponse: GalleryResponse, padGalleryResponse: GalleryResponse ->
                combineResponses(allGalleryResponse, familyGalleryResponse, padGalleryResponse)
            })
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .autoDispose(this)
            .subscribe({ currentItems ->
                updateItems(currentItems)
                // This lookup runs on the main thread inside the subscriber, and a null pad skips
                // the structure fetch.
                padDao.findCurrent()?.run {
                    // isInStructure is a Short, so it is compared against 1 converted to Short.
                    if (isInStructure == 1.toShort()) {
                        retryStructure()
                    }
                }
            }, {
                failed.value = true
            })
    }

    private fun retryStructure() {
        apiService.fetchPhotos(AppPreferences().currentPadId, GalleryType.Structure.value)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .autoDispose(this)
            .subscribe(Consumer { galleryResponse: GalleryResponse ->
                val imageUrl = if (!galleryResponse.photos.isNullOrEmpty()) {
                    galleryResponse.photos.first().image
                } else {
                    null
                }
                // Appended after the three base entries, so the structure gallery comes fourth.
                items.add(
                    GalleryInfo(App.instance.getString(R.string.gallery_structure),
                        galleryResponse.struct, imageUrl, GalleryType.Structure))
                // Reassigning the same list makes LiveData notify observers again.
                galleries.value = items
            }, Consumer<Throwable> {
                // Errors are ignored
            })
    }

    private fun combineResponses(
        allGalleryResponse: GalleryResponse,
        familyGalleryResponse: GalleryResponse,
        padGalleryResponse: GalleryResponse): List<GalleryInfo> {
        // Each response reports its own count field (all, pad, family), which becomes that entry's
        // photo number.
        val allGallery = GalleryInfo(
            App.instance.getString(R.string.gallery_all),
            allGalleryResponse.all,
            if (allGalleryResponse.photos.isNullOrEmpty()) null else allGalleryResponse.photos.first().image,
            GalleryType.All)
        val padGallery = GalleryInfo(
            App.instance.getString(R.string.gallery_pad),
            padGalleryResponse.pad,
            if (padGalleryResponse.photos.isNullOrEmpty()) null else padGalleryResponse.photos.first().image,
            GalleryType.Pad)
        val familyGallery = GalleryInfo(
            App.instance.getString(R.string.gallery_family),
            familyGalleryResponse.family,
            if (familyGalleryResponse.photos.isNullOrEmpty()) null else familyGalleryResponse.photos.first().image,
            GalleryType.Family)
        // The published order is All, Pad, Family, which differs from the All, Family, Pad order
        // of the zip.
        return listOf(allGallery, padGallery, familyGallery)
    }

    private fun updateItems(currentItems: List<GalleryInfo>) {
        // Clearing before addAll replaces the contents rather than appending to an earlier load.
        with(items) {
            clear()
            addAll(currentItems)
        }
        galleries.value = items
    }

    fun getGalleries(): MutableLiveData<List<GalleryInfo>> = galleries

}
