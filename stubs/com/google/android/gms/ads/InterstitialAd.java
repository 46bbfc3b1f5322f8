// Stand-in for the AdMob interstitial: loads at once and shows the plain AdActivity; no ad server.
package com.google.android.gms.ads;

import android.content.Context;
import android.content.Intent;

public final class InterstitialAd {
    private final Context context;
    private String adUnitId;
    private AdListener listener;
    private boolean loaded;

    public InterstitialAd(Context context) {
        this.context = context.getApplicationContext();
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public boolean isLoading() {
        return false;
    }

    /**
     * Loads at once even with no unit id set, where AdMob throws; so isLoading stays false.
     */
    public void loadAd(AdRequest request) {
        loaded = true;
        if (listener != null) {
            listener.onAdLoaded();
        }
    }

    public void show() {
        if (!loaded) {
            return;
        }
        loaded = false;
        AdActivity.closeListener = listener;
        context.startActivity(new Intent(context, AdActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        if (listener != null) {
            listener.onAdOpened();
            listener.onAdImpression();
        }
    }
}
