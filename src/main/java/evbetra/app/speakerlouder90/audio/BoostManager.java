/*
 * Turns a boost slider value into a stored boost level and feeds it to AudioEffects. updateBoost
 * scales the value, writes both the level and the raw value to preferences, then makes
 * AudioEffects re-read its settings, so the booster on/off flag decides the level it finally uses.
 * getBoostValue returns the raw value for the dial. One shared instance keeps the AudioEffects and
 * PrefsManager it was first built with.
 */
package evbetra.app.speakerlouder90.audio;

import android.util.Log;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import evbetra.app.speakerlouder90.utils.PrefsManager;

public final class BoostManager {
    public static final Companion Companion = new Companion(null);
    private static BoostManager instance;
    private final AudioEffects audioEffects;
    private final PrefsManager sessionManager;

    private BoostManager(AudioEffects settings, PrefsManager sessionManager2) {
        this.audioEffects = settings;
        this.sessionManager = sessionManager2;
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker defaultMarker) {
            this();
        }

        /**
         * Arguments are used only on the first call; later calls return the existing instance with
         * its original objects.
         */
        public final BoostManager getInstance(AudioEffects settings, PrefsManager sessionManager) {
            Intrinsics.checkNotNullParameter(settings, "settings");
            Intrinsics.checkNotNullParameter(sessionManager, "sessionManager");
            if (BoostManager.getInstance() == null) {
                BoostManager.setInstance(new BoostManager(settings, sessionManager, null));
            }
            BoostManager boostManager = BoostManager.getInstance();
            Intrinsics.checkNotNull(boostManager);
            return boostManager;
        }
    }

    public BoostManager(AudioEffects audioEffects2, PrefsManager prefsManager, DefaultConstructorMarker defaultMarker) {
        this(audioEffects2, prefsManager);
    }

    /**
     * Convert the boost progress value
     * to the stored boost level
     */
    private final int boostToGain(int value) {
        // Multiplies by 30: a slider value of 50 gives 1500 and a value of 1 gives 30.
        return (value * 1500) / 50;
    }

    /**
     * To log errors in System Boost class
     */
    private final int logError(String str, Exception exc) {
        String simpleName = BoostManager.class.getSimpleName();
        return Log.e(simpleName, str, exc);
    }

    /**
     * Compute boost level, store it and reload it into the audio effects
     *
     */
    public final void updateBoost(int value) {
        logError("UpdateSystemBoost " + value, null);
        // loadSettings below overwrites this field, so when booster_state is false the level
        // becomes 0 even though boost2 keeps the scaled value.
        this.audioEffects.boostLevel = boostToGain(value);
        this.sessionManager.putInt("boost2", this.audioEffects.boostLevel);
        // getBoostValue reads this same key, so both spellings must stay identical.
        this.sessionManager.putInt("boostVAlue", value);
        this.audioEffects.loadSettings(this.sessionManager);
    }

    /**
     * return current boost value from preferences
     *
     * @return Boost Value
     */
    public final int getBoostValue() {
        PrefsManager prefsManager = this.sessionManager;
        // Returns 0 when no boost value has been saved yet.
        int value = prefsManager.getInt("boostVAlue", 0);
        logError("Boost Value " + value, null);
        return value;
    }


    public static final BoostManager getInstance() {
        return instance;
    }

    public static final void setInstance(BoostManager boostManager) {
        instance = boostManager;
    }
}
