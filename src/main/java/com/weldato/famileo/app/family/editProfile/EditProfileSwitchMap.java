/*
 * Holds two lookup tables, each keyed by the ordinal of a different EditProfileViewModel enum and
 * filled by the static initializer on first class initialization. The SaveResult table numbers
 * Success, Email, Password, Fields and NewPassword 1 to 5, and the ManagerResult table numbers
 * Success 1 and Manager 2.
 */
package com.weldato.famileo.app.family.editProfile;

// Maps EditProfileViewModel result enum ordinals to switch case indices.
public final class EditProfileSwitchMap {
    /**
     * Sized by SaveResult.values().length, so every SaveResult ordinal is a valid index; a
     * SaveResult constant not listed below reads 0.
     */
    public static final int[] $SwitchMap$com$weldato$famileo$app$family$editProfile$EditProfile$Outcome$SaveStatus = new int[com.weldato.famileo.app.family.editProfile.viewmodel.EditProfileViewModel.SaveResult.values().length];
    /**
     * Blank final set in the static block and sized by ManagerResult, not SaveResult, so the two
     * tables can differ in length.
     */
    public static final int[] $SwitchMap$com$weldato$famileo$app$family$editProfile$EditProfile$Outcome$RoleStatus;

    static {
        $SwitchMap$com$weldato$famileo$app$family$editProfile$EditProfile$Outcome$SaveStatus[com.weldato.famileo.app.family.editProfile.viewmodel.EditProfileViewModel.SaveResult.Success.ordinal()] = 1;
        $SwitchMap$com$weldato$famileo$app$family$editProfile$EditProfile$Outcome$SaveStatus[com.weldato.famileo.app.family.editProfile.viewmodel.EditProfileViewModel.SaveResult.Email.ordinal()] = 2;
        $SwitchMap$com$weldato$famileo$app$family$editProfile$EditProfile$Outcome$SaveStatus[com.weldato.famileo.app.family.editProfile.viewmodel.EditProfileViewModel.SaveResult.Password.ordinal()] = 3;
        $SwitchMap$com$weldato$famileo$app$family$editProfile$EditProfile$Outcome$SaveStatus[com.weldato.famileo.app.family.editProfile.viewmodel.EditProfileViewModel.SaveResult.Fields.ordinal()] = 4;
        $SwitchMap$com$weldato$famileo$app$family$editProfile$EditProfile$Outcome$SaveStatus[com.weldato.famileo.app.family.editProfile.viewmodel.EditProfileViewModel.SaveResult.NewPassword.ordinal()] = 5;
        // Created only after the SaveResult entries are written; both enums map Success to 1,
        // which causes no clash because each table is separate.
        $SwitchMap$com$weldato$famileo$app$family$editProfile$EditProfile$Outcome$RoleStatus = new int[com.weldato.famileo.app.family.editProfile.viewmodel.EditProfileViewModel.ManagerResult.values().length];
        $SwitchMap$com$weldato$famileo$app$family$editProfile$EditProfile$Outcome$RoleStatus[com.weldato.famileo.app.family.editProfile.viewmodel.EditProfileViewModel.ManagerResult.Success.ordinal()] = 1;
        $SwitchMap$com$weldato$famileo$app$family$editProfile$EditProfile$Outcome$RoleStatus[com.weldato.famileo.app.family.editProfile.viewmodel.EditProfileViewModel.ManagerResult.Manager.ordinal()] = 2;
    }
}
