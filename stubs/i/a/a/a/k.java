// Stand-in for the showcase library's ShowcaseConfig under the obfuscated name the sources use.
package i.a.a.a;

public final class k {
    long delay;

    /** setDelay */
    public void j(long delay) {
        this.delay = delay;
    }
}
