/*
 * Lets the user write a new post or edit an existing one: its single-line text, an optional photo,
 * a date and a public/private switch. onCreate builds a PostEditViewModel from the post data in
 * the intent, then fills the views from it. Each view pushes its changes into the view model,
 * while the view model's form state flows back to set the length limit, the counter and the photo
 * button. For new posts a timer keeps the date picker at the current time while the screen is
 * resumed, until the date is changed or the refresh is stopped.
 */
package com.weldato.famileo.app.post

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import androidx.appcompat.content.res.AppCompatResources
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.weldato.famileo.app.App
import com.weldato.famileo.app.crop.CropFormat
import com.weldato.famileo.app.post.data.PostData
import com.weldato.famileo.app.post.data.PostEditViewModel
import com.weldato.famileo.components.HelpDialog
import com.weldato.famileo.utils.AppPreferences
import com.weldato.famileo.utils.ImageLoader
import com.weldato.famileo.utils.SurrogateFilter
import com.weldato.famileo.utils.date.LocaleDateFormatter
import com.weldato.famileo.utils.getLatestDateForPads
import com.weldato.famileo.utils.mediumSize as setMediumSize
import com.weldato.famileo.utils.smallSize as setSmallSize
import app.navigation.closeKeyboard
import app.navigation.getPostData
import app.navigation.alertYesNo as showConfirmDialog
import app.navigation.showGenericErrorMessageAndFinish
import app.navigation.toast as showToast
import com.weldato.korian.R
import kotlinx.android.synthetic.main.activity_post.*
import java.io.File
import java.util.Date
import java.util.Timer
import java.util.TimerTask

class PostActivity : PostBaseActivity() {

    private lateinit var viewModel: PostEditViewModel

    override val cropMode = CropFormat.Post.value

    /**
     * A cancelled java.util.Timer cannot be scheduled again, so startTimer replaces this instance
     * each time instead of reusing it.
     */
    private var refreshTimer = Timer()

    /**
     * When permissions are denied, nothing is shown and the photo stays unchanged.
     */
    override fun onPermissionsGranted(granted: Boolean) {
        if (granted) showPhotoSourceDialog()
    }

    /**
     * The captured file goes to the view model, which will submit it, and into the on-screen
     * preview.
     */
    override fun onFileCaptured(file: File) {
        viewModel.attachFile(file)
        showPhoto(file.absolutePath)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A successful result for request 333 is passed unchanged to this screen's caller, and the
        // screen closes; any other result code shows an error with an action.
        if (requestCode == 333) {
            if (resultCode == Activity.RESULT_OK) {
                setResult(Activity.RESULT_OK, data)
                finish()
            } else showErrorWithAction()
        }
    }

