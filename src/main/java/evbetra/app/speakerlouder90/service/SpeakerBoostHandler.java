/*
 * Handles the speaker boost service's messages. Code 2 logs an analytics event, reloads the
 * settings from the service's session manager and reapplies the boost. Code 3 logs an event,
 * reloads the band levels and applies them. Any other code goes to the default Handler handling.
 */
package evbetra.app.speakerlouder90.service;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import kotlin.jvm.internal.Intrinsics;

import evbetra.app.speakerlouder90.audio.AudioEffects;
import evbetra.app.speakerlouder90.utils.AnalyticsLogger;

public final class SpeakerBoostHandler extends Handler {
    @Override
    public void handleMessage(Message m) {
        Intrinsics.checkNotNullParameter(m, "m");
        // The tag includes this handler's hashCode, so log lines from separate handler instances
        // can be told apart.
        Log.e("SpeakerBoostService " + hashCode(), "Message: " + m.what);
        int i = m.what;
        if (i == 2) {
            AnalyticsLogger.logEvent(SpeakerBoostService.getSessionManager().getContext(), "SpeakerBoostService", "Message", "2");
            SpeakerBoostService.getSettings().loadSettings(SpeakerBoostService.getSessionManager());
            // boostState false: the enhancer is only turned on, and the new gain is set.
            SpeakerBoostService.getSettings().applyBoost(false);
        } else if (i != 3) {
            super.handleMessage(m);
        } else {
            AnalyticsLogger.logEvent(SpeakerBoostService.getSessionManager().getContext(), "SpeakerBoostService", "Message", "3");
            SpeakerBoostService.getSettings().loadBandLevels(SpeakerBoostService.getSessionManager());
            SpeakerBoostService.getSettings().applyBandLevels();
        }
    }
}
