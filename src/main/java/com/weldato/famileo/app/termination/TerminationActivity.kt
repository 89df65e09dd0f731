/*
 * Lets the user end the current pad subscription by picking a reason, optionally adding a comment,
 * and confirming. onCreate needs both a current pad and a current structure from the cache, and
 * only then creates the view model and watches the spinner. The view model's state drives the
 * screen: it fills the spinner, toggles the loader, shows toasts and closes the activity. Each
 * spinner pick rebinds the submit button, whose click asks for confirmation before calling
 * terminate.
 */
package com.weldato.famileo.app.termination

import android.os.Bundle
import android.view.View
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import app.model.Member
import app.navigation.alertYesNo
import app.navigation.getStringNullable
import app.navigation.showGenericErrorMessage
import app.navigation.toast as showToast
import com.weldato.famileo.app.App
import com.weldato.famileo.app.BaseMenuActivity
import com.weldato.famileo.service.TerminationReasonResponse
import com.weldato.korian.R
import kotlinx.android.synthetic.main.activity_termination.*

class TerminationActivity : BaseMenuActivity() {
    private var subscription: Member? = null

    // The spinner keys are the reason objects themselves (see observeState), so a cast recovers
    // the selection, and any other key is ignored.
    private fun bindReason(key: Any?) {
        (key as? TerminationReasonResponse)?.let { reason ->
            editText.setText("")
            group.visibility = if (reason.isCommentPossible) View.VISIBLE else View.GONE
            // The listener is replaced on every pick, so a click always submits the most recently
            // picked reason.
            button.setOnClickListener {
                // The pad is read again on click, it may have changed since the reason was picked
                subscription?.let { member ->
                    alertYesNo(
                        title = null,
                        message = getString(R.string.subscription_termination_confirmation, member.padName),
                        yesCallback = {
                            viewModel.terminate(
                                reason.id,
                                member.padId,
                                editText.getStringNullable()
                            )
                        },
                        noCallback = null
                    )
                }
            }

            // The validate button is offered only once there is a reason to submit.
            makeRightTextButtonVisible()
        }
    }

    private fun observeState() {
        viewModel.getState().observe(this) { state ->
            when {
                // While loading, the form is hidden and the loader is shown. After a successful
                // terminate the state is still loading with ok set, so the form hides, the success
                // toast appears and the activity finishes.
                state.loading -> scrollView.visibility = View.GONE
                state.terminationReasons.isNotEmpty() -> {
                    spinnerReason.populate(
                        label = getString(R.string.subscription_termination_reason_placeholder),
                        keyValues = state.terminationReasons.associateWithTo(LinkedHashMap<Any, String>()) { it.name.orEmpty() }
                    )
                    scrollView.visibility = View.VISIBLE
                }
            }

            if (state.loading) showLoader() else dismissLoader()

            state.messageResourceId?.let { id ->
                showToast(getString(id))
            }

            if (state.ok) finish()
        }
    }

    override fun onRightButtonClick() {
        // The action bar's validate button goes through the same confirmation as the form button.
        button.performClick()
    }

    fun initViewModel() {
        viewModel = ViewModelProvider(this).get(TerminationViewModel::class.java)
        observeState()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        inflateContent(R.layout.activity_termination)

        setActionBarTitle(getString(R.string.subscription_termination_title))
        showRightTextButton(getString(R.string.generic_validate))

        hideActionBarRightButton()
        dismissLoader()

        subscription = App.cache.padRepository.findCurrent()

        subscription?.let { member ->
            App.cache.structureRepository.findCurrent()?.let { me ->
                textViewMain.text = getString(
                    R.string.subscription_termination_description,
                    me.firstname,
                    member.padName
                )

                initViewModel()

                // This is registered after initViewModel, so bindReason never reaches the lateinit
                // view model before it is set.
                spinnerReason.key.observe(this, Observer { bindReason(it) })
            } ?: showGenericErrorMessage()
        } ?: showGenericErrorMessage()
    }

    private lateinit var viewModel: TerminationViewModel

}
