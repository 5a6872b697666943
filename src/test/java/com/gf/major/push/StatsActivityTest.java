/*
 * Robolectric test of the statistics screen. It seeds per-difficulty win, draw and loss counters
 * in the default shared preferences, checks the counts and the success rate in each header, then
 * confirms a reset and checks that the screen and stored values read zero.
 */
package com.gf.major.push;

import static org.junit.Assert.assertEquals;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class StatsActivityTest {

    private static String text(StatsActivity stats, int id) {
        return ((TextView) stats.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheCountsAndRatesAndResetZeroesThem() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        // The counters are stored before setup() so that the screen reads them as it is created.
        // Keys not set here, such as the hard level's wins, read as zero.
        prefs.edit().putInt("cpuWinStat1", 2).putInt("cpuDrawStat1", 1).putInt("cpuLoseStat1", 1).putInt("cpuLoseStat3", 4).apply();
        ActivityController<StatsActivity> controller = Robolectric.buildActivity(StatsActivity.class).setup();
        StatsActivity stats = controller.get();
        assertEquals("2", text(stats, R.id.cpu_win1));
        assertEquals("1", text(stats, R.id.cpu_draw1));
        assertEquals("4", text(stats, R.id.cpu_lose3));
        // With 2 wins, 1 draw and 1 loss on the easy level the header shows 62. The hard level,
        // with only 4 losses, shows 0.
        assertEquals(stats.getString(R.string.title_activity_gamecpu_easy) + " - 62" + stats.getString(R.string.stats_success), text(stats, R.id.header_cpu_easy));
        assertEquals(stats.getString(R.string.title_activity_gamecpu_hard) + " - 0" + stats.getString(R.string.stats_success), text(stats, R.id.header_cpu_hard));

        stats.findViewById(R.id.btn_reset).performClick();
        // Reset first asks for confirmation; only the positive button is pressed here, and idle()
        // runs what the click posts.
        Robo.clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        // The activity is taken from the controller again so that the checks read whatever
        // instance is current after the reset.
        stats = controller.get();
        assertEquals("0", text(stats, R.id.cpu_win1));
        assertEquals("0", text(stats, R.id.cpu_lose3));
        // The -1 default tells a stored zero apart from a key that was removed.
        assertEquals(0, prefs.getInt("cpuDrawStat1", -1));
    }
}
