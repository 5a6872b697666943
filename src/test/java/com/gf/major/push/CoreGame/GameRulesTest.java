/*
 * Checks the board rules on a local game. Cells are set by hand to build positions, and cells are
 * clicked for real moves so that turn, phase and highlighting follow. The tests cover what scores
 * a point, where pieces may be placed, pushing, a draw on a full board, and the CPU's choice of
 * move.
 */
package com.gf.major.push.CoreGame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.gf.major.push.GameCPUActivity;
import com.gf.major.push.GameLocalActivity;
import com.gf.major.push.R;
import com.gf.major.push.Robo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GameRulesTest {

    private Game game;
    private Grid grid;

    @Before
    public void setUp() {
        game = Robolectric.buildActivity(GameLocalActivity.class).setup().get().getGame();
        grid = game.getGrid();
    }

    private Cell cell(int i, int j) {
        return grid.getCell(i, j);
    }

    private void place(int i, int j) {
        cell(i, j).performClick();
        Robo.idle();
    }

    @Test
    public void aPointNeedsAnEnemyAndNoFewerOwnPiecesThanEnemyOrEmptyCells() {
        Player a = game.playerOne, b = game.playerTwo;
        cell(0, 0).setPlayer(a);
        cell(0, 1).setPlayer(a);
        cell(1, 1).setPlayer(a);
        assertFalse("no enemy", grid.isPoint(cell(0, 0)));
        cell(1, 0).setPlayer(b);
        // The corner (0,0) has three neighbours, (0,1), (1,0) and (1,1); these assertions pass
        // when the count of own pieces is at least as large as both the enemy count and the empty
        // count.
        assertTrue("corner: 2 own, 1 enemy", grid.isPoint(cell(0, 0)));
        cell(1, 1).setPlayer(null);
        assertTrue("corner: 1 own, 1 enemy, 1 empty", grid.isPoint(cell(0, 0)));
        cell(0, 1).setPlayer(b);
        assertFalse("corner: 2 enemies, 1 empty", grid.isPoint(cell(0, 0)));

        cell(2, 2).setPlayer(a);
        cell(1, 2).setPlayer(a);
        cell(2, 1).setPlayer(a);
        cell(3, 3).setPlayer(b);
        cell(1, 1).setPlayer(a);
        // (2,2) has eight neighbours: 3 own at (1,1), (1,2) and (2,1), 1 enemy at (3,3) and 4
        // empty, so 3 own pieces fall short of 4 empty cells.
        assertFalse("3 own, 1 enemy, 4 empty", grid.isPoint(cell(2, 2)));
    }

    @Test
    public void firstTwoMovesGoAnywhereThenOnlyBesideAPiece() {
        place(0, 0);
        place(5, 5);
        place(0, 5);
        assertTrue(cell(3, 3).isPlaceable());
        // After this fourth placement the opening is over: (3,3) touches no piece and becomes
        // unplaceable, while (1,1) touches (0,0).
        place(5, 0);
        assertFalse(game.isFirstMoves());
        assertFalse(cell(3, 3).isPlaceable());
        assertTrue(cell(1, 1).isPlaceable());
        place(3, 3);
        // A click on an unplaceable cell leaves it empty, and after four placements the turn stays
        // with player one.
        assertNull(cell(3, 3).getPlayer());
        assertSame(game.playerOne, game.getCurrentPlayer());
    }

    @Test
    public void aPlacementBesidePushablePiecesPushesOneOutwardWithItsStar() {
        place(2, 2);
        place(4, 4);
        place(0, 5);
        place(5, 0);
        cell(4, 4).setStarred(true);
        // Player one places between its own piece at (2,2) and player two's at (4,4). Both
        // diagonal neighbours become pushable, and the cells behind them, (1,1) and (5,5), are lit
        // as targets, while (0,5) is too far away.
        place(3, 3);
        assertEquals(Game.Phase.Push, game.phase);
        assertTrue(cell(2, 2).isPushable());
        assertTrue(cell(4, 4).isPushable());
        assertTrue(cell(1, 1).isPushableLight());
        assertTrue(cell(5, 5).isPushableLight());
        assertFalse(cell(0, 5).isPushable());

        // Clicking the target moves player two's piece out with its star and goes back to placing,
        // with the turn passed on; player one's count stays at its three placements.
        place(5, 5);
        assertSame(game.playerTwo, cell(5, 5).getPlayer());
        assertTrue(cell(5, 5).isStarred());
        assertNull(cell(4, 4).getPlayer());
        assertFalse(cell(4, 4).isStarred());
        assertSame(game.playerOne, cell(2, 2).getPlayer());
        assertEquals(Game.Phase.Place, game.phase);
        assertSame(game.playerTwo, game.getCurrentPlayer());
        assertEquals(3, game.playerOne.getMoves());
    }

    @Test
    public void aFullBoardWithEqualPointsIsADraw() {
        // Cells get players by (i+j)%2, a checkerboard over the 34 cells outside (5,4) and (5,5);
        // the two clicks then fill those last cells.
        for (int i = 0; i < 6; i++)
            for (int j = 0; j < 6; j++)
                if (i < 5 || j < 4) cell(i, j).setPlayer((i + j) % 2 == 0 ? game.playerOne : game.playerTwo);
        // Recomputed after the hand-set cells, so that (5,4) and (5,5) can be clicked.
        grid.highlightUnplaceable(game.isFirstMoves());
        place(5, 4);
        assertFalse(grid.isFull());
        place(5, 5);
        assertTrue(grid.isFull());
        assertEquals(cell(0, 0).getContext().getString(R.string.dialog_title_draw), Robo.dialogTitle());
    }

    @Test
    public void theCpuAnswersWithALegalMoveAtEachLevel() {
        game = Robolectric.buildActivity(GameCPUActivity.class).setup().get().getGame();
        grid = game.getGrid();
        Player user = game.playerOne, cpu = game.playerTwo;
        int[][] mine = {{2, 2}, {2, 3}, {3, 1}}, theirs = {{3, 2}, {3, 3}, {1, 4}};
        for (int k = 0; k < 3; k++) {
            cell(mine[k][0], mine[k][1]).setPlayer(user);
            cell(theirs[k][0], theirs[k][1]).setPlayer(cpu);
        }
        user.setMoves(3);
        cpu.setMoves(3);
        for (int level = 1; level <= 3; level++) {
            game.setCPULevel(level);
            grid.highlightUnplaceable(false);
            // play is expected to return a move without applying it: after each level the board
            // still holds the six hand-set pieces.
            Move move = cpu.play(game);
            assertNotNull(move);
            assertTrue(cell(move.placei, move.placej).isPlaceable());
            assertEquals(6, pieces());
        }
    }

    private int pieces() {
        int count = 0;
        for (int i = 0; i < 6; i++)
            for (int j = 0; j < 6; j++)
                if (!cell(i, j).isNull()) count++;
        return count;
    }
}
