package com.weldato.famileo.app.login;

// Maps LoginEvents.ResetEvent.ResetPassword ordinals to switch case indices.
public final class ResetPasswordSwitchMap {
    /**
     * Three constants map to 1, 2 and 3. The array is sized to all ResetPassword values, so an
     * extra constant reads 0 rather than falling outside the array.
     */
    public static final int[] $SwitchMap$com$weldato$famileo$app$login$LoginEvents$ResetEvent$ResetPassword = new int[com.weldato.famileo.app.login.LoginEvents.ResetEvent.ResetPassword.values().length];

    static {
        $SwitchMap$com$weldato$famileo$app$login$LoginEvents$ResetEvent$ResetPassword[com.weldato.famileo.app.login.LoginEvents.ResetEvent.ResetPassword.Success.ordinal()] = 1;
        $SwitchMap$com$weldato$famileo$app$login$LoginEvents$ResetEvent$ResetPassword[com.weldato.famileo.app.login.LoginEvents.ResetEvent.ResetPassword.EmailAlreadySent.ordinal()] = 2;
        $SwitchMap$com$weldato$famileo$app$login$LoginEvents$ResetEvent$ResetPassword[com.weldato.famileo.app.login.LoginEvents.ResetEvent.ResetPassword.EmailNotFound.ordinal()] = 3;
    }
}
