// Stand-in for the Vungle SDK's Banners under the obfuscated name the sources use.
package com.vungle.warren;

public final class e_2 {
    private e_2() {
    }

    /** canPlayAd */
    public static boolean b(String placementId, AdConfig.AdSize size) {
        return Vungle.loaded.contains(placementId);
    }

    /** getBanner: a loaded placement gives its banner once. */
    public static x c(String placementId, AdConfig.AdSize size, p callback) {
        if (!Vungle.loaded.remove(placementId)) {
            return null;
        }
        callback.c(placementId);
        return new x(Vungle.context, "Ad");
    }

    /** loadBanner */
    public static void d(String placementId, AdConfig.AdSize size, m callback) {
        Vungle.loadAd(placementId, callback);
    }
}
