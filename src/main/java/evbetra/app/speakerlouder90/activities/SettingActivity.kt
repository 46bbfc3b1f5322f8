/*
 * Runs the settings screen: onCreate loads a banner ad, binds the setting rows and switches and
 * attaches their handlers, with the PrefsManager session as the shared store every handler reads
 * and writes. Settings persist under string keys such as "shape", "floating_widget_state",
 * "notification" and "maximumBoost2"; the max-boost row hands off to MaxBoostClickListener, which
 * reaches back into the public sessionManager and maxVolumeText. Each restore-purchase tap builds
 * two billing paths: a BillingClient that fetches and stores the pass price, and a BillingHelper
 * whose setup triggers the inventory query handled by inventoryListener. onActivityResult lets the
 * helper consume billing results first and then continues permission flows, while onResume
 * re-syncs the floating-widget switch with current permissions.
 */
package evbetra.app.speakerlouder90.activities

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.Switch
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import evbetra.app.speakerlouder90.billing.BillingResult
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams
import com.android.billingclient.api.SkuDetailsResponseListener
import com.applozic.mobicomkit.api.account.register.RegistrationResponse
import com.applozic.mobicomkit.uiwidgets.conversation.activity.ConversationActivity
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.i_2
import com.google.firebase.crashlytics.FirebaseCrashlytics

import evbetra.app.speakerlouder90.LoudlyApp
import evbetra.app.speakerlouder90.R
import evbetra.app.speakerlouder90.billing.BillingCache
import evbetra.app.speakerlouder90.billing.BillingHelper
import evbetra.app.speakerlouder90.billing.HelperResult
import evbetra.app.speakerlouder90.billing.Purchase2
import evbetra.app.speakerlouder90.utils.AdMobManager
import evbetra.app.speakerlouder90.utils.AnalyticsLogger
import evbetra.app.speakerlouder90.utils.AppUtils
import evbetra.app.speakerlouder90.utils.PrefsManager
import evbetra.app.speakerlouder90.utils.PurchaseActivity

import io.kommunicate.users.KMUser

class SettingActivity : PurchaseActivity() {

    /**
     * Replaced on every restore-purchase tap by setupBillingClient, and read again inside the
     * connection callback before the SKU query.
     */
    private var billingClient: BillingClient? = null
    /**
     * Last price string received from SKU details, with commas turned into dots; it is also saved
     * under "passPrice".
     */
    private var passPrice: String? = null
    /**
     * Object returned by AdMobManager.loadBannerAd; it stays null when the app has no
     * configManager, and every lifecycle call on it is null-guarded.
     */
    private var adBanner: i_2? = null
    /**
     * Created in setupClickListeners and shown while the contact-support registration callback is
     * pending.
     */
    private var loadingDialog: AlertDialog? = null
    private var notificationLayout: RelativeLayout? = null
    private var softBoostLayout: RelativeLayout? = null
    private var floatingWidgetLayout: RelativeLayout? = null
    private var excludedAppsLayout: RelativeLayout? = null

    private var maxBoostLayout: RelativeLayout? = null
    private var contactSupportLayout: RelativeLayout? = null
    private var restorePurchaseLayout: RelativeLayout? = null
    @SuppressLint("UseSwitchCompatOrMaterialCode")
    private var softBoostSwitch: Switch? = null
    @SuppressLint("UseSwitchCompatOrMaterialCode")
    private var floatingWidgetSwitch: Switch? = null
    /**
     * Public so MaxBoostChoiceListener can refresh the shown percentage after a choice.
     */
    var maxVolumeText: TextView? = null
    private var backButton: ImageView? = null
    /**
     * Assigned first thing in onCreate; reading it before that throws because it is lateinit.
     */
    lateinit var sessionManager: PrefsManager
    private var adHelper: AdMobManager? = null
    private var billingReady = false
    /**
     * Set to null in onDestroy, which the inventory callback checks so a result arriving after
     * destroy does nothing.
     */
    private var iabHelper: BillingHelper? = null
    /**
     * Passed to AnalyticsLogger by this activity and by the max-boost dialog listeners.
     */
    val tag: String = "SettingActivity"

