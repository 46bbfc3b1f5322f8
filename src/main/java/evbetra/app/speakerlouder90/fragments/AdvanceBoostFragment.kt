/*
 * Shows the advanced boost screen: five equalizer bars, a volume dial, a booster dial, on/off
 * labels for each, media transport buttons and an ad banner. User input arrives through the click,
 * seek bar and dial listeners. These write to PrefsManager, drive VolumeController and
 * BoostManager, and hand the fragment to the equalizer and UI helper functions. The keys
 * volume_state, booster_state and eq_state gate each action, and the dials switch features on by
 * clicking the matching on label. onCreateView must run initDependencies before bindViews, because
 * every listener reads the lateinit fields set there.
 */
package evbetra.app.speakerlouder90.fragments

import android.app.Activity
import android.content.ComponentName
import android.media.MediaMetadata
import android.media.session.MediaController
import android.media.session.PlaybackState
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.SeekBar
import android.widget.TextView
import android.widget.Toast

import androidx.fragment.app.Fragment

import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.h6ah4i.android.widget.verticalseekbar.VerticalSeekBar

import evbetra.app.speakerlouder90.LoudlyApp
import evbetra.app.speakerlouder90.R
import evbetra.app.speakerlouder90.activities.MainActivity
import evbetra.app.speakerlouder90.audio.AudioEffects
import evbetra.app.speakerlouder90.audio.BoostManager
import evbetra.app.speakerlouder90.audio.VolumeController
import evbetra.app.speakerlouder90.audio.MediaSessionUtilsKt.connectMediaController
import evbetra.app.speakerlouder90.audio.EqualizerUiKt.updateEqState as refreshEqState
import evbetra.app.speakerlouder90.audio.UiUpdatesKt.updateBoostState as toggleBoosterState
import evbetra.app.speakerlouder90.audio.EqualizerUiKt.toggleEqState
import evbetra.app.speakerlouder90.audio.UiUpdatesKt.updateVolumeState as toggleVolumeState
import evbetra.app.speakerlouder90.audio.EqualizerUiKt.updateEqRange
import evbetra.app.speakerlouder90.audio.EqualizerUiKt.updateEQSeekBar as updateEqSeekBars
import evbetra.app.speakerlouder90.audio.EqualizerUiKt.updateEqText as updateEqTexts
import evbetra.app.speakerlouder90.audio.UiUpdatesKt.updateBoost
import evbetra.app.speakerlouder90.audio.UiUpdatesKt.updateBoostService
import evbetra.app.speakerlouder90.audio.UiUpdatesKt.updateState
import evbetra.app.speakerlouder90.audio.UiUpdatesKt.updateVol
import evbetra.app.speakerlouder90.audio.UiUpdatesKt.updateBoost as syncBoostController
import evbetra.app.speakerlouder90.audio.UiUpdatesKt.updateVol as syncVolumeController
import evbetra.app.speakerlouder90.controller.PremiumPassKt
import evbetra.app.speakerlouder90.ui.AnalogController
import evbetra.app.speakerlouder90.utils.AppUtils
import evbetra.app.speakerlouder90.utils.AnalyticsLogger
import evbetra.app.speakerlouder90.utils.PrefsManager

import i.a.a.a.f_2
import i.a.a.a.g_2
import i.a.a.a.m.d_2

/**
 * All lateinit fields are filled in onCreateView, so no listener or lifecycle callback below may
 * run before it.
 */
class AdvanceBoostFragment : Fragment() {
    /**
     * This class only reads this controller and transportControls and never assigns them. When
     * they are null, the transport buttons call connectMediaController first.
     */
    var mediaController: MediaController? = null

    var transportControls: MediaController.TransportControls? = null

    private var playPauseButton: ImageView? = null

    /**
     * Set from activity in initDependencies and passed to AppUtils.handleClickPrimary on each
     * accepted click.
     */
    private lateinit var hostActivity: Activity

    lateinit var prefs: PrefsManager

    lateinit var componentName: ComponentName
    val logTag = "AdvanceBoostFragment"

