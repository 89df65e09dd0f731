// Part of the backend stand-in (see Backend.kt): the walls, posts, badges and pad banners.
package com.weldato.famileo.backend

object Wall {

    fun register() {
    }
}
