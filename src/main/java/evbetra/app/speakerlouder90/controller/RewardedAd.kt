package evbetra.app.speakerlouder90.controller

import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.rewarded.RewardedAd
import evbetra.app.speakerlouder90.activities.MainActivity
import evbetra.app.speakerlouder90.utils.AdUnitConfig

/**
 * Creates a new rewarded ad for the premium popup's watch-ad choice, holds it in mainActivity and
 * starts loading it.
 */
fun loadRewardedAd(mainActivity: MainActivity) {
    val ad = RewardedAd(mainActivity, AdUnitConfig.rewardedAdUnitId)
    mainActivity.rewardedAd = ad
    ad.loadAd(AdRequest.Builder().build())
}
