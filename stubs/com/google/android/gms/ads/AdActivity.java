// Stand-in for the AdMob SDK's full-screen ad screen: a plain "Ad" screen, closed by a tap or
// Back, which then tells the interstitial's listener.
package com.google.android.gms.ads;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

public final class AdActivity extends Activity {
    static AdListener closeListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView view = new TextView(this);
        view.setText("Ad");
        view.setGravity(Gravity.CENTER);
        view.setOnClickListener(v -> finish());
        setContentView(view);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AdListener listener = closeListener;
        closeListener = null;
        if (listener != null) {
            listener.onAdClosed();
        }
    }
}
