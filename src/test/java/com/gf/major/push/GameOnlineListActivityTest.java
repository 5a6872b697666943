/*
 * Robolectric tests cover the online games list: signing in, creating games, the order of games,
 * surrendering, the summary of ended games, server refusals, a lost connection and the countdown
 * in each row. Each test starts from the server that Robo sets up. The activity is driven through
 * its new-game button and options menu, while other users log in and act through direct posts to
 * the server. The list changes only after the server replies, so assertions wait with
 * Robo.idleUntil on the adapter's count or a dialog's title. Some tests swap in a fake server that
 * answers by call name, to reach replies the real server does not give.
 */
package com.gf.major.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.view.menu.MenuBuilder;

import java.time.Duration;
import java.util.concurrent.locks.LockSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GameOnlineListActivityTest {

    @Before
    public void startServer() throws Exception {
        Robo.server();
    }

    private static ListView list(GameOnlineListActivity activity) {
        return activity.findViewById(R.id.list_online_game_activity);
    }

    /**
     * Builds the row straight from the adapter, so the opponent's name can be read even for a row
     * the ListView has not laid out.
     */
    private static String opponent(GameOnlineListActivity activity, int position) {
        ListView listView = list(activity);
        View row = listView.getAdapter().getView(position, null, listView);
        return ((TextView) row.findViewById(R.id.name_opponent_list_online_game)).getText().toString();
    }

    private static void newGame(GameOnlineListActivity activity) {
        activity.findViewById(R.id.new_online_game_activity).performClick();
    }

    @Test
    public void signingInShowsNoGamesThenANewGameAgainstAnotherUser() throws Exception {
        GameOnlineListActivity activity = Robo.signInAndOpenList().get();
        assertNotNull(Robo.idUser(activity));
        // With no games yet, the placeholder for no active games is visible.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.noactive_online_game_activity).getVisibility());

        newGame(activity);
        // With no other user logged in, asking for a new game brings up the NOUSER dialog.
        Robo.idleUntil(() -> Robo.dialogTitle().equals(activity.getString(R.string.new_gamelist_activity_NOUSER_TITLE)));
        assertEquals(activity.getString(R.string.new_gamelist_activity_NOUSER), Robo.dialogMessage().toString());
        Robo.clickDialogButton(DialogInterface.BUTTON_POSITIVE);

        Robo.login("Bob");
        newGame(activity);
        // Once Bob is logged in, the new game is paired with him and becomes the list's only
        // entry.
        Robo.idleUntil(() -> list(activity).getAdapter() != null && list(activity).getAdapter().getCount() == 1);
        assertEquals(View.VISIBLE, list(activity).getVisibility());
        assertEquals("Bob", opponent(activity, 0));
    }

    @Test
    public void myTurnComesFirstAndASurrenderEndsTheGame() throws Exception {
        GameOnlineListActivity activity = Robo.signInAndOpenList().get();
        String me = Robo.idUser(activity);
        String carol = Robo.login("Carol");
        // Carol creates one game, and the local user creates another once Bob is logged in, so the
        // list ends up with two games.
        assertEquals("OK", Robo.post("CreateGameOnline", "idUser", carol, "tipo", "0"));
        Robo.login("Bob");
        assertEquals("OK", Robo.post("CreateGameOnline", "idUser", me, "tipo", "0"));

        activity.onOptionsItemSelected(new org.robolectric.fakes.RoboMenuItem(R.id.action_refresh_list_online_game));
        Robo.idleUntil(() -> list(activity).getAdapter() != null && list(activity).getAdapter().getCount() == 2);
        // Bob's game is at position 0 and Carol's at 1.
        assertEquals("Bob", opponent(activity, 0));
        assertEquals("Carol", opponent(activity, 1));

        // A long press on the first row opens the arresa_TITLE dialog. Confirming it removes Bob's
        // game, and CheckGameEnded then reports resultGame w for Bob.
        list(activity).getOnItemLongClickListener().onItemLongClick(list(activity), null, 0, 0);
        assertEquals(activity.getString(R.string.arresa_TITLE), Robo.dialogTitle());
        Robo.clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        Robo.idleUntil(() -> list(activity).getAdapter().getCount() == 1);
        assertEquals("Carol", opponent(activity, 0));
        assertTrue(Robo.post("CheckGameEnded", "idUser", Robo.login("Bob")).contains("\"resultGame\":\"w\""));

        // The greedy regex keeps only the idGame value from the reply. With a single active game
        // for Carol, that value is the id of her game with the local user.
        String game = Robo.post("GetGameActiveList", "idUser", carol).replaceAll(".*\"idGame\":\"([^\"]*)\".*", "$1");
        assertEquals("OK", Robo.post("DeleteGame", "idUser", carol, "idGame", game));
        activity.onOptionsItemSelected(new org.robolectric.fakes.RoboMenuItem(R.id.action_refresh_list_online_game));
        // Once Carol has deleted that game, the refresh shows the dialog for ended games, and the
        // placeholder returns because no games are left. Each entry in the dialog is the win text,
        // a space and the opponent's name.
        Robo.idleUntil(() -> Robo.dialogTitle().equals(activity.getString(R.string.ended_multiple_online_game_TITLE)));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.noactive_online_game_activity).getVisibility());
        ListView ended = Robo.dialog().getListView();
        assertEquals(activity.getString(R.string.ended_multiple_online_game_win) + " Carol", ended.getAdapter().getItem(0));
    }

    @Test
    public void theServersRefusalsAndALostConnectionShowTheirDialogs() throws Exception {
        GameOnlineListActivity activity = Robo.signInAndOpenList().get();
        String me = Robo.idUser(activity);
        // The local user creates one game after each of five logins. The sixth try, made through
        // the button, then meets the MAXGAME dialog.
        for (String name : new String[]{"B1", "B2", "B3", "B4", "B5"}) {
            Robo.login(name);
            assertEquals("OK", Robo.post("CreateGameOnline", "idUser", me, "tipo", "0"));
        }
        Robo.login("B6");
        newGame(activity);
        Robo.idleUntil(() -> Robo.dialogTitle().equals(activity.getString(R.string.new_gamelist_activity_MAXGAME_TITLE)));
        Robo.clickDialogButton(DialogInterface.BUTTON_POSITIVE);

        // A real MenuBuilder filled by onCreateOptionsMenu lets the test select the active-user
        // item and read the first item's icon back.
        Menu menu = new MenuBuilder(activity);
        activity.onCreateOptionsMenu(menu);
        activity.onOptionsItemSelected(menu.findItem(R.id.action_active_user_list_online_game));
        // Choosing the active-user item shows NOACTIVE and changes the first item's icon to the
        // account-off drawable.
        assertEquals(activity.getString(R.string.new_gamelist_activity_NOACTIVE), Robo.dialogMessage().toString());
        Robo.clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals(R.drawable.ic_account_off_outline, shadowOf(menu.getItem(0).getIcon()).getCreatedFromResId());
        // The server sees the change only later, so the test polls GetActiveUser until its reply
        // contains "0". A failed post counts as not yet.
        Robo.idleUntil(() -> {
            try {
                return Robo.post("GetActiveUser", "idUser", me).contains("\"0\"");
            } catch (Exception e) {
                return false;
            }
        });
        // Deleting the games with B1 and B2 frees room under the limit, so the next new game is
        // refused with NOACTIVE instead.
        for (String name : new String[]{"B1", "B2"}) {
            Robo.post("DeleteGame", "idUser", me, "idGame", Robo.post("GetGameActiveList", "idUser", Robo.login(name)).replaceAll(".*\"idGame\":\"([^\"]*)\".*", "$1"));
        }
        newGame(activity);
        Robo.idleUntil(() -> Robo.dialogMessage().toString().equals(activity.getString(R.string.new_gamelist_activity_NOACTIVE)));
        Robo.clickDialogButton(DialogInterface.BUTTON_POSITIVE);

        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the refresh shows the connection error at once, without any
        // waiting.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        activity.onOptionsItemSelected(new org.robolectric.fakes.RoboMenuItem(R.id.action_refresh_list_online_game));
        assertEquals(activity.getString(R.string.error_connection_TITLE), Robo.dialogTitle());
    }

    private static void refresh(GameOnlineListActivity activity) {
        activity.onOptionsItemSelected(new org.robolectric.fakes.RoboMenuItem(R.id.action_refresh_list_online_game));
    }

    @Test
    public void aRefreshedListStopsTheCountdownsOfTheListItReplaces() throws Exception {
        GameOnlineListActivity activity = Robo.signInAndOpenList().get();
        Robo.login("Bob");
        newGame(activity);
        Robo.idleUntil(() -> list(activity).getAdapter() != null && list(activity).getAdapter().getCount() == 1);
        // One second on the main looper lets the row's countdown set its text.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        TextView old = list(activity).getChildAt(0).findViewById(R.id.time_countdown_list_online_game);
        // The old adapter is kept so the test can tell when the refresh has put a new one in
        // place.
        ListAdapter replaced = list(activity).getAdapter();
        refresh(activity);
        Robo.idleUntil(() -> list(activity).getAdapter() != replaced);
        // Three more seconds on the main looper must leave the old row's text unchanged, because
        // its countdown was stopped.
        String shown = old.getText().toString();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(shown, old.getText().toString());
    }

    @Test
    public void aGameWhoseDeadlineDoesNotReadIsListedLastWithoutACountdown() throws Exception {
        GameOnlineListActivity activity = Robo.signInAndOpenList().get();
        // The fake server reports an active flag and no ended games. Every other call gets a list
        // in which Bob's lastMoveEnd is null.
        Robo.replaceServer(200, call -> call.equals("GetActiveUser") ? "{\"attivo\":\"1\"}" : call.equals("CheckGameEnded") ? "[]"
                : "[{\"idGame\":\"1\",\"oppName\":\"Bob\",\"isMyRound\":\"1\",\"lastMoveEnd\":null},"
                + "{\"idGame\":\"2\",\"oppName\":\"Carol\",\"isMyRound\":\"1\",\"lastMoveEnd\":\"2099-01-01 00:00:00\"}]");
        refresh(activity);
        Robo.idleUntil(() -> list(activity).getAdapter() != null && list(activity).getAdapter().getCount() == 2);
        // The game whose deadline can't be read sorts after Carol's, and its row shows ERR instead
        // of a countdown.
        assertEquals("Carol", opponent(activity, 0));
        assertEquals("Bob", opponent(activity, 1));
        View row = list(activity).getAdapter().getView(1, null, list(activity));
        assertEquals("ERR", ((TextView) row.findViewById(R.id.time_countdown_list_online_game)).getText().toString());
    }

    @Test
    public void aSignInThatTheServerFailsShowsItsErrorWithoutTheSpinner() throws Exception {
        MainActivity main = MainActivityTest.launch();
        // Every call fails with status 500 and an empty body, so signing in ends on the
        // error_server dialog once loading is over.
        Robo.replaceServer(500, call -> "");
        Robo.signInForOnlinePlay(main);
        Robo.idleUntilLoaded();
        assertEquals(main.getString(R.string.error_server), Robo.dialogTitle());
    }

    @Test
    public void failedOrGarbledRepliesLeaveNoSpinnerBehind() throws Exception {
        GameOnlineListActivity activity = Robo.signInAndOpenList().get();
        // A failing server while creating a game gives the connection error dialog.
        Robo.replaceServer(500, call -> "");
        newGame(activity);
        Robo.idleUntilLoaded();
        assertEquals(activity.getString(R.string.error_connection_TITLE), Robo.dialogTitle());

        // The list and the ended games are in before the active flag comes, unreadable
        Robo.replaceServer(200, call -> {
            // Every call except GetActiveUser answers at once, with [] for CheckGameEnded and an
            // empty body for the rest.
            if (!call.equals("GetActiveUser")) return call.equals("CheckGameEnded") ? "[]" : "";
            // A wait of 500,000,000 ns, that is half a second, makes the active flag the last
            // reply to arrive.
            LockSupport.parkNanos(500_000_000L);
            return "<html>";
        });
        refresh(activity);
        Robo.idleUntilLoaded();
        // Even though the active flag can't be read, loading ends with the placeholder for no
        // games showing.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.noactive_online_game_activity).getVisibility());
    }
}
