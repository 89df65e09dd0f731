/*
 * Keeps the wall of the current pad as adapter items in mutableItems. updateItems rebuilds them
 * from three sources: the cached pad, the badge counts and the in-memory posts list. The posts
 * start from the cache at construction. reloadAll fetches the pads, then reloadSession fetches the
 * counts and either rereads the cached family posts or asks fetchPosts for the first page; refresh
 * continues the paging from the last post's date. scope chooses between the family and structure
 * walls, and every switch clears posts before reloading. The inherited pending, targetId and
 * timerNeeded decide whether the cache is reused and when the list scrolls to a target post.
 */
package com.weldato.famileo.app.feed

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.core.storage.cache.RealmStore
import app.model.WallPost
import app.utils.isUser
import app.utils.toPostData
import com.uber.autodispose.AutoDispose.autoDisposable
import com.weldato.famileo.app.common.post.PostActionListener
import com.weldato.famileo.app.common.post.PostItem
import com.weldato.famileo.app.wall.containers.FeedScope
import com.weldato.famileo.app.wall.items.FirstPostItem
import com.weldato.famileo.app.wall.items.GazetteInfo
import com.weldato.famileo.app.wall.items.GazetteLimitItem
import com.weldato.famileo.app.wall.items.HeaderInfo
import com.weldato.famileo.app.wall.items.HeaderItem
import com.weldato.famileo.app.wall.items.TopPadItem
import com.weldato.famileo.app.wall.items.TopStructureItem
import com.weldato.famileo.service.Badge
import com.weldato.famileo.utils.AppPreferences
import com.weldato.famileo.utils.date.IsoDateFormatter
import com.weldato.famileo.utils.multipartBody
import com.weldato.famileo.utils.saveCurrentPadState
import eu.davidea.flexibleadapter.items.IFlexible
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.io.File
import java.util.Date

/**
 * The wall of the current pad: its family or structure posts page by page, under the pad or
 * structure banner and the header with the gazette state and the unread counters.
 */
