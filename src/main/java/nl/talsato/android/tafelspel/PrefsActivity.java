package nl.talsato.android.tafelspel;

import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * The settings screen. It hands back RESULT_SETTINGS when it closes, so MainActivity shows the
 * settings.
 */
public class PrefsActivity extends PreferenceActivity {

	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.settings);
		setResult(MainActivity.RESULT_SETTINGS, new Intent());
	}
}
