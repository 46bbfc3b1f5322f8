// Stand-in for kotlin.jvm.internal.Lambda under the name the compiled sources use.
package e.t.c;

public abstract class j extends kotlin.jvm.internal.Lambda<Object> {
    public j(int arity) {
        super(arity);
    }
}
