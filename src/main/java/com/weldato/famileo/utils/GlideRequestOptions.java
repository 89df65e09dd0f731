/*
 * Narrows Glide's request options so chained calls return GlideRequestOptions, the type
 * GlideRequestManager.z passes up. Each override calls the superclass method of the same name and
 * casts its result; W alone returns this instead.
 */
package com.weldato.famileo.utils;

import android.graphics.Bitmap;

/**
 * Request options whose chained calls return this type.
 */
public final class GlideRequestOptions extends com.bumptech.glide.s.f_2 implements Cloneable {

    @Override
    public GlideRequestOptions g(com.bumptech.glide.load.n.j_2 diskCacheStrategy) {
        return (GlideRequestOptions) super.g(diskCacheStrategy);
    }

    @Override
    public GlideRequestOptions i() {
        return (GlideRequestOptions) super.i();
    }

    @Override
    public GlideRequestOptions j(com.bumptech.glide.load.p.d.m_2 downsampleStrategy) {
        return (GlideRequestOptions) super.j(downsampleStrategy);
    }

    @Override
    public GlideRequestOptions l() {
        return (GlideRequestOptions) super.l();
    }

    @Override
    public GlideRequestOptions m(com.bumptech.glide.load.b decodeFormat) {
        return (GlideRequestOptions) super.m(decodeFormat);
    }

    @Override
    public GlideRequestOptions W() {
        super.W();
        // Returns this instead of the superclass result, so a call chain keeps working on the same
        // options object.
        return this;
    }

    @Override
    public GlideRequestOptions X() {
        return (GlideRequestOptions) super.X();
    }

    @Override
    public GlideRequestOptions Y() {
        return (GlideRequestOptions) super.Y();
    }

    @Override
    public GlideRequestOptions Z() {
        return (GlideRequestOptions) super.Z();
    }

    @Override
    public GlideRequestOptions c0(int value) {
        return (GlideRequestOptions) super.c0(value);
    }

    @Override
    public GlideRequestOptions d0(int width, int height) {
        // Width and height pass through unchanged with no range check here.
        return (GlideRequestOptions) super.d0(width, height);
    }

    @Override
    public GlideRequestOptions e0(int value) {
        return (GlideRequestOptions) super.e0(value);
    }

    @Override
    public GlideRequestOptions f0(com.bumptech.glide.h_2 priority) {
        return (GlideRequestOptions) super.f0(priority);
    }

    @Override
    public <Y> GlideRequestOptions k0(com.bumptech.glide.load.h_2<Y> option, Y value) {
        // Y binds the value to the option's declared type, so mismatches are caught at compile
        // time.
        return (GlideRequestOptions) super.k0(option, value);
    }

    @Override
    public GlideRequestOptions l0(com.bumptech.glide.load.g_2 key) {
        return (GlideRequestOptions) super.l0(key);
    }

    @Override
    public GlideRequestOptions m0(float sizeMultiplier) {
        // The multiplier passes through unchanged; any range check on it is left to the
        // superclass.
        return (GlideRequestOptions) super.m0(sizeMultiplier);
    }

    @Override
    public GlideRequestOptions n0(boolean flag) {
        return (GlideRequestOptions) super.n0(flag);
    }

    @Override
    public GlideRequestOptions o0(com.bumptech.glide.load.m_2<Bitmap> transformation) {
        return (GlideRequestOptions) super.o0(transformation);
    }

    @Override
    public GlideRequestOptions s0(boolean flag) {
        return (GlideRequestOptions) super.s0(flag);
    }

    @Override
    public GlideRequestOptions a(com.bumptech.glide.s.a<?> options) {
        // GlideRequestManager.z calls this on a fresh instance with options of another type; the
        // cast assumes the superclass returns this object or one of the same class.
        return (GlideRequestOptions) super.a(options);
    }

    @Override
    public GlideRequestOptions b() {
        return (GlideRequestOptions) super.b();
    }

    @Override
    public GlideRequestOptions clone() {
        // The cast assumes the superclass copy keeps the runtime class GlideRequestOptions;
        // otherwise ClassCastException is thrown here.
        return (GlideRequestOptions) super.clone();
    }

    @Override
    public GlideRequestOptions f(Class<?> resourceClass) {
        return (GlideRequestOptions) super.f(resourceClass);
    }
}
