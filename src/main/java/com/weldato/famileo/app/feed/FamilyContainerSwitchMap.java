package com.weldato.famileo.app.feed;

// Maps FamilyContainer ordinals to switch case indices.
public final class FamilyContainerSwitchMap {
    /**
     * Only Family is mapped, to 1. Every other FamilyContainer constant reads 0.
     */
    public static final int[] $SwitchMap$com$weldato$famileo$app$wall$containers$FamilyContainer = new int[com.weldato.famileo.app.wall.containers.FamilyContainer.values().length];

    static {
        $SwitchMap$com$weldato$famileo$app$wall$containers$FamilyContainer[com.weldato.famileo.app.wall.containers.FamilyContainer.Family.ordinal()] = 1;
    }
}
