/*
 * Drives a screen with two seek bars, one for an audio boost level and one for system volume, on
 * top of controllers borrowed from the hosting MainActivity. onCreateView binds the views, then
 * setupControllers fetches the "app_session" prefs and the host's AudioEffects, VolumeController
 * and BoostManager before wiring listeners. Bar movements push values into those controllers,
 * store first-use flags in prefs, and message or update the background service through
 * ServiceController. onResume and onHiddenChanged pull current values back from the controllers
 * into the bars. A stop button zeroes the boost after a short delay and opens StopBoostActivity,
 * and the stored premium flag decides whether ads and the remove-ads button are shown.
 */
package evbetra.app.speakerlouder90.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import evbetra.app.speakerlouder90.LoudlyApp;
import evbetra.app.speakerlouder90.R;
import evbetra.app.speakerlouder90.VungleAdManager;
import evbetra.app.speakerlouder90.activities.MainActivity;
import evbetra.app.speakerlouder90.activities.StopBoostActivity;
import evbetra.app.speakerlouder90.audio.AudioEffects;
import evbetra.app.speakerlouder90.audio.BoostManager;
import evbetra.app.speakerlouder90.audio.VolumeController;
import evbetra.app.speakerlouder90.controller.PremiumPassKt;
import evbetra.app.speakerlouder90.controller.ServiceController;
import evbetra.app.speakerlouder90.utils.AnalyticsLogger;
import evbetra.app.speakerlouder90.utils.AppUtils;
import evbetra.app.speakerlouder90.utils.PrefsManager;

import java.util.HashMap;

import kotlin.jvm.internal.Intrinsics;
import kotlin.math.MathKt;

public final class SimpleBoostFragment extends Fragment {
    // Common Settings
    private VolumeController systemVol;
    /**
     * Boost controller owned by the host activity; it stays null until setupControllers runs, so
     * any method reading it earlier throws through the Kotlin uninitialized-property check.
     */
    private BoostManager systemBoost;
    /**
     * The host's AudioEffects; its boostLevel is reloaded from prefs in onResume and after a stop,
     * and its isBoosted() result is passed to ServiceController.updateService.
     */
    private AudioEffects settings;
    /**
     * Prefs store named "app_session", holding the flags premiumpass, volume_state and
     * booster_state, the ints boost2 and warnedLastVersion, and the string maximumBoost2 read by
     * the boost listener.
     */
    private PrefsManager sessionManager;
    /**
     * Captured in onCreateView and returned by getAppContext; it is null before then.
     */
    private Context context;
    private final String tag = "SimpleBoostFragment";
    /**
     * Returned by wasResumed; it starts true and onResume sets it true again.
     */
    private boolean resumed = true;
    // Interface
    private SeekBar boostBar, volumeBar;
    private TextView boostValue, volumeValue;
    private Button stopButton, removeAdsButton;
    private RelativeLayout vungleContainer;
    private HashMap viewCache;

    /**
     * Accessor used from the anonymous listeners: it returns the field, or throws Kotlin's
     * UninitializedPropertyAccessException naming the field when it is null. The three accessors
     * below follow the same pattern.
     */
    public static final SeekBar getBoostBar(SimpleBoostFragment fragment) {
        SeekBar bar = fragment.boostBar;
        if (bar == null) {
            Intrinsics.throwUninitializedPropertyAccessException("boostBar");
        }
        return bar;
    }

    public static final PrefsManager getSessionManager(SimpleBoostFragment fragment) {
        PrefsManager prefs = fragment.sessionManager;
        if (prefs == null) {
            Intrinsics.throwUninitializedPropertyAccessException("sessionManager");
        }
        return prefs;
    }

    public static final AudioEffects getSettings(SimpleBoostFragment fragment) {
        AudioEffects effects = fragment.settings;
        if (effects == null) {
            Intrinsics.throwUninitializedPropertyAccessException("settings");
        }
        return effects;
    }

