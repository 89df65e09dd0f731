/*
 * Builds a lookup table from CropFormat ordinals to case numbers: Banner gives 1, Profile gives 2,
 * and any other constant keeps the default 0.
 */
package com.weldato.famileo.app.crop;

// Maps CropType ordinals to switch case indices.
public final class CropTypeSwitchMap {
    public static final int[] $SwitchMap$com$weldato$famileo$app$crop$CropType = new int[CropFormat.values().length];

    static {
        $SwitchMap$com$weldato$famileo$app$crop$CropType[CropFormat.Banner.ordinal()] = 1;
        $SwitchMap$com$weldato$famileo$app$crop$CropType[CropFormat.Profile.ordinal()] = 2;
    }
}
