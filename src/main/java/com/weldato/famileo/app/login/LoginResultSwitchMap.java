package com.weldato.famileo.app.login;

// Maps LoginEvents.LoginEvent.LoginResult ordinals to switch case indices.
public final class LoginResultSwitchMap {
    /**
     * Indices 1 to 4 follow the order assigned below, not the LoginResult declaration order, since
     * each slot is chosen by ordinal(). Unlisted constants read 0.
     */
    public static final int[] $SwitchMap$com$weldato$famileo$app$login$LoginEvents$LoginEvent$LoginResult = new int[com.weldato.famileo.app.login.LoginEvents.LoginEvent.LoginResult.values().length];

    static {
        $SwitchMap$com$weldato$famileo$app$login$LoginEvents$LoginEvent$LoginResult[com.weldato.famileo.app.login.LoginEvents.LoginEvent.LoginResult.Success.ordinal()] = 1;
        $SwitchMap$com$weldato$famileo$app$login$LoginEvents$LoginEvent$LoginResult[com.weldato.famileo.app.login.LoginEvents.LoginEvent.LoginResult.BadEmail.ordinal()] = 2;
        $SwitchMap$com$weldato$famileo$app$login$LoginEvents$LoginEvent$LoginResult[com.weldato.famileo.app.login.LoginEvents.LoginEvent.LoginResult.NoPad.ordinal()] = 3;
        $SwitchMap$com$weldato$famileo$app$login$LoginEvents$LoginEvent$LoginResult[com.weldato.famileo.app.login.LoginEvents.LoginEvent.LoginResult.Failure.ordinal()] = 4;
    }
}
