package com.nordavex.wifipicturebrowserpro.view;

import android.os.Bundle;
import android.preference.PreferenceActivity;

import com.nordavex.wifipicturebrowserpro.R;

/**
 * Edits the settings that IntentServer reads: pref_port, pref_buffer, pref_number and pref_zoom.
 */
public class SettingsActivity extends PreferenceActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences);
    }
}
