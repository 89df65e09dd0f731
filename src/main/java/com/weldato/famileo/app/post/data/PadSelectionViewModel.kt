/*
 * Backs the screen where the user picks which pads a post goes to. On construction it requests
 * badges from apiService; once they arrive it builds one row per visible pad into padItems and
 * marks the pads found in postData.padIds as checked. togglePad edits that same list and rebuilds
 * the rows. onSubmit then checks the selection and reports the next step through the inherited
 * validation state.
 */
package com.weldato.famileo.app.post.data

import androidx.lifecycle.MutableLiveData
import com.weldato.famileo.app.App
import com.weldato.famileo.service.Badge
import com.weldato.famileo.utils.AppPreferences
import com.uber.autodispose.AutoDispose
import app.core.storage.cache.PadRepository
import eu.davidea.flexibleadapter.items.IFlexible
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class PadSelectionViewModel(private val padDao: PadRepository, postData: PostData, var padCallback: PadDuplicationItem.OnPadSelectedListener?) : PostViewModel(postData) {

    /** Hands a tap to the callback of the moment: the screen that shows the rows now. */
    private val currentCallback = object : PadDuplicationItem.OnPadSelectedListener {
        override fun onPadSelected(padId: Long) { padCallback?.onPadSelected(padId) }
    }

    var postData = postData
        private set

    /**
     * Computed once at construction from the sharing mode, so later repository changes do not
     * reach the rows built below.
     */
    private var visiblePads = padDao.filterVisible(postData.modeSharing)

    /**
     * Stays empty until the badge request succeeds, and buildPadItems looks up each pad's badge
     * here.
     */
    private var badges: List<Badge> = listOf()

    private val padItems = MutableLiveData<List<IFlexible<*>>>()

    fun togglePad(padId: Long) {
        with(postData) {
            // Outside sharing mode the current pad is a fixed read-only row and cannot be toggled,
            // while in sharing mode any pad id can be toggled.
            if (modeSharing || padId != AppPreferences().currentPadId) {
                // Ajoute ou enlève la famille
                if (padIds.contains(padId))
                    padIds.remove(padId)
                else padIds.add(padId)
                buildPadItems()
            }
        }
    }

    fun getPadItems(): MutableLiveData<List<IFlexible<*>>> = padItems

    fun onSubmit() {
        with(postData) {
            // Outside sharing mode no pad count is checked here, and the flow goes straight to
            // prepareSubmit.
            when {
                modeSharing -> if (padIds.isEmpty()) {
                    // On doit sélectionner au moins 1 membre en mode partage avant de continuer
                    getMutableState().setValue(ValidationState(ValidationStatus.MissingPad))
                } else {
                    // Go to cropping
                    getMutableState().setValue(ValidationState(ValidationStatus.GoToCrop))
                }
                else -> prepareSubmit()
            }
        }
    }

    /**
     * Runs after the fields above are set, so padItems exists when the badge callbacks write to
     * it. No rows are published until one of those callbacks runs.
     */
    init {
        fetchBadges()
    }

    private fun fetchBadges() {
        val request = apiService.getBadges()
        request.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .`as`(AutoDispose.autoDisposable(this@PadSelectionViewModel)).subscribe(
                        {
                            badges = it.badges.orEmpty()
                            buildPadItems()
                        },
                        {
                            padItems.value = emptyList()
                        }
                )
    }

    private fun buildPadItems() {
        val items = arrayListOf<IFlexible<*>>()

        with(postData) {
            // Add current pad if not in sharing mode
            val currentPad = padDao.findCurrent()
            // Outside sharing mode the current pad goes first as a read-only row, ahead of the
            // visible pads.
            if (currentPad != null && !modeSharing) {
                items.add(PadDuplicationItem(currentPad, isReadOnly = true))
            }

            val nbPads: Int = visiblePads.size
            for (x in 0 until nbPads) {
                val pad = visiblePads[x]
                val padIds = padIds
                val checked = padIds.contains(pad.padId)
                // Every row gets the post's own date as oldestPostDate and the first badge whose
                // padId matches.
                val type = date
                val badge = badges.firstOrNull { it.padId == pad.padId }
                items.add(PadDuplicationItem(pad, isReadOnly = false, isChecked = checked, oldestPostDate = type, postBadge = badge, listener = currentCallback))
            }
        }

        padItems.value = items
    }

}
