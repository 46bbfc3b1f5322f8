// Stand-in for the showcase library's RectangleShape under the obfuscated name the sources use.
package i.a.a.a.m;

public final class d_2 {
    public final int width;
    public final int height;

    public d_2(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