    private var viewCache: HashMap<Any, Any>? = null
    /**
     * Starts true and is cleared by showTutorial, so the tutorial runs at most once per fragment
     * instance, on its first onResume.
     */
    private var tutorialPending = true
    /**
     * A single listener serves both dials: bindViews registers the volume dial with id 1 and the
     * booster dial with id 2, and any other id is ignored.
     */
    private val analogListener = object : AnalogController.OnLevelChangedListener {
        override fun onLevelChanged(level: Int, id: Int) {
            if (id == 1) {
                // Turning the dial while volume is off first clicks the on label, which routes
                // through applyVolumeOn.
                if (!prefs.getBoolean("volume_state")) {

                    volumeOnLabel?.performClick()
                }
                updateVol(this@AdvanceBoostFragment, level)
                // Dial levels are one higher than the stored value, so dial level 1 sets volume 0
                // and level 10 sets 9.
                systemVolume.setVolume(level - 1)
                AnalyticsLogger.logEvent(activity, logTag, "volume_progress", level.toString())
            } else {
                if (id == 2) {
                    // Volume is switched on before the booster because enableBooster only toggles
                    // when volume_state is already true; otherwise it shows a toast. A missing
                    // booster_state counts as on.
                    if (!prefs.getBoolean("volume_state")) {
                        volumeOnLabel?.performClick()
                    }
                    if (!prefs.getBoolean("booster_state", true)) {

                        boosterOnLabel?.performClick()
                    }

                    // parseInt throws if the stored maximum is not a whole number string. Integer
                    // division rounds down, so a maximum of 75 gives 37.
                    val half =
                        Integer.parseInt(prefs.getString("maximumBoost2")) / 2
                    // The label is first updated with the raw level, then overwritten below when
                    // the level exceeds the cap.
                    updateBoost(this@AdvanceBoostFragment, level)
                    // Above the cap, the dial and its label are pulled back to half + 1. The
                    // booster is set to half, unless it already holds it. For example, a max of
                    // 100 gives a half of 50, so a level of 70 resets the dial to 51 and stores 50.
                    if (level > half) {
                        boosterController?.setProgress(half + 1)
                        updateBoost(this@AdvanceBoostFragment, half + 1)
                        if (systemBooster.boostValue != half) {
                            systemBooster.updateBoost(half)
                        }
                    } else {
                        // Within the cap the stored boost is the level minus one, so a level of 30
                        // stores 29.
                        systemBooster.updateBoost(level - 1)
                    }
                    // Logs the dial progress after any capping, or the text null when the booster
                    // dial was not bound.
                    AnalyticsLogger.logEvent(
                        activity,
                        logTag,
                        "boost_progress",
                        boosterController?.progress?.toString() ?: "null"
                    )
                    // The dial path passes false here, while the equalizer listener passes true.
                    updateBoostService(this@AdvanceBoostFragment, false)
                }
            }
        }
    }


    /**
     * This field, systemVolume and systemBooster are taken from the host MainActivity in
     * initDependencies, so the fragment shares these objects with the activity.
     */
    lateinit var settings: AudioEffects

    lateinit var systemVolume: VolumeController

    lateinit var systemBooster: BoostManager

    private var songTitle: TextView? = null


    /**
     * The equalizer views below can be read from outside but are assigned only in bindViews.
     */
    var eqSeekBar1: VerticalSeekBar? = null
        private set

    var eqSeekBar2: VerticalSeekBar? = null
        private set

    var eqSeekBar3: VerticalSeekBar? = null
        private set

    var eqSeekBar4: VerticalSeekBar? = null
        private set

    var eqSeekBar5: VerticalSeekBar? = null
        private set


    var eqLabel1: TextView? = null
        private set

    var eqLabel2: TextView? = null
        private set

    var eqLabel3: TextView? = null
        private set

    var eqLabel4: TextView? = null
        private set

    var eqLabel5: TextView? = null
        private set

    var eqStateIcon: ImageView? = null
        private set

    private var eqOffLabel: TextView? = null

    private var eqOnLabel: TextView? = null
    var muteIcon: ImageView? = null
        private set
    private var volumeOffLabel: TextView? = null
    var volumeOnLabel: TextView? = null
        private set
    var boostStateIcon: ImageView? = null
        private set
    private var boosterOffLabel: TextView? = null
    private var boosterOnLabel: TextView? = null
    var volumeController: AnalogController? = null
        private set
    var volumeIndicator: ImageView? = null
        private set
    var volumeText: TextView? = null
        private set
    var boosterController: AnalogController? = null
        private set
    var boosterIndicator: ImageView? = null
        private set
    var boosterLabel: TextView? = null
        private set
    var removeAdsButton: Button? = null
        private set

