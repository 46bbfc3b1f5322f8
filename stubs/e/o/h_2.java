// Stand-in for kotlin.collections.CollectionsKt under the name the compiled sources use; hands on to it.
package e.o;

import java.util.ArrayList;
import java.util.List;

public final class h_2 {
    private h_2() {
    }

    /** withIndex */
    public static <T> Iterable<w<T>> p(Iterable<T> items) {
        List<w<T>> result = new ArrayList<>();
        for (kotlin.collections.IndexedValue<T> value : kotlin.collections.CollectionsKt.withIndex(items)) {
            result.add(new w<>(value));
        }
        return result;
    }
}
