// Part of the backend stand-in (see Backend.kt): settings, support, contact us, FAQ, shop, sponsorship and invitations.
package com.weldato.famileo.backend

object Params {

    fun register() {
    }
}
