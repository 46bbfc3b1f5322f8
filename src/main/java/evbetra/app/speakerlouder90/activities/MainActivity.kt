/*
 * Runs the app's main screen: it sets up the shared audio, volume and boost singletons, then shows
 * either a simple or an advanced boost fragment in one container and remembers the choice.
 * Preferences in sessionManager are the shared state almost every method reads, so initServices
 * must run before anything else touches sessionManager, settings or audioManager. Permission
 * prompts form a chain: requestNotificationAccess opens system settings, and onActivityResult
 * routes the result by request code to the next prompt or to enabling the floating widget. Ads,
 * billing and the background service are refreshed on resume, and the onBackFlag field decides
 * whether onStart shows an interstitial.
 */
package evbetra.app.speakerlouder90.activities

import android.annotation.SuppressLint
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.media.AudioManager
import android.media.session.MediaSessionManager
import android.os.Build
import android.os.Bundle
import android.os.IBinder
import android.os.Messenger
import android.provider.Settings
import android.util.Log
import android.view.KeyEvent
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.ScrollView
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import com.applozic.mobicomkit.api.account.register.RegistrationResponse
import com.applozic.mobicomkit.uiwidgets.conversation.activity.ConversationActivity
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.i_2
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.firebase.iid.FirebaseInstanceId
import evbetra.app.speakerlouder90.LoudlyApp
import evbetra.app.speakerlouder90.R
import evbetra.app.speakerlouder90.audio.AudioEffects
import evbetra.app.speakerlouder90.audio.BoostManager
import evbetra.app.speakerlouder90.audio.VolumeController
import evbetra.app.speakerlouder90.audio.UiUpdatesKt
import evbetra.app.speakerlouder90.billing.BillingHelper
import evbetra.app.speakerlouder90.fragments.AdvanceBoostFragment
import evbetra.app.speakerlouder90.fragments.SimpleBoostFragment
import evbetra.app.speakerlouder90.controller.PremiumPassKt
import evbetra.app.speakerlouder90.controller.bind
import evbetra.app.speakerlouder90.controller.isMyServiceRunning
import evbetra.app.speakerlouder90.controller.sendMessage
import evbetra.app.speakerlouder90.controller.updateNotification
import evbetra.app.speakerlouder90.controller.updateService
import evbetra.app.speakerlouder90.service.FloatingWidgetService
import evbetra.app.speakerlouder90.utils.AdMobManager
import evbetra.app.speakerlouder90.utils.AnalyticsLogger
import evbetra.app.speakerlouder90.utils.AppUtils
import evbetra.app.speakerlouder90.utils.PrefsManager
import evbetra.app.speakerlouder90.utils.PurchaseActivity
import i.a.a.a.f_2
import i.a.a.a.k
import io.kommunicate.users.KMUser
import java.text.SimpleDateFormat
import java.util.Locale

class MainActivity : PurchaseActivity(), ServiceConnection {
    /**
     * Used as the screen name in analytics events; logMessage writes under its own literal tag
     * instead.
     */
    val logTag = "MainActivity"

    // True while returning from one of this app's own screens; suppresses the ad in onStart.
    private var onBackFlag = true

    /**
     * Set in onServiceConnected and cleared in onServiceDisconnected; onResume calls bind only
     * while this is null.
     */
    var serviceMessenger: Messenger? = null

    private lateinit var audioManager: AudioManager

    lateinit var mediaSessionManager: MediaSessionManager

    lateinit var sessionManager: PrefsManager

    lateinit var settings: AudioEffects

    lateinit var systemBoost: BoostManager

    lateinit var systemVolume: VolumeController

    var lastMessage: String? = null
    private var adManager: AdMobManager? = null

    var optionsButton: ImageView? = null
        private set
    var billingHelper: BillingHelper? = null
    var billingClient: com.android.billingclient.api.BillingClient? = null
    var passPrice: String? = null
    var showcaseView: f_2? = null
        private set
    /**
     * Both fragments live as long as the activity and are added together in onCreate; only one is
     * shown at a time, and changeAppStyle and onKeyDown read their hidden or visible state.
     */
    val basicFragment = SimpleBoostFragment()
    val advanceFragment = AdvanceBoostFragment()

    var versionCode = 0
        private set
    var rewardedAd: RewardedAd? = null
    var adView: i_2? = null
        private set
    var dialogShown = false
    var loadingDialog: AlertDialog? = null
        private set

    private var appStyleButton: Button? = null
    var contactSupportButton: ImageView? = null
        private set
    private var floatingWidgetButton: ImageView? = null

    var dateFormat: SimpleDateFormat? = null
        private set

