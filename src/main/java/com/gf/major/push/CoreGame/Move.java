package com.gf.major.push.CoreGame;

/**
 * Contains all information related to a move that is translated to strategy. Used as value extensively in the AI
 */
@SuppressWarnings("CanBeFinal")
public class Move implements Comparable<Move> {

    /** Coordinates of the place tile*/
    int placei, placej;

    /** Coordinates of the push tile, if a move contains a push*/
    Integer pushi, pushj;

    /** Cost of a move, used in the AI*/
    double cost;

    /**
     * Constructor if the move contain a push
     * @param pi Place i
     * @param pj Place j
     * @param ui Push i
     * @param uj Push j
     * @param cost Cost of the move
     */
    Move(int pi, int pj, int ui, int uj, double cost) {
        placei = pi;
        placej = pj;
        pushi = ui;
        pushj = uj;
        this.cost = cost;
    }

    /**
     * Constructor if the move does not contain a push
     * @param pi Place i
     * @param pj Place j
     * @param cost Cost of the move
     */
    Move(int pi, int pj, double cost) {
        // pushi and pushj stay null, which is how getPush recognises a place-only move.
        placei = pi;
        placej = pj;
        this.cost = cost;
    }

    /**
     * Adds random noise in [0, 1) that moves the cost away from zero
     */
    void addNoise() {
        // A cost of 0 gets positive noise. Example: -2.0 becomes a value in (-3, -2].
        if (cost >= 0)
            cost += Math.random();
        else
            cost -= Math.random();
    }

    /**
     * Set place of a move
     * @param cell Place cell
     */
    void setPlace(Cell cell) {
        placei = cell.getI();
        placej = cell.getJ();
    }

    /**
     * Set push cell in a move
     * @param cell Push cell
     */
    void setPush(Cell cell) {
        pushi = cell.getI();
        pushj = cell.getJ();
    }

    /**
     * Compare two moves, depending on their cost.
     * @param another Other move
     * @return Increasing order comparison
     */
    @Override
    public int compareTo(Move another) {
        // Ascending order, so sorting puts the lowest cost first. Double.compare orders NaN after
        // every other value.
        return Double.compare(cost,another.cost);
    }
}
