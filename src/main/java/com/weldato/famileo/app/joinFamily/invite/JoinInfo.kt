/*
 * Holds what the user entered to join a family and turns it into the join request body. toMap
 * always sends the family code and relationship, but adds auth_required only when it is explicitly
 * false and confirm only when it is explicitly true; a null value leaves either key out.
 */
package com.weldato.famileo.app.joinFamily.invite

import java.io.Serializable

data class JoinInfo(
        private val familyCode: String,
        private val relationship: String,
        private var confirm: Boolean? = null,
        private var authenticationRequired: Boolean? = null,
        var padName: String? = null,
        var padImage: String? = null
) : Serializable {

    fun setConfirm(confirm: Boolean?) {
        this.confirm = confirm
    }

    fun toMap(): HashMap<String, Any> {
        val map = HashMap<String, Any>()
        map["family_code"] = familyCode
        map["relationship"] = relationship

        if (authenticationRequired == false)
            map["auth_required"] = false

        if (confirm == true)
            map["confirm"] = true

        return map
    }
}
