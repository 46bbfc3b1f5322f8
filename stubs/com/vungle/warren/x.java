// Stand-in for the Vungle banner view under the obfuscated name the sources use: a plain "Ad" view.
package com.vungle.warren;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

public final class x extends TextView {
    boolean destroyed;

    x(Context context, String text) {
        super(context);
        setText(text);
        setGravity(Gravity.CENTER);
        setBackgroundColor(Color.LTGRAY);
    }

    /** destroyAd */
    public void l() {
        destroyed = true;
    }
}
