package com.weldato.famileo.app.params.contactUs

import androidx.lifecycle.LiveData
import androidx.lifecycle.t
import app.core.storage.cache.PadRepository
import app.model.Address
import com.weldato.famileo.app.PostViewModel
import com.weldato.famileo.service.ContactUsReasonResponse
import com.weldato.famileo.utils.AppPreferences
import com.weldato.famileo.utils.toPlainTextRequestBody
import com.uber.autodispose.AutoDispose
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

class ContactUsViewModel(padDao: PadRepository) : PostViewModel() {

	data class ViewData(val reasons: List<ContactUsReasonResponse>, val padName: String, val channel: Address)
	enum class ReportStatus {
		MissingReason, MissingComment, Success, Failure
	}

	private val viewData = t<ViewData?>()
	private val selectedReasonData = t<ContactUsReasonResponse>()
	private val statusData = t<ReportStatus?>()
	val value: LiveData<ViewData?>
		get() = viewData
	val selectedReason: LiveData<ContactUsReasonResponse>
		get() = selectedReasonData
	val status: LiveData<ReportStatus?>
		get() = statusData

	/**
	 * With no current pad, reasons are never requested and the view data is set to null at once,
	 * so the screen gets an empty state.
	 */
	init {
		padDao.findCurrent()?.let { child ->
			loadReasons(child.padName, child.channel)
		} ?: viewData.m(null)
	}

	fun clearStatus() {
		statusData.m(null)
	}

	fun setSelectedReason(reason: ContactUsReasonResponse) {
		selectedReasonData.m(reason)
	}

	/**
	 * The reason is checked first, so a missing reason wins when both are missing. Only a null
	 * comment counts as missing; an empty string is still sent.
	 */
	fun submit(comment: String?) {
		val missingReason = selectedReasonData.d()
		if (missingReason == null) {
			statusData.m(ReportStatus.MissingReason)
		} else if (comment != null) {
			submitReport(missingReason.id, comment)
		} else {
			statusData.m(ReportStatus.MissingComment)
		}
	}

	private fun loadReasons(padName: String, channel: Address?) {
		apiService
			.getCancelReasons()
			.i(Schedulers.a())
			.g(AndroidSchedulers.mainThread())
			.`as`(AutoDispose.autoDisposable(this))
			.subscribe(Consumer {
				// Without a channel there is nothing to show
				viewData.m(channel?.let { c -> ViewData(it, padName, channel = c) })
			}, Consumer {
				// A failed load ends in the same null state as a missing pad or channel.
				viewData.m(null)
			})
	}

	private fun submitReport(reasonId: Int, comment: String) {
		apiService
			.contactUs(AppPreferences().getToken(), reasonId, comment.toPlainTextRequestBody())
			.i(Schedulers.a())
			.g(AndroidSchedulers.mainThread())
			.`as`(AutoDispose.autoDisposable(this))
			.subscribe(Consumer {
				statusData.m(ReportStatus.Success)
			}, Consumer {
				// Every error maps to Failure and its cause is dropped.
				statusData.m(ReportStatus.Failure)
			})
	}
}
