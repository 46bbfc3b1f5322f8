/*
 * Holds two process-wide int counters in static fields, both starting at zero, which the single
 * INSTANCE reads and overwrites with no bounds check.
 */
package evbetra.app.speakerlouder90.utils;

public final class CountHolder {
    public static final CountHolder INSTANCE = new CountHolder();
    private static int firstCount;
    private static int secondCount;

    private CountHolder() {
    }

    public final int getFirstCount() {
        return firstCount;
    }

    public final int getSecondCount() {
        return secondCount;
    }

    public final void setFirstCount(int count) {
        firstCount = count;
    }

    public final void setSecondCount(int count) {
        secondCount = count;
    }
}
