/*
 * Shows the formulas from FormulaViewModel's state and finishes with RESULT_OK once a change
 * succeeds, either here or on the gazette date screen. The view model receives the country and
 * current formula id of the pad read from the cache when the activity object is built. Taps go to
 * selectIndex. The validate button either saves at once or first asks for a gazette date.
 */
package com.weldato.famileo.app.formula

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import app.navigation.goToGazetteDate
import app.navigation.toast as showToast
import app.utils.datePayment
import com.weldato.famileo.app.App
import com.weldato.famileo.app.BaseMenuActivity
import com.weldato.famileo.utils.AppPreferences
import com.weldato.famileo.utils.getCountryOrDefault
import com.weldato.korian.R
import kotlinx.android.synthetic.main.activity_formula.*
import java.util.Date

/**
 * Lists the formulas offered for the current pad's country and changes the subscription to the
 * chosen one. A formula with another gazette periodicity first asks for its first gazette date.
 */
class FormulaActivity : BaseMenuActivity(), FormulaAdapter.OnSelectListener {

    private lateinit var viewModel: FormulaViewModel
    /**
     * Read once, when the activity object is created. Without a pad the view model still gets
     * getCountryOrDefault's result and a null formula id.
     */
    private val pad = App.cache.padRepository.findCurrent()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        inflateContent(R.layout.activity_formula)
        setActionBarTitle(getString(R.string.subscription_formula_change_formula))
        formulaRecycler.layoutManager = LinearLayoutManager(this)
        setupViewModel()
    }

    private fun setupViewModel() {
        // ViewModelProvider keeps the same instance across configuration changes, so these
        // constructor arguments are used only on first creation.
        viewModel = ViewModelProvider(this, object : ViewModelProvider.Factory {
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(modelClass: Class<T>): T =
                FormulaViewModel(getCountryOrDefault(pad, this@FormulaActivity), pad?.subscription?.formulaId) as T
        }).get(FormulaViewModel::class.java)

        // Any non-loading state dismisses the loader, and a message is toasted whenever the state
        // carries one. An ok state ends the screen before any list is drawn.
        viewModel.getState().observe(this, Observer { state ->
            if (state.loading) showEmptyStateSimple() else dismissLoader()
            state.messageResourceId?.let { showToast(getString(it)) }
            if (state.ok) {
                setResult(Activity.RESULT_OK)
                finish()
            } else if (state.formulas.isNotEmpty()) {
                showFormulas(state)
            }
        })
    }

    private fun showFormulas(state: FormulaViewModel.State) {
        // The adapter is built once with the first list and reused afterwards, so later states
        // only change the selected index and redraw. Date() is passed when the pad has no payment
        // date.
        val adapter = formulaRecycler.adapter as? FormulaAdapter
            ?: FormulaAdapter(this, state.formulas, pad?.datePayment ?: Date(), this)
                .also { formulaRecycler.adapter = it }
        adapter.setSelectedIndex(state.index)
        adapter.notifyDataSetChanged()
        showRightTextButton(getString(R.string.generic_validate))
    }

    override fun onSelect(position: Int) {
        viewModel.selectIndex(position)
    }

    override fun onRightButtonClick() {
        // Returns silently when there is no state yet or the index is outside the list.
        val state = viewModel.getState().value ?: return
        val formula = state.formulas.getOrNull(state.index) ?: return
        // The gazette date step needs both a periodicity different from the current subscription
        // and a non-empty list of dates. Without a pad the comparison is against null, so any
        // non-null periodicity counts as different.
        if (formula.gazettePeriodicity != pad?.subscription?.gazettePeriodicity && !formula.gazetteDates.isNullOrEmpty()) {
            goToGazetteDate(formula)
        } else {
            viewModel.saveFormula(formula.id, AppPreferences().currentPadId)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The gazette date screen has already changed the formula.
        if (requestCode == 123 && resultCode == Activity.RESULT_OK) {
            setResult(Activity.RESULT_OK)
            finish()
        }
    }
}
