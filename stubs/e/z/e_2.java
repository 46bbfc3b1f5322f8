// Stand-in for kotlin.text.StringsKt under the name the compiled sources use; hands on to it.
package e.z;

import java.util.List;

public final class e_2 {
    private e_2() {
    }

    /** split, with Kotlin's default-argument mask: bit 2 takes ignoreCase false, bit 4 limit 0. */
    public static List<String> G(CharSequence text, String[] delimiters, boolean ignoreCase, int limit, int mask, Object marker) {
        return kotlin.text.StringsKt.split(text, delimiters, (mask & 2) == 0 && ignoreCase, (mask & 4) != 0 ? 0 : limit);
    }
}
