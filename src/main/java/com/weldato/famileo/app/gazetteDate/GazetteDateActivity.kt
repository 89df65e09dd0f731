/*
 * Lets the user pick the gazette date for the subscription formula passed in the intent. The view
 * model is built from that formula, and two observers then drive the UI. The formula observer
 * fills the title and date spinner and wires the validate button to a confirmation dialog that
 * calls setFormula. The action observer toggles the loader, shows result messages and closes the
 * screen with RESULT_OK on success. onCreate inflates the layout before setupViewModel because
 * both observers touch the layout's views.
 */
package com.weldato.famileo.app.gazetteDate

import android.app.Activity
import android.os.Bundle
import android.view.View
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import app.navigation.IntentExtra
import app.navigation.alertYesNo
import app.navigation.toast as showToast
import com.weldato.famileo.app.BaseMenuActivity
import com.weldato.famileo.service.FormulaResponse
import com.weldato.famileo.utils.date.IsoDateFormatter
import com.weldato.famileo.utils.date.LocaleDateFormatter
import com.weldato.korian.R
import kotlinx.android.synthetic.main.activity_gazette_date.*

class GazetteDateActivity : BaseMenuActivity() {

    // region ViewModel

    private lateinit var viewModel: GazetteDateViewModel

    fun setupViewModel() {
        viewModel = ViewModelProvider(this, object : ViewModelProvider.Factory {
            override fun <T : ViewModel> create(modelClass: Class<T>): T {
                // The factory runs only when no GazetteDateViewModel exists yet for this activity,
                // so the intent must carry a FormulaResponse under this key for this cast to
                // succeed.
                val formula = intent.getSerializableExtra(IntentExtra.Formula.key)
                        as FormulaResponse
                return (GazetteDateViewModel(formula) as T)
            }
        }).get(GazetteDateViewModel::class.java)

        observeFormula()
        observeState()
    }

    // endregion

    // region Observers

    private fun observeState() {
        viewModel.actionLiveData.observe(this, Observer { state ->
            val visibility = if (state.loading) View.GONE else View.VISIBLE
            rightTextButton.visibility = visibility
            content.visibility = visibility

            if (state.loading) {
                showLoader()
            } else {
                dismissLoader()
            }

            if (state.messageResourceId != null) {
                showToast(getString(state.messageResourceId))
            }

            if (state.ok) {
                // Tells the calling screen the formula was set before closing.
                setResult(Activity.RESULT_OK)
                finish()
            }
        })
    }

    private fun observeFormula() {
        viewModel.formulaLiveData.observe(this, Observer { data ->
            formulaName.text = getString(R.string.subscription_formula_date_content_title, data.formulaName)

            // Raw gazette date as key, localized date as label
            val dates = data.gazetteDates.associateWith {
                // Each ISO date-time string is parsed and reformatted as a medium date for
                // display.
                LocaleDateFormatter.createMediumDate().format(IsoDateFormatter.createIsoDateTime().parse(it)) as String
            }
            // Wrapping in LinkedHashMap keeps the spinner entries in the order of gazetteDates.
            date_spinner.populate(getString(R.string.subscription_formula_date_title), LinkedHashMap<Any, String>(dates))

            rightTextButton.setOnClickListener {
                // The spinner returns the map key, the raw date string, which is what the API
                // receives; with nothing selected it yields null and the missing-date toast.
                val gazetteDate = date_spinner.selectedKeyValue as? String
                if (gazetteDate != null) {
                    // The formula is only sent after the user confirms in a dialog that names the
                    // pad.
                    alertYesNo(message = getString(R.string.subscription_formula_detail_confirmation, data.padName),
                            yesCallback = { viewModel.setFormula(gazetteDate) })
                } else {
                    showToast(getString(R.string.subscription_formula_date_missing_date_error))
                }
            }

            showErrorWithAction()
            content.visibility = View.VISIBLE
        })
    }

    // endregion

    // region Lifecycle

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        inflateContent(R.layout.activity_gazette_date)
        setActionBarTitle(getString(R.string.subscription_formula_date_title))
        hideActionBarRightButton()
        // The button gets its label here but stays hidden until the action observer makes it
        // visible.
        showRightTextButton(getString(R.string.generic_validate))
        hideRightTextButton()
        dismissLoader()
        setupViewModel()
    }

    // endregion
}
