/*
 * Plays two-player games from the main menu with real clicks, using one fixed sequence of
 * placements. The tests cover a game played to the winner dialog, the board's layout on a short
 * screen, saving and resuming, restarting, and the game menu's settings, help and sound-effects
 * items.
 */
package com.gf.major.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.media.SoundPool;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TableLayout;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.preference.PreferenceManager;

import com.gf.major.push.CoreGame.Cell;
import com.gf.major.push.CoreGame.Game;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class GameLocalActivityTest {

    /** Player one reaches 5 points on the 13th placement, with no pushes on the way. */
    private static final int[][] FIVE_POINTS = {{3, 5}, {1, 5}, {1, 4}, {2, 0}, {0, 5}, {2, 3}, {0, 4},
            {3, 2}, {2, 5}, {4, 1}, {2, 4}, {4, 4}, {3, 4}};

    static void place(Game game, int i, int j) {
        game.getGrid().getCell(i, j).performClick();
        Robo.idle();
    }

    @Test
    public void localGameFromTheMenuIsPlayedToTheWinnerDialog() {
        ActivityController<GameLocalActivity> controller = Robo.startFromMenu(R.id.local_play_btn_main_activity, GameLocalActivity.class);
        GameLocalActivity activity = controller.get();
        Game game = activity.getGame();
        // The first four placements, two per player, may go anywhere. The fifth must touch a
        // piece, and (5,5) is far from all four, so it shows the unplaceable colour.
        for (int move = 0; move < 4; move++) place(game, FIVE_POINTS[move][0], FIVE_POINTS[move][1]);
        Cell far = game.getGrid().getCell(5, 5);
        assertFalse(far.isPlaceable());
        assertEquals(activity.getResources().getColor(R.color.colorUnplaceable), ((ColorDrawable) far.getBackground()).getColor());

        // Moves alternate starting with player one, so index 4, (0,5), is player one's third
        // placement. It scores the first point: the cell gets a star, player one's counter shows
        // 1, and the turn passes to player two, owner of (1,5).
        place(game, 0, 5);
        Cell star = game.getGrid().getCell(0, 5);
        assertTrue(star.isStarred());
        assertEquals("1", ((android.widget.TextView) activity.findViewById(R.id.counter1)).getText().toString());
        assertSame(game.getCurrentPlayer(), game.getGrid().getCell(1, 5).getPlayer());

        // The remaining placements, indexes 5 to 12, bring player one, owner of (3,5), to 5 points
        // and the winner dialog.
        for (int move = 5; move < FIVE_POINTS.length; move++) place(game, FIVE_POINTS[move][0], FIVE_POINTS[move][1]);
        assertEquals(5, game.getGrid().getCell(3, 5).getPlayer().getPoints());
        assertEquals(activity.getString(R.string.dialog_title_isthewinner), Robo.dialogTitle());

        Robo.clickDialogButton(DialogInterface.BUTTON_NEGATIVE);
        // The negative button starts a new game, so the board is read again through the controller
        // and (0,5) is empty.
        assertNull(controller.get().getGame().getGrid().getCell(0, 5).getPlayer());
    }

    @Test
    public void onAScreenTooShortForTheBoardEveryRowGetsAnEqualShare() {
        GameLocalActivity activity = Robo.startFromMenu(R.id.local_play_btn_main_activity, GameLocalActivity.class).get();
        // A second of main-looper time lets the board's layout settle before the row heights are
        // measured.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        TableLayout board = activity.findViewById(R.id.tableLayout);
        for (int row = 0; row < 6; row++) assertEquals(board.getChildAt(0).getHeight(), board.getChildAt(row).getHeight());
        // The last row's bottom lying within the table's height shows that all six rows fit.
        assertTrue(board.getChildAt(5).getBottom() <= board.getHeight());
    }

    @Test
    public void leavingSavesTheGameAndReopeningResumesIt() {
        ActivityController<GameLocalActivity> first = Robo.startFromMenu(R.id.local_play_btn_main_activity, GameLocalActivity.class);
        for (int move = 0; move < 5; move++) place(first.get().getGame(), FIVE_POINTS[move][0], FIVE_POINTS[move][1]);
        // Five placements leave player one with a point and a star at (0,5), with player two to
        // play; destroying the screen stores that game.
        first.pause().stop().destroy();

        ActivityController<GameLocalActivity> second = Robo.startFromMenu(R.id.local_play_btn_main_activity, GameLocalActivity.class);
        assertEquals(second.get().getString(R.string.dialog_title_unfinished), Robo.dialogTitle());
        // The positive button of the unfinished-game dialog resumes the stored game instead of
        // starting afresh.
        Robo.clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        Game game = second.get().getGame();
        assertTrue(game.getGrid().getCell(0, 5).isStarred());
        assertEquals(1, game.getGrid().getCell(0, 5).getPlayer().getPoints());
        assertSame(game.getGrid().getCell(1, 5).getPlayer(), game.getCurrentPlayer());
        assertNull(game.getGrid().getCell(5, 5).getPlayer());
        // Player two's placement returns the turn to player one, owner of (0,5), so the resumed
        // game keeps its turn order.
        place(game, 2, 3);
        assertSame(game.getGrid().getCell(0, 5).getPlayer(), game.getCurrentPlayer());
    }

    @Test
    public void restartFromTheMenuAsksAndStartsANewGame() {
        ActivityController<GameLocalActivity> controller = Robo.startFromMenu(R.id.local_play_btn_main_activity, GameLocalActivity.class);
        place(controller.get().getGame(), 2, 2);
        controller.get().onOptionsItemSelected(new RoboMenuItem(R.id.action_restart));
        Robo.idle();
        // Restart asks first, in a dialog titled like the menu item, and only the positive button
        // clears the board.
        assertEquals(controller.get().getString(R.string.action_restart), Robo.dialogTitle());
        Robo.clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertNull(controller.get().getGame().getGrid().getCell(2, 2).getPlayer());
    }

    @Test
    public void theGameMenuOpensSettingsAndHelpAndMutesTheEffects() {
        ActivityController<GameLocalActivity> controller = Robo.startFromMenu(R.id.local_play_btn_main_activity, GameLocalActivity.class);
        GameLocalActivity activity = controller.get();
        Menu menu = new MenuBuilder(activity);
        activity.onCreateOptionsMenu(menu);
        // The local game's menu has no undo item and no music item.
        assertNull(menu.findItem(R.id.action_undo));
        assertNull(menu.findItem(R.id.action_music));
        activity.onOptionsItemSelected(menu.findItem(R.id.action_settings));
        assertEquals(SettingsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.onOptionsItemSelected(menu.findItem(R.id.action_help));
        assertEquals(HelpActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // The sound helper's SoundPool is reached by reflection on its soundPool field, so the
        // test can see which sounds were played.
        ShadowSoundPool pool = shadowOf((SoundPool) ReflectionHelpers.getField(activity.getGame().gameUI.getSound(), "soundPool"));
        MenuItem effects = menu.findItem(R.id.action_effects);
        assertTrue(effects.isChecked());
        // Unchecking effects stores false under effectsKey, and the next placement plays no place
        // sound. The second toggle turns effects back on, and the placement after it plays the
        // sound.
        activity.onOptionsItemSelected(effects);
        assertFalse(PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("effectsKey", true));
        place(activity.getGame(), 2, 2);
        assertFalse(pool.wasResourcePlayed(R.raw.sound_place));
        activity.onOptionsItemSelected(effects);
        place(activity.getGame(), 3, 3);
        assertTrue(pool.wasResourcePlayed(R.raw.sound_place));
    }
}
