/*
 * Holds two lookup tables indexed by ChildEditionViewModel.ChildEditionStatus ordinal, both filled
 * once by the static initializer when the class is first initialized. The first numbers Success,
 * Failure and Duplication 1 to 3, and the second marks only Duplication with 1. A constant left
 * unassigned reads 0 in either table.
 */
package com.weldato.famileo.app.family.children.edition.containers;

import com.weldato.famileo.app.child.edition.form.viewmodel.ChildEditionViewModel;

// Maps ChildEditionViewModel.ChildEditionStatus ordinals to switch case indices; two maps for two switches.
public final class ImportResultSwitchMap {
    public static final int[] $SwitchMap$com$weldato$famileo$app$children$edition$imports$result$ChildImport$ImportResult = new int[ChildEditionViewModel.ChildEditionStatus.values().length];
    /**
     * Blank final assigned in the static block after the first table is filled; it holds 1 only at
     * Duplication's ordinal.
     */
    public static final int[] $SwitchMap$com$weldato$famileo$app$children$edition$imports$result$ChildImport$ImportResult$;

    static {
        $SwitchMap$com$weldato$famileo$app$children$edition$imports$result$ChildImport$ImportResult[ChildEditionViewModel.ChildEditionStatus.Success.ordinal()] = 1;
        $SwitchMap$com$weldato$famileo$app$children$edition$imports$result$ChildImport$ImportResult[ChildEditionViewModel.ChildEditionStatus.Failure.ordinal()] = 2;
        // Kept in a local because the same constant indexes both tables, with 3 in the first and 1
        // in the second.
        ChildEditionViewModel.ChildEditionStatus duplication = ChildEditionViewModel.ChildEditionStatus.Duplication;
        $SwitchMap$com$weldato$famileo$app$children$edition$imports$result$ChildImport$ImportResult[duplication.ordinal()] = 3;
        $SwitchMap$com$weldato$famileo$app$children$edition$imports$result$ChildImport$ImportResult$ = new int[ChildEditionViewModel.ChildEditionStatus.values().length];
        $SwitchMap$com$weldato$famileo$app$children$edition$imports$result$ChildImport$ImportResult$[duplication.ordinal()] = 1;
    }
}
