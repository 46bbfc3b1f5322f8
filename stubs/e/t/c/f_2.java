// Stand-in for kotlin.jvm.internal.DefaultConstructorMarker under the name the compiled sources use.
package e.t.c;

public final class f_2 {
    private f_2() {
    }
}
