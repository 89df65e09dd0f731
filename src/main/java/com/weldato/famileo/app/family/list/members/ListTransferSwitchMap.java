/*
 * Builds a lookup table over FamilyMemberAdapter.Mode ordinals in which only TRANSFER maps to 1;
 * every other mode reads the default 0.
 */
package com.weldato.famileo.app.family.list.members;

// Maps FamilyMemberAdapter.Mode ordinals to switch case indices.
public final class ListTransferSwitchMap {
    public static final int[] $SwitchMap$com$weldato$famileo$app$family$list$members$MemberOptions$ListTransfer = new int[FamilyMemberAdapter.Mode.values().length];

    static {
        $SwitchMap$com$weldato$famileo$app$family$list$members$MemberOptions$ListTransfer[FamilyMemberAdapter.Mode.TRANSFER.ordinal()] = 1;
    }
}
