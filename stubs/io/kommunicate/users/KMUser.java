// Stand-in for the chat SDK's user (not served by a registry): a visitor registered on this device.
package io.kommunicate.users;

import android.content.Context;

public final class KMUser {
    static final String PREFS = "kommunicate_stand_in";

    private KMUser() {
    }

    /** isLoggedIn */
    public static boolean W(Context context) {
        return visitorId(context) != null;
    }

    public static String visitorId(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString("visitor", null);
    }

    public static void register(Context context, String visitorId) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString("visitor", visitorId).apply();
    }
}
