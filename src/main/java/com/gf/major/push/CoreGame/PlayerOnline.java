/*
 * Represents a player in an online game. It picks the icon drawn for the second player and uploads
 * the last move to the game server when a phase ends. endPhase posts the move coordinates with the
 * game id, then reads the JSON reply. A reply of OK updates the score counters and a countdown
 * that hands control back to the activity. A reply of win, draft or lose records achievements and
 * shows an end dialog that leaves the screen. A missing network, an HTTP failure, an unreadable
 * body or a request error each show an error dialog.
 */
package com.gf.major.push.CoreGame;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.util.Log;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.preference.PreferenceManager;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.OkHttpResponseListener;
import com.gf.major.push.GameOnlineActivity;
import com.gf.major.push.Listner.GenericEventListner;
import com.gf.major.push.MainActivity;
import com.gf.major.push.R;
import com.gf.major.push.Utility.Constants;
import com.gf.major.push.Utility.DataStore;
import com.gf.major.push.Utility.Functions;

import java.io.IOException;

import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class PlayerOnline extends Player {

    /**
     * Screen hosting the game, used for resources, dialogs, preferences and navigation.
     */
    private GameOnlineActivity activity;
    /**
     * Server game id; while it is null, endPhase uploads nothing.
     */
    private String idGame, idUser;

    public PlayerOnline(GameOnlineActivity activity, String idGame, String idUser) {
        this.activity = activity;
        this.idGame = idGame;
        this.idUser = idUser;
    }
    /**
     * Starts with no game id, so endPhase does nothing until setIdGame supplies one.
     */
    public PlayerOnline(GameOnlineActivity activity) {
        this.activity = activity;
        this.idGame = null;
        this.idUser = null;
    }

    /**
     * Compares the second player's icon name with the local first-player symbol from preferences.
     * A different symbol is used as given. An identical triangle becomes the cross, and any other
     * identical symbol falls back to the triangle. An empty name counts as the triangle.
     */
    public void setDrawable(String symbolP2) {
        if (symbolP2.isEmpty()) symbolP2="player_triang";
        Drawable drawable = AppCompatResources.getDrawable(activity.getApplicationContext(), Functions.getIconId(activity,"player_triang"));
        if (symbolP2.length()>0){ //se ho un simbolo
            String symbolP1 = Functions.getIconName(PreferenceManager.getDefaultSharedPreferences(activity),Constants.SPSymbolP1Key);
            if (!symbolP1.equals(symbolP2)) drawable = AppCompatResources.getDrawable(activity.getApplicationContext(), Functions.getIconId(activity,symbolP2));
            else if (symbolP2.equals("player_triang")) drawable = AppCompatResources.getDrawable(activity.getApplicationContext(), Functions.getIconId(activity,"player_cross"));
        }

        super.setDrawable(drawable);
    }

    public String getIdGame() {
        return idGame;
    }

    public void setIdGame(String idGame) {
        this.idGame = idGame;
    }

    @Override
    public void setMoves(int moves){
        super.setMoves(moves);
    }

    @Override
    public void endPhase(final Game game) {
        // Without a game id the phase ends locally with no upload.
        if (idGame!=null) {
            // With no network, the dialog's button starts MainActivity only if it is not already
            // alive, then finishes this screen.
            if (!Functions.isNetworkAvailable(activity)) Functions.showDialog(activity, activity.getResources().getString(R.string.error_connection_TITLE), activity.getResources().getString(R.string.error_connection), -1, android.R.string.yes, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    if (!MainActivity.isAlive())
                        activity.startActivity(new Intent(activity, MainActivity.class));
                    activity.finish();
                }
            }, -1, null);
            else {
                // The progress dialog stays up until onResponse or onError dismisses it.
                final ProgressDialog pd = Functions.showIndeterminateProgressDialog(activity, activity.getResources().getString(R.string.game_upload_move));
                JSONObject jsonObject = new JSONObject();
                // The last move is sent as a JSON object of place and push coordinates; a
                // JSONException is only printed, and the request still goes out.
                try {
                    jsonObject.put("placei", getLastMove().placei);
                    jsonObject.put("placej", getLastMove().placej);
                    jsonObject.put("pushi", getLastMove().pushi);
                    jsonObject.put("pushj", getLastMove().pushj);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Log.e("MOVE", jsonObject.toString());

                // idUser is taken from the application's DataStore and sent with idGame and the
                // move JSON at medium priority; the result arrives later through the listener.
                AndroidNetworking.post(Constants.SERVER_PATH + "/AddGameMoves.php")
                        .addBodyParameter("idUser",((DataStore) activity.getApplicationContext()).getIdUser())
                        .addBodyParameter("idGame",idGame)
                        .addBodyParameter("move",jsonObject.toString())
                        .setPriority(Priority.MEDIUM)
                        .build().getAsOkHttpResponse(new OkHttpResponseListener() {
                            @Override
                            public void onResponse(Response response) {
                                pd.dismiss();
                                try {
                                    if (response.isSuccessful()) {
                                        // An OkHttp body can be read only once, so it is kept in
                                        // body for both logging and parsing.
                                        String body = response.body().string();
                                        Log.e("PLAYERONLINE RES", body);
                                        JSONObject jsonObject = new JSONObject(body);

                                        // Status values are compared case-insensitively. A missing
                                        // key makes getString throw JSONException, which ends in
                                        // the connection error handler below.
                                        if (jsonObject.getString("status").equalsIgnoreCase("OK")) {
                                            // Score counters come from the server's mypoint and
                                            // opppoint values rather than from local state.
                                            game.gameUI.refreshCounter( jsonObject.getString("mypoint"), jsonObject.getString("opppoint"));

                                            // The countdown label shows lastMove with the server's
                                            // tipo value, and its listener hands control to the
                                            // activity's refreshGame.
                                            game.gameUI.setCountDownLabel(jsonObject.getString("lastMove"), new GenericEventListner() {
                                                @Override
                                                public void genericEvent() {
                                                    activity.refreshGame();
                                                }
                                            }, jsonObject.getInt("tipo"));

                                        } else if (jsonObject.getString("status").equalsIgnoreCase("win")) {
                                            // A win counts as both a played and a won game for
                                            // achievements, while draft and lose count only as
                                            // played.
                                            Functions.AchievementsIncrementGamePlayed(activity);
                                            Functions.AchievementsIncrementGameWin(activity);


                                            game.gameUI.refreshCounter( jsonObject.getString("mypoint"), jsonObject.getString("opppoint"));

                                            Functions.showTranslucentDialog(activity, activity.getResources().getString(R.string.dialog_title_win), activity.getResources().getString(R.string.dialog_win), -1, android.R.string.yes, new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    // Confirming any end-of-game or server-error dialog
                                                    // leaves the game screen through onBackPressed.
                                                    activity.onBackPressed();
                                                    dialog.dismiss();
                                                }
                                            }, -1, null, null, null);
                                        } else if (jsonObject.getString("status").equalsIgnoreCase("draft")) {
                                            Functions.AchievementsIncrementGamePlayed(activity);

                                            game.gameUI.refreshCounter( jsonObject.getString("mypoint"), jsonObject.getString("opppoint"));
                                            Functions.showTranslucentDialog(activity, activity.getResources().getString(R.string.dialog_title_draw), activity.getResources().getString(R.string.dialog_draw), -1, android.R.string.yes, new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    activity.onBackPressed();
                                                    dialog.dismiss();
                                                }
                                            }, -1, null, null, null);
                                        } else if (jsonObject.getString("status").equalsIgnoreCase("lose")) {
                                            Functions.AchievementsIncrementGamePlayed(activity);

                                            game.gameUI.refreshCounter( jsonObject.getString("mypoint"), jsonObject.getString("opppoint"));
                                            Functions.showTranslucentDialog(activity, activity.getResources().getString(R.string.dialog_title_lose), activity.getResources().getString(R.string.dialog_lose), -1, android.R.string.yes, new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    activity.onBackPressed();
                                                    dialog.dismiss();
                                                }
                                            }, -1, null, null, null);
                                        } else {
                                            // Any other status is appended to the server error
                                            // message shown to the user, and the raw body is
                                            // logged.
                                            Functions.showDialog(activity, activity.getResources().getString(R.string.error_server_TITLE), activity.getResources().getString(R.string.error_server) + jsonObject.getString("status"), -1, android.R.string.yes, new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    activity.onBackPressed();
                                                    dialog.dismiss();
                                                }
                                            }, -1, null);
                                            Log.e("PLAYTEST", body);
                                        }
                                    } else {
                                        Log.e("POSTERR", response.toString());
                                        // A non-successful response is closed here because its
                                        // body is never read.
                                        response.close();
                                        Functions.showDialogErrorConnection(null, activity);
                                    }
                                } catch (IOException e) {
                                    Log.e("POSTERR", "IO =" + e.getMessage());
                                    Functions.showDialogErrorConnection(null, activity);
                                } catch (JSONException e) {
                                    Log.e("POSTERR", "IO =" + e.getMessage());
                                    Functions.showDialogErrorConnection(null, activity);
                                }
                            }

                            @Override
                            public void onError(ANError anError) {
                                // Request-level failures reuse the no-network dialog, so the user
                                // is sent back to MainActivity.
                                pd.dismiss();
                                Log.e("POSTERR", String.valueOf(anError.getResponse()));
                                Functions.showDialog(activity, activity.getResources().getString(R.string.error_connection_TITLE), activity.getResources().getString(R.string.error_connection), -1, android.R.string.yes, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                                if (!MainActivity.isAlive())
                                                    activity.startActivity(new Intent(activity, MainActivity.class));
                                                activity.finish();
                                            }
                                        }, -1, null);
                            }
                        });
            }
        }
    }

    @Override
    Move play(Game game){
        return null;
    }
}
