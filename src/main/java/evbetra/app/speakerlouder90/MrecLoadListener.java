/*
 * Listener that LoadMrecAction hands to Vungle.loadAd. Its a() logs the id and the exception
 * message. Its b() logs the id, then passes it with the captured layout to
 * VungleAdManager.showMrec.
 */
package evbetra.app.speakerlouder90;

import com.vungle.warren.m;

public final class MrecLoadListener
  implements m
{

  final LoadMrecAction action;

  MrecLoadListener(LoadMrecAction action)
  {
    this.action = action;
  }

  @Override
  public void a(String placementReferenceId, com.vungle.warren.error.a exception)
  {
	StringBuilder append = new StringBuilder().append("loadMREC : onError : placementReferenceId = ");
    // A null exception is logged as the text null rather than dereferenced.
    action.manager.logError(append.append(placementReferenceId).append(" : exception = ").append(exception != null ? exception.getMessage() : null).toString(), exception);
  }

  @Override
  public void b(String placementReferenceId)
  {
  VungleAdManager.logMessage(action.manager, "loadMREC : onAdLoad : placementReferenceId = " + placementReferenceId, null, 2, null);
    VungleAdManager.showMrec(action.manager, placementReferenceId, action.layout);
  }
}
