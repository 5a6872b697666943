package com.gf.major.push.CoreGame;

import android.content.Context;
import android.view.Gravity;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.content.res.AppCompatResources;

import com.gf.major.push.R;

/**
 * This class represents the board and provides methods to check the presence of push and point conditions as well as logic for push moves
 */
@SuppressWarnings("FieldCanBeLocal")
public class Grid {

    /** The graphic grid, a matrix of cells */
    private final Cell[][] grid;

    /** Boolean flag checks if the grid is full */
    private boolean full;

    /** Moves the stars along with pushed cells when enabled. false <-> disabled **/
    static boolean graphicsEnable = true;

    /**
     * Constructor for the class Grid
     */
    Grid(Context ctx, Game game) {
        // The board is fixed at 6x6. Every loop and bounds check in this class hard-codes 0..5.
        grid = new Cell[6][6];
        full = false;
        TableLayout tableLayout = ((AppCompatActivity) ctx).findViewById(R.id.tableLayout);
        for (int row = 0; row < 6; row++) {
            TableRow tableRow = new TableRow(ctx);
            tableLayout.addView(tableRow, new TableLayout.LayoutParams(
                    TableLayout.LayoutParams.MATCH_PARENT, 0, 1f));
            for (int col = 0; col < 6; col++) {
                FrameLayout frame = new FrameLayout(ctx);
                // The star is added after the cell so the FrameLayout draws it on top.
                final ImageView star = new ImageView(ctx);
                grid[row][col] = new Cell(ctx, row, col, game, star);
                final TableRow.LayoutParams layout = new TableRow.LayoutParams(0, TableRow.LayoutParams.MATCH_PARENT);
                tableRow.addView(frame, layout);
                frame.addView(grid[row][col]);
                frame.addView(star);
                // The cell width is only known after layout. The listener removes itself on its
                // first call so the layout params are set once and do not trigger repeated
                // layouts.
                frame.getViewTreeObserver().addOnGlobalLayoutListener(
                        new ViewTreeObserver.OnGlobalLayoutListener() {
                            @Override
                            public void onGlobalLayout() {
                                frame.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                                final int width = frame.getMeasuredWidth();
                                // The star is a third of the cell width, pinned top-left.
                                star.setLayoutParams(new FrameLayout.LayoutParams(width / 3,
                                        width / 3, Gravity.TOP|Gravity.LEFT));
                                // Multiplying before dividing keeps small widths from truncating
                                // to 0. Example: a width of 150 gives 900 / 200 = 4 px on each
                                // side.
                                layout.setMargins(width * 6 / 200, width * 6 / 200, width * 6 / 200,width * 6 / 200);
                                frame.setLayoutParams(layout);
                            }
                        });
            }
        }
        tableLayout.setBackground(AppCompatResources.getDrawable(ctx, R.drawable.grid));
    }

    /**
     * Convert a move to a cell of the grid
     * @param move The move
     * @return The cell, for easy access
     */
    Cell getPlace(Move move) {
        return getCell(move.placei, move.placej);
    }

    /**
     * Convert a move to a cell of the grid
     * @param move The move
     * @return The cell, for easy access, or null if pushi == null (place-only move)
     */
    Cell getPush(Move move) {
        return (move.pushi != null && move.pushj != null) ? getCell(move.pushi, move.pushj) : null;
    }

    /**
     * Makes the board up to date with the records
     */
    void refresh() {
        for(int i = 0; i <= 5; i++)
            for(int j = 0; j <= 5; j++)
                grid[i][j].refresh();
    }

