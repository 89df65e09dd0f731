/*
 * Loads images into ImageViews through Glide in a few fixed styles: post images fitted to the
 * view, profile pictures cropped to a circle, and generic images with an optional placeholder,
 * centre-cropped or not. Each public entry point builds a RequestOptions for its style and hands
 * it to one shared loader, which adds full disk caching and an optional listener. Every style
 * disables animation and requests the image at its original size. The ImageLoader object and
 * loadImageWithListener expose the same loaders in other call forms.
 */
package com.weldato.famileo.utils

import android.content.Context
import android.graphics.drawable.Drawable
import android.widget.ImageView
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target.SIZE_ORIGINAL
import com.weldato.famileo.app.App
import com.weldato.korian.R

private fun loadImage(url: String?, view: ImageView, options : RequestOptions, context: Context,
                      listener :RequestListener<Drawable>? = null) {
    // The disk strategy is set after the options are applied, so DiskCacheStrategy.ALL wins over
    // any strategy carried in options.
    GlideHelper.with(context)
            .load(url)
            .listener(listener)
            .apply(options)
            .diskCacheStrategy(DiskCacheStrategy.ALL)
            .into(view)
}


// Post Image Loading
fun ImageView.loadPost(url: String?,
                      context: Context = App.appContext()){
    loadPostImage(url, this, context)
}

private fun loadPostImage(url: String?, view: ImageView, context: Context){
    // fitCenter scales the whole image to fit inside the view without cropping; placeholder_image
    // is shown while loading.
    val options = RequestOptions().dontAnimate().override(SIZE_ORIGINAL).fitCenter().placeholder(R.drawable.placeholder_image)
    loadImage(url, view, options, context)
}



//Profile Image Loading
fun ImageView.loadProfile(url: String?,
                      context: Context = App.appContext()){
    loadProfileImage(url, this, context)
}

private fun loadProfileImage(url: String?, view: ImageView, context: Context){
    // CircleCrop crops the image to a circle, and the avatar drawable stands in until it loads.
    val options = RequestOptions().dontAnimate().override(SIZE_ORIGINAL).transform(CircleCrop()).placeholder(R.drawable.avatar)
    loadImage(url, view, options, context)
}

fun ImageView.loadWithPlaceholder(url: String?,
                        placeholder: Int? = null,
                        context: Context = App.appContext(),
                        listener: RequestListener<Drawable>? = null,
                        centerCrop: Boolean = true){
    // centerCrop defaults to true, so callers passing only a URL get the cropped variant with no
    // placeholder.
    if(centerCrop){
        loadWithCenterCrop(url, placeholder, this, context, listener)
    } else{
        loadWithPlaceholderImage(url, placeholder, this, context, listener)
    }
}

private fun loadWithCenterCrop(url: String?, placeholder: Int?, view: ImageView, context: Context, listener: RequestListener<Drawable>?) {
    // optionalCenterCrop fills the view and crops the overflow, and is skipped for resource types
    // it cannot transform instead of failing.
    val options = RequestOptions().dontAnimate().override(SIZE_ORIGINAL).optionalCenterCrop()
    if(placeholder != null){ options.placeholder(placeholder) }

    loadImage(url, view, options, context, listener)
}

private fun loadWithPlaceholderImage(url: String?, placeholder: Int?, view: ImageView, context: Context, listener: RequestListener<Drawable>?) {
    val options = RequestOptions().dontAnimate().override(SIZE_ORIGINAL)
    if(placeholder != null){ options.placeholder(placeholder) }
    loadImage(url, view, options, context, listener)
}

/**
 * The same loaders in the call form `ImageLoader.f(view, url, …)` that some screens use.
 */
object ImageLoader {
    fun loadProfile(view: ImageView, url: String?, context: Context = App.appContext()) = view.loadProfile(url, context)

    fun loadPost(view: ImageView, url: String?, context: Context = App.appContext()) = view.loadPost(url, context)

    /**
     * Centre-cropped with no placeholder, the defaults of loadWithPlaceholder.
     */
    fun loadWithPlaceholder(view: ImageView, url: String?) = view.loadWithPlaceholder(url)

    /**
     * Makes exactly the same call as loadWithPlaceholder above.
     */
    fun loadImage(view: ImageView, url: String?) = view.loadWithPlaceholder(url)
}

/**
 * Loads [url] uncropped with a placeholder, reporting to [listener].
 */
@Suppress("UNCHECKED_CAST")
fun ImageView.loadImageWithListener(url: String?, placeholder: Int?, context: Context, listener: RequestListener<Drawable?>) =
    loadWithPlaceholder(url, placeholder, context, listener as RequestListener<Drawable>, false)
