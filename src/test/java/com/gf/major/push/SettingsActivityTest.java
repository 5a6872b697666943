/*
 * Robolectric tests of the settings screen. The first test opens settings from a local game's menu
 * and picks Italian. It then checks that the paused game comes back as a new activity with an
 * Italian locale, and that the paused main menu comes back with Italian button labels. The second
 * test checks that the statistics entry starts StatsActivity and that the effects and touch
 * entries are present.
 */
package com.gf.major.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.widget.Button;

import androidx.preference.ListPreference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    /**
     * The preference fragment is looked up by the content container id, so this cast fails if the
     * settings screen places its fragment anywhere else.
     */
    private static PreferenceFragmentCompat fragment(SettingsActivity settings) {
        return (PreferenceFragmentCompat) settings.getSupportFragmentManager().findFragmentById(android.R.id.content);
    }

    @Test
    public void choosingItalianInTheGameMenuRecreatesTheGameAndRefreshesTheMenu() {
        ActivityController<MainActivity> main = MainActivityTest.launchController();
        main.get().findViewById(R.id.local_play_btn_main_activity).performClick();
        ActivityController<GameLocalActivity> game = Robolectric.buildActivity(GameLocalActivity.class,
                shadowOf(main.get()).getNextStartedActivity()).setup();
        // The menu and later the game are paused while settings shows, so their resume() calls
        // further on are real returns to the foreground, as after leaving settings.
        main.pause();
        game.get().onOptionsItemSelected(new RoboMenuItem(R.id.action_settings));
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class,
                shadowOf(game.get()).getNextStartedActivity()).setup().get();
        game.pause();

        ((ListPreference) fragment(settings).findPreference("languageKey")).setValue("it");
        Robo.idle();

        // A recreate swaps the instance the controller holds, so a different object after resume
        // proves the game was rebuilt and not only resumed.
        GameLocalActivity before = game.get();
        game.resume();
        Robo.idle();
        assertTrue(game.get() != before);
        assertEquals("it", game.get().getResources().getConfiguration().getLocales().get(0).getLanguage());

        main.resume();
        assertEquals("Gioco locale", ((Button) main.get().findViewById(R.id.local_play_btn_main_activity)).getText().toString());
        assertEquals("Gioca contro la CPU", ((Button) main.get().findViewById(R.id.cpu_play_btn_main_activity)).getText().toString());
        assertEquals("Gioco online", ((Button) main.get().findViewById(R.id.online_play_btn_main_activity)).getText().toString());
    }

    @Test
    public void theStatisticsEntryOpensTheStatistics() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        PreferenceFragmentCompat fragment = fragment(settings);
        // The intent that the entry's click starts is read back from the shadow's queue, not
        // actually launched.
        fragment.findPreference("statsKey").performClick();
        assertEquals(StatsActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(settings);
        // With true as the default, this passes both when the effects setting was never stored and
        // when it is stored as true.
        assertTrue(prefs.getBoolean("effectsKey", true));
        assertTrue(fragment.findPreference("effectsKey") != null && fragment.findPreference("touchKey") != null);
    }
}
