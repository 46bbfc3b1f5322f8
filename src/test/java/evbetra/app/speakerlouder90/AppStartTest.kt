/*
 * Robolectric tests of start-up and the main screen. They cover the remote-config defaults, the
 * splash screen's timed hand-off to MainActivity, the basic and advanced styles, the tip, the
 * first-start permission and support dialogs, the floating-widget permission chain and the
 * settings button. The main looper's clock moves only when a test idles it, so delayed posts and
 * fragment changes run at exactly the idled times. The app and the asserts share the same prefs()
 * store.
 */
package evbetra.app.speakerlouder90

import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.provider.Settings
import android.view.View
import evbetra.app.speakerlouder90.activities.MainActivity
import evbetra.app.speakerlouder90.activities.SettingActivity
import evbetra.app.speakerlouder90.service.FloatingWidgetService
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
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowSettings
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class AppStartTest {
    @After
    fun tearDown() = resetProcessState()

    @Test
    fun appStartCopiesRemoteConfigDefaults() {
        // Start-up copies the defaults in before any activity exists: delays of 5 and 3, and an
        // apps list stored as JSON text whose list entries carry package_name. The stored text
        // doubles as the failure message.
        assertEquals(5L, DelayConfig.INSTANCE.firstDelay)
        assertEquals(3L, DelayConfig.INSTANCE.secondDelay)
        val apps = prefs().getString("remote_config_apps_list")
        assertTrue(apps, apps.startsWith("{\"list\":[") && apps.contains("\"package_name\""))
    }

    @Test
    fun splashShowsLoadingThenOpensMainAfterFourSeconds() {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        // The loading dialog shows as soon as the splash is set up, and MainActivity starts at
        // 4000 ms: 3900 ms starts nothing, and the next 100 ms starts it and finishes the splash.
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
        ShadowLooper.idleMainLooper(3900, TimeUnit.MILLISECONDS)
        assertNull(shadowOf(splash).nextStartedActivity)
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS)
        assertEquals(MainActivity::class.java.name, shadowOf(splash).nextStartedActivity.component!!.className)
        assertTrue(splash.isFinishing)
    }

    @Test
    fun splashRecreatedDuringTheWaitOpensMainOnce() {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup()
        ShadowLooper.idleMainLooper(2000, TimeUnit.MILLISECONDS)
        // Recreating at 2000 ms must not start a second timer. Starts are read from the
        // application, so those of either splash instance count, and the second read being null
        // proves there was just one.
        splash.recreate()
        ShadowLooper.idleMainLooper(4000, TimeUnit.MILLISECONDS)
        val app = shadowOf(org.robolectric.RuntimeEnvironment.getApplication())
        assertEquals(MainActivity::class.java.name, app.nextStartedActivity.component!!.className)
        assertNull(app.nextStartedActivity)
    }

    @Test
    fun mainShowsAdvanceFirstAndSwitchesStyle() {
        val main = openMain().get()
        assertFalse(main.advanceFragment.isHidden)
        assertTrue(main.basicFragment.isHidden)
        main.changeAppStyle(main.view(R.id.bt_app_style))
        // The fragment swap is committed through the looper, so it shows only after idling; the
        // choice is stored as is_basic.
        ShadowLooper.idleMainLooper()
        assertFalse(main.basicFragment.isHidden)
        assertTrue(main.advanceFragment.isHidden)
        assertTrue(prefs().getBoolean("is_basic"))
    }

    @Test
    fun closeTipHidesIt() {
        val main = openMain().get()
        main.closeTip(main.view(R.id.tipScrollView))
        assertEquals(View.GONE, main.view<View>(R.id.tipScrollView).visibility)
    }

    @Test
    fun firstStartAsksForNotificationAccessAndShowsSupportOnce() {
        val main = openMain().get()
        val messages = ShadowAlertDialog.getShownDialogs().map { shadowOf(it as AlertDialog).message.toString() }
        assertTrue(messages.contains(main.getString(R.string.pm_notification)))
        assertTrue(messages.contains(main.getString(R.string.support_msg)))
        val ask = ShadowAlertDialog.getShownDialogs().first { shadowOf(it as AlertDialog).message == main.getString(R.string.pm_notification) } as AlertDialog
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        ShadowLooper.idleMainLooper()
        val request = shadowOf(main).nextStartedActivityForResult
        assertEquals("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS", request.intent.action)
        // The positive button opens the notification-listener settings for a result, with request
        // code 101.
        assertEquals(101, request.requestCode)

        val shown = ShadowAlertDialog.getShownDialogs().size
        // A second open adds no dialog, so both dialogs appear only on the first start.
        openMain()
        assertEquals(shown, ShadowAlertDialog.getShownDialogs().size)
    }

    @Test
    fun floatingWidgetPermissionFlowTurnsTheWidgetOnWhenBothAreGranted() {
        val main = openMain().get()
        // Without overlay permission, the first tap only asks for it.
        main.floatingWidgetSwitch(main.view(R.id.iv_floating_widget))
        assertEquals(main.getString(R.string.pm_overlay), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message.toString())
        // Stored off again, so the second tap goes through the enable path.
        prefs().putBoolean("floating_widget_state", false)
        ShadowSettings.setCanDrawOverlays(true)
        main.floatingWidgetSwitch(main.view(R.id.iv_floating_widget))
        val ask = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals(main.getString(R.string.pm_accessibility), shadowOf(ask).message.toString())
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        ShadowLooper.idleMainLooper()
        val request = shadowOf(main).nextStartedActivityForResult
        assertEquals(103, request.requestCode)
        // The service is enabled in the system setting, yet the result is RESULT_CANCELED. The
        // state still turns on, so on return from request 103 the widget state is taken from the
        // setting, not from the result code.
        Settings.Secure.putString(main.contentResolver, Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
            "${main.packageName}/${FloatingWidgetService::class.java.canonicalName}")
        shadowOf(main).receiveResult(request.intent, Activity.RESULT_CANCELED, null)
        assertTrue(prefs().getBoolean("floating_widget_state"))
        main.floatingWidgetSwitch(main.view(R.id.iv_floating_widget))
        // With a default of true, only a stored false passes, so the third tap must write it.
        assertFalse(prefs().getBoolean("floating_widget_state", true))
    }

    @Test
    fun optionsButtonOpensSettings() {
        val main = openMain().get()
        main.optionsClick(main.view(R.id.iv_options))
        val request = shadowOf(main).nextStartedActivityForResult
        assertEquals(SettingActivity::class.java.name, request.intent.component!!.className)
        assertEquals(11, request.requestCode)
    }

    @Test
    fun storedBasicStyleOpensSimpleScreen() {
        LoudlyApp.getInstance().prefs.putBoolean("is_basic", true)
        val main = openMain().get()
        assertFalse(main.basicFragment.isHidden)
        assertTrue(main.advanceFragment.isHidden)
        // A stored is_basic opens on the basic screen, whose style button then reads Advance, the
        // style it switches to.
        assertEquals("Advance", main.view<android.widget.Button>(R.id.bt_app_style).text)
    }
}
