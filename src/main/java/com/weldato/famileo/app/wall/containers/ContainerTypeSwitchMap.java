package com.weldato.famileo.app.wall.containers;

/**
 * Ordinal lookup table used by switches over {@link ContainerType}.
 */
public final class ContainerTypeSwitchMap {
    /**
     * Unlisted ContainerType constants keep 0 and reach the default branch.
     */
    public static final int[] $SwitchMap$com$weldato$famileo$app$wall$containers$ContainerType = new int[ContainerType.values().length];

    static {
        // Starts at 1, since 0 means unmapped.
        $SwitchMap$com$weldato$famileo$app$wall$containers$ContainerType[ContainerType.Family.ordinal()] = 1;
        $SwitchMap$com$weldato$famileo$app$wall$containers$ContainerType[ContainerType.Structure.ordinal()] = 2;
    }
}
