/*
 * Receives the gazette document whose row button was tapped.
 */
package com.weldato.famileo.app.gazette.list

import app.model.Document

interface GazetteListener {
    fun onGazetteClick(gazette: Document)
}
