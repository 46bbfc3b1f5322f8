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
  /**
   * True only when the secure setting of enabled notification listeners holds a component from
   * this app's package. Entries are colon-separated flattened component names, and entries that
   * fail to unflatten are skipped.
   */
  private static final boolean isNotificationListenerEnabled(AdvanceBoostFragment $this$isNotificationListenerEnabled) {
    Context context = $this$isNotificationListenerEnabled.getContext();
    String packageName;
    if (context != null) {
      packageName = context.getPackageName();
    } else {
      packageName = null;
    }

    context = $this$isNotificationListenerEnabled.getContext();
    ContentResolver resolver;
    if (context != null) {
      resolver = context.getContentResolver();
    } else {
      resolver = null;
    }

    String flat = Settings.Secure.getString(resolver, "enabled_notification_listeners");
    if (!TextUtils.isEmpty(flat)) {
      Intrinsics.checkNotNullExpressionValue(flat, "flat");
      List<String> entries = StringsKt.split(flat, new String[]{":"}, false, 0);
      Iterator<String> iterator = entries.iterator();

      while(iterator.hasNext()) {
        String name = iterator.next();
        ComponentName componentName = ComponentName.unflattenFromString(name);
        if (componentName != null && TextUtils.equals(packageName, componentName.getPackageName())) {
          return true;
        }
      }
    }

    return false;
  }

  /**
   * Attaches to the first active media session, which needs this app enabled as a notification
   * listener. success runs only when at least one session exists. Without a context or listener
   * access, nothing is attached.
   */
  public static final void connectMediaController(AdvanceBoostFragment $this$playerState, Function0<Unit> success) {
    Intrinsics.checkNotNullParameter($this$playerState, "$this$playerState");
    Intrinsics.checkNotNullParameter(success, "success");
    Context context = $this$playerState.getContext();
    if (context != null) {
      // Stored before the check because getActiveSessions below is queried with this component
      // name.
      $this$playerState.setComponentName(new ComponentName(context, NotificationListener.class));
      if (isNotificationListenerEnabled($this$playerState)) {
        // The hosting activity is expected to be a MainActivity, since its MediaSessionManager is
        // used.
        FragmentActivity activity = $this$playerState.getActivity();
        if (!(activity instanceof MainActivity)) {
          activity = null;
        }

        MainActivity mainActivity = (MainActivity)activity;
        Intrinsics.checkNotNull(mainActivity);
        MediaSessionManager sessionManager = mainActivity.getMediaSessionManager();
        List<MediaController> controllers = sessionManager.getActiveSessions($this$playerState.getComponentName());
        Intrinsics.checkNotNullExpressionValue(controllers, "(activity as? MainActivi\u2026eSessions(componentsName)");
        if (controllers.size() > 0) {
          $this$playerState.setMediaController(controllers.get(0));
          MediaController controller = $this$playerState.getMediaController();
          if (controller != null) {
            controller.registerCallback($this$playerState.getMediaCallback());
          }

          controller = $this$playerState.getMediaController();
          $this$playerState.setTransportControls(controller != null ? controller.getTransportControls() : null);
          success.invoke();
        }
      } else {
        noop($this$playerState);
      }
    }
  }

  private static final void noop(AdvanceBoostFragment $this$noop) {
  }
}
