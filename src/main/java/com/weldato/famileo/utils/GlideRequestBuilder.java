/*
 * Narrows Glide's request builder so chained calls return GlideRequestBuilder instead of the base
 * type. Each override calls the superclass method of the same name and casts its result; W alone
 * discards that result and returns this. setDecodeFormat and load add readable names that forward
 * to m and I0. The package-private constructor limits creation to this package, where
 * GlideRequestManager.l builds them.
 */
package com.weldato.famileo.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

/**
 * Generic request builder whose chained calls return this type.
 * @param <TranscodeType> type of the loaded resource
 */
public class GlideRequestBuilder<TranscodeType>
        extends com.bumptech.glide.k_2<TranscodeType> implements Cloneable {


    /**
     * Package-private, so only classes in com.weldato.famileo.utils can call it; all four
     * arguments pass unchanged to the superclass.
     */
    GlideRequestBuilder(com.bumptech.glide.c glide, com.bumptech.glide.l_2 requestManager,
                        Class<TranscodeType> transcodeClass, Context context) {

        super(glide, requestManager, transcodeClass, context);

    }


    // Request Listener ----------------------------------------------------------------------------
    @Override
    @SuppressWarnings("unchecked")
    public GlideRequestBuilder<TranscodeType> t0(
            com.bumptech.glide.s.e_2<TranscodeType> requestListener) {
        // This cast, like the others here, assumes the superclass hands back this builder or an
        // object of the same runtime class; any other object makes it throw ClassCastException.
        return (GlideRequestBuilder<TranscodeType>) super.t0(requestListener);
    }

    @SuppressWarnings("CheckReturnValue")
    @Override
    public GlideRequestBuilder<TranscodeType> a(com.bumptech.glide.s.a<?> requestOptions) {
        return (GlideRequestBuilder<TranscodeType>) super.a(requestOptions);
    }

    @SuppressWarnings("CheckReturnValue")
    @Override
    public GlideRequestBuilder<TranscodeType> clone() {
        // Cast like the others, so a copy can keep chaining as GlideRequestBuilder without a cast
        // at the caller.
        return (GlideRequestBuilder<TranscodeType>) super.clone();
    }

    @Override
    public GlideRequestBuilder<TranscodeType> f(Class<?> resourceClass) {
        return (GlideRequestBuilder<TranscodeType>) super.f(resourceClass);
    }

    @Override
    public GlideRequestBuilder<TranscodeType> g(com.bumptech.glide.load.n.j_2 diskCacheStrategy) {
        return (GlideRequestBuilder<TranscodeType>) super.g(diskCacheStrategy);
    }

    @Override
    public GlideRequestBuilder<TranscodeType> j(com.bumptech.glide.load.p.d.m_2 downsampleStrategy) {
        return (GlideRequestBuilder<TranscodeType>) super.j(downsampleStrategy);
    }

    @SuppressWarnings("CheckReturnValue")
    public GlideRequestBuilder<TranscodeType> setDecodeFormat(com.bumptech.glide.load.b decodeFormat) {
        // Not an override: exposes the superclass m under a readable name while keeping the
        // GlideRequestBuilder return type for chaining.
        return (GlideRequestBuilder<TranscodeType>) super.m(decodeFormat);
    }

    @Override
    public GlideRequestBuilder<TranscodeType> G0(com.bumptech.glide.s.e_2<TranscodeType> requestListener) {
        return (GlideRequestBuilder<TranscodeType>) super.G0(requestListener);
    }

    @Override
    public GlideRequestBuilder<TranscodeType> H0(Bitmap bitmap) {
        return (GlideRequestBuilder<TranscodeType>) super.H0(bitmap);
    }

    public GlideRequestBuilder<TranscodeType> load(Uri uri) {
        // Forwards the Uri as the model to the superclass I0; load exists only on this class, so
        // code holding the base type must call I0.
        return (GlideRequestBuilder<TranscodeType>) super.I0(uri);
    }

    @Override
    public GlideRequestBuilder<TranscodeType> J0(Object model) {
        return (GlideRequestBuilder<TranscodeType>) super.J0(model);
    }

    @Override
    public GlideRequestBuilder<TranscodeType> K0(String string) {
        return (GlideRequestBuilder<TranscodeType>) super.K0(string);
    }

    @Override
    public GlideRequestBuilder<TranscodeType> W() {
        // The superclass result is discarded and this instance returned, so chaining continues on
        // the same builder whatever super.W returns.
        super.W();
        return this;
    }

    @Override
    public GlideRequestBuilder<TranscodeType> X() {
        return (GlideRequestBuilder<TranscodeType>) super.X();
    }

    @Override
    public GlideRequestBuilder<TranscodeType> Y() {
        return (GlideRequestBuilder<TranscodeType>) super.Y();
    }

    @Override
    public GlideRequestBuilder<TranscodeType> Z() {
        return (GlideRequestBuilder<TranscodeType>) super.Z();
    }

    @Override
    public GlideRequestBuilder<TranscodeType> d0(int width, int height) {
        // Width and height pass through unchanged; zero or negative sizes are not checked here, so
        // any limits come from the superclass.
        return (GlideRequestBuilder<TranscodeType>) super.d0(width, height);
    }

    @Override
    public GlideRequestBuilder<TranscodeType> e0(int value) {
        return (GlideRequestBuilder<TranscodeType>) super.e0(value);
    }

    @Override
    public GlideRequestBuilder<TranscodeType> f0(com.bumptech.glide.h_2 priority) {
        return (GlideRequestBuilder<TranscodeType>) super.f0(priority);
    }

    @Override
    public <Y> GlideRequestBuilder<TranscodeType> k0(com.bumptech.glide.load.h_2<Y> option, Y value) {
        // Y ties the value to the option's declared type, so a mismatched value fails at compile
        // time rather than in the superclass.
        return (GlideRequestBuilder<TranscodeType>) super.k0(option, value);
    }

    @Override
    public GlideRequestBuilder<TranscodeType> l0(com.bumptech.glide.load.g_2 key) {
        return (GlideRequestBuilder<TranscodeType>) super.l0(key);
    }

    @Override
    public GlideRequestBuilder<TranscodeType> m0(float sizeMultiplier) {
        return (GlideRequestBuilder<TranscodeType>) super.m0(sizeMultiplier);
    }

    @Override
    public GlideRequestBuilder<TranscodeType> n0(boolean flag) {
        return (GlideRequestBuilder<TranscodeType>) super.n0(flag);
    }

    @Override
    public GlideRequestBuilder<TranscodeType> o0(com.bumptech.glide.load.m_2<Bitmap> transformation) {
        // Takes only a Bitmap transformation; the returned builder keeps the caller's
        // TranscodeType.
        return (GlideRequestBuilder<TranscodeType>) super.o0(transformation);
    }

    @Override
    public GlideRequestBuilder<TranscodeType> s0(boolean flag) {
        return (GlideRequestBuilder<TranscodeType>) super.s0(flag);
    }

}
