package evbetra.app.speakerlouder90;

import android.widget.RelativeLayout;

import com.vungle.warren.AdConfig;
import com.vungle.warren.e_2;

import e.n;
import e.t.c.j;

import evbetra.app.speakerlouder90.utils.VungleConfig;

/**
 * onReady action for initVungle. a() starts the banner load for the layout captured here and
 * returns n.a.
 */
final class LoadBannerAction
  extends j
  implements e.t.b.a<n>
{

  final VungleAdManager manager;

  final RelativeLayout layout;

  LoadBannerAction(VungleAdManager manager, RelativeLayout layout)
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
    BannerLoadListener listener = new BannerLoadListener(this);
    // Loads the placement configured in VungleConfig, not an id from the caller; the listener then
    // displays the id it is given.
    e_2.d(VungleConfig.settings.getBannerPlacementId(), AdConfig.AdSize.BANNER, listener);
  }
}
