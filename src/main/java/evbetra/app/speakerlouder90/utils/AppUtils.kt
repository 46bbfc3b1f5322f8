/*
 * Gathers app-wide helpers: permission prompts for overlay and accessibility access, checks of
 * system settings, per-package allow lists, dialogs, ad click counting and a time-limited premium
 * pass. isPackageAllowed decides for each package, and a user-edited entry from the stored list
 * overrides the remote JSON list. Both click handlers share nextClickCount, which keeps its counts
 * in CountHolder and takes its targets from DelayConfig. Each time a count reaches its target, an
 * interstitial is shown. checkPremiumStatus reads a stored timestamp and rewrites the premium and
 * ad flags according to its age.
 */
package evbetra.app.speakerlouder90.utils

import android.annotation.SuppressLint
import android.app.Activity
import android.app.AlertDialog
import android.content.ComponentName
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Build
import android.provider.Settings
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.RecyclerView
import com.google.firebase.crashlytics.FirebaseCrashlytics
import evbetra.app.speakerlouder90.LoudlyApp
import evbetra.app.speakerlouder90.R
import evbetra.app.speakerlouder90.model.InstalledApp
import evbetra.app.speakerlouder90.service.FloatingWidgetService
import evbetra.app.speakerlouder90.utils.AdMobManager.InterstitialCallback as ClickCallback
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import org.json.JSONObject

object AppUtils {
    /**
     * Expects JSON shaped as {"list":[{"package_name":...,"enable_state":...}]} and returns the
     * enable_state of the first entry whose package_name matches. An empty string, a missing
     * "list" key or no matching entry all give false. Malformed JSON, or an entry missing either
     * field, throws JSONException out of this method.
     */
    private fun isPackageEnabledInList(packageName: String, json: String): Boolean {
        if (json.length > 0) {
            val jsonObject = JSONObject(json)
            if (jsonObject.has("list")) {
                val itemArray = jsonObject.getJSONArray("list")
                val length = itemArray.length()
                for (i in 0 until length) {
                    val packageObject = itemArray.getJSONObject(i)
                    if (packageObject.getString("package_name") == packageName) {
                        return packageObject.getBoolean("enable_state")
                    }
                }
            }
        }
        return false
    }

    /**
     * OK and Cancel report true and false to the optional callback. With the default cancelable
     * false, the dialog closes only through one of its buttons.
     */
    fun showAlertDialog(context: Context, msg: String? = "", title: String = "", cancelable: Boolean = false, callback: ((Boolean) -> Unit)? = null) {
        val builder = AlertDialog.Builder(context)
        val drawable: Drawable? = ContextCompat.getDrawable(context, R.drawable.ic_contact)
        builder.setIcon(drawable).setTitle(title).setMessage(msg).setCancelable(cancelable)
                .setPositiveButton(context.getString(R.string.ok)) { _, _ -> callback?.invoke(true) }
                .setNegativeButton(context.getString(R.string.cancel)) { _, _ -> callback?.invoke(false) }
        builder.create().show()
    }

