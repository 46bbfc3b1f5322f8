// Stand-in for Crashlytics under the obfuscated name some sources use; hands on to FirebaseCrashlytics.
package com.google.firebase.crashlytics;

public final class c_2 {
    private static final c_2 INSTANCE = new c_2();

    public static c_2 a() {
        return INSTANCE;
    }

    /** log */
    public void c(String message) {
        FirebaseCrashlytics.getInstance().log(message);
    }
}
