package com.weldato.famileo.app.common.viewmodel;

// Maps CreationEvent.Status ordinals to switch case indices.
public final class StatusSwitchMap {
    /**
     * Only CREATED gets 1. Every other Status reads 0, which matches no index set here.
     */
    public static final int[] $SwitchMap$com$weldato$famileo$app$creation$status$CreationEvent$Status = new int[CreationEvent.Status.values().length];

    static {
        $SwitchMap$com$weldato$famileo$app$creation$status$CreationEvent$Status[CreationEvent.Status.CREATED.ordinal()] = 1;
    }
}
