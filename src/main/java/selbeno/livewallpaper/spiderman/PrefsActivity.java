/*
 * Shows the app's settings screen, filled from the preference entries in the prefs resource.
 */
package selbeno.livewallpaper.spiderman;

import android.os.Bundle;
import android.preference.PreferenceActivity;

public class PrefsActivity extends PreferenceActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.layout.prefs);
	}
}
