// Stand-in for kotlin.Unit under the name the compiled sources use: the one Unit value.
package e;

public final class n {
    public static final n a = new n();

    private n() {
    }
}
