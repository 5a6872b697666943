/*
 * Robolectric tests drive the online game screen against the server that Robo sets up before each
 * test. A helper signs in, logs in a second user named Bob, starts a game from the list activity
 * and opens the game activity that the list launched. The local player's moves are cell clicks.
 * Bob's moves are posted straight to the server, and refreshGame pulls them back into the
 * activity's Game. openNewGame sets the bob and gameId fields, and bobPlaces and the DeleteGame
 * calls read them, so it must run first in each test. Other cases swap the server's reply or drop
 * the network to reach the connection error dialog.
 */
package com.gf.major.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.ListView;
import android.widget.TextView;

import com.gf.major.push.CoreGame.Cell;
import com.gf.major.push.CoreGame.Game;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class GameOnlineActivityTest {

    /**
     * Bob's user id, as returned by Robo.login; openNewGame is the only method that sets it.
     */
    private String bob;
    /**
     * Id of the game under test, read back from the opened activity.
     */
    private String gameId;

    @Before
    public void startServer() throws Exception {
        Robo.server();
    }

    private ActivityController<GameOnlineActivity> openNewGame() throws Exception {
        // Logging Bob in again after the game is open yields his id, which bobPlaces and the
        // server posts need.
        ActivityController<GameOnlineActivity> controller = openNewGameAgainstBob();
        bob = Robo.login("Bob");
        gameId = controller.get().getIdGame();
        return controller;
    }

    /** Signs in, lets Bob in, starts a game against him and opens it from the list. */
    static ActivityController<GameOnlineActivity> openNewGameAgainstBob() throws Exception {
        GameOnlineListActivity list = Robo.signInAndOpenList().get();
        Robo.login("Bob");
        list.findViewById(R.id.new_online_game_activity).performClick();
        ListView listView = list.findViewById(R.id.list_online_game_activity);
        // The list fills only after the server answers, so the test waits for exactly one entry
        // before clicking the row of the new game against Bob.
        Robo.idleUntil(() -> listView.getAdapter() != null && listView.getAdapter().getCount() == 1);
        listView.performItemClick(null, 0, 0);
        // The item click only records an intent on the list's shadow, and the game activity is
        // built from that intent so it gets the same extras.
        ActivityController<GameOnlineActivity> controller = Robolectric.buildActivity(GameOnlineActivity.class,
                shadowOf(list).getNextStartedActivity()).setup();
        Robo.idleUntilLoaded();
        return controller;
    }

    /**
     * Clicks cell (i, j) as the local player, then waits until loading has ended.
     */
    private static void place(Game game, int i, int j) {
        game.getGrid().getCell(i, j).performClick();
        Robo.idleUntilLoaded();
    }

    private void bobPlaces(int i, int j) throws Exception {
        // The move is sent as JSON with placei and placej, and the reply must contain the quoted
        // OK token. Otherwise the test fails here rather than at a later refresh.
        assertTrue(Robo.post("AddGameMoves", "idUser", bob, "idGame", gameId, "move", "{\"placei\":" + i + ",\"placej\":" + j + "}").contains("\"OK\""));
    }

    private static void refresh(GameOnlineActivity activity) {
        activity.refreshGame();
        Robo.idleUntilLoaded();
    }

    private static String text(GameOnlineActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void movesGoToTheServerAndTheOpponentsAnswersComeBack() throws Exception {
        GameOnlineActivity activity = openNewGame().get();
        Game game = activity.getGame();
        // The local player moves first, so the first click is a legal move.
        assertTrue(game.isFirstMoves());
        place(game, 3, 5);
        // After a move is sent, the countdown reads as three pairs of digits split by colons.
        assertTrue(text(activity, R.id.time_countdown_activity_online_game).matches("\\d\\d:\\d\\d:\\d\\d"));
        Cell mine = game.getGrid().getCell(3, 5);
        // After the move the turn has passed, so the owner of (3, 5) is not the current player.
        assertNotSame(mine.getPlayer(), game.getCurrentPlayer());

        bobPlaces(1, 5);
        refresh(activity);
        assertEquals("Bob", text(activity, R.id.opponent_name_activity_online_game));
        // The score text includes a trailing space, so the expected string must include it too.
        assertEquals("1000 ", text(activity, R.id.opponent_score_activity_online_game));
        // After Bob's reply is refreshed in, the turn is back with the local player, who owns (3,
        // 5).
        assertSame(game.getGrid().getCell(3, 5).getPlayer(), game.getCurrentPlayer());
        Cell bobs = game.getGrid().getCell(1, 5);
        // Bob's cell has an owner, and that owner differs from the local player.
        assertTrue(bobs.getPlayer() != null && bobs.getPlayer() != game.getCurrentPlayer());

        place(game, 1, 4);
        bobPlaces(2, 0);
        refresh(activity);
        // After the moves at (3, 5) and (1, 4), placing at (0, 5) stars that cell, sets counter1
        // to 1 and leaves counter2 at 0. The refresh that follows shows that reloading from the
        // server keeps both.
        place(game, 0, 5);
        assertTrue(game.getGrid().getCell(0, 5).isStarred());
        assertEquals("1", text(activity, R.id.counter1));
        assertEquals("0", text(activity, R.id.counter2));
        refresh(activity);
        assertTrue(game.getGrid().getCell(0, 5).isStarred());
        assertEquals("1", text(activity, R.id.counter1));

        // When Bob deletes the game, the local player gets the win dialog on the next refresh.
        assertEquals("OK", Robo.post("DeleteGame", "idUser", bob, "idGame", gameId));
        refresh(activity);
        assertEquals(activity.getString(R.string.dialog_title_win), Robo.dialogTitle());
        assertEquals(activity.getString(R.string.dialog_win_online), Robo.dialogMessage().toString());
    }

    @Test
    public void aGameLostOnTheServerShowsTheLoseDialog() throws Exception {
        GameOnlineActivity activity = openNewGame().get();
        place(activity.getGame(), 2, 2);
        // Here the local player deletes the game, which brings up the lose dialog and leaves Bob
        // with no active games.
        assertEquals("OK", Robo.post("DeleteGame", "idUser", Robo.idUser(activity), "idGame", gameId));
        refresh(activity);
        assertEquals(activity.getString(R.string.dialog_title_lose), Robo.dialogTitle());
        assertTrue(Robo.post("GetGameActiveList", "idUser", bob).isEmpty());
    }

    /** The user's move meets a server that answers it with the status and a page of HTML. */
    private void moveAnsweredWith(int status) throws Exception {
        GameOnlineActivity activity = openNewGame().get();
        // The server is swapped only after the game has opened, so only the move's call gets the
        // bad reply.
        Robo.replaceServer(status, call -> "<html>");
        place(activity.getGame(), 2, 2);
        assertEquals(activity.getString(R.string.error_connection_TITLE), Robo.dialogTitle());
        // Confirming the error dialog starts MainActivity and finishes the game screen.
        Robo.clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aMoveThatTheServerFailsShowsTheErrorDialog() throws Exception {
        // Status 500 with an HTML body.
        moveAnsweredWith(500);
    }

    @Test
    public void aMoveWhoseReplyDoesNotReadShowsTheErrorDialog() throws Exception {
        // Status 200, but the HTML body can't be read as a move reply.
        moveAnsweredWith(200);
    }

    @Test
    public void withoutNetworkTheGameGoesBackToTheMenuAndCloses() {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, setup alone brings up the connection error dialog.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        ActivityController<GameOnlineActivity> controller = Robolectric.buildActivity(GameOnlineActivity.class,
                new Intent().putExtra("IDGAME_BUNDLE", "1")).setup();
        assertEquals(controller.get().getString(R.string.error_connection_TITLE), Robo.dialogTitle());
        Robo.clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals(MainActivity.class.getName(), shadowOf(controller.get()).getNextStartedActivity().getComponent().getClassName());
        assertTrue(controller.get().isFinishing());
        // Running the rest of the lifecycle checks that the finishing activity can be torn down.
        controller.pause().stop().destroy();
    }
}
