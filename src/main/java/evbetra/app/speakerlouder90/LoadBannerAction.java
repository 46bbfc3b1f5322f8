/*
 * Deferred banner load. VungleAdManager.loadBanner passes an instance to initVungle, and invoke()
 * runs once the SDK is ready. loadAd then calls e_2.d for the configured banner placement at
 * BANNER size, with a BannerLoadListener that sees this action's manager and layout.
 */
package evbetra.app.speakerlouder90;

import android.widget.RelativeLayout;

import com.vungle.warren.AdConfig;
import com.vungle.warren.e_2;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

import evbetra.app.speakerlouder90.utils.VungleConfig;

/**
 * onReady action for initVungle. invoke() starts the banner load for the layout captured here and
 * returns Unit.
 */
final class LoadBannerAction
  extends Lambda<Unit>
  implements Function0<Unit>
{

  final VungleAdManager manager;

  final RelativeLayout layout;

  LoadBannerAction(VungleAdManager manager, RelativeLayout layout)
  {
	  // super(0) gives the Kotlin Lambda its arity of zero parameters, which matches Function0.
	  super(0);
    this.manager = manager;
    this.layout = layout;
  }

  @Override
  public Unit invoke()
  {
    loadAd();
    return Unit.INSTANCE;
  }
  public final void loadAd()
  {
    BannerLoadListener listener = new BannerLoadListener(this);
    e_2.d(VungleConfig.settings.getBannerPlacementId(), AdConfig.AdSize.BANNER, listener);
  }
}
