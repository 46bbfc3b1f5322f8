/*
 * Places Vungle banner and MREC ads into caller-supplied RelativeLayouts unless the premiumpass
 * preference is true. A request goes loadBanner or loadMrec, then shouldLoad, then initVungle with
 * a LoadBannerAction or LoadMrecAction. The action runs at once if the SDK is initialized, or
 * later from the init callback. It loads the placement with a listener that calls back through
 * showBanner or showMrec into displayBanner or displayMrec, which recheck premium and add the ad
 * view to the layout. Some callbacks of the shown ad empty the layout, and destroyBanners or
 * destroyMrecs call l() or f() on ad views still attached.
 */
package evbetra.app.speakerlouder90;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.core.view.ViewGroupKt;

import com.google.firebase.crashlytics.c_2;
import com.vungle.warren.AdConfig;
import com.vungle.warren.Vungle;
import com.vungle.warren.e_2;
import com.vungle.warren.k;
import com.vungle.warren.p;
import com.vungle.warren.x;
import com.vungle.warren.z;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import evbetra.app.speakerlouder90.utils.PrefsManager;
import evbetra.app.speakerlouder90.utils.VungleConfig;

import java.util.Iterator;

public final class VungleAdManager
{

  /**
   * The constructor only starts SDK initialization with no follow-up action, so later loads may
   * find Vungle already initialized and run their action immediately.
   */
  public VungleAdManager(Context context)
  {
	initVungle(context, null);
  }

  /**
   * Static entry points that let the load listeners, which hold only the manager, reach the
   * private display methods.
   */
  public static final void showBanner(final VungleAdManager manager,
                                      final String placementReferenceId,
                                      final RelativeLayout layout)
  {
    manager.displayBanner(placementReferenceId, layout);
  }

  public static final void showMrec(final VungleAdManager manager,
                                    final String placementReferenceId,
                                    final RelativeLayout layout)
  {
    manager.displayMrec(placementReferenceId, layout);
  }

  private void displayBanner(final String placementReferenceId, final RelativeLayout layout)
  {
    logMessage(VungleAdManager.this, "displayBanner : placementReferenceId = " + placementReferenceId, null, 2, null);
    // Premium is checked again here because the flag may have changed between the load request and
    // this callback.
    if (isPremium())
    {
      return;
    }

    p banner = new p()
    {

      @Override
      public void a(String placementReferenceId, com.vungle.warren.error.a exception)
      {
        String msg = "displayBanner : onError : id = " + placementReferenceId +
                     " : exception = " + (exception != null ? exception.getMessage() : null);
        logError(msg, exception);
      }

      @Override
      public void e(String id, boolean completed, boolean isCTAClicked)
      {
        String msg = "displayBanner : onAdEnd : id = " + id +
                     " : completed = " + completed +
                     " : isCTAClicked = " + isCTAClicked;
        logMessage(VungleAdManager.this, msg, null, 2, null);
        // The layout may be null, and every layout access in these callbacks is guarded for that.
        if (layout != null)
        {
          layout.removeAllViews();
        }
      }

      @Override
      public void c(String id)
      {
        String msg = "displayBanner : onAdStart : id = " + id;
        logMessage(VungleAdManager.this, msg, null, 2, null);
      }

      @Override
      public void h(String id)
      {
        String msg = "displayBanner : onAdEnd : id = " + id;
        logMessage(VungleAdManager.this, msg, null, 2, null);
		if (layout != null)
        {
          layout.removeAllViews();
        }
      }

      @Override
      public void b(String id)
      {
        String msg = "displayBanner : onAdViewed : id = " + id;
        logMessage(VungleAdManager.this, msg, null, 2, null);
      }

      @Override
      public void f(String id)
      {
        String msg = "displayBanner : onAdRewarded : id = " + id;
        logMessage(VungleAdManager.this, msg, null, 2, null);
      }

      @Override
      public void g(String id)
      {
        String msg = "displayBanner : onAdLeftApplication : id = " + id;
        logMessage(VungleAdManager.this, msg, null, 2, null);
      }

      @Override
      public void d(String id)
      {
        String msg = "displayBanner : onAdClick : id = " + id;
        logMessage(VungleAdManager.this, msg, null, 2, null);
      }
    };
    // String.valueOf turns a null id into the text "null" instead of throwing, so the calls below
    // always receive a non-null string.
    String placementId = String.valueOf(placementReferenceId);
    AdConfig.AdSize size = AdConfig.AdSize.BANNER;
    // The view is created and attached only when e_2.b returns true for this id at BANNER size.
    // Otherwise nothing is added and the listener above is never handed over.
    if (e_2.b(placementId, size))
    {
      x bannerView = e_2.c(String.valueOf(placementReferenceId),
                           size,
                           banner);
      // A null view from e_2.c or a null layout leaves the screen unchanged, and nothing is
      // logged.
      if (bannerView != null && layout != null)
      {
        layout.addView(bannerView);
      }
    }
  }

