/*
 * Drives the game screen's header, end-of-game dialog and turn countdown for the activity passed
 * in as context. The constructor looks up two player icons and two score counters once, so the
 * activity's layout must already be set. Callers then push player symbols, scores and the
 * active-turn highlight into those views. winnerDialog also records per-level results against the
 * CPU in default shared preferences. The single CountDownTimer field is shared by the countdown
 * and the lifecycle hooks, which all cancel it.
 */
package com.gf.major.push.CoreGame;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.CountDownTimer;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.PreferenceManager;

import com.gf.major.push.Listner.GenericEventListner;
import com.gf.major.push.R;
import com.gf.major.push.Utility.Constants;
import com.gf.major.push.Utility.Functions;
import com.gf.major.push.Utility.Sound;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class GameUI {

    /**
     * Holds at most one running countdown; setCountDownLabel replaces it and each lifecycle hook
     * cancels it.
     */
    private CountDownTimer countDownTimer;
    private Context context;
    private Sound sound;

    private ImageView iconOne;
    private TextView counterOne;
    private ImageView iconTwo;
    private TextView counterTwo;

    /**
     * The context is cast to AppCompatActivity, so any other Context type throws
     * ClassCastException here.
     */
    GameUI(Context context)
    {
        this.context = context;
        sound = new Sound(context);

        iconOne = ((AppCompatActivity) context).findViewById(R.id.imageView1);
        counterOne = ((AppCompatActivity) context).findViewById(R.id.counter1);
        iconTwo = ((AppCompatActivity) context).findViewById(R.id.imageView2);
        counterTwo = ((AppCompatActivity) context).findViewById(R.id.counter2);
    }

    public Sound getSound()
    {
        return this.sound;
    }

    /**
     * A null player means a draw, and level -1 means a game without a CPU level. Only levels 1 to
     * 3 update statistics, but any level other than -1 still shows a success-rate message.
     */
    public void winnerDialog(Player player, int level)
    {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);

        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        // Per-level keys are built by appending the level number to a prefix, so level 2 uses the
        // CPU draw prefix followed by "2".
        if(level == 1 || level == 2 || level == 3 ) {
            if ( player == null ) {
                incrementStat(sharedPref, Constants.SP_STATS_CPU_DRAW + level);
            } else if (player instanceof PlayerLocal ) {
                incrementStat(sharedPref, Constants.SP_STATS_CPU_WIN + level);
                incrementStat(sharedPref,Constants.SP_STATS_CPU_WIN_TOT);
            } else {
                incrementStat(sharedPref, Constants.SP_STATS_CPU_LOSE + level);
            }
        }

        if ( player == null ) {
            if (level == -1) {
                dialogBuilder.setTitle(R.string.dialog_title_draw);
                dialogBuilder.setMessage(R.string.dialog_draw);
            } else {
                int successRate = Functions.successRate(sharedPref, level);
                dialogBuilder.setTitle(R.string.dialog_title_draw);
                dialogBuilder.setMessage(context.getString(R.string.dialog_draw) + ". " +
                        context.getString(R.string.dialog_win_success_1) + " " +
                        successRate + context.getString(R.string.dialog_win_success_2) +
                        " (" + Functions.getLevelString(context, level) + ")");
            }
        } else {
            // Without a level, no message is set; the winner's symbol and title carry the result.
            if (level == -1) {
                dialogBuilder.setIcon(player.getDrawable());
                dialogBuilder.setTitle(R.string.dialog_title_isthewinner);
            } else {
                // This is read after the statistics above are incremented, so the rate already
                // includes this game.
                int successRate = Functions.successRate(sharedPref, level);

                // Only a PlayerCPU winner produces the lose text. Every other player type gets the
                // win text.
                if (player instanceof PlayerCPU) {
                    dialogBuilder.setTitle(R.string.dialog_title_lose);
                    dialogBuilder.setMessage(context.getString(R.string.dialog_lose) + " " +
                            context.getString(R.string.dialog_win_success_1) + " " +
                            successRate + context.getString(R.string.dialog_win_success_2) +
                            " (" + Functions.getLevelString(context, level) + ")");
                } else {
                    dialogBuilder.setTitle(R.string.dialog_title_win);
                    dialogBuilder.setMessage(context.getString(R.string.dialog_win) +
                            ". " + context.getString(R.string.dialog_win_success_1) + " " +
                            successRate + context.getString(R.string.dialog_win_success_2) +
                            " (" + Functions.getLevelString(context, level) + ")");
                }
            }
        }

        sound.playWinSound();

        // "New game" recreates the activity, while "home" and cancelling (back or tapping outside)
        // both finish it. Any way of leaving the dialog therefore leaves this game screen.
        dialogBuilder.setNegativeButton(R.string.dialog_newgame, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, final int id) {
                ((Activity) context).recreate();
            }
        });

        dialogBuilder.setNeutralButton(R.string.dialog_home, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, final int id) {
                ((Activity) context).finish();
            }
        });

        dialogBuilder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialog) {
                ((Activity) context).finish();
            }
        });

        AlertDialog dialog = dialogBuilder.create();
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#B2FFFFFF")));
        dialog.show();
        // This is called after show(), when the dialog's buttons exist.
        Functions.setDialogButtonColor(context, dialog);
    }

    /**
     * Asks for confirmation before restarting. OK hands the game to SaveGame.newgame, and cancel
     * only dismisses the dialog.
     */
    public void restartDialog(final Game game) {
        Functions.showDialog((AppCompatActivity) context,
                context.getResources().getString(R.string.action_restart),
                context.getResources().getString(R.string.dialog_sure),
                -1,
                android.R.string.ok,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, final int id) {
                        SaveGame.newgame(context,game);
                    }
                },
                android.R.string.cancel,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, final int id) {
                        dialog.dismiss();
                    }
                }, null, null);
    }

    /**
     * Each player is skipped independently when null, and each reads its own symbol preference
     * key.
     */
    public void updateDrawables(SharedPreferences sharedPref, Player p1, Player p2)
    {
        if ( p1 != null )
            p1.setDrawable(Functions.getPlayerDrawable(context, sharedPref, Constants.SPSymbolP1Key));
        if ( p2 != null )
            p2.setDrawable(Functions.getPlayerDrawable(context, sharedPref, Constants.SPSymbolP2Key));
    }

    /**
     * Unlike updateDrawables, neither player may be null here.
     */
    public void refreshCounterIcons(Player p1, Player p2)
    {
        iconOne.setImageDrawable(p1.getDrawable());
        iconTwo.setImageDrawable(p2.getDrawable());
    }

    public void refreshCounter(Player p1, Player p2)
    {
        // Locale.ENGLISH keeps the digits ASCII whatever the device locale is.
        counterOne.setText(String.format(Locale.ENGLISH, "%d", p1.getPoints()));
        counterTwo.setText(String.format(Locale.ENGLISH, "%d", p2.getPoints()));
    }

    /**
     * Lets callers show arbitrary labels instead of point totals.
     */
    public void refreshCounter(String pl1, String pl2)
    {
        this.counterOne.setText(pl1);
        this.counterTwo.setText(pl2);
    }

    /**
     * Players are compared by reference. An active player that matches neither p1 nor p2,
     * including null, clears both highlights.
     */
    public void turnActive(Player active, Player p1, Player p2)
    {
        if (active == p1)
        {
            iconOne.setBackground(new ColorDrawable(context.getResources().getColor(R.color.colorPrimary_def)));
            iconTwo.setBackground(null);
        }
        else if (active == p2)
        {
            iconTwo.setBackground(new ColorDrawable(context.getResources().getColor(R.color.colorPrimary_def)));
            iconOne.setBackground(null);
        }
        else
        {
            iconTwo.setBackground(null);
            iconOne.setBackground(null);
        }
    }

    /**
     * A missing key reads as 0, so the first call stores 1. apply() writes asynchronously, so the
     * in-memory value updates at once.
     */
    static void incrementStat(SharedPreferences sharedPreferences, String key) {
        int stat = sharedPreferences.getInt(key, 0);
        stat++;
        sharedPreferences.edit().putInt(key, stat).apply();
    }

    /**
     * A symbolGameField of 1 selects the red border, and any other value selects blue.
     */
    public void setCountDownLabel(String deadLine, final GenericEventListner genericEventListner, int symbolGameField) {
        // Cancels the previous timer so two countdowns cannot both fire the listener.
        if (countDownTimer != null)
            this.countDownTimer.cancel();

        int border = R.drawable.border_blue;
        if( symbolGameField == 1 ) {
            border = R.drawable.border_red;
        }

        final TextView tvCountDown = ((AppCompatActivity) context).findViewById(R.id.time_countdown_activity_online_game);

        tvCountDown.setBackgroundResource(border);

        Date dateDeadLine = null;
        try {
            // The pattern uses the device's default time zone and locale. A parse failure leaves
            // dateDeadLine null, which shows "ERR" below.
            dateDeadLine = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(deadLine);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        if( dateDeadLine != null ) {
            // The remaining time can be negative if the deadline has passed. CountDownTimer then
            // calls onFinish straight away, and the listener still fires. A deadline 90 seconds
            // ahead gives 90000 ms, ticking once per second.
            long diff = dateDeadLine.getTime() - Calendar.getInstance().getTime().getTime();
            countDownTimer = new CountDownTimer(diff,1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    tvCountDown.setText(Functions.formatTime(millisUntilFinished));
                }

                @Override
                public void onFinish() {
                    // The last tick can arrive almost a second before finishing, so zero is set
                    // explicitly.
                    tvCountDown.setText(Functions.formatTime(0));
                    genericEventListner.genericEvent();
                }
            };

            countDownTimer.start();
        } else {
            tvCountDown.setText("ERR");
        }
    }

    /**
     * Cancelling stops any later onFinish call to the listener after the screen is gone.
     */
    public void onDestroy() {
        if (countDownTimer != null)
            this.countDownTimer.cancel();
    }

    /**
     * Nothing restarts the timer on resume, so the countdown resumes only when setCountDownLabel
     * is called again.
     */
    public void onPause() {
        if (countDownTimer != null)
            this.countDownTimer.cancel();
    }

    public void onStop() {
        if (countDownTimer != null)
            this.countDownTimer.cancel();
    }
}
