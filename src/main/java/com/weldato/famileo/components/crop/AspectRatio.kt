/*
 * Holds a width and height, with their quotient computed once as ratio.
 */
package com.weldato.famileo.components.crop

data class AspectRatio(val width: Float, val height: Float) {
    val ratio = width / height
}
