// Stand-in for FirebaseRemoteConfigSettings under the obfuscated name the sources use.
package com.google.firebase.remoteconfig;

public final class l {
    final long minimumFetchIntervalSeconds;

    l(long minimumFetchIntervalSeconds) {
        this.minimumFetchIntervalSeconds = minimumFetchIntervalSeconds;
    }

    /** Builder */
    public static final class b_2 {
        private long interval = 43200L;

        /** setMinimumFetchIntervalInSeconds */
        public b_2 d(long seconds) {
            interval = seconds;
            return this;
        }

        /** build */
        public l c() {
            return new l(interval);
        }
    }
}
