/*
 * Builds a lookup table from CropType ordinals to case numbers: Portrait gives 1, Landscape gives
 * 2, and any other constant keeps the default 0.
 */
package com.weldato.famileo.app.crop;

// Maps CropOrientation ordinals to switch case indices.
public final class CropOrientationSwitchMap {
    public static final int[] $SwitchMap$com$weldato$famileo$app$crop$CropOrientation = new int[CropType.values().length];

    static {
        $SwitchMap$com$weldato$famileo$app$crop$CropOrientation[CropType.Portrait.ordinal()] = 1;
        $SwitchMap$com$weldato$famileo$app$crop$CropOrientation[CropType.Landscape.ordinal()] = 2;
    }
}
