/*
 * Makes a ViewModel an AutoDispose lifecycle scope. A behaviour subject starts at CREATED, and
 * onCleared pushes CLEARED, which ends every subscription bound to this scope. Binding after
 * clearing throws LifecycleEndedException through the corresponding-events mapping.
 */
package com.weldato.famileo.app.common.viewmodel

import androidx.lifecycle.ViewModel
import com.uber.autodispose.lifecycle.CorrespondingEventsFunction
import com.uber.autodispose.lifecycle.LifecycleEndedException
import com.uber.autodispose.lifecycle.LifecycleScopeProvider
import com.uber.autodispose.lifecycle.LifecycleScopes
import io.reactivex.CompletableSource
import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject

abstract class BaseViewModel : ViewModel(), LifecycleScopeProvider<BaseViewModel.ViewModelEvent> {

    enum class ViewModelEvent {
        CREATED, CLEARED
    }

    /**
     * Maps the CREATED start to the CLEARED end. Any other start means the view model is already
     * cleared.
     */
    private object CorrespondingEvents : CorrespondingEventsFunction<ViewModelEvent> {
        override fun apply(event: ViewModelEvent): ViewModelEvent {
            return when (event) {
                ViewModelEvent.CREATED -> ViewModelEvent.CLEARED
                else -> throw LifecycleEndedException("Cannot bind to ViewModel lifecycle after onCleared.")
            }
        }
    }

    private val lifecycleEvents: BehaviorSubject<ViewModelEvent> = BehaviorSubject.createDefault(ViewModelEvent.CREATED)

    override fun correspondingEvents(): CorrespondingEventsFunction<ViewModelEvent> {
        return CorrespondingEvents
    }

    override fun lifecycle(): Observable<ViewModelEvent> {
        // hide() stops callers from casting back to the subject and emitting events themselves.
        return lifecycleEvents.hide()
    }

    override fun onCleared() {
        // CLEARED is emitted before super.onCleared, so bound streams are disposed while the view
        // model is being cleared.
        lifecycleEvents.onNext(ViewModelEvent.CLEARED)
        super.onCleared()
    }

    /**
     * Never null here, because the subject is created with a default value.
     */
    override fun peekLifecycle(): ViewModelEvent? {
        return lifecycleEvents.value
    }

    override fun requestScope(): CompletableSource {
        return LifecycleScopes.resolveScopeFromLifecycle(this)
    }
}
