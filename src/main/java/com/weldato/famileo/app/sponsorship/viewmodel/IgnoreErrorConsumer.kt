/*
 * Error consumer that swallows every Throwable and does nothing with it.
 */
package com.weldato.famileo.app.sponsorship.viewmodel

import io.reactivex.functions.Consumer

object IgnoreErrorConsumer : Consumer<Throwable> {
    override fun accept(t: Throwable) = Unit
}
