/*
 * Settings screen. The activity swaps a SettingsFragment into its content view, and the fragment
 * inflates R.xml.options against the app_session preference file, the same name PrefsManager is
 * opened with elsewhere.
 */
package evbetra.app.speakerlouder90;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;

import evbetra.app.speakerlouder90.utils.PrefsManager;

public class Options
  extends PreferenceActivity
{
  public static int getNotificationMode(PrefsManager prefs)
  {
    // The value is read as a string and parsed, so text that is not an integer makes parseInt
    // throw NumberFormatException. For example, "0" returns 0, while "2" or "-1" fall back to 1.
    int mode = Integer.parseInt(prefs.getString("notification", "1"));
    if (mode != 0 && mode != 1)
    { // sanity check
      mode = 1;
    }
    return mode;
  }

  @SuppressWarnings("deprecation")
  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);

    FragmentTransaction ft = getFragmentManager().beginTransaction();
    Fragment f = new SettingsFragment();
    ft.replace(android.R.id.content, f).commit();
  }

  @Override
  public void onResume()
  {
    super.onResume();
  }

  @Override
  public void onStop()
  {
    super.onStop();
  }

  public static class SettingsFragment
    extends PreferenceFragment
  {
    @SuppressWarnings("deprecation")
	@Override
    public void onCreate(Bundle savedInstanceState)
    {
      super.onCreate(savedInstanceState);
      // This must be set before addPreferencesFromResource so the preferences bind to app_session
      // rather than the default file.
      getPreferenceManager().setSharedPreferencesName("app_session");
      addPreferencesFromResource(R.xml.options);
    }
  }
}
