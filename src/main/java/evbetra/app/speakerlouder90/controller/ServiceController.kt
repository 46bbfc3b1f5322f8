/*
 * These are MainActivity extension functions that start, bind, stop and message
 * SpeakerBoostService, and keep its status notification in step with the boost state. MainActivity
 * is passed as the connection to bindService and unbindService. stopService clears
 * serviceMessenger, and while it is null, sendMessage does nothing. updateService starts or stops
 * the service and then calls refreshNotification, which either cancels the notification or
 * rebuilds it through doShowNotification. Most steps are reported through AnalyticsLogger under
 * the activity's logTag. JvmName makes Java callers see these functions on a class called
 * ServiceController.
 */
@file:JvmName("ServiceController")

package evbetra.app.speakerlouder90.controller

import android.app.ActivityManager
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Message
import evbetra.app.speakerlouder90.Options
import evbetra.app.speakerlouder90.R
import evbetra.app.speakerlouder90.activities.MainActivity
import evbetra.app.speakerlouder90.audio.AudioEffects
import evbetra.app.speakerlouder90.service.SpeakerBoostService
import evbetra.app.speakerlouder90.utils.AnalyticsLogger
import evbetra.app.speakerlouder90.utils.PrefsManager

fun MainActivity.bind() {
    AnalyticsLogger.logEvent(this, logTag, "bind", "")
    // With flags 0 (no BIND_AUTO_CREATE), binding does not create the service. It only connects to
    // one that is already running, which is why restartService starts the service before calling
    // bind.
    bindService(
        Intent(this, SpeakerBoostService::class.java),
        this,
        0
    )
}

@Suppress("DEPRECATION")
fun MainActivity.isMyServiceRunning(): Boolean {
    // If the cast yields null, the loop is skipped and false is returned.
    val manager = getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager
    if (manager != null) {
        // From API 26 onward, getRunningServices lists only the caller's own services. Any class
        // whose name merely contains the text counts as a match.
        for (service in manager.getRunningServices(Integer.MAX_VALUE)) {
            if (service.service.className.contains("SpeakerBoostService")) {
                AnalyticsLogger.logEvent(this, logTag, "isMyServiceRunning", "true")
                return true
            }
        }
    }

    AnalyticsLogger.logEvent(this, logTag, "isMyServiceRunning", "false")
    return false
}

fun MainActivity.updateNotification() {
    val prefs: PrefsManager = sessionManager
    val notificationManager =
        getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
    val effect: AudioEffects = settings
    refreshNotification(
        this,
        prefs,
        notificationManager,
        effect
    )
}

/**
 * Either branch ends by refreshing the notification, so its icon, or its removal, reflects the new
 * boost state.
 */
fun MainActivity.updateService(
    forStart: Boolean,
) {
    if (forStart) {
        AnalyticsLogger.logEvent(this, logTag, "updateService", "restartService")
        restartService()
    } else {
        AnalyticsLogger.logEvent(this, logTag, "updateService", "stopService")
        stopService()
    }

    updateNotification()
}

fun MainActivity.reloadSettings() {
    // Sends message code 2 with both arguments 0. Nothing is sent unless a messenger is currently
    // set.
    sendMessage(2, 0, 0)
}

private fun doShowNotification(
    context: Context,
    notificationManager: NotificationManager,
    effect: AudioEffects,
) {
    val intent = Intent(context, MainActivity::class.java)
    // NEW_TASK lets the PendingIntent start the activity from outside an activity context.
    // CLEAR_TOP reuses an existing MainActivity instead of stacking another one. FLAG_IMMUTABLE is
    // mandatory on API 31 and above.
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
    val pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE)

    val icon = if (effect.isBoosted) {
        R.drawable.ic_equalizer_on
    } else {
        R.drawable.ic_equalizer_off
    }

    // From API 26 onward, a notification needs a channel, so the channel is created before the
    // builder uses its id.
    val builder: Notification.Builder =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channelId = ensureNotificationChannel(context, notificationManager)
            Notification.Builder(context, channelId)
                .setContentTitle(context.getString(R.string.app_name))
        } else {
            Notification.Builder(context)
                .setContentTitle(context.getString(R.string.app_name))
        }

    val notification = builder
        .setSmallIcon(icon)
        .setContentIntent(pendingIntent)
        .setAutoCancel(true)
        .build()
    // Because the id is fixed at 8, each call replaces the previous notification instead of adding
    // a new one.
    notificationManager.notify(8, notification)
}

