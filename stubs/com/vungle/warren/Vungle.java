// Stand-in for the Vungle SDK (not served by a registry): no ad server; initialising succeeds at
// once, a load succeeds at once, and an ad is a plain local view.
package com.vungle.warren;

import android.content.Context;

import java.util.HashSet;
import java.util.Set;

public final class Vungle {
    static Context context;
    static final Set<String> loaded = new HashSet<>();

    private Vungle() {
    }

    public static boolean isInitialized() {
        return context != null;
    }

    public static void init(String appId, Context context, k callback) {
        Vungle.context = context.getApplicationContext();
        callback.a();
    }

    public static void loadAd(String placementId, m callback) {
        if (!isInitialized()) {
            callback.a(placementId, new com.vungle.warren.error.a("Vungle is not initialized"));
            return;
        }
        loaded.add(placementId);
        callback.b(placementId);
    }

    /** A loaded placement gives its ad once; otherwise null. */
    public static z getNativeAd(String placementId, AdConfig config, p callback) {
        if (!loaded.remove(placementId)) {
            return null;
        }
        callback.c(placementId);
        return new z(context);
    }
}
