package com.weldato.famileo.app.contacts

import com.weldato.famileo.app.App
import com.weldato.famileo.app.PostViewModel
import com.weldato.famileo.utils.AppPreferences
import com.weldato.korian.R

/**
 * sponsor picks both the invitation endpoint and where the SMS text comes from.
 */
class InvitationViewModel(private val sponsor: Boolean) : PostViewModel() {
    var email : String? = null
    var phone : String? = null
    var smsContent = ""
    private var userId: Long = 0

    /**
     * userId must be set before initData, because every request uses it.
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
        val invitationSingle = apiService.fetchSponsors(userId)
            .i(g.a.x.a.a())
            .g(g.a.q.b.a.a())
            .c(e.f.a.d_2.a(this))

        invitationSingle.b(g.a.t.d_2 {
            it.content?.let {
                smsContent = it
            }
        }, SponsorErrorConsumer)
    }

    private fun fetchEmail() {
        val invitationSingle = (if (sponsor) {
            apiService.fetchSponsorInvitation(userId)
        } else {
            apiService.fetchMemberInvitation(userId)
        })
            .i(g.a.x.a.a())
            .g(g.a.q.b.a.a())
            .c(e.f.a.d_2.a(this))

        // subject is stored as email and content as phone. Both stay null until this succeeds, and
        // on failure they stay null.
        invitationSingle.b(g.a.t.d_2 {
            email = it.subject
            phone = it.content
        }, EmailErrorConsumer)
    }

    /**
     * Sponsor text arrives from the server and stays empty on failure or null content. Otherwise
     * it is formatted locally, and missing cached values are passed as null.
     */
    private fun prepareSmsContent() {
        if(sponsor) {
            fetchSponsors()
        } else {
            val context = App.instance
            val cache = App.cache
            val pad = cache.currentPad.get()
            val member = cache.currentMember.get()
            smsContent = context.getString(R.string.contacts_sms_content, member?.firstname, context.getString(R.string.app_name), pad?.padName, pad?.invitationUrl)
        }
    }

    private object SponsorErrorConsumer : g.a.t.d_2<Throwable> {
        override fun b(throwable: Throwable) { }
    }

    private object EmailErrorConsumer : g.a.t.d_2<Throwable> {
        override fun b(throwable: Throwable) { }
    }
}
