/*
 * Builds two lookup tables indexed by PaymentMode.Status ordinal, both filled by the static
 * initializer on first class initialization. The first numbers ten statuses 1 to 10, from
 * SuccessKitty through ThreeDSecureFailure. The second numbers only SuccessKitty as 1 and
 * SuccessUpdate as 2, so any other status reads 0 there.
 */
package com.weldato.famileo.app.payment;

// Maps PaymentMode.Status ordinals to switch case indices; two maps for two switches.
public final class PaymentResultSwitchMap {
    /**
     * A Status constant not among the ten assigned below reads 0.
     */
    public static final int[] $SwitchMap$com$weldato$famileo$app$payment$PaymentEvents$PaymentResult = new int[PaymentMode.Status.values().length];
    public static final int[] $SwitchMap$com$weldato$famileo$app$payment$PaymentEvents$PaymentResult$;

    static {
        // Held in a local, like successUpdate below, because both tables use it and give it the
        // same number.
        PaymentMode.Status successKitty = PaymentMode.Status.SuccessKitty;
        $SwitchMap$com$weldato$famileo$app$payment$PaymentEvents$PaymentResult[successKitty.ordinal()] = 1;
        PaymentMode.Status successUpdate = PaymentMode.Status.SuccessUpdate;
        $SwitchMap$com$weldato$famileo$app$payment$PaymentEvents$PaymentResult[successUpdate.ordinal()] = 2;
        $SwitchMap$com$weldato$famileo$app$payment$PaymentEvents$PaymentResult[PaymentMode.Status.SuccessReactivation.ordinal()] = 3;
        $SwitchMap$com$weldato$famileo$app$payment$PaymentEvents$PaymentResult[PaymentMode.Status.Card.ordinal()] = 4;
        $SwitchMap$com$weldato$famileo$app$payment$PaymentEvents$PaymentResult[PaymentMode.Status.Parameters.ordinal()] = 5;
        $SwitchMap$com$weldato$famileo$app$payment$PaymentEvents$PaymentResult[PaymentMode.Status.Subscription.ordinal()] = 6;
        $SwitchMap$com$weldato$famileo$app$payment$PaymentEvents$PaymentResult[PaymentMode.Status.Amount.ordinal()] = 7;
        $SwitchMap$com$weldato$famileo$app$payment$PaymentEvents$PaymentResult[PaymentMode.Status.Failure.ordinal()] = 8;
        $SwitchMap$com$weldato$famileo$app$payment$PaymentEvents$PaymentResult[PaymentMode.Status.ThreeDSecure.ordinal()] = 9;
        $SwitchMap$com$weldato$famileo$app$payment$PaymentEvents$PaymentResult[PaymentMode.Status.ThreeDSecureFailure.ordinal()] = 10;
        // Blank final created only after the first table is complete; it reuses the two locals, so
        // if SuccessUpdate had ordinal 1, both tables would hold 2 at index 1.
        $SwitchMap$com$weldato$famileo$app$payment$PaymentEvents$PaymentResult$ = new int[PaymentMode.Status.values().length];
        $SwitchMap$com$weldato$famileo$app$payment$PaymentEvents$PaymentResult$[successKitty.ordinal()] = 1;
        $SwitchMap$com$weldato$famileo$app$payment$PaymentEvents$PaymentResult$[successUpdate.ordinal()] = 2;
    }
}