    public static final VolumeController getSystemVol(SimpleBoostFragment fragment) {
        VolumeController volumeController = fragment.systemVol;
        if (volumeController == null) {
            Intrinsics.throwUninitializedPropertyAccessException("systemVol");
        }
        return volumeController;
    }

    /**
     * Only looks views up in the inflated layout. A missing id leaves the field null, which later
     * code tolerates for the buttons, volumeBar and labels but not for boostBar.
     */
    private void bindViews(View view) {
        AnalyticsLogger.logEvent(getContext(), this.tag, "onCreate", "1");
        stopButton = (Button) view.findViewById(R.id.btn_stop);
        removeAdsButton = (Button) view.findViewById(R.id.btn_removeAds);
        ConstraintLayout cl_main = (ConstraintLayout) view.findViewById(R.id.cl_main);
        this.boostBar = (SeekBar) view.findViewById(R.id.boost);
        this.volumeBar = (SeekBar) view.findViewById(R.id.vol);
        this.boostValue = (TextView) view.findViewById(R.id.boost_value);
        this.volumeValue = (TextView) view.findViewById(R.id.vol_value);
    }

    /**
     * Must run after bindViews, because it calls boostBar directly. checkNotNull throws a
     * NullPointerException when there is no context or when the host is not a MainActivity.
     */
    private void setupControllers() {
        PrefsManager.PrefsFactory factory = PrefsManager.factory;
        Context context = getContext();
        Intrinsics.checkNotNull(context);
        this.sessionManager = factory.getOrCreate(context, "app_session");

        FragmentActivity activity = this.getActivity();
        if (!(activity instanceof MainActivity)) {
            activity = null;
        }

        MainActivity host = (MainActivity) activity;
        Intrinsics.checkNotNull(host);
        this.settings = host.getSettings();
        this.systemVol = host.getSystemVolume();
        this.systemBoost = host.getSystemBoost();
        // incrementProgressBy adds 2 to the current progress. It runs before any listener is
        // attached, so these shifts reach neither the controllers nor the service.
        if (this.volumeBar != null) {
            this.volumeBar.incrementProgressBy(2);
        }

        boostBar.incrementProgressBy(2);
        setupVolumeListener();
        boostBar.setOnSeekBarChangeListener(seekBarListener);
    }

    /**
     * Logs at error level under this class's tag. Every call here passes a null exception, so it
     * serves as a plain message log. The returned int is Log.e's byte count and is ignored by
     * callers.
     */
    private int logError(String text, Exception e) {
        return Log.e(this.tag, text, e);
    }