    /**
     * Highlights all the unplaceable cells of the grid
     * @param allplaceable boolean flag for each move placeable
     */
    public void highlightUnplaceable(boolean allplaceable) {
        // The board is assumed full until an empty cell is seen. isFull returns the result.
        full = true;
        for(int i = 0; i <= 5; i++)
            for(int j = 0; j <= 5; j++) {
                // All flags are reset first so highlights from the previous turn do not linger.
                grid[i][j].setPushable(false);
                grid[i][j].setPushableLight(false);
                grid[i][j].setPlaceable(false);
                grid[i][j].setBackgroundNull();
                if (grid[i][j].isNull()) {
                    full = false;
                    // With allplaceable every empty cell is placeable. Otherwise only empty cells
                    // next to an occupied cell are.
                    if (allplaceable)
                        grid[i][j].setPlaceable(true);
                    else if ( hasNeighbor(grid[i][j]))
                        grid[i][j].setPlaceable(true);
                    else
                        grid[i][j].setBackgroundUnplaceable();
                }
            }
    }

    /**
     * @return True if the grid had no empty cell at the last highlightUnplaceable call
     */
    boolean isFull(){
        return full;
    }

    /**
     * Highlights all the cells that are pushable
     * @param base Base tile from which the cells are to be pushed
     * @return True if there are any pushable cells
     */
    boolean highlightPushable(Cell base) {
        // An occupied neighbour is pushable if the cell one step further along the same line is on
        // the board and empty. Example: base (2,2) and neighbour (1,3) push onto (0,4).
        boolean flag = false;
        int baseMidI = base.getI();
        int baseMidJ = base.getJ();
        for (int baseI = baseMidI - 1; baseI <= baseMidI + 1; baseI++) {
            for (int baseJ = baseMidJ - 1; baseJ <= baseMidJ + 1; baseJ++) {
                // the 3x3 grid centered around the base cell with side 3, (baseMidI, baseMidJ)
                if (baseI < 0 || baseI > 5 || baseJ < 0 || baseJ > 5)
                    continue;
                if (baseI == baseMidI && baseJ == baseMidJ)
                    continue;
                if (grid[baseI][baseJ].isNull())
                    continue;
                int pushI = getRadialI(baseMidI, baseI);
                int pushJ = getRadialJ(baseMidJ, baseJ);
                if (pushI < 0 || pushI > 5 || pushJ < 0 || pushJ > 5)
                    continue;
                if (!grid[pushI][pushJ].isNull())
                    continue;
                flag = true;
                grid[baseI][baseJ].setBackgroundPushable(); // set these cells to the pushable background
                grid[baseI][baseJ].setPushable(true);
            }
        }
        return flag;
    }


    /**
     * Highlights the all the pushableLight cells in a lighter color for a 3-push move
     * @param midCell Middle tile of the push
     */
    void highlightPushableLight(Cell midCell) {
        for (int pushableI = 0; pushableI <= 5; pushableI++) {
            for (int pushableJ = 0; pushableJ <= 5; pushableJ++) {
                // Relies on the pushable flags set by highlightPushable with this same cell as
                // base. Only for those cells was the radial target bounds-checked.
                if ( grid[pushableI][pushableJ].isPushable() && getRadialCell(midCell, grid[pushableI][pushableJ]).isNull() ) {
                    getRadialCell(midCell, grid[pushableI][pushableJ]).setBackgroundPushableLight();
                    getRadialCell(midCell, grid[pushableI][pushableJ]).setPushableLight(true);
                }
            }
        }
    }

    /**
     * Checks if the center cell scores a point: at least one enemy neighbour, and no fewer own
     * neighbours than enemy or empty ones
     * @param center center tile to be checked for points around
     * @return true if the center cell scores a point
     */
    boolean isPoint(Cell center) {
        // Example: a corner cell with 2 own neighbours and 1 enemy scores. A cell with 3 own, 1
        // enemy and 4 empty neighbours does not.
        boolean flag = false;
        int playerpiece = 0; // number of same colored cells around center cell
        int enemypiece = 0; // number of colored cells not the same as center around center cell
        int nullpiece = 0; // number of null cells around center cell
        int midI = center.getI();
        int midJ = center.getJ();
        Player player = center.getPlayer();
        for (int i = midI - 1; i <= midI + 1; i++) {
            for (int j = midJ - 1; j <= midJ + 1; j++) {
                if (i < 0 || i > 5 || j < 0 || j > 5)
                    continue;
                if (i == midI && j == midJ)
                    continue;
                // Ownership is tested first, so for an empty center the empty neighbours count as
                // own pieces.
                if (grid[i][j].getPlayer() == player)
                    playerpiece += 1;
                else if ( grid[i][j].isNull())
                    nullpiece += 1;
                else
                    enemypiece += 1;
            }
        }
        if (playerpiece >= enemypiece && playerpiece >= nullpiece && enemypiece > 0)
            flag = true;
        return flag;
    }

