/*
 * Fetches the ranking from the server as soon as the screen opens and fills a list with one
 * numbered row per player. A progress dialog covers the wait. Any reply dismisses it, while a
 * network error hands it to the shared connection-error dialog instead. A failed HTTP status, or a
 * body that is not a JSON array of the expected entries, is only logged, and the list is then left
 * without an adapter.
 */
package com.gf.major.push;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.OkHttpResponseListener;
import com.gf.major.push.Utility.Constants;
import com.gf.major.push.Utility.DataStore;
import com.gf.major.push.Utility.Functions;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;

import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The players' ranking, from the server's GetRanking list ([{"name","points"}], best first).
 */
public class RankActivity extends AppCompatActivity {

    /**
     * Kept because inside the anonymous listener "this" is the listener, not the activity.
     */
    private RankActivity rankActivity;
    private ProgressDialog pd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rank);
        rankActivity = this;
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        setTitle(R.string.title_activity_rank);

        pd = Functions.showIndeterminateProgressDialog(this, getResources().getString(R.string.gamelist_activity_loading));
        String idUser = ((DataStore) getApplicationContext()).getIdUser();
        // A missing user id is sent as an empty string, so the body parameter is never null.
        AndroidNetworking.post(Constants.SERVER_PATH + "/GetRanking.php")
                .addBodyParameter("idUser", idUser == null ? "" : idUser)
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsOkHttpResponse(new OkHttpResponseListener() {
                    @Override
                    public void onResponse(Response response) {
                        // Dismissed before parsing, so the dialog disappears whether the rows show
                        // or parsing fails.
                        pd.dismiss();
                        try {
                            if (response.isSuccessful()) {
                                showRanking(new JSONArray(response.body().string()));
                            } else {
                                Log.e("POSTERR", response.toString());
                                response.close();
                            }
                        } catch (IOException | JSONException e) {
                            Log.e("POSTERR", "RANK =" + e.getMessage());
                        }
                    }

                    @Override
                    public void onError(ANError anError) {
                        Log.e("POSTERR", String.valueOf(anError.getResponse()));
                        Functions.showDialogErrorConnection(pd, rankActivity);
                    }
                });
    }

    /**
     * Builds one row per array entry in server order, so the first entry gets rank 1: an entry
     * {"name":"Carol","points":1010} at index 0 becomes "1. Carol - 1010". Locale.ENGLISH keeps
     * the digits in plain ASCII whatever language the app runs in.
     */
    private void showRanking(JSONArray ranking) throws JSONException {
        ArrayList<String> rows = new ArrayList<>();
        for (int i = 0; i < ranking.length(); i++) {
            JSONObject player = ranking.getJSONObject(i);
            rows.add(String.format(Locale.ENGLISH, "%d. %s - %d", i + 1, player.getString("name"), player.getInt("points")));
        }
        ListView listView = findViewById(R.id.list_rank);
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows));
        // With an empty array the adapter has no rows, and the empty-ranking view is shown in
        // place of the list.
        findViewById(R.id.empty_rank).setVisibility(rows.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Resolves this screen's resources in the locale chosen in the settings, as the other
        // screens do.
        super.attachBaseContext(Functions.getLocaleContext(newBase));
    }
}