    public void clearViewCache() {
        if (this.viewCache != null) {
            this.viewCache.clear();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        View view = inflater.inflate(R.layout.fragment_simple_boost, container, false);
        this.context = this.getContext();

        // The order matters: setupControllers needs the bars found by bindViews and sets
        // sessionManager, which is read right below.
        bindViews(view);
        this.setupControllers();
        StringBuilder premiumStatus = (new StringBuilder()).append("onCreate Premium pass status ");
        PrefsManager prefs = this.sessionManager;
        if (prefs == null) {
            Intrinsics.throwUninitializedPropertyAccessException("sessionManager");
        }

        // Logs the stored premium flag, which reads false when the key is absent.
        logError(premiumStatus.append(prefs.getBoolean("premiumpass", false))
                .toString(), null);

        Button button = this.removeAdsButton;
        if (button != null) {
            // A tap opens the premium popup only when the host is a MainActivity; otherwise
            // nothing happens.
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View it) {
                    FragmentActivity activity = getActivity();
                    if (!(activity instanceof MainActivity)) {
                        activity = null;
                    }

                    MainActivity host = (MainActivity) activity;
                    if (host != null) {
                        PremiumPassKt.premiumPopup(host);
                    }

                }
            });
        }

        button = this.stopButton;
        if (button != null) {
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View it) {
                    // Uses the context captured in onCreateView rather than asking the fragment
                    // again.
                    Context context = getAppContext();
                    if (context != null) {
                        AppUtils.INSTANCE.handleClickSecondary(context, null);
                    }

                    // Handler() binds to the calling thread's looper, here the main thread. The
                    // runnable therefore runs on the UI thread 500 ms later, after
                    // StopBoostActivity has already been launched below.
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public final void run() {
                            // setBoostLevel(0) moves the bar, pushes 0 to BoostManager and shows
                            // "0". Settings are then reloaded from prefs, so isBoosted() reflects
                            // the stored state when the service is updated.
                            setBoostLevel(0);
                            getSettings(SimpleBoostFragment.this).loadSettings(getSessionManager(SimpleBoostFragment.this));
                            logError("SettingsBoostValue " + getSettings(SimpleBoostFragment.this).boostLevel, null);
                            AnalyticsLogger.logEvent(getActivity(), tag, "btnStop", "");
                            FragmentActivity activity = SimpleBoostFragment.this.getActivity();
                            if (!(activity instanceof MainActivity)) {
                                activity = null;
                            }

                            MainActivity host = (MainActivity) activity;
                            if (host != null) {
                                ServiceController.updateService(host, getSettings(SimpleBoostFragment.this).isBoosted());
                            }

                        }
                    }, 500L);
                    // Launched at once, not after the delay; request code 12 identifies this
                    // launch in the fragment's activity-result callback.
                    Intent intent = new Intent(getActivity(), StopBoostActivity.class);
                    SimpleBoostFragment.this.startActivityForResult(intent, 12);
                }
            });
        }

        // The MREC is loaded, using the application context, into the rl_vungle container, and
        // only when both the app instance and its ad manager exist.
        this.vungleContainer = (RelativeLayout) view.findViewById(R.id.rl_vungle);
        LoudlyApp app = LoudlyApp.Companion.getInstance();
        if (app != null) {
            VungleAdManager adManager = app.getAdManager();
            if (adManager != null) {
                Context requiredContext = this.requireContext();
                Context appContext = requiredContext.getApplicationContext();
                adManager.loadMrec(appContext, this.vungleContainer);
            }
        }

        return view;
    }

    public final Context getAppContext() {
        return context;
    }

    public final Button getRemoveAdsButton() {
        return this.removeAdsButton;
    }

    @Override
    public void onDestroy() {
        logError("onDestroy", null);
        // Releases the MRECs placed into the container in onCreateView; this is skipped when the
        // app or its ad manager is missing.
        LoudlyApp app = LoudlyApp.Companion.getInstance();
        if (app != null) {
            VungleAdManager vAd = app.getAdManager();
            if (vAd != null) {
                vAd.destroyMrecs(this.vungleContainer);
            }
        }

        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Empties viewCache when it exists; with a null cache this does nothing.
        this.clearViewCache();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Work happens only when the fragment becomes visible again; hiding it only calls super.
        if (!hidden) {
            //do on unhide
            (new Handler()).postDelayed(new Runnable() {
                @Override
                public final void run() {
                    onBoostTick();
                }
            }, 200L);
            this.syncVolumeFromSystem();
            PrefsManager prefs = this.sessionManager;
            if (prefs == null) {
                Intrinsics.throwUninitializedPropertyAccessException("sessionManager");
            }

            // A false volume_state means the user has not yet moved the volume bar. System volume
            // is kept muted until the volume listener flips this flag on the first user move.
            if (!prefs.getBoolean("volume_state", false)) {
                VolumeController volumeController = this.systemVol;
                if (volumeController == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("systemVol");
                }

                volumeController.setMute(true);
            }

            this.syncBoostFromSystem();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // checkVersion may reset the boost to 0 before the boost is synced below.
        this.checkVersion();
        StringBuilder premium = (new StringBuilder()).append("resume Premium pass status ");
        PrefsManager prefs = this.sessionManager;
        if (prefs == null) {
            Intrinsics.throwUninitializedPropertyAccessException("sessionManager");
        }

        logError(premium.append(prefs.getBoolean("premiumpass", false))
                .toString(), null);
        prefs = this.sessionManager;
        if (prefs == null) {
            Intrinsics.throwUninitializedPropertyAccessException("sessionManager");
        }

        // Hide ads for premium users, show them otherwise
        if (prefs.getBoolean("premiumpass", false)) {
            FragmentActivity activity = this.getActivity();
            if (!(activity instanceof MainActivity)) {
                activity = null;
            }

            MainActivity host = (MainActivity) activity;
            if (host != null) {
                // getAdView may return null, so visibility is only changed when a view exists; the
                // same holds in the else branch.
                ViewGroup adView = host.getAdView();
                if (adView != null) {
                    adView.setVisibility(View.GONE);
                }
            }

            Button removeAds = this.removeAdsButton;
            if (removeAds != null) {
                removeAds.setVisibility(View.GONE);
            }
        } else {
            FragmentActivity activity = this.getActivity();
            if (!(activity instanceof MainActivity)) {
                activity = null;
            }

            MainActivity host = (MainActivity) activity;
            if (host != null) {
                ViewGroup adView = host.getAdView();
                if (adView != null) {
                    adView.setVisibility(View.VISIBLE);
                }
            }

            Button removeAds = this.removeAdsButton;
            if (removeAds != null) {
                removeAds.setVisibility(View.VISIBLE);
            }
        }

        // The order is: boost synced from BoostManager, then effects reloaded from prefs, then
        // volume synced, then the delayed tick scheduled, and the resumed flag set last.
        this.syncBoostFromSystem();
        AudioEffects effects = this.settings;
        if (effects == null) {
            Intrinsics.throwUninitializedPropertyAccessException("settings");
        }

        PrefsManager sessionPrefs = this.sessionManager;
        if (sessionPrefs == null) {
            Intrinsics.throwUninitializedPropertyAccessException("sessionManager");
        }

        // loadSettings fills effects from prefs; the log below shows the boostLevel that was
        // loaded.
        effects.loadSettings(sessionPrefs);
        StringBuilder loadedBoost = (new StringBuilder()).append("loaded boost = ");
        AudioEffects loadedEffects = this.settings;
        if (loadedEffects == null) {
            Intrinsics.throwUninitializedPropertyAccessException("settings");
        }

        logError(loadedBoost.append(loadedEffects.boostLevel)
                .toString(), null);
        this.syncVolumeFromSystem();
        (new Handler()).postDelayed(new Runnable() {
            @Override
            public final void run() {
                onBoostTick();
            }
        }, 200L);
        this.resumed = true;
    }

    /**
     * Resets the boost whenever the stored warnedLastVersion (default 0) differs from the host's
     * version code, or when the host is not a MainActivity. resetBoost itself then requires a
     * MainActivity host through checkNotNull.
     */
    private void checkVersion() {
        PrefsManager prefMan = this.sessionManager;
        if (prefMan == null) {
            Intrinsics.throwUninitializedPropertyAccessException("sessionManager");
        }

        int warnedLastVersion = prefMan.getInt("warnedLastVersion", 0);
        FragmentActivity activity = this.getActivity();
        if (!(activity instanceof MainActivity)) {
            activity = null;
        }

        MainActivity host = (MainActivity) activity;
        if (host == null || warnedLastVersion != host.getVersionCode()) {
            this.resetBoost();
        }

    }

    /**
     * Zeroes the boost in three places: effects.boostLevel, the boost2 pref and the bar's
     * progress. It then asks the service to reload settings and stores the current version code,
     * so later checkVersion calls skip the reset until the version changes.
     */
    private void resetBoost() {
        AudioEffects effects = this.settings;
        if (effects == null) {
            Intrinsics.throwUninitializedPropertyAccessException("settings");
        }

        effects.boostLevel = 0;
        PrefsManager prefs = this.sessionManager;
        if (prefs == null) {
            Intrinsics.throwUninitializedPropertyAccessException("sessionManager");
        }

        prefs.putInt("boost2", 0);
        SeekBar bar = this.boostBar;
        if (bar == null) {
            Intrinsics.throwUninitializedPropertyAccessException("boostBar");
        }

        // If the progress changes, setProgress(0) fires seekBarListener with fromUser false. That
        // listener calls setBoostLevel(0), so BoostManager receives 0 as well.
        bar.setProgress(0);
        FragmentActivity activity = this.getActivity();
        if (!(activity instanceof MainActivity)) {
            activity = null;
        }

        MainActivity host = (MainActivity) activity;
        Intrinsics.checkNotNull(host);
        ServiceController.reloadSettings(host);
        PrefsManager versionPrefs = this.sessionManager;
        if (versionPrefs == null) {
            Intrinsics.throwUninitializedPropertyAccessException("sessionManager");
        }

        int versionCode = host.getVersionCode();
        versionPrefs.putInt("warnedLastVersion", versionCode);
        logError("Warning", null);
    }

    public final boolean wasResumed() {
        return this.resumed;
    }

    /**
     * Shows progress as a percent of 50 via roundToInt(progress / 50 * 100), with no clamping. For
     * example, 25 shows 50, 37 shows 74 and 60 shows 120.
     */
    private void setBoostText(int boostProgress) {
        float level = (float) boostProgress;
        int realLevel = MathKt.roundToInt((level / (float) 50) * (float) 100);
        TextView textView = this.boostValue;
        if (textView != null) {
            StringBuilder text = (new StringBuilder()).append("");
            textView.setText(text.append(realLevel)
                    .toString());
        }

    }

    /**
     * Uses the same mapping as the boost label, so a volume progress of 50 shows 100 and 1 shows
     * 2.
     */
    private void setVolumeText(int volumeProgress) {
        float level = (float) volumeProgress;
        int realLevel = MathKt.roundToInt((level / (float) 50) * (float) 100);
        TextView textView = this.volumeValue;
        if (textView != null) {
            StringBuilder text = (new StringBuilder()).append("");
            textView.setText(text.append(realLevel)
                    .toString());
        }

    }

    /**
     * Shared boost-bar listener. It fires for user drags and also for programmatic setProgress
     * calls, which arrive with fromUser false.
     */
    private final SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            SimpleBoostFragment.this.onBoostTick();
            // Only a user move sets booster_state, and only once; programmatic changes leave it
            // untouched.
            if (fromUser && !getSessionManager(SimpleBoostFragment.this).getBoolean("booster_state", false)) {
                getSessionManager(SimpleBoostFragment.this).putBoolean("booster_state", true);
            }

            // Boost is capped at half of the stored maximum
            String maxBoost = getSessionManager(SimpleBoostFragment.this).getString("maximumBoost2", null);
            // Integer division means a stored "100" gives a cap of 50, and "101" also gives 50.
            int halfMaxBoost = Integer.parseInt(maxBoost) / 2;
            // Trace: with a cap of 50 and a drag to 70, setBoostLevel(70) first pushes 70 to
            // BoostManager. setBoostLevel(50) then moves the bar back and re-enters this listener
            // with 50 and fromUser false. Because 50 is not above the cap, it stops there.
            SimpleBoostFragment.this.setBoostLevel(progress);
            if (progress > halfMaxBoost) {
                SimpleBoostFragment.this.setBoostLevel(halfMaxBoost);
            }

            // Reads the bar after any capping, so the logged value is the capped one.
            AnalyticsLogger.logEvent(getActivity(), tag, "boost_progress", String.valueOf(getBoostBar(SimpleBoostFragment.this).getProgress()));

            // Restart service
            if (fromUser) {
                FragmentActivity activity = SimpleBoostFragment.this.getActivity();
                if (!(activity instanceof MainActivity)) {
                    activity = null;
                }

                MainActivity host = (MainActivity) activity;
                // With the service running, it binds first when no messenger exists, then sends
                // message code 2 with zero arguments and refreshes the notification. Otherwise it
                // calls updateService with the current isBoosted() result.
                if (host != null && ServiceController.isMyServiceRunning(host)) {
                    if (host.getServiceMessenger() == null) {
                        ServiceController.bind(host);
                    }
                    ServiceController.sendMessage(host, 2, 0, 0);
                    ServiceController.updateNotification(host);
                } else {
                    if (host != null) {
                        ServiceController.updateService(host, getSettings(SimpleBoostFragment.this).isBoosted());
                    }
                }
            }

        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            Context context = SimpleBoostFragment.this.getContext();
            if (context != null) {
                // Runs the shared secondary-click handler once each drag ends, rather than for
                // every progress step.
                AppUtils.INSTANCE.handleClickSecondary(context, null);
            }

        }
    };

    // onProgress
    private void onBoostTick() {
    }

    /**
     * Reads BoostManager's current value and applies it through setBoostLevel, which writes the
     * value back to BoostManager and updates the label.
     */
    public final void syncBoostFromSystem() {
        BoostManager bm = this.systemBoost;
        if (bm == null) {
            Intrinsics.throwUninitializedPropertyAccessException("systemBoost");
        }

        int boost = bm.getBoostValue();
        this.setBoostLevel(boost);
        this.setBoostText(boost);
    }

    /**
     * The path that keeps the bar, BoostManager and label in step. A changed bar re-enters
     * seekBarListener, which calls this again with the same progress. setProgress with an
     * unchanged value does not fire the listener, so the recursion ends.
     */
    public final void setBoostLevel(int progress) {
        SeekBar bar = this.boostBar;
        if (bar == null) {
            Intrinsics.throwUninitializedPropertyAccessException("boostBar");
        }

        bar.setProgress(progress);
        BoostManager bm = this.systemBoost;
        if (bm == null) {
            Intrinsics.throwUninitializedPropertyAccessException("systemBoost");
        }

        bm.updateBoost(progress);
        this.setBoostText(progress);
    }

    /**
     * When the level differs, volumeBar.setProgress fires the volume listener with fromUser false.
     * That listener calls setVolume with the same level and logs a volume_progress event.
     */
    public final void syncVolumeFromSystem() {
        VolumeController volumeController = this.systemVol;
        if (volumeController == null) {
            Intrinsics.throwUninitializedPropertyAccessException("systemVol");
        }

        int volume = volumeController.getVolumeLevel();
        if (this.volumeBar != null) {
            this.volumeBar.setProgress(volume);
        }

        this.setVolumeText(volume);
    }

    /**
     * Does nothing when volumeBar was not found. Otherwise the listener unmutes on the first user
     * move and stores volume_state, and on every change it sets the system volume, the label and
     * an analytics event.
     */
    private void setupVolumeListener() {
        if (this.volumeBar != null) {
            this.volumeBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    if (fromUser) {
                        PrefsManager prefs = getSessionManager(SimpleBoostFragment.this);
                        if (!prefs.getBoolean("volume_state", false)) {
                            // setMute(false) runs before setVolume below, so the first dragged
                            // level is applied to unmuted output.
                            getSystemVol(SimpleBoostFragment.this).setMute(false);
                            getSessionManager(SimpleBoostFragment.this).putBoolean("volume_state", true);
                        }
                    }

                    getSystemVol(SimpleBoostFragment.this).setVolume(progress);
                    setVolumeText(progress);
                    AnalyticsLogger.logEvent(getActivity(), tag, "volume_progress", String.valueOf(progress));
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    // Uses the context captured in onCreateView, matching the stop button's
                    // handler.
                    Context context = getAppContext();
                    if (context != null) {
                        AppUtils.INSTANCE.handleClickSecondary(context, null);
                    }

                }
            });
        }

    }

}
