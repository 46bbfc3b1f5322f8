/*
 * Runs a draggable floating volume widget as an accessibility overlay: a small ball that expands
 * into two dials, one for the media volume and one for a loudness boost, and that can be dropped
 * on a target to hide it for the current foreground app. onCreate loads preferences and the audio
 * controllers before inflating the views. The views are attached to the window on the first
 * accessibility event. Window-state events track the foreground package, which decides visibility
 * against the excluded list. Dial moves and volume keys write through VolumeController and
 * BoostManager, then start, stop or message SpeakerBoostService through a bound Messenger and
 * refresh its notification.
 */
package evbetra.app.speakerlouder90.service

import android.accessibilityservice.AccessibilityService
import android.annotation.SuppressLint
import android.app.ActivityManager
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.content.SharedPreferences
import android.content.res.Resources
import android.graphics.PixelFormat
import android.media.AudioManager
import android.os.Build
import android.os.Build.VERSION_CODES.O
import android.os.IBinder
import android.os.Message
import android.os.Messenger
import android.os.VibrationEffect
import android.os.Vibrator
import android.util.Log
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.accessibility.AccessibilityEvent
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.annotation.DrawableRes
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.google.firebase.crashlytics.FirebaseCrashlytics
import evbetra.app.speakerlouder90.Options
import evbetra.app.speakerlouder90.R
import evbetra.app.speakerlouder90.activities.MainActivity
import evbetra.app.speakerlouder90.activities.SplashActivity
import evbetra.app.speakerlouder90.audio.AudioEffects
import evbetra.app.speakerlouder90.audio.BoostManager
import evbetra.app.speakerlouder90.audio.VolumeController
import evbetra.app.speakerlouder90.model.InstalledApp
import evbetra.app.speakerlouder90.ui.AnalogController
import evbetra.app.speakerlouder90.utils.AppUtils
import evbetra.app.speakerlouder90.utils.PrefsManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlin.math.abs
import kotlin.math.absoluteValue
import kotlin.math.roundToInt

/**
 * Serves three roles at once: the accessibility service that receives events and key presses, the
 * ServiceConnection passed to bindService for SpeakerBoostService, and the listener registered on
 * the "app_session" preferences.
 */