    /**
     * Receives the restore-purchase inventory: failures are only logged, while success either
     * grants the pass or reports that nothing was found.
     */
    private var inventoryListener: BillingHelper.OnInventoryQueryListener =
        object : BillingHelper.OnInventoryQueryListener {
            override fun onQueryInventoryFinished(result1: HelperResult, inventory: BillingCache) {
                if (iabHelper == null) return

                if (result1.isFailure) {
                    logError("History $result1")
                } else {
                    for (i in inventory.purchases.indices) {
                        val purchase: Purchase2 = inventory.purchases[i] as Purchase2
                        // Only the lifetime-pass SKU sets "premiumpass" to true; other purchases
                        // are skipped, and every matching entry repeats the log and toast.
                        if (purchase.sku == "com.smoothmobile.loudvolumeboost.lifetimepass") {
                            AnalyticsLogger.logEvent(applicationContext , tag , "restoredPurchased", "purchased restored")
                            Toast.makeText(this@SettingActivity, "purchased restored", Toast.LENGTH_SHORT).show()
                            sessionManager!!.putBoolean("premiumpass", true)

                        }

                    }

                    // An empty inventory is the only case that reports no purchases; a non-empty
                    // list without the pass shows no message.
                    if (inventory.purchases.size == 0) {
                        AnalyticsLogger.logEvent(applicationContext , tag , "restoredPurchased", "No previous purchases found.")
                        Toast.makeText(this@SettingActivity, "No previous purchases found.", Toast.LENGTH_SHORT).show()
                    }
                }
            }
        }

