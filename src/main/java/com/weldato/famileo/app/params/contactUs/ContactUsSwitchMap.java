package com.weldato.famileo.app.params.contactUs;

// Maps ContactRequest.ContactUs ordinals to switch case indices.
public final class ContactUsSwitchMap {
    /**
     * The two missing-input constants take 1 and 2, ahead of Success (3) and Failure (4). Unlisted
     * constants read 0.
     */
    public static final int[] $SwitchMap$com$weldato$famileo$app$params$contactUs$ContactRequest$ContactUs = new int[ContactRequest.ContactUs.values().length];

    static {
        $SwitchMap$com$weldato$famileo$app$params$contactUs$ContactRequest$ContactUs[ContactRequest.ContactUs.MissingReason.ordinal()] = 1;
        $SwitchMap$com$weldato$famileo$app$params$contactUs$ContactRequest$ContactUs[ContactRequest.ContactUs.MissingComment.ordinal()] = 2;
        $SwitchMap$com$weldato$famileo$app$params$contactUs$ContactRequest$ContactUs[ContactRequest.ContactUs.Success.ordinal()] = 3;
        $SwitchMap$com$weldato$famileo$app$params$contactUs$ContactRequest$ContactUs[ContactRequest.ContactUs.Failure.ordinal()] = 4;
    }
}
