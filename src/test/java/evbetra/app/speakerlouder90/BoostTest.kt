/*
 * Robolectric tests of boosting and the controls around it. The basic and advanced screens write
 * prefs such as boostVAlue, boost2, vol_level and equ_N, and they start, message or stop
 * SpeakerBoostService. The service turns the stored values into LoudnessEnhancer and Equalizer
 * settings, with DeviceEqualizer installed as a shadow. Other tests cover the stop screen, the
 * once-per-version boost reset, the volume and booster toggles, media-session buttons, the
 * notification, boot start and volume keys. A recorded start does not create the service, so
 * runService creates it, marks it running and routes binds to it, and mainBoundToService makes
 * MainActivity bind to that instance.
 */
package evbetra.app.speakerlouder90

import android.app.ActivityManager
import android.app.Application
import android.app.NotificationManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.media.AudioManager
import android.media.MediaMetadata
import android.media.audiofx.Equalizer
import android.media.audiofx.LoudnessEnhancer
import android.media.session.ISessionController
import android.media.session.MediaController
import android.media.session.MediaSession
import android.media.session.MediaSessionManager
import android.os.Message
import android.os.Messenger
import android.provider.Settings
import android.view.KeyEvent
import android.view.MotionEvent
import android.widget.SeekBar
import android.widget.TextView
import org.robolectric.RuntimeEnvironment
import evbetra.app.speakerlouder90.activities.MainActivity
import evbetra.app.speakerlouder90.activities.StopBoostActivity
import evbetra.app.speakerlouder90.service.NotificationListener
import evbetra.app.speakerlouder90.service.SpeakerBoostService
import evbetra.app.speakerlouder90.ui.AnalogController
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import java.lang.reflect.Proxy
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [DeviceEqualizer::class])
class BoostTest {
    private val app: Application = RuntimeEnvironment.getApplication()
    private val audio get() = app.getSystemService(Context.AUDIO_SERVICE) as AudioManager
    /**
     * The component that runService lists as running and maps binds to.
     */
    private val service = ComponentName("evbetra.app.speakerlouder90", SpeakerBoostService::class.java.name)

    @After
    fun tearDown() = resetProcessState()

    /**
     * Each call takes the oldest unread start, so two calls see two starts; it returns null once
     * none is left.
     */
    private fun startedService(): String? = shadowOf(app).nextStartedService?.component?.className

    /** Creates the service as the system does after a start, and lets the app see it running and bind to it. */
    private fun runService(): SpeakerBoostService {
        val boost = Robolectric.buildService(SpeakerBoostService::class.java).create().get()
        shadowOf(app.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager)
            .setServices(listOf(ActivityManager.RunningServiceInfo().apply { this.service = this@BoostTest.service }))
        // Binds of this component now get the created instance's own binder, so messages reach
        // that instance.
        shadowOf(app).setComponentNameAndServiceForBindService(service, boost.onBind(Intent()))
        return boost
    }

    /** MainActivity resumed again once the service runs, so that it binds. */
    private fun mainBoundToService(): ActivityController<MainActivity> {
        val main = openMain()
        runService()
        // main was opened before the service ran, so it bound to nothing. Pausing and resuming
        // makes it bind again, and idling delivers the connection that sets serviceMessenger.
        main.pause().resume()
        ShadowLooper.idleMainLooper()
        assertTrue(main.get().serviceMessenger != null)
        return main
    }

    @Test
    fun simpleBoostBarStoresBoostStartsServiceAndIsCappedAtHalfOfMaximum() {
        val main = openMain().get()
        val bar = main.basicFragment.requireView().findViewById<SeekBar>(R.id.boost)
        // Bar 40 stores boostVAlue 40 and boost2 1200 (40 × 30), turns the booster on and starts
        // the service.
        userMove(bar, 40)
        assertEquals(40, prefs().getInt("boostVAlue"))
        assertEquals(1200, prefs().getInt("boost2"))
        assertTrue(prefs().getBoolean("booster_state"))
        assertEquals(SpeakerBoostService::class.java.name, startedService())
        // Creating the service makes it apply boost2 1200 as a target gain of 9000 (1200 × 7.5).
        Robolectric.buildService(SpeakerBoostService::class.java).create()
        val enhancer = effect<LoudnessEnhancer>()
        assertTrue(enhancer.enabled)
        assertEquals(9000f, enhancer.targetGain, 0f)

        userMove(bar, 80)
        // Moving to 80 stops at 50: boost2 becomes 1500 and the label shows 100, twice the bar
        // value.
        assertEquals(50, bar.progress)
        assertEquals(1500, prefs().getInt("boost2"))
        assertEquals("100", main.basicFragment.requireView().findViewById<TextView>(R.id.boost_value).text)
    }

