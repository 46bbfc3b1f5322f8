// Stand-in for the AdMob SDK (not served by a registry): ads are plain local views, no ad server.
package com.google.android.gms.ads;

import android.content.Context;

public final class MobileAds {
    static boolean initialized;

    public static void initialize(Context context) {
        initialized = true;
    }
}
