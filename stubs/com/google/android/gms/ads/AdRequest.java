// Stand-in for the AdMob SDK's ad request: carries nothing, since no ad server is asked.
package com.google.android.gms.ads;

public final class AdRequest {
    public static final class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
