package com.weldato.famileo.utils;

import android.content.Context;

/**
 * Entry point returning the app's typed request manager for a context.
 */
public final class GlideHelper {
    public static com.bumptech.glide.RequestManager with(Context context) {
        return com.bumptech.glide.Glide.with(context);
    }
}