    /**
     * The button shows as enabled only when overlay and accessibility permissions are both granted
     * and the stored flag is set, which defaults to true. Running this at the end of onResume lets
     * permissions granted in system settings show up on return.
     */
    private fun refreshFloatingWidgetButton() {
        logMessage("updateFloatingServiceButton")
        var enabled = false
        if (AppUtils.canDrawOverlays(this) && AppUtils.isAccessibilityServiceEnabled(this)) {
            enabled = sessionManager.getBoolean("floating_widget_state", true)
        }
        // Skips the drawable swap while the activity is finishing.
        if (!isFinishing) {
            val imageView = floatingWidgetButton
            imageView?.setBackground(
                ContextCompat.getDrawable(
                    this,
                    if (enabled) R.drawable.bg_circle_gradient else R.drawable.bg_circle_grey
                )
            )
        }
    }

    @SuppressLint("InlinedApi")
    private fun requestNotificationAccess() {
        // This flag is cleared at the end of every call that gets past this check. So the prompt
        // appears at most once: when the 101 result comes back and calls here again, it returns at
        // once.
        if (!sessionManager.getBoolean("show_permission", true)) {
            return
        }
        if (!AppUtils.isNotificationListenerEnabled(this)) {
            AppUtils.showAlertDialog(
                this,
                this.resources.getString(R.string.pm_notification)
            ) { accepted ->
                if (accepted) {
                    // Request code 101 sends the result to onActivityResult's 101 branch, which
                    // checks listener access again.
                    startActivityForResult(
                        Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS),
                        101
                    )
                } else {
                    AppUtils.requestPermission(this@MainActivity)
                }
            }
        } else {
            AppUtils.requestPermission(this)
        }
        // Written right after the dialog is shown, before the user answers, because the dialog's
        // callback runs later.
        sessionManager.putBoolean("show_permission", false)
    }

    private fun loadVersionCode() {
        val packageInfo = packageManager.getPackageInfo(packageName, 0)
        // longVersionCode only exists from API 28; toInt keeps the low 32 bits, which matches the
        // older int versionCode.
        versionCode = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            packageInfo.longVersionCode.toInt()
        } else {
            packageInfo.versionCode
        }
    }

    private fun openSupportConversation() {
        io.kommunicate.f_2.f(this, "YOUR_KOMMUNICATE_APP_ID")
        // When this check passes, the conversation screen opens at once. Otherwise a loading
        // dialog is shown until the callback below reports either outcome.
        if (KMUser.W(this)) {
            val intent = Intent(this, ConversationActivity::class.java)
            startActivity(intent)
            return
        }
        loadingDialog?.show()
        // Both callbacks dismiss the loading dialog, so it never stays open; the failure path only
        // logs the exception message.
        io.kommunicate.f_2.l(this, object : io.kommunicate.i.a {
            override fun a(
                registrationResponse: RegistrationResponse?,
                exc: Exception?
            ) {
                loadingDialog?.dismiss()
                logMessage("Conversation : Failure : " + exc?.message)
            }

            override fun b(
                registrationResponse: RegistrationResponse?,
                context: Context?
            ) {
                loadingDialog?.dismiss()
                io.kommunicate.f_2.o(context, null)
            }
        })
    }

    private fun bindViews() {
        // The nullable casts give null rather than throwing when an id is absent from the layout;
        // later calls use ?. on these fields.
        appStyleButton = findViewById<View>(R.id.bt_app_style) as Button?
        contactSupportButton = findViewById<ImageView>(R.id.iv_contact_support)
        floatingWidgetButton = findViewById<ImageView>(R.id.iv_floating_widget)
        optionsButton = findViewById<View>(R.id.iv_options) as ImageView?
        if (Build.VERSION.SDK_INT < 22) {
            val imageView = floatingWidgetButton
            imageView?.setVisibility(View.GONE)
        }
        contactSupportButton?.setOnClickListener { openSupportConversation() }
    }

    /**
     * Dereferences appStyleButton and floatingWidgetButton with !!, so it must run after bindViews
     * and throws if either view is missing.
     */
    private fun showTutorial() {
        val config = k()
        config.j(200L)
        this.showcaseView = f_2(this, "SHOWCASE_ID_22")
        showcaseView!!.f(config)
        val builder = i.a.a.a.g_2.d_2(this)
        builder.f(appStyleButton)
        builder.c(getString(R.string.next))
        builder.b(getString(R.string.um_basic_advance))
        val width: Int = appStyleButton!!.getWidth()
        val height: Int = appStyleButton!!.getHeight()
        builder.e(i.a.a.a.m.d_2(width, height))
        showcaseView!!.d(builder.a())
        // 0 is View.VISIBLE, so the widget step is added only where bindViews left the button
        // shown.
        if (floatingWidgetButton!!.visibility == 0) {
            showcaseView!!.b(
                floatingWidgetButton,
                getString(R.string.um_floating_widget),
                getString(R.string.next)
            )
        }
    }

    private fun initServices() {
        // 3 is AudioManager.STREAM_MUSIC, so hardware volume keys on this screen change media
        // volume, the same stream onKeyDown adjusts.
        setVolumeControlStream(3)
        this.audioManager = getSystemService(Context.AUDIO_SERVICE) as AudioManager
        mediaSessionManager = getSystemService(Context.MEDIA_SESSION_SERVICE) as MediaSessionManager
        // The first assignment of sessionManager. Any lateinit read before this, such as in
        // setDefaultPreferences, would throw UninitializedPropertyAccessException.
        sessionManager = PrefsManager.factory.getOrCreate(this)
        val audioEffects: AudioEffects = AudioEffects.Companion(null).getInstance()
        settings = audioEffects
        // Effects are switched on each time the activity is created, whatever their previous
        // state.
        audioEffects.setEffectsEnabled(true)
        // systemVolume and systemBoost are built from audioManager, sessionManager and settings,
        // so these assignments must stay below the ones above.
        systemVolume = VolumeController.Companion(null).getInstance(audioManager, sessionManager)
        systemBoost = BoostManager.Companion(null).getInstance(settings, sessionManager)
        AppUtils.overlayShown = true
        dateFormat = SimpleDateFormat("MM/dd/yyyy HH:mm:ss", Locale.US)
        FirebaseInstanceId.i().j().b { task ->
            if (!task.n()) {
                Log.w("TAG", "getInstanceId failed", task.i())
            }
        }
    }

    private fun setDefaultPreferences() {
        // volume_state is forced true on each creation; onKeyDown clicks the advanced fragment's
        // volume label whenever it reads false.
        sessionManager.putBoolean("volume_state", true)
        // count is reset to 0 here and again in onDestroy.
        sessionManager.putInt("count", 0)
        // Writes "100" only when the stored value is empty, so a maximum the user has chosen
        // survives restarts.
        if (sessionManager.getString("maximumBoost2") == "") {
            sessionManager.putString("maximumBoost2", "100")
        }
        if (sessionManager.getString("notification") == "") {
            sessionManager.putString("notification", "1")
        }
        // The premium pass flag is read but does not gate the notification type.
        sessionManager.getBoolean("premiumpass")
        sessionManager.putString("notification", "1")
        // The equalizer is forced on in both the static flag and the stored eq_state on every
        // launch.
        AppUtils.equalizerEnabled = true
        sessionManager.putBoolean("eq_state", true)
    }

    override fun updateUI(premium: Boolean) {
        logMessage("updateUI")
        super.updateUI(premium)
        // 8 is View.GONE and 0 is View.VISIBLE: premium users see no banner. adView is null when
        // no ad manager was available.
        adView?.setVisibility(if (premium) 8 else 0)
    }

    /**
     * The button text names the mode the user would switch to: "advance" while the basic fragment
     * shows. Each switch requests an interstitial and saves is_basic for the next onCreate. If
     * neither fragment is hidden, it returns without committing and the transaction is dropped.
     */
    fun changeAppStyle(view: View) {
        val beginTransaction = supportFragmentManager.beginTransaction()
        if (basicFragment.isHidden) {
            adManager?.showInterstitial(this)
            sessionManager.putBoolean("is_basic", true)
            appStyleButton?.setText(resources.getString(R.string.advance))
            beginTransaction.show(basicFragment)
            beginTransaction.hide(advanceFragment)
        } else if (advanceFragment.isHidden) {
            adManager?.showInterstitial(this)
            sessionManager.putBoolean("is_basic", false)
            appStyleButton?.setText(resources.getString(R.string.basic))
            beginTransaction.hide(basicFragment)
            beginTransaction.show(advanceFragment)
        } else {
            return
        }
        beginTransaction.commit()
    }

    fun closeTip(view: View) {
        // Nothing is persisted, so the tip appears again when the activity is recreated.
        findViewById<ScrollView>(R.id.tipScrollView).setVisibility(View.GONE)
    }

    fun floatingWidgetSwitch(view: View) {
        if (AppUtils.canDrawOverlays(this) && AppUtils.isAccessibilityServiceEnabled(this)) {
            // Flips the stored flag, whose default is true, so the first tap on a fresh install
            // turns the widget off. Without both permissions nothing is flipped and the permission
            // request runs instead.
            val enabled: Boolean =
                !sessionManager.getBoolean("floating_widget_state", true)
            sessionManager.putBoolean("floating_widget_state", enabled)
            if (!isFinishing) {
                val imageView = floatingWidgetButton
                imageView?.setBackground(
                    ContextCompat.getDrawable(
                        this,
                        if (enabled) R.drawable.bg_circle_gradient else R.drawable.bg_circle_grey
                    )
                )
            }
        } else {
            AppUtils.requestPermission(this)
        }
    }

    protected override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        // Billing gets the first chance at the result, but the request-code routing below runs
        // whether or not billing handled it.
        if (billingHelper?.handleActivityResult(requestCode, resultCode, intent) == true) {
            logMessage("onActivityResult handled by IAPUtil.")
        } else {
            super.onActivityResult(requestCode, resultCode, intent)
        }
        // -1 is RESULT_OK. A returning screen can set on_back, defaulting to true, to control the
        // next onStart interstitial. Branches 101 to 103 below overwrite it; other codes such as
        // 11 from optionsClick keep it.
        if (resultCode == -1 && intent != null) {
            onBackFlag = intent.getBooleanExtra("on_back", true)
        }
        logMessage("onActivityResult : requestCode = $requestCode")
        // 101 comes back from notification listener settings. 102 only sets onBackFlag and moves
        // on to requestPermission. 103 enables the widget when both permissions are now granted,
        // and otherwise asks again.
        if (requestCode != 101) {
            if (requestCode != 102) {
                if (requestCode == 103) {
                    onBackFlag = false
                    if (AppUtils.canDrawOverlays(this) && AppUtils.isAccessibilityServiceEnabled(
                            this
                        )
                    ) {
                        sessionManager.putBoolean("floating_widget_state", true)
                        if (!isFinishing) {
                            val imageView = floatingWidgetButton
                            imageView?.setBackground(
                                ContextCompat.getDrawable(
                                    this,
                                    R.drawable.bg_circle_gradient
                                )
                            )
                        }
                        // The service is started directly only below API 26; on newer versions
                        // this branch starts nothing.
                        if (Build.VERSION.SDK_INT < 26) {
                            startService(Intent(this, FloatingWidgetService::class.java))
                        }
                    } else {
                        AppUtils.requestPermission(this)
                    }
                }
            } else {
                onBackFlag = true
                AppUtils.requestPermission(this)
                return
            }
        } else {
            onBackFlag = true
            if (AppUtils.isNotificationListenerEnabled(this)) {
                AppUtils.requestPermission(this)
            } else {
                // By now show_permission is false, so this call returns without prompting.
                requestNotificationAccess()
            }
        }
    }

    protected override fun onCreate(bundle: Bundle?) {
        logMessage("onCreate")
        super.onCreate(bundle)
        setContentView(R.layout.activity_main)
        AnalyticsLogger.logEvent(this, logTag, "onCreate", "1")
        // adManager can be null when the app instance is missing, which is why every ad call uses
        // ?.
        adManager = LoudlyApp.getInstance()?.configManager
        adManager?.showInterstitial(this)
        adView = adManager?.loadBannerAd(
            this@MainActivity,
            findViewById(R.id.fl_ad_container),
            AdSize.BANNER
        )
        // Order matters: views first because showTutorial uses them, then initServices because
        // setDefaultPreferences and the fragment choice read sessionManager.
        bindViews()
        initServices()
        setDefaultPreferences()
        loadVersionCode()
        showTutorial()
        val beginTransaction = supportFragmentManager.beginTransaction()
        // Both fragments go into the same container, and show/hide picks the visible one. When
        // is_basic has never been saved, it defaults to false and the advanced fragment is shown.
        beginTransaction.add(R.id.frame, basicFragment, basicFragment.javaClass.name)
        beginTransaction.add(R.id.frame, advanceFragment, advanceFragment.javaClass.name)
        if (sessionManager.getBoolean("is_basic", false)) {
            appStyleButton?.setText(resources.getString(R.string.advance))
            beginTransaction.show(basicFragment)
            beginTransaction.hide(advanceFragment)
        } else {
            appStyleButton?.setText(resources.getString(R.string.basic))
            beginTransaction.show(advanceFragment)
            beginTransaction.hide(basicFragment)
        }
        beginTransaction.commit()
        h.a.a.a.b(this)
        PremiumPassKt.billing(this)
        requestNotificationAccess()
        loadingDialog = AppUtils.createLoadingDialog(this, "Loading...")
    }

    override fun onDestroy() {
        adView?.a()
        // Resetting count on destroy as well as on create leaves it at 0 between sessions.
        sessionManager.putInt("count", 0)
        super.onDestroy()
        // Dispose errors are caught and printed so teardown continues. The helper is nulled
        // afterwards so onActivityResult no longer reaches it.
        if (billingHelper != null) {
            try {
                billingHelper?.dispose()
            } catch (e: BillingHelper.BillingException) {
                e.printStackTrace()
            } catch (e2: IllegalArgumentException) {
                e2.printStackTrace()
            }
        }
        billingHelper = null
    }

    override fun onKeyDown(keyCode: Int, keyEvent: KeyEvent): Boolean {
        // 24 and 25 are KeyEvent.KEYCODE_VOLUME_UP and KEYCODE_VOLUME_DOWN; every other key goes
        // to the default handling.
        if (keyCode != 24) {
            if (keyCode != 25) {
                return super.onKeyDown(keyCode, keyEvent)
            }
            if (!sessionManager.getBoolean("volume_state")) {
                advanceFragment.volumeOnLabel?.performClick()
            }
            // Steps the music stream down by one. Flag 0 applies while the basic fragment is
            // visible and 1 (FLAG_SHOW_UI) otherwise, so the system volume panel appears only in
            // advanced mode.
            audioManager.adjustStreamVolume(
                3,
                -1,
                if (basicFragment.isVisible) 0 else 1
            )
        } else {
            if (!sessionManager.getBoolean("volume_state")) {
                advanceFragment.volumeOnLabel?.performClick()
            }
            audioManager.adjustStreamVolume(
                3,
                1,
                if (basicFragment.isVisible) 0 else 1
            )
        }
        // After either key, both fragments resync from the system volume. Returning true consumes
        // the event, so the system does not apply a second step.
        AppUtils.overlayShown = true
        basicFragment.syncVolumeFromSystem()
        UiUpdatesKt.updateVol(advanceFragment)
        return true
    }

    protected override fun onPause() {
        logMessage("onPause")
        adView?.c()
        super.onPause()
    }

    protected override fun onResume() {
        logMessage("onResume")
        super.onResume()
        adView?.d()
        updateNotification()
        // Premium state comes from the stored premiumpass flag. If pass_type is set, the stored
        // status is checked; otherwise billing is queried again.
        updateUI(sessionManager.getBoolean("premiumpass"))
        if (sessionManager.getBoolean("pass_type")) {
            AppUtils.checkPremiumStatus(sessionManager)
        } else {
            PremiumPassKt.billing(this)
        }
        // With the service running it is bound if needed and messaged. Otherwise it is started or
        // updated with the current boost state.
        if (isMyServiceRunning()) {
            AnalyticsLogger.logEvent(this, logTag, "onResume", "sendMessage")
            if (serviceMessenger == null) {
                bind()
            }
            sendMessage(
                2,
                0,
                0
            )
            updateNotification()
        } else {
            AnalyticsLogger.logEvent(
                this,
                logTag,
                "onResume",
                "UpdateService " + settings.isBoosted
            )
            updateService(
                settings.isBoosted
            )
        }
        refreshFloatingWidgetButton()
    }

    override fun onServiceConnected(componentName: ComponentName?, iBinder: IBinder?) {
        logMessage("connected")
        // Wraps the binder so sendMessage can reach the service.
        serviceMessenger = Messenger(iBinder)
    }

    override fun onServiceDisconnected(componentName: ComponentName?) {
        logMessage("disconnected")
        serviceMessenger = null
    }

    protected override fun onStart() {
        super.onStart()
        // onBackFlag starts as true, so the first onStart after onCreate, which already requested
        // an interstitial, does not request another. Resetting it to false makes later starts show
        // one unless onActivityResult sets it to true.
        if (!onBackFlag) {
            adManager?.showInterstitial(this)
        }
        onBackFlag = false
        // The support dialog appears once per install, because the flag is saved before it is
        // shown.
        if (!sessionManager.getBoolean("support_dialog")) {
            sessionManager.putBoolean("support_dialog", true)
            AppUtils.showSupportDialog(this)
        }
    }

    fun optionsClick(view: View) {
        // Request code 11 is none of 101 to 103, so on return only billing handling and the
        // on_back extra apply.
        startActivityForResult(Intent(this, SettingActivity::class.java), 11)
    }

    fun logMessage(msg: String, throwable: Throwable? = null) {
        // Every message is logged at error level whatever its severity; the throwable is optional
        // and may be null.
        Log.e("MainActivity", msg, throwable)
        com.google.firebase.crashlytics.c_2.a().c("E/MainActivity: $msg")
    }
}
