/*
 * Stores an unfinished local or CPU game as JSON in app-private storage, one file per mode, and
 * restores it. save serializes a Save built from the game with Gson, passing Player fields through
 * InterfaceAdapter. load reads the whole file, deletes it, and applies the Save to the game.
 * isSaved and loadDialog let the user resume or start over. Other game modes have no file and are
 * only logged.
 */
package com.gf.major.push.CoreGame;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.util.Log;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.PreferenceManager;

import com.gf.major.push.GameCPUActivity;
import com.gf.major.push.R;
import com.gf.major.push.Utility.Constants;
import com.gf.major.push.Utility.Functions;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

public class SaveGame {


    /**
     * True only when the mode's file opens; a missing file or any other mode gives false.
     */
    static boolean isSaved(Context context, Game game){
        boolean saved=false;
        try {
            InputStream inputStream = openFileIn(context,game);
            if ( inputStream != null) {
                saved=true;
                inputStream.close();
            }
        }
        catch (FileNotFoundException e) { Log.d("Saving", "File not found: " + e.toString());}
        catch (IOException e) { Log.e("Saving", "Can not read file: " + e.toString());}
        return saved;
    }

    /**
     * Resume starts play on game as it stands, setting the level title on a CPU screen. New game
     * discards the save, and cancelling finishes the activity.
     */
    static void loadDialog(final Context context, final Game game){
        AlertDialog.Builder dialog = new AlertDialog.Builder(context);

        dialog.setTitle(context.getResources().getString(R.string.dialog_title_unfinished))
                .setIcon(R.drawable.ic_restore_black_24dp)
                .setMessage(context.getResources().getString(R.string.dialog_unfinished));
        dialog.setPositiveButton(context.getResources().getString(R.string.dialog_resume), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (context instanceof GameCPUActivity) ((GameCPUActivity) context).setLevelTitle(game.getCPULevel());
                game.startPlaying();
            }
        });
        dialog.setNegativeButton(context.getResources().getString(R.string.dialog_newgame), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                newgame(context,game);
            }
        });
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                ((Activity)context).finish();
            }
        });
        Functions.setDialogButtonColor(context,dialog.show());
    }

    /**
     * Deletes the file and switches saving off. An abandoned CPU game of level 1 to 3 adds one to
     * the stat whose key is the loss constant followed by the level, for example the constant plus
     * 2. The activity is then recreated.
     */
    static void newgame(final Context context, final Game game){
        deleteFile(context,game);
        game.save=false;
        final SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        int level=game.getCPULevel();
        if (level==1 || level ==2 || level==3) GameUI.incrementStat(pref, Constants.SP_STATS_CPU_LOSE+level);
        ((AppCompatActivity)context).recreate();
    }

    public static void save(Context context, Game game){

        // Nothing is written while game.save is false, for example after newgame.
        if (game.save) {
            Gson gson = new GsonBuilder().registerTypeAdapter(Player.class, new InterfaceAdapter<Player>()).create();
            // Building the Save calls undoPlace on the game before serializing.
            String serialized = gson.toJson(new Save(game));

            Log.d("Saving", "Json written " + serialized.length());
            try {
                OutputStreamWriter outputStreamWriter = openFileOut(context,game);
                // Modes without a file write nothing.
                if (outputStreamWriter!=null) {
                    outputStreamWriter.write(serialized);
                    outputStreamWriter.close();
                }
                Log.d("Saving","File written:" + serialized);
            }catch (IOException e) { Log.e("Saving", "File write failed: " + e.toString());	}
        }
    }

    static void load(Context context, Game game){

        String serialized = "";

        try {
            InputStream inputStream = openFileIn(context,game);
            if ( inputStream != null) {
                // Lines are joined without separators, which still parses as the same JSON.
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
                String line;
                StringBuilder text = new StringBuilder();

                while ( (line = bufferedReader.readLine()) != null ) text.append(line);
                inputStream.close();
                serialized = text.toString();
            }
        }
        catch (FileNotFoundException e) { Log.d("Saving", "File not found: " + e.toString());}
        catch (IOException e) { Log.e("Saving", "Can not read file: " + e.toString());}

        Log.d("Saving","File loaded ");
        // The file is removed as soon as it is read, so a stored game is restored once unless save
        // runs again.
        deleteFile(context,game);

        Gson gson = new GsonBuilder().registerTypeAdapter(Player.class, new InterfaceAdapter<Player>()).create();
        Save save = gson.fromJson(serialized, Save.class);
        save.load(game);
        // Re-enables saving for the restored game.
        game.save=true;
    }

    private static void deleteFile(Context context, Game game){
        // The file is gameStateLocal.txt for local games and gameStateCPU.txt for CPU games,
        // matching openFileIn and openFileOut.
        if (game.isLocalGame()) Log.d("Saving","File deleted: " + context.deleteFile("gameStateLocal.txt"));
        else if (game.isCPUGame()) Log.d("Saving","File deleted: " + context.deleteFile("gameStateCPU.txt"));
        else Log.d("Saving", "File delete error");
    }



    /**
     * Returns null for modes other than local or CPU; a missing file throws FileNotFoundException.
     */
    private static InputStream openFileIn(Context context, Game game) throws FileNotFoundException {
        if (game.isLocalGame()) return context.openFileInput("gameStateLocal.txt");
        else if (game.isCPUGame())  return context.openFileInput("gameStateCPU.txt");
        else {
            Log.d("Saving", "File open error");
            return null;
        }
    }

    private static OutputStreamWriter openFileOut(Context context, Game game) throws FileNotFoundException {
        // MODE_PRIVATE overwrites any existing file; other modes get null.
        if (game.isLocalGame()) return new OutputStreamWriter(context.openFileOutput("gameStateLocal.txt", Context.MODE_PRIVATE));
        else if (game.isCPUGame())   return new OutputStreamWriter(context.openFileOutput("gameStateCPU.txt", Context.MODE_PRIVATE));
        return null;
    }


}
