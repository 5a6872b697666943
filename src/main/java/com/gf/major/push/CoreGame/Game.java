/*
 * Runs one two-player match: it owns the Grid, whose cells report clicks here, the GameUI, both
 * players and the current Phase. A turn begins in Place. A placement either scores a star point,
 * which can end the game, or switches to Push when the grid reports a possible push, and
 * changePlayer ends the turn. For CPU opponents, a background thread computes the move and posts
 * place, push and end messages to a main-thread Handler. The Handler replays these through
 * onCellClickVirtual, while the wait flag blocks human clicks. stop freezes all input once a
 * winner is declared.
 */
package com.gf.major.push.CoreGame;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import androidx.preference.PreferenceManager;

import com.gf.major.push.GameCPUActivity;
import com.gf.major.push.R;

import java.util.concurrent.Semaphore;

public class Game implements Cell.OnCellClickListener {

    public GameUI gameUI;
    Player playerOne;
    Player playerTwo;
    Phase phase;
    /**
     * Set true on every placement and false when a winner is declared.
     */
    boolean save = false;
    private Grid grid;
    private Context context;
    private Player currentPlayer;
    private Thread playThread;
    private boolean stop = false;
    private boolean wait = false; //true mentre la CPU sta giocando il suo turno
    /**
     * A new placement sets this so that a push animation still running does not restore the
     * last-cell border when it ends.
     */
    private boolean stopAnim = false;
    /**
     * Starts true, so changePlayer does not launch CPU turns until startPlaying is called.
     */
    private boolean stopPlaying = true;
    /**
     * A single permit that the CPU thread holds for its whole turn; stopPlaying waits on it.
     */
    private Semaphore playing = new Semaphore(1);

    public Game(Context context, Player player1, Player player2) {
        this.gameUI = new GameUI(context);
        this.grid = new Grid(context, this);
        this.context = context;
        this.playerOne = player1;
        this.playerTwo = player2;
        this.phase = Phase.Place;

        if (SaveGame.isSaved(context, this)) { //Controlla se ci sono partite salvate
            Log.d("Saving", "Game can be loaded");
            SaveGame.load(context, this);
            SaveGame.loadDialog(context, this);
        } else {
            Log.d("Saving", "Game can't be loaded");
            if (isCPUGame() && context instanceof GameCPUActivity) //Se contro CPU mostra il dialogo della CPU
                ((GameCPUActivity) context).cpuDialog();

            // Starting on player two means the changePlayer call at the end of the constructor
            // hands the first turn to player one.
            currentPlayer = player2; //Il player 1 inizierà quando viene chiamato il metodo changePlayer


        }

        grid.highlightUnplaceable(isFirstMoves());
        changePlayer();

    }

    public Grid getGrid() {
        return this.grid;
    }

    public void setPlayerOne(Player player) {
        this.playerOne = player;
    }

    public void setPlayerTwo(Player player) {
        this.playerTwo = player;
    }

    /**
     * currentPlayer is switched to the other object before the fields are swapped, so the turn
     * stays with the same slot. If player one (A) was to move, B becomes current and also becomes
     * playerOne.
     */
    public void swapPlayers(Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        this.currentPlayer = getOtherPlayer();
        Player temp = playerOne;
        playerOne = playerTwo;
        playerTwo = temp;
        gameUI.updateDrawables(sp, playerOne, playerTwo);
    }

    boolean isLocalGame() {
        return playerOne instanceof PlayerLocal && playerTwo instanceof PlayerLocal;
    }

    boolean isCPUGame() {
        return playerOne instanceof PlayerCPU || playerTwo instanceof PlayerCPU;
    }

    private boolean isOnlineGame() {
        return playerOne instanceof PlayerOnline || playerTwo instanceof PlayerOnline;
    }

    public void refreshIcons(SharedPreferences sp) {
        gameUI.updateDrawables(sp, playerOne, playerTwo);
        gameUI.refreshCounterIcons(playerOne, playerTwo);
        grid.refresh();
    }

    public void refreshIcons() {
        gameUI.refreshCounterIcons(playerOne, playerTwo);
        grid.refresh();
    }

