// Stand-in for the Vungle SDK's InitCallback under the obfuscated name the sources use.
package com.vungle.warren;

public interface k {
    /** onSuccess */
    void a();

    /** onError */
    void b(com.vungle.warren.error.a exception);

    /** onAutoCacheAdAvailable */
    void c(String placementId);
}
