/*
 * Chooses the computer player's move on the 6x6 board. possibleMoves lists every placement on a
 * placeable cell and scores it. The score is 100 for a point and 0 otherwise, or a mirrored
 * positional table during the opening moves. From level 2, futureMoves applies each candidate to
 * the shared Grid, subtracts the summed scores of the opponent's replies, then undoes the change.
 * play then takes the highest-cost move, or at levels 1 and 2 sometimes a random one.
 */
package com.gf.major.push.CoreGame;

import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.Locale;

public class PlayerCPU extends Player {
    /**
     * Difficulty level, 0 until setLevel is called. Levels 1 and 2 sometimes return a random move,
     * level 2 and above add lookahead, and level 3 and above deepen it and alter the opening
     * table.
     */
    private int level = 0;

    @Override
    Move play(Game game){
        long time = System.currentTimeMillis();
        // The static graphics flag stays off while candidates are simulated on the live grid, and
        // is switched back on before any move is returned.
        Grid.graphicsEnable=false;

        ArrayList<Move> moves = possibleMoves(game, this);

        // Lookahead is skipped in the opening phase, where moves carry only positional scores.
        if (level>=2 && !game.isFirstMoves()){
            futureMoves(game,moves,this,game.getOtherPlayer(),level);
        }
        Grid.graphicsEnable=true;

        for (Move move:moves) move.addNoise();

        Log.d("mossa","Tempo ("+level+"): "+ (System.currentTimeMillis()-time)+"\n");

        // Level 1 returns a uniformly random candidate 30% of the time and level 2 20% of the
        // time. Otherwise Collections.max picks the best move, which needs a non-empty list, so at
        // least one placeable cell is assumed.
        if ((level==1 && Math.random()<0.3) || (level==2 && Math.random()<0.20)){
            return moves.get((int) (Math.random()*moves.size()));
        }else {
            return Collections.max(moves);
        }
    }

    // Simulates each move and lowers its cost by the total cost of the opponent's replies
    private void futureMoves(Game game, ArrayList<Move> moves, Player me, Player opp, int level) {
        Grid grid=game.getGrid();
        // When a scoring move (cost 100) exists, every zero-cost move is dropped before the costly
        // simulation.
        if(Collections.max(moves).cost==100) for(Iterator<Move> iter=moves.iterator();iter.hasNext();) if(iter.next().cost==0) iter.remove();

        for (Move move:moves){
            Cell place = grid.getPlace(move);
            Cell push = grid.getPush(move);
            // The pushed cell's owner is remembered so the undo step below can restore it.
            Player lastPlayer=null;
            if (push!=null) lastPlayer=push.getPlayer();

            place.setPlayer(me);
            if (push!=null) grid.radialPush(place,push);
            grid.highlightUnplaceable(game.isFirstMoves());
            if (!grid.isFull()){
                ArrayList<Move> nextMoves = possibleMoves(game,opp);
                // Above level 2 the replies are scored one ply deeper with roles swapped, so level
                // 3 looks two plies ahead and level 2 one.
                if (level>2) futureMoves(game,nextMoves,opp,me,level-1);
                double sum=0;
                for (Move mov:nextMoves)  sum += mov.cost;
                // Example: a point move of 100 whose three replies score 100, 0 and 0 ends at 0,
                // the same as a neutral move with all-zero replies.
                move.cost -= sum;
            }
            // Undo: clear the placed cell, call radialPush again with the same cells, restore the
            // pushed cell's former owner, then recompute highlights so the next candidate sees the
            // original board.
            place.setPlayer(null);
            if (push!=null){
                grid.radialPush(place,push);
                push.setPlayer(lastPlayer);
            }
            grid.highlightUnplaceable(game.isFirstMoves());
        }
    }

