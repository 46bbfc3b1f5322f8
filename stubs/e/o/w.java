// Stand-in for kotlin.collections.IndexedValue under the name the compiled sources use.
package e.o;

public final class w<T> {
    private final kotlin.collections.IndexedValue<T> value;

    w(kotlin.collections.IndexedValue<T> value) {
        this.value = value;
    }

    public int a() {
        return value.getIndex();
    }

    public T b() {
        return value.getValue();
    }
}
