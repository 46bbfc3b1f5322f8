// Stand-in for kotlin.jvm.functions.Function0 under the name the compiled sources use.
package e.t.b;

public interface a<R> {
    R a();
}
