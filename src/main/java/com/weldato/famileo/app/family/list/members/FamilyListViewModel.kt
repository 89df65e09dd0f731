/*
 * Fetches the family members of the current pad, leaves out the current user in transfer mode,
 * sorts them by accent-stripped name and publishes everything through one State LiveData.
 * loadFamily resets the state, and FamilyFetchCallback then stores the sorted list in members and
 * emits it. filterMembers, selectIndex and updateState build new states by copying the current
 * one, so they rely on loadFamily having set a value first. While registered, a Realm change
 * listener re-runs loadFamily, and deleteSubscription replaces the state with a success message.
 */
package com.weldato.famileo.app.family.list.members

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.model.Member
import app.navigation.name
import app.navigation.simplify
import app.navigation.withoutAccent
import com.weldato.famileo.app.App
import com.weldato.famileo.app.PostViewModel
import com.weldato.famileo.app.family.list.members.FamilyMemberAdapter.Mode
import com.weldato.famileo.service.FamilyMemberResponse
import com.weldato.famileo.service.FamilyMembersResponse
import com.weldato.famileo.utils.AppPreferences
import com.weldato.korian.R
import com.uber.autodispose.AutoDispose
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import io.realm.OrderedRealmCollectionChangeListener
import io.realm.RealmResults

class FamilyListViewModel(mode: Mode) : PostViewModel() {
    private val stateMutable = MutableLiveData<State>()
    val state: LiveData<State> get() = stateMutable
    /**
     * Any change to pads reloads the whole list using the mode given at construction. It only
     * fires between registerObserver and unregisterObserver.
     */
    private val stateObserver = OrderedRealmCollectionChangeListener<RealmResults<Member>> { _, _ -> loadFamily(mode) }
    fun registerObserver() = pads.addChangeListener(stateObserver)
    fun unregisterObserver() = pads.removeChangeListener(stateObserver)
    /**
     * Holds the full sorted list from the last fetch. filterMembers always filters this list, not
     * the displayed subset, so narrowing a query and then widening it brings members back.
     */
    private var members: List<FamilyMemberResponse> = emptyList()
    /**
     * Copies the current state, and calling it without a message clears any earlier one. If no
     * state has been set yet, null is posted.
     */
    private fun updateState(loading: Boolean = true, messageResourceId: Int? = null) = stateMutable.setValue(
        stateMutable.value?.copy(loading = loading, messageResourceId = messageResourceId)
    )
    private fun showGenericError() = updateState(loading = false, messageResourceId = R.string.generic_error_message)

    init {
        loadFamily(mode)
    }

    fun selectIndex(index: Int) = stateMutable.setValue(
        stateMutable.value?.copy(index = index, messageResourceId = null)
    )

    fun loadFamily(mode: Mode) {
        // In transfer mode the current user is left out of the list
        val currentUserId = when (mode) {
            Mode.TRANSFER -> AppPreferences().currentUserId
            else -> -1L
        }
        // Resetting here shows loading with an empty list and clears the selection and filter
        // while the request is in flight.
        stateMutable.setValue(State())
        App.cache.padRepository.findCurrent()?.let { pad ->
            apiService.getFamilyMembers(pad.padId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .`as`(AutoDispose.autoDisposable(this))
                .subscribe(FamilyFetchCallback(pad, this, currentUserId), { showGenericError() })
        } ?: showGenericError()
    }

    fun deleteSubscription(id: Long, platform: Long) {
        updateState(loading = true)
        apiService.changeManager(platform, id)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .`as`(AutoDispose.autoDisposable<Any>(this))
            .subscribe({ stateMutable.setValue(State(ok = true, messageResourceId = R.string.subscription_payment_management_success)) }, { showGenericError() })
    }

    fun filterMembers(string: String) = stateMutable.setValue(
        stateMutable.value?.copy(
            familyMembers = members.filter {
            // An empty query matches every name and sets isFiltered to false. index goes back to
            // -1 because list positions shift.
            it.name.simplify().contains(string.simplify())
        }, isFiltered = string.isNotEmpty(), index = -1
        )
    )

    private class FamilyFetchCallback(
        private val pad: Member,
        private val viewModel: FamilyListViewModel,
        private val currentUserId: Long
    ) :
        Consumer<FamilyMembersResponse> {

        override fun accept(padMembers: FamilyMembersResponse) {
            // A missing list becomes empty. Outside transfer mode currentUserId is -1, so only
            // members whose userId is -1 are dropped.
            viewModel.members = padMembers.familyMembers.orEmpty()
                .filter { it.userId != currentUserId }
                .sortedWith(NameComparator())
            viewModel.stateMutable.setValue(State(loading = false, pad = pad, familyMembers = viewModel.members))
        }

        private class NameComparator : Comparator<FamilyMemberResponse> {
            override fun compare(first: FamilyMemberResponse, second: FamilyMemberResponse): Int =
                compareValues(first.name.withoutAccent(), second.name.withoutAccent())
        }
    }

    /**
     * An index of -1 means nothing is selected, and ok marks a successful change of manager.
     */
    data class State(
        val loading: Boolean = true,
        val pad: Member? = null,
        val familyMembers: List<FamilyMemberResponse> = emptyList(),
        val isFiltered: Boolean = false,
        val index: Int = -1,
        val messageResourceId: Int? = null,
        val ok: Boolean = false
    )
}
