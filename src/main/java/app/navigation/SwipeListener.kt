/*
 * Callback pair that View.setOnSwipeListener calls for horizontal swipes.
 */
package app.navigation

interface SwipeListener {
    fun onSwipeLeft()
    fun onSwipeRight()
}
