/*
 * Request manager that hands out GlideRequestBuilder instances: l constructs them directly, while
 * m, n, loadBitmap and loadUrl cast the superclass results to that type. z makes sure the options
 * passed up are GlideRequestOptions.
 */
package com.weldato.famileo.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

/**
 * Create a generic RequestManager that uses our {@link GlideRequestBuilder} class instead of
 * the default {@link com.bumptech.glide.k_2} class.
 */
public class GlideRequestManager extends com.bumptech.glide.l_2 {

    // Constructor

    public GlideRequestManager(com.bumptech.glide.c glide, com.bumptech.glide.p.l_2 lifecycle,
                               com.bumptech.glide.p.q treeNode, Context context) {

        super(glide, lifecycle, treeNode, context);
    }


    @Override
    public <ResourceType> GlideRequestBuilder<ResourceType> l(Class<ResourceType> resourceType) {
        // Passes the inherited e and f along with this manager; this is the only call to the
        // package-private builder constructor in the shown code.
        return new GlideRequestBuilder<>(e, this, resourceType, f);
    }

    @Override
    public GlideRequestBuilder<Bitmap> m() {
        return (GlideRequestBuilder<Bitmap>) super.m();
    }

    @Override
    public GlideRequestBuilder<Drawable> n() {
        return (GlideRequestBuilder<Drawable>) super.n();
    }

    public GlideRequestBuilder<Drawable> loadBitmap(Bitmap bitmap) {
        // Both helpers cast to a Drawable builder, so they hold only if the superclass t and u
        // return builders made through l.
        return (GlideRequestBuilder<Drawable>) super.t(bitmap);
    }

    public GlideRequestBuilder<Drawable> loadUrl(String string) {
        return (GlideRequestBuilder<Drawable>) super.u(string);
    }

    // Options of another type are wrapped so requests always carry GlideRequestOptions.
    @Override
    protected void z(com.bumptech.glide.s.f_2 options) {
        if (options instanceof GlideRequestOptions) {
            super.z(options);
        } else {
            super.z(new GlideRequestOptions().a(options));
        }
    }
}
