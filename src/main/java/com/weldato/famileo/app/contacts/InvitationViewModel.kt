/*
 * Loads the invitation texts for the current pad: an email subject and body, and an SMS message.
 * Sponsor mode asks the API for the affiliate email and SMS texts. Otherwise it asks for the
 * invitation email and builds the SMS locally from cached pad and member data. Results land in the
 * public fields on the main thread, and failures are ignored.
 */
package com.weldato.famileo.app.contacts

import com.weldato.famileo.app.App
import com.weldato.famileo.app.PostViewModel
import com.weldato.famileo.utils.AppPreferences
import com.weldato.korian.R
import com.uber.autodispose.AutoDispose
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

class InvitationViewModel(private val sponsor: Boolean) : PostViewModel() {
    var email : String? = null
    var phone : String? = null
    var smsContent = ""
    private var userId: Long = 0

    /**
     * userId must be read before initData, since both requests send it.
     */
    init {
        userId = AppPreferences().currentPadId
        initData()
    }

    private fun initData() {
        fetchEmail()
        prepareSmsContent()
    }

    private fun fetchSponsors() {
        val invitationSingle = apiService.getAffiliateSmsText(userId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .`as`(AutoDispose.autoDisposable(this))

        invitationSingle.subscribe(Consumer {
            it.content?.let {
                smsContent = it
            }
        }, SponsorErrorConsumer)
    }

    private fun fetchEmail() {
        // The response subject goes into email and its content into phone. On error both stay
        // null.
        val invitationSingle = (if (sponsor) {
            apiService.getAffiliateEmailText(userId)
        } else {
            apiService.getInvitationEmailText(userId)
        })
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .`as`(AutoDispose.autoDisposable(this))

        // The subscription is bound to this view model through AutoDispose, so a late reply after
        // disposal is dropped.
        invitationSingle.subscribe(Consumer {
            email = it.subject
            phone = it.content
        }, EmailErrorConsumer)
    }

    /**
     * Sponsor text comes asynchronously, so smsContent stays empty until the reply arrives.
     * Non-sponsor text is ready at once.
     */
    private fun prepareSmsContent() {
        if(sponsor) {
            fetchSponsors()
        } else {
            val context = App.instance
            val cache = App.cache
            val pad = cache.padRepository.findCurrent()
            val member = cache.structureRepository.findCurrent()
            // Fills the template from cached records. A missing pad or member still passes its
            // values, as null.
            smsContent = context.getString(R.string.contacts_sms_content, member?.firstname, context.getString(R.string.app_name), pad?.padName, pad?.invitationUrl)
        }
    }

    /**
     * Errors are swallowed, so smsContent keeps its previous value.
     */
    private object SponsorErrorConsumer : Consumer<Throwable> {
        override fun accept(throwable: Throwable) { }
    }

    private object EmailErrorConsumer : Consumer<Throwable> {
        override fun accept(throwable: Throwable) { }
    }
}