    private var vungleContainer: RelativeLayout? = null


    /**
     * Dispatches on view id, and each branch returns, so at most one action runs per click. Ids
     * not listed do nothing.
     */
    private val buttonClickListener = object : View.OnClickListener {
        override fun onClick(v: View?) {
            val viewId = v?.id
            if (viewId == R.id.iv_bwd) {
                skipToPreviousTrack()
                return
            }

            if (viewId == R.id.iv_play_pause) {
                togglePlayback()
                return
            }

            if (viewId == R.id.iv_fwd) {
                skipToNextTrack()
                return
            }

            if (viewId == R.id.tv_eq_off) {
                turnEqualizerOff()
                return
            }

            if (viewId == R.id.tv_eq_on) {
                turnEqualizerOn()
                return
            }

            if (viewId == R.id.tv_volume_off) {
                applyVolumeOff()
                return
            }

            if (viewId == R.id.tv_volume_on) {
                applyVolumeOn()
                return
            }

            if (viewId == R.id.tv_booster_off) {
                disableBooster()
                return
            }

            if (viewId == R.id.tv_booster_on) {
                enableBooster()
                return
            }

            if (viewId == R.id.btn_removeAds) {
                val mainActivity = activity as? MainActivity
                // Requires the host to be a MainActivity, since the as? result is forced non-null.
                PremiumPassKt.premiumPopup(mainActivity!!)
                return
            }
        }

    }

    /**
     * One listener serves all five equalizer bars and tells them apart by identity in the when
     * block.
     */
    private val seekBarListener = object : SeekBar.OnSeekBarChangeListener {
        override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
            // A user drag while the equalizer is off first turns it on through the on label.
            if (fromUser && !prefs.getBoolean("eq_state")) {
                eqOnLabel?.performClick()
            }

            if (fromUser) {
                // Update specific EQ band
                val value = settings.minBandLevel + progress

                // Bar progress starts at zero, so the stored band level is offset by
                // settings.minBandLevel. If minBandLevel were -1500, a progress of 1500 would
                // store 0 under that bar's key.
                when (seekBar) {
                    eqSeekBar1 -> prefs.putInt("equ_1", value)
                    eqSeekBar2 -> prefs.putInt("equ_2", value)
                    eqSeekBar3 -> prefs.putInt("equ_3", value)
                    eqSeekBar4 -> prefs.putInt("equ_4", value)
                    eqSeekBar5 -> prefs.putInt("equ_5", value)
                }

            }
            // Unlike the pref writes, logging and the service update run for every change,
            // including progress set from code.
            AnalyticsLogger.logEvent(activity, logTag, "eq_progress", progress.toString())
            updateBoostService(this@AdvanceBoostFragment, true)
        }

        override fun onStartTrackingTouch(seekBar: SeekBar) {}

