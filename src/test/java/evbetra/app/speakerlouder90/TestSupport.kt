/*
 * Shared helpers for the Robolectric tests. resetProcessState nulls singleton fields and clears
 * static lists and flags through reflection, so each test starts fresh. The other helpers build
 * MainActivity, read preferences, find views, walk view texts and simulate user seek-bar moves.
 * They also read AudioEffects' private effects. DeviceEqualizer is a Robolectric shadow that
 * answers the equalizer's level-range and band-level queries with device-like values.
 */
package evbetra.app.speakerlouder90

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.android.billingclient.api.BillingClient
import com.google.android.gms.ads.rewarded.RewardedAd
import evbetra.app.speakerlouder90.activities.MainActivity
import evbetra.app.speakerlouder90.audio.AudioEffects
import evbetra.app.speakerlouder90.audio.BoostManager
import evbetra.app.speakerlouder90.audio.VolumeController
import evbetra.app.speakerlouder90.utils.AdMobManager
import evbetra.app.speakerlouder90.utils.AppUtils
import evbetra.app.speakerlouder90.utils.CountHolder
import evbetra.app.speakerlouder90.utils.PrefsManager
import org.robolectric.Robolectric
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowLooper

/** The process-wide singletons outlive a Robolectric test; each test clears them when it ends, before the next test creates LoudlyApp. */
fun resetProcessState() {
    // Each pair names a class and a static field that is set to null through reflection. No object
    // made for the previous test's application survives into the next test.
    for ((type, name) in listOf(
        PrefsManager::class.java to "instance", AudioEffects::class.java to "instance",
        BoostManager::class.java to "instance", VolumeController::class.java to "instance",
        AdMobManager::class.java to "instance", AdMobManager::class.java to "interstitialAd",
        Class.forName("com.vungle.warren.Vungle") to "context"
    )) {
        type.getDeclaredField(name).apply { isAccessible = true }.set(null, null)
    }
    // The loaded set is cleared in place; the field itself keeps the same set object.
    Class.forName("com.vungle.warren.Vungle").getDeclaredField("loaded").apply { isAccessible = true }
        .let { (it.get(null) as MutableSet<*>).clear() }
    CountHolder.INSTANCE.firstCount = 0
    CountHolder.INSTANCE.secondCount = 0
    AppUtils.overlayShown = false
    AppUtils.dialogShown = false
    BillingClient.OFFERED.clear()
    BillingClient.OWNED.clear()
    RewardedAd.testFill = false
}

/**
 * Goes through LoudlyApp.getInstance(), so it works only once the application for the current test
 * exists.
 */
fun prefs(): PrefsManager = LoudlyApp.getInstance().prefs

/** MainActivity as the app opens it, with its main looper idle. */
fun openMain(): ActivityController<MainActivity> {
    // setup() runs create, start and resume. Idling afterwards runs tasks that were posted during
    // those steps.
    val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
    ShadowLooper.idleMainLooper()
    return controller
}

/**
 * Depth-first in child order. Unlike LaunchApp's printer, it also includes hidden views and empty
 * texts.
 */
fun texts(view: View): List<String> = when {
    view is TextView -> listOf(view.text.toString())
    view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
    else -> emptyList()
}

/**
 * The caller's expected type decides T. A wrong type fails with a cast error where the result is
 * used.
 */
fun <T : View> Activity.view(id: Int): T = findViewById(id)

/** A move by the user's finger: the bar changes and its listener hears fromUser true. */
fun userMove(bar: android.widget.ProgressBar, value: Int) {
    // Calls ProgressBar's hidden setProgressInternal(value, fromUser = true, animate = false)
    // through reflection.
    android.widget.ProgressBar::class.java
        .getDeclaredMethod("setProgressInternal", Int::class.java, Boolean::class.java, Boolean::class.java)
        .apply { isAccessible = true }.invoke(bar, value, true, false)
}

/** The LoudnessEnhancer or Equalizer that AudioEffects holds. */
inline fun <reified T> effect(): T = AudioEffects::class.java.declaredFields.first { it.type == T::class.java }
    .apply { isAccessible = true }.get(AudioEffects.getInstance()) as T

/** A device's flat equalizer: 5 bands at 0 mB in a range of -1500..1500 mB (Robolectric's gives 0..0). */
@org.robolectric.annotation.Implements(android.media.audiofx.Equalizer::class)
class DeviceEqualizer : org.robolectric.shadows.ShadowEqualizer() {
    override fun getDefaultParameter(parameter: java.nio.ByteBuffer): java.util.Optional<java.nio.ByteBuffer> {
        // Packs the shorts in native byte order and rewinds the buffer so it is read from position
        // 0.
        val shorts = { values: ShortArray ->
            java.nio.ByteBuffer.allocate(values.size * 2).order(java.nio.ByteOrder.nativeOrder()).apply { values.forEach { putShort(it) } }.apply { rewind() }
        }
        // The parameter id is the first int of the request. duplicate() leaves the caller's buffer
        // position and order unchanged.
        return when (parameter.duplicate().order(java.nio.ByteOrder.nativeOrder()).getInt(0)) {
            android.media.audiofx.Equalizer.PARAM_LEVEL_RANGE -> java.util.Optional.of(shorts(shortArrayOf(-1500, 1500)))
            // The same level of 0 mB is returned for whichever band is asked about.
            android.media.audiofx.Equalizer.PARAM_BAND_LEVEL -> java.util.Optional.of(shorts(shortArrayOf(0)))
            else -> super.getDefaultParameter(parameter)
        }
    }
}
