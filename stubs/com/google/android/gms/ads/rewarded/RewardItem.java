// Stand-in for the AdMob reward item.
package com.google.android.gms.ads.rewarded;

public final class RewardItem {
}
