/*
 * Builds two equal-length lookup tables over PostVisibility ordinals, each marking only
 * PostVisibility.Sharing with 1 and leaving every other constant at 0.
 */
package com.weldato.famileo.app.gallery.detail;

import com.weldato.famileo.utils.PostVisibility;

// Maps Sharing ordinals to switch case indices; two maps for two switches.
public final class SharingSwitchMap {
    public static final int[] $SwitchMap$com$weldato$famileo$utils$Sharing = new int[PostVisibility.values().length];
    /**
     * Blank final, created in the static block only after the first table has been filled.
     */
    public static final int[] $SwitchMap$com$weldato$famileo$utils$Sharing$;

    static {
        PostVisibility sharing = PostVisibility.Sharing;
        $SwitchMap$com$weldato$famileo$utils$Sharing[sharing.ordinal()] = 1;
        $SwitchMap$com$weldato$famileo$utils$Sharing$ = new int[PostVisibility.values().length];
        $SwitchMap$com$weldato$famileo$utils$Sharing$[sharing.ordinal()] = 1;
    }
}
