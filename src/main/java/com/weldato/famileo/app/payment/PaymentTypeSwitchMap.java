package com.weldato.famileo.app.payment;

// Maps PaymentEvents.PaymentType ordinals to switch case indices.
public final class PaymentTypeSwitchMap {
    /**
     * Kitty maps to 1 and Update to 2. Any further PaymentType constant reads 0.
     */
    public static final int[] $SwitchMap$com$weldato$famileo$app$payment$PaymentEvents$PaymentType = new int[PaymentEvents.PaymentType.values().length];

    static {
        $SwitchMap$com$weldato$famileo$app$payment$PaymentEvents$PaymentType[PaymentEvents.PaymentType.Kitty.ordinal()] = 1;
        $SwitchMap$com$weldato$famileo$app$payment$PaymentEvents$PaymentType[PaymentEvents.PaymentType.Update.ordinal()] = 2;
    }
}
