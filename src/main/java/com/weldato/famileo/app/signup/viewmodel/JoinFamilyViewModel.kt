/*
 * Backs joining a family: relationship options load on creation, and joinFamily then submits a
 * family code with a chosen relationship. Everything is published through one State holding a
 * loading flag, an optional message resource, the options and the pad returned by a successful
 * join. updateState resets loading, message and pad at the start of a join or on an error.
 * clearMessage lets the screen drop a message or pad it has already handled.
 */
package com.weldato.famileo.app.signup.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.model.Member
import app.model.Option
import com.weldato.famileo.app.PostViewModel
import com.weldato.famileo.app.joinFamily.invite.JoinInfo
import com.weldato.famileo.service.ApiError
import com.weldato.korian.R
import com.uber.autodispose.autoDispose as autoDisposable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.net.HttpURLConnection

internal class JoinFamilyViewModel : PostViewModel() {
    private val state = MutableLiveData<State>()

    val stateLiveData: LiveData<State>
        get() = state

    /**
     * The initial State must exist before loadRelationships runs, since every later update copies
     * state.value and is skipped when it is null.
     */
    init {
        state.value = State()
        loadRelationships()
    }

    data class State(
        val loading: Boolean = true,
        val messageResourceId: Int? = null,
        val relationships: List<Option> = listOf(),
        val pad: Member? = null
    )

    private fun loadRelationships() {
        apiService.getRelationships()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .autoDisposable(this)
            .subscribe({
                // A fresh State ends loading and clears any message; a null list from the response
                // becomes an empty list.
                state.value = State(loading = false, relationships = it.relationships.orEmpty())
            }, {
                postErrorMessage()
            })
    }

    private fun postErrorMessage(messageResourceId: Int = R.string.generic_error_message) {
        updateState(false, messageResourceId)
    }

    /**
     * Leaves loading and relationships untouched, so calling it mid-request does not hide the
     * progress indicator.
     */
    fun clearMessage() {
        state.value = state.value?.copy(pad = null, messageResourceId = null)
    }

    /**
     * With its defaults this marks the start of a request, setting loading to true and clearing
     * both message and pad. postErrorMessage passes false and a message resource.
     */
    private fun updateState(loading: Boolean = true, messageResourceId: Int? = null) {
        state.value = state.value?.copy(
            loading = loading,
            messageResourceId = messageResourceId,
            pad = null
        )
    }

    fun joinFamily(familyCode: String, relationship: String) {
        // Resetting first keeps a pad or message from an earlier attempt from being shown again
        // while this request runs.
        updateState()

        val data = JoinInfo(
            familyCode,
            relationship,
            null,
            false
        )
        // The request parameters come from data.toMap(), built from the code and relationship
        // typed by the user.
        apiService.joinFamily(data.toMap())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .autoDisposable(this)
            .subscribe({
                // Only pad is set, so loading and message keep the values updateState gave them
                // before the request; a non-null pad is how observers learn the join worked.
                state.value = state.value?.copy(
                    pad = it.pad
                )
            }, { error ->
                val resource = when (ApiError(error).statusCode) {
                    // 401, 409 and 404 each have their own message; every other status falls back
                    // to the generic message.
                    HttpURLConnection.HTTP_UNAUTHORIZED -> R.string.error_family_code_three_false_android
                    HttpURLConnection.HTTP_CONFLICT -> R.string.inscription_join_already_in_family
                    HttpURLConnection.HTTP_NOT_FOUND -> R.string.inscription_join_bad_code
                    else -> R.string.generic_error_message
                }
                // Ends loading, shows the chosen message and clears pad, so a failed join never
                // leaves a pad behind.
                postErrorMessage(resource)
            })
    }
}
