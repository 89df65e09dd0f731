package com.weldato.famileo.app.payment;

// Maps PaymentEvents.PaymentResult ordinals to switch case indices; two maps for two switches.
public final class PaymentResultSwitchMap {
    public static final int[] $SwitchMap$com$weldato$famileo$app$payment$PaymentEvents$PaymentResult = new int[PaymentEvents.PaymentResult.values().length];
    /**
     * Set in the static block after the first map, reusing the same local constants.
     */
    public static final int[] $SwitchMap$com$weldato$famileo$app$payment$PaymentEvents$PaymentResult$;

    static {
        // Kept in locals because both maps give SuccessKitty 1 and SuccessUpdate 2.
        PaymentEvents.PaymentResult successKitty = PaymentEvents.PaymentResult.SuccessKitty;
        $SwitchMap$com$weldato$famileo$app$payment$PaymentEvents$PaymentResult[successKitty.ordinal()] = 1;
        PaymentEvents.PaymentResult successUpdate = PaymentEvents.PaymentResult.SuccessUpdate;
        $SwitchMap$com$weldato$famileo$app$payment$PaymentEvents$PaymentResult[successUpdate.ordinal()] = 2;
        $SwitchMap$com$weldato$famileo$app$payment$PaymentEvents$PaymentResult[PaymentEvents.PaymentResult.SuccessReactivation.ordinal()] = 3;
        $SwitchMap$com$weldato$famileo$app$payment$PaymentEvents$PaymentResult[PaymentEvents.PaymentResult.Card.ordinal()] = 4;
        $SwitchMap$com$weldato$famileo$app$payment$PaymentEvents$PaymentResult[PaymentEvents.PaymentResult.Parameters.ordinal()] = 5;
        $SwitchMap$com$weldato$famileo$app$payment$PaymentEvents$PaymentResult[PaymentEvents.PaymentResult.Subscription.ordinal()] = 6;
        $SwitchMap$com$weldato$famileo$app$payment$PaymentEvents$PaymentResult[PaymentEvents.PaymentResult.Amount.ordinal()] = 7;
        $SwitchMap$com$weldato$famileo$app$payment$PaymentEvents$PaymentResult[PaymentEvents.PaymentResult.Failure.ordinal()] = 8;
        $SwitchMap$com$weldato$famileo$app$payment$PaymentEvents$PaymentResult[PaymentEvents.PaymentResult.ThreeDSecure.ordinal()] = 9;
        $SwitchMap$com$weldato$famileo$app$payment$PaymentEvents$PaymentResult[PaymentEvents.PaymentResult.ThreeDSecureFailure.ordinal()] = 10;
        // The second map covers only the two success constants. The other eight listed above,
        // ThreeDSecure included, read 0 here.
        $SwitchMap$com$weldato$famileo$app$payment$PaymentEvents$PaymentResult$ = new int[PaymentEvents.PaymentResult.values().length];
        $SwitchMap$com$weldato$famileo$app$payment$PaymentEvents$PaymentResult$[successKitty.ordinal()] = 1;
        $SwitchMap$com$weldato$famileo$app$payment$PaymentEvents$PaymentResult$[successUpdate.ordinal()] = 2;
    }
}
