/*
 * Wraps one shared Equalizer and one LoudnessEnhancer, both attached to audio session 0, and
 * drives them from values kept in PrefsManager. A caller gets the single instance from
 * Companion.getInstance and calls initialize to create the effects. It then calls loadSettings and
 * loadBandLevels to pull the boost level and five band levels from preferences, and
 * applyBandLevels and applyBoost to push them onto the effects. Each method that touches an effect
 * checks it for null first, so these calls do nothing before initialize succeeds or after release.
 * setEffectsEnabled and release switch the effects off, and release also frees them so that
 * initialize can build new ones.
 */
package evbetra.app.speakerlouder90.audio;

import android.media.audiofx.Equalizer;
import android.media.audiofx.LoudnessEnhancer;
import android.util.Log;

import kotlin.collections.ArraysKt;
import kotlin.collections.IndexedValue;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import evbetra.app.speakerlouder90.utils.PrefsManager;

import java.util.ArrayList;

/**
 * Manages the Equalizer and the LoudnessEnhancer used for the volume boost.
 * The boost level is read from preferences.
 * */

public final class AudioEffects {
    /**
     * Holds the lazy accessor for the shared instance kept in the static field below.
     */
    public static final Companion Companion = new Companion(null);
    private static AudioEffects instance;
    private LoudnessEnhancer loudnessEnhancer;
    private Equalizer equalizer;
    /**
     * Stays 0 until the equalizer is created, so every loop bounded by it does nothing before
     * initialize succeeds.
     */
    private short bandCount;
    /**
     * Written by loadSettings and by BoostManager.updateBoost; applyBoost scales it into the
     * enhancer gain, and any value above 0 counts as boosted.
     */
    public int boostLevel;
    /**
     * The bounds come from Equalizer.getBandLevelRange, which reports millibels.
     */
    private short minBandLevel;
    private short maxBandLevel;
    /**
     * Indexes match equalizer band numbers; applyBandLevels pushes only the first bandCount
     * entries.
     */
    private int[] bandLevels = new int[]{0, 0, 0, 0, 0};
    private boolean shapeEnabled = true;
    /**
     * Starts true and turns false once either effect is created; setEffectsEnabled does nothing
     * while it is true.
     */
    private boolean released = true;

    private AudioEffects() {
    }

    public AudioEffects(DefaultConstructorMarker defaultMarker) {
        this();
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker defaultMarker) {
            this();
        }

