// Stand-in for the Vungle SDK's ad configuration (not served by a registry).
package com.vungle.warren;

public final class AdConfig {
    public enum AdSize { BANNER, VUNGLE_MREC }

    AdSize adSize = AdSize.VUNGLE_MREC;
    boolean muted;

    /** setAdSize */
    public void e(AdSize adSize) {
        this.adSize = adSize;
    }

    /** setMuted */
    public void f(boolean muted) {
        this.muted = muted;
    }
}
