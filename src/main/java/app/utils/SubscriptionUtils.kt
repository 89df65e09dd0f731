/*
 * Derives subscription facts for a Member: channel country, next payment date, kitty, gift
 * eligibility and validity. The date helpers parse ISO strings with IsoDateFormatter.
 */
package app.utils

import android.os.Build
import app.model.Member
import com.weldato.famileo.utils.date.IsoDateFormatter
import java.util.Date

val Member.channelCountry: String? get() = this.channel?.country

/**
 * A payment date in the past, or one that parses to null, is replaced by the current time, so the
 * result is never earlier than now.
 */
val Member.datePayment: Date
    get() {
        val now = Date()
        val paymentDate = IsoDateFormatter.createIsoDateTime().parse(subscription?.nextPaymentDate)
        return if (paymentDate != null && paymentDate.before(now)) now else (paymentDate ?: now)
    }

fun Member.hasKitty() = this.subscription?.moneyBox != null

/**
 * Gifts need another member, at least one shop and API 22 or later.
 */
fun Member.isCandidateForGift() =
        !this.isUser() && !shops.isNullOrEmpty() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1

fun Member.isUser() = this.isCurrentUser == 1.toShort()

/**
 * Valid with no cancellation date, or one still in the future. If parsing yields null, the
 * fallback 0 is not above 0, so the subscription counts as invalid.
 */
fun Member.isValidSubscription(): Boolean {
    return subscription?.canceledAt == null ||
            (subscription?.canceledAt?.let { IsoDateFormatter.createIsoDateTime().parse(it) }?.compareTo(Date()) ?: 0) > 0
}
