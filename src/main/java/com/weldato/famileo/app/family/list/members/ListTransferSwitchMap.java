package com.weldato.famileo.app.family.list.members;

// Maps MemberOptions.ListTransfer ordinals to switch case indices.
public final class ListTransferSwitchMap {
    /**
     * Only TRANSFER maps to 1. Other ListTransfer constants keep the default 0.
     */
    public static final int[] $SwitchMap$com$weldato$famileo$app$family$list$members$MemberOptions$ListTransfer = new int[MemberOptions.ListTransfer.values().length];

    static {
        $SwitchMap$com$weldato$famileo$app$family$list$members$MemberOptions$ListTransfer[MemberOptions.ListTransfer.TRANSFER.ordinal()] = 1;
    }
}
