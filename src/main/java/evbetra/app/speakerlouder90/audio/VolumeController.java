package evbetra.app.speakerlouder90.audio;

import android.media.AudioManager;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import evbetra.app.speakerlouder90.utils.AppUtils;
import evbetra.app.speakerlouder90.utils.PrefsManager;

public final class VolumeController {
    public static final Companion Companion = new Companion(null);
    private static VolumeController instance;
    private final AudioManager audioManager;
    private final PrefsManager sessionManager;

    private VolumeController(AudioManager manager, PrefsManager sessionManager2) {
        this.audioManager = manager;
        this.sessionManager = sessionManager2;
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker defaultMarker) {
            this();
        }

        /**
         * Arguments are used only on the first call. Later calls return the existing instance
         * unchanged.
         */
        public final VolumeController getInstance(AudioManager manager, PrefsManager sessionManager) {
            Intrinsics.checkNotNullParameter(manager, "am");
            Intrinsics.checkNotNullParameter(sessionManager, "sessionManager");
            if (VolumeController.getInstance() == null) {
                VolumeController.setInstance(new VolumeController(manager, sessionManager, null));
            }
            VolumeController volumeController = VolumeController.getInstance();
            Intrinsics.checkNotNull(volumeController);
            return volumeController;
        }
    }

    public VolumeController(AudioManager audioManager2, PrefsManager prefsManager, DefaultConstructorMarker defaultMarker) {
        this(audioManager2, prefsManager);
    }

    public static final VolumeController getInstance() {
        return instance;
    }

    public static final void setInstance(VolumeController volumeController) {
        instance = volumeController;
    }

    /**
     * Calibrate volume value
     * compared to maxVolume value
     */
    private final int computeVolume(int value, int maxValue) {
        if (value <= 0) {
            return 0;
        }
        // Maps 0..50 onto 0..maxValue, truncating. With maxValue 15: 25 gives 7 and 50 gives 15. 1
        // gives 0, which is raised to 1, so any positive value stays audible. 0 or a negative
        // value gives 0.
        int volValue = (value * maxValue) / 50;
        return volValue != 0 ? volValue : 1;
    }

    /**
     * Get Max Music stream volume
     */
    private final int getMaxVolume() {
        // Stream 3 is the music stream.
        return this.audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
    }

    /**
     * Get current Music stream volume
     */
    private final int getCurrentVolume() {
        return this.audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
    }

    public final AudioManager getAudioManager() {
        return this.audioManager;
    }

    /**
     * Mute or unMute System Stream Music
     *
     */
    public final void setMute(boolean value) {
        this.audioManager.setStreamMute(3, value);
    }

    /**
     * Compute value and set for Music stream in AudioManager
     *
     */
    public final void setVolume(int value) {
        // The slider value is stored, not the stream index, so getVolumeLevel can return it
        // unchanged.
        this.sessionManager.putInt("vol_level", value);
        // Flag 0 sets the level without showing the system volume UI.
        this.audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, computeVolume(value, getMaxVolume()), 0);
    }

    /**
     * Return current volume level, read from the music stream
     * when the overlay was shown, else from preferences
     *
     * @return current volume level
     */
    public final int getVolumeLevel() {
        AppUtils appUtils = AppUtils.INSTANCE;
        int m;
        // The overlay flag is cleared on the first read, so only that one call reads the live
        // stream, rounded up so that setVolume maps it back to the same level. Example: level 7 of
        // 15 gives 24, which setVolume turns into 7 again. Otherwise the stored slider value is
        // returned.
        if (appUtils.getOverlayShown()) {
            appUtils.setOverlayShown(false);
            m = (getCurrentVolume() * 50 + getMaxVolume() - 1) / getMaxVolume();
        } else {
            m = this.sessionManager.getInt("vol_level", 0);
        }
        return m;
    }
}
