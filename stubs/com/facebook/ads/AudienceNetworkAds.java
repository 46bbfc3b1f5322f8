// Stand-in for the Facebook Audience Network SDK (not served by a registry): no ad server.
package com.facebook.ads;

import android.content.Context;

public final class AudienceNetworkAds {
    static boolean initialized;

    public static void initialize(Context context) {
        initialized = true;
    }
}
