/*
 * Robolectric tests of the settings screen, the Options preference screen, the excluded-apps list
 * and the floating-widget permission flow. Settings is opened as MainActivity opens it: the
 * options click records an intent, which is replayed into a new controller. The excluded-apps
 * helper installs fake packages in the shadow PackageManager and holds the preferences lock so the
 * background load waits for the screen. It then polls until the loading dialog closes. Results are
 * checked through the views and the values read by prefs(), and resetProcessState clears static
 * state after each test.
 */
package evbetra.app.speakerlouder90

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.pm.ResolveInfo
import android.preference.ListPreference
import android.preference.PreferenceFragment
import android.provider.Settings
import android.widget.CheckBox
import android.widget.SearchView
import android.widget.Switch
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import evbetra.app.speakerlouder90.activities.ExcludeAppsActivity
import evbetra.app.speakerlouder90.activities.MainActivity
import evbetra.app.speakerlouder90.activities.SettingActivity
import evbetra.app.speakerlouder90.model.InstalledApp
import evbetra.app.speakerlouder90.service.FloatingWidgetService
import evbetra.app.speakerlouder90.utils.AppUtils
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowSettings
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class SettingsTest {
    private val app: Application = RuntimeEnvironment.getApplication()

    /**
     * Clears singletons and static lists after every test so each test starts from a new
     * application state.
     */
    @After
    fun tearDown() = resetProcessState()

    /** Settings as MainActivity's options button opens it. */
    private fun openSettings(): ActivityController<SettingActivity> {
        val main = openMain().get()
        main.optionsClick(main.view(R.id.iv_options))
        // The options button starts Settings for a result, which Robolectric only records. Its
        // intent is replayed into a new controller.
        val intent = shadowOf(main).nextStartedActivityForResult.intent
        return Robolectric.buildActivity(SettingActivity::class.java, intent).setup()
    }

    private fun grantWidgetPermissions() {
        // The widget needs both permissions: the overlay grant, and the accessibility service
        // listed as package/canonical class name in secure settings.
        ShadowSettings.setCanDrawOverlays(true)
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
            "${app.packageName}/${FloatingWidgetService::class.java.canonicalName}")
    }

    /**
     * Registers a package with a label. Only launchable packages get a resolve entry for a
     * MAIN/LAUNCHER intent aimed at that package.
     */
    private fun install(packageName: String, label: CharSequence, launchable: Boolean) {
        val info = ApplicationInfo().apply { this.packageName = packageName; nonLocalizedLabel = label }
        shadowOf(app.packageManager).installPackage(PackageInfo().apply { this.packageName = packageName; applicationInfo = info })
        if (launchable) {
            val launcher = ResolveInfo().apply { activityInfo = ActivityInfo().apply { this.packageName = packageName; name = "$packageName.Main"; applicationInfo = info } }
            shadowOf(app.packageManager).addResolveInfoForIntent(
                Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(packageName), launcher)
        }
    }

    /** ExcludeAppsActivity with its apps loaded (they load off the main thread). */
    private fun openExcludedApps(): ExcludeAppsActivity {
        install("com.zeta.player", "Zeta Player", true)
        install("com.alpha.music", "Alpha Music", true)
        // A SpannedString label checks that labels which are not String are still read as text.
        install("com.beta.radio", android.text.SpannedString("Beta Radio"), true)
        // Installed but with no launcher entry, so the list must leave it out.
        install("com.hidden.service", "Hidden Service", false)
        val settings = openSettings().get()
        settings.view<android.view.View>(R.id.rl_excluded_apps).performClick()
        // The apps load off the main thread; they wait here (on the preferences' lock) until the
        // screen has drawn its first frame and built its menu, as they would on a device.
        val shared = app.getSharedPreferences("app_session", 0)
        // mLock is a private field of the platform's SharedPreferences implementation. This line
        // depends on that field name.
        val lock = shared.javaClass.getDeclaredField("mLock").apply { isAccessible = true }.get(shared)!!
        val activity = synchronized(lock) {
            Robolectric.buildActivity(ExcludeAppsActivity::class.java, shadowOf(settings).nextStartedActivity).setup().get()
                .also { ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS) }
        }
        // The loading dialog is dismissed once the list is stored and the adapter notified.
        val loading = ExcludeAppsActivity::class.java.getDeclaredField("progressDialog").apply { isAccessible = true }.get(activity) as android.app.Dialog
        // Polls up to 1000 times, sleeping 10 ms while the dialog shows, so it waits about 10
        // seconds at most. The looper is idled each round so results posted from the background
        // thread run.
        repeat(1000) {
            if (loading.isShowing) Thread.sleep(10)
            ShadowLooper.idleMainLooper()
        }
        return activity
    }

    private fun rowNames(activity: Activity): List<String> {
        // A RecyclerView creates child rows only after measure and layout. A 480 by 2000 frame is
        // tall enough for the few test rows, which are read in display order.
        val list = activity.view<RecyclerView>(R.id.rv_apps)
        list.measure(0, 0)
        list.layout(0, 0, 480, 2000)
        return (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(R.id.tv_app_name).text.toString() }
    }

    private fun stored(): List<InstalledApp> =
        prefs().getObjectList("exclude_list", InstalledApp::class.java).map { it as InstalledApp }

    @Test
    fun softBoostRowFlipsTheSwitchAndStoresShape() {
        val settings = openSettings().get()
        // Soft boost is on when nothing has been stored yet.
        assertTrue(settings.view<Switch>(R.id.switch_soft_boost).isChecked)
        settings.view<android.view.View>(R.id.rl_soft_boost).performClick()
        assertFalse(settings.view<Switch>(R.id.switch_soft_boost).isChecked)
        // The default passed is true, so a missing key would make this assertion fail.
        assertFalse(prefs().getBoolean("shape", true))
    }

    @Test
    fun notificationDialogStoresTheChosenMode() {
        val settings = openSettings().get()
        settings.view<android.view.View>(R.id.rl_notification).performClick()
        // Item 0 is expected to be stored as the string "0".
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0)
        assertEquals("0", prefs().getString("notification"))
    }

    @Test
    fun maximumBoostDialogStoresTheChoiceAndLowersTheBoost() {
        val settings = openSettings().get()
        // The boost is stored as 40 before the dialog opens.
        prefs().putInt("boostVAlue", 40)
        settings.view<android.view.View>(R.id.rl_max_boost).performClick()
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        // Dismissing with the negative button still stores "100" and leaves the boost at 40.
        dialog.getButton(android.content.DialogInterface.BUTTON_NEGATIVE).performClick()
        assertEquals("100", prefs().getString("maximumBoost2"))
        assertEquals(40, prefs().getInt("boostVAlue"))

        settings.view<android.view.View>(R.id.rl_max_boost).performClick()
        // Item 5 is expected to store "60" and lower the boost from 40 to 30. The label shows "60
        // %".
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(5)
        assertEquals("60", prefs().getString("maximumBoost2"))
        assertEquals(30, prefs().getInt("boostVAlue"))
        assertEquals("60 %", settings.view<TextView>(R.id.tv_max_volume).text.toString())

        settings.view<android.view.View>(R.id.rl_max_boost).performClick()
        // Item 9 stores "100", but the boost stays at 30: raising the maximum does not raise the
        // boost.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(9)
        assertEquals("100", prefs().getString("maximumBoost2"))
        assertEquals(30, prefs().getInt("boostVAlue"))
    }

    @Test
    fun floatingWidgetRowAsksForPermissionsThenFlipsTheState() {
        val controller = openSettings()
        val settings = controller.get()
        settings.view<android.view.View>(R.id.rl_floating_widget).performClick()
        val ask = ShadowAlertDialog.getLatestAlertDialog()
        // With no permissions, the first click only asks for the overlay permission.
        assertEquals(app.getString(R.string.pm_overlay), shadowOf(ask).message.toString())
        ask.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick()
        ShadowLooper.idleMainLooper()
        val request = shadowOf(settings).nextStartedActivityForResult
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, request.intent.action)
        // The overlay request is expected to use request code 102.
        assertEquals(102, request.requestCode)

        // Granting both permissions and then pausing and resuming makes the screen read them again
        // and show the switch on.
        grantWidgetPermissions()
        controller.pause().resume()
        assertTrue(settings.view<Switch>(R.id.switch_floating_widget).isChecked)
        // The next click turns the widget off. It is stored as false even though the default
        // passed is true.
        settings.view<android.view.View>(R.id.rl_floating_widget).performClick()
        assertFalse(prefs().getBoolean("floating_widget_state", true))
        assertFalse(settings.view<Switch>(R.id.switch_floating_widget).isChecked)
    }

    @Test
    fun backReturnsOkWithOnBack() {
        val settings = openSettings().get()
        settings.view<android.view.View>(R.id.iv_back).performClick()
        // Back ends Settings with RESULT_OK and an on_back extra of true, which the opening screen
        // receives.
        assertEquals(Activity.RESULT_OK, shadowOf(settings).resultCode)
        assertTrue(shadowOf(settings).resultIntent.getBooleanExtra("on_back", false))
        assertTrue(settings.isFinishing)
    }

    @Test
    fun optionsScreenHoldsTheNotificationList() {
        // Options hosts a PreferenceFragment at android.R.id.content.
        val options = Robolectric.buildActivity(Options::class.java).setup().get()
        val fragment = options.fragmentManager.findFragmentById(android.R.id.content) as PreferenceFragment
        val list = fragment.findPreference("notification") as ListPreference
        assertEquals(listOf("0", "1"), list.entryValues.map { it.toString() })
        // Setting the value saves it to the same preferences that prefs() reads.
        list.value = "0"
        assertEquals("0", prefs().getString("notification"))
        assertEquals(0, Options.getNotificationMode(prefs()))
    }

    @Test
    fun notificationModeIsZeroOrOne() {
        // openMain is called only so LoudlyApp and its preferences exist.
        openMain()
        prefs().putString("notification", "0")
        assertEquals(0, Options.getNotificationMode(prefs()))
        // Any stored value other than "0" gives mode 1.
        prefs().putString("notification", "7")
        assertEquals(1, Options.getNotificationMode(prefs()))
        // MainActivity stores "1" at start; without the key the mode is 1 too.
        LoudlyApp.getInstance().getSharedPreferences("app_session", 0).edit().remove("notification").commit()
        assertEquals(1, Options.getNotificationMode(prefs()))
    }

    @Test
    fun excludedAppsListsLaunchableAppsSortedAndSearchable() {
        val activity = openExcludedApps()
        // Rows are sorted by label, and the package with no launcher entry is absent. The stored
        // list follows the same order.
        assertEquals(listOf("Alpha Music", "Beta Radio", "Zeta Player"), rowNames(activity))
        assertEquals(listOf("com.alpha.music", "com.beta.radio", "com.zeta.player"), stored().map { it.packageName })

        val search = shadowOf(activity).optionsMenu.findItem(R.id.item_search).actionView as SearchView
        // The search matches both labels ("radio" finds "Beta Radio") and package names
        // ("com.zeta").
        search.setQuery("radio", false)
        assertEquals(listOf("Beta Radio"), rowNames(activity))
        search.setQuery("com.zeta", false)
        assertEquals(listOf("Zeta Player"), rowNames(activity))
    }

    @Test
    fun excludedAppsRowTapAndSelectAllAreStoredAsUserEdits() {
        val activity = openExcludedApps()
        // Lays the rows out so getChildAt can return them. In sorted order, row 1 is Beta Radio.
        rowNames(activity)
        activity.view<RecyclerView>(R.id.rv_apps).getChildAt(1).performClick()
        val beta = stored().first { it.packageName == "com.beta.radio" }
        assertTrue(beta.state)
        assertTrue(beta.isUserEdited)
        assertFalse(stored().first { it.packageName == "com.alpha.music" }.isUserEdited)

        val all = shadowOf(activity).optionsMenu.findItem(R.id.item_check_all).actionView as CheckBox
        // The checkbox is marked pressed before the click, as a real tap would leave it.
        all.isPressed = true
        all.performClick()
        assertTrue(stored().all { it.state && it.isUserEdited })
    }

    @Test
    fun storedUserEditOverridesTheRemoteList() {
        // The remote list turns alpha on, and a stored user edit turns zeta on.
        prefs().putString("remote_config_apps_list", "{\"list\":[{\"package_name\":\"com.alpha.music\",\"enable_state\":true}]}")
        prefs().putObjectList("exclude_list", arrayListOf(InstalledApp("Zeta Player", "com.zeta.player", true, true)))
        openExcludedApps()
        // In sorted order alpha, beta, zeta: alpha is on from the remote list, beta is off, and
        // zeta is on from the user edit. Only zeta stays marked as edited.
        assertEquals(listOf(true, false, true), stored().map { it.state })
        assertEquals(listOf(false, false, true), stored().map { it.isUserEdited })
    }

    @Test
    fun packageAllowedRule() {
        val remote = "{\"list\":[{\"package_name\":\"a\",\"enable_state\":true},{\"package_name\":\"b\",\"enable_state\":false}]}"
        val edited = arrayListOf(InstalledApp("A", "a", false, true), InstalledApp("B", "b", true, false))
        // A user edit wins over the remote list, so "a" is off even though the remote list enables
        // it. "b"'s entry is not user-edited, so the remote false decides.
        assertFalse(AppUtils.isPackageAllowed("a", edited, remote))
        assertFalse(AppUtils.isPackageAllowed("b", edited, remote))
        // With no edits, the remote list decides. A package missing from it, or an empty remote
        // string, is not allowed.
        assertTrue(AppUtils.isPackageAllowed("a", arrayListOf(), remote))
        assertFalse(AppUtils.isPackageAllowed("c", arrayListOf(), remote))
        assertFalse(AppUtils.isPackageAllowed("a", arrayListOf(), ""))
    }

    @Test
    fun mainFloatingWidgetButtonFlipsTheStateWithBothPermissions() {
        grantWidgetPermissions()
        val main = openMain().get()
        // Calls the click handler directly. With both permissions granted, it turns the stored
        // state off from its default of true.
        main.floatingWidgetSwitch(main.view(R.id.iv_floating_widget))
        assertFalse(prefs().getBoolean("floating_widget_state", true))
    }
}
