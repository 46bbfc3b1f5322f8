// Stand-in for the Vungle native (MREC) ad under the obfuscated name the sources use: a plain
// "Ad" view.
package com.vungle.warren;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

public final class z extends TextView {
    boolean finished;

    z(Context context) {
        super(context);
        setText("Ad");
        setGravity(Gravity.CENTER);
        setBackgroundColor(Color.LTGRAY);
        setMinHeight((int) (250 * context.getResources().getDisplayMetrics().density));
    }

    /** renderNativeView */
    public z e() {
        return this;
    }

    /** finishDisplayingAd */
    public void f() {
        finished = true;
    }
}