  private void displayMrec(final String placementReferenceId, final RelativeLayout layout)
  {
    // Stays null when the native ad or its view is missing, which skips the show step at the end.
    View nativeAdBody = null;
    logMessage(VungleAdManager.this, "displayMREC", null, 2, null);

    if (isPremium())
    {
      return;
    }

    AdConfig adConfig = new AdConfig();
    adConfig.e(AdConfig.AdSize.VUNGLE_MREC);
    adConfig.f(true);

    p recAd = new p()
    {

      @Override
      public void a(String placementReferenceId, com.vungle.warren.error.a exception)
      {
        String msg = "displayMREC : onError : id = " + placementReferenceId +
                     " : exception = " + (exception != null ? exception.getMessage() : null);
        logError(msg, exception);
      }

      @Override
      public void d(String id)
      {
        String msg = "displayMREC : onAdClick : id = " + id;
        logMessage(VungleAdManager.this, msg, null, 2, null);
      }

      @Override
      public void c(String id)
      {
        String msg = "displayMREC : onAdStart : id = " + id;
        logMessage(VungleAdManager.this, msg, null, 2, null);
      }

      @Override
      public void g(String id)
      {
        String msg = "displayMREC : onAdLeftApplication : id = " + id;
        logMessage(VungleAdManager.this, msg, null, 2, null);
      }

      @Override
      public void b(String id)
      {
        String msg = "displayMREC : onAdViewed : id = " + id;
        logMessage(VungleAdManager.this, msg, null, 2, null);
      }

      @Override
      public void f(String id)
      {
        String msg = "displayMREC : onAdRewarded : id = " + id;
        logMessage(VungleAdManager.this, msg, null, 2, null);
      }

      @Override
      public void e(String id, boolean completed, boolean isCTAClicked)
      {
        String msg = "displayMREC : onAdEnd : id = " + id +
                     " : completed = " + completed +
                     " : isCTAClicked = " + isCTAClicked;
        logMessage(VungleAdManager.this, msg, null, 2, null);
        // Unlike the banner, the MREC container is hidden as well as emptied. It becomes visible
        // again only when a new ad view is added below.
        if (layout != null)
        {
          layout.setVisibility(View.GONE);
        }
        if (layout != null)
        {
          layout.removeAllViews();
        }
      }

      @Override
      public void h(String id)
      {
        String msg = "displayMREC : onAdEnd : id = " + id;
        logMessage(VungleAdManager.this, msg, null, 2, null);
        if (layout != null)
        {
          layout.setVisibility(View.GONE);
        }
        if (layout != null)
        {
          layout.removeAllViews();
        }
      }
    };

    z nativeAd = Vungle.getNativeAd(String.valueOf(placementReferenceId),
                                    adConfig, recAd);

    if (nativeAd != null)
    {
      nativeAdBody = nativeAd.e();
    }

    // The layout is made visible only when there is a view to add, so an empty container keeps
    // whatever visibility it had.
    if (nativeAdBody != null)
    {
      if (layout != null)
      {
        layout.setVisibility(View.VISIBLE);
      }
      if (layout != null)
      {
        layout.addView(nativeAdBody);
      }
    }
  }

