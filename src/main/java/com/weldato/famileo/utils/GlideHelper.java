package com.weldato.famileo.utils;

import android.content.Context;

/**
 * Entry point returning the app's typed request manager for a context.
 */
public final class GlideHelper {
    public static GlideRequestManager with(Context context) {
        // The cast throws ClassCastException if the returned manager is not a GlideRequestManager.
        return (GlideRequestManager) com.bumptech.glide.c.u(context);
    }
}
