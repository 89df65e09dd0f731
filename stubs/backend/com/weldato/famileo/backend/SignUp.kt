// Part of the backend stand-in (see Backend.kt): sign up and joining a family by code.
package com.weldato.famileo.backend

object SignUp {

    fun register() {
    }
}