    /**
     * Starts two independent flows: the BillingClient connection fetches the pass price, and the
     * BillingHelper setup restores past purchases through inventoryListener.
     */
    private fun setupBillingClient() {
        val builder = BillingClient.newBuilder(this)
        builder.enablePendingPurchases()
        builder.setListener { _, _ -> }
        val client = builder.build()
        billingClient = client
        if (client != null) {
            client.startConnection(object : BillingClientStateListener {

                override fun onBillingSetupFinished(billingResult: BillingResult) {
                    logError( "" + billingResult.toString())
                    if (billingResult.responseCode == 0) { // BillingResponse.OK
                        logError("onBillingSetupFinished() response: " + billingResult.responseCode)
                        val skuList: MutableList<String> = ArrayList()
                        skuList.add("com.smoothmobile.loudvolumeboost.lifetimepass")
                        val params = SkuDetailsParams.newBuilder()
                        params.setSkusList(skuList)
                        params.setType("inapp")
                        if (billingClient != null) {
                            billingClient!!.querySkuDetailsAsync(
                                params.build(),
                                object : SkuDetailsResponseListener {
                                    override fun onSkuDetailsResponse(
                                        billingResult: BillingResult,
                                        list: MutableList<SkuDetails>?
                                    ) {
                                        // A non-zero code or a null list leaves the stored price
                                        // unchanged.
                                        if (billingResult.responseCode == 0 && list != null) {
                                            for (obj: SkuDetails in list) {
                                              logError("Sku_Detail " + obj.price)
                                                obj.b()

                                                // Each returned entry overwrites passPrice, so the
                                                // last one is what ends up stored.
                                                passPrice = obj.price
                                                if (passPrice != null && passPrice!!.contains(",")) {
                                                    // Commas become dots, e.g. "1,99 €" turns into "1.99
                                                    // €".
                                                    passPrice = passPrice!!.replace(",", ".")
                                                }
                                                sessionManager!!.putString("passPrice", passPrice ?: "")

                                            }
                                        }
                                    }
                                }
                            )
                        }
                    } else {
                        logError("onBillingSetupFinished() error code: " + billingResult.responseCode)
                    }
                }
                override fun onBillingServiceDisconnected() {

                }
            })
        }

        // The helper is built right after the client starts connecting; its setup callback, not
        // the client, drives the purchase restore.
        iabHelper = BillingHelper(
            this,
            "YOUR_LICENSE_PUBLIC_KEY"
        )
        iabHelper?.startSetup(object : BillingHelper.OnIabSetupFinishedListener {
            override fun onIabSetupFinished(result: HelperResult) {
                if (!result.isSuccess) {
                    logError("In-app Billing setup failed: $result")
                    // The toast appears only when setup failed and the helper reports no Google
                    // account.
                    if (iabHelper != null && iabHelper?.hasGoogleAccount == false) {
                        Toast.makeText(
                            applicationContext,
                            "Doesn't have google account sign-in?",
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                }
                if (result.isSuccess) {
                    logError("In-app Billing is set up OK")
                    if (iabHelper == null) return
                    try {
                        billingReady = true
                        // The inventory is queried only when a Google account is present and the
                        // helper does not yet report inventoryQueried; results arrive in
                        // inventoryListener.
                        if (iabHelper != null && iabHelper?.hasGoogleAccount == true && !iabHelper!!.inventoryQueried
                        ) {
                            iabHelper?.queryInventory(inventoryListener)
                        }
                    } catch (c: BillingHelper.BillingException) {
                        c.printStackTrace()
                    }
                }
            }
        })
    }

    /**
     * Must run before setupClickListeners, because listeners are attached through these fields and
     * a null field skips its listener silently through ?.
     */
    private fun bindViews() {
        notificationLayout = findViewById(R.id.rl_notification)
        restorePurchaseLayout = findViewById(R.id.rl_restore_purchase)
        softBoostLayout = findViewById(R.id.rl_soft_boost)
        floatingWidgetLayout = findViewById(R.id.rl_floating_widget)
        excludedAppsLayout = findViewById(R.id.rl_excluded_apps)
        maxBoostLayout = findViewById(R.id.rl_max_boost)
        maxVolumeText = findViewById(R.id.tv_max_volume)
        softBoostSwitch = findViewById(R.id.switch_soft_boost)
        floatingWidgetSwitch = findViewById(R.id.switch_floating_widget)
        contactSupportLayout = findViewById(R.id.rl_contact_support)
        val msgCountView: TextView? = findViewById(R.id.tv_msg_count)
        backButton = findViewById(R.id.iv_back)

        // Below API 22 these options are hidden
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP_MR1) {
            floatingWidgetLayout?.visibility = View.GONE
            excludedAppsLayout?.visibility = View.GONE
        }
    }
    /**
     * Writes to Logcat at error level and adds a Crashlytics log line, which is sent with a later
     * crash report; lifecycle and info messages go through it too.
     */
    private fun logError(message: String, throwable: Throwable? = null) {
        Log.e("MainActivity", message, throwable)
        FirebaseCrashlytics.getInstance().log("E/MainActivity: $message")
    }
    private fun setupClickListeners() {
        // Created up front because the contact-support handler shows and dismisses it.
        loadingDialog = AppUtils.createLoadingDialog(this, "Loading...")
        onPostSetup()

        backButton?.setOnClickListener {
            AppUtils.handleClickPrimary(this)
            AnalyticsLogger.logEvent(applicationContext , tag , "iv_back", "")
            onBackPressed()
        }

        // This listener is where "shape" is persisted, so any change of isChecked, including the
        // flip done by the row tap below, writes the key.
        softBoostSwitch?.setOnCheckedChangeListener { _, isChecked ->
            sessionManager!!.putBoolean("shape", isChecked)
            AnalyticsLogger.logEvent(applicationContext , tag , "switch_soft_boost", isChecked.toString())
        }

        softBoostLayout?.setOnClickListener {
            AppUtils.handleClickPrimary(this)
           // Flips the switch; the change listener above then saves "shape".
           softBoostSwitch?.isChecked = softBoostSwitch?.isChecked != true
            AnalyticsLogger.logEvent(applicationContext , tag , "rl_soft_boost", softBoostSwitch?.isChecked.toString())
        }

        floatingWidgetLayout?.setOnClickListener {
            val appUtils = AppUtils
            // Toggling needs both overlay permission and the accessibility service; otherwise the
            // permission request starts, and onActivityResult may replay this click later.
            if (appUtils.canDrawOverlays(this@SettingActivity) && appUtils.isAccessibilityServiceEnabled(
                    this@SettingActivity
                )
            ) {
                floatingWidgetSwitch?.isChecked = floatingWidgetSwitch?.isChecked!=true
                // This switch has no change listener, so its state is saved here explicitly.
                sessionManager?.putBoolean("floating_widget_state", floatingWidgetSwitch?.isChecked!!)
            } else {
                appUtils.requestPermission(this@SettingActivity)
            }
        }

        excludedAppsLayout?.setOnClickListener {
            startActivity(Intent(this@SettingActivity, ExcludeAppsActivity::class.java))
        }

        notificationLayout?.setOnClickListener {
            AppUtils.handleClickPrimary(this)
            // The stored value is the chosen index as a string, "0" for during active mode and "1"
            // for always; it must be present and numeric, or the call throws.
            val mode = sessionManager.getString("notification")!!.toInt()
            val alertDialog = android.app.AlertDialog.Builder(this@SettingActivity)
            alertDialog.setTitle(resources.getString(R.string.notification_bar))
            alertDialog.setSingleChoiceItems(
                arrayOf("during active mode", "always"), mode
            ) { dialog, which ->
                AnalyticsLogger.logEvent(applicationContext , tag , "notification", which.toString())
                // A choice saves at once, e.g. tapping "always" stores "1".
                sessionManager.putString("notification", which.toString())
                dialog.dismiss()
            }.setNegativeButton(getString(R.string.cancel), CancelClickListener.instance)
            val dialog = alertDialog.create()
            // Outside taps are ignored; a choice or Cancel closes the dialog.
            dialog.setCanceledOnTouchOutside(false)
            dialog.show()
        }

        // Max Boost
        maxBoostLayout?.setOnClickListener(MaxBoostClickListener(this))

        restorePurchaseLayout?.setOnClickListener {
            AppUtils.handleClickPrimary(this)
            // Each tap builds a new billing client and helper, replacing the previous ones.
            setupBillingClient()
        }

        contactSupportLayout?.setOnClickListener {
            io.kommunicate.f_2.f(
                this@SettingActivity,
                "YOUR_KOMMUNICATE_APP_ID"
            )

            // When KMUser.W returns true the conversation screen opens directly; otherwise the
            // loading dialog stays up until one of the two callbacks below dismisses it.
            if (KMUser.W(this@SettingActivity)) {
                val chatIntent = Intent(this@SettingActivity, ConversationActivity::class.java)
                startActivity(chatIntent)
            } else {
                loadingDialog?.show()
                io.kommunicate.f_2.l(
                    this@SettingActivity,
                    object : io.kommunicate.i.a {
                        override fun a(response: RegistrationResponse, e: Exception?) {
                            loadingDialog?.dismiss()
                            // Both callbacks dismiss the loading dialog first; this one also logs
                            // the exception message, which shows as "null" when no exception was
                            // passed.
                            logError("Conversation : Failure : " + e?.message)
                        }
                        override fun b(response: RegistrationResponse, context: Context) {
                            loadingDialog?.dismiss()
                            io.kommunicate.f_2.o(context, null)
                        }
                    })
            }
        }
    }

    private fun onPostSetup() {}

    /**
     * When the flag is true the ad container is hidden and the banner's a() is called; false
     * leaves the ad as it is.
     */
    override fun updateUI(x: Boolean) {
        super.updateUI(x)
        if (x) {
            findViewById<FrameLayout>(R.id.fl_ad_container).visibility = View.GONE
            if (adBanner != null) {
                adBanner!!.a()
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // The superclass sees the result only when the billing helper exists and reports it did
        // not consume the result.
        if (iabHelper != null && !iabHelper!!.handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data)
        } else {
            logError("onActivityResult handled by IAPUtil.")
        }
        logError("onActivityResult : requestCode = $requestCode")
        // For 102 the permission request starts again and nothing else runs; for 103 the
        // floating-widget row click is replayed only if the accessibility service is now enabled,
        // which toggles the switch if overlay permission is granted too.
        if (requestCode == 102) {
            AppUtils.requestPermission(this)
            return
        } else if (requestCode == 103) {
            if (AppUtils.isAccessibilityServiceEnabled(this)) {
                floatingWidgetLayout?.performClick()
            }
            return
        }
    }

    /**
     * Returns RESULT_OK with the launching intent, now carrying an "on_back" extra set to true.
     */
    override fun onBackPressed() {
        val intent = intent
        intent.putExtra("on_back", true)
        setResult(RESULT_OK, intent)
        super.onBackPressed()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_setting)

        // Created before anything else, because the listeners and the reads below all use it.
        sessionManager = PrefsManager.factory.getOrCreate(this, "app_session")
        val app = LoudlyApp.getInstance()
        // Without a configManager no banner is loaded and adBanner stays null.
        adHelper = app?.configManager
        if (adHelper != null) {
            adBanner = adHelper?.loadBannerAd(
                this@SettingActivity,
                findViewById<FrameLayout>(R.id.fl_ad_container),
                AdSize.BANNER
            )
        }
        AppUtils.handleClickSecondary(this)

        // Views are bound before listeners are attached; in the reverse order every ?. call would
        // skip and no row would respond.
        bindViews()
        setupClickListeners()

        // Shows the stored maximum with a percent sign, e.g. "70" becomes "70 %".
        var let = sessionManager!!.getString("maximumBoost2") + " %"
        maxVolumeText?.let { it.text = let }

        // Soft boost shows as on when "shape" was never saved.
        softBoostSwitch?.let { it.isChecked = sessionManager!!.getBoolean("shape", true) }

        floatingWidgetSwitch?.let {
            // The widget shows as on only when both permissions hold and the saved state, which
            // defaults to true, is on; a missing permission displays off without changing the
            // stored value.
            var enabled = AppUtils.canDrawOverlays(this@SettingActivity) && AppUtils.isAccessibilityServiceEnabled(this@SettingActivity)
            if (enabled) enabled = sessionManager!!.getBoolean("floating_widget_state", true)
            it.isChecked = enabled
        }
    }

    /**
     * Banner cleanup runs before super; the helper is then disposed, with its exceptions only
     * printed.
     */
    override fun onDestroy() {
        logError("onDestroy")
        if (adBanner != null && adBanner != null) {
            adBanner!!.a()
        }
        super.onDestroy()
        iabHelper?.let {
            try {
                it.dispose()
            } catch (c: BillingHelper.BillingException) {
                c.printStackTrace()
            } catch (illegalArgument: IllegalArgumentException) {
                illegalArgument.printStackTrace()
            }
        }
        // Cleared so late billing callbacks see null and return early.
        iabHelper = null
    }

    override fun onPause() {
        logError("onPause")
        if (adBanner != null && adBanner != null) {
            adBanner!!.c()
        }
        super.onPause()
    }

    override fun onResume() {
        logError("onResume")
        super.onResume()
        if (adBanner != null && adBanner != null) {
            adBanner!!.d()
        }
        // Re-applies the rule from onCreate, so a permission granted or revoked while the screen
        // was away shows correctly on return.
        if (floatingWidgetSwitch != null && floatingWidgetSwitch != null) {
            var enabled =
                AppUtils.canDrawOverlays(this) && AppUtils.isAccessibilityServiceEnabled(
                    this
                )
            if (enabled) {
                enabled = sessionManager.getBoolean("floating_widget_state", true)
            }
            floatingWidgetSwitch!!.isChecked = enabled
        }
    }


}
