/*
 * Holds the values gathered for sign-up as one mutable record. Every field has a default, so it
 * can be created empty and filled in piece by piece. It is Serializable, and its only non-string
 * field, a java.io File, is serializable too.
 */
package com.weldato.famileo.app.signup.viewmodel

import java.io.File
import java.io.Serializable

/**
 * Nullable fields default to null and the other text fields to empty strings, so a blank value
 * means not yet filled in.
 */
internal data class SignUpData(
    var familyCode: String = "",
    var relationship: String? = null,
    var padName: String = "",
    var padImage: String? = null,
    var padChannelCountry: String = "",
    var email: String = "",
    var password: String = "",
    var fileImage: File? = null,
    var firstName: String = "",
    var lastName: String = "",
    var birthday: String? = null,
    var country: String? = null,
    var language: String = ""
) : Serializable
