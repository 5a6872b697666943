/*
 * Runs a game of a local player against the CPU. cpuDialog lets the user pick the CPU level and
 * who starts, stores both picks in preferences, then starts play; cancelling the dialog closes the
 * screen. The title follows the game's CPU level, and when the screen is destroyed the game is
 * stopped and then saved.
 */
package com.gf.major.push;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.NumberPicker;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.PreferenceManager;

import com.gf.major.push.CoreGame.Game;
import com.gf.major.push.CoreGame.PlayerCPU;
import com.gf.major.push.CoreGame.PlayerLocal;
import com.gf.major.push.CoreGame.SaveGame;
import com.gf.major.push.Utility.Constants;
import com.gf.major.push.Utility.Functions;

public class GameCPUActivity extends GameActivityBase {

    @Override
    public void setMyGame(Bundle savedInstanceState) {
        // The local player is passed first, so without a swap the human moves first.
        game = new Game(this, new PlayerLocal(), new PlayerCPU());
    }

    public void cpuDialog() {

        final SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        LayoutInflater inflater = getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.dialog_cpu, null);

        builder.setTitle(getResources().getString(R.string.dialog_title_cpu))
                .setIcon(R.drawable.ic_memory_black_24dp);


        builder.setView(dialogView);

        final NumberPicker levelPicker = dialogView.findViewById(R.id.level_picker);
        // Both pickers cover indexes 0 to 2, which match the entries of their string arrays; the
        // stored picks default to 1.
        levelPicker.setMinValue(0);
        levelPicker.setMaxValue(2);
        levelPicker.setDisplayedValues(getResources().getStringArray(R.array.levels_array));
        levelPicker.setValue(sharedPref.getInt(Constants.SP_CPU_LEVEL, 1));
        final NumberPicker starterPicker = dialogView.findViewById(R.id.starter_picker);
        starterPicker.setMinValue(0);
        starterPicker.setMaxValue(2);
        starterPicker.setDisplayedValues(getResources().getStringArray(R.array.starter_array));
        starterPicker.setValue(sharedPref.getInt(Constants.SP_CPU_STARTER, 1));


        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int position) {
                // start the game
                int cpuLevel = levelPicker.getValue();
                int starter = starterPicker.getValue();

                // The stored index is 0-based, but the game and the title get level+1, so picking
                // index 0 gives level 1; level 0 is left for the generic title.
                GameCPUActivity.this.setLevelTitle(cpuLevel + 1);
                getGame().setCPULevel(cpuLevel + 1);

                // Starter 2 always swaps so the CPU moves first, 1 swaps with probability one
                // half, and 0 keeps the human first.
                if (starter == 2) {
                    getGame().swapPlayers(getApplicationContext());
                } else if (starter == 1) {
                    if (Math.random() < 0.5) {
                        getGame().swapPlayers(getApplicationContext());
                    }
                }

                SharedPreferences.Editor editor = sharedPref.edit();
                // The 0-based indexes are stored so the next dialog opens on the same entries.
                editor.putInt(Constants.SP_CPU_LEVEL, cpuLevel);
                editor.putInt(Constants.SP_CPU_STARTER, starter);
                editor.apply();

                // Play starts only after the level and order are fixed, so the first move uses the
                // chosen setup.
                getGame().startPlaying();
            }
        });

        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialog) {
                // Backing out of the setup dialog leaves the screen, since no game can start
                // without a level.
                finish();
            }
        });

        Functions.setDialogButtonColor(this, builder.show());
    }

    public void setLevelTitle(int cpuLevel) {
        if (cpuLevel == 0) {
            this.setTitle(R.string.title_activity_gamecpu);
        } else {
            this.setTitle(Functions.getLevelString(this, cpuLevel));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reapplied on every resume, because the base onResume may have recreated the activity and
        // changed the language.
        setLevelTitle(getGame().getCPULevel());
    }

    @Override
    public void onDestroy(){
        try {
            if (getGame() != null) {
                // The game is stopped before it is saved, so the saved state is not changed by
                // moves still running; stopPlaying may throw InterruptedException.
                getGame().stopPlaying();
                // save the ongoing game
                SaveGame.save(this, getGame());
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        } finally {
            // Placing super.onDestroy in finally means the base cleanup of the game UI runs even
            // if stopping fails.
            super.onDestroy();
        }
    }
}