    /**
     * Builds a text board for the debug log. Owners show as symbols, and each empty cell shows the
     * best cost among moves placing there. The overall best move is flagged, and that move is
     * returned.
     */
    private Move logGrid(Game game, ArrayList<Move> moves, long time) {
        Move maxPiece = Collections.max(moves);

        StringBuilder log = new StringBuilder("Tempo ("+level+"): "+ (System.currentTimeMillis()-time)+"\n");
        for(int i=0;i<6;i++){
            for (int j=0;j<6;j++) {
                Player player = game.getGrid().getCell(i, j).getPlayer();
                if (player == game.playerOne) log.append("    \u2009\u2b58 ");
                else if (player == game.playerTwo) log.append("    \u2009\u25BD\u2009 ");
                else {
                    ArrayList<Move> place = new ArrayList<>();
                    for (Move mov : moves) {
                        if (mov.placei == i && mov.placej == j) place.add(mov);
                    }
                    if (place.size()>0){
                        Move move = Collections.max(place);
                        if (move==maxPiece) log.append(String.format(Locale.ENGLISH," %5d\u2757", (int) move.cost));
                        else log.append(String.format(Locale.ENGLISH," %5d ", (int) move.cost));
                    }else log.append("     / ");
                }
            }
            log.append("\n");
        }
        Log.d("mossa",log.toString());

        return maxPiece;
    }


    /**
     * Each cell is evaluated by setting the player on it and clearing it afterwards. Placeability
     * highlights are recomputed after every cell and again at the end.
     */
    private ArrayList<Move> possibleMoves(Game game, Player player){
        ArrayList<Move> moves = new ArrayList<>();
        Grid grid=game.getGrid();

        for (int i=0;i<6;i++){
            for (int j=0;j<6;j++) {
                Cell place = grid.getCell(i, j);
                if (place.isPlaceable()) {
                    if (game.isFirstMoves()) {
                        int pos = 0;
                        // Score by mirrored position: (4,3) matches (1,2) because 5-1=4 and 5-2=3,
                        // giving 50 at level 3 or more and 60 below. Unlisted cells score 0.
                        if (     isPos(i, j, 2, 2)) pos = 20;
                        else if (isPos(i, j, 0, 2) || isPos(i, j, 2, 0)) pos = 30;
                        else if (isPos(i, j, 0, 1) || isPos(i, j, 1, 0)) pos = (level != 1) ? 40 : 60;
                        else if (isPos(i, j, 1, 2) || isPos(i, j, 2, 1)) pos = (level >= 3) ? 50 : 60;
                        else if (isPos(i, j, 1, 1)) pos = 60;

                            // Except at level 1, any cell with a neighbour scores 0.
                            if (level!=1 && grid.hasNeighbor(place)) pos=0;
                            moves.add(new Move(i, j, pos));
                    } else {
                        place.setPlayer(player);
                        if (grid.isPoint(place)){
                            moves.add(new Move(i, j, 100));
                        }
                        else if (grid.highlightPushable(place)) {
                            foreachPushable(grid,place,moves);
                        }else moves.add(new Move(i, j, 0));
                        place.setPlayer(null);
                        grid.highlightUnplaceable(game.isFirstMoves());
                    }
                }

            }
        }
        grid.highlightUnplaceable(game.isFirstMoves());
        return moves;
    }

    private void foreachPushable(Grid grid, Cell place, ArrayList<Move> moves){
        int i=place.getI();
        int j=place.getJ();
        // Visits the up-to-eight neighbours inside the 0..5 bounds, skipping the centre cell.
        for (int h=i-1;h<=i+1;h++) for (int k=j-1;k<=j+1;k++) if (h>=0 && h<=5 && k>=0 && k<=5) if (h!=i || k!=j) if (grid.getCell(h,k).isPushable()) {
            moves.add(new Move(i, j, h, k, 0));
        }
    }

    int getLevel() {
        return level;
    }

    void setLevel(int level) { this.level = level; }

    // True if (i,j) is (a,b) or one of its mirrored positions on the 6x6 grid
    private boolean isPos(int i, int j, int a, int b){
        // Example: (a,b)=(1,2) matches (1,2), (4,2), (1,3) and (4,3).
        return (i==a && j==b) || (i==5-a && j==b) || (i==a && j==5-b) || (i==5-a && j==5-b);
    }
}
