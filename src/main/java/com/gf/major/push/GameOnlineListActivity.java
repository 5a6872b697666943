/*
 * Shows the signed-in user's active online games as a list, and lets the user start, open or
 * surrender a game. Each row shows the opponent's name, a coloured dot for whose turn it is and a
 * live countdown to the move deadline. Every server call is a POST carrying the user id from the
 * application-wide DataStore. popolaListOnlineGame drives the screen: it sends the active-flag
 * request and the game-list request one after the other, rebuilds the adapter from the list, then
 * chains checkLoseGame to report games that have ended. The loading requests share one
 * ProgressDialog field, pd, which is created when null or reused, and is dismissed and nulled by
 * the last callback of a chain.
 */
package com.gf.major.push;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.OkHttpResponseListener;
import com.gf.major.push.Utility.Constants;
import com.gf.major.push.Utility.DataStore;
import com.gf.major.push.Utility.Functions;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Anonymous listeners, timer callbacks and the row adapter all reach this instance through the
 * gameOnlineListActivity field rather than this, because inside those classes this refers to the
 * listener itself.
 */
public class GameOnlineListActivity extends AppCompatActivity {
    /**
     * One row of the list, built from one object of the game-list JSON array. It also holds the
     * row's running CountDownTimer, so a redrawn row or a replaced list can find that timer and
     * cancel it.
     */
    private class GameListData{
        private String idGame;
        private String oppName;
        private Boolean myRound;
        private Date endDate;
        private CountDownTimer countDownTimer;
        /**
         * The deadline string is parsed with the pattern year-month-day hour:minute:second in the
         * device's default time zone. DateFormat.parse ignores any characters after the seconds,
         * but text that does not match up to that point throws. In that case endDate is null: the
         * row then shows ERR, and the sort puts it after the rows that have a deadline.
         */
        GameListData (String idGame, String oppName, Boolean tuoTurno, String dataFine) {
            this.idGame = idGame;
            this.oppName = oppName;
            this.myRound = tuoTurno;
            try {
                this.endDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(dataFine);
            } catch (ParseException e) {
                endDate = null;
                e.printStackTrace();
            }
        }
        public String getIdGame() {
            return idGame;
        }
        public void setIdGame(String idGame) {
            this.idGame = idGame;
        }
        public String getOppName() {
            return oppName;
        }
        public void setOppName(String oppName) {
            this.oppName = oppName;
        }
        public Boolean isMyRound() {
            return myRound;
        }
        public void setMyRound(Boolean myRound) {
            this.myRound = myRound;
        }
        public Date getEndDate() {
            return endDate;
        }
        public void setEndDate(Date endDate) {
            this.endDate = endDate;
        }
        public CountDownTimer getCountDownTimer() {
            return countDownTimer;
        }
        public void setCountDownTimer(CountDownTimer countDownTimer) {
            this.countDownTimer = countDownTimer;
        }
    }
    /**
     * Feeds the ListView from a fixed list that is never changed in place. popolaListOnlineGame
     * builds a new adapter on every successful fetch and reads gameListData directly to stop the
     * old rows' timers.
     */
    private class GameListAdapter extends BaseAdapter {
        private List<GameListData> gameListData;
        private GameOnlineListActivity activity;
        GameListAdapter (GameOnlineListActivity activity, List<GameListData> lstData) {
            this.gameListData = lstData;
            this.activity = activity;
        }
        @Override
        public int getCount() { return gameListData.size(); }
        @Override
        public Object getItem(int position) {
            return gameListData.get(position);
        }
        @Override
        public long getItemId(int i) {
            // GameListData does not override hashCode, so the id is the object's identity hash. It
            // stays stable for one item, but the same game gets a different id after every
            // refresh.
            return getItem(i).hashCode();
        }
        @Override
        public View getView(final int position, View convert, ViewGroup parent) {
            // A fresh row view is inflated on every call and convert is ignored, so a row never
            // carries views or text from another position. The only state that survives between
            // calls is the timer stored on the data item.
            View vi = LayoutInflater.from(activity).inflate(R.layout.game_online_adapter, null);
            final GameListData myData = (GameListData)this.getItem(position);

            TextView oppName = vi.findViewById(R.id.name_opponent_list_online_game);
            Functions.setAllText(oppName, myData.getOppName(), 2);
            ImageView imgTurno = vi.findViewById(R.id.img_list_online_game);
            // isMyRound unboxes the Boolean: blue means it is the user's turn, red means it is the
            // opponent's.
            if (myData.isMyRound()) {
                imgTurno.setImageDrawable(activity.getResources().getDrawable(R.drawable.dot_blue));
            } else {
                imgTurno.setImageDrawable(activity.getResources().getDrawable(R.drawable.dot_red));
            }
            // BaseAdapter has no getResources of its own, so this calls the enclosing activity's
            // method. That is the same activity the adapter was built with.
            imgTurno.getLayoutParams().height = (int)getResources().getDimension(R.dimen.img_list_online_game_height);
            imgTurno.getLayoutParams().width = (int)getResources().getDimension(R.dimen.img_list_online_game_width);

            final TextView tvCountDown = vi.findViewById(R.id.time_countdown_list_online_game);
            // getView can run many times for one position, for example on scrolling or relayout.
            // Cancelling the timer already held by this item leaves exactly one timer per item
            // writing to a row and firing onFinish. Without this, a stale timer would keep
            // updating a detached view and trigger one more refresh when it ended.
            if(myData.getCountDownTimer() != null) {
                tvCountDown.setText("");
                myData.getCountDownTimer().cancel();
                myData.setCountDownTimer(null);
            }
            if (myData.getEndDate() != null) {
                Date now = Calendar.getInstance().getTime();

                // Remaining time in milliseconds. For a deadline 90 seconds ahead, millis is
                // 90000: onTick then runs about once a second with the time left, and onFinish
                // runs after 90 seconds. If the deadline has already passed, millis is zero or
                // less, and CountDownTimer.start calls onFinish at once.
                long millis = myData.getEndDate().getTime() - now.getTime();
                myData.setCountDownTimer(new CountDownTimer(millis, 1000) {
                    public void onTick(long millis) {
                        tvCountDown.setText(Functions.formatTime(millis));
                    }
                    public void onFinish() {
                        // The timer keeps running after the activity starts finishing, so the
                        // refresh only happens while the screen is still active.
                        if(!activity.isFinishing()) {
                            tvCountDown.setText(Functions.formatTime(0));
                            // When the deadline is reached, the whole list is fetched again, so
                            // the server decides the new turn, deadline or end of the game.
                            activity.popolaListOnlineGame();
                        }
                    }
                }.start());

            }else{
                // The deadline did not parse, so there is no countdown and no timer for this row.
                tvCountDown.setText("ERR");
            }

            return vi;
        }

    }
    private GameOnlineListActivity gameOnlineListActivity;
    /**
     * Mirrors the server's active flag for the user. It starts as true until GetActiveUser
     * answers, and it decides both the menu icon and what the menu toggle does.
     */
    private Boolean attivo = true;
    /**
     * Set by onCreateOptionsMenu and null until then. setIconUserActiveMenu checks for null
     * because GetActiveUser can answer before the menu is created.
     */
    private Menu menu;

