/*
 * Shows the wallpaper's preference screen, and points it at the shared preferences file named by
 * SnowWallpaper.SHARED_PREFS_NAME before loading R.xml.settings.
 */
package ralrevio.livewallpaper.lordkrishnalwp;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * The settings screen that xml/snow.xml names: it edits the preferences the engine reads.
 */
public class SnowWallpaperSettings extends PreferenceActivity {

	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		// This must come before addPreferencesFromResource, because the inflated preferences read
		// and write whatever file is named at that point.
		getPreferenceManager().setSharedPreferencesName(
				SnowWallpaper.SHARED_PREFS_NAME);
		addPreferencesFromResource(R.xml.settings);
	}
}
