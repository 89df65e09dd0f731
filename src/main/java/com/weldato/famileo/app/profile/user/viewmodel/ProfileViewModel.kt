/*
 * Builds a profile screen. loadProfile fetches the account, plus its first page of wall posts
 * unless the pad id is -1, and publishes the account with its localized country name through
 * state. Posts accumulate in posts, and refresh fetches further pages using the last loaded post's
 * date. updateItems turns the family posts into list items. When a targetId is set, pages keep
 * being fetched until that post appears or a page comes back empty.
 */
package com.weldato.famileo.app.profile.user.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.weldato.famileo.app.feed.ItemListViewModel
import com.weldato.famileo.app.common.post.PostActionListener
import com.weldato.famileo.app.common.post.PostItem
import com.weldato.famileo.service.FamilyWallResponse
import com.weldato.famileo.utils.AppPreferences
import com.weldato.famileo.utils.LocaleUtils
import com.uber.autodispose.autoDispose
import app.model.Account
import app.model.WallPost
import app.utils.fromFamily
import app.utils.toPostData
import eu.davidea.flexibleadapter.items.IFlexible
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.BiFunction
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

class ProfileViewModel constructor(private val profileId: Long, private val repository : PostActionListener?) : ItemListViewModel() {
    private val mutableState = MutableLiveData<State>()
    val state: LiveData<State>
        get() = mutableState
    private var hasMorePosts = true
    private var posts: MutableList<WallPost> = mutableListOf()
    private var countryName: String? = null
    val errorMessage = MutableLiveData<String>()

    private fun appendPosts(wallPosts: List<WallPost>) {
        posts.addAll(wallPosts)
        // An empty page marks the end of the wall, so later refresh calls stop fetching.
        hasMorePosts = wallPosts.isNotEmpty()
        val targetId = this.targetId
        // For example, if the target post is on the third page, the first page calls refresh, the
        // second page calls it again, and the third page ends the loop and shows the items.
        if (targetId != null) {
            timerNeeded = posts.any { it.wallPostId == targetId }
            if (timerNeeded || !hasMorePosts) {
                updateItems()
            } else {
                refresh()
            }
        } else {
            updateItems()
        }
    }

    private fun replacePosts(wallPosts: List<WallPost>) {
        posts.clear()
        appendPosts(wallPosts)
    }

    /**
     * countryName is set inside the fetch pipeline before this runs. If it is still null, only
     * errorMessage is posted, and both state and posts stay as they were.
     */
    private fun emitState(user: Account, wallPosts: List<WallPost> = emptyList()) {
        countryName?.also {
            mutableState.value = State(user, it)
            replacePosts(wallPosts)
        } ?: run {
            errorMessage.value = ""
        }
    }

    override fun refresh() {
        // Skipped when the first load returned no posts, because there is then no date to page
        // from.
        if (hasMorePosts && posts.isNotEmpty()) {
            apiService.fetchPosts(padId = AppPreferences().currentPadId, userId = profileId, timestamp = posts.lastOrNull()?.date)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .autoDispose(this)
                .subscribe({ appendPosts(it.posts.orEmpty()) }, ErrorIgnorer)
        }
    }

    override fun updateItems(isRefresh: Boolean) {
        val items = mutableListOf<IFlexible<*>>()
        // Posts that fail fromFamily stay in posts but get no list item.
        posts.forEach {
            if (it.fromFamily) {
                items.add(PostItem(it.toPostData(), repository, it))
            }
        }
        mutableItems.value = StateList(items, isRefresh)
        applyPendingSelection()
    }

    fun removePost(postId: Long) {
        posts = posts.filterNot { it.wallPostId == postId }.toMutableList()
        updateItems()
    }

    fun loadProfile(language: String) {
        // With a pad id of -1, only the account is fetched, and emitState leaves the post list
        // empty.
        if (AppPreferences().currentPadId.toInt() == -1) {
            apiService.fetchUser(userId = profileId).map {
                countryName = LocaleUtils.getCountryName(it.country, language)
                it
            }.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .autoDispose(this)
                .subscribe({
                    emitState(it)
                }, {
                    errorMessage.value = it.localizedMessage
                })
        } else {
            // Both requests run together, and the profile is emitted only when both succeed. A
            // failure of either one goes to errorMessage.
            Single.zip(
                apiService.fetchUser(userId = profileId),
                apiService.fetchPosts(padId = AppPreferences().currentPadId, userId = profileId),
                BiFunction<Account, FamilyWallResponse, Profile> { user, response ->
                    countryName = LocaleUtils.getCountryName(user.country, language)
                    Profile(user, response.posts.orEmpty())
                }
            ).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .autoDispose(this)
                .subscribe({
                    emitState(it.user, it.posts)
                }, {
                    errorMessage.value = it.localizedMessage
                })
        }
    }

    data class State(val user: Account? = null, val countryName: String = "")

    private data class Profile(val user: Account, val posts: List<WallPost>)

    private object ErrorIgnorer : Consumer<Throwable> {
        @Throws(Exception::class)
        override fun accept(t: Throwable) {
            // Errors are ignored.
        }
    }
}
