/*
 * Holds the state of the post editor. It writes text, image, file, date and visibility into
 * postData, and after each change that affects the limit it republishes a StateForm. textChanged
 * and dateChanged are measured against the values postData had at construction. onSubmit picks the
 * next step: an error for empty text, an API update for an existing post, a move to pad selection,
 * or the inherited submit path.
 */
package com.weldato.famileo.app.post.data

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.weldato.famileo.app.App
import com.weldato.famileo.service.ApiError
import com.weldato.famileo.utils.date.IsoDateFormatter
import com.weldato.famileo.utils.multipartBody as toMultipartPart
import com.weldato.famileo.utils.requestBody as toPlainTextRequestBody
import com.uber.autodispose.AutoDispose
import app.core.storage.cache.PadRepository
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.io.File
import java.util.Date

class PostEditViewModel(padDao: PadRepository, postData: PostData) : PostViewModel(postData) {

    var postData = postData
        private set

    /**
     * These are captured at construction. resetDate restores this date, and onTextChanged compares
     * the text against this value.
     */
    private var originalDate: Date? = postData.date
    private var originalText: String = postData.text

    var imageEdited = false
    var textChanged = false
        private set
    var dateChanged = false
        private set
    var fileAttached = false
        private set

    /**
     * It is declared before init so that it exists when init calls updateFormState.
     */
    private val formState = MutableLiveData<StateForm>()

    override fun attachFile(file: File?) {
        super.attachFile(file)
        // The character limit depends on whether a file is set, so the form state is rebuilt here.
        fileAttached = true
        updateFormState()
    }

    var selectPadsNeeded: Boolean
        private set

    init {
        // Pad selection is needed only for a non-sharing post that has at least one visible pad.
        selectPadsNeeded = !postData.modeSharing && padDao.filterVisible(postData.modeSharing).isNotEmpty()
        updateFormState()
    }

    private var dateRefreshStopped = false

    fun getFormState(): LiveData<StateForm> = formState

    fun setDateRefreshStopped(stopped: Boolean) {
        dateRefreshStopped = stopped
    }

    fun isDateRefreshStopped(): Boolean = dateRefreshStopped

    fun resetDate() {
        postData.date = originalDate
    }

    fun onDateChanged(newDate: Date?) {
        dateChanged = with(postData) {
            // This compares whole seconds and only sets the flag, leaving postData.date as it is.
            // For example, with no gazetteId, a date of 10:00:00.900 and a newDate of 10:00:00.100
            // fall in the same second, so the flag becomes false. A non-null gazetteId makes it
            // true whenever the date is set.
            date != null && (gazetteId != null || (newDate != null && date!!.time / 1000 < newDate.time / 1000))
        }
    }

    fun setDate(date: Date?) {
        postData.date = date
    }

    fun setImage(image: String?) {
        postData.image = image
        updateFormState()
    }

    fun setPublic(value: Boolean) {
        postData.public = value
    }

    fun onTextChanged(text: String) {
        postData.text = text
        textChanged = text != originalText
        updateFormState()
    }

    private fun update() {
        submitting = true
        with(postData) {
            // isPrivate is 1 when the post is not public. removeFile is true only when neither a
            // file nor an image is set. publishedAt is sent only while dateChanged is false.
            fetchFamilyWall(this) { accessToken, data ->
                val apiService = com.weldato.famileo.app.PostViewModel.apiService
                (apiService.updatePost(accessToken, data.id,
                        content = data.text.toPlainTextRequestBody(),
                        file = data.file?.toMultipartPart(),
                        isPrivate = if (!data.public) 1 else 0,
                        publishedAt = if (!dateChanged) IsoDateFormatter.createIsoDateTime().format(data.date)?.toPlainTextRequestBody() else null,
                        removeFile = if (data.file != null || data.image != null) null else true))
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .`as`(AutoDispose.autoDisposable(this@PostEditViewModel)).subscribe({ response ->
                            emitResult(response.post, data.refreshPostsNeeded, ValidationStatus.SuccessUpdate)
                        }, { error ->
                            emitApiError(ApiError(error))
                        })
            }
        }
    }

    private fun updateFormState() {
        // Texte plus court lorsqu'une image ou un fichier est joint
        val maxChars = if (postData.file != null || postData.image != null)
            300
        else
            940
        val nbChars = postData.text.length
        formState.value = StateForm(nbCharactersMax = maxChars, nbCharactersRemaining = maxChars - nbChars, imageButtonEnabled = nbChars <= 300)
    }

    fun onSubmit() {
        with(postData) {
            when {
                // Order matters here: empty text blocks everything, and a positive id means an
                // update before any check for pad selection.
                text.isEmpty() -> getMutableState().setValue(ValidationState(ValidationStatus.MissingText))
                id > 0 -> // Update
                    update()
                selectPadsNeeded -> // Create require pad selection
                    getMutableState().setValue(ValidationState(ValidationStatus.GoToSelectPads))
                else -> // No need to select pads
                    prepareSubmit()
            }
        }
    }

    data class StateForm(
            val nbCharactersMax: Int = 940,
            val nbCharactersRemaining: Int = 940,
            val imageButtonEnabled: Boolean = true
    )

}
