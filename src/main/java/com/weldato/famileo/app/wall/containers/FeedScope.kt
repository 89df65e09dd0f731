/*
 * Enumerates two values, Family and Structure, that a feed's scope can take.
 */
package com.weldato.famileo.app.wall.containers

enum class FeedScope {
    Family,
    Structure
}
