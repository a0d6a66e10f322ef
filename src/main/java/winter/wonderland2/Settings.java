/*
 * Settings screen built from R.xml.appsettings, with its values stored in the preferences file
 * named by Wallpaper.SHARED_PREFS_NAME.
 */
package winter.wonderland2;

import android.os.Bundle;
import android.preference.PreferenceActivity;

public class Settings extends PreferenceActivity {

	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);

		// Must come before addPreferencesFromResource so the preferences bind to that file.
		getPreferenceManager().setSharedPreferencesName(
				Wallpaper.SHARED_PREFS_NAME);
		addPreferencesFromResource(R.xml.appsettings);
	}
}