    /**
     * One dialog shared by the loading requests. Each request path creates it when it is null or
     * changes the text of the existing one. checkLoseGame's finally block, or handleArresa's,
     * dismisses it and sets it back to null, so the next load creates a new one.
     */
    private ProgressDialog pd;

    private ListView listView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game_online_list);
        gameOnlineListActivity = this;
        // If the stored online version differs from Constants.VERSIONE_ONLINE, only the update
        // dialog is set up. The button, the list and the listeners are then never initialised, and
        // listView stays null, which is why popolaListOnlineGame checks it before setting an
        // adapter.
        if (!((DataStore) GameOnlineListActivity.this.getApplicationContext()).getVersioneOnline().equals(Constants.VERSIONE_ONLINE)) {
            Functions.showDialog(this,
                    getResources().getString(R.string.update_app_TITLE)
                    , getResources().getString(R.string.update_app)
                    , -1, android.R.string.yes
                    , new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            Intent intent = new Intent(gameOnlineListActivity.getApplicationContext(), MainActivity.class);
                            // If MainActivity is already in the back stack, CLEAR_TOP finishes
                            // every activity above it instead of stacking a new copy.
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            gameOnlineListActivity.startActivity(intent);
                            gameOnlineListActivity.finish();
                        }
                    }, -1, null);
        }else {
            View buttonNew = findViewById(R.id.new_online_game_activity);
            buttonNew.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (Functions.isNetworkAvailable(gameOnlineListActivity)) {
                        Functions.setPopupObiettivi(gameOnlineListActivity, R.id.container_pop_up_online_list);
                        // The dialog may still be open from a list load, in which case only its
                        // text changes.
                        if (pd == null) {
                            pd = Functions.showIndeterminateProgressDialog(gameOnlineListActivity,
                                    getResources().getString(R.string.new_gamelist_activity_loading));
                        } else {
                            pd.setMessage(getResources().getString(R.string.new_gamelist_activity_loading));
                        }
                        // tipo is sent as the fixed value "0". An empty body is treated as a
                        // connection error. MAXGAME, NOUSER and NOACTIVE each close pd and show
                        // their own dialog. Any other text counts as success and reloads the list.
                        AndroidNetworking.post(Constants.SERVER_PATH + "/CreateGameOnline.php")
                                .addBodyParameter("idUser", ((DataStore) GameOnlineListActivity.this.getApplicationContext()).getIdUser())
                                .addBodyParameter("tipo", "0")
                                .setPriority(Priority.MEDIUM)
                                .build()
                                .getAsOkHttpResponse(new OkHttpResponseListener() {
                                    @Override
                                    public void onResponse(Response response) {
                                        try {
                                            if (response.isSuccessful()) {
                                                // string() reads the whole body and closes it, so
                                                // this branch needs no explicit close.
                                                String s = response.body().string();
                                                Log.e("POSTRES", s);
                                                if(s.length() > 0) {
                                                    if(s.equals("MAXGAME")) {
                                                        pd.dismiss();
                                                        Functions.showDialog(gameOnlineListActivity,
                                                                getResources().getString(R.string.new_gamelist_activity_MAXGAME_TITLE)
                                                                , getResources().getString(R.string.new_gamelist_activity_MAXGAME)
                                                                , -1, android.R.string.yes
                                                                , new DialogInterface.OnClickListener() {
                                                                    public void onClick(DialogInterface dialog, int which) {
                                                                        dialog.dismiss();
                                                                    }
                                                                }, -1, null);
                                                    } else if(s.equals("NOUSER")) {
                                                        pd.dismiss();
                                                        Functions.showDialog(gameOnlineListActivity,
                                                                getResources().getString(R.string.new_gamelist_activity_NOUSER_TITLE)
                                                                , getResources().getString(R.string.new_gamelist_activity_NOUSER)
                                                                , -1, android.R.string.yes
                                                                , new DialogInterface.OnClickListener() {
                                                                    public void onClick(DialogInterface dialog, int which) {
                                                                        dialog.dismiss();
                                                                    }
                                                                }, -1, null);
                                                    } else if(s.equals("NOACTIVE")) {
                                                        // NOACTIVE reuses the NOUSER title, with its own
                                                        // message.
                                                        pd.dismiss();
                                                        Functions.showDialog(gameOnlineListActivity,
                                                                getResources().getString(R.string.new_gamelist_activity_NOUSER_TITLE)
                                                                , getResources().getString(R.string.new_gamelist_activity_NOACTIVE)
                                                                , -1, android.R.string.yes
                                                                , new DialogInterface.OnClickListener() {
                                                                    public void onClick(DialogInterface dialog, int which) {
                                                                        dialog.dismiss();
                                                                    }
                                                                }, -1, null);
                                                    } else {
                                                        // pd stays open here: popolaListOnlineGame reuses
                                                        // it, and the chain ending in checkLoseGame closes
                                                        // it.
                                                        popolaListOnlineGame();
                                                    }
                                                } else {
                                                    Functions.showDialogErrorConnection(pd, gameOnlineListActivity);
                                                }
                                            }else {
                                                Log.e("POSTERR", response.toString());
                                                // The body is never read on this path, so the
                                                // response is closed here to release the connection.
                                                response.close();
                                                Functions.showDialogErrorConnection(pd, gameOnlineListActivity);
                                            }
                                        } catch (IOException e) {
                                            Log.e("POSTERR", "IO ="+e.getMessage());
                                            Functions.showDialogErrorConnection(pd, gameOnlineListActivity);
                                        }
                                    }
                                    @Override
                                    public void onError(ANError anError) {
                                        Log.e("POSTERR", String.valueOf(anError.getResponse()));
                                        Functions.showDialogErrorConnection(pd, gameOnlineListActivity);
                                    }
                                });
                    }else{
                        Functions.showDialogErrorConnection(pd, gameOnlineListActivity);
                    }
                }
            });

            // listView must be assigned before the first load, because the list callback sets the
            // adapter only when listView is not null.
            listView = findViewById(R.id.list_online_game_activity);
            // On first start, onResume runs right after onCreate and loads again, so two loads run
            // together and share pd.
            popolaListOnlineGame();

            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view,int position,long id) {
                    // getItemAtPosition returns the adapter's getItem, which is the row's
                    // GameListData.
                    GameListData dataGame = (GameListData) listView.getItemAtPosition(position);
                    Intent intent = new Intent(gameOnlineListActivity, GameOnlineActivity.class);
                    Bundle b = new Bundle();
                    // Only the game id is passed; GameOnlineActivity reads it under
                    // Constants.IDGAME_BUNDLE.
                    b.putString(Constants.IDGAME_BUNDLE, dataGame.getIdGame());
                    intent.putExtras(b);
                    gameOnlineListActivity.startActivity(intent);
                }
            });

            listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> parent, View view,int position,long id) {
                    final GameListData dataGame = (GameListData) listView.getItemAtPosition(position);

                    Functions.showDialog(gameOnlineListActivity,
                            getResources().getString(R.string.arresa_TITLE)
                            , getResources().getString(R.string.arresa)
                            , -1, android.R.string.yes
                            , new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    // The surrender request is sent only after the user confirms
                                    // with the yes button; no just closes the dialog.
                                    handleArresa(dataGame);
                                }
                            }
                            , android.R.string.no
                            , new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });

                    // Returning true consumes the long press, so the item click listener does not
                    // also open the game.
                    return true;
                }
            });

        }

    }

    /**
     * Reloading here refreshes the list each time the screen comes back to the front, for example
     * after returning from a game.
     */
    @Override
    public void onResume(){
        super.onResume();
        setTitle(R.string.title_activity_gameonline_list);
        popolaListOnlineGame();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_list_online_game, menu);
        // The menu is kept so the active-user icon can be changed later from network callbacks.
        this.menu = menu;
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            // The action bar's up arrow behaves like the back button.
            case android.R.id.home:
                onBackPressed();
                return true;
            case R.id.action_active_user_list_online_game:
                // Going from active to inactive asks for confirmation first, while going back to
                // active happens at once. setActiveUser sends only the user id in both directions.
                if(attivo) {
                    Functions.showDialog(this,
                            getResources().getString(R.string.new_gamelist_activity_NOUSER_TITLE)
                            , getResources().getString(R.string.new_gamelist_activity_NOACTIVE)
                            , -1, android.R.string.yes
                            , new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    setActiveUser();
                                    // The local flag and icon change without waiting for the
                                    // server. The next GetActiveUser answer overwrites the flag
                                    // either way.
                                    attivo = false;
                                    setIconUserActiveMenu();
                                }
                            }, android.R.string.cancel
                            , new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    // On cancel, the icon is redrawn with the unchanged state.
                                    setIconUserActiveMenu();
                                    dialog.dismiss();
                                }
                            });
                }else{
                    setActiveUser();
                    attivo = true;
                    setIconUserActiveMenu();
                }
                return true;
            case R.id.action_refresh_list_online_game:
                popolaListOnlineGame();
                return true;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Asks the server to delete the given game for this user. A body of exactly "OK" reloads the
     * list. Any other body is shown after the server-error text, for example the error text
     * followed by a server message. The finally block closes and clears pd whatever the body is.
     */
    private void handleArresa(final GameListData dataGame){
        if (Functions.isNetworkAvailable(gameOnlineListActivity)) {
            if (pd == null) {
                pd = Functions.showIndeterminateProgressDialog(gameOnlineListActivity,
                        getResources().getString(R.string.gamelist_activity_loading));
            } else {
                pd.setMessage(getResources().getString(R.string.gamelist_activity_loading));
            }
            AndroidNetworking.post(Constants.SERVER_PATH + "/DeleteGame.php")
                    .addBodyParameter("idUser", ((DataStore) GameOnlineListActivity.this.getApplicationContext()).getIdUser())
                    .addBodyParameter("idGame", dataGame.getIdGame())
                    .setPriority(Priority.MEDIUM)
                    .build()
                    .getAsOkHttpResponse(new OkHttpResponseListener() {
                        @Override
                        public void onResponse(Response response) {
                            try {
                                if (response.isSuccessful()) {
                                    String s = response.body().string();
                                    // The comparison is exact and case-sensitive, so "ok" or "OK"
                                    // followed by a newline counts as an error.
                                    if (s.equals("OK")) {
                                        popolaListOnlineGame();
                                    }else {
                                        Functions.showDialog(gameOnlineListActivity,
                                                gameOnlineListActivity.getResources().getString(R.string.error_server_TITLE)
                                                , gameOnlineListActivity.getResources().getString(R.string.error_server)+s
                                                , -1, android.R.string.yes
                                                , new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        dialog.dismiss();
                                                    }
                                                }, -1, null);
                                    }
                                }else {
                                    Log.e("POSTERR", response.toString());
                                    // The body is not read on this path, so the response is closed
                                    // here to free it.
                                    response.close();
                                }
                            } catch (IOException e) {
                                Log.e("POSTERR", "IO ="+e.getMessage());
                            } finally {
                                // This also runs after popolaListOnlineGame has just reused pd for
                                // the reload, so that dialog closes here too.
                                if(pd.isShowing() ) {
                                    pd.dismiss();
                                }
                                pd = null;
                            }
                        }

                        @Override
                        public void onError(ANError anError) {
                            Log.e("POSTERR", String.valueOf(anError.getResponse()));
                            Functions.showDialogErrorConnection(pd, gameOnlineListActivity);
                        }
                    });
        }else{
            Functions.showDialogErrorConnection(pd, gameOnlineListActivity);
        }
    }

    /**
     * Sends two requests back to back with no order between their answers. The first updates
     * attivo and the menu icon. The second rebuilds the list and, on success, calls checkLoseGame.
     * With no network, only the connection-error dialog is shown.
     */
    public void popolaListOnlineGame() {
        if (Functions.isNetworkAvailable(gameOnlineListActivity)) {
            if (pd == null) {
                pd = Functions.showIndeterminateProgressDialog(gameOnlineListActivity,
                        getResources().getString(R.string.gamelist_activity_loading));
            } else {
                pd.setMessage(getResources().getString(R.string.gamelist_activity_loading));
            }
            AndroidNetworking.post(Constants.SERVER_PATH + "/GetActiveUser.php")
                    .addBodyParameter("idUser", ((DataStore) GameOnlineListActivity.this.getApplicationContext()).getIdUser())
                    .setPriority(Priority.MEDIUM)
                    .build()
                    .getAsOkHttpResponse(new OkHttpResponseListener() {
                        @Override
                        public void onResponse(Response response) {
                            try {
                                if (response.isSuccessful()) {
                                    String s = response.body().string();
                                    JSONObject jo = new JSONObject(s);
                                    // The value must be the string "1" for active; any other
                                    // value, such as "0", means inactive. A missing key throws
                                    // JSONException.
                                    attivo = jo.getString("attivo").equals("1");
                                    setIconUserActiveMenu();
                                } else {
                                    Log.e("POSTERR", response.toString());
                                    response.close();
                                }
                            } catch (IOException e) {
                                // A failure here only closes pd; the list request keeps running
                                // and can still fill the screen.
                                if (pd != null) pd.dismiss();
                                Log.e("GetActiveUserERR", response.toString());
                            } catch (JSONException e) {
                                if (pd != null) pd.dismiss();
                                Log.e("GetActiveUserERR", response.toString());
                            }
                        }

                        @Override
                        public void onError(ANError anError) {
                            Log.e("POSTERR", String.valueOf(anError.getResponse()));
                            Functions.showDialogErrorConnection(pd, gameOnlineListActivity);
                        }
                    });
            // Sent right after the active-flag request without waiting for its answer.
            AndroidNetworking.post(Constants.SERVER_PATH + "/GetGameActiveList.php")
                    .addBodyParameter("idUser", ((DataStore) GameOnlineListActivity.this.getApplicationContext()).getIdUser())
                    .setPriority(Priority.MEDIUM)
                    .build()
                    .getAsOkHttpResponse(new OkHttpResponseListener() {
                        @Override
                        public void onResponse(Response response) {
                            try {
                                if (response.isSuccessful()) {
                                    String s = response.body().string();
                                    Log.e("ListGame", s);
                                    // An empty body means there are no active games, so the
                                    // placeholder view is shown. A non-empty body must be a JSON
                                    // array. "[]" is not empty, so it shows the list with zero
                                    // rows instead of the placeholder.
                                    if(s.length() > 0) {
                                        gameOnlineListActivity.findViewById(R.id.list_online_game_activity).setVisibility(View.VISIBLE);
                                        gameOnlineListActivity.findViewById(R.id.noactive_online_game_activity).setVisibility(View.GONE);
                                        JSONArray ja = new JSONArray(s);
                                        List<GameListData> lstData = new ArrayList<>();
                                        JSONObject jo;
                                        for (int i=0; i < ja.length(); i++ ) {
                                            jo = ja.getJSONObject(i);
                                            // Each object needs idGame, oppName, isMyRound and
                                            // lastMoveEnd. isMyRound equal to "1" means it is the
                                            // user's turn. A missing key throws JSONException,
                                            // which hides the list and shows the placeholder.
                                            lstData.add(new GameListData(jo.getString("idGame")
                                                    , jo.getString("oppName")
                                                    , jo.getString("isMyRound").equals("1")
                                                    , jo.getString("lastMoveEnd")));
                                        }
                                        // Games where it is the user's turn first, then by deadline
                                        Collections.sort(lstData, new Comparator<GameListData>() {
                                            public int compare(GameListData gamea, GameListData gameb) {
                                                // Boolean.compareTo orders false before true, so
                                                // negating the result puts the user's turns first.
                                                // For example, with a=true and b=false, compareTo
                                                // gives 1, which becomes -1, so a sorts first.
                                                int tmp = gamea.isMyRound().compareTo(gameb.isMyRound());
                                                if (tmp != 0) {
                                                    return tmp * -1;
                                                }
                                                // A deadline that did not parse is null and goes last
                                                if (gamea.getEndDate() == null || gameb.getEndDate() == null)
                                                    return Boolean.compare(gamea.getEndDate() == null, gameb.getEndDate() == null);
                                                // When both dates exist, the earlier deadline comes
                                                // first. When one is null, Boolean.compare(true,
                                                // false) is 1, so the null one sorts after the
                                                // other. Two nulls compare equal.
                                                return gamea.getEndDate().compareTo(gameb.getEndDate());
                                            }
                                        });
                                        if(listView != null) {
                                            // The replaced list's countdowns stop, or each would refresh the list again
                                            if (listView.getAdapter() != null)
                                                for (GameListData old : ((GameListAdapter) listView.getAdapter()).gameListData)
                                                    if (old.getCountDownTimer() != null) old.getCountDownTimer().cancel();
                                            // Each fetch gets a new adapter; the previous
                                            // adapter's list is dropped after its timers have been
                                            // stopped.
                                            listView.setAdapter(new GameListAdapter(gameOnlineListActivity, lstData));
                                        }
                                    }else {
                                        gameOnlineListActivity.findViewById(R.id.list_online_game_activity).setVisibility(View.GONE);
                                        gameOnlineListActivity.findViewById(R.id.noactive_online_game_activity).setVisibility(View.VISIBLE);
                                    }
                                    // Runs after any successful list response, empty or not. On
                                    // this path, checkLoseGame is also the step that finally
                                    // closes pd.
                                    checkLoseGame();
                                } else {
                                    // On an HTTP failure the chain stops here: pd closes and
                                    // checkLoseGame does not run.
                                    pd.dismiss();
                                    Log.e("POSTERR", response.toString());
                                    response.close();
                                }
                            } catch (IOException e) {
                                pd.dismiss();
                                Log.e("POSTERR", "IO ="+e.getMessage());
                                // A read or parse failure hides the list and shows the no-games
                                // view instead.
                                gameOnlineListActivity.findViewById(R.id.list_online_game_activity).setVisibility(View.GONE);
                                gameOnlineListActivity.findViewById(R.id.noactive_online_game_activity).setVisibility(View.VISIBLE);
                            } catch (JSONException e) {
                                pd.dismiss();
                                Log.e("POSTERR", "JSON ="+e.getMessage());
                                gameOnlineListActivity.findViewById(R.id.list_online_game_activity).setVisibility(View.GONE);
                                gameOnlineListActivity.findViewById(R.id.noactive_online_game_activity).setVisibility(View.VISIBLE);
                            }
                        }

                        @Override
                        public void onError(ANError anError) {
                            Log.e("POSTERR", String.valueOf(anError.getResponse()));
                            Functions.showDialogErrorConnection(pd, gameOnlineListActivity);
                        }
                    });
        }else{
            Functions.showDialogErrorConnection(pd, gameOnlineListActivity);
        }
    }

    /**
     * Fetches the games that ended for this user as a JSON array of objects with oppName and
     * resultGame. A result of w, l or d, in any case, puts the win, lose or draw text in front of
     * the name. Any other result keeps the bare name. Every entry counts as a game played, and
     * wins are counted as wins too. For example, one entry with resultGame "W" and oppName "X"
     * adds one win and one game played, and gives the line win-text followed by X.
     */
    private void checkLoseGame(){
        AndroidNetworking.post(Constants.SERVER_PATH + "/CheckGameEnded.php")
                .addBodyParameter("idUser", ((DataStore) GameOnlineListActivity.this.getApplicationContext()).getIdUser())
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsOkHttpResponse(new OkHttpResponseListener() {
                    @Override
                    public void onResponse(Response response) {
                        try {
                            if (response.isSuccessful()) {
                                String s = response.body().string();
                                JSONArray ja = new JSONArray(s);
                                ArrayList<String> msg = new ArrayList<>();
                                for(int i=0; i < ja.length(); i++) {
                                    String oppName = ja.getJSONObject(i).getString("oppName");
                                    String res = ja.getJSONObject(i).getString("resultGame");
                                    if(res.equalsIgnoreCase("w")) {
                                        Functions.AchievementsIncrementGameWin(gameOnlineListActivity);
                                        oppName = gameOnlineListActivity.getResources().getString(R.string.ended_multiple_online_game_win) + " " + oppName;
                                    }else if(res.equalsIgnoreCase("l")) {
                                        oppName = gameOnlineListActivity.getResources().getString(R.string.ended_multiple_online_game_lose) + " " + oppName;
                                    }else if(res.equalsIgnoreCase("d")) {
                                        oppName = gameOnlineListActivity.getResources().getString(R.string.ended_multiple_online_game_draw) + " " + oppName;
                                    }
                                    msg.add(oppName);
                                    Functions.AchievementsIncrementGamePlayed(gameOnlineListActivity);
                                }
                                // An empty array shows no dialog, but the finally block still
                                // closes pd.
                                if(!msg.isEmpty()) {
                                    // The message text is null, and the collected lines are passed
                                    // as the list argument of this showDialog form.
                                    Functions.showDialog(gameOnlineListActivity,
                                            gameOnlineListActivity.getResources().getString(R.string.ended_multiple_online_game_TITLE)
                                            , null, -1, android.R.string.yes
                                            , new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int which) {
                                                    dialog.dismiss();
                                                }
                                            }, -1, null, msg, null );
                                }
                            }else {
                                Log.e("POSTERR", response.toString());
                                response.close();
                            }
                        } catch (IOException e) {
                            Log.e("POSTERR", "IO ="+e.getMessage());
                        } catch (JSONException e) {
                            Log.e("POSTERR", "JSON ="+e.getMessage());
                        } finally {
                            // End of the popolaListOnlineGame chain: the dialog closes and is
                            // cleared so the next load creates a new one.
                            if(pd != null ){
                                if(pd.isShowing()) {
                                    pd.dismiss();
                                }
                                pd = null;
                            }
                        }
                    }
                    @Override
                    public void onError(ANError anError) {
                        Log.e("POSTERR", String.valueOf(anError.getResponse()));
                        Functions.showDialogErrorConnection(pd, gameOnlineListActivity);
                    }
                });
    }

    /**
     * Sends the toggle for the user's active state and does not use the answer. The caller has
     * already set attivo and the icon, and the next GetActiveUser reply corrects them. Only a
     * failed connection or an unavailable network shows a dialog.
     */
    public void setActiveUser(){
        if (Functions.isNetworkAvailable(gameOnlineListActivity)) {
            AndroidNetworking.post(Constants.SERVER_PATH + "/SetActiveUser.php")
                    .addBodyParameter("idUser", ((DataStore) GameOnlineListActivity.this.getApplicationContext()).getIdUser())
                    .setPriority(Priority.MEDIUM)
                    .build()
                    .getAsOkHttpResponse(new OkHttpResponseListener() {
                        @Override
                        public void onResponse(Response response) {
                            if (!response.isSuccessful()) {
                                Log.e("POSTERR", response.toString());
                            }
                            // The body is never read, so the response is closed in both branches
                            // to release it.
                            response.close();
                        }

                        @Override
                        public void onError(ANError anError) {
                            Log.e("POSTERR", String.valueOf(anError.getResponse()));
                            Functions.showDialogErrorConnection(pd, gameOnlineListActivity);
                        }
                    });
        }else{
            Functions.showDialogErrorConnection(pd, gameOnlineListActivity);
        }

    }
    /**
     * Changes the icon of the menu's first item. An active user gets the account icon, and an
     * inactive user gets the account-off icon. Nothing happens before the menu exists.
     */
    private void setIconUserActiveMenu(){
        if(menu != null) {
            if (attivo) {
                menu.getItem(0).setIcon(getResources().getDrawable(R.drawable.ic_account_outline));
            } else {
                menu.getItem(0).setIcon(R.drawable.ic_account_off_outline);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // AppCompatActivity can pass the back press to registered callbacks instead of finishing.
        // The explicit finish closes this screen in either case.
        super.onBackPressed();
        finish();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // The base context is wrapped before any resources load, so the strings and layouts on
        // this screen use the locale that Functions.getLocaleContext chooses.
        super.attachBaseContext(Functions.getLocaleContext(newBase));
    }

}
