// Stand-in for the Play services task OnCompleteListener under the obfuscated name the sources use.
package c.e.b.b.h;

public interface d_2<T> {
    void a(i_2<T> task);
}
