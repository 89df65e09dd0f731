// Stand-in for Firebase Crashlytics, a crash-reporting service that needs a Google project and its
// servers: nothing is collected or sent.
package com.google.firebase.crashlytics;

public final class FirebaseCrashlytics {

    private static final FirebaseCrashlytics INSTANCE = new FirebaseCrashlytics();

    private FirebaseCrashlytics() {
    }

    public static FirebaseCrashlytics getInstance() {
        return INSTANCE;
    }

    /**
     * Empty here, while Crashlytics itself turns crash collection on or off.
     */
    public void setCrashlyticsCollectionEnabled(boolean enabled) {
    }
}
