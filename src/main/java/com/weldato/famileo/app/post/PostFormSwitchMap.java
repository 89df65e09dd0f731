package com.weldato.famileo.app.post;

/**
 * Ordinal lookup table used by switches over {@link PostForm.State.Event}.
 */
public final class PostFormSwitchMap {
    /**
     * Indexed by Event ordinal and sized from values(), so every constant has a slot. Constants
     * not listed keep 0, which makes switches using this table take their default branch.
     */
    public static final int[] $SwitchMap$com$weldato$famileo$app$post$PostForm$State$Event = new int[PostForm.State.Event.values().length];

    static {
        // Case numbers start at 1 because 0 marks an unmapped constant. Ordinals are read at class
        // init, so reordering the enum keeps the mapping right.
        $SwitchMap$com$weldato$famileo$app$post$PostForm$State$Event[PostForm.State.Event.MissingText.ordinal()] = 1;
        $SwitchMap$com$weldato$famileo$app$post$PostForm$State$Event[PostForm.State.Event.MissingPad.ordinal()] = 2;
        $SwitchMap$com$weldato$famileo$app$post$PostForm$State$Event[PostForm.State.Event.GoToSelectPads.ordinal()] = 3;
        $SwitchMap$com$weldato$famileo$app$post$PostForm$State$Event[PostForm.State.Event.GoToCrop.ordinal()] = 4;
        $SwitchMap$com$weldato$famileo$app$post$PostForm$State$Event[PostForm.State.Event.SuccessCreation.ordinal()] = 5;
        $SwitchMap$com$weldato$famileo$app$post$PostForm$State$Event[PostForm.State.Event.SuccessUpdate.ordinal()] = 6;
        $SwitchMap$com$weldato$famileo$app$post$PostForm$State$Event[PostForm.State.Event.FailureDate.ordinal()] = 7;
    }
}
