/*
 * Plays CPU games started from the main menu: the level and starter dialog, a full game to the
 * result dialog and its statistics, cancelling the dialog, undo, and saving and resuming. The
 * helpers answer the opening dialog and wait for the CPU's reply, so each test can act as the user
 * and then see the board after both moves.
 */
package com.gf.major.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.PreferenceManager;

import com.gf.major.push.CoreGame.Cell;
import com.gf.major.push.CoreGame.Game;
import com.gf.major.push.CoreGame.Player;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class GameCPUActivityTest {

    /** Answers the level and starter dialog: level index 0 (easy), the user starts. */
    static ActivityController<GameCPUActivity> startEasyGame() {
        ActivityController<GameCPUActivity> controller = Robo.startFromMenu(R.id.cpu_play_btn_main_activity, GameCPUActivity.class);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((NumberPicker) dialog.findViewById(R.id.level_picker)).setValue(0);
        ((NumberPicker) dialog.findViewById(R.id.starter_picker)).setValue(0);
        Robo.clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        return controller;
    }

    /** The user places, then waits for the CPU's answer. */
    static void placeAndWaitForCpu(Game game, int i, int j) {
        final Player user = game.getCurrentPlayer();
        game.getGrid().getCell(i, j).performClick();
        // The CPU answers through the main looper, so the wait runs queued work until the turn is
        // back with the user.
        Robo.idleUntil(() -> game.getCurrentPlayer() == user);
    }

    static int pieces(Game game) {
        int count = 0;
        for (int i = 0; i < 6; i++)
            for (int j = 0; j < 6; j++)
                if (!game.getGrid().getCell(i, j).isNull()) count++;
        return count;
    }

    @Test
    public void cpuGameFromTheMenuIsPlayedToTheDialogWithTheSuccessRate() {
        GameCPUActivity activity = startEasyGame().get();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        // Picker index 0 is stored as the level preference, while the statistics keys below and
        // getCPULevel use 1 for the same easy level.
        assertEquals(0, prefs.getInt("SP_CPU_LEVEL", -1));
        assertEquals(activity.getString(R.string.title_activity_gamecpu_easy), activity.getTitle().toString());

        Game game = activity.getGame();
        Player user = game.getCurrentPlayer();
        // Fill the board but three cells, so that the user, the CPU and the user fill it.
        for (int i = 0; i < 6; i++)
            for (int j = 0; j < 6; j++)
                if (i < 5 || j < 3) game.getGrid().getCell(i, j).setPlayer(user);
        // Passing true highlights as in the opening moves, when any empty cell may take a piece.
        game.getGrid().highlightUnplaceable(true);

        placeAndWaitForCpu(game, 5, 3);
        // The 33 hand-set pieces plus the user's and the CPU's make 35. That leaves one empty cell
        // in row 5, and which one it is depends on the CPU's choice.
        assertEquals(35, pieces(game));
        Cell last = null;
        for (int j = 3; j < 6; j++) if (game.getGrid().getCell(5, j).isNull()) last = game.getGrid().getCell(5, j);
        last.performClick();
        Robo.idle();

        // Filling the last cell ends the game. Whatever the result, exactly one game is recorded
        // for level 1, and the dialog message includes the success rate that Functions computes
        // from those counts.
        assertTrue(Robo.dialogTitle().length() > 0);
        int games = prefs.getInt("cpuWinStat1", 0) + prefs.getInt("cpuDrawStat1", 0) + prefs.getInt("cpuLoseStat1", 0);
        assertEquals(1, games);
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertTrue(message.getText().toString().contains(activity.getString(R.string.dialog_win_success_1) + " "
                + com.gf.major.push.Utility.Functions.successRate(prefs, 1)));
    }

    @Test
    public void cancellingTheLevelDialogClosesTheScreen() {
        GameCPUActivity activity = Robo.startFromMenu(R.id.cpu_play_btn_main_activity, GameCPUActivity.class).get();
        // Cancelling the opening dialog instead of confirming it leaves no game to play, and the
        // screen finishes.
        ShadowDialog.getLatestDialog().cancel();
        Robo.idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void undoTakesBackTheUsersAndTheCpusMove() {
        GameCPUActivity activity = startEasyGame().get();
        Game game = activity.getGame();
        Player user = game.getCurrentPlayer();
        placeAndWaitForCpu(game, 2, 2);
        assertEquals(2, pieces(game));
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_undo));
        // Undo takes back both the CPU's reply and the user's move, so the board empties, the
        // user's move count returns to 0 and the user plays again.
        assertEquals(0, pieces(game));
        assertEquals(0, user.getMoves());
        assertSame(user, game.getCurrentPlayer());
        placeAndWaitForCpu(game, 3, 3);
        assertEquals(2, pieces(game));
    }

    @Test
    public void leavingSavesTheCpuGameWithItsLevel() {
        ActivityController<GameCPUActivity> first = startEasyGame();
        placeAndWaitForCpu(first.get().getGame(), 2, 2);
        // Destroying the screen in the middle of a game stores it, so the next start from the menu
        // first asks whether to resume the unfinished game.
        first.pause().stop().destroy();

        ActivityController<GameCPUActivity> second = Robo.startFromMenu(R.id.cpu_play_btn_main_activity, GameCPUActivity.class);
        assertEquals(second.get().getString(R.string.dialog_title_unfinished), Robo.dialogTitle());
        Robo.clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        Game game = second.get().getGame();
        // The saved game brings back its level, so the title again reads easy without the level
        // dialog.
        assertEquals(1, game.getCPULevel());
        assertEquals(second.get().getString(R.string.title_activity_gamecpu_easy), second.get().getTitle().toString());
        assertEquals(2, pieces(game));
        assertNotNull(game.getGrid().getCell(2, 2).getPlayer());
        assertSame(game.getGrid().getCell(2, 2).getPlayer(), game.getCurrentPlayer());
        // The resume dialog must be closed after its positive button is clicked.
        assertNull(ShadowDialog.getLatestDialog().isShowing() ? "still showing" : null);
    }
}
