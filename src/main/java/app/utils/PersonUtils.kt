/*
 * Account helpers for a display name and subscription manager checks.
 */
package app.utils

import app.model.Account
import app.model.Member

fun Account.fullName() = "$firstname $lastname"

/**
 * False when the member or its subscription is null, unless userId itself is null.
 */
fun Account.isSubscriptionManager(member: Member?): Boolean {
    return member?.subscription?.managerUserId == userId
}
