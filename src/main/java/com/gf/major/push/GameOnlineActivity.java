/*
 * Shows one online match, chosen by a game id passed in the launching intent, and keeps it in step
 * with the server. setMyGame checks the network and then waits for the user id callback. It then
 * checks the online version, builds or reuses a Game with two PlayerOnline objects and posts to
 * GetGameMoves.php. The JSON reply fills the grid, move counters, opponent labels and scores, and
 * a push animation is played when the reply holds push coordinates. A local broadcast receiver,
 * registered from onStart to onStop, handles notifications for this game. The stopped flag,
 * cleared in setMyGame and set in onPause, decides whether the receiver refreshes at once or
 * leaves an intent for onResume to reload the activity.
 */
package com.gf.major.push;

import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.preference.PreferenceManager;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.OkHttpResponseListener;
import com.gf.major.push.CoreGame.Cell;
import com.gf.major.push.CoreGame.Game;
import com.gf.major.push.CoreGame.Grid;
import com.gf.major.push.CoreGame.PlayerOnline;
import com.gf.major.push.Listner.GenericEventListner;
import com.gf.major.push.Utility.Constants;
import com.gf.major.push.Utility.DataStore;
import com.gf.major.push.Utility.Functions;

import java.io.IOException;

import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GameOnlineActivity extends GameActivityBase{
    /**
     * Self-reference assigned at the start of setMyGame, so the anonymous listeners and callbacks
     * below can reach the activity without qualified this.
     */
    private GameOnlineActivity gameOnlineActivity;
    private String idGame;
    /**
     * False once setMyGame takes the online path and true after any onPause. The receiver and
     * onResume read it to choose between refreshing in place and reloading later.
     */
    private Boolean stopped;
    /**
     * Intent that reopens this activity for the same game id. setMyGame builds it and the receiver
     * rebuilds it while paused. Because it is already set after setMyGame, every resume that
     * follows a pause reloads the activity, not only one that follows a notification.
     */
    private Intent intentNotif;

    public String getIdGame() {
        return idGame;
    }

    // Handler for notification broadcasts about the active game
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Extract data included in the Intent
            int id = intent.getExtras().getInt(Constants.BROADCAST_NOTIF_NOTIFICATION_ID);
            // The broadcast carries both the notification id and a game id. Broadcasts for any
            // other game fall through the check below and are ignored.
            String idGame = intent.getExtras().getString(Constants.BROADCAST_NOTIF_GAME_ID);
            if (idGame.equals(gameOnlineActivity.getIdGame())) {
                // While not paused, the notification is cancelled and the moves are fetched again
                // in place. While paused, only the reopen intent is stored, and onResume acts on
                // it.
                if (!stopped) {
                    NotificationManager nMgr = (NotificationManager) getApplicationContext()
                            .getSystemService(Context.NOTIFICATION_SERVICE);
                    nMgr.cancel(id);
                    gameOnlineActivity.refreshGame();
                } else {
                    // The game id here equals idGame because of the check above, so the rebuilt
                    // intent reopens the same match.
                    intentNotif = new Intent(gameOnlineActivity, GameOnlineActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString(Constants.IDGAME_BUNDLE, idGame);
                    intentNotif.putExtras(bundle);
                }
            }
        }
    };

    @Override
    protected void onStart() {
        // Registering here and unregistering in onStop means broadcasts arrive only while started.
        // Between onPause and onStop they reach the stopped branch of the receiver.
        super.onStart();
        // Register mMessageReceiver to receive messages.
        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver, new IntentFilter(Constants.BROADCAST_NOTIF_ACTIVE_GAME));
    }

    @Override
    protected void onStop(){
        super.onStop();
        // Unregister since the activity is not visible
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
    }

    @Override
    public void onResume(){
        super.onResume();
        if(intentNotif != null) {
            if(stopped){
                // Reload happens only when the activity was paused and an intent exists. It
                // restarts through setMyGame, which clears stopped again.
                Functions.reloadActivity(gameOnlineActivity,intentNotif);
            }
        }
        setTitle(R.string.title_activity_gameonline);
    }

    @Override
    public void onPause() {
        super.onPause();
        // game is null when setMyGame took an error path, or before the async user id callback has
        // assigned it, so the UI hook is skipped then.
        if (game != null) game.gameUI.onPause();
        stopped = true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Same null guard as onPause, for the same reasons.
        if (game != null) game.gameUI.onDestroy();
    }

    /**
     * Builds the online game in stages: network check, async user id lookup, version check, then
     * the moves request. Each failure stage shows a dialog and leaves game null.
     */
    @Override
    public void setMyGame(Bundle savedInstanceState){
        gameOnlineActivity = this;
        // With no connection the dialog's button clears the back stack to MainActivity and
        // finishes this activity. stopped and idGame stay unset on this path.
        if(!Functions.isNetworkAvailable(gameOnlineActivity))
        {
            // NO CONNECTION
            Functions.showDialog(gameOnlineActivity, gameOnlineActivity.getResources().getString(R.string.error_connection_TITLE),gameOnlineActivity.getResources().getString(R.string.error_connection), -1, android.R.string.yes,new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    dialog.dismiss();
                    Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    gameOnlineActivity.startActivity(intent);
                    gameOnlineActivity.finish();
                }
            },-1, null);
            // Null game makes onPause and onDestroy skip the game UI calls.
            game = null;
        }else{

            stopped = false;
            // retrieve information passed in intent
            Bundle bundle = getIntent().getExtras();
            // The launching intent must carry extras with IDGAME_BUNDLE, since getExtras() is
            // dereferenced directly.
            idGame = bundle.getString(Constants.IDGAME_BUNDLE);
            // Reopen intent prepared up front, so onResume can reload after a pause even if no
            // notification broadcast ever arrives.
            intentNotif = new Intent(gameOnlineActivity, GameOnlineActivity.class);
            Bundle b = new Bundle();
            b.putString(Constants.IDGAME_BUNDLE, idGame);
            intentNotif.putExtras(b);
            Log.e("THISGAME",idGame);

            //Retrieve Id User
            Functions.getUserIdFromGoogle(gameOnlineActivity, new GenericEventListner() {
                @Override
                public void genericEvent() {
                    final String idUser = ((DataStore) gameOnlineActivity.getApplicationContext()).getIdUser();
                    // When the stored online version differs from the app's constant, the user is
                    // sent back to MainActivity and no game is built.
                    if(!((DataStore) gameOnlineActivity.getApplicationContext()).getVersioneOnline().equals(Constants.VERSIONE_ONLINE)){

                        Functions.showDialog(gameOnlineActivity, gameOnlineActivity.getResources().getString(R.string.update_app_TITLE),gameOnlineActivity.getResources().getString(R.string.update_app), -1, android.R.string.yes,new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();

                                Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                gameOnlineActivity.startActivity(intent);
                                gameOnlineActivity.finish();
                            }
                        },-1, null);
                        gameOnlineActivity.game = null;
                    }else {
                        // I initialize new GAME if not on session
                        PlayerOnline playerOne = new PlayerOnline(gameOnlineActivity, idGame, idUser);
                        PlayerOnline playerTwo = new PlayerOnline(gameOnlineActivity);
                        Game game;
                        // An existing game is kept, but its players are replaced, so state from an
                        // earlier load is not carried over into the players.
                        if (gameOnlineActivity.getGame() == null) {
                            game = new Game(gameOnlineActivity, playerOne, playerTwo);
                        } else {
                            game = gameOnlineActivity.getGame();
                            game.setPlayerOne(playerOne);
                            game.setPlayerTwo(playerTwo);
                        }

                        // Get grid from game
                        final Grid grid = game.getGrid();

                        // Shows loading dialog
                        final ProgressDialog pd = Functions.showIndeterminateProgressDialog(gameOnlineActivity, gameOnlineActivity.getResources().getString(R.string.gamelist_activity_loading));
                        // Inizialize online game
                        AndroidNetworking.post(Constants.SERVER_PATH + "/GetGameMoves.php")
                                .addBodyParameter("idUser", idUser)
                                .addBodyParameter("idGame", idGame)
                                .setPriority(Priority.MEDIUM)
                                .build()
                                .getAsOkHttpResponse(new OkHttpResponseListener() {
                                    @Override
                                    public void onResponse(Response response) {
                                        // The loading dialog is dismissed first, in both
                                        // onResponse and onError, so it closes whatever the
                                        // outcome.
                                        pd.dismiss();
                                        try {
                                            if(response.isSuccessful()){
                                                // A successful response with an empty body is
                                                // treated as a server error further down, not
                                                // parsed.
                                                String res = response.body().string();
                                                Log.e("RES", res);
                                                if(res.length()>0) {
                                                    try {
                                                        final JSONObject jsonObject = new JSONObject(res);
                                                        // cells of the last push, if any
                                                        Integer posXC = null;
                                                        Integer posYC = null;
                                                        Integer posXP = null;
                                                        Integer posYP = null;
                                                        // game is started
                                                        if (jsonObject.getString("status").equalsIgnoreCase("game")) {

                                                            ((TextView) gameOnlineActivity.findViewById(R.id.opponent_name_activity_online_game)).setText(jsonObject.getString("oppName"));
                                                            TextView oppPoint = gameOnlineActivity.findViewById(R.id.opponent_score_activity_online_game);
                                                            oppPoint.setText(jsonObject.getString("oppPuntiEloTipo") + " ");
                                                            oppPoint.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_trophy_black_24dp, 0);

                                                            // Countdown starts from lastMoveEnd and uses the
                                                            // tipo value. When it fires, refreshGame fetches the
                                                            // moves again.
                                                            game.gameUI.setCountDownLabel(jsonObject.getString("lastMoveEnd"), new GenericEventListner() {
                                                                @Override
                                                                public void genericEvent() {
                                                                    gameOnlineActivity.refreshGame();
                                                                }
                                                            }, jsonObject.getInt("tipo"));
                                                            // Split the total move number between the two players
                                                            int countMoves = jsonObject.getInt("NumeroMossa");
                                                            countMoves = countMoves % 2 == 0 ? countMoves : countMoves + 1;
                                                            countMoves /= 2;
                                                            if (jsonObject.getInt("NumeroMossa") % 2 == 0) {
                                                                playerOne.setMoves(countMoves);
                                                            } else {
                                                                playerOne.setMoves(countMoves - 1);
                                                            }

                                                            playerTwo.setMoves(countMoves);

                                                            JSONArray arrPieces = jsonObject.getJSONArray("pieces");
                                                            // Cleared so that only a piece flagged as last move
                                                            // sets it. If no piece is flagged, playerTwo's last
                                                            // move stays null.
                                                            playerTwo.setLastMove(null);
                                                            for (int i = 0; i < arrPieces.length(); i++) {

                                                                JSONObject objActual = arrPieces.getJSONObject(i);

                                                                // A piece with null idUser leaves the cell empty. A
                                                                // piece matching the local user goes to playerOne,
                                                                // and any other id goes to playerTwo.
                                                                PlayerOnline playerMove = !objActual.isNull("idUser") ?
                                                                        objActual.getString("idUser").equals(idUser)
                                                                                ? playerOne
                                                                                : playerTwo
                                                                        : null;

                                                                Cell cellOld = grid.getCell(objActual.getInt("PosX"), objActual.getInt("PosY"));
                                                                cellOld.setPlayer(playerMove);
                                                                // The string "1" marks the latest placed piece. That
                                                                // cell is highlighted and stored as playerTwo's last
                                                                // move, with 0 as the third value.
                                                                if(objActual.getString("lastMove").equals("1")){
                                                                    cellOld.setLastCell(true);
                                                                    playerTwo.setLastMove(cellOld.getI(), cellOld.getJ(), 0);
                                                                }else {
                                                                    cellOld.setLastCell(false);
                                                                }
                                                                // The string "1" in isPoint stars the cell. Any
                                                                // other value clears the star.
                                                                cellOld.setStarred(objActual.getString("isPoint").equals("1"));

                                                                // The push is recorded only when both PushX and
                                                                // PushY are present. The piece's own cell becomes
                                                                // the source and the push coordinates the target.
                                                                if (!(objActual.isNull("PushX") || objActual.isNull("PushY"))){
                                                                    posXC = cellOld.getI();
                                                                    posYC = cellOld.getJ();
                                                                    posXP = objActual.getInt("PushX");
                                                                    posYP = objActual.getInt("PushY");
                                                                }

                                                            }

                                                            // I will change the player if it not my round
                                                            if (!jsonObject.getBoolean("isMyRound")) {
                                                                playerOne.setIdGame(null);
                                                                game.changePlayer();
                                                            } else if (jsonObject.getBoolean("isMyRound") && ((PlayerOnline) game.getCurrentPlayer()).getIdGame() == null) {
                                                                game.setStop(false);
                                                                game.changePlayer();

                                                            }
                                                        } else if (jsonObject.getString("status").equalsIgnoreCase("win")) {
                                                            // A win counts toward both the played and won
                                                            // achievements. Draws and losses below count only as
                                                            // played.
                                                            Functions.AchievementsIncrementGamePlayed(gameOnlineActivity);
                                                            Functions.AchievementsIncrementGameWin(gameOnlineActivity);

                                                            Functions.showTranslucentDialog(gameOnlineActivity, gameOnlineActivity.getResources().getString(R.string.dialog_title_win),
                                                                    gameOnlineActivity.getResources().getString(R.string.dialog_win_online), -1, android.R.string.yes, new DialogInterface.OnClickListener() {
                                                                        @Override
                                                                        public void onClick(DialogInterface dialog, int whichButton) {
                                                                            // Each end-of-game dialog leaves the activity
                                                                            // through onBackPressed before dismissing itself.
                                                                            gameOnlineActivity.onBackPressed();
                                                                            dialog.dismiss();
                                                                        }
                                                                    }, -1, null, null, null);
                                                        } else if (jsonObject.getString("status").equalsIgnoreCase("draft")) {
                                                            Functions.AchievementsIncrementGamePlayed(gameOnlineActivity);

                                                            Functions.showTranslucentDialog(gameOnlineActivity, gameOnlineActivity.getResources().getString(R.string.dialog_title_draw),
                                                                    gameOnlineActivity.getResources().getString(R.string.dialog_draw), -1, android.R.string.yes, new DialogInterface.OnClickListener() {

                                                                        @Override
                                                                        public void onClick(DialogInterface dialog, int whichButton) {
                                                                            gameOnlineActivity.onBackPressed();
                                                                            dialog.dismiss();
                                                                        }
                                                                    }, -1, null, null, null);
                                                        } else if (jsonObject.getString("status").equalsIgnoreCase("lose")) {
                                                            Functions.AchievementsIncrementGamePlayed(gameOnlineActivity);

                                                            Functions.showTranslucentDialog(gameOnlineActivity, gameOnlineActivity.getResources().getString(R.string.dialog_title_lose),
                                                                    gameOnlineActivity.getResources().getString(R.string.dialog_lose), -1, android.R.string.yes, new DialogInterface.OnClickListener() {

                                                                        @Override
                                                                        public void onClick(DialogInterface dialog, int whichButton) {
                                                                            gameOnlineActivity.onBackPressed();
                                                                            dialog.dismiss();
                                                                        }
                                                                    }, -1, null, null, null);
                                                        } else if (jsonObject.getString("status").equalsIgnoreCase("primamossa")) {
                                                            // On the first move the local player's counter
                                                            // starts at 1 and the opponent's at 0.
                                                            playerOne.setMoves(1);
                                                            playerTwo.setMoves(0);
                                                        }

                                                        // Runs for every status, end states included.
                                                        // Missing oppicon, mypoint or opppoint keys throw
                                                        // JSONException and end in the error dialog below.
                                                        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(gameOnlineActivity);
                                                        game.gameUI.updateDrawables(settings, playerOne, null);
                                                        playerTwo.setDrawable(jsonObject.getString("oppicon"));

                                                        game.gameUI.refreshCounter(jsonObject.getString("mypoint"), jsonObject.getString("opppoint"));
                                                        game.refreshIcons();

                                                        // Which cells are marked unplaceable depends on
                                                        // whether the game is still in its first moves.
                                                        grid.highlightUnplaceable(game.isFirstMoves());

                                                        // The four values are only ever set together, so
                                                        // this check means a push was found. The animation
                                                        // moves from the piece's cell toward the push
                                                        // target.
                                                        if (posXP != null && posYP != null && posXC != null && posYC != null) {
                                                            // Do i have a Push to do ?
                                                            Cell cellP = grid.getCell(posXP, posYP);
                                                            Cell cellC = grid.getCell(posXC, posYC);
                                                            game.animPush(cellC, cellP);
                                                        }

                                                    } catch (JSONException e) {
                                                        // A malformed or incomplete reply is reported with
                                                        // the generic connection error dialog, and the
                                                        // activity stays open.
                                                        Log.e("POSTERR", "JSON =" + e.getMessage());
                                                        Functions.showDialogErrorConnection(null, gameOnlineActivity);
                                                    }
                                                }else {
                                                    // ERROR SERVER
                                                    Functions.showDialog(gameOnlineActivity, gameOnlineActivity.getResources().getString(R.string.error_server_TITLE),gameOnlineActivity.getResources().getString(R.string.error_server)+res, -1, android.R.string.yes,new DialogInterface.OnClickListener() {
                                                        public void onClick(DialogInterface dialog, int whichButton) {
                                                            dialog.dismiss();
                                                        }
                                                    },-1, null);
                                                }
                                            }else {
                                                // A non-success HTTP status closes the response
                                                // without reading the body, then shows the
                                                // connection error.
                                                Log.e("POSTERR", response.toString());
                                                response.close();
                                                Functions.showDialogErrorConnection(null, gameOnlineActivity);
                                            }
                                        } catch (IOException e) {
                                            // Failure to read the body string is reported the same
                                            // way as a bad HTTP status.
                                            Log.e("POSTERR","IO ="+e.getMessage());
                                            Functions.showDialogErrorConnection(null, gameOnlineActivity);
                                        }
                                    }
                                    @Override
                                    public void onError(ANError error) {
                                        // Network failure: the error response is logged, and the
                                        // dialog's button returns to MainActivity and finishes
                                        // this activity.
                                        pd.dismiss();
                                        Log.e("POSTERR",String.valueOf(error.getResponse()));
                                        // ERROR CONNECTION
                                        Functions.showDialog(gameOnlineActivity, gameOnlineActivity.getResources().getString(R.string.error_connection_TITLE),gameOnlineActivity.getResources().getString(R.string.error_connection), -1, android.R.string.yes,new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int whichButton) {
                                                dialog.dismiss();
                                                Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                gameOnlineActivity.startActivity(intent);
                                                gameOnlineActivity.finish();
                                            }
                                        },-1, null);
                                    }
                                });

                        // Assigned right after the request is queued, usually before the reply
                        // arrives. This lets onPause and onDestroy reach the game UI while
                        // loading. The response callback works on the same local game object.
                        gameOnlineActivity.game = game;
                    }
                }
            });
        }
    }
}