    /**
     * Pushes cells in radial direction
     * @param origin Base tile from which the actual cells are to be pushed
     * @param victim Actual tile to be pushed
     */
    void radialPush(Cell origin, Cell victim) {
        // The target is overwritten unchecked, so the caller must ensure it is empty. The player
        // is copied before the victim is cleared.
        getRadialCell(origin, victim).setPlayer(victim.getPlayer());
        victim.setPlayer(null);
        // With graphics disabled the star stays on the old cell.
        if ( graphicsEnable && victim.isStarred()) {
            getRadialCell(origin, victim).setStarred(true);
            victim.setStarred(false);
        }
    }

    /**
     * Checks if the given cell has any neighbors
     * @param cell cell to be checked
     * @return true or false
     */
    boolean hasNeighbor(Cell cell) {
        boolean flag = false;
        int midI = cell.getI();
        int midJ = cell.getJ();
        // The loops stop at the first occupied neighbour.
        for (int i = midI - 1; !flag && i <= midI + 1; i++) {
            for (int j = midJ - 1; !flag && j <= midJ + 1; j++) {
                if (i < 0 || i > 5 || j < 0 || j > 5)
                    continue;
                if (i == midI && j == midJ)
                    continue;
                if (grid[i][j].isNull())
                    continue;
                flag = true;
            }
        }
        return flag;
    }

    /*
     * Getters and Auxiliary Functions
     */

    /**
     * Obtain any cell
     * @param i Row number
     * @param j Column Number
     * @return The cell at row i column j of grid
     */
    public Cell getCell(int i, int j) {
        // No bounds check: indexes outside 0..5 throw ArrayIndexOutOfBoundsException.
        return grid[i][j];
    }

    /**
     *
     * @param base Base cell
     * @param toRadial Cell to be pushed from base
     * @return The cell toRadial is pushed onto, one step further away from base
     */
    public Cell getRadialCell(Cell base, Cell toRadial) {
        // Example: base (2,2) and toRadial (3,1) give (4,0). The caller must keep the result
        // inside the board.
        return grid[getRadialI(base.getI(), toRadial.getI())][getRadialJ(base.getJ(), toRadial.getJ())];
    }

    /**
     * The inverse of getRadialCell: for a cell two steps from base, it returns the cell between
     * them. Example: base (2,2) and (4,0) give (3,1).
     */
    Cell getUnradialCell(Cell base, Cell toUnradial) {
        return grid[getUnradialI(base.getI(), toUnradial.getI())][getUnradialJ(base.getJ(), toUnradial.getJ())];
    }

    // Radial and unradial coordinate helpers

    private int getRadialI(int base, int other) {
        // Expects the second argument to be within one of the first. Any offset other than 0 or +1
        // is handled as -1.
        int radial;
        if (other == base)
            radial = other;
        else if (other == base + 1)
            radial = other + 1;
        else
            radial = other - 1;
        return radial;
    }

    private int getRadialJ(int base, int other) {
        int radial;
        if (other == base)
            radial = other;
        else if (other == base + 1)
            radial = other + 1;
        else
            radial = other - 1;
        return radial;
    }

    /**
     * Expects an offset of 0 or ±2. Any offset other than 0 or +2 is handled as -2.
     */
    private int getUnradialI(int base, int other) {
        int unradial;
        if (base == other)
            unradial = base;
        else if (other == base + 2)
            unradial = base + 1;
        else
            unradial = base - 1;
        return unradial;
    }

    private int getUnradialJ(int base, int other) {
        int unradial;
        if (base == other)
            unradial = base;
        else if (other == base + 2)
            unradial = base + 1;
        else
            unradial = base - 1;
        return unradial;
    }
}
