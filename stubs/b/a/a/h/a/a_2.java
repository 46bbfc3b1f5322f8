// Stand-in for the crash-screen configuration library (not served by a registry) under the
// obfuscated name the sources use: it keeps the configuration it is given; no crash screen.
package b.a.a.h.a;

public final class a_2 {
    private static a_2 current;
    int backgroundMode;
    boolean enabled = true;
    boolean showErrorDetails = true;

    /** Builder.create */
    public static a_2 c() {
        return new a_2();
    }

    /** backgroundMode */
    public a_2 b(int mode) {
        backgroundMode = mode;
        return this;
    }

    /** enabled */
    public a_2 d(boolean enabled) {
        this.enabled = enabled;
        return this;
    }

    /** showErrorDetails */
    public a_2 e(boolean show) {
        showErrorDetails = show;
        return this;
    }

    /** apply */
    public void a() {
        current = this;
    }
}
