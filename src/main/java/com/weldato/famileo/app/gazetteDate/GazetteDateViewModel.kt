/*
 * Holds the formula passed in and the current pad. It exposes display data through formulaLiveData
 * and the progress of the set-formula request through actionLiveData. setFormula first publishes a
 * loading state. On success it publishes a success message with ok set, while a failed call or a
 * missing pad goes through emitError.
 */
package com.weldato.famileo.app.gazetteDate

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.weldato.famileo.app.App
import com.weldato.famileo.app.PostViewModel
import com.weldato.famileo.service.FormulaResponse
import com.weldato.famileo.utils.requestBody as toPlainTextRequestBody
import com.weldato.korian.R
import com.uber.autodispose.autoDispose
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class GazetteDateViewModel(
    private val formula: FormulaResponse
) : PostViewModel() {

    // region Data

    data class StateData(
        val formulaName: String = "",
        val gazetteDates: List<String> = listOf(),
        val padName: String = ""
    )

    /**
     * The defaults describe a request in progress, so StateAction() alone means loading.
     */
    data class StateAction(
        val loading: Boolean = true,
        val messageResourceId: Int? = null,
        val ok: Boolean = false
    )

    /**
     * Looked up once; if it is null, setFormula fails at once.
     */
    private val pad = App.cache.padRepository.findCurrent()
    private val formulaState = MutableLiveData<StateData>()
    private val actionState = MutableLiveData<StateAction>()

    val formulaLiveData: LiveData<StateData>
        get() = formulaState

    val actionLiveData: LiveData<StateAction>
        get() = actionState

    init {
        // Filled at construction so the screen has data as soon as it observes; missing fields
        // fall back to empty values.
        formulaState.value = StateData(formula.name.orEmpty(), formula.gazetteDates.orEmpty(), pad?.padName ?: "")
    }

    // endregion

    // region API

    fun setFormula(gazetteDate: String) {
        // Setting a value first is what lets emitError copy it; without it the copy would be null.
        actionState.value = StateAction()

        pad?.let {
            apiService.setFormula(
                it.padId,
                formula.id,
                gazetteDate.toPlainTextRequestBody()
            )
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .autoDispose(this)
                .subscribe({ _ ->
                    actionState.value = StateAction(messageResourceId = R.string.subscription_formula_success, ok = true)
                }, {
                    emitError()
                })
        } ?: emitError()
    }

    private fun emitError() {
        // Copies the current state, so loading turns off and the generic message replaces any
        // earlier one while ok keeps its value.
        actionState.value = actionState.value?.copy(loading = false, messageResourceId = R.string.generic_error_message)
    }

    // endregion
}
