/*
 * Shared view model for post screens. It refreshes the cached pad list from the API, deletes posts
 * on the server and then from the local cache, decides whether the wall must be reloaded, and
 * loads localized country names. Requests subscribed here run on the io scheduler, deliver results
 * on the main thread and are bound to this view model's scope, so late results are dropped.
 * Deletion and translation results go into private LiveData that screens read through the getter
 * methods.
 */
package com.weldato.famileo.app

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.weldato.famileo.app.common.viewmodel.BaseViewModel
import com.weldato.famileo.app.post.data.PostData
import com.weldato.famileo.service.ApiClient
import com.weldato.famileo.service.ApiService
import com.weldato.famileo.utils.AppPreferences
import com.weldato.famileo.utils.LocaleUtils
import com.weldato.famileo.utils.date.IsoDateFormatter
import com.weldato.famileo.utils.getTokenAndRegisterDevice
import com.uber.autodispose.AutoDispose
import com.uber.autodispose.lifecycle.LifecycleScopes
import app.model.Member as Pad
import app.navigation.WallUpdateUtils
import io.reactivex.CompletableSource
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.Callable

open class PostViewModel(registerDevice: Boolean = false) : BaseViewModel(){
    enum class PadsStatus {
        Success,
        Error,
        NoPad
    }

    enum class DeletionStatus {
        Success,
        Failure
    }

    var selectedId: String? = null
    /**
     * Wraps a nullable value because an RxJava 2 Single cannot emit null, and findCurrent may find
     * no current pad.
     */
    data class Optional<T>(val value: T?)

    protected val pads = App.cache.padRepository.findAllWithName()

    data class DeletionState(val status: DeletionStatus, val postData: PostData) {
        override fun toString(): String {
            return "StatePostDeletion(status=$status, postData=$postData)"
        }
    }

    val fetchState = MutableLiveData<PadsStatus>()
    /** Set when a screen's own request fails, for the screen to show its error state. */
    val failed = MutableLiveData<Boolean>()
    private val deletionState = MutableLiveData<DeletionState?>()
    private val translations = MutableLiveData<LinkedHashMap<Any, String>?>()

    init {
        // Registration happens once, when the view model is constructed.
        if (registerDevice) {
            getTokenAndRegisterDevice()
        }
    }

    open fun updatePads(callback: (() -> Unit)? = null) {
        // On failure the error is discarded and the callback is not invoked.
        fetchPads().`as`(AutoDispose.autoDisposable(this))
            .subscribe({
                callback?.invoke()
            }, { error -> })
    }

    fun deletePost(postData: PostData) {
        // The flag is set before the request, so the postData in the deletion state carries it
        // whether the request succeeds or fails.
        postData.refreshPostsNeeded = true
        val padId = AppPreferences().currentPadId
        deletePostRemote(padId, postData)
    }

    private fun deletePostRemote(padId: Long, postData: PostData) {
        apiService.deletePost(padId, postData.id)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .`as`(AutoDispose.autoDisposable(this))
            .subscribe({
                // The local copy is removed only after the server confirms, and a post missing
                // from the cache only skips this step.
                val realmStore = App.cache
                val post = realmStore.postRepository.findByIdent(postData.id)
                if (post != null) {
                    realmStore.deleteObject(post)
                }
                deletionState.setValue(DeletionState(DeletionStatus.Success, postData))
            }, {
                deletionState.setValue(DeletionState(DeletionStatus.Failure, postData))
            })
    }

    fun loadTranslations(language : String) {
        // An empty map marks loading in progress. A completed load replaces it with the names, or
        // with null when the list comes back empty or the call fails.
        translations.setValue(linkedMapOf())
        Observable.fromCallable(Callable<LinkedHashMap<Any,String>> { LocaleUtils.getCountryNames(language) })
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .`as`(AutoDispose.autoDisposable(this))
            .subscribe({ result -> translations.setValue(if(result.isEmpty()) null else result) },
                { translations.setValue(null) }
            )
    }

    fun fetchPads(): Single<Optional<Pad>> {
        val realmStore = App.cache
        return apiService.getUserPad()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .map {
                // This runs on the main thread because it follows observeOn. A null pad list is
                // stored as an empty list.
                realmStore.padRepository.updatePads(it.pads.orEmpty())
                Optional(realmStore.padRepository.findCurrent())
            }
    }

    protected fun fetchFamilyWall(postData: PostData, action: (Long, PostData) -> (Unit)) {
        val appPrefs = AppPreferences()
        apiService.getPostsUpdateInfo(appPrefs.currentPadId, appPrefs.lastWallUpdateDate)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .`as`(AutoDispose.autoDisposable(this))
            .subscribe({ result ->
                WallUpdateUtils.setLastWallUpdateDateToNow(appPrefs)
                val isoFormat = IsoDateFormatter.createIsoDateTime()
                val wallPost = App.cache.postRepository.findAllByDate().firstOrNull()
                // The newest cached post serves as the reference date, and a null date on either
                // side disables the date comparison.
                val dateLastPost = isoFormat.parse(wallPost?.date)
                // A refresh is needed when the server reports an update or the post is older than the latest stored one
                val newRefreshNeeded =
                    result.updateNeeded != false || (dateLastPost != null && postData.date != null && postData.date!!.before(
                        dateLastPost
                    ))

                val padId = appPrefs.currentPadId
                postData.refreshPostsNeeded = newRefreshNeeded
                // In the error branch, action receives the post with refreshPostsNeeded left
                // unchanged.
                action(padId, postData)
            }, { error ->
                action(appPrefs.currentPadId, postData)
            })
    }

    fun getTranslationsData(): LiveData<LinkedHashMap<Any, String>?> = translations

    fun getDeletion(): LiveData<DeletionState?> = deletionState
    /**
     * Resetting to null stops a new observer from receiving the previous deletion result again,
     * since LiveData replays its latest value.
     */
    fun clearDeletion() = deletionState.setValue(null)

    override fun requestScope(): CompletableSource {
        return LifecycleScopes.resolveScopeFromLifecycle(this)
    }

    companion object {
        /**
         * One ApiService is built when the companion object is initialized and shared by every
         * instance.
         */
        val apiService: ApiService = ApiClient().createRetrofit().create(ApiService::class.java)
    }
}
