// Stand-in for the AdMob SDK's base ad view under the obfuscated name the sources use.
package com.google.android.gms.ads;

import android.content.Context;
import android.widget.FrameLayout;

public class i_2 extends FrameLayout {
    boolean paused;

    public i_2(Context context) {
        super(context);
    }

    /** destroy */
    public void a() {
        removeAllViews();
    }

    /** pause */
    public void c() {
        paused = true;
    }

    /** resume */
    public void d() {
        paused = false;
    }
}
