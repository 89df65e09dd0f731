/*
 * Maps CropType constants to switch case numbers by ordinal: the array has one slot per CropType
 * constant, and Portrait, Landscape and Original get 1, 2 and 3.
 */
package com.weldato.famileo.components.crop;

/**
 * Ordinal lookup table used by switches over {@link com.weldato.famileo.app.crop.CropOrientation}.
 */
public final class CropOrientationSwitchMap {
    public static final int[] $SwitchMap$com$weldato$famileo$app$crop$CropOrientation = new int[com.weldato.famileo.app.crop.CropType.values().length];

    static {
        $SwitchMap$com$weldato$famileo$app$crop$CropOrientation[com.weldato.famileo.app.crop.CropType.Portrait.ordinal()] = 1;
        $SwitchMap$com$weldato$famileo$app$crop$CropOrientation[com.weldato.famileo.app.crop.CropType.Landscape.ordinal()] = 2;
        // Any constant not assigned here keeps the array default of 0.
        $SwitchMap$com$weldato$famileo$app$crop$CropOrientation[com.weldato.famileo.app.crop.CropType.Original.ordinal()] = 3;
    }
}