    /**
     * A pushable-light click is mapped through grid.getUnradialCell, relative to the piece just
     * placed, to the pushable cell it stands for, and is then handled as a normal push.
     */
    @Override
    public void onCellClick(Cell cell) { //Gestisce tutti i casi di quando viene cliccata una cella
        if (!stop && !wait) {
            if (phase == Phase.Place && cell.isPlaceable()) {
                placeableCellClicked(cell);
            } else if (phase == Phase.Push && cell.isPushable()) {
                pushableCellClicked(cell);
            } else if (phase == Phase.Push && cell.isPushableLight()) {
                pushableCellClicked(grid.getUnradialCell(grid.getPlace(currentPlayer.lastMove), cell));
            } else {
                Log.e("mossa", "SBAGLIATO: " + cell.getI() + ", " + cell.getJ() + ": " + cell.isPushable());
            }
        }
    }

    /**
     * Has no wait check, because CPU moves arrive while wait is true. Has no light-cell branch,
     * because a CPU Move names the pushable cell directly.
     */
    private void onCellClickVirtual(Cell cell) {
        if (!stop) {
            if (phase == Phase.Place && cell.isPlaceable()) {
                placeableCellClicked(cell);
            } else if (phase == Phase.Push && cell.isPushable()) {
                pushableCellClicked(cell);
            } else {
                Log.e("mossa", "SBAGLIATO: " + cell.getI() + ", " + cell.getJ() + ": " + cell.isPushable());
            }
        }
    }

    /**
     * During the first moves, points and pushes are not checked, so the turn ends right after the
     * placement. A scoring placement sets cost 1, which undoPoint later uses to remove the star
     * and the point.
     */
    private void placeableCellClicked(Cell cell) {
        save = true;
        stopAnim = true; //ferma eventuali animazioni presenti
        cell.setPlayer(currentPlayer);
        // Removes the border from the opponent's previous placement so that only the newest piece
        // is marked.
        if (getOtherPlayer().lastMove != null)
            grid.getPlace(getOtherPlayer().lastMove).setLastCell(false);

        currentPlayer.lastMove = new Move(cell.getI(), cell.getJ(), 0);
        cell.setLastCell(true);
        if (!isFirstMoves() && grid.isPoint(cell)) {
            currentPlayer.lastMove.cost = 1;
            cell.setStarred(true);
            incrementCurrentPoints();
            if (stop) { //Se la partita è terminata suona la vittoria
                gameUI.getSound().playWinSound();
                // setWinner has already set stop, so the turn is not advanced.
                return;
            }
            gameUI.getSound().playPointSound();
        } else {
            gameUI.getSound().playPlaceSound();
            if (!isFirstMoves() && grid.highlightPushable(cell)) { //se può fare un push passa alla fase di push
                phase = Phase.Push;
                grid.highlightPushableLight(cell);
                // The turn stays open: the move count and the current player stay unchanged until
                // pushableCellClicked completes it.
                return;
            }
        }
        currentPlayer.incrementMoves();
        grid.highlightUnplaceable(isFirstMoves());

        // A full board ends the game even without five points, and setWinner decides on the
        // points.
        if (grid.isFull())
            setWinner();

        changePlayer();
    }

    /**
     * Pushes from the piece just placed toward the clicked cell. It stores the push coordinates in
     * lastMove so that undoMove can reverse them.
     */
    private void pushableCellClicked(Cell cell) {
        Cell cellToPush = grid.getPlace(currentPlayer.lastMove);
        grid.radialPush(cellToPush, cell);
        currentPlayer.lastMove.setPush(cell);
        phase = Phase.Place;
        currentPlayer.incrementMoves();

        gameUI.getSound().playPushSound();
        grid.highlightUnplaceable(isFirstMoves()); //Libera le vecchie mosse
        animPush(cellToPush, cell); //animazione di colore che "scappa"

        changePlayer();

    }