        /**
         * The first call creates the instance and later calls return that same object;
         * checkNotNull throws if the field is still null.
         */
        public final AudioEffects getInstance() {
            if (AudioEffects.getInstance() == null) {
                AudioEffects.setInstance(new AudioEffects());
            }
            AudioEffects audioEffects = AudioEffects.getInstance();
            Intrinsics.checkNotNull(audioEffects);
            return audioEffects;
        }
    }

    /**
     * Store current band levels as defaults and as selected levels
     *
     */
    private final void storeDefaultLevels(PrefsManager sessionManager) {
        // Only band ids 0 to 4 have preference keys, so on a device with six bands, id 5 reaches
        // the default branch and is skipped.
        int bc = this.bandCount;
        for (int id = 0; id < bc; ++id) {
            int level;
            String key;
            switch (id) {
                case 0:
                    // Each case stores the device's current level twice, once as the default and
                    // once as the selected level; with no equalizer both values are 0.
                    sessionManager.putInt("default_eq_1", (equalizer != null ? equalizer.getBandLevel((short) 0) : 0));
                    level = equalizer != null ? equalizer.getBandLevel((short) 0) : 0;
                    key = "equ_1";
                    break;
                case 1:
                    sessionManager.putInt("default_eq_2", (equalizer != null ? equalizer.getBandLevel((short) 1) : 0));
                    level = equalizer != null ? equalizer.getBandLevel((short) 1) : 0;
                    key = "equ_2";
                    break;
                case 2:
                    sessionManager.putInt("default_eq_3", (equalizer != null ? equalizer.getBandLevel((short) 2) : 0));
                    level = equalizer != null ? equalizer.getBandLevel((short) 2) : 0;
                    key = "equ_3";
                    break;
                case 3:
                    sessionManager.putInt("default_eq_4", (equalizer != null ? equalizer.getBandLevel((short) 3) : 0));
                    level = equalizer != null ? equalizer.getBandLevel((short) 3) : 0;
                    key = "equ_4";
                    break;
                case 4:
                    sessionManager.putInt("default_eq_5", (equalizer != null ? equalizer.getBandLevel((short) 4) : 0));
                    level = equalizer != null ? equalizer.getBandLevel((short) 4) : 0;
                    key = "equ_5";
                    break;
                default:
                    continue;
            }
            // Writing the equ_ key as well lets loadBandLevels read the device levels straight
            // back on the first run.
            sessionManager.putInt(key, level);
        }
    }

    /**
     * To Log errors.
     *
     */
    private final int logError(String label, Exception exc) {
        // The tag joins the class name and this object's hash code; Log.e's return value is passed
        // back unchanged.
        String str = AudioEffects.class.getSimpleName() + ' ' + hashCode();
        return Log.e(str, label, exc);
    }

    /**
     * Default-argument bridge: bit 1 of the mask selects boostState = false.
     */
    public static void applyBoost$default(AudioEffects audioEffects, boolean boostState, int mask, Object marker) {
        audioEffects.applyBoost((mask & 1) != 0 ? false : boostState);
    }

    /**
     * Default-argument bridge: bit 1 of the mask selects enable = false.
     */
    public static void setEffectsEnabled$default(AudioEffects audioEffects, boolean enable, int mask, Object marker) {
        audioEffects.setEffectsEnabled((mask & 1) != 0 ? false : enable);
    }

    /**
     * Create LoudnessEnhancer and Equalizer and read band values
     *
     */
    public final void initialize(boolean shapeEnabled) {
        // Creation runs only when both effects are null. If one effect was created and the other
        // failed, a later call also skips creation and leaves the missing one absent.
        if (shapeEnabled && loudnessEnhancer == null && equalizer == null) {
            try {
                logError("Trying LoudnessEnhancer", null);
                // Gain is left at the enhancer's default here; applyBoost sets the real target
                // gain later.
                LoudnessEnhancer loudnessEnhancer = new LoudnessEnhancer(0);
                this.loudnessEnhancer = loudnessEnhancer;
                if (loudnessEnhancer != null && !loudnessEnhancer.getEnabled()) {
                    loudnessEnhancer.setEnabled(true);
                }
                this.released = false;
                logError("LE set", null);
            } catch (Exception exc) {
                // Clearing the field makes the later null checks skip the enhancer, and the
                // equalizer attempt below still runs.
                logError("LoudnessEnhancer Exception " + exc, null);
                this.loudnessEnhancer = null;
            }
            try {
                Equalizer equalizer = new Equalizer(87654325, 0);
                this.equalizer = equalizer;
                if (equalizer != null && !equalizer.getEnabled()) {
                    equalizer.setEnabled(true);
                }
                // An exception from these reads lands in the catch, which drops the equalizer even
                // though it was already stored.
                this.bandCount = equalizer.getNumberOfBands();
                logError("Set up equalizer, have " + this.bandCount + " bands", null);
                this.minBandLevel = equalizer.getBandLevelRange()[0];
                this.maxBandLevel = equalizer.getBandLevelRange()[1];
                logError("range " + ((int) minBandLevel) + ' ' + ((int) this.maxBandLevel), null);
                this.released = false;
            } catch (Exception e) {
                logError("Eq Exception ", e);
                this.equalizer = null;
            }
        }
    }

    /**
     * Release Eq and LoudnessEnhancer
     *
     */
    public final void release() {
        // Runs while released is still false, because setEffectsEnabled skips its work once
        // released is true.
        setEffectsEnabled(false);
        if (this.loudnessEnhancer != null) {
            logError("Destroying le", null);
            this.loudnessEnhancer.release();
            this.released = true;
            // Nulling each field lets initialize create fresh effects on its next call.
            this.loudnessEnhancer = null;
        }
        if (this.equalizer != null) {
            logError("Destroying equalizer", null);
            this.equalizer.release();
            this.released = true;
            this.equalizer = null;
        }
    }

    public final int[] getBandLevels() {
        // The field itself is returned, so changes made through it reach the next applyBandLevels
        // call.
        return this.bandLevels;
    }

    /**
     * Build labels for the equalizer band center frequencies
     *
     */
    public final ArrayList<String> getBandFrequencies() {
        ArrayList<String> bl = new ArrayList<>();
        try {
            if (equalizer != null) {
                for (int i = 0; i < bandCount; ++i) {
                    // getCenterFreq reports milliHertz, so dividing by 1000 gives Hz.
                    float centerFreq = ((float) equalizer.getCenterFreq((short) i)) / 1000.0f;
                    // Whole-Hz values of four or more digits become kHz, shown without decimals
                    // when they divide evenly. For example, 60 Hz gives "60Hz", 14000 Hz gives
                    // "14KHz" and 3600 Hz gives "3.6KHz".
                    String label = String.valueOf((int) centerFreq).length() > 3 ? (centerFreq / 1000) % 1 == 0 ? (((int) (centerFreq / 1000)) + "KHz") : (centerFreq / 1000) + "KHz" : (((int) centerFreq) + "Hz");
                    bl.add(label);
                }
            }

        } catch (RuntimeException e2) {
            // Labels built before the failure stay in the returned list.
            logError("setEqualizer Exception", e2);
        }
        return bl;
    }

    public final short getMaxBandLevel() {
        return this.maxBandLevel;
    }

    public final short getMinBandLevel() {
        return this.minBandLevel;
    }

    public final boolean isBoosted() {
        return this.boostLevel > 0;
    }

    public final boolean hasEqualizer() {
        return this.equalizer != null;
    }

    /**
     * Load boost value and shape flag from preferences
     *
     */
    public final void loadSettings(PrefsManager pref) {
        Intrinsics.checkNotNullParameter(pref, "pref");
        // The boost2 level counts only while booster_state is true; otherwise boostLevel becomes
        // 0, and applyBoost then sets a gain of 0.
        this.boostLevel = pref.getBoolean("booster_state", false) ? pref.getInt("boost2", 0) : 0;
        this.shapeEnabled = pref.getBoolean("shape", true);
        logError("BoostValue -> " + boostLevel + " Shape " + shapeEnabled, null);
    }

    /**
     * Load stored levels from preferences,
     * storing the current levels as defaults first if none are saved
     *
     */
    public final void loadBandLevels(PrefsManager sessionManager) {
        Intrinsics.checkNotNullParameter(sessionManager, "sessionManager");
        // Without a stored default for the first band, the current device levels are captured
        // before reading.
        if (!sessionManager.contains("default_eq_1")) {
            storeDefaultLevels(sessionManager);
        }
        // All five keys are read whatever bandCount is, with 0 for any missing key.
        this.bandLevels[0] = sessionManager.getInt("equ_1", 0);
        this.bandLevels[1] = sessionManager.getInt("equ_2", 0);
        this.bandLevels[2] = sessionManager.getInt("equ_3", 0);
        this.bandLevels[3] = sessionManager.getInt("equ_4", 0);
        this.bandLevels[4] = sessionManager.getInt("equ_5", 0);
    }

    /**
     * Enable effects and apply stored equalizer band levels
     *
     */
    public final void applyBandLevels() {
        try {
            // Both effects are switched on first, because the band loop below writes only to an
            // enabled equalizer.
            if (equalizer != null && !equalizer.getEnabled()) {
                equalizer.setEnabled(true);
            }
            if (loudnessEnhancer != null && !loudnessEnhancer.getEnabled()) {
                loudnessEnhancer.setEnabled(true);
            }

            for (IndexedValue<Integer> indexedValue : ArraysKt.withIndex(bandLevels)) {
                // On a three-band equalizer, entries 3 and 4 are skipped.
                if (indexedValue.getIndex() < this.bandCount) {
                    if (equalizer != null && equalizer.getEnabled()) {
                        equalizer.setBandLevel((short) indexedValue.getIndex(), (short) indexedValue.getValue().intValue());
                    }
                }
            }
        } catch (UnsupportedOperationException e) {
            logError("setEqualizer Exception", e);
            if (equalizer != null) {
                equalizer.setEnabled(false);
            }
        }
    }

    /**
     * Apply the boost level as LoudnessEnhancer target gain
     * pass state to enable boost
     *
     */
    public final void applyBoost(boolean boostState) {
        if (this.loudnessEnhancer != null) {
            // Integer math in millibels: a slider value of 10 gives boostLevel 300 through
            // BoostManager, and 300 × 750 / 100 gives a gain of 2250.
            int gain = (this.boostLevel * 750) / 100;
            logError("setting loudness boost to Boost value " + this.boostLevel + ' ' + gain + " in state " + (this.loudnessEnhancer != null ? Boolean.valueOf(this.loudnessEnhancer.getEnabled()) : null) + " " + (this.loudnessEnhancer != null ? Boolean.valueOf(this.loudnessEnhancer.hasControl()) : null), null);
            try {
                // With boostState true the enhancer follows gain > 0 and switches off at gain 0.
                // With false it is only switched on when disabled, and an enabled enhancer is
                // never turned off.
                if (boostState) {
                    loudnessEnhancer.setEnabled(gain > 0);
                } else if (!loudnessEnhancer.getEnabled()) {
                    loudnessEnhancer.setEnabled(gain > 0);
                }
                if (equalizer != null && !equalizer.getEnabled()) {
                    equalizer.setEnabled(true);
                }
                // The target gain is set even when it is 0.
                loudnessEnhancer.setTargetGain(gain);
            } catch (Exception e) {
                logError("setEqualizer Exception", e);
            }
        }
    }

    /**
     * Enable/Disable effects from session controller
     *
     */
    public final void setEffectsEnabled(boolean enable) {
        if (this.loudnessEnhancer != null && !this.released) {
            logError("loudnessEnhancer state -> " + enable, null);
            loudnessEnhancer.setEnabled(enable);
        }
        if (this.equalizer != null && !this.released) {
            logError("equalizer state -> " + enable, null);
            equalizer.setEnabled(enable);
        }
    }


    /**
     * Raw accessors for the shared instance; Companion.getInstance adds the lazy creation.
     */
    public static final AudioEffects getInstance() {
        return instance;
    }

    public static final void setInstance(AudioEffects effects) {
        instance = effects;
    }
}
