/*
 * Shows, for each of three CPU levels, the win, draw and loss counts kept in default shared
 * preferences under the stats keys with suffix 1 to 3, plus a header with the success rate from
 * Functions.successRate. onCreate binds the views and wires a reset button that, after
 * confirmation, zeros all nine counters and recreates the activity. onResume reads the counters
 * each time the screen returns, so values changed elsewhere appear.
 */
package com.gf.major.push;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.PreferenceManager;

import com.gf.major.push.Utility.Constants;
import com.gf.major.push.Utility.Functions;

/* Classe che mostra dettagli partite per ogni livello in modalità PvE */
public class StatsActivity extends AppCompatActivity {

    /**
     * Slots 0 to 2 hold the views for levels 1 to 3; the three arrays share this indexing.
     */
    private TextView[] cpuWin=new TextView[3];
    private TextView[] cpuDraw=new TextView[3];
    private TextView[] cpuLose=new TextView[3];
    private TextView cpuEasy;
    private TextView cpuMed;
    private TextView cpuHard;
    private StatsActivity statsActivity;
    private SharedPreferences sharedPref;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stats);
        statsActivity=this;
        sharedPref= PreferenceManager.getDefaultSharedPreferences(this);
        // Views are found by name: for i=2 the ids cpu_win2, cpu_draw2 and cpu_lose2 fill slot 1.
        // The layout must define all nine ids, or a slot stays null and onResume fails on it.
        for(int i=1;i<=3;i++){
            cpuWin[i-1]=findViewById(getResources().getIdentifier("cpu_win"+i, "id", getPackageName()));
            cpuDraw[i-1]=findViewById(getResources().getIdentifier("cpu_draw"+i, "id", getPackageName()));
            cpuLose[i-1]=findViewById(getResources().getIdentifier("cpu_lose"+i, "id", getPackageName()));
        }

        cpuEasy=findViewById(R.id.header_cpu_easy);
        cpuMed=findViewById(R.id.header_cpu_medium);
        cpuHard=findViewById(R.id.header_cpu_hard);

        setupActionBar();



        View resetSession=findViewById(R.id.btn_reset);
        resetSession.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Functions.showDialog(statsActivity,getResources().getString(R.string.stats_reset),getResources().getString(R.string.dialog_sure),-1, android.R.string.ok,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // Each of the nine counters is zeroed with its own apply; the key
                                // suffix i matches the level, so SP_STATS_CPU_LOSE+3 is the level
                                // 3 loss count.
                                for (int i=1;i<=3;i++){
                                    sharedPref.edit().putInt(Constants.SP_STATS_CPU_WIN+i, 0).apply();
                                    sharedPref.edit().putInt(Constants.SP_STATS_CPU_DRAW+i, 0).apply();
                                    sharedPref.edit().putInt(Constants.SP_STATS_CPU_LOSE+i, 0).apply();

                                }

                                // Recreating runs onCreate and onResume again, so the zeroed
                                // counts are shown.
                                recreate();
                            }
                        }, android.R.string.cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();

                            }
                        }, null,null);


            }
        });
    }


    /**
     * Set up the {@link android.app.ActionBar}.
     */
    private void setupActionBar() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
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
        super.attachBaseContext(Functions.getLocaleContext(newBase));
    }

    @Override
    protected void onResume() {
        super.onResume();
        setTitle(R.string.title_activity_stats);
        // Missing keys read as 0, so levels never played show zeros.
        for(int i=1;i<=3;i++){
            cpuWin[i-1].setText(String.valueOf(sharedPref.getInt(Constants.SP_STATS_CPU_WIN+i, 0)));
            cpuDraw[i-1].setText(String.valueOf(sharedPref.getInt(Constants.SP_STATS_CPU_DRAW+i, 0)));
            cpuLose[i-1].setText(String.valueOf(sharedPref.getInt(Constants.SP_STATS_CPU_LOSE+i, 0)));
        }
        // Each header appends the success rate for the level number also used as the key suffix: 1
        // easy, 2 medium, 3 hard.
        cpuEasy.setText(getString(R.string.title_activity_gamecpu_easy)+ " - " + Functions.successRate(sharedPref, 1)+getString(R.string.stats_success));
        cpuMed.setText(getString(R.string.title_activity_gamecpu_medium)+ " - "+ Functions.successRate(sharedPref, 2)+getString(R.string.stats_success));
        cpuHard.setText(getString(R.string.title_activity_gamecpu_hard)+ " - "+ Functions.successRate(sharedPref, 3)+getString(R.string.stats_success));

    }
}
