/*
 * Builds a lookup table from PaymentMode.Type ordinals to case numbers: Kitty gives 1, Update
 * gives 2, and any other type reads 0.
 */
package com.weldato.famileo.app.payment;

// Maps PaymentMode.Type ordinals to switch case indices.
public final class PaymentTypeSwitchMap {
    public static final int[] $SwitchMap$com$weldato$famileo$app$payment$PaymentEvents$PaymentType = new int[PaymentMode.Type.values().length];

    static {
        $SwitchMap$com$weldato$famileo$app$payment$PaymentEvents$PaymentType[PaymentMode.Type.Kitty.ordinal()] = 1;
        $SwitchMap$com$weldato$famileo$app$payment$PaymentEvents$PaymentType[PaymentMode.Type.Update.ordinal()] = 2;
    }
}
