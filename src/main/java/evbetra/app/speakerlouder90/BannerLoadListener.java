/*
 * Listener that LoadBannerAction hands to e_2.d. It reaches the owning VungleAdManager and the
 * target layout only through the captured action. Its a() logs the id and the exception message.
 * Its b() logs the id, then passes it with the layout to VungleAdManager.showBanner.
 */
package evbetra.app.speakerlouder90;

import com.vungle.warren.m;

public final class BannerLoadListener
  implements m
{
  final LoadBannerAction action;

  BannerLoadListener(LoadBannerAction action)
  {
    this.action = action;
  }

  @Override
  public void a(String placementReferenceId, com.vungle.warren.error.a exception)
  {
    VungleAdManager manager = action.manager;
	StringBuilder append = new StringBuilder().append("loadBanner : onError : placementReferenceId = ");
    // The exception may be null, so its message is read only when present, while the raw exception
    // is still passed on for the stack trace.
    manager.logError(append.append(placementReferenceId).append(" : exception = ").append(exception != null ? exception.getMessage() : null).toString(), exception);
  }

  @Override
  public void b(String placementReferenceId)
  {
    VungleAdManager.logMessage(action.manager, "loadBanner : onAdLoad : placementReferenceId = " + placementReferenceId, null, 2, null);
    VungleAdManager.showBanner(action.manager, placementReferenceId, action.layout);
  }
}
