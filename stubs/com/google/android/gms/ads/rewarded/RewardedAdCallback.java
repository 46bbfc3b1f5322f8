// Stand-in for the AdMob rewarded-ad callback.
package com.google.android.gms.ads.rewarded;

public abstract class RewardedAdCallback {
    public void onRewardedAdOpened() {
    }

    public void onRewardedAdClosed() {
    }

    /**
     * Optional here; AdMob declares it abstract.
     */
    public void onUserEarnedReward(RewardItem reward) {
    }

    public void onRewardedAdFailedToShow(int errorCode) {
    }
}
