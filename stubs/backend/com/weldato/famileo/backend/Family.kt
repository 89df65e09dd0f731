// Part of the backend stand-in (see Backend.kt): family members, profiles, children and the transfer of management.
package com.weldato.famileo.backend

object Family {

    fun register() {
    }
}
