/*
 * Builds a lookup table from PadUpdateViewModel.FormStatus ordinals to case numbers 1 to 7, in the
 * order Success, FirstName, LastName, Name, Address, ZipCode, City.
 */
package com.weldato.famileo.app.padUpdate;

// Maps PadUpdateForm.Field ordinals to switch case indices.
public final class PadUpdateFieldSwitchMap {
    /**
     * Sized from FormStatus.values(), so any constant's ordinal is in range; a FormStatus constant
     * not assigned below reads 0, which matches none of the numbered cases.
     */
    public static final int[] $SwitchMap$com$weldato$famileo$app$padUpdate$PadUpdateForm$Field = new int[PadUpdateViewModel.FormStatus.values().length];

    static {
        $SwitchMap$com$weldato$famileo$app$padUpdate$PadUpdateForm$Field[PadUpdateViewModel.FormStatus.Success.ordinal()] = 1;
        $SwitchMap$com$weldato$famileo$app$padUpdate$PadUpdateForm$Field[PadUpdateViewModel.FormStatus.FirstName.ordinal()] = 2;
        $SwitchMap$com$weldato$famileo$app$padUpdate$PadUpdateForm$Field[PadUpdateViewModel.FormStatus.LastName.ordinal()] = 3;
        $SwitchMap$com$weldato$famileo$app$padUpdate$PadUpdateForm$Field[PadUpdateViewModel.FormStatus.Name.ordinal()] = 4;
        $SwitchMap$com$weldato$famileo$app$padUpdate$PadUpdateForm$Field[PadUpdateViewModel.FormStatus.Address.ordinal()] = 5;
        $SwitchMap$com$weldato$famileo$app$padUpdate$PadUpdateForm$Field[PadUpdateViewModel.FormStatus.ZipCode.ordinal()] = 6;
        $SwitchMap$com$weldato$famileo$app$padUpdate$PadUpdateForm$Field[PadUpdateViewModel.FormStatus.City.ordinal()] = 7;
    }
}
