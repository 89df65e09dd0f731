package com.weldato.famileo.app.family.children.edition.containers;

import com.weldato.famileo.app.children.edition.imports.result.ChildImport;

// Maps ChildImport.ImportResult ordinals to switch case indices; two maps for two switches.
public final class ImportResultSwitchMap {
    public static final int[] $SwitchMap$com$weldato$famileo$app$children$edition$imports$result$ChildImport$ImportResult = new int[ChildImport.ImportResult.values().length];
    /**
     * This is assigned only in the static block, after the first map, because it needs its own
     * array.
     */
    public static final int[] $SwitchMap$com$weldato$famileo$app$children$edition$imports$result$ChildImport$ImportResult$;

    static {
        $SwitchMap$com$weldato$famileo$app$children$edition$imports$result$ChildImport$ImportResult[ChildImport.ImportResult.Success.ordinal()] = 1;
        $SwitchMap$com$weldato$famileo$app$children$edition$imports$result$ChildImport$ImportResult[ChildImport.ImportResult.Failure.ordinal()] = 2;
        // Kept in a local so both maps index the same constant.
        ChildImport.ImportResult duplication = ChildImport.ImportResult.Duplication;
        $SwitchMap$com$weldato$famileo$app$children$edition$imports$result$ChildImport$ImportResult[duplication.ordinal()] = 3;
        // In the second map only Duplication gets 1. Success and Failure read 0 here, unlike in
        // the first map.
        $SwitchMap$com$weldato$famileo$app$children$edition$imports$result$ChildImport$ImportResult$ = new int[ChildImport.ImportResult.values().length];
        $SwitchMap$com$weldato$famileo$app$children$edition$imports$result$ChildImport$ImportResult$[duplication.ordinal()] = 1;
    }
}
