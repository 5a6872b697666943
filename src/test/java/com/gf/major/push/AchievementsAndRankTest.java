/*
 * Drives the main screen's achievements and ranking buttons against the test server that Robo
 * starts before each test. The achievements test covers signing in before the achievements screen
 * opens and the per-minute count of played time. The ranking test checks that the list shows the
 * server's order and points after a game is deleted.
 */
package com.gf.major.push;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.ListView;

import androidx.preference.PreferenceManager;

import com.google.android.gms.games.AchievementsClient;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AchievementsAndRankTest {

    @Before
    public void startServer() throws Exception {
        Robo.server();
    }

    @Test
    public void achievementsSignInFirstAndCountThePlayedHours() {
        MainActivity main = MainActivityTest.launch();
        main.findViewById(R.id.achievements_btn_main_activity).performClick();
        Robo.idle();
        Intent signIn = shadowOf(main).getNextStartedActivityForResult().intent;
        // The click also starts a second activity besides the sign-in request; taking it here
        // clears the queue, so the later assertion sees only what follows the sign-in.
        shadowOf(main).getNextStartedActivity();
        // 59 minutes are stored so that the next counted minute completes an hour.
        PreferenceManager.getDefaultSharedPreferences(main).edit().putInt("SP_HOUR_GAME", 59).apply();
        shadowOf(main).receiveResult(signIn, Activity.RESULT_OK, new Intent());
        Robo.idleUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
        assertEquals(AchievementsClient.ACTION_SHOW_ACHIEVEMENTS, shadowOf(main).getNextStartedActivity().getAction());

        // One minute passes: the counter rolls from 59 over to 0, and the completed hour is
        // reported to both the one-hour and the five-hour achievements, which the next
        // achievements screen shows as increments of 1.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        assertEquals(0, PreferenceManager.getDefaultSharedPreferences(main).getInt("SP_HOUR_GAME", -1));
        main.findViewById(R.id.achievements_btn_main_activity).performClick();
        Robo.idleUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent achievements = shadowOf(main).getNextStartedActivity();
        assertEquals(1, achievements.getIntExtra(main.getString(R.string.achievement_you_played_for_1_hour), 0));
        assertEquals(1, achievements.getIntExtra(main.getString(R.string.achievement_you_played_for_5_hours), 0));

        // A minute without network is not counted, and the minutes after it are
        ConnectivityManager connectivity = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        shadowOf(connectivity).setActiveNetworkInfo(network);
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        assertEquals(1, PreferenceManager.getDefaultSharedPreferences(main).getInt("SP_HOUR_GAME", -1));
    }

    @Test
    public void leaderboardsListThePlayersRanking() throws Exception {
        String bob = Robo.login("Bob");
        Robo.login("Carol");
        Robo.post("CreateGameOnline", "idUser", bob, "tipo", "0");
        // The regex keeps only the idGame value from the active-games reply, so Bob's new game is
        // the one deleted; the test expects that to leave Carol at 1010 points and Bob at 990.
        Robo.post("DeleteGame", "idUser", bob, "idGame", Robo.post("GetGameActiveList", "idUser", bob).replaceAll(".*\"idGame\":\"([^\"]*)\".*", "$1"));

        RankActivity rank = Robo.startFromMenu(R.id.leaderboards_btn_main_activity, RankActivity.class).get();
        ListView list = rank.findViewById(R.id.list_rank);
        Robo.idleUntil(() -> list.getAdapter() != null);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("1. Carol - 1010", list.getAdapter().getItem(0));
        assertEquals("2. Bob - 990", list.getAdapter().getItem(1));
    }
}
