package evbetra.app.speakerlouder90;

import android.widget.RelativeLayout;

import com.vungle.warren.Vungle;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

import evbetra.app.speakerlouder90.utils.VungleConfig;

/**
 * onReady action for initVungle. invoke() starts the MREC load for the layout captured here and returns
 * Unit.
 */
final class LoadMrecAction
  extends Lambda<Unit>
  implements Function0<Unit>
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
  public Unit invoke()
  {
    loadAd();
    return Unit.INSTANCE;
  }

  public final void loadAd()
  {
    MrecLoadListener listener = new MrecLoadListener(this);
    // The placement comes from VungleConfig; size and other options are set later in displayMrec.
    Vungle.loadAd(VungleConfig.settings.getMrecPlacementId(), listener);
  }
}
