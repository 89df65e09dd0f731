/*
 * Builds two identical ordinal tables for PostVisibility, each mapping Public, Sharing and Working
 * to 1, 2 and 3; unlisted constants stay 0.
 */
package com.weldato.famileo.utils;

/**
 * Ordinal lookup tables used by switches over {@link AccessMode}.
 */
public final class VisibilitySwitchMap {
    public static final int[] $SwitchMap$com$weldato$famileo$utils$AccessMode = new int[PostVisibility.values().length];
    /**
     * A blank final, so the static block must assign it exactly once while the class initializes.
     */
    public static final int[] $SwitchMap$com$weldato$famileo$utils$AccessMode$;

    static {
        PostVisibility publicMode = PostVisibility.Public;
        $SwitchMap$com$weldato$famileo$utils$AccessMode[publicMode.ordinal()] = 1;
        PostVisibility sharingMode = PostVisibility.Sharing;
        $SwitchMap$com$weldato$famileo$utils$AccessMode[sharingMode.ordinal()] = 2;
        PostVisibility workingMode = PostVisibility.Working;
        $SwitchMap$com$weldato$famileo$utils$AccessMode[workingMode.ordinal()] = 3;
        // Reuses the local constants from the first table, so both arrays are filled at the same
        // ordinals; each has one slot per PostVisibility constant.
        $SwitchMap$com$weldato$famileo$utils$AccessMode$ = new int[PostVisibility.values().length];
        $SwitchMap$com$weldato$famileo$utils$AccessMode$[publicMode.ordinal()] = 1;
        $SwitchMap$com$weldato$famileo$utils$AccessMode$[sharingMode.ordinal()] = 2;
        $SwitchMap$com$weldato$famileo$utils$AccessMode$[workingMode.ordinal()] = 3;
    }
}
