// Stand-in for the Vungle SDK's LoadAdCallback under the obfuscated name the sources use.
package com.vungle.warren;

public interface m {
    /** onError */
    void a(String placementReferenceId, com.vungle.warren.error.a exception);

    /** onAdLoad */
    void b(String placementReferenceId);
}
