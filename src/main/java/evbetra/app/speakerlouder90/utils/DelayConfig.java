/*
 * Holds two long delays, defaulting to 5 and 3, and a string tag, defaulting to empty, in static
 * fields shared across the process. All three are read and replaced through the single INSTANCE.
 * setConfigTag throws on a null tag via the Kotlin parameter check.
 */
package evbetra.app.speakerlouder90.utils;

import kotlin.jvm.internal.Intrinsics;

public final class DelayConfig {
    public static final DelayConfig INSTANCE = new DelayConfig();
    private static long firstDelay = 5;
    private static long secondDelay = 3;
    private static String configTag = "";

    private DelayConfig() {
    }

    public final long getFirstDelay() {
        return firstDelay;
    }

    public final String getConfigTag() {
        return configTag;
    }

    public final long getSecondDelay() {
        return secondDelay;
    }

    public final void setFirstDelay(long time) {
        firstDelay = time;
    }

    public final void setConfigTag(String tag) {
        Intrinsics.checkNotNullParameter(tag, "<set-?>");
        configTag = tag;
    }

    public final void setSecondDelay(long time) {
        secondDelay = time;
    }
}
