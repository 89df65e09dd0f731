package com.weldato.famileo.app.splashcreen;

import com.weldato.famileo.app.StartupModel;

/**
 * Ordinal lookup table used by switches over {@link StartupModel.LoadResult}.
 */
public final class LoadOutcomeSwitchMap {
    /**
     * Sized from values(). A LoadResult constant added later keeps 0 until it is listed here.
     */
    public static final int[] $SwitchMap$com$weldato$famileo$app$StartupModel$LoadResult = new int[StartupModel.LoadResult.values().length];

    static {
        // Starts at 1, since 0 means unmapped.
        $SwitchMap$com$weldato$famileo$app$StartupModel$LoadResult[StartupModel.LoadResult.Success.ordinal()] = 1;
        $SwitchMap$com$weldato$famileo$app$StartupModel$LoadResult[StartupModel.LoadResult.Error.ordinal()] = 2;
        $SwitchMap$com$weldato$famileo$app$StartupModel$LoadResult[StartupModel.LoadResult.NoPad.ordinal()] = 3;
    }
}
