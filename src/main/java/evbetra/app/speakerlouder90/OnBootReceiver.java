/*
 * Broadcast receiver that logs the event, then reads the saved audio-effect settings from the
 * app_session prefs. If boost is on, it starts SpeakerBoostService. It stops early when the
 * package lookup fails or when the stored warnedLastVersion differs from the installed
 * versionCode.
 */
package evbetra.app.speakerlouder90;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;

import evbetra.app.speakerlouder90.audio.AudioEffects;
import evbetra.app.speakerlouder90.service.SpeakerBoostService;
import evbetra.app.speakerlouder90.utils.AnalyticsLogger;
import evbetra.app.speakerlouder90.utils.PrefsManager;

public class OnBootReceiver
  extends BroadcastReceiver
{
  @Override
  public void onReceive(Context context, Intent intent)
  {
    AnalyticsLogger.logEvent(context, "OnBootReceiver", "onReceive", "1");
    PrefsManager prefs = PrefsManager.factory.getOrCreate(context, "app_session");
    // go on only if the stored warned version is the installed one
    int last_version;
    int version;
    try
    {
      // An absent key reads as 0, so a device that never stored the warned version stops at the
      // check below unless its versionCode is also 0.
      last_version = prefs.getInt("warnedLastVersion", 0);
      version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
    }
    catch (PackageManager.NameNotFoundException e)
    {
      e.printStackTrace();
      return;
    }
    if (last_version != version)
    {
      return;
    }

    AudioEffects af = AudioEffects.Companion.getInstance();
    af.initialize(false);
    af.loadSettings(prefs);

    if (af.isBoosted())
    {
      Intent serviceIntent = new Intent(context, SpeakerBoostService.class);

      // From API 26 a background start must use startForegroundService, and the started service
      // then has to promote itself to the foreground promptly.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
      {
        AnalyticsLogger.logEvent(context, "OnBootReceiver", "startForegroundService", "");
        context.startForegroundService(serviceIntent);
      }
      else
      {
        AnalyticsLogger.logEvent(context, "OnBootReceiver", "startService", "");
        context.startService(serviceIntent);
      }
    }
  }
}