    @Test
    fun simpleVolumeBarFirstMoveUnmutesAndSetsTheMusicStream() {
        val main = openMain().get()
        // Volume is stored off and the stream is muted, so the move has to undo both.
        prefs().putBoolean("volume_state", false)
        audio.setStreamMute(AudioManager.STREAM_MUSIC, true)
        userMove(main.basicFragment.requireView().findViewById(R.id.vol), 25)
        assertFalse(audio.isStreamMute(AudioManager.STREAM_MUSIC))
        assertTrue(prefs().getBoolean("volume_state"))
        val max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC)
        // The stream gets 25 × max / 50 in integer math, which is 7 for a maximum of 15, while
        // vol_level keeps the bar's 25.
        assertEquals(25 * max / 50, audio.getStreamVolume(AudioManager.STREAM_MUSIC))
        assertEquals(25, prefs().getInt("vol_level"))
    }

    @Test
    fun stopOpensStopScreenAndHalfASecondLaterZeroesBoostAndStopsService() {
        val main = openMain().get()
        val view = main.basicFragment.requireView()
        userMove(view.findViewById(R.id.boost), 40)
        view.findViewById<TextView>(R.id.btn_stop).performClick()
        // The stop screen opens at once while boost2 still holds 1200; the reset waits 500 ms.
        assertEquals(StopBoostActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
        assertEquals(1200, prefs().getInt("boost2"))
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS)
        // After 500 ms the bar and boost2 are 0, the settings report not boosted, and the service
        // has been stopped.
        assertEquals(0, view.findViewById<SeekBar>(R.id.boost).progress)
        assertEquals(0, prefs().getInt("boost2"))
        assertFalse(main.settings.isBoosted)
        assertEquals(SpeakerBoostService::class.java.name, shadowOf(app).nextStoppedService.component!!.className)
    }

    @Test
    fun stopScreenClosesOnTap() {
        val stop = Robolectric.buildActivity(StopBoostActivity::class.java).setup().get()
        // The stop screen's content is the single TextView it builds, showing boost_stopped.
        assertEquals(app.getString(R.string.boost_stopped), (stop.window.decorView.findViewById<android.view.ViewGroup>(android.R.id.content).getChildAt(0) as TextView).text)
        stop.window.decorView.findViewById<android.view.ViewGroup>(android.R.id.content).getChildAt(0).performClick()
        assertTrue(stop.isFinishing)
    }

    @Test
    fun newVersionResetsTheBoostOnceAndRecordsTheVersion() {
        prefs().putInt("boostVAlue", 30)
        prefs().putInt("boost2", 900)
        val first = openMain()
        // The first open of this version zeroes boost2 and records version 1 in warnedLastVersion.
        assertEquals(0, prefs().getInt("boost2"))
        assertEquals(1, prefs().getInt("warnedLastVersion"))
        first.pause().stop().destroy()

        prefs().putInt("boostVAlue", 30)
        val main = openMain().get()
        // With version 1 already recorded, a second open keeps the stored boost: bar 30 and boost2
        // 900.
        assertEquals(30, main.basicFragment.requireView().findViewById<SeekBar>(R.id.boost).progress)
        assertEquals(900, prefs().getInt("boost2"))
    }

    @Test
    fun equalizerBandIsStoredAndAppliedByTheRunningService() {
        val main = mainBoundToService().get()
        val fragment = main.advanceFragment
        val min = main.settings.minBandLevel.toInt()
        userMove(fragment.eqSeekBar1!!, 1000)
        // Band bars are offset by minBandLevel, so progress 1000 stores min + 1000 under equ_1;
        // for a minimum of -1500 that is -500 mB.
        assertEquals(min + 1000, prefs().getInt("equ_1"))
        ShadowLooper.idleMainLooper()
        // Idling lets the bound service handle the change; equ_1 lands on equalizer band 0.
        assertEquals((min + 1000).toShort(), effect<Equalizer>().getBandLevel(0))
    }

    @Test
    fun equalizerOffRestoresTheDefaultBands() {
        val main = openMain().get()
        for (band in 1..5) {
            prefs().putInt("default_eq_$band", band * 100)
            prefs().putInt("equ_$band", -band)
        }
        // Off copies each default_eq_N over equ_N and stores eq_state false; for example, equ_3
        // goes from -3 to 300.
        main.view<TextView>(R.id.tv_eq_off).performClick()
        assertFalse(prefs().getBoolean("eq_state"))
        for (band in 1..5) assertEquals(band * 100, prefs().getInt("equ_$band"))
    }

    @Test
    fun volumeOffMutesAndOnUnmutes() {
        val main = openMain().get()
        main.view<TextView>(R.id.tv_volume_off).performClick()
        assertTrue(audio.isStreamMute(AudioManager.STREAM_MUSIC))
        assertFalse(prefs().getBoolean("volume_state"))
        main.view<TextView>(R.id.tv_volume_on).performClick()
        assertFalse(audio.isStreamMute(AudioManager.STREAM_MUSIC))
        assertTrue(prefs().getBoolean("volume_state"))
    }

    @Test
    fun boosterNeedsVolumeOn() {
        val main = openMain().get()
        main.view<TextView>(R.id.tv_booster_off).performClick()
        main.view<TextView>(R.id.tv_volume_off).performClick()
        main.view<TextView>(R.id.tv_booster_on).performClick()
        // With volume off, turning the booster on only shows e_volume_off. Because the default is
        // true, a booster_state that was never written would fail this check too.
        assertEquals(app.getString(R.string.e_volume_off), ShadowToast.getTextOfLatestToast())
        assertFalse(prefs().getBoolean("booster_state", true))

        main.view<TextView>(R.id.tv_volume_on).performClick()
        // Once volume is back on, the same tap turns the booster on.
        main.view<TextView>(R.id.tv_booster_on).performClick()
        assertTrue(prefs().getBoolean("booster_state"))
    }

    @Test
    fun boosterDialIsPulledBackToHalfOfTheMaximum() {
        val main = openMain().get()
        prefs().putString("maximumBoost2", "40")
        val dial = main.view<AnalogController>(R.id.analog_booster)
        // maximumBoost2 40 allows half of it, 20, and the dial reads one more than the boost. A
        // dial at 35 is pulled to 21 on touch, storing boostVAlue 20 and boost2 600.
        dial.setProgress(35)
        val down = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0f, 0f, 0)
        dial.dispatchTouchEvent(down)
        assertEquals(21, dial.progress)
        assertEquals(20, prefs().getInt("boostVAlue"))
        assertEquals(600, prefs().getInt("boost2"))
        dial.setProgress(16)
        dial.dispatchTouchEvent(down)
        // Dial 16 is under the cap, so it stores 15.
        assertEquals(15, prefs().getInt("boostVAlue"))
    }

    @Test
    fun playbackButtonsReachTheActiveSessionOnceNotificationAccessIsGranted() {
        // Listing NotificationListener as an enabled listener is the access grant that lets the
        // app see other apps' media sessions.
        Settings.Secure.putString(app.contentResolver, "enabled_notification_listeners",
            ComponentName(app, NotificationListener::class.java).flattenToString())
        // Another app's player session, which records the commands it gets.
        val calls = mutableListOf<String>()
        val player = Proxy.newProxyInstance(ISessionController::class.java.classLoader, arrayOf(ISessionController::class.java)) { _, method, _ ->
            if (method.name in listOf("play", "pause", "next", "previous")) calls += method.name
            // A proxy that returns null for a primitive return type throws NullPointerException,
            // so primitives get defaults and other calls return null.
            when (method.returnType) {
                Boolean::class.javaPrimitiveType -> false
                Int::class.javaPrimitiveType -> 0
                Long::class.javaPrimitiveType -> 0L
                else -> null
            }
        } as ISessionController
        val controller = MediaController(app, MediaSession.Token(0, player))
        shadowOf(controller).setMetadata(MediaMetadata.Builder().putString(MediaMetadata.METADATA_KEY_TITLE, "Song A").build())
        // This registered controller is the active session that MainActivity finds.
        shadowOf(app.getSystemService(Context.MEDIA_SESSION_SERVICE) as MediaSessionManager).addController(controller)

        val main = openMain().get()
        assertEquals("Song A", main.view<TextView>(R.id.tv_song_title).text.toString())
        main.view<android.view.View>(R.id.iv_play_pause).performClick()
        main.view<android.view.View>(R.id.iv_fwd).performClick()
        main.view<android.view.View>(R.id.iv_bwd).performClick()
        ShadowLooper.idleMainLooper()
        // The proxy reports no playback state, so the toggle sends play; forward and back send
        // next and previous, in tap order.
        assertEquals(listOf("play", "next", "previous"), calls)
    }

    @Test
    fun serviceAppliesTheStoredBoostAndReloadsItOnMessageTwo() {
        // Main opens first. The service then starts from the stored booster_state and boost2 1200,
        // giving a gain of 9000.
        openMain()
        prefs().putBoolean("booster_state", true)
        prefs().putInt("boost2", 1200)
        val boost = runService()
        val enhancer = effect<LoudnessEnhancer>()
        assertTrue(enhancer.enabled)
        assertEquals(9000f, enhancer.targetGain, 0f)

        prefs().putInt("boost2", 1500)
        // Message what 2 makes the service re-read boost2: 1500 gives 11250 (1500 × 7.5).
        Messenger(boost.onBind(Intent())).send(Message.obtain(null, 2, 0, 0))
        ShadowLooper.idleMainLooper()
        assertEquals(11250f, enhancer.targetGain, 0f)
    }

    @Test
    fun notificationFollowsTheModeAndTheBoostedState() {
        val controller = openMain()
        val notifications = shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
        // Mode 1 (stored at start) hides it while not boosted.
        assertNull(notifications.getNotification(8))
        prefs().putString("notification", "0")
        controller.pause().resume()
        // Once a resume re-reads the mode, notification 8 shows in mode 0 even while unboosted,
        // with the off icon.
        assertEquals(R.drawable.ic_equalizer_off, notifications.getNotification(8).smallIcon.resId)

        prefs().putString("notification", "1")
        userMove(controller.get().basicFragment.requireView().findViewById(R.id.boost), 20)
        // Back in mode 1, a boost of 20 brings the notification back with the on icon.
        assertEquals(R.drawable.ic_equalizer_on, notifications.getNotification(8).smallIcon.resId)
    }

    @Test
    fun bootStartsTheServiceOnlyForABoostSavedByThisVersion() {
        prefs().putBoolean("booster_state", true)
        prefs().putInt("boost2", 1200)
        prefs().putInt("warnedLastVersion", 2)
        app.sendBroadcast(Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(app.packageName))
        ShadowLooper.idleMainLooper()
        // A boost saved under warnedLastVersion 2 does not start the service at boot.
        assertNull(startedService())

        prefs().putInt("warnedLastVersion", 1)
        app.sendBroadcast(Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(app.packageName))
        ShadowLooper.idleMainLooper()
        // Version 1, the one the version test records, does start it.
        assertEquals(SpeakerBoostService::class.java.name, startedService())
    }

    @Test
    fun volumeKeysStepTheMusicStreamAndBothScreensShowIt() {
        val main = openMain().get()
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 6, 0)
        // After stepping the music stream from 6 to 7, onKeyDown returns true, so the key is
        // consumed.
        assertTrue(main.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)))
        assertEquals(7, audio.getStreamVolume(AudioManager.STREAM_MUSIC))
        val max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC)
        // The bar level is 7 × 50 / max rounded up: for a maximum of 15, (350 + 14) / 15 = 24, and
        // the dial shows one more, 25.
        val level = (7 * 50 + max - 1) / max
        assertEquals(level, main.basicFragment.requireView().findViewById<SeekBar>(R.id.vol).progress)
        assertEquals(level + 1, main.view<AnalogController>(R.id.analog_volume).progress)
    }
}
