/*
 * Opens the Settings activity and checks its screen lists seven preferences, each found by key.
 * Choosing the first "snowflakecount" entry must be stored in the "appsettings" file under that
 * key.
 */
package winter.wonderland2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Context;
import android.preference.ListPreference;
import android.preference.PreferenceScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	@Test
	public void ListsThePreferencesAndStoresAChoiceInAppsettings() {
		Settings settings = Robolectric.setupActivity(Settings.class);
		PreferenceScreen screen = settings.getPreferenceScreen();

		assertEquals(7, screen.getPreferenceCount());
		for (String key : new String[] { "snowflakecount", "twinklecount", "performance",
				"slideduration", "snow", "twinkle", "fps" })
			assertNotNull(key, screen.findPreference(key));

		ListPreference flakes = (ListPreference) screen.findPreference("snowflakecount");
		// The assertion below reads the value back from "appsettings", so the screen must store
		// its values in that file.
		flakes.setValue(flakes.getEntryValues()[0].toString());

		assertEquals(flakes.getEntryValues()[0].toString(), settings
				.getSharedPreferences("appsettings", Context.MODE_PRIVATE)
				.getString("snowflakecount", null));
	}
}