private fun ensureNotificationChannel(context: Context, notificationManager: NotificationManager): String {
    // After a channel is first created, the platform ignores later changes to its importance,
    // lights and vibration for the same id. Repeated calls therefore only keep the existing
    // channel.
    val channelId = "my_channel_01"
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        val channelName = "Volume booster channel"
        val importance = NotificationManager.IMPORTANCE_LOW
        val channel = NotificationChannel(channelId, channelName, importance)
        channel.description = "Volume booster loudness increasing"
        channel.enableLights(true)
        channel.lightColor = context.getColor(R.color.colorPrimary)
        channel.enableVibration(true)
        channel.vibrationPattern =
            longArrayOf(100, 200, 300, 400, 500, 400, 300, 200, 400)
        notificationManager.createNotificationChannel(channel)
    }
    return channelId
}

private fun refreshNotification(
    c: Context,
    prefs: PrefsManager,
    mN: NotificationManager,
    effect: AudioEffects,
) {
    var cancel = false
    val notifyMode: Int = Options.getNotificationMode(prefs)
    // Mode 1 hides the notification when the effect is not boosted. Every other mode shows it. For
    // example, mode 1 with isBoosted false calls cancelAll, while mode 2 with isBoosted false
    // shows the "off" icon.
    if (notifyMode != 0) {
        if (notifyMode == 1 && !effect.isBoosted) {
            cancel = true
        }
    }

    when (cancel) {
        // cancelAll removes every notification this app has posted, not only id 8.
        true -> mN.cancelAll()
        false -> doShowNotification(c, mN, effect)
    }
}

fun MainActivity.restartService() {
    // Below API 26 the running service is stopped and then started again. On newer versions it is
    // started without stopping first.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
        AnalyticsLogger.logEvent(this, logTag, "restartService", "stopService")
        stopService()
    }
    logMessage("starting service")
    try {
        val intent = Intent(this, SpeakerBoostService::class.java)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            AnalyticsLogger.logEvent(
                this,
                logTag,
                "restartService",
                "startForegroundService"
            )
            // The platform requires a service started this way to call startForeground within a
            // short time.
            startForegroundService(intent)
        } else {
            AnalyticsLogger.logEvent(this, logTag, "restartService", "startService")
            startService(intent)
        }
    } catch (e: Exception) {
        logMessage("restartService", e)
    }

    bind()
}

fun MainActivity.stopService() {
    try {
        // Unbinding happens only while a messenger is set, meaning a connection exists. Any
        // exception here, including one from stopService, is caught and logged.
        if (serviceMessenger != null) {
            AnalyticsLogger.logEvent(this, logTag, "stopService", "unbindService")
            unbindService(this)
            serviceMessenger = null
        }
        AnalyticsLogger.logEvent(this, logTag, "stopService", "")
        stopService(Intent(this, SpeakerBoostService::class.java))
    } catch (e: Exception) {
        logMessage("stopService", e)
    }
}

fun MainActivity.sendMessage(message: Int, arg1: Int, arg2: Int) {
    logMessage("message ${serviceMessenger} $message $arg1 $arg2")
    AnalyticsLogger.logEvent(
        this,
        logTag,
        "sendMessage",
        "Messenger ${serviceMessenger}"
    )
    serviceMessenger?.send(Message.obtain(null, message, arg1, arg2))
}
