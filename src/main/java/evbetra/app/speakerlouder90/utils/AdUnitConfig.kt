package evbetra.app.speakerlouder90.utils

/**
 * AdMob ad unit ids (AdMob's published sample units).
 */
object AdUnitConfig {
    val bannerAdUnitId = "ca-app-pub-3940256099942544/6300978111"
    val interstitialAdUnitId = "ca-app-pub-3940256099942544/1033173712"
    val rewardedAdUnitId = "ca-app-pub-3940256099942544/5224354917"
}
