/*
 * Shows the settings screen, built from the preferences XML inside a custom layout, and makes the
 * "ChangeTheme" entry open the theme picker in place of this screen.
 */
package com.quavavex.shoppinglist;

import android.content.Intent;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.view.Window;

public class SettingsActivity extends PreferenceActivity {
    String fileName="";

        @Override
        protected void onCreate(Bundle savedInstanceState)
        {
        	// Window features must be requested before any content is set, so this call comes
        	// first; calling it after setContentView throws.
        	getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.preferences);
            
            setContentView(R.layout.pref);
            
            // findPreference returns null when no preference has this key, which would make the
            // next line throw.
            Preference atbPref = findPreference("ChangeTheme");
            
            atbPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                                                    @Override
                                                    public boolean onPreferenceClick(Preference p) {
                                                		// finish only marks this screen to close, so the
                                                		// launch below still runs, and going back from the
                                                		// picker skips this screen.
                                                		SettingsActivity.this.finish();
                                                		Intent intent = new Intent(getApplicationContext(), PickThemeActivity.class);
                                                		SettingsActivity.this.startActivity(intent);
                                                        return true;
                                                    }
                                                 }); 
        }
}
