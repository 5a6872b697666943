package com.gf.major.push.CoreGame;

import android.graphics.drawable.Drawable;

/**
 * This abstract class manages the Player turns and properties used for making a move
 */
public abstract class Player {

    /** Symbol of the player to use */
    private transient Drawable icon;
    /** Last move played by the player */
    Move lastMove;

    /** Player's score */
    private int points;

    /** number of moves the player can make */
    private int moves;

    public int getPoints() {
        return points;
    }

    public void incrementPoints()
    {
        points++;
    }
    /**
     * Points have no lower bound and can go negative.
     */
    public void decrementPoints()
    {
        points--;
    }

    public int getMoves()
    {
        return moves;
    }

    public Move getLastMove()
    {
        return lastMove;
    }

    /**
     * Protected so only subclasses and classes in this package can set the count directly.
     */
    protected void setMoves(int n)
    {
        this.moves = n;
    }

    public void incrementMoves()
    {
        this.moves++;
    }
    public void decrementMoves()
    {
        this.moves--;
    }

    public void setLastMove(Move lastMove) {
        this.lastMove = lastMove;
    }

    /**
     * Builds a place-only move whose push coordinates stay null.
     */
    public void setLastMove(int x, int y, double cost) {
        this.lastMove = new Move(x, y, cost);
    }

    public void setLastMove(int x, int y, int u, int v, double cost) {
        this.lastMove = new Move(x, y, u, v, cost);
    }

    /**
     * Constructor for the player class
     */
    Player() {
        // lastMove stays null until the first move is recorded.
        this.lastMove = null;
    }

    /**
     * Plays a move on the field
     * @param game The game on which the move is to be played
     * @return Move, the summary of the move that has been played
     */
    abstract Move play(Game game);

    /**
     * Does nothing by default. Subclasses may override it to act at the end of a phase.
     */
    public void endPhase(Game game){}

    public Drawable getDrawable() {
        return icon;
    }

    public void setDrawable(Drawable icon) {
        this.icon = icon;
    }

}
