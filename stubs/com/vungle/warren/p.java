// Stand-in for the Vungle SDK's PlayAdCallback under the obfuscated name the sources use.
package com.vungle.warren;

public interface p {
    /** onError */
    void a(String placementReferenceId, com.vungle.warren.error.a exception);

    /** onAdViewed */
    void b(String id);

    /** onAdStart */
    void c(String id);

    /** onAdClick */
    void d(String id);

    /** onAdEnd */
    void e(String id, boolean completed, boolean isCTAClicked);

    /** onAdRewarded */
    void f(String id);

    /** onAdLeftApplication */
    void g(String id);

    /** onAdEnd */
    void h(String id);
}
