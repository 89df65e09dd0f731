/*
 * Turns the validation states a PostViewModel publishes into UI reactions: toasts for missing
 * input or errors, navigation to pad selection or cropping, and finishing with a result on
 * success. Subclasses call observeValidation with their view model. The observer handles each
 * non-null state once and then calls clearState, which sets the LiveData back to null. The
 * observer skips that null, so no state is processed twice.
 */
package com.weldato.famileo.app.post

import android.app.Activity
import android.content.Intent
import androidx.lifecycle.Observer
import app.navigation.goToCrop
import app.navigation.goToSelectPads
import app.navigation.putPostDataExtra
import app.navigation.putPostIsNewExtra
import app.navigation.toast as showToast
import com.weldato.famileo.app.BaseMenuActivity
import com.weldato.famileo.app.post.data.PostData
import com.weldato.famileo.app.post.data.PostViewModel
import com.weldato.famileo.app.post.data.PostViewModel.ValidationState
import com.weldato.famileo.app.post.data.PostViewModel.ValidationStatus
import com.weldato.korian.R

open class PostBaseActivity : BaseMenuActivity() {

    /**
     * Shows the validation toast in every case, but calls setResult with RESULT_OK only when
     * postData is non-null. With null, the activity just finishes.
     */
    private fun finishWithResult(postData: PostData?, status: ValidationStatus?) {
        showToast(getString(R.string.extension_validation))
        postData?.also {
            val result = Intent()
            result.putPostDataExtra(it)
            // The flag is true only for SuccessCreation, so SuccessUpdate sends false.
            result.putPostIsNewExtra(status == ValidationStatus.SuccessCreation)
            setResult(Activity.RESULT_OK, result)
        }
        finish()
    }

    protected fun observeValidation(viewModel: PostViewModel) {
        viewModel.getState().observe(
            this,
            Observer<ValidationState> { state ->
                state?.also {
                    // showErrorWithAction runs for every status except the two successes,
                    // including the navigation statuses and a null status. It runs before the
                    // status-specific branch below.
                    if (!listOf(
                            ValidationStatus.SuccessCreation,
                            ValidationStatus.SuccessUpdate
                        ).contains(state.status)
                    ) {
                        showErrorWithAction()
                    }
                    // A null status falls through to the else branch and shows the generic error
                    // toast.
                    when (state.status) {
                        ValidationStatus.MissingText ->
                            showToast(getString(R.string.new_message_missing_message))
                        ValidationStatus.MissingPad ->
                            showToast(getString(R.string.extension_no_pad_selected))
                        ValidationStatus.GoToSelectPads ->
                            goToSelectPads(viewModel.getPostData())
                        ValidationStatus.GoToCrop ->
                            goToCrop(viewModel.getPostData().image as String)
                        ValidationStatus.SuccessCreation,
                        ValidationStatus.SuccessUpdate ->
                            finishWithResult(state.postData, state.status)
                        ValidationStatus.FailureDate -> {
                            showToast(getString(R.string.new_message_invalid_date_error))
                            // After the date error, pads are updated. Only when this activity is a
                            // PostActivity are its views repopulated in the callback.
                            viewModel.updatePads {
                                (this as? PostActivity)?.populateViews(true)
                            }
                        }
                        else -> showToast(getString(R.string.new_message_new_error))
                    }
                    // Resetting to null makes each state one-shot, because the state?.also guard
                    // above ignores the null value.
                    viewModel.clearState()
                }
            }
        )
    }
}
