// Stand-in for an outside helper that MainActivity calls once in onCreate (not served by a
// registry); nothing in the callers says what it does, so it does nothing.
package h.a.a;

import android.app.Activity;

public final class a {
    private a() {
    }

    public static void b(Activity activity) {
    }
}
