/*
 * Application subclass whose onCreate first records itself as the process-wide instance. It then
 * sets up crash reporting, OneSignal, the shared helpers and Firebase Remote Config, in that
 * order. initUtils builds the prefs store, the AdMob helper and a VungleAdManager, whose
 * constructor already starts SDK initialization. The remote-config listener copies three remote
 * values into DelayConfig and the apps list into those prefs. getInstance() and the getters return
 * null until onCreate has run.
 */
package evbetra.app.speakerlouder90;

import android.app.Application;
import android.util.Log;

import b.a.a.h.a.a_2;

import c.e.b.b.h.d_2;
import c.e.b.b.h.i_2;

import com.google.firebase.crashlytics.c_2;
import com.google.firebase.remoteconfig.g_2;
import com.google.firebase.remoteconfig.l;
import com.onesignal.g2;

import evbetra.app.speakerlouder90.utils.AdMobManager;
import evbetra.app.speakerlouder90.utils.DelayConfig;
import evbetra.app.speakerlouder90.utils.PrefsManager;

public final class LoudlyApp
  extends Application
{

  public static final Companion Companion;
  /**
   * Set in onCreate before any init step, so code that runs during initialization, such as
   * VungleAdManager.isPremium, can already find the application.
   */
  private static LoudlyApp instance;
  // true for release builds
  private static final boolean isRelease = "release".equals("release");
  private AdMobManager configManager;
  private PrefsManager prefs;
  private VungleAdManager adManager;

  static {
     Companion = new Companion();
  }

  public static final LoudlyApp getInstance()
  {
	return instance;
  }

  private final void initRemoteConfig()
  {
	logError("getFirebaseRemoteConfig", null);
	final g_2 remoteConfig = g_2.f();

	l.b_2 builder = new l.b_2();
	builder.d(3600L);
	l settings = builder.c();
	remoteConfig.q(settings);

	remoteConfig.r(R.xml.firebase_remote_config_defaults);

	i_2 task = remoteConfig.d();
	// Nothing in the listener branches on the task's result. Each time it runs, the three keys are
	// read and written into DelayConfig, and the logged flag is informational only.
	task.b(new d_2<Boolean>()
	{

	  @Override
	  public final void a(i_2<Boolean> task)
	  {
		  logError("getFirebaseRemoteConfig : addOnCompleteListener : isSuccessful = " + task.n() + " : remoteConfig.all = " + remoteConfig.e(), null);
		DelayConfig.INSTANCE.setFirstDelay(remoteConfig.h("ad_button_click"));
		DelayConfig.INSTANCE.setSecondDelay(remoteConfig.h("ad_screen_open"));
		String configTag = remoteConfig.i("floating_widget_apps");
		DelayConfig.INSTANCE.setConfigTag(configTag);
		PrefsManager prefs = LoudlyApp.this.getPrefs();
		// prefs is assigned by initUtils, which onCreate calls before initRemoteConfig. If prefs
		// is still null, the apps list is kept only in DelayConfig.
		if (prefs != null)
		{
		  prefs.putString("remote_config_apps_list", DelayConfig.INSTANCE.getConfigTag());
		}

		  LoudlyApp loudlyApp = LoudlyApp.this;

		  StringBuilder sb = new StringBuilder();
		sb.append("FirebaseRemoteConfig : new values");
		sb.append(" : ad_button_click = ");
		sb.append(DelayConfig.INSTANCE.getFirstDelay());
		sb.append(" : ad_screen_open = ");
		sb.append(DelayConfig.INSTANCE.getSecondDelay());
		sb.append(" : floating_widget_apps = ");
		sb.append(DelayConfig.INSTANCE.getConfigTag());
		String msg = sb.toString();
		loudlyApp.logError(msg, null);
	  }
	});
  }

  private void initCrashlytics()
  {
	logError("initCustomCrash", null);
	a_2 crashlytics = a_2.c();

	crashlytics.b(0);

	crashlytics.d(isRelease);

	crashlytics.e(true);

	crashlytics.a();
  }

  private void initStub()
  {
  }

  private void initOneSignal()
  {
	logError("initOnesignal", null);
	g2.p1(g2.x.VERBOSE, g2.x.NONE);
	g2.A0(this);
	g2.m1("YOUR_ONESIGNAL_APP_ID");
  }

  private void initUtils()
  {
	logError("initUtils", null);
	// second argument is the default file
	prefs = PrefsManager.factory.getOrCreate(this, "app_session");
	configManager = AdMobManager.Companion.getInstance();
	// Creating the manager here starts Vungle initialization with no pending action, using this
	// Application as the context.
	adManager = new VungleAdManager(this);
  }

  public final AdMobManager getConfigManager()
  {
	return this.configManager;
  }

  public final PrefsManager getPrefs()
  {
	return this.prefs;
  }

  public final VungleAdManager getAdManager()
  {
	return this.adManager;
  }

  @Override
  public void onCreate()
  {
	  logError("onCreate", null);
	super.onCreate();
	instance = this;
	initCrashlytics();
	initOneSignal();
	initUtils();
	initStub();
	initRemoteConfig();
  }

  private final void logError(String message, Throwable exception)
  {
	// Each message goes to Logcat at error level whatever its severity. The same text, prefixed
	// with E/LoudlyApp:, is also passed to c_2.a().c.
	Log.e("LoudlyApp", message, exception);
	c_2.a().c("E/LoudlyApp: " + message);
  }

  public static final class Companion
  {

	private Companion()
	{
	}

	public final LoudlyApp getInstance()
	{
	  return LoudlyApp.getInstance();
	}
  }
}
