/*
 * Hosts the preference screen and reacts only to a change of the language preference, and only
 * while the screen is in the foreground. That change raises both static flags for the main and
 * game screens, switches the application's resources to the new locale and recreates this screen
 * so its own texts follow.
 */
package com.gf.major.push;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;

import com.gf.major.push.Utility.Constants;
import com.gf.major.push.Utility.Functions;
import com.gf.major.push.Utility.LanguageUtil;

/**
 * Settings: language, sound effects, vibration, and the entry that opens the statistics.
 */
public class SettingsActivity extends AppCompatActivity implements SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * Set when the language changes; MainActivity.onResume refreshes its texts and
     * GameActivityBase.onResume recreates the game screen, each clearing its flag.
     */
    public static boolean lang_changed_main = false;
    public static boolean lang_changed_game = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On a recreate the fragment manager restores the existing fragment itself, so adding
        // another here would stack two copies.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(android.R.id.content, new SettingsFragment())
                    .commit();
        }
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        setTitle(R.string.title_activity_settings);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with the unregister in onPause, so the listener is active only while this screen
        // is in front and is not left attached once the screen goes away.
        PreferenceManager.getDefaultSharedPreferences(this).registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        PreferenceManager.getDefaultSharedPreferences(this).unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Every other key is ignored here.
        if (Constants.SPLanguageKey.equals(key)) {
            lang_changed_main = true;
            lang_changed_game = true;
            LanguageUtil.changeLanguageType(getApplicationContext(), Functions.getLocale(this, sharedPreferences));
            // Recreating runs attachBaseContext again, which wraps the new base context through
            // Functions.getLocaleContext.
            recreate();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(Functions.getLocaleContext(newBase));
    }

    public static class SettingsFragment extends PreferenceFragmentCompat {
        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
            // Builds the whole preference list from the preferences XML resource.
            setPreferencesFromResource(R.xml.preferences, rootKey);
        }
    }
}
