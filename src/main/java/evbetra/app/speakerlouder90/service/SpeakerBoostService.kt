/*
 * Runs a foreground service that restores the stored speaker-boost state and gives bound clients a
 * Messenger. onCreate first loads the shared AudioEffects instance and the "app_session"
 * preferences into the companion fields. It then posts the foreground notification and re-applies
 * the boost, which reads those fields, so they must already be set. Clients that bind get the
 * Messenger's binder, and their messages go to a SpeakerBoostHandler. onDestroy reloads the
 * settings and releases the effects before it leaves the foreground.
 */
package evbetra.app.speakerlouder90.service

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Intent
import android.os.Build
import android.os.IBinder
import android.os.Messenger
import android.util.Log
import com.google.firebase.crashlytics.FirebaseCrashlytics
import evbetra.app.speakerlouder90.R
import evbetra.app.speakerlouder90.activities.MainActivity
import evbetra.app.speakerlouder90.audio.AudioEffects
import evbetra.app.speakerlouder90.utils.AnalyticsLogger
import evbetra.app.speakerlouder90.utils.PrefsManager

class SpeakerBoostService : Service() {
    /**
     * Target we publish for clients to send messages to IncomingHandler.
     */
    private val messenger: Messenger

    /**
     * Fills the companion fields that startForegroundNotification and onDestroy read; reading
     * either one before this runs throws, because both are lateinit.
     */
    private fun initUtils() {
        logError("initUtils", null)
        sessionManager = PrefsManager.factory.getOrCreate(this, "app_session")
        settings = AudioEffects.getInstance()
        settings.initialize(true)
        settings.loadSettings(sessionManager)
    }

    override fun onBind(arg0: Intent): IBinder {
        // Every bind returns the same binder, because the Messenger is built once in the init
        // block.
        return messenger.binder
    }

    override fun onCreate() {
        logError("onCreate", null)
        // Order matters: startForegroundNotification ends by reading settings.isBoosted, which
        // initUtils must have assigned.
        initUtils()
        startForegroundNotification()
    }

    /**
     * Returns the channel id on every API level, but registers the channel only on Android O and
     * later, where a notification needs one.
     */
    private fun createNotificationChannel(): String {
        val channelId = "my_channel_01"
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The user-visible name of the channel.
            val name: CharSequence = "Volume booster channel"
            // The user-visible description of the channel.
            val description = "Volume booster loudness increasing"
            val importance = NotificationManager.IMPORTANCE_LOW

            val mChannel = NotificationChannel(channelId, name, importance)

            // Configure the notification channel.
            mChannel.description = description
            mChannel.enableLights(true)
            mChannel.lightColor = getColor(R.color.colorPrimary)
            mChannel.enableVibration(true)
            mChannel.vibrationPattern = longArrayOf(100, 200, 300, 400, 500, 400, 300, 200, 400)
            val mNotificationManager = getSystemService(NOTIFICATION_SERVICE) as NotificationManager
            mNotificationManager.createNotificationChannel(mChannel)
        }
        return channelId
    }

    private fun startForegroundNotification() {
        logError("startServiceContent", null)
        val notificationIntent = Intent(this, MainActivity::class.java) //intent
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        val pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_IMMUTABLE)


        //--- notification builder
        val notification: Notification
        // A failure while building or posting the notification is only logged; the boost re-apply
        // after this block still runs, because it sits outside the try.
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                val channelId = createNotificationChannel()
                notification = Notification.Builder(this, channelId)
                        .setContentTitle(getString(R.string.app_name))
                        .setSmallIcon(R.drawable.ic_equalizer_on)
                        .setContentIntent(pendingIntent)
                        .setAutoCancel(true)
                        .build()
            } else {
                notification = Notification.Builder(this)
                        .setContentTitle(getString(R.string.app_name))
                        .setSmallIcon(R.drawable.ic_equalizer_on)
                        .setContentIntent(pendingIntent)
                        .setAutoCancel(true).build()
            }
            startForeground(8, notification)
        } catch (e: Exception) {
            logError("ex--", e)
        }

        //---- re-apply the stored equalizer state
        if (settings.isBoosted) settings.applyBoost(true) else settings.setEffectsEnabled(false)
    }


    override fun onDestroy() {
        // Events "1" and "2" bracket the teardown, so a "1" with no matching "2" marks a teardown
        // that did not finish.
        AnalyticsLogger.logEvent(this, "SpeakerBoostService", "onDestroy", "1")
        settings.loadSettings(sessionManager)
        logError("disabling equalizer", null)
        settings.release()
        logError("Destroying service", null)
        stopForeground(true)
        AnalyticsLogger.logEvent(this, "SpeakerBoostService", "onDestroy", "2")
        super.onDestroy()
    }

    /**
     * Writes to Logcat at error level with the throwable, but the Crashlytics log gets only the
     * message, so the stack trace reaches Logcat alone.
     */
    private fun logError(name: String, e: Throwable?) {
        Log.e(TAG, name, e)
        FirebaseCrashlytics.getInstance().log("E/$TAG: $name")
    }

    companion object {
        private const val TAG = "SpeakerBoostService"
        /**
         * Anyone can read these through the companion, but only the service can assign them;
         * reading them before onCreate has run throws.
         */
        @JvmStatic
        lateinit var settings: AudioEffects
            private set
        @JvmStatic
        lateinit var sessionManager: PrefsManager
            private set
    }

    init {
        // Built in the init block, before onCreate, so the binder already exists when onBind is
        // called.
        messenger = Messenger(SpeakerBoostHandler())
    }
}
