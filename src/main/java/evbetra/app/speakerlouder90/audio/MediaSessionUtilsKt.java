/*
 * Links AdvanceBoostFragment to another player's media session. It first checks, through the
 * secure enabled_notification_listeners setting, that this app's notification listener is switched
 * on, because MediaSessionManager only lists active sessions for an enabled listener. If it is,
 * the first active session becomes the fragment's controller and the fragment's callback is
 * registered on it. Its transport controls are then stored and the success callback runs.
 */
package evbetra.app.speakerlouder90.audio;

import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.media.session.MediaController;
import android.media.session.MediaSessionManager;
import android.provider.Settings;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import evbetra.app.speakerlouder90.activities.MainActivity;
import evbetra.app.speakerlouder90.fragments.AdvanceBoostFragment;
import evbetra.app.speakerlouder90.service.NotificationListener;

import java.util.Iterator;
import java.util.List;

public final class MediaSessionUtilsKt {
  private static final boolean isNotificationListenerEnabled(AdvanceBoostFragment advanceBoostFragment) {
    Context context = advanceBoostFragment.getContext();
    String packageName;
    if (context != null) {
      packageName = context.getPackageName();
    } else {
      packageName = null;
    }

    context = advanceBoostFragment.getContext();
    ContentResolver resolver;
    if (context != null) {
      resolver = context.getContentResolver();
    } else {
      resolver = null;
    }

    // The setting holds enabled listener components as flattened names joined by colons. A match
    // on package name alone counts, whichever component of this app is listed.
    String flat = Settings.Secure.getString(resolver, "enabled_notification_listeners");
    if (!TextUtils.isEmpty(flat)) {
      Intrinsics.checkNotNullExpressionValue(flat, "flat");
      List<String> entries = StringsKt.split(flat, new String[]{":"}, false, 0);
      Iterator<String> iterator = entries.iterator();

      while(iterator.hasNext()) {
        String name = iterator.next();
        // Entries that cannot be parsed give null and are passed over.
        ComponentName componentName = ComponentName.unflattenFromString(name);
        if (componentName != null && TextUtils.equals(packageName, componentName.getPackageName())) {
          return true;
        }
      }
    }

    return false;
  }

  public static final void connectMediaController(AdvanceBoostFragment advanceBoostFragment, Function0<Unit> success) {
    Intrinsics.checkNotNullParameter(advanceBoostFragment, "$this$playerState");
    Intrinsics.checkNotNullParameter(success, "success");
    Context context = advanceBoostFragment.getContext();
    if (context != null) {
      // Set before the check so that getActiveSessions below can name this app's listener.
      advanceBoostFragment.setComponentName(new ComponentName(context, NotificationListener.class));
      if (isNotificationListenerEnabled(advanceBoostFragment)) {
        FragmentActivity activity = advanceBoostFragment.getActivity();
        if (!(activity instanceof MainActivity)) {
          activity = null;
        }

        MainActivity mainActivity = (MainActivity)activity;
        // Throws NullPointerException when the host activity is not a MainActivity.
        Intrinsics.checkNotNull(mainActivity);
        MediaSessionManager sessionManager = mainActivity.getMediaSessionManager();
        List<MediaController> controllers = sessionManager.getActiveSessions(advanceBoostFragment.getComponentName());
        Intrinsics.checkNotNullExpressionValue(controllers, "(activity as? MainActivi\u2026eSessions(componentsName)");
        // With no active session nothing is stored and success is not invoked; with several
        // sessions, only the first is used.
        if (controllers.size() > 0) {
          advanceBoostFragment.setMediaController(controllers.get(0));
          MediaController controller = advanceBoostFragment.getMediaController();
          if (controller != null) {
            controller.registerCallback(advanceBoostFragment.getMediaCallback());
          }

          controller = advanceBoostFragment.getMediaController();
          advanceBoostFragment.setTransportControls(controller != null ? controller.getTransportControls() : null);
          success.invoke();
        }
      } else {
        // A disabled listener ends here without touching the fragment's controller or calling
        // success.
        noop(advanceBoostFragment);
      }
    }
  }

  private static final void noop(AdvanceBoostFragment advanceBoostFragment) {
  }
}
