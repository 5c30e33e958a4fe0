package com.veldetra.sleepyalarm.Preferences;

import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.preference.PreferenceFragmentCompat;

import com.veldetra.sleepyalarm.R;

/**
 * Settings page of MainActivity: theme (theme_mode), temperature scale (pref_temperature_scale)
 * and the entry to HolidaysPreferencesActivity (an intent in the XML).
 */
public class SettingsFragment extends PreferenceFragmentCompat implements SharedPreferences.OnSharedPreferenceChangeListener {

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        setPreferencesFromResource(R.xml.preferences_settings, rootKey);
    }

    @Override
    public void onResume() {
        super.onResume();
        getPreferenceManager().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onPause() {
        getPreferenceManager().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
        super.onPause();
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Runs once the new theme is stored, so the re-created activity reads it in onCreate.
        if ("theme_mode".equals(key)) {
            getActivity().recreate();
        }
    }
}