    @SuppressLint("InlinedApi")
    fun requestPermission(context: Activity) {
        // Below API 22 nothing is requested. Otherwise each call shows at most one prompt: overlay
        // access is checked first, and the accessibility prompt appears only once overlay access
        // is granted. With both granted, no dialog is shown.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            var msg: String? = ""
            var callback: ((Boolean) -> Unit)?
            if (!canDrawOverlays(context)) {
                msg = context.getString(R.string.pm_overlay)
                callback = OverlayPermissionCallback(context)
            } else if (!isAccessibilityServiceEnabled(context)) {
                msg = context.getString(R.string.pm_accessibility)
                callback = AccessibilityClickListener(context)
            } else
                return
            showAlertDialog(context, msg, "", callback = callback)
        }
    }

    fun isAccessibilityServiceEnabled(context: Context): Boolean {
        try {
            // The setting holds all enabled services in one string. The check is a substring match
            // against "package/canonical class name" of FloatingWidgetService, and a null setting
            // falls through to false.
            val accessibilityEnabled = Settings.Secure.getString(context.contentResolver, Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES)
            accessibilityEnabled?.let {
                val serviceName = "${context.packageName}/${FloatingWidgetService::class.java.canonicalName}"
                return accessibilityEnabled.contains(serviceName)
            }
        } catch (e: Settings.SettingNotFoundException) {
        }

        return false
    }

    fun createLoadingDialog(context: Context, msg: String): androidx.appcompat.app.AlertDialog {
        val dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_data_loading, null)
        val msgTV: TextView = dialogView.findViewById(R.id.tv_msg)
        msgTV.text = msg
        // Cannot be cancelled, so the caller must dismiss it; the dialog is returned without being
        // shown.
        return androidx.appcompat.app.AlertDialog.Builder(context).setView(dialogView).setCancelable(false).create()
    }

    private class OverlayPermissionCallback(private val activity: Activity) : (Boolean) -> Unit {
        override fun invoke(isPositive: Boolean) {
            onPermissionResult(isPositive)
        }

        /**
         * Only a positive answer opens the overlay settings for this package, and the result comes
         * back to the activity under request code 102.
         */
        fun onPermissionResult(isPositive: Boolean) {
            if (isPositive)
                activity.startActivityForResult(Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                        Uri.parse("package:" + activity.packageName)), 102)
        }
    }

    private class AccessibilityClickListener(private val activity: Activity) : (Boolean) -> Unit {
        override fun invoke(isPositive: Boolean) {
            // MainActivity and SettingActivity handle request code 103 when the user comes back.
            if (isPositive)
                activity.startActivityForResult(Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS), 103)
        }
    }

    /**
     * Handles the OK button of the support dialog and only dismisses it.
     */
    private object SupportClickListener : DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface, which: Int) {
            dialog.dismiss()
        }
    }

    /**
     * A stored entry decides only when it matches the package and has isUserEdited set, and the
     * first such entry wins; otherwise firebaseList decides. Example: an entry for the package
     * with isUserEdited false is skipped, so a JSON enable_state of true then allows the package.
     */
    fun isPackageAllowed(packageName: String, sharedPrefList: ArrayList<InstalledApp>, firebaseList: String): Boolean {
        for (installedApp in sharedPrefList) {
            if (installedApp.packageName == packageName && installedApp.isUserEdited)
                return installedApp.state
        }
        return isPackageEnabledInList(packageName, firebaseList)
    }

    fun isNotificationListenerEnabled(context: Context): Boolean {
        // Below API 22 the check always passes. Otherwise the setting is a colon-separated list of
        // flattened component names, any component from this app's package counts, and entries
        // that don't parse are skipped.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP_MR1)
            return true
        val flat = Settings.Secure.getString(context.contentResolver,
                "enabled_notification_listeners")
        if (!TextUtils.isEmpty(flat)) {
            val names = flat.split(":")
            for (element in names) {
                val cn = ComponentName.unflattenFromString(element)
                if (cn != null) {
                    if (TextUtils.equals(context.packageName, cn.packageName)) {
                        return true
                    }
                }
            }
        }
        return false
    }

    fun canDrawOverlays(context: Context): Boolean =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) Settings.canDrawOverlays(context) else true


    fun addDivider(context: Context, recyclerView: RecyclerView) {
        val itemDecorator = DividerItemDecoration(context, DividerItemDecoration.VERTICAL)
        // The !! throws if the list_divider drawable cannot be loaded.
        itemDecorator.setDrawable(ContextCompat.getDrawable(context, R.drawable.list_divider)!!)
        recyclerView.addItemDecoration(itemDecorator)
    }

    private fun logError(name: String, e: Throwable?) {
        Log.e("CommonFunc", name, e)
        FirebaseCrashlytics.getInstance().log("E/CommonFunc: $name")
    }

    /**
     * Increments the count and returns the new value for the caller to store. When the count
     * reaches the target, it returns 0 and shows an interstitial, using the callback variant if a
     * callback was given. Below the target it calls onComplete at once. Example: with target 3,
     * count 2 becomes 3, so an ad shows and 0 is returned. A target of 0 or 1 shows an ad on every
     * click.
     */
    private fun nextClickCount(context: Context, currentCount: Int, targetCount: Int, clickCallback: ClickCallback?): Int {
        var count = currentCount
        count++
        logError("buttonClickCountCal : targetClick = $targetCount : currentClick = $count", null)
        if (count >= targetCount) {
            count = 0
            clickCallback?.let {
                LoudlyApp.getInstance()?.configManager?.showInterstitialWithCallback(context, clickCallback)
            }
                    ?: LoudlyApp.getInstance()?.configManager?.showInterstitial(context)

        } else
            clickCallback?.onComplete()
        return count
    }

    fun addToExcludeList(prefsManager: PrefsManager, packageName: String) {
        // A missing list, or a result that is not an ArrayList, starts from an empty list.
        var excludedPackages = prefsManager.getObjectList("exclude_list", InstalledApp::class.java) as? ArrayList<InstalledApp>
        if (excludedPackages == null)
            excludedPackages = ArrayList()
        var exist = false
        // Every entry for the package is marked disabled and user-edited, so isPackageAllowed then
        // returns false for it.
        excludedPackages.forEach {
            if (it.packageName == packageName) {
                it.state = false
                it.isUserEdited = true
                exist = true
            }
        }
        if (!exist) {
            // If the package had no entry, a new one is appended; in both cases the whole list is
            // written back under "exclude_list".
            excludedPackages.add(InstalledApp("", packageName, false, true))
        }
        prefsManager.putObjectList("exclude_list", excludedPackages)
    }

    fun showSupportDialog(activity: Activity) {
        val builder = AlertDialog.Builder(activity)
        builder.setIcon(activity.getDrawable(R.drawable.ic_contact))
        builder.setTitle(activity.resources.getString(R.string.app_name))
        builder.setMessage(activity.resources.getString(R.string.support_msg))
        builder.setCancelable(true)
        builder.setPositiveButton(
                activity.getString(R.string.ok), SupportClickListener)
        val alert = builder.create()
        alert.show()
    }

    fun handleClickPrimary(context: Context, callback: ClickCallback? = null) {
        // The returned count is written back to CountHolder, which carries it from one call to the
        // next; the target is DelayConfig's firstDelay converted to Int.
        CountHolder.INSTANCE.firstCount = nextClickCount(context, CountHolder.INSTANCE.firstCount, DelayConfig.INSTANCE.firstDelay.toInt(), callback)
    }

    fun handleClickSecondary(context: Context, callback: ClickCallback? = null) {
        CountHolder.INSTANCE.secondCount = nextClickCount(context, CountHolder.INSTANCE.secondCount, DelayConfig.INSTANCE.secondDelay.toInt(), callback)
    }

    var overlayShown = false
    var dialogShown = false
    var equalizerEnabled = false

    /**
     * The pass lasts until the stored timestamp is 12 hours old. At 11 h 59 min, days is 0 and
     * hour is 11, so premiumpass becomes true and WatchAd false. At 12 h 0 min, hour is 12, so the
     * pass ends, WatchAd is set and pass_type is cleared too.
     */
    fun checkPremiumStatus(prefsManager: PrefsManager?) {
        var storedTime: Date? = null
        try {
            val inputFormat = SimpleDateFormat("MM/dd/yyyy HH:mm:ss", Locale.US)
            // A missing key reads as "", parse throws ParseException for it, and the catch leaves
            // storedTime null, which turns the pass off and ads on.
            storedTime = inputFormat.parse(prefsManager?.getString("currentTime") ?: "")
        } catch (e: ParseException) {
            e.printStackTrace()
        }
        if (storedTime == null) {
            prefsManager?.putBoolean("premiumpass", false)
            prefsManager?.putBoolean("WatchAd", true)
        } else {
            val currentDate = Calendar.getInstance()
            val currentTime = currentDate.time

            val diff = currentTime.time - storedTime.time
            val secondsInMilli: Long = 1000
            val minutesInMilli = secondsInMilli * 60
            val hoursInMilli = minutesInMilli * 60
            val daysInMilli = hoursInMilli * 24
            // days takes whole days and rem keeps the rest. Example: 1 day 3 h gives days 1, so
            // the pass has expired whatever hour is.
            val days = diff / daysInMilli
            val rem = diff % daysInMilli
            val hour: Long = rem / hoursInMilli
            val minute: Long = rem % hoursInMilli / minutesInMilli
            if (days > 0 || (hour >= 12 && minute >= 0)) {
                prefsManager?.putBoolean("WatchAd", true)

                prefsManager?.putBoolean("pass_type", false)
                prefsManager?.putBoolean("premiumpass", false)
            } else {
                prefsManager?.putBoolean("premiumpass", true)
                prefsManager?.putBoolean("WatchAd", false)
            }
        }
    }
}