  private void initVungle(final Context context, final Function0<Unit> onReady)
  {
    logMessage(VungleAdManager.this, "init : isInitialized = " + Vungle.isInitialized(), null, 2, null);
    // When Vungle is already initialized, the action runs synchronously on the caller's thread.
    // Otherwise it waits for the init callback.
    if (Vungle.isInitialized())
    {
      if (onReady != null)
      {
        onReady.invoke();
      }
    }
    else
    {
      String appId = VungleConfig.settings.getAppId();
      Vungle.init(appId,
                  context,
                  new k()
                  {
                    @Override
                    public void a()
                    {
                      logMessage(VungleAdManager.this, "init : onSuccess", null, 2, null);
                      // onReady runs only from this path. If b() runs instead, the error is logged
                      // and the pending load is dropped without a retry.
                      if (onReady != null)
                      {
                        onReady.invoke();
                      }
                    }

                    @Override
                    public void b(com.vungle.warren.error.a exception)
                    {
                      String msg = "init : onError : exception = " + (exception != null ? exception.getMessage() : null);
                      logError(msg, exception);
                    }

                    @Override
                    public void c(String placementId)
                    {
                      String msg = "init : onAutoCacheAdAvailable : placementId = " + placementId;
                      logMessage(VungleAdManager.this, msg, null, 2, null);
                    }
                  });
    }
  }

  private boolean isPremium()
  {
    // A missing application or prefs leaves premium null, and Boolean.TRUE.equals(null) is false,
    // so ads are shown by default.
    LoudlyApp instance = LoudlyApp.Companion.getInstance();
    PrefsManager preM = null;
    if (instance != null)
    {
      preM = instance.getPrefs();
    }
    Boolean premium = null;
    if (preM != null)
    {
      premium = preM.getBoolean("premiumpass", false);
    }
    String msg = "isPremium : premium = " + premium;
    logMessage(this, msg, null, 2, null);
    return Boolean.TRUE.equals(premium);
  }

  /**
   * Every caller here passes mask 2, which clears thr, so messages logged through this helper
   * never carry a stack trace. The last argument is ignored.
   */
  public static void logMessage(
    VungleAdManager manager, String msg,
    Throwable thr, int mask,
    Object o)
  {
    if ((mask & 2) != 0)
    {
      thr = null;
    }
    manager.logError(msg, thr);
  }

  private boolean shouldLoad()
  {
    LoudlyApp app = LoudlyApp.Companion.getInstance();
    PrefsManager prefs = null;
    if (app != null)
    {
      prefs = app.getPrefs();
    }
    // Defaults to loading when the app or prefs are unavailable, and only a stored premiumpass of
    // true blocks it. The logged value is this returned load flag.
    boolean load = true;
    if (prefs != null && prefs.getBoolean("premiumpass", false))
    {
      load = false;
    }
    logMessage(this, "shouldLoad : premium = " + load, null, 2, null);
    return load;
  }

  /**
   * Walks the layout's direct children and calls l() on each x view. Other children are skipped,
   * and a null layout does nothing.
   */
  public final void destroyBanners(RelativeLayout layout)
  {
    if (layout != null)
    {
      kotlin.sequences.Sequence<View> children = ViewGroupKt.getChildren(layout);
      if (children != null)
      {
        Iterator<View> iterator2 = children.iterator();
        while (iterator2.hasNext())
        {
          View it = iterator2.next();
          if (it instanceof x)
          {
            ((x) it).l();
          }
        }
      }
    }
  }

  /**
   * Same walk as destroyBanners, but calls f() on each z child.
   */
  public final void destroyMrecs(RelativeLayout layout)
  {
    if (layout != null)
    {
      kotlin.sequences.Sequence<View> children = ViewGroupKt.getChildren(layout);
      if (children != null)
      {
        Iterator<View> iterator2 = children.iterator();
        while (iterator2.hasNext())
        {
          View it = iterator2.next();
          if (it instanceof z)
          {
            ((z) it).f();
          }
        }
      }
    }
  }

  public final void loadBanner(final Context context, final RelativeLayout layout)
  {
    logMessage(VungleAdManager.this, "loadBanner", null, 2, null);
    // The premium check comes before initialization, so for a premium user this call never reaches
    // initVungle.
    if (!shouldLoad())
    {
      return;
    }

    initVungle(context, new LoadBannerAction(VungleAdManager.this, layout));
  }

  public final void loadMrec(Context context, final RelativeLayout layout)
  {
    logMessage(VungleAdManager.this, "loadMREC", null, 2, null);
    if (!shouldLoad())
    {
      return;
    }

    initVungle(context, new LoadMrecAction(VungleAdManager.this, layout));
  }

  public final void logError(String message, Throwable exception)
  {
	// Every message is logged at error level under the VungleAdManager tag, and also passed to
	// c_2.a().c with an E/VungleAdManager: prefix.
	Log.e("VungleAdManager", message, exception);
	c_2.a().c("E/VungleAdManager: " + message);
  }

}
