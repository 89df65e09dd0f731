/*
 * Loads the formulas for a country as soon as it is constructed and publishes everything through a
 * single State LiveData. Selecting a formula and saving one both replace that State, either with a
 * copy or with a new object. The fetch and the save run on the io scheduler and deliver their
 * results on the main thread. Both are tied to this model's lifecycle through autoDispose.
 */
package com.weldato.famileo.app.formula

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.weldato.famileo.app.PostViewModel
import com.weldato.famileo.service.FormulaResponse
import com.weldato.korian.R
import com.uber.autodispose.autoDispose
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class FormulaViewModel(country: String, formulaId: Long?) : PostViewModel() {
    private val state = MutableLiveData<State>()

    init {
        loadFormulas(country, formulaId)
    }

    fun getState(): LiveData<State> = state

    /**
     * When state.value is null the safe-call skips the update. loadFormulas sets State() first, so
     * the value is non-null from then on.
     */
    private fun updateState(loading: Boolean, messageResourceId: Int?) {
        state.value = state.value?.copy(
            loading = loading,
            messageResourceId = messageResourceId
        )
    }

    private fun showGenericError() = updateState(false, R.string.generic_error_message)

    fun saveFormula(formulaId: Long, padId: Long) {
        updateState(true, null)
        apiService.setFormula(padId, formulaId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .autoDispose(this)
            .subscribe({
                // A successful save replaces the whole state, so the formulas list and index go
                // back to their defaults and ok becomes true.
                state.value = State(
                    messageResourceId = R.string.subscription_formula_success,
                    ok = true
                )
            }, {
                showGenericError()
            })
    }

    fun selectIndex(i: Int) {
        // Clears any earlier message so it is not carried into the state with the new selection.
        state.value = state.value?.copy(
            index = i,
            messageResourceId = null
        )
    }

    fun loadFormulas(country: String, formulaId: Long?) {
        // Resets to the default State, which is loading with no formulas and index -1, before any
        // result arrives.
        state.value = State()
        // An empty country skips the request and shows the generic error straight away.
        if (country.isEmpty()) {
            showGenericError()
        } else {
            apiService.fetchFormulas(country)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .autoDispose(this)
                .subscribe({ formulas ->
                    if (formulas.isNotEmpty()) {
                        state.value = State(
                            loading = false,
                            formulas = formulas,
                            index = formulas.indexOfFirst { it.id == formulaId }
                        )
                    } else {
                        // An empty result is treated the same as a failed request.
                        showGenericError()
                    }
                }, {
                    showGenericError()
                })
        }
    }

    data class State(
        val loading: Boolean = true,
        val formulas: List<FormulaResponse> = emptyList(),
        val index: Int = -1,
        val messageResourceId: Int? = null,
        val ok: Boolean = false
    )
}
