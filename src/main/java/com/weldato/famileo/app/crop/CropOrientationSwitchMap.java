package com.weldato.famileo.app.crop;

// Maps CropOrientation ordinals to switch case indices.
public final class CropOrientationSwitchMap {
    /**
     * Slots are found by ordinal() when this class initializes, so reordering the CropOrientation
     * constants keeps each index.
     */
    public static final int[] $SwitchMap$com$weldato$famileo$app$crop$CropOrientation = new int[CropOrientation.values().length];

    static {
        $SwitchMap$com$weldato$famileo$app$crop$CropOrientation[CropOrientation.Portrait.ordinal()] = 1;
        $SwitchMap$com$weldato$famileo$app$crop$CropOrientation[CropOrientation.Landscape.ordinal()] = 2;
    }
}
