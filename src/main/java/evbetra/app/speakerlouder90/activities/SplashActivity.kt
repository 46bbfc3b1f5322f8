/*
 * Shows the splash layout with a loading dialog, starts both ad SDKs and asks the config manager
 * to preload an interstitial, then opens MainActivity after a fixed delay. The delayed coroutine
 * is kept in navigateJob so that onDestroy can cancel it. navigateToMain sets a preference flag,
 * dismisses the dialog and finishes the splash screen. logMessage sends each step to both Logcat
 * and the Crashlytics log.
 */
package evbetra.app.speakerlouder90.activities

import android.content.Intent
import android.os.Bundle
import android.util.Log
import androidx.appcompat.app.AlertDialog
import com.facebook.ads.AudienceNetworkAds
import com.google.android.gms.ads.MobileAds
import com.google.firebase.crashlytics.FirebaseCrashlytics
import evbetra.app.speakerlouder90.LoudlyApp
import evbetra.app.speakerlouder90.R
import evbetra.app.speakerlouder90.utils.AppUtils
import evbetra.app.speakerlouder90.utils.PurchaseActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class SplashActivity : PurchaseActivity() {

    /**
     * Created and shown in onCreate; navigateToMain is the only place that dismisses it.
     */
    private var loadingDialog: AlertDialog? = null
    private var navigateJob: Job? = null

    private fun navigateToMain() {
        logMessage("goNext")

        // Mark the tutorial as already shown
        LoudlyApp.getInstance()?.prefs?.putBoolean("tutorial2", true)

        // Dismissing is skipped if the activity is already finishing or the dialog is not visible.
        // The catch handles a dismiss that throws IllegalArgumentException.
        if (!isFinishing && loadingDialog?.isShowing == true) {
            try {
                loadingDialog?.dismiss()
            } catch (e: IllegalArgumentException) {
                e.printStackTrace()
            }
        }

        startActivity(Intent(this, MainActivity::class.java))
        // Finishing removes the splash from the back stack, so pressing Back in MainActivity does
        // not return here.
        finish()
    }

    private fun logMessage(message: String, throwable: Throwable? = null) {
        Log.e("SplashActivity", message, throwable)
        FirebaseCrashlytics.getInstance().log("E/SplashActivity: $message")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        logMessage("onCreate")
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)

        // Init Ads SDKs
        MobileAds.initialize(this)
        AudienceNetworkAds.initialize(this)

        LoudlyApp.getInstance()?.configManager?.loadInterstitial(this)

        loadingDialog = AppUtils.createLoadingDialog(this, getString(R.string.loading_wait))
        loadingDialog?.show()

        navigateJob = GlobalScope.launch(Dispatchers.Main) {
            // Navigation always happens after a fixed 4000 ms, whether or not the interstitial has
            // loaded. The loading dialog covers that wait; a destroyed splash screen cancels it.
            delay(4000)
            // The coroutine already runs on Dispatchers.Main, so this block stays on the main
            // thread, where starting an activity is allowed.
            withContext(Dispatchers.Main) {
                logMessage("after ${4000} millis : goNext")
                navigateToMain()
            }
        }
    }

    override fun onDestroy() {
        // Cancelling here stops the pending navigation, so a splash destroyed within the 4000 ms
        // never starts MainActivity.
        navigateJob?.cancel()
        super.onDestroy()
    }
}