class FloatingWidgetService : AccessibilityService(), ServiceConnection,
    SharedPreferences.OnSharedPreferenceChangeListener {
    /**
     * Set only in onServiceConnected and cleared on disconnect or stop; while it is null,
     * sendMessage drops messages and no unbind is attempted.
     */
    private var serviceMessenger: Messenger? = null
    private var audioManager: AudioManager? = null
    private var equalizerHelper: AudioEffects? = null
    private var volumeController: VolumeController? = null
    private var boosterController: BoostManager? = null
    private var windowManager: WindowManager? = null
    /**
     * Position of the floating widget window, shared by setUpViews, the drag handler,
     * showExpandedPart and snapFloatingViewToEdge; the drag handler replaces the object, so other
     * code must read the field rather than keep a copy.
     */
    private var layoutParams: WindowManager.LayoutParams? = null
    /**
     * Drop target shown at the bottom centre only while the ball is being dragged; releasing the
     * ball over it excludes the foreground app.
     */
    private var excludeView: View? = null
    /**
     * Full-screen transparent window added beneath the widget while it is expanded, so a tap
     * anywhere else collapses it.
     */
    private var touchOverlay: View? = null
    private var floatingView: View? = null
    private var quickBall: ImageView? = null
    private var expandedPart: ConstraintLayout? = null
    private var volumeIndicator: ImageView? = null
    private var volumeDial: AnalogController? = null
    private var volumeText: TextView? = null
    private var boosterIndicator: ImageView? = null
    private var boosterDial: AnalogController? = null
    private var boosterText: TextView? = null
    private var openAppText: TextView? = null
    private var prefs: PrefsManager? = null
    /**
     * Pending 4 second auto-collapse; only the most recent job is kept.
     */
    private var timerJob: Job? = null
    private var appPrefs: SharedPreferences? = null
    /**
     * Shared by both dials; the id passed to setCallback tells them apart, 1 for volume and 2 for
     * booster, and dial progress is the controller level plus one.
     */
    private val progressListener: AnalogController.OnLevelChangedListener =
        object : AnalogController.OnLevelChangedListener {
            override fun onLevelChanged(progress: Int, id: Int) {
                logError("onProgressChanged : progress = $progress : id = $id")
                // Any dial movement restarts the auto-collapse countdown.
                resetTimer()
                if (id == 1) {
                    // "volume_state" false is the muted state; turnOffVolume stores true and calls
                    // setMute(false) before the new level is applied.
                    if (prefs?.getBoolean("volume_state") == false) turnOffVolume()
                    updateVolumeIndicator(progress)
                    // Removes the plus-one dial offset: progress 1 sets level 0.
                    volumeController?.setVolume(progress - 1)
                } else if (id == 2) {
                    if (prefs?.getBoolean("volume_state") == false) turnOffVolume()
                    // When the booster is stored as off, it is switched on only if "volume_state"
                    // is true; otherwise handleBoosterClick just shows a toast.
                    if (prefs?.getBoolean("booster_state", true) == false) handleBoosterClick()
                    // The stored maximum is halved to get the highest dial level; a stored "100"
                    // gives a limit of 50, so any progress above 50 snaps the dial back to 51,
                    // since dial progress is always level plus one, and stores 50.
                    val boostLimit = prefs?.getString("maximumBoost2").toString().toInt() / 2
                    updateBoosterIndicator(progress)
                    if (progress > boostLimit) {
                        boosterDial?.progress = boostLimit + 1
                        updateBoosterIndicator(boostLimit + 1)
                        // Skips the write when the controller already holds the limit, so repeated
                        // drags past the limit don't reapply the same boost.
                        if (boosterController?.getBoostValue() != boostLimit) {
                            boosterController?.updateBoost(boostLimit)
                        }
                    } else {
                        boosterController?.updateBoost(progress - 1)
                    }
                    // Only the booster path reaches the boost service; volume changes don't call
                    // it.
                    syncServiceState()
                }
            }
        }
    private val excludedApps = ArrayList<InstalledApp>()
    /**
     * Last package other than this app that raised a window-state change; it is the app that a
     * drop on the exclude target adds to the excluded list.
     */
    private var foregroundPackage = ""
    /**
     * Package and class of the latest window-state event, including this app's own windows, used
     * to decide visibility while this app is in front.
     */
    private var eventPackage = ""
    private var eventClassName = ""
    private var quickBallSize = 25
    private var expandedSize = 40

    /**
     * All overlay windows share this shape: accessibility overlay type, which an accessibility
     * service can add without a separate overlay permission, and not focusable, so keyboard input
     * keeps going to the app beneath. Defaults give a wrap-content window anchored at the
     * top-left, where x and y are pixel offsets.
     */
    private fun createLayoutParams(
        width: Int = ViewGroup.LayoutParams.WRAP_CONTENT,
        height: Int = ViewGroup.LayoutParams.WRAP_CONTENT,
        x: Int = 0,
        y: Int = 0,
        gravity: Int = Gravity.TOP or Gravity.START
    ) =
        WindowManager.LayoutParams(
            width,
            height,
            x,
            y,
            WindowManager.LayoutParams.TYPE_ACCESSIBILITY_OVERLAY,
            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
            PixelFormat.TRANSLUCENT
        ).apply { this.gravity = gravity }

    /**
     * Removes the full-screen overlay first so touches reach the apps underneath again; the
     * floating window itself stays attached with only the ball visible.
     */
    private fun hideExpandedPart() {
        logError("hideExpandedPart")
        touchOverlay?.let {
            if (it.isAttachedToWindow) windowManager?.removeView(it)
        }
        expandedPart?.visibility = View.GONE
        resetQuickBallScale()
    }

    /**
     * 0.7 scale and alpha is the dimmed idle look; restoreQuickBall sets all three back to 1.
     */
    private fun resetQuickBallScale() {
        quickBall?.scaleX = 0.7f
        quickBall?.scaleY = 0.7f
        quickBall?.alpha = 0.7f
    }

    /**
     * Must run before setUpViews, which reads saved positions and dial levels through prefs and
     * the controllers.
     */
    private fun initServices() {
        logError("initUtils")
        prefs = PrefsManager.factory.getOrCreate(this)
        appPrefs = (getSharedPreferences(
            "app_session",
            Context.MODE_PRIVATE
        ))
        appPrefs?.registerOnSharedPreferenceChangeListener(this)
        audioManager = getSystemService(AUDIO_SERVICE) as AudioManager


        equalizerHelper=AudioEffects.Companion(null).getInstance()
        equalizerHelper?.initialize( true);

        // The controllers are created only when the audio manager, effects and prefs are all
        // present; otherwise they stay null and every call through them is skipped.
        if (audioManager != null && equalizerHelper != null && prefs != null) {
            volumeController = VolumeController.Companion(null).getInstance(audioManager!!, prefs!!)
            boosterController = BoostManager.Companion(null).getInstance(equalizerHelper!!, prefs!!)
        }
        quickBallSize = (quickBallSize * (resources.displayMetrics.density + 0.5f)).toInt()
        expandedSize = (expandedSize * (resources.displayMetrics.density + 0.5f)).toInt()
        excludedApps.clear()
        // A missing list, or one that isn't an ArrayList, leaves the excluded list empty rather
        // than failing.
        excludedApps.addAll(
            prefs?.getObjectList(
                "exclude_list", InstalledApp::class.java
            ) as? ArrayList<InstalledApp> ?: ArrayList()
        )
    }

    /**
     * Matches by substring, so any running service whose class name contains "SpeakerBoostService"
     * counts.
     */
    private fun isSpeakerServiceRunning(): Boolean {
        val manager = getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager
        if (manager != null) {
            for (service: ActivityManager.RunningServiceInfo in manager.getRunningServices(Int.MAX_VALUE)) {
                if (service.service.className.contains("SpeakerBoostService")) {
                    return true
                }
            }
        }
        return false
    }

    /**
     * The hit box spans half the drop target's width either side of its left edge, and its full
     * height above its top edge. With the target at (400, 1800), 200 wide and 100 high, a ball at
     * x 350, y 1750 overlaps, while y 1800 does not, since every bound is exclusive.
     */
    private fun isOverlapping(
        floatingViewX: Int,
        floatingViewY: Int
    ): Boolean {
        logError("floatingViewX = $floatingViewX : floatingViewY = $floatingViewY")
        val location = IntArray(2)
        excludeView?.getLocationOnScreen(location)
        return floatingViewX > location[0] - excludeView!!.measuredWidth / 2 && floatingViewX < (location[0] + excludeView!!.measuredWidth / 2) &&
                floatingViewY > (location[1] - excludeView!!.measuredHeight) && floatingViewY < (location[1])
    }

    /**
     * Every trace goes to logcat at error level and to the Crashlytics breadcrumb log, so it
     * appears alongside later crash reports.
     */
    private fun logError(text: String, t: Throwable? = null) {
        Log.e("FloatingWidgetService", text, t)
        FirebaseCrashlytics.getInstance().log("E/FloatingWidgetService: $text")
    }

    /**
     * Cancelling first means only the last interaction counts: four seconds after it, on the main
     * thread, the ball dims and the expanded panel collapses.
     */
    private fun resetTimer() {
        timerJob?.cancel()
        timerJob = GlobalScope.launch(Dispatchers.Main) {
            delay(4000)
            logError("after 4000 millis : hideQuickBall and hideExpandedPart")
            resetQuickBallScale()
            hideExpandedPart()
        }
    }

    /**
     * Below API 26 a running instance is stopped and unbound first; from 26 on it is started as a
     * foreground service. Either way it is then bound, so the messenger arrives through
     * onServiceConnected.
     */
    private fun startBoostService() {
        if (Build.VERSION.SDK_INT < O) stopBoostService()
        logError("starting service")
        try {
            val intent = Intent(this, SpeakerBoostService::class.java)
            if (Build.VERSION.SDK_INT >= O) startForegroundService(intent) else startService(intent)
        } catch (e: Exception) {
            logError("restartService", e)
        }
        bindSpeakerService()
    }

    /**
     * Sends what, arg1 and arg2 as a plain Message; with no bound messenger the call does nothing.
     */
    private fun sendMessage( msg: Int, arg1: Int, arg2: Int) {
        logError("message $serviceMessenger $msg $arg1 $arg2")


        serviceMessenger?.send(Message.obtain(null, msg, arg1, arg2))


    }

    /**
     * The notification id is always 8, so each call replaces the previous one; the icon reflects
     * whether AudioEffects reports boosting.
     */
    private fun showNotification(
        context: Context,
        notificationManager: NotificationManager,
        audioEffects: AudioEffects
    ) {
        val mainActivityIntent = Intent(context, MainActivity::class.java)
        mainActivityIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK)
        val pendingIntent = PendingIntent.getActivity(context, 0, mainActivityIntent, PendingIntent.FLAG_IMMUTABLE)
        @DrawableRes val icon =if (audioEffects.isBoosted)  R.drawable.ic_equalizer_on else  R.drawable.ic_equalizer_off;
        val builder =if (Build.VERSION.SDK_INT >= O) {
            Notification.Builder(context, ensureNotificationChannel(notificationManager))
                .setContentTitle(context.getString(R.string.app_name))
        } else {
            Notification.Builder(context)
                .setContentTitle(context.getString(R.string.app_name))
        }
        val notification = builder.setSmallIcon(icon)
            .setContentIntent(pendingIntent)
            .setAutoCancel(true)
            .build()
        notificationManager.notify(8, notification)
    }

    /**
     * Creating a channel that already exists with the same id does not duplicate it, so this can
     * run on every notification. The id is returned on all API levels.
     */
    private fun ensureNotificationChannel(notificationManager: NotificationManager): String {
        if (Build.VERSION.SDK_INT >= O) {
            val channel =
                NotificationChannel("my_channel_01", "Volume booster channel", NotificationManager.IMPORTANCE_LOW)
            channel.description = "Volume booster loudness increasing"
            channel.enableLights(true)
            channel.lightColor = getColor(R.color.colorPrimary)
                channel.enableVibration(true)
                channel.vibrationPattern =
                    longArrayOf(100, 200, 300, 400, 500, 400, 300, 200, 400)
            notificationManager.createNotificationChannel(channel)
        }
        return "my_channel_01"
    }

    @SuppressLint("ClickableViewAccessibility")
    private fun setUpListeners() {
        logError("setUpListeners")
        // Opening the app hides the whole widget, not just the panel; it reappears only when
        // updateWidgetVisibility runs again.
        openAppText?.setOnClickListener {
            val intent = Intent(this@FloatingWidgetService, SplashActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            startActivity(intent)
            hideExpandedPart()
            floatingView?.visibility = View.GONE
        }
        expandedPart?.setOnClickListener { hideExpandedPart() }
        quickBall?.setOnClickListener { showExpandedPart() }
        // Returns true for every event, so the view's own click handling never sees the gesture; a
        // tap reaches the click listener only through performClick at ACTION_UP.
        quickBall?.setOnTouchListener( object : View.OnTouchListener {
            private var touchDownX = 0
            private var touchDownY = 0
            var lastX = 0
            var lastY = 0
            private var moved = false
            override fun onTouch(view: View?, event: MotionEvent): Boolean {
                when (event.action) {
                    MotionEvent.ACTION_DOWN -> {
                        logError("ivQuickBall?.setOnTouchListener : MotionEvent.ACTION_DOWN")
                        this.moved = false
                        restoreQuickBall()
                        // Coordinates are measured from the ball's horizontal centre and bottom
                        // edge, the same offsets MOVE uses, so DOWN and MOVE positions compare
                        // directly.
                        this.touchDownX = (event.rawX - (view!!.width / 2)).roundToInt()
                        this.touchDownY = (event.rawY - (view.height)).roundToInt()
                    }
                    MotionEvent.ACTION_MOVE -> {
                        logError("ivQuickBall?.setOnTouchListener : MotionEvent.ACTION_MOVE")
                        // Stops the auto-collapse from firing mid-drag; ACTION_UP starts it again.
                        timerJob?.cancel()
                        // A fifth of the ball's width counts as jitter: a 100 px ball must move
                        // more than 20 px on either axis before the drag starts, and once started
                        // it stays a drag until the finger lifts.
                        val clickTolerance = view!!.width / 5
                        this.lastX = (event.rawX - (view.width / 2)).roundToInt()
                        this.lastY = (event.rawY - (view.height)).roundToInt()
                        if (this.moved || abs(this.touchDownX.absoluteValue - this.lastX.absoluteValue) > clickTolerance || abs(
                                this.touchDownY.absoluteValue - this.lastY.absoluteValue
                            ) > clickTolerance
                        ) {
                            // Builds new params rather than editing the old ones, so gravity and
                            // size return to the defaults of createLayoutParams.
                            layoutParams = createLayoutParams(x = lastX, y = lastY-view.height)
                            windowManager?.updateViewLayout(floatingView, layoutParams)
                            this.moved = true
                            excludeView?.visibility = View.VISIBLE
                        }
                    }
                    MotionEvent.ACTION_UP -> {
                        logError("ivQuickBall?.setOnTouchListener : MotionEvent.ACTION_UP")
                        excludeView?.visibility = View.GONE
                        // Tests with the same y offset used to place the window, so the check uses
                        // where the ball was drawn.
                        if (isOverlapping(this.lastX, this.lastY - view!!.height)) {
                            logError("isViewOverlap = true")
                            vibrate()
                            // Only another app can be excluded: an empty package before any event,
                            // or this app itself, shows the refusal toast instead.
                            if (foregroundPackage.isNotEmpty() && foregroundPackage != packageName) {
                                val appName =
                                    packageManager.getApplicationLabel(
                                        packageManager.getApplicationInfo(
                                            foregroundPackage,
                                            0
                                        )
                                    )
                                Toast.makeText(
                                    this@FloatingWidgetService,
                                    "$appName " + getString(R.string.was_excluded),
                                    Toast.LENGTH_LONG
                                ).show()
                                prefs?.let {
                                    AppUtils.addToExcludeList (
                                        it,
                                        this@FloatingWidgetService.foregroundPackage
                                    )
                                }
                                // Recomputes visibility from the excludedApps field, which is
                                // reloaded separately when "exclude_list" changes in the session
                                // preferences.
                                updateWidgetVisibility()
                            } else Toast.makeText(
                                this@FloatingWidgetService,
                                getString(R.string.can_not_exclude),
                                Toast.LENGTH_LONG
                            ).show()
                            // After a drop on the target, the drag position is cleared and the
                            // window is moved to mid-screen height before the edge snap below
                            // applies and saves it.
                            this.lastX = 0
                            this.lastY = 0
                            layoutParams?.y = Resources.getSystem().displayMetrics.heightPixels / 2
                        }
                        snapFloatingViewToEdge()
                        resetTimer()
                        // A gesture that never passed the tolerance is treated as a tap, which
                        // expands the panel through the ball's click listener.
                        if (!this.moved) view!!.performClick()
                    }
                    else -> view!!.onTouchEvent(event)
                }
                return true
            }
        })
        // The id given here is what progressListener branches on.
        volumeDial?.setCallback(progressListener, 1)
        boosterDial?.setCallback(progressListener, 2)
        touchOverlay?.setOnClickListener {hideExpandedPart() }
    }

    @SuppressLint("InflateParams")
    private fun setUpViews() {
        logError("setUpViews")
        windowManager = getSystemService(WINDOW_SERVICE) as WindowManager
        // The default position is the right edge at half the screen height; layoutParams stays
        // null only when prefs is null.
        val xButton =prefs?.getInt("xbutton", Resources.getSystem().displayMetrics.widthPixels);
        val yButton =prefs?.getInt("ybutton", Resources.getSystem().displayMetrics.heightPixels / 2);
         layoutParams = if (xButton!=null && yButton!=null) createLayoutParams(x = xButton,y=yButton) else null;
        val layoutInflater = LayoutInflater.from(this)
        floatingView =
            layoutInflater.inflate(R.layout.layout_floating_widget, null)
 quickBall =floatingView?.findViewById(R.id.iv_quick_ball);
   expandedPart = floatingView?.findViewById(R.id.cl_expanded_part);
  volumeIndicator = floatingView?.findViewById(R.id.iv_volume_indicator);
       volumeDial = floatingView?.findViewById(R.id.analog_volume);
      volumeText =floatingView?.findViewById(R.id.tv_volume);
     boosterIndicator = floatingView?.findViewById(R.id.iv_booster_indicator);
   boosterDial = floatingView?.findViewById(R.id.analog_booster);
       boosterText = floatingView?.findViewById(R.id.tv_booster);
        openAppText = floatingView?.findViewById(R.id.tv_open_app);
        volumeDial?.selectedColor = ContextCompat.getColor(this, R.color.theme_blue);
        boosterDial?.selectedColor =ContextCompat.getColor(this, R.color.pink);
        expandedPart?.visibility = View.GONE;
        floatingView?.visibility = View.GONE;
        resetQuickBallScale();
        // The dials are set from the controllers before setUpListeners attaches the dial
        // callbacks.
        refreshControls();
        touchOverlay = View(this);
        excludeView = layoutInflater.inflate(R.layout.layout_floating_widget_exclude, null);
        excludeView?.visibility = View.GONE;
        setUpListeners();
    }

    /**
     * Both windows are removed and re-added in this order so the widget sits above the full-screen
     * overlay; adding the widget first would put the overlay on top and swallow taps on the dials.
     */
    private fun showExpandedPart() {
        logError("showExpandPart")
        if (touchOverlay != null && floatingView != null) {
            if (touchOverlay!!.isAttachedToWindow) windowManager?.removeView(touchOverlay)
            if (floatingView!!.isAttachedToWindow) windowManager?.removeView(floatingView!!)
            windowManager?.addView(
                touchOverlay,
                createLayoutParams(width = ViewGroup.LayoutParams.MATCH_PARENT, height = ViewGroup.LayoutParams.MATCH_PARENT)
            )
            windowManager?.addView(floatingView, layoutParams)
            expandedPart?.visibility = View.VISIBLE
        }
        restoreQuickBall()
        resetTimer()
    }

    private fun restoreQuickBall() {
        quickBall?.scaleX = 1f
        quickBall?.scaleY = 1f
        quickBall?.alpha = 1f
    }

    /**
     * Unbinds only when a messenger exists, since it is set only after a connection; failures from
     * either call are logged, not thrown.
     */
    private fun stopBoostService() {
        try {
            if (serviceMessenger != null) {
                unbindService(this)
                serviceMessenger = null
            }
            stopService(Intent(this, SpeakerBoostService::class.java))
        } catch (e: Exception) {
            logError("stopService", e)
        }
    }

    /**
     * The booster can be turned on only while "volume_state" is true; setBoosterState(false)
     * stores "booster_state" as true.
     */
    private fun handleBoosterClick() {
        if (prefs?.getBoolean("volume_state") == true)  setBoosterState(false) else Toast.makeText(applicationContext, R.string.e_volume_off, Toast.LENGTH_SHORT).show()
    }

    private fun turnOffVolume() {
        setVolumeState(false)
    }

    /**
     * Dial progress is the controller boost value plus one, matching the offset in
     * progressListener.
     */
    private fun updateBoosterDial() {
        if (boosterController != null) {
            boosterDial?.progress = boosterController!!.getBoostValue() + 1
            updateBoosterIndicator(boosterDial?.progress ?: 0)
        }
    }

    /**
     * Maps progress to a needle angle and a label. Progress 1 gives -144.2 degrees and label 0;
     * progress 26 gives 0.8 degrees and 50; progress 51 gives 145.8 degrees and 100.
     */
    private fun updateBoosterIndicator(progress: Int) {
        boosterIndicator?.rotation = (-150 + (progress * 5.8f))
        boosterText?.text =
            "${resources.getString(R.string.booster)} ${((progress / 50.0f * 100).toInt() - 2)}"
    }

    /**
     * When SpeakerBoostService is running, it gets message 3 for serviceState true, or message 2
     * plus a notification refresh otherwise. When it is not running, it is started if the effects
     * are boosted or an equalizer is active, and stopped otherwise.
     */
    private fun syncServiceState(serviceState: Boolean = false) {
        if (isSpeakerServiceRunning()) {
            if (serviceMessenger == null) bindSpeakerService()
            if (serviceState) sendMessage(3, 0, 0)
            else {
                sendMessage(2, 0, 0)
                updateNotification()
            }
        } else if (equalizerHelper != null) {
            applyServiceState(equalizerHelper!!.isBoosted || equalizerHelper!!.hasEqualizer())
        }
    }

    /**
     * The stored flag is the inverse of the argument, so false stores true. The flag is written
     * before updateBoost is called with the unchanged value; then the dial and the boost service
     * are refreshed.
     */
    private fun setBoosterState(serviceState: Boolean) {
        prefs?.putBoolean("booster_state", !serviceState)
        boosterController?.updateBoost(boosterController!!.getBoostValue())
        updateBoosterDial()
        syncServiceState()
    }

    /**
     * The widget shows only when the widget setting isn't false, the foreground package passes
     * AppUtils.isPackageAllowed, and either the last window came from another app or from one of
     * three view classes. A missing remote list is passed on as the text "null".
     */
    private fun updateWidgetVisibility() {
        logError("updateFloatingWidgetState")
        if (prefs?.getBoolean("floating_widget_state", true) != false) {
            val configString = prefs?.getString("remote_config_apps_list",null);
            val isAllowed = AppUtils.isPackageAllowed(
                foregroundPackage,
                excludedApps,
                configString.toString()
            )
            if (isAllowed
            ) {
                // While this app is in front, only events from these three classes keep the widget
                // visible; other windows of its own hide it.
                if (eventPackage != packageName ||
                    eventClassName == "android.widget.ImageView" ||
                    eventClassName == "android.widget.FrameLayout" ||
                    eventClassName == "android.view.View"
                ) floatingView?.visibility = View.VISIBLE else floatingView?.visibility = View.GONE

            } else {
                floatingView?.visibility = View.GONE
            }
        } else {
            floatingView?.visibility = View.GONE
        }
    }

    /**
     * Does nothing until the effects helper exists.
     */
    private fun updateNotification() {
        if (equalizerHelper != null) showOrCancelNotification(
            this,
            prefs,
            getSystemService(NOTIFICATION_SERVICE) as NotificationManager,
            equalizerHelper!!
        )
    }

    /**
     * In notification mode 1, all of the app's notifications are cancelled while nothing is
     * boosted; every other case shows or updates the notification.
     */
    private fun showOrCancelNotification(
        context: Context,
        prefs: PrefsManager?,
        notificationManager: NotificationManager,
        audioEffects: AudioEffects
    ) {
        val notificationMode = Options.getNotificationMode(prefs)
        if (notificationMode == 1 && !audioEffects.isBoosted) notificationManager.cancelAll() else showNotification(
            context,
            notificationManager,
            audioEffects
        )
    }

    private fun applyServiceState(enabled: Boolean) {
        if (enabled) startBoostService() else stopBoostService()
        updateNotification()
    }

    /**
     * Each branch writes back the value already stored, because setVolumeState and setBoosterState
     * store the inverse of their argument, so the call reapplies the saved state to the
     * controllers. A missing "booster_state" counts as true.
     */
    private fun restoreSettings() {
        if (prefs?.getBoolean("volume_state") == true) setVolumeState(false)
        else setVolumeState(true);
        if (prefs?.getBoolean("booster_state",true) == true)
            setBoosterState(false)
        else
            setBoosterState(true);
    }

    /**
     * Dial progress is the controller level plus one, the same offset progressListener removes.
     */
    private fun updateVolumeDial() {
        if (volumeController != null) {
            volumeDial?.progress = volumeController!!.getVolumeLevel() + 1
            updateVolumeIndicator(volumeDial?.progress ?: 0)
        }
    }

    /**
     * Same mapping as the booster indicator: progress 51 shows 100 at 145.8 degrees.
     */
    private fun updateVolumeIndicator(progress: Int) {
        volumeIndicator?.rotation = (-150 + (progress * 5.8f))
        volumeText?.text = "${resources.getString(R.string.volume)} ${((progress / 50.0f * 100).toInt() - 2)}"
    }

    /**
     * Settings are reapplied before the dials read the controller levels.
     */
    private fun refreshControls() {
        restoreSettings()
        updateVolumeDial()
        updateBoosterDial()
    }

    /**
     * Stores the inverse of the argument, so "volume_state" true goes with setMute(false).
     */
    private fun setVolumeState(volumeState: Boolean) {
        prefs?.putBoolean("volume_state", !volumeState)
        volumeController?.setMute(volumeState);
            }

    private fun vibrate() {
        val vibrator = getSystemService(VIBRATOR_SERVICE) as Vibrator
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) vibrator.vibrate(VibrationEffect.createOneShot(50, VibrationEffect.DEFAULT_AMPLITUDE))
        else vibrator.vibrate(50)
    }

    /**
     * Flags 0 means no auto-create: the binding connects only while SpeakerBoostService is
     * running, which is why startBoostService starts it first.
     */
    private fun bindSpeakerService() {
        bindService(Intent(this, SpeakerBoostService::class.java), this, 0)
    }

    /**
     * Compares the widget centre with the screen centre. On a 1080 px screen with a 100 px widget,
     * x 300 gives centre 350 and snaps to 0; x 600 gives 650 and snaps to 1080. The resulting x
     * and y are saved for the next start.
     */
    private fun snapFloatingViewToEdge() {
        val widthPixels = Resources.getSystem().displayMetrics.widthPixels;
        layoutParams?.let {
            floatingView?.let {f->
                it.x = if (layoutParams!!.x + f.width / 2 < widthPixels / 2) 0 else widthPixels
                windowManager?.updateViewLayout(floatingView, layoutParams)
                prefs?.putInt("xbutton", layoutParams!!.x)
                prefs?.putInt("ybutton", layoutParams!!.y)
            }
        }
    }

    /**
     * Every event first makes sure the drop target and widget windows are attached; the
     * isAttachedToWindow checks keep each from being added twice, and a failed add is logged so
     * event handling continues.
     */
    override fun onAccessibilityEvent(event: AccessibilityEvent?) {
        logError("onAccessibilityEvent : event?.source!=null = ${event?.source != null} : package name = ${event?.packageName} : className = ${event?.className} : eventType = ${event?.eventType}")
        try {
            if (excludeView != null) {
                if (!excludeView!!.isAttachedToWindow) {
                    excludeView?.let {
                        windowManager?.addView(
                            it,
                            createLayoutParams(y = 0, gravity = Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL)
                        )
                    }
                }
            }
            if (floatingView != null ) {
                if ( !floatingView!!.isAttachedToWindow) {
                    floatingView ?.let{
                        windowManager?.addView(
                            it,
                            layoutParams
                        )
                    }
                }
            }
        } catch (e: Exception) {
            logError(e.message.toString())
            e.printStackTrace()
        }
        // Only window-state changes with a source, package and class update the tracking; this
        // app's own package never becomes foregroundPackage, so the exclude target keeps pointing
        // at the last other app.
        if (event?.source != null && event.eventType== AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED&& event.packageName != null && event.className != null) {
            eventPackage = event.packageName as String
            eventClassName = event.className as String
            if (event.packageName != packageName) {
                foregroundPackage = event.packageName as String
            }
            updateWidgetVisibility()
        }
    }

    /**
     * setUpViews reads prefs and controllers that initServices creates, so this order is required.
     */
    override fun onCreate() {
        logError("onCreate")
        initServices()
        setUpViews()
    }

    /**
     * Removes only windows still attached, since removing a detached view throws.
     */
    override fun onDestroy() {
        logError("onDestroy")
        super.onDestroy()
        appPrefs?.unregisterOnSharedPreferenceChangeListener(this)

        try {
            if (floatingView?.isAttachedToWindow==true ) windowManager?.removeView(floatingView)
            if (touchOverlay?.isAttachedToWindow == true) windowManager?.removeView(touchOverlay)
            if (excludeView?.isAttachedToWindow==true) windowManager?.removeView(excludeView)
            if (serviceMessenger != null) unbindService(this)
        } catch (e: Exception) {
            logError(e.message.toString())
            e.printStackTrace()
        }
    }

    override fun onInterrupt() {
        logError("onInterrupt")
    }

    /**
     * Only volume up and down are handled; other keys go to the superclass. Returning false leaves
     * the key unconsumed.
     */
    override fun onKeyEvent(event: KeyEvent?): Boolean {
        logError("onKeyEvent : ${event?.keyCode}")
        when(event?.keyCode){
            KeyEvent.KEYCODE_VOLUME_UP->{
                // If stored as muted, turnOffVolume stores true and calls setMute(false) before
                // the stream is adjusted; FLAG_SHOW_UI shows the system volume panel.
                if (prefs?.getBoolean("volume_state") == false) turnOffVolume()
                refreshControls()
                audioManager?.adjustStreamVolume(
                    AudioManager.STREAM_MUSIC,
                    AudioManager.ADJUST_RAISE,
                    AudioManager.FLAG_SHOW_UI
                )
            }
            KeyEvent.KEYCODE_VOLUME_DOWN->{
                if (prefs?.getBoolean("volume_state") == false) turnOffVolume()
                refreshControls()
                audioManager?.adjustStreamVolume(
                    AudioManager.STREAM_MUSIC,
                    AudioManager.ADJUST_LOWER,
                    AudioManager.FLAG_SHOW_UI
                )
            }
            else->return   super.onKeyEvent(event)
        }
        AppUtils.overlayShown = true
        // Reads the level back after the adjustment so the dial follows the key press.
        updateVolumeDial()
        return false
    }

    override fun onServiceConnected() {
        logError("onServiceConnected")
        super.onServiceConnected()
    }

    /**
     * The binder is wrapped in a Messenger; from now on sendMessage reaches the service.
     */
    override  fun onServiceConnected(componentName: ComponentName?, iBinder: IBinder?) {
        logError("connected")
        serviceMessenger = Messenger(iBinder)
    }

    override fun onServiceDisconnected(componentName: ComponentName?) {
        logError("disconnected")
        serviceMessenger = null
    }

    /**
     * Fires for keys in the "app_session" preferences: level or boost changes refresh the dials,
     * "exclude_list" reloads the excluded apps, and "floating_widget_state" recomputes visibility.
     */
    override fun onSharedPreferenceChanged(sharedPreferences: SharedPreferences?, key: String?) {
        logError("onSharedPreferenceChanged : key = $key")
        when(key){
         "vol_level", "boostVAlue" -> refreshControls()
         "exclude_list"-> {
                excludedApps.clear()
                excludedApps.addAll(
                    prefs?.getObjectList(
                        "exclude_list",
                        InstalledApp::class.java
                    ) as? ArrayList<InstalledApp> ?: ArrayList()
                )
            }
        "floating_widget_state"-> updateWidgetVisibility()
        }
    }

    /**
     * Returning true asks the system to call onRebind when clients bind again.
     */
    override fun onUnbind(intent: Intent?): Boolean {
        logError("onUnbind")
        return true
    }

}