    /**
     * The clicked cell fades from the pushable colour to transparent in 400 ms. The placed cell
     * runs from light to pushable to transparent in 500 ms, then regains its last-cell border
     * unless a placement has set stopAnim in the meantime.
     */
    public void animPush(final Cell selected, final Cell cell) {
        stopAnim = false;
        ValueAnimator blinkAnim = ValueAnimator.ofObject(new ArgbEvaluator(), cell.getResources().getColor(R.color.colorPushable), Color.TRANSPARENT);
        blinkAnim.setDuration(400);
        blinkAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                cell.setBackgroundColor((int) animation.getAnimatedValue());
            }

        });
        blinkAnim.start();
        ValueAnimator colorAnim = ValueAnimator.ofObject(new ArgbEvaluator(), cell.getResources().getColor(R.color.colorPushableLight), cell.getResources().getColor(R.color.colorPushable), Color.TRANSPARENT);
        colorAnim.setDuration(500);
        colorAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                selected.setBackgroundColor((int) animation.getAnimatedValue());
            }

        });
        colorAnim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (!stopAnim) {
                    selected.setBackgroundLastCell();
                }
            }
        });
        colorAnim.start();

    }

    /**
     * Annulla il posizionamento durante la fase di push
     */
    void undoPlace() {
        // The move count was not yet incremented in Push phase, so only the piece and its border
        // are removed.
        if (phase == Phase.Push && !wait) {
            grid.getPlace(currentPlayer.lastMove).setPlayer(null);
            grid.getPlace(currentPlayer.lastMove).setLastCell(false);
            currentPlayer.lastMove = null;
            phase = Phase.Place;
            grid.highlightUnplaceable(isFirstMoves());
        }
    }

    /**
     * Elimina l'ultima mossa completa(nero+bianco)
     **/
    public void undoFullMove() {
        if (phase == Phase.Push && !wait) {
            undoPlace();
        } else if (phase == Phase.Place && !wait) {
            // The opponent moved most recently, so that move is reverted first and the current
            // player's move second. Afterwards the same player is still to move.
            if (currentPlayer.lastMove != null) { // se c'è una mossa da annullare

                undoMove(getOtherPlayer().lastMove);
                undoMove(currentPlayer.lastMove);

                //se ha realizzato un punto, lo elimina
                undoPoint(getOtherPlayer());
                undoPoint(currentPlayer);

                gameUI.refreshCounter(playerOne, playerTwo);
                grid.getPlace(getOtherPlayer().lastMove).setLastCell(false);
                // Both lastMoves are cleared, so another full undo does nothing until both players
                // have moved again.
                getOtherPlayer().lastMove = null;
                currentPlayer.lastMove = null;
                grid.highlightUnplaceable(isFirstMoves()); //Libera le vecchie mosse

            }
        }
    }

    /**
     * Va a controllare se doveva decrementare un punto
     * per indietreggiare del turno
     */
    private void undoPoint(Player player) {
        // A cost of 1 marks a move that scored a point.
        if (player.lastMove.cost == 1) {
            grid.getPlace(player.lastMove).setStarred(false);
            player.decrementPoints();
        }
        // Each undone move also lowers the move count, which can bring isFirstMoves back to true.
        player.decrementMoves();
    }

    private void undoMove(Move move) {
        Cell cellPlace = grid.getPlace(move);
        Cell cellPush = grid.getPush(move);

        // Saves the piece held by getRadialCell, calls radialPush again with the same two cells,
        // then puts the saved piece back on cellPush before the placed piece is removed.
        if (cellPush != null) {
            Player tempPlayer = grid.getRadialCell(cellPlace, cellPush).getPlayer();
            grid.radialPush(cellPlace, cellPush);
            cellPush.setPlayer(tempPlayer);
        }
        cellPlace.setPlayer(null);
    }

    /**
     * Stays true until both players have at least two completed moves. For example, counts of 2
     * and 1 give true.
     */
    public boolean isFirstMoves() {
        return (playerOne.getMoves() < 2 || playerTwo.getMoves() < 2);
    }

    private void incrementCurrentPoints() {
        if (!isOnlineGame()) { //I punti non vengono incrementati qui per le partite online

            currentPlayer.incrementPoints();
            gameUI.refreshCounter(playerOne, playerTwo);
            if (playerOne.getPoints() == 5 || playerTwo.getPoints() == 5) {
                setWinner();
            }
        }
    }

    /**
     * The player with more points wins; on a tie the dialog gets null. Setting stop blocks further
     * clicks and turn changes.
     */
    private void setWinner() {
        if (!isOnlineGame()) {

            if (this.playerOne.getPoints() > this.playerTwo.getPoints()) {
                gameUI.winnerDialog(this.playerOne, getCPULevel());
            } else if (this.playerTwo.getPoints() > this.playerOne.getPoints()) {
                gameUI.winnerDialog(this.playerTwo, getCPULevel());
            } else {
                gameUI.winnerDialog(null, getCPULevel());
            }
            save = false;
            stop = true;

        }
    }

    public Player getCurrentPlayer() {
        return currentPlayer;
    }

    void setCurrentPlayer(Player curPlayer) {
        this.currentPlayer = curPlayer;
    }

    Player getOtherPlayer() {
        return (currentPlayer == playerOne) ? playerTwo : playerOne;
    }

    public void setStop(Boolean stop) {
        this.stop = stop;
    }

    /**
     * Does nothing while the CPU is playing or after the game is stopped. endPhase runs on the
     * outgoing player before the switch. An online opponent without a game id stops the game.
     */
    public void changePlayer() {
        if (!wait && !stop) {
            currentPlayer.endPhase(this);
            currentPlayer = getOtherPlayer();
            gameUI.turnActive(currentPlayer, playerOne, playerTwo);

            if (isOnlineGame()) {
                if (((PlayerOnline) currentPlayer).getIdGame() == null)
                    stop = true;
            } else if (isCPUGame() && !stopPlaying)
                playCPU();
        }
    }

    private void playCPU() {
        if (this.currentPlayer instanceof PlayerCPU) {
            // Set before the thread starts so that human clicks are ignored for the whole CPU
            // turn.
            wait = true;
            Handler mHandler = new Handler(Looper.getMainLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    Move m = (Move) msg.obj;
                    if (msg.what == 1) { //place
                        onCellClickVirtual(grid.getPlace(m));
                    } else if (msg.what == 2) { //push
                        onCellClickVirtual(grid.getPush(m));
                    } else if (msg.what == 3) { //fine turno
                        // wait must be cleared first, because changePlayer ignores calls while it
                        // is true.
                        wait = false;
                        changePlayer();
                    }

                }
            };

            playThread = new Thread() {
                @Override
                public void run() {
                    try {
                        playing.acquire();

                        long millisStart = System.currentTimeMillis();
                        Move play = currentPlayer.play(Game.this);
                        // If stopPlaying interrupted the thread while the move was being computed,
                        // it returns without posting any message.
                        if (this.isInterrupted())
                            return;

                        // Pads the turn to at least one second: a move computed in 300 ms is
                        // followed by a 700 ms sleep before the placement is posted.
                        if (System.currentTimeMillis() - millisStart < 1000)
                            sleep(1000 - System.currentTimeMillis() + millisStart);

                        mHandler.obtainMessage(1, play).sendToTarget();

                        // A second one-second pause separates the push from the placement, so both
                        // steps are visible.
                        if (play.pushi != null && play.pushj != null) {
                            try {
                                sleep(1000);
                            } catch (InterruptedException e) {
                                wait = false;
                                return;
                            }
                            mHandler.obtainMessage(2, play).sendToTarget();
                        }


                        mHandler.obtainMessage(3).sendToTarget();

                    } catch (InterruptedException e) {

                    } finally {
                        playing.release();
                    }

                }

            };

            playThread.start();
        }
    }

    public void startPlaying() {
        stopPlaying = false;
        playCPU();
    }

    /**
     * Interrupts the CPU thread, then blocks until it releases the semaphore in its finally block.
     * After that, no CPU message is produced from that point on.
     */
    public void stopPlaying() throws InterruptedException {
        if (playThread != null)
            playThread.interrupt();
        stopPlaying = true;
        playing.acquire();
    }

    /**
     * Returns -1 when neither player is a CPU; the level of player one takes precedence over
     * player two.
     */
    public int getCPULevel() {
        if (playerOne instanceof PlayerCPU)
            return ((PlayerCPU) playerOne).getLevel();
        else if (playerTwo instanceof PlayerCPU)
            return ((PlayerCPU) playerTwo).getLevel();
        else
            return -1;
    }

    public void setCPULevel(int level) {
        if (playerOne instanceof PlayerCPU)
            ((PlayerCPU) playerOne).setLevel(level);
        else if (playerTwo instanceof PlayerCPU)
            ((PlayerCPU) playerTwo).setLevel(level);
    }


    public void restartGame() {
        gameUI.restartDialog(this);
    }

    /**
     * Indica le fasi del gioco
     */
    public enum Phase {
        Place, Push
    }


}