        // The primary click handler runs once per drag, on release, not on every progress step.
        override fun onStopTrackingTouch(seekBar: SeekBar) {
            AppUtils.handleClickPrimary(hostActivity)
        }
    }

    /**
     * Public so that code receiving the fragment can register it with a MediaController.
     */
    val mediaCallback =

        object : MediaController.Callback() {

            override fun onPlaybackStateChanged(state: PlaybackState?) {

                super.onPlaybackStateChanged(state)

                // Only the paused and playing states change the icon. Other states, or a null
                // state, leave it as it is, and a missing button ends the method early.
                if (state?.state == PlaybackState.STATE_PAUSED) {

                    playPauseButton?.setImageResource(R.drawable.play_on) ?: return

                } else if (state?.state == PlaybackState.STATE_PLAYING) {

                    playPauseButton?.setImageResource(R.drawable.pause_on) ?: return

                }

            }


            override fun onMetadataChanged(metadata: MediaMetadata?) {

                super.onMetadataChanged(metadata)

                updateTrackTitle()

            }

        }

    /**
     * Re-syncs the equalizer state, labels, range and bar positions, then the play/pause icon. It
     * runs on each resume and whenever the fragment is unhidden.
     */
    private fun refreshStates() {

        refreshEqState(this)

        updateEqTexts(this)

        updateEqRange(this)

        updateEqSeekBars(this)

        updatePlayPauseIcon()

    }

    private fun updatePlayPauseIcon() {

        // Checks whether any music is active on the device through AudioManager, not only the
        // session this fragment controls.
        if (systemVolume.audioManager.isMusicActive) {

            playPauseButton?.setImageResource(R.drawable.pause_on)

        } else {

            playPauseButton?.setImageResource(R.drawable.play_on)

        }

    }

    private fun updateTrackTitle() {

        // Skips the update when no controller is connected or no title view was bound.
        if (mediaController != null && songTitle != null) {

            val metadataCompat = if (mediaController != null && mediaController?.metadata != null) mediaController?.metadata else null  // it's ok even if title is a null so you don't need do anything

            songTitle?.text = metadataCompat?.getText(MediaMetadata.METADATA_KEY_TITLE)

        }

    }

    /**
     * Returns early when volume is already on, so repeated clicks and the dial's performClick do
     * not toggle it again. It passes false to the helper, and applyVolumeOff passes true.
     */
    private fun applyVolumeOn() {

        if (prefs.getBoolean("volume_state")) return

        AppUtils.handleClickPrimary(hostActivity)

        toggleVolumeState(this, false)

    }

    private fun applyVolumeOff() {

        if (!prefs.getBoolean("volume_state")) return

        AppUtils.handleClickPrimary(hostActivity)

        toggleVolumeState(this, true)

    }


    /**
     * The showcase must exist on the host, since it is forced non-null. The contact and options
     * targets are always added. The remove-ads target is added only when that button is visible.
     */
    private fun showTutorial() {
        val mainActivity = activity as? MainActivity
        val showcase: f_2? = mainActivity?.showcaseView

        showcase!!.b(mainActivity?.contactSupportButton, getString(R.string.um_intercom), getString(R.string.next))

        // onResume sets the button's visibility before calling this method, so premium users get
        // only the options target, which ends with got it.
        if (removeAdsButton != null && removeAdsButton?.visibility == View.VISIBLE) {
            // Show two targets
            showcase.b(mainActivity?.optionsButton, getString(R.string.um_settings), getString(R.string.next))

            val builder = g_2.d_2(activity)
            builder.f(removeAdsButton!!)
            builder.c(getString(R.string.got_it))
            builder.b(getString(R.string.um_premium))
            builder.e(d_2(removeAdsButton!!.width, removeAdsButton!!.height))
            showcase.d(builder.a())

        } else {
            // Only one target
            showcase.b(mainActivity?.optionsButton, getString(R.string.um_settings), getString(R.string.got_it))
        }

        showcase.j()
        tutorialPending = false
    }


    /**
     * Does nothing if the booster is on or has never been set, because the default is true. With
     * volume off it shows a toast instead of toggling.
     */
    private fun enableBooster() {
        if (prefs.getBoolean("booster_state", true)) return
        AppUtils.handleClickPrimary(hostActivity)
        val volumeOn = prefs.getBoolean("volume_state")
        if (volumeOn) {
            toggleBoosterState(this, false)
            return
        }
        Toast.makeText(activity, R.string.e_volume_off, Toast.LENGTH_SHORT).show()
    }


    /**
     * Uses the same true default, so a never-set booster counts as on and gets turned off.
     */
    private fun disableBooster() {
        if (prefs.getBoolean("booster_state", true)) {
            AppUtils.handleClickPrimary(hostActivity)
            toggleBoosterState(this, true)

        } else return

    }


    /**
     * The equalizer on and off methods follow the volume pattern: they skip a toggle already in
     * place and pass false to switch on and true to switch off.
     */
    private fun turnEqualizerOn() {
        if (prefs.getBoolean("eq_state")) return
        AppUtils.handleClickPrimary(hostActivity)
        toggleEqState(this, false)
    }


    private fun turnEqualizerOff() {
        if (!prefs.getBoolean("eq_state")) return
        AppUtils.handleClickPrimary(hostActivity)
        toggleEqState(this, true)
    }


    /**
     * show and hide calls do not trigger onResume, so becoming visible repeats its sync steps.
     * Ads, the tutorial and the media connection are not redone here.
     */
    override fun onHiddenChanged(hidden: Boolean) {

        super.onHiddenChanged(hidden)

        if (!hidden) {

            registerListeners()

            refreshStates()

        }

    }

    /**
     * Calls the three UI helpers in turn, each given this fragment.
     */
    private fun registerListeners() {

        updateState(this)

        syncVolumeController(this)

        syncBoostController(this)

    }

    override fun onCreateView(
        inflater: LayoutInflater,

        container: ViewGroup?,

        savedInstanceState: Bundle?

    ): View {

        super.onCreateView(inflater, container, savedInstanceState)

        val root = inflater.inflate(R.layout.fragment_advance_boost, container, false)

        // Must come before bindViews, which reads hostActivity.theme for the dial colours.
        initDependencies()

        bindViews(root)

        // The banner goes into the container found by bindViews, so this step must follow it. A
        // missing app instance or ad manager skips the banner.
        val adManager = LoudlyApp.getInstance()?.adManager
        adManager?.loadBanner(requireContext().applicationContext, vungleContainer)

        return root

    }


    /**
     * Writes to Logcat at error level and appends the message to the Crashlytics log. Only Logcat
     * receives the throwable. Lifecycle steps also log through this method.
     */
    private fun logError(message: String, t: Throwable? = null) {

        Log.e(logTag, message, t)

        FirebaseCrashlytics.getInstance().log("E/$logTag: $message")

    }

    private fun skipToNextTrack() {
        AppUtils.handleClickPrimary(hostActivity)
        // The null check is repeated after connecting, so a button press with no controller yet
        // available sends no command.
        if (transportControls == null) {
            connectMediaController(this) { updateTrackTitle() }
        }
        if (transportControls != null) {
            transportControls?.skipToNext()
        }
    }

    private fun togglePlayback() {
        AppUtils.handleClickPrimary(hostActivity)
        if (transportControls == null) {
            connectMediaController(this) { updateTrackTitle() }
        }
        // Pauses only when the controller reports playing. A null controller, a null state, paused
        // or stopped all lead to play.
        if (mediaController != null && mediaController?.playbackState != null &&
            mediaController?.playbackState!!.state == PlaybackState.STATE_PLAYING
        ) {
            if (transportControls != null) {
                transportControls?.pause()
            }
        } else {
            transportControls?.play()
        }
    }

    private fun skipToPreviousTrack() {
        AppUtils.handleClickPrimary(hostActivity)
        if (transportControls == null) {
            connectMediaController(this) { updateTrackTitle() }
        }
        if (transportControls != null && transportControls != null) {
            transportControls?.skipToPrevious()
        }
    }

    /**
     * Binds every view, then attaches the shared listeners. Each find is nullable, except the back
     * and forward buttons, which are dereferenced directly.
     */
    private fun bindViews(view: View) {
        logError("setUpViews")

        songTitle = view.findViewById(R.id.tv_song_title)
        playPauseButton = view.findViewById(R.id.iv_play_pause)
        eqSeekBar1 = view.findViewById(R.id.seekBar1)
        eqSeekBar2 = view.findViewById(R.id.seekBar2)

        eqSeekBar3 = view.findViewById(R.id.seekBar3)
        eqSeekBar4 = view.findViewById(R.id.seekBar4)
        eqSeekBar5 = view.findViewById(R.id.seekBar5)

        eqLabel1 = view.findViewById(R.id.tv_eq_1)
        eqLabel2 = view.findViewById(R.id.tv_eq_2)
        eqLabel3 = view.findViewById(R.id.tv_eq_3)
        eqLabel4 = view.findViewById(R.id.tv_eq_4)
        eqLabel5 = view.findViewById(R.id.tv_eq_5)

        eqStateIcon = view.findViewById(R.id.iv_eq_state)
        eqOffLabel = view.findViewById(R.id.tv_eq_off)
        eqOnLabel = view.findViewById(R.id.tv_eq_on)

        muteIcon = view.findViewById(R.id.iv_mute_state)
        volumeOffLabel = view.findViewById(R.id.tv_volume_off)
        volumeOnLabel = view.findViewById(R.id.tv_volume_on)

        boostStateIcon = view.findViewById(R.id.iv_boost_state)
        boosterOffLabel = view.findViewById(R.id.tv_booster_off)
        boosterOnLabel = view.findViewById(R.id.tv_booster_on)

        volumeController = view.findViewById(R.id.analog_volume)
        volumeIndicator = view.findViewById(R.id.iv_volume_indicator)
        volumeText = view.findViewById(R.id.tv_volume)

        boosterController = view.findViewById(R.id.analog_booster)
        boosterIndicator = view.findViewById(R.id.iv_booster_indicator)
        boosterLabel = view.findViewById(R.id.tv_booster)
        removeAdsButton = view.findViewById(R.id.btn_removeAds)
        vungleContainer = view.findViewById(R.id.rl_vungle_container)


        view.findViewById<ImageView>(R.id.iv_bwd).setOnClickListener(buttonClickListener)
        playPauseButton?.setOnClickListener(buttonClickListener)
        view.findViewById<ImageView>(R.id.iv_fwd).setOnClickListener(buttonClickListener)

        eqOffLabel?.setOnClickListener(buttonClickListener)
        eqOnLabel?.setOnClickListener(buttonClickListener)

        volumeOffLabel?.setOnClickListener(buttonClickListener)
        volumeOnLabel?.setOnClickListener(buttonClickListener)

        boosterOffLabel?.setOnClickListener(buttonClickListener)
        boosterOnLabel?.setOnClickListener(buttonClickListener)
        removeAdsButton?.setOnClickListener(buttonClickListener)


        eqSeekBar1?.setOnSeekBarChangeListener(seekBarListener)

        eqSeekBar2?.setOnSeekBarChangeListener(seekBarListener)

        eqSeekBar3?.setOnSeekBarChangeListener(seekBarListener)

        eqSeekBar4?.setOnSeekBarChangeListener(seekBarListener)

        eqSeekBar5?.setOnSeekBarChangeListener(seekBarListener)
        // These ids are the ones analogListener branches on, so changing them here breaks that
        // dispatch.
        volumeController?.setCallback(analogListener, 1)
        boosterController?.setCallback(analogListener, 2)
        // Selected state is needed for a TextView to run marquee scrolling.
        songTitle?.isSelected = true
        // Resources.getColor with a theme exists from API 23; older devices use the
        // single-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            volumeController?.setSelectedColor(resources.getColor(R.color.theme_blue, hostActivity.theme))
            boosterController?.setSelectedColor(resources.getColor(R.color.pink, hostActivity.theme))

        } else {

            volumeController?.setSelectedColor(resources.getColor(R.color.theme_blue))
            boosterController?.setSelectedColor(resources.getColor(R.color.pink))

        }

    }


    /**
     * Fails with an exception if the fragment is detached, the app instance or prefs are missing,
     * or the host is not a MainActivity.
     */
    private fun initDependencies() {
        logError("initUtils")
        hostActivity = activity!!
        prefs = LoudlyApp.getInstance()?.prefs!!
        settings = (hostActivity as MainActivity).settings
        systemVolume = (hostActivity as MainActivity).systemVolume
        systemBooster = (hostActivity as MainActivity).systemBoost
    }

    override fun onResume() {
        super.onResume()

        // Ad visibility is set before the tutorial check, which depends on the remove-ads button's
        // visibility.
        if (prefs.getBoolean("premiumpass", false)) {
            (activity as? MainActivity)?.adView?.visibility = View.GONE
            removeAdsButton?.visibility = View.GONE
        } else {
            (activity as? MainActivity)?.adView?.visibility = View.VISIBLE
            removeAdsButton?.visibility = View.VISIBLE
        }

        // The tutorial runs before the listeners are re-synced, and only on the first resume.
        if (tutorialPending) {
            showTutorial()
        }

        registerListeners()
        refreshStates()

        // The connection callback refreshes the track title once the controller is available.
        if (transportControls == null) {
            connectMediaController(this) { updateTrackTitle() }
        }
    }



    /**
     * Empties the cache if one exists; called when the view is destroyed.
     */
    fun clearViewCache() {
        viewCache?.clear()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }

    override fun onDestroy() {
        logError("onDestroy")
        // Removes the banners loaded into the same container in onCreateView before the fragment
        // is torn down.
        LoudlyApp.getInstance()?.adManager?.destroyBanners(vungleContainer)
        super.onDestroy()
    }

}
