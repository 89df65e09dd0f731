package com.weldato.famileo.app.sharing;

/**
 * Ordinal lookup table used by switches over {@link SharingModel.PadMode}.
 */
public final class SharingModeSwitchMap {
    /**
     * Sized from values(). A PadMode constant not listed keeps 0 and reaches the default branch.
     */
    public static final int[] $SwitchMap$com$weldato$famileo$app$sharing$SharingModel$PadMode = new int[SharingModel.PadMode.values().length];

    static {
        // Numbering starts at 1, since 0 means unmapped.
        $SwitchMap$com$weldato$famileo$app$sharing$SharingModel$PadMode[SharingModel.PadMode.SinglePad.ordinal()] = 1;
        $SwitchMap$com$weldato$famileo$app$sharing$SharingModel$PadMode[SharingModel.PadMode.SeveralPads.ordinal()] = 2;
        $SwitchMap$com$weldato$famileo$app$sharing$SharingModel$PadMode[SharingModel.PadMode.NoPad.ordinal()] = 3;
    }
}