class FeedViewModel(
    private val realmStore: RealmStore,
    private val listener: PostActionListener?,
    fromLogin: Boolean
) : ItemListViewModel(fromLogin) {

    /**
     * Outcome of the last reloadAll: Success when a pad came back, NoPad when the response held
     * none, Error when the request failed.
     */
    private val padsStatus = MutableLiveData<PadsStatus>()
    private val padEnabled = MutableLiveData<Boolean>()
    private val loading = MutableLiveData<Boolean>()
    private val familyVisible = MutableLiveData<Boolean>()
    /**
     * True only when a pad came back and isUser() is false on it; a null pad gives null == false,
     * so the value is false.
     */
    private val notice = MutableLiveData<Boolean>()

    private var scope = FeedScope.Family
    /**
     * Seeded from the cache so the wall has content before any request. The first page replaces
     * it, later pages extend it, and scope or pad switches clear it.
     */
    private var posts: MutableList<WallPost> = realmStore.postRepository.findAllByDate().toMutableList()
    /**
     * Turns false once a page comes back empty, which stops refresh from asking for more.
     */
    private var hasMorePosts = true
    /**
     * Keeps refresh from starting a second page request while one is in flight, and keeps
     * FirstPostItem hidden during a fetch.
     */
    private var isFetching = false
    /**
     * Badge of the current pad from fetchCounts. It stays a default Badge until then, or when the
     * response has no entry for this pad.
     */
    private var counts = Badge()

    /**
     * The family tab is shown first and the cached posts are drawn at once, before any network
     * call.
     */
    init {
        familyVisible.value = true
        updateItems()
    }

    fun observePadsStatus(): LiveData<PadsStatus> = padsStatus

    fun observePadEnabled(): LiveData<Boolean> = padEnabled

    fun observeLoading(): LiveData<Boolean> = loading

    fun observeFamilyVisible(): LiveData<Boolean> = familyVisible

    fun observeNotice(): LiveData<Boolean> = notice

    /**
     * Parsed on every read from the pad string stored in the cache, so it follows cache updates.
     */
    val nextGazetteDate: Date?
        get() = IsoDateFormatter.createIsoDateTime().parse(realmStore.padRepository.findCurrent()?.nextGazetteDate)

    /**
     * Posting stops with the structure of the pad.
     */
    fun getCanPost(): Boolean = realmStore.padRepository.findCurrent()?.structureActive != false

    fun getPadTitle(): String? = realmStore.padRepository.findCurrent()?.managerName

    fun getCounts(): Badge = counts

    /**
     * false makes the next reloadSession reuse the cached family posts; true or null makes it
     * fetch the first page.
     */
    fun setPending(pending: Boolean?) {
        this.pending = pending
    }

    /**
     * Coming back online reloads everything; going offline only changes the header.
     */
    fun setPadEnabled(enabled: Boolean) {
        // Read before the update so a change from not enabled to enabled can be detected. Not
        // enabled covers both false and never set. Example: value null, then setPadEnabled(true)
        // calls reloadAll; a second setPadEnabled(true) only redraws.
        val wasEnabled = padEnabled.value == true
        padEnabled.value = enabled
        if (enabled && !wasEnabled) reloadAll() else updateItems()
    }

    /**
     * Nothing happens when the scope is unchanged. Otherwise the old scope's posts are cleared and
     * drawn empty before the new scope's first page is requested.
     */
    fun setContainerDefault(scope: FeedScope) {
        if (this.scope != scope) {
            this.scope = scope
            familyVisible.value = scope == FeedScope.Family
            posts.clear()
            updateItems()
            refreshPostsDefault()
        }
    }

    /**
     * Only a different pad id saves pad state, but the scope reset and the reload always run.
     * Calling it with the current pad therefore acts as a full refresh.
     */
    fun switchPad(padId: Long) {
        if (padId != AppPreferences().currentPadId) {
            saveCurrentPadState(padId)
        }
        scope = FeedScope.Family
        familyVisible.value = true
        posts.clear()
        updateItems()
        reloadAll()
    }

    /**
     * Pads first, so that the banner and the header read fresh data, then the posts.
     */
    fun reloadAll() {
        // Any answer with a pad counts as success. Counts and posts load only when a pad exists.
        // On error nothing further is fetched and the posts on screen stay.
        fetchPads().`as`(autoDisposable(this)).subscribe({
            val pad = it.value
            padsStatus.value = if (pad != null) PadsStatus.Success else PadsStatus.NoPad
            notice.value = pad?.isUser() == false
            if (pad != null) reloadSession()
        }, {
            padsStatus.value = PadsStatus.Error
        })
    }

    /**
     * A post written here is already in the cache, so with no refresh pending the family wall is
     * read from it.
     */
    fun reloadSession() {
        fetchCounts()
        // pending is cleared so the cache shortcut serves one call only; the next call fetches.
        // The structure wall never takes the shortcut, because only family posts are saved to the
        // cache.
        if (pending == false && scope == FeedScope.Family) {
            pending = null
            posts = realmStore.postRepository.findAllByDate().toMutableList()
            updateItems(true)
        } else {
            refreshPostsDefault()
        }
    }

    /**
     * Loads the first page again.
     */
    fun refreshPostsDefault() {
        // The loader shows only when nothing is on screen. posts is not cleared here; fetchPosts
        // clears it when the first page arrives, so the old posts stay visible meanwhile.
        pending = null
        hasMorePosts = true
        loading.value = posts.isEmpty()
        fetchPosts(null)
    }

    override fun refresh() {
        // Needs at least one post, because the next page is anchored on the last post's date. An
        // empty wall must get its first page from refreshPostsDefault.
        if (hasMorePosts && !isFetching && posts.isNotEmpty()) {
            fetchPosts(posts.last().date)
        }
    }

    /**
     * The next page starts at the date of the last post shown; a null [timestamp] asks for the
     * first one.
     */
    private fun fetchPosts(timestamp: String?) {
        val padId = AppPreferences().currentPadId
        val isFamily = scope == FeedScope.Family
        val request = if (isFamily) {
            apiService.fetchPosts(padId, timestamp = timestamp).map { it.posts.orEmpty() }
        } else {
            // The structure endpoint always takes a date, so the current time, formatted as ISO,
            // is sent when timestamp is null.
            apiService.getStructureWall(padId, timestamp ?: IsoDateFormatter.createIsoDateTime().format(Date()).orEmpty())
                .map { it.posts.orEmpty() }
        }
        // Set before subscribing and reset on both the success and the error path.
        isFetching = true
        request.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .`as`(autoDisposable(this))
            .subscribe({ page ->
                isFetching = false
                loading.value = false
                // A first page replaces the list; any later page is appended.
                if (timestamp == null) posts.clear()
                // The family posts are cached, the first page replacing the stored ones.
                if (isFamily) realmStore.saveAll(page, timestamp == null)
                posts.addAll(page)
                // Only an empty page ends the paging, so a short last page still costs one more
                // request.
                hasMorePosts = page.isNotEmpty()
                val id = targetId
                // Example: targetId 7 and the page has no post 7 but is not empty. refresh then
                // fetches the next page instead of redrawing, and this repeats until post 7
                // arrives or a page is empty. Once post 7 is found, timerNeeded is true, so the
                // list is published with isTimerNeededAfterUpdate set.
                timerNeeded = id != null && posts.any { it.wallPostId == id }
                // A target post not loaded yet is looked for in the next pages.
                if (id != null && !timerNeeded && hasMorePosts) refresh() else updateItems(timestamp == null)
            }, {
                isFetching = false
                loading.value = false
                // The posts stay as they were; the redraw lets FirstPostItem appear again now that
                // isFetching is false.
                updateItems()
            })
    }

    private fun fetchCounts() {
        val padId = AppPreferences().currentPadId
        // Only the badge whose padId matches the current pad is kept. A failed request leaves the
        // previous counts.
        apiService.getFamilyBadges(padId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .`as`(autoDisposable(this))
            .subscribe({ response ->
                counts = response.badges?.firstOrNull { it.padId == padId } ?: Badge()
                updateItems()
            }, {})
    }

    fun uploadBanner(file: File) {
        loading.value = true
        // The returned pad is saved to the cache, and updateItems reads the banner from there. A
        // failure only hides the loader.
        apiService.uploadPadImages(AppPreferences().currentPadId, file.multipartBody())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .`as`(autoDisposable(this))
            .subscribe({ response ->
                loading.value = false
                response.pad?.let { realmStore.saveObject(it) }
                updateItems()
            }, {
                loading.value = false
            })
    }

    /**
     * Items go in this order: banner (pad or structure), header, gazette limit notice (family
     * only), posts, then FirstPostItem when the family wall is empty and not fetching. Without a
     * current pad the banner and header are left out.
     */
    override fun updateItems(isRefresh: Boolean) {
        val padRepository = realmStore.padRepository
        val isFamily = scope == FeedScope.Family
        val items = mutableListOf<IFlexible<*>>()
        padRepository.findCurrent()?.let { pad ->
            items.add(if (isFamily) TopPadItem(pad.padId, padRepository) else TopStructureItem(pad))
            // Offline here means padEnabled was set to false explicitly, and the structure counts
            // as active unless structureActive is false. The gazette info reaches the header only
            // in family scope.
            val gazetteInfo = GazetteInfo(
                pad.nextGazetteDate, counts.waitingPost, counts.limitExceeded, padEnabled.value == false, pad.structureActive != false
            )
            // The structure tab flag is true only when displayStructureWall converts to 1; any
            // other value gives false.
            items.add(
                HeaderItem(
                    HeaderInfo(
                        pad.displayStructureWall.toInt() == 1, isFamily, gazetteInfo.takeIf { isFamily },
                        counts.unreadFamilyMsg, counts.unreadStructMsg
                    )
                )
            )
        }
        if (isFamily && counts.limitExceeded) {
            items.add(GazetteLimitItem())
        }
        posts.forEach { items.add(PostItem(it.toPostData(), listener, it)) }
        if (isFamily && posts.isEmpty() && !isFetching) {
            items.add(FirstPostItem(padRepository))
        }
        // A first-page load or a found target marks the list as needing the timer.
        // applyPendingSelection runs after the value is set, because it searches the published
        // items.
        mutableItems.value = StateList(items, isRefresh || timerNeeded)
        applyPendingSelection()
    }
}