    override fun onBackPressed() {
        // Back leaves at once only when nothing would be lost; an ongoing submit, edited text or
        // an attached file asks for confirmation first.
        if (!viewModel.isSubmitting() && !viewModel.textChanged && !viewModel.fileAttached) {
            super.onBackPressed()
        } else {
            // A positive id means an existing post, the same test that picks the edit title, so it
            // gets the edit-cancel wording.
            val id = if (viewModel.postData.id > 0)
                R.string.generic_confirm_cancellation
            else
                R.string.new_message_confirm_cancel
            showConfirmDialog(message = getString(id), yesCallback = { super.onBackPressed() })
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        inflateContent(R.layout.activity_post)
        initViewModel()
        // Without post data the screen is finishing and has no view model to show.
        if (isFinishing) return
        populateViews()
        dismissLoader()
    }

    override fun onPause() {
        super.onPause()
        stopTimer()
    }

    override fun onResume() {
        super.onResume()
        resumeTimer()
    }

    override fun onRightButtonClick() {
        closeKeyboard()
        viewModel.onSubmit()
    }

    fun initViewModel() {
        val data = intent.getPostData()
        if (data != null) {
            viewModel = ViewModelProvider(this, PostViewModelFactory(data))
                .get(PostEditViewModel::class.java)
            observeValidation(viewModel)
        } else showGenericErrorMessageAndFinish()
    }

    fun resumeTimer() {
        // The clock refresh runs only for new posts, never during a submit, while the user has the
        // date dialog open, or once the refresh has been stopped.
        if (viewModel.postData.id <= 0 && !viewModel.isSubmitting() && !date_picker.isPickingDate && !viewModel.isDateRefreshStopped()) {
            startTimer()
        }
    }

    fun stopTimer() {
        refreshTimer.cancel()
    }

    /**
     * Resets the date picker to the current time every minute.
     */
    private fun startTimer() {
        stopTimer()
        // The new timer is stored before scheduling so that a later stopTimer cancels this one and
        // not an older one.
        val timer = Timer().also { refreshTimer = it }
        try {
            // A delay of 0 and a period of 60000 ms reset the picker at once and then every
            // minute; TimerTask runs on the timer's own thread, so the view is touched only
            // through runOnUiThread.
            timer.schedule(object : TimerTask() {
                override fun run() {
                    runOnUiThread {
                        resetDatePicker()
                    }
                }
            }, 0, 60000)
        } catch (e: Exception) {
        }
    }

    /**
     * The flag lives in the view model, so a later pause and resume does not start the timer
     * again.
     */
    fun stopDateRefresh() {
        viewModel.setDateRefreshStopped(true)
        stopTimer()
    }

    fun populateViews(postByMonthMode: Boolean = false) {
        if (postByMonthMode) viewModel.resetDate()

        val data = viewModel.postData

        hideMenuRecycler()
        val titleTextId = if (data.id > 0) R.string.new_message_edition_title else R.string.new_message_new_title
        setActionBarTitle(getString(titleTextId))

        updateConfirmLabel()

        dateLabel.setMediumSize()
        // The latest existing date for the chosen pads, or now if there is none, becomes both the
        // picker's minimum and the limit quoted in the help text.
        val initialDate = getInitialDate()
        viewModel.onDateChanged(initialDate)
        setupDateInfoButton(initialDate)
        setupDatePicker(initialDate)

        setupMessageField()
        counter.setSmallSize()
        setupPhoto()
        setupPrivateSwitch()
        photoButton.visibility = if (data.modeSharing) View.GONE else View.VISIBLE

        observeMessageState()
    }

    private fun getInitialDate(): Date {
        // In sharing mode every selected pad counts; otherwise only the pad saved as current in
        // the preferences.
        val padIds = if (viewModel.postData.modeSharing) {
            viewModel.postData.padIds
        } else listOf(AppPreferences().currentPadId)

        return getLatestDateForPads(padIds) ?: Date()
    }

    private fun setupDateInfoButton(minDate: Date) {
        date_info.setOnClickListener {
            HelpDialog(
                this,
                getString(R.string.generic_help),
                getString(R.string.new_message_date_info) + "\n\n"
                    + getString(R.string.new_message_date_info_limit, LocaleDateFormatter.createMediumDate().format(minDate), LocaleDateFormatter.createShortTime().format(minDate))
            ).show()
        }
        // Once the user has set a date, the help button is hidden and the picker is locked (see
        // setupDatePicker).
        if (viewModel.dateChanged) date_info.visibility = View.GONE
    }

    private fun setupDatePicker(minDate: Date) {
        date_picker.min = minDate

        val postDate = viewModel.postData.date
        if (postDate != null) date_picker.setDate(postDate)
        if (viewModel.dateChanged) date_picker.disable()

        // Every date the picker emits, including the timer's resets to now, is copied into the
        // view model.
        date_picker.date.observe(this, Observer {
            viewModel.setDate(it)
        })
    }

    private fun setupMessageField() {
        message.setMediumSize()
        message.setText(viewModel.postData.text)
        message.requestFocus()
        // The watcher is added after setText, so loading the saved text does not count as a user
        // edit.
        message.addTextChangedListener(MessageTextWatcher(message, this))
    }

    private fun observeMessageState() {
        viewModel.getFormState().observe(this, Observer<PostEditViewModel.StateForm> {
            // The filters are rebuilt on each form state because the maximum length can change;
            // the length filter blocks typing past it.
            message.filters = arrayOf<InputFilter>(
                SurrogateFilter(),
                InputFilter.LengthFilter(it.nbCharactersMax)
            )
            counter.text = it.nbCharactersRemaining.toString()
            setSendEnabled(it.imageButtonEnabled)
        })
    }

    private fun setupPhoto() {
        // A newly captured file takes precedence over the image the post already had.
        val path = viewModel.postData.file?.absolutePath ?: viewModel.postData.image
        if (path != null) showPhoto(path)
        delete_photo.setOnClickListener { removePhoto() }
    }

    private fun removePhoto() {
        // Both photo sources that setupPhoto reads are cleared, so neither reappears.
        viewModel.setImage(null)
        viewModel.attachFile(null)
        photo.setImageDrawable(AppCompatResources.getDrawable(this, R.drawable.placeholder_image))
        photoLayout.visibility = View.GONE
    }

    private fun showPhoto(path: String) {
        ImageLoader.loadPost(photo, path, this)
        photoLayout.visibility = View.VISIBLE
    }

    private fun resetDatePicker() {
        date_picker.setDate(Date())
    }

    private fun setupPrivateSwitch() {
        switchPrivateMessage.setChecked(viewModel.postData.public)
        switchPrivateMessage.setOnClickListener { viewModel.setPublic(switchPrivateMessage.isChecked) }
        switchPrivateMessage.visibility = View.VISIBLE
    }

    private fun setSendEnabled(isEnabled: Boolean) {
        // Only the photo button is affected: its colour follows the flag, and the listener
        // captures the flag, so while disabled a tap shows a toast instead of the photo picker.
        photoButton.setColor(isEnabled)
        photoButton.setOnClickListener {
            if (isEnabled) showPhotoPickerIfPermitted() else
                showToast(getString(R.string.new_message_too_long_android, 300))
        }
    }

    private fun updateConfirmLabel() {
        // Editing shows validate, a pad choice still to make shows next, and otherwise the post is
        // published directly.
        val id = when {
            viewModel.postData.id > 0 -> R.string.generic_validate
            viewModel.selectPadsNeeded -> R.string.generic_next
            else -> R.string.new_message_publish
        }
        showRightTextButton(getString(id))
    }

    class MessageTextWatcher(
        private val editText: EditText,
        private val activity: PostActivity
    ) : TextWatcher {

        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}

        /**
         * Pasting "a\nb" becomes "a b"; setText fires this method again, but the second pass finds
         * no newline and stops, and the cursor is then moved to the end because setText resets it.
         */
        override fun afterTextChanged(editable: Editable) {
            // The message is kept on a single line
            if (editText.text.toString().contains("\n")) {
                editText.setText(editText.text.toString().replace("\n", " "))
                editText.setSelection(editText.length())
            }
            // The view model receives the text only after newlines have been removed.
            activity.viewModel.onTextChanged(editText.text.toString())
        }
    }

    /**
     * Ignores modelClass and always builds a PostEditViewModel over the shared pad repository and
     * the intent's post data.
     */
    class PostViewModelFactory(private val postData: PostData) :
        ViewModelProvider.Factory {
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel?> create(modelClass: Class<T>): T =
            PostEditViewModel(App.cache.padRepository, postData) as T
    }
}
