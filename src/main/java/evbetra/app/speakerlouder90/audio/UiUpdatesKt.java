/*
 * Helpers that take an AdvanceBoostFragment as their first argument and keep its dials, labels and
 * icons in step with the boost and volume state. updateState re-applies the stored on/off flags
 * through updateVolumeState and updateBoostState. updateBoostState flips the booster flag,
 * recomputes the boost level through BoostManager, redraws the dial, and then calls
 * updateBoostService. updateBoostService either messages the running service or asks
 * ServiceController to start or stop it, depending on whether any effect is needed. The volume
 * helpers mirror the boost helpers with the volume controller.
 */
package evbetra.app.speakerlouder90.audio;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.widget.ImageView;
import android.widget.TextView;

import kotlin.jvm.internal.Intrinsics;

import evbetra.app.speakerlouder90.R;
import evbetra.app.speakerlouder90.activities.MainActivity;
import evbetra.app.speakerlouder90.controller.ServiceController;
import evbetra.app.speakerlouder90.fragments.AdvanceBoostFragment;
import evbetra.app.speakerlouder90.ui.AnalogController;
import evbetra.app.speakerlouder90.utils.AnalyticsLogger;
import evbetra.app.speakerlouder90.utils.PrefsManager;

public final class UiUpdatesKt {

    /**
     * Puts the stored value plus one on the dial, then redraws from the dial's own progress, or
     * from 0 when there is no dial.
     */
    public static final void updateBoost(AdvanceBoostFragment advanceBoostFragment) {
        Intrinsics.checkNotNullParameter(advanceBoostFragment, "$this$updateBoost");
        AnalogController boosterController = advanceBoostFragment.getBoosterController();
        if (boosterController != null) {
            boosterController.setProgress(advanceBoostFragment.getSystemBooster().getBoostValue() + 1);
        }
        AnalogController boosterController2 = advanceBoostFragment.getBoosterController();
        updateBoost(advanceBoostFragment, boosterController2 != null ? boosterController2.getProgress() : 0);
    }

    public static final void updateBoost(AdvanceBoostFragment advanceBoostFragment, int value) {
        Intrinsics.checkNotNullParameter(advanceBoostFragment, "$this$updateBoost");
        ImageView boosterIndicator = advanceBoostFragment.getBoosterIndicator();
        if (boosterIndicator != null) {
            // The dial angle in degrees: value 0 points at -150, 26 at about 0.8 and 50 at 140.
            boosterIndicator.setRotation(-150 + value * 5.8f);
        }
        StringBuilder sb = new StringBuilder();
        Activity activity = advanceBoostFragment.getActivity();
        Resources resources = null;
        // Percent label: value 1 shows 0, 26 shows 50 and 51 shows 100, which matches the +1
        // offset used by the caller above.
        sb.append((activity == null || (resources = activity.getResources()) == null) ? null : resources.getString(R.string.booster)).append(' ').append((((int) ((((float) value) / 50.0f) * 100)) - 2));
        String sb2 = sb.toString();
        TextView boosterLabel = advanceBoostFragment.getBoosterLabel();
        if (boosterLabel != null) {
            boosterLabel.setText(sb2);
        }
    }

    public static final void updateBoostService(AdvanceBoostFragment advanceBoostFragment, boolean boostState) {
        Intrinsics.checkNotNullParameter(advanceBoostFragment, "$this$updateBoostService");
        // A host that is not a MainActivity skips the service steps.
        MainActivity runningActivity = advanceBoostFragment.getActivity() instanceof MainActivity ? (MainActivity) advanceBoostFragment.getActivity() : null;
        // Messages go out only when the host is a MainActivity and the service is running.
        if (runningActivity != null && ServiceController.isMyServiceRunning(runningActivity)) {
            AnalyticsLogger.logEvent(advanceBoostFragment.getContext(), advanceBoostFragment.getLogTag(), "updateBoostService", "sendMessage");
            // Binds when no messenger exists yet, then sends the message in the same pass.
            if (runningActivity.getServiceMessenger() == null) {
                ServiceController.bind(runningActivity);
            }
            // boostState true sends message 3 and returns without refreshing the notification;
            // false sends message 2 and refreshes it.
            if (boostState) {
                ServiceController.sendMessage(runningActivity, 3, 0, 0);
                return;
            }
            ServiceController.sendMessage(runningActivity, 2, 0, 0);
            ServiceController.updateNotification(runningActivity);
            return;
        }
        Context context = advanceBoostFragment.getContext();
        String logTag = advanceBoostFragment.getLogTag();
        StringBuilder append = new StringBuilder().append("UpdateService ").append(advanceBoostFragment.getSettings().isBoosted()).append(" || ");
        AnalyticsLogger.logEvent(context, logTag, "updateBoostService", append.append(advanceBoostFragment.getSettings().hasEqualizer()).toString());
        if (runningActivity != null) {
            // The service is asked to run when the booster is on or an equalizer exists, and to
            // stop otherwise.
            ServiceController.updateService(runningActivity, advanceBoostFragment.getSettings().isBoosted() || advanceBoostFragment.getSettings().hasEqualizer());
        }
    }

