// Stand-in for kotlin.collections.ArraysKt under the name the compiled sources use; hands on to it.
package e.o;

import java.util.ArrayList;
import java.util.List;

public final class a {
    private a() {
    }

    /** withIndex */
    public static Iterable<w<Integer>> i(int[] array) {
        List<w<Integer>> result = new ArrayList<>();
        for (kotlin.collections.IndexedValue<Integer> value : kotlin.collections.ArraysKt.withIndex(array)) {
            result.add(new w<>(value));
        }
        return result;
    }
}
