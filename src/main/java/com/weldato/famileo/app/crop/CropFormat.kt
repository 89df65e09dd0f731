/*
 * Maps the intent's integer to a crop format with an optional fixed pixel size; unknown values
 * become None, and Post and None have no size.
 */
package com.weldato.famileo.app.crop

enum class CropFormat(val value: Int) {
    None(1),
    Post(2),
    Banner(3),
    Profile(4);

    companion object {
        fun fromValue(value: Int): CropFormat = when (value) {
            Post.value -> Post
            Banner.value -> Banner
            Profile.value -> Profile
            else -> None
        }
    }

    fun getCropSize(): Pair<Int, Int>? = when (this) {
        Post -> null
        Banner -> Pair(1732, 780)
        Profile -> Pair(400, 400)
        None -> null
    }
}
