// Stand-in for the AdMob banner: a plain local view that says "Ad", no ad server.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

public class AdView extends i_2 {
    private AdSize adSize = AdSize.BANNER;
    private String adUnitId;
    private AdListener listener;

    public AdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    /**
     * Loads with no ad unit id and no network, always succeeding, where AdMob throws unless size
     * and unit id are set.
     */
    public void loadAd(AdRequest request) {
        float density = getResources().getDisplayMetrics().density;
        TextView view = new TextView(getContext());
        view.setText("Ad");
        view.setGravity(Gravity.CENTER);
        view.setBackgroundColor(Color.LTGRAY);
        removeAllViews();
        addView(view, new LayoutParams((int) (adSize.width * density), (int) (adSize.height * density)));
        if (listener != null) {
            listener.onAdLoaded();
        }
    }
}
