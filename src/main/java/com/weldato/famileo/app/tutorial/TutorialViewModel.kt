/*
 * Holds the tutorial's current step as LiveData, starting at 1. Each call moves it by one within 1
 * to maxStep + 1, and the activity treats maxStep + 1 as finished.
 */
package com.weldato.famileo.app.tutorial

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

class TutorialViewModel(private val maxStep: Int) : ViewModel() {

    /**
     * Equality and hash depend only on step, so two states with the same step compare equal.
     */
    class TutorialState(val step: Int = 1) {
        override fun equals(other: Any?): Boolean {
            return (this === other) || (other is TutorialState && this.step == other.step)
        }

        override fun hashCode(): Int {
            return step
        }

        override fun toString(): String {
            return "State(step=$step)"
        }
    }

    private val mutableStep = MutableLiveData<TutorialState>()
    val stepLiveData: LiveData<TutorialState> = mutableStep

    init {
        mutableStep.value = TutorialState()
    }

    fun goToPreviousStep() {
        // The value is set in init, so this block always runs. At step 1 it does nothing, so
        // swiping back on the first page has no effect.
        mutableStep.value?.let { state ->
            if (state.step > 1) {
                mutableStep.value = TutorialState(state.step - 1)
            }
        }
    }

    // May go one step past maxStep, which marks the tutorial as finished
    fun goToNextStep() {
        // With maxStep 4, calls advance 1 to 5. At 5 further calls change nothing.
        mutableStep.value?.let { state ->
            if (state.step < maxStep + 1) {
                mutableStep.value = TutorialState(state.step + 1)
            }
        }
    }

}
