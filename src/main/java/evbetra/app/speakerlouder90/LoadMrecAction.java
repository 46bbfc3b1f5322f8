package evbetra.app.speakerlouder90;

import android.widget.RelativeLayout;

import com.vungle.warren.Vungle;

import e.n;
import e.t.c.j;

import evbetra.app.speakerlouder90.utils.VungleConfig;

/**
 * onReady action for initVungle. a() starts the MREC load for the layout captured here and returns
 * n.a.
 */
final class LoadMrecAction
  extends j
  implements e.t.b.a<n>
{

  final VungleAdManager manager;

  final RelativeLayout layout;

  LoadMrecAction(VungleAdManager manager, RelativeLayout layout)
  {
	  super(0);
    this.manager = manager;
    this.layout = layout;
  }


  @Override
  public n a()
  {
    loadAd();
    return n.a;
  }

  public final void loadAd()
  {
    MrecLoadListener listener = new MrecLoadListener(this);
    // The placement comes from VungleConfig; size and other options are set later in displayMrec.
    Vungle.loadAd(VungleConfig.settings.getMrecPlacementId(), listener);
  }
}
