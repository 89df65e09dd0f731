/*
 * Holds the post being written and drives its submission. prepareSubmit sets submitting and, in
 * sharing mode, may switch the current pad to the first selected one. It then hands
 * fetchFamilyWall a callback into sendPostRequest. That request runs on the IO scheduler, delivers
 * on the main thread and is auto-disposed with this view model. Success goes through emitResult
 * and errors through emitApiError. Both reset submitting and publish a ValidationState to the
 * LiveData the activity observes. clearState resets that LiveData to null.
 */
package com.weldato.famileo.app.post.data

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.model.WallPost
import app.utils.toPostData
import com.weldato.famileo.app.App
import com.weldato.famileo.service.ApiError
import com.weldato.famileo.service.DuplicateOption
import com.weldato.famileo.utils.AppPreferences
import com.weldato.famileo.utils.date.IsoDateFormatter
import com.weldato.famileo.utils.saveCurrentPadState
import com.weldato.famileo.utils.multipartBody as toMultipartPart
import com.weldato.famileo.utils.requestBody as toPlainTextRequestBody
import com.uber.autodispose.AutoDispose
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.io.File

open class PostViewModel(
    private var postData: PostData
) : com.weldato.famileo.app.PostViewModel() {


    /**
     * Set to null by clearState in init. Subclasses write to it through getMutableState.
     */
    private val state = MutableLiveData<ValidationState>()
    /**
     * Set true by prepareSubmit and reset by emitResult or emitApiError.
     */
    protected var submitting = false

    init {
        clearState()
    }

    /**
     * Returns the live instance, so changes such as attachFile's affect what is later submitted.
     */
    @JvmName("currentPostData") fun getPostData(): PostData = postData
    fun isSubmitting() = submitting

    fun getState(): LiveData<ValidationState> = state

    protected fun getMutableState(): MutableLiveData<ValidationState> = state

    protected fun prepareSubmit() {

        submitting = true
        val postData = getPostData()

        val appPreferences = AppPreferences()

        // Example: in sharing mode with padIds [7, 9] and current pad 3, pad 7 is chosen. If the
        // current pad were 9, or padIds empty, or sharing off, the current pad is kept.
        val currentPadId = if (
            postData.modeSharing &&
            (!postData.padIds.contains(appPreferences.currentPadId)) &&
            postData.padIds.isNotEmpty()
        ) {
            postData.padIds.first()
        } else {
            appPreferences.currentPadId
        }

        // The pad state is saved only when the pad actually changes.
        if (currentPadId != appPreferences.currentPadId) {
            saveCurrentPadState(currentPadId)
        }

        fetchFamilyWall(postData) { padId, data ->
            sendPostRequest(padId, data)
        }
    }

    private fun sendPostRequest(padId: Long, postData: PostData) {
        // Visibility is sent as 0 for public and 1 otherwise. A null formatted date sends no date
        // part. Duplicates exclude padId, so selecting [4, 6] while creating on 4 duplicates only
        // to 6.
        apiService.createPost(
            padId,
            postData.text.toPlainTextRequestBody(),
            postData.file?.toMultipartPart(),
            if (postData.public) 0 else 1,
            IsoDateFormatter.createIsoDateTime().format(postData.date)?.toPlainTextRequestBody(),
            HashMap<String, List<DuplicateOption>>().apply {
                // the post is duplicated to every selected pad except the one it is created on
                put(
                    "duplicate_options",
                    postData.padIds.filter { it != padId }.map { id -> DuplicateOption(id) }
                )
            }
        )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .`as`(AutoDispose.autoDisposable(this))
            .subscribe(
                { emitResult(it.post, postData.refreshPostsNeeded, ValidationStatus.SuccessCreation) },
                { emitApiError(ApiError(it)) }
            )
    }

    /**
     * Only a 403 response with error code 104 maps to FailureDate. Every other error becomes the
     * generic Failure.
     */
    protected fun emitApiError(apiError: ApiError) {
        submitting = false
        this.state.setValue(
            ValidationState(
                when {
                    apiError.statusCode == 403 &&
                        apiError.errorCode == 104 ->
                        ValidationStatus.FailureDate
                    else -> ValidationStatus.Failure
                }
            )
        )
    }

    /**
     * A present post is cached and converted to PostData carrying refreshPostsNeeded. A null post
     * publishes null data, so the activity finishes without setting a result.
     */
    protected fun emitResult(wallPost: WallPost?, refreshPostsNeeded: Boolean?, status: ValidationStatus) {
        submitting = false
        wallPost?.also {
            App.cache.saveObject(it)
        }

        val postData = wallPost?.toPostData()?.apply {
            this.refreshPostsNeeded = refreshPostsNeeded
        }

        this.state.value = ValidationState(status, postData)
    }

    /**
     * The null value is what observers skip, which makes each published state consumed once.
     */
    fun clearState() {
        this.state.value = null
    }

    /**
     * Writes into the shared post data instance that later submissions read.
     */
    open fun attachFile(file: File?) {
        getPostData().also {
            it.file = file
        }
    }

    enum class ValidationStatus {
        MissingText,
        MissingPad,
        GoToSelectPads,
        GoToCrop,
        SuccessCreation,
        SuccessUpdate,
        FailureDate,
        Failure
    }

    /**
     * Both fields default to null. The activity treats a null status as a generic error.
     */
    data class ValidationState(
        val status: ValidationStatus? = null,
        val postData: PostData? = null
    )
}
