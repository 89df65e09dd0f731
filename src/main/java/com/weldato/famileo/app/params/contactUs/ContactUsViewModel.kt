/*
 * Backs a contact form. On creation it looks up the current pad, fetches a list of reasons and
 * publishes them through value, with the pad name and channel, or publishes null when a piece is
 * missing or the fetch fails. The screen stores the user's pick with setSelectedReason and then
 * calls submit, which checks the input and posts the report. The outcome arrives through status,
 * and clearStatus resets it so an observer that attaches again does not see the last outcome a
 * second time.
 */
package com.weldato.famileo.app.params.contactUs

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.core.storage.cache.PadRepository
import app.model.Address
import com.weldato.famileo.app.PostViewModel
import com.weldato.famileo.service.ContactUsReasonResponse
import com.weldato.famileo.utils.AppPreferences
import com.weldato.famileo.utils.requestBody
import com.uber.autodispose.AutoDispose
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

class ContactUsViewModel(padDao: PadRepository) : PostViewModel() {

	data class ViewData(val reasons: List<ContactUsReasonResponse>, val padName: String, val channel: Address)
	enum class ReportStatus {
		MissingReason, MissingComment, Success, Failure
	}

	private val viewData = MutableLiveData<ViewData?>()
	private val selectedReasonData = MutableLiveData<ContactUsReasonResponse?>()
	private val statusData = MutableLiveData<ReportStatus?>()
	val value: LiveData<ViewData?>
		get() = viewData
	val selectedReason: LiveData<ContactUsReasonResponse?>
		get() = selectedReasonData
	val status: LiveData<ReportStatus?>
		get() = statusData

	init {
		// The elvis branch runs only when no current pad is found, because loadReasons returns
		// Unit and so let never yields null once a pad exists.
		padDao.findCurrent()?.let { child ->
			loadReasons(child.padName.orEmpty(), child.channel)
		} ?: viewData.setValue(null)
	}

	fun clearStatus() {
		statusData.value = null
	}

	fun setSelectedReason(reason: ContactUsReasonResponse?) {
		selectedReasonData.value = reason
	}

	fun submit(comment: String?) {
		val missingReason = selectedReasonData.value
		// The reason is checked before the comment, so when both are missing the status is
		// MissingReason. An empty but non-null comment passes the check and is sent.
		if (missingReason == null) {
			statusData.value = ReportStatus.MissingReason
		} else if (comment != null) {
			submitReport(missingReason.id, comment)
		} else {
			statusData.value = ReportStatus.MissingComment
		}
	}

	private fun loadReasons(padName: String, channel: Address?) {
		// Both callbacks run on the main thread through observeOn, which the LiveData setValue
		// calls inside them need.
		apiService
			.getCancelReasons()
			.subscribeOn(Schedulers.io())
			.observeOn(AndroidSchedulers.mainThread())
			.`as`(AutoDispose.autoDisposable(this))
			.subscribe(Consumer {
				// Without a channel there is nothing to show
				viewData.value = channel?.let { c -> ViewData(it, padName, channel = c) }
			}, Consumer {
				viewData.value = null
			})
	}

	private fun submitReport(reasonId: Int, comment: String) {
		apiService
			.contactUs(AppPreferences().currentPadId, reasonId, comment.requestBody())
			.subscribeOn(Schedulers.io())
			.observeOn(AndroidSchedulers.mainThread())
			.`as`(AutoDispose.autoDisposable(this))
			.subscribe(Consumer {
				statusData.value = ReportStatus.Success
			}, Consumer {
				statusData.value = ReportStatus.Failure
			})
	}
}
