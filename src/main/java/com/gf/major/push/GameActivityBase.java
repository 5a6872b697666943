/*
 * Base screen shared by the game activities: it sets the layout, loads a banner ad unless the
 * stored preference check says otherwise, and asks the subclass to build the Game through
 * setMyGame. It then forwards the pause, stop and destroy events to the game's UI and trims the
 * shared options menu to fit the concrete subclass. The saved Bundle and the menu are kept in
 * fields so that refreshGame and onResume can reuse them later. Leaving the screen may first show
 * an interstitial ad.
 */
package com.gf.major.push;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.PreferenceManager;

import com.gf.major.push.CoreGame.Cell;
import com.gf.major.push.CoreGame.Game;
import com.gf.major.push.Listner.AdListenerEvent;
import com.gf.major.push.Utility.Constants;
import com.gf.major.push.Utility.DataStore;
import com.gf.major.push.Utility.Functions;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

/**
 * Subclasses must assign game in setMyGame; the lifecycle methods here skip the game while it is
 * null.
 */
public abstract class GameActivityBase extends AppCompatActivity {
    protected Game game;
    /**
     * Stays null until onCreateOptionsMenu runs, so onResume only refreshes the menu once it
     * exists.
     */
    protected Menu menu;
    private SharedPreferences sharedPref;
    /**
     * Kept so that refreshGame can rebuild the game from the same state that onCreate received.
     */
    private Bundle savedInstanceState;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // getContentView can be overridden, so a subclass may choose a layout based on the saved
        // state.
        setContentView(getContentView(savedInstanceState));

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // The banner is requested only when Functions.adsInSharedPref returns false for the stored
        // preferences.
        if (!Functions.adsInSharedPref(sharedPref)){
            AdView mAdView = findViewById(R.id.adView_gameactivity);
            AdRequest adRequest = new AdRequest.Builder().build();
            mAdView.loadAd(adRequest);
        }

        this.savedInstanceState = savedInstanceState;

        Functions.setPopupObiettivi(this, R.id.container_pop_up_online_game);

        // Runs after the popup container is set up and after savedInstanceState is stored, so the
        // subclass sees a prepared screen.
        setMyGame(savedInstanceState);

        menu = null;
    }

    public abstract void setMyGame(Bundle savedInstanceState);

    public void refreshGame(){
        setMyGame(savedInstanceState);
    }

    public Game getGame() {
        return game;
    }

    @Override
    public void onResume() {
        super.onResume();

        // The flag is cleared before recreate(), so the recreated activity does not recreate
        // itself again.
        if (SettingsActivity.lang_changed_game){
            SettingsActivity.lang_changed_game = false;
            recreate();
        }
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        if (game != null) {
            // Icons are reloaded from preferences because settings may have changed while this
            // screen was paused.
            game.refreshIcons(sharedPref);
            Cell.starEnable = true;
            Cell.colorEnable = true;
        }
        if (menu != null) {
            refreshMenu(menu);
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        // An online game that could not load (no network, old version) leaves game null.
        if (game != null) game.gameUI.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (game != null) game.gameUI.onDestroy();
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (game != null) game.gameUI.onStop();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_game, menu);

        // Undo is kept only for the CPU game; restart is kept for the CPU and local games; music
        // is removed in every case.
        if (!(this instanceof GameCPUActivity)) {
            menu.removeItem(R.id.action_undo);
            if (!(this instanceof GameLocalActivity)) {
                menu.removeItem(R.id.action_restart);
            }
        }

        menu.removeItem(R.id.action_music);

        refreshMenu(menu);

        // Stored so that later onResume calls can resync the effects checkbox.
        this.menu = menu;

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        SharedPreferences.Editor editor = sharedPref.edit();

        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            case R.id.action_settings:
                Intent intent = new Intent(this, SettingsActivity.class);
                startActivity(intent);
                return true;
            case R.id.action_help:
                Intent intent2 = new Intent(this, HelpActivity.class);
                startActivity(intent2);
                return true;
            case R.id.action_undo:
                if (getGame() != null) {
                    getGame().undoFullMove();
                }
                return true;
            case R.id.action_restart:
                getGame().restartGame();
                return true;

            case R.id.action_effects:
                // The checkbox flips and the new state is written, so an unchecked item stores
                // true and a checked one stores false.
                if (item.isChecked()) {
                    item.setChecked(false);
                    editor.putBoolean(Constants.SPEffectsKey, false);
                } else {
                    item.setChecked(true);
                    editor.putBoolean(Constants.SPEffectsKey, true);
                }
                editor.apply();
                return true;

            default:
                // If we got here, the user's action was not recognized.
                // Invoke the superclass to handle it.
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onBackPressed() {
        DataStore dataStore = (DataStore) this.getApplicationContext();

        // An interstitial is shown only when the application's DataStore asks for it, the ad
        // preference check is false and a network is available; in every other case the screen
        // finishes at once.
        if (dataStore.showAdsEndGame()) {
            if (!Functions.adsInSharedPref(sharedPref) && Functions.isNetworkAvailable(this)) {
                Functions.showInterstitialAd(this, new AdListenerEvent() {
                    @Override
                    public void onAdClosed(Activity activity) {
                        // Finishing waits until the ad is closed, so the ad is not torn down
                        // together with this activity.
                        activity.finish();
                    }

                });
            } else {
                finish();
            }
        } else {
            finish();
        }
    }

    protected void refreshMenu(Menu menu) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // A missing key counts as true, so effects start enabled.
        menu.findItem(R.id.action_effects).setChecked(sharedPref.getBoolean(Constants.SPEffectsKey, true));
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the context here applies the chosen locale before any resources are inflated.
        super.attachBaseContext(Functions.getLocaleContext(newBase));
    }

    public int getContentView(Bundle savedInstanceState) {
        return R.layout.activity_game;
    }


}
