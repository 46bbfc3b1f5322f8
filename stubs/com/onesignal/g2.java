// Stand-in for the OneSignal push SDK (not served by a registry): it keeps the settings it is
// given; no push service is reached.
package com.onesignal;

import android.content.Context;

public final class g2 {
    public enum x { NONE, VERBOSE }

    static x logLevel = x.NONE;
    static Context context;
    static String appId;

    /** setLogLevel */
    public static void p1(x logLevel, x visualLevel) {
        g2.logLevel = logLevel;
    }

    /** initWithContext */
    public static void A0(Context context) {
        g2.context = context.getApplicationContext();
    }

    /** setAppId */
    public static void m1(String appId) {
        g2.appId = appId;
    }
}