    /**
     * Default-argument bridge: bit 1 of the mask selects boostState = false.
     */
    public static void updateBoostService$default(AdvanceBoostFragment advanceBoostFragment, boolean boostState, int mask, Object marker) {
        updateBoostService(advanceBoostFragment, (mask & 1) != 0 ? false : boostState);
    }

    public static final void updateBoostState(AdvanceBoostFragment advanceBoostFragment, boolean prefState) {
        Intrinsics.checkNotNullParameter(advanceBoostFragment, "$this$updateBoostState");
        // prefState is the current state, so true turns the booster off and false turns it on.
        if (prefState) {
            ImageView boostStateIcon = advanceBoostFragment.getBoostStateIcon();
            if (boostStateIcon != null) {
                boostStateIcon.setImageResource(R.drawable.button_off);
            }
            advanceBoostFragment.getPrefs().putBoolean("booster_state", false);
        } else {
            ImageView boostStateIcon2 = advanceBoostFragment.getBoostStateIcon();
            if (boostStateIcon2 != null) {
                boostStateIcon2.setImageResource(R.drawable.button_on);
            }
            advanceBoostFragment.getPrefs().putBoolean("booster_state", true);
        }
        // Re-running updateBoost makes AudioEffects reload booster_state, so switching off drops
        // its boost level to 0 right away.
        advanceBoostFragment.getSystemBooster().updateBoost(advanceBoostFragment.getSystemBooster().getBoostValue());
        updateBoost(advanceBoostFragment);
        AnalyticsLogger.logEvent(advanceBoostFragment.getContext(), advanceBoostFragment.getLogTag(), "updateBoostState", "");
        updateBoostService(advanceBoostFragment, false);
    }

    public static final void updateState(AdvanceBoostFragment advanceBoostFragment) {
        Intrinsics.checkNotNullParameter(advanceBoostFragment, "$this$updateState");
        // Each stored flag is passed in inverted, so the state method writes the same flag back
        // and re-applies its icon and effect.
        if (advanceBoostFragment.getPrefs().getBoolean("volume_state", false)) {
            updateVolumeState(advanceBoostFragment, false);
        } else {
            updateVolumeState(advanceBoostFragment, true);
        }
        if (advanceBoostFragment.getPrefs().getBoolean("booster_state", true)) {
            updateBoostState(advanceBoostFragment, false);
        } else {
            updateBoostState(advanceBoostFragment, true);
        }
    }

    public static final void updateVol(AdvanceBoostFragment advanceBoostFragment) {
        Intrinsics.checkNotNullParameter(advanceBoostFragment, "$this$updateVol");
        AnalogController volumeController = advanceBoostFragment.getVolumeController();
        if (volumeController != null) {
            // Same +1 offset as the boost dial, using the level VolumeController reports.
            volumeController.setProgress(advanceBoostFragment.getSystemVolume().getVolumeLevel() + 1);
        }
        AnalogController volumeController2 = advanceBoostFragment.getVolumeController();
        updateVol(advanceBoostFragment, volumeController2 != null ? volumeController2.getProgress() : 0);
    }

    public static final void updateVol(AdvanceBoostFragment advanceBoostFragment, int value) {
        Intrinsics.checkNotNullParameter(advanceBoostFragment, "$this$updateVol");
        ImageView volumeIndicator = advanceBoostFragment.getVolumeIndicator();
        if (volumeIndicator != null) {
            volumeIndicator.setRotation(-150 + value * 5.8f);
        }
        StringBuilder sb = new StringBuilder();
        Activity activity = advanceBoostFragment.getActivity();
        Resources resources = null;
        sb.append((activity == null || (resources = activity.getResources()) == null) ? null : resources.getString(R.string.volume)).append(' ').append((((int) ((((float) value) / 50.0f) * 100)) - 2));
        String sb2 = sb.toString();
        TextView volumeText = advanceBoostFragment.getVolumeText();
        if (volumeText != null) {
            volumeText.setText(sb2);
        }
    }

    /**
     * true shows the off icon, stores volume_state false and mutes the music stream; false shows
     * the on icon, stores true and unmutes it.
     */
    public static final void updateVolumeState(AdvanceBoostFragment advanceBoostFragment, boolean boolValue) {
        Intrinsics.checkNotNullParameter(advanceBoostFragment, "$this$updateVolumeState");
        ImageView muteIcon = advanceBoostFragment.getMuteIcon();
        if (boolValue) {
            if (muteIcon != null) {
                muteIcon.setImageResource(R.drawable.button_off);
            }
            advanceBoostFragment.getPrefs().putBoolean("volume_state", false);
        } else {
            if (muteIcon != null) {
                muteIcon.setImageResource(R.drawable.button_on);
            }
            advanceBoostFragment.getPrefs().putBoolean("volume_state", true);
        }
        advanceBoostFragment.getSystemVolume().setMute(boolValue);
    }
}
