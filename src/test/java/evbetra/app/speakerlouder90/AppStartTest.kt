package evbetra.app.speakerlouder90

import evbetra.app.speakerlouder90.activities.MainActivity
import evbetra.app.speakerlouder90.activities.SplashActivity
import evbetra.app.speakerlouder90.utils.DelayConfig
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
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class AppStartTest {
    @After
    fun tearDown() = resetProcessState()

    @Test
    fun appStartCopiesRemoteConfigDefaults() {
        assertEquals(5L, DelayConfig.INSTANCE.firstDelay)
        assertEquals(3L, DelayConfig.INSTANCE.secondDelay)
        val apps = prefs().getString("remote_config_apps_list")
        assertTrue(apps, apps.startsWith("{\"list\":[") && apps.contains("\"package_name\""))
    }

    @Test
    fun splashShowsLoadingThenOpensMainAfterFourSeconds() {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
        ShadowLooper.idleMainLooper(3900, TimeUnit.MILLISECONDS)
        assertNull(shadowOf(splash).nextStartedActivity)
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS)
        assertEquals(MainActivity::class.java.name, shadowOf(splash).nextStartedActivity.component!!.className)
        assertTrue(splash.isFinishing)
    }

    @Test
    fun mainShowsAdvanceFirstAndSwitchesStyle() {
        val main = openMain().get()
        assertFalse(main.advanceFragment.isHidden)
        assertTrue(main.basicFragment.isHidden)
        main.changeAppStyle(main.view(R.id.bt_app_style))
        ShadowLooper.idleMainLooper()
        assertFalse(main.basicFragment.isHidden)
        assertTrue(main.advanceFragment.isHidden)
        assertTrue(prefs().getBoolean("is_basic"))
    }

    @Test
    fun storedBasicStyleOpensSimpleScreen() {
        LoudlyApp.getInstance().prefs.putBoolean2("is_basic", true)
        val main = openMain().get()
        assertFalse(main.basicFragment.isHidden)
        assertTrue(main.advanceFragment.isHidden)
        assertEquals("Advance", main.view<android.widget.Button>(R.id.bt_app_style).text)
    }
}
