/*
 * Sends Firebase Analytics events. logEvent names the event after className and attaches logKey
 * and logMessage as the item name and value parameters; it skips the event entirely when context
 * is null. logPurchase requires a context, logs an event named after item with no parameters, and
 * echoes it to logcat.
 */
package evbetra.app.speakerlouder90.utils;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.google.firebase.analytics.FirebaseAnalytics;

import kotlin.jvm.internal.Intrinsics;

public final class AnalyticsLogger {

    /**
     * Single shared instance; logEvent is static and needs none.
     */
    public static final AnalyticsLogger INSTANCE = new AnalyticsLogger();

    private AnalyticsLogger() {
    }

    public static final void logEvent(Context context, String className, String logKey, String logMessage) {
        Intrinsics.checkNotNullParameter(className, "className");
        Intrinsics.checkNotNullParameter(logKey, "key");
        if (context != null) {
            FirebaseAnalytics mFirebaseAnalytics =
                    FirebaseAnalytics.getInstance(context);
            Intrinsics.checkNotNullExpressionValue(mFirebaseAnalytics, "FirebaseAnalytics.getInstance(it)");
            Bundle bundle = new Bundle();
            bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, logKey);
            bundle.putString(FirebaseAnalytics.Param.VALUE, logMessage);
            mFirebaseAnalytics.logEvent(className, bundle);
        }
    }

    public final void logPurchase(Context context, String item) {
        Intrinsics.checkNotNullParameter(item, "key");
        // A null context throws NullPointerException here, instead of being skipped as in
        // logEvent.
        Intrinsics.checkNotNull(context);
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
        Intrinsics.checkNotNullExpressionValue(mFirebaseAnalytics, "FirebaseAnalytics.getInstance(context!!)");
        Bundle paramsServiceUpdated = new Bundle();
        mFirebaseAnalytics.logEvent(item, paramsServiceUpdated);
        Log.i("iap_purchased", item + "  " + paramsServiceUpdated);
    }
}
