/*
 * Runs the app's main menu: once Functions.getUserIdFromGoogle reports back, it wires every menu
 * button, starts a once-a-minute play-time counter and shows a tutorial dialog on first launch.
 * The online-play, achievements and shop buttons check the network, reuse the last Google account
 * or launch Google sign-in with a request code, and onActivityResult resumes the chosen action
 * after sign-in succeeds. Each onResume reads the stored CPU game count and may show rate, share
 * and customization prompts, each tier guarded by a preference flag so it appears once. The static
 * alive flag is true between onCreate and onDestroy.
 */
package com.gf.major.push;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.PreferenceManager;

import com.facebook.CallbackManager;
import com.gf.major.push.Listner.GenericEventListner;
import com.gf.major.push.Utility.Constants;
import com.gf.major.push.Utility.DataStore;
import com.gf.major.push.Utility.Functions;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.games.Games;
import com.google.android.gms.tasks.OnSuccessListener;

public class MainActivity extends AppCompatActivity {

    /**
     * Set to this in onCreate so the anonymous listeners and the handler task can reach the
     * activity; it is null before onCreate runs.
     */
    private MainActivity mainActivity;

    /**
     * Cached Google account: re-read from GoogleSignIn.getLastSignedInAccount on each guarded
     * click, replaced by the newly signed-in account in onActivityResult, and passed on to the
     * Play Games clients.
     */
    private GoogleSignInAccount account;
    /**
     * Request codes for the sign-in launches; onActivityResult matches these four distinct values
     * to pick which action continues once sign-in succeeds.
     */
    private final int RC_SIGN_IN_START_ONLINE_GAME = 100;
    private final int RC_SIGN_IN_START_SHOP = 103;
    private final int RC_SIGN_IN_START_LEADERBOARD = 101;
    private final int RC_SIGN_IN_START_ACHIEVEMENTS = 102;
    /**
     * Request codes for the Play Games achievement and leaderboard screens; onActivityResult does
     * not test them, so returning from those screens triggers nothing here.
     */
    private static final int RC_ACHIEVEMENT_UI = 9003;
    private static final int RC_LEADERBOARD_UI = 9004;

    /**
     * Static, so isAlive can be queried without an instance.
     */
    private static boolean alive = false;

    private CallbackManager callbackManager;

    /**
     * Thresholds on the stored CPU game count, compared with strict greater-than in onResume and
     * the show methods: a count of 10 gives no share prompt, 11 does. Each tier has its own
     * preference flag.
     */
    private final int DIALOG_SHARE_1 = 10;
    private final int DIALOG_SHARE_2 = 100;
    private final int DIALOG_SHARE_3 = 500;
    /**
     * Rate tiers: the first rate prompt can appear from a count of 6, the second from 81, the
     * third from 301.
     */
    private final int DIALOG_RATE_1 = 5;
    private final int DIALOG_RATE_2 = 80;
    private final int DIALOG_RATE_3 = 300;
    /**
     * Single customization tier: the prompt can first appear at a count of 3.
     */
    private final int DIALOG_CUSTOM_1 = 2;

    /**
     * Created along with the activity with the no-argument constructor, so it posts to the looper
     * of the thread that built the activity.
     */
    Handler mHandler = new Handler();
    /**
     * Delay between play-time ticks: 1000 ms times 60, so one minute.
     */
    private static final int INTERVAL = 1000 * 60;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        mainActivity = this;

        // Cleared again in onDestroy; other classes read it through isAlive.
        alive = true;

        //Inizializing AdMob
        MobileAds.initialize(mainActivity, mainActivity.getResources().getString(R.string.admob_appid));

        //Setting logo dimension
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        ImageView imageLogo = mainActivity.findViewById(R.id.imageLogo);
        ViewGroup.LayoutParams params = imageLogo.getLayoutParams();
        // Logo height is 40% of the screen height in pixels, for example 1920 * 40 / 100 = 768 on
        // a 1920-pixel-tall display; width is left as the layout defines it and requestLayout
        // applies the change.
        params.height = (int) Math.ceil((size.y * 40) / 100);
        imageLogo.requestLayout();

        // Every click listener, the minute counter and the first-access check are set up only
        // inside this callback, so until genericEvent is called the buttons have no handlers
        // assigned by this class.
        Functions.getUserIdFromGoogle(mainActivity, new GenericEventListner() {
            @Override
            public void genericEvent() {
                //Set achievements popup
                Functions.setPopupObiettivi(mainActivity, R.id.container_pop_up_online_main);

                // Runs the first tick at once and lets it schedule the rest; onDestroy removes the
                // pending ticks.
                startRepeatingTask();

                //SIGN IN ACHIEVEMENT
                mainActivity.findViewById(R.id.achievements_btn_main_activity).setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Achievements need a connection; without one only a connection-error
                        // dialog with a single dismissing button is shown.
                        if (Functions.isNetworkAvailable(mainActivity)) {
                            // Re-read on every click so a sign-in or sign-out that happened since
                            // the last click is taken into account.
                            account = GoogleSignIn.getLastSignedInAccount(mainActivity);

                            if (account == null) {
                                // Requests the games_lite scope, an ID token for the configured
                                // server client id, email and id; the shop and online-play buttons
                                // build identical options.
                                GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                                        .requestScopes(new Scope("https://www.googleapis.com/auth/games_lite"))
                                        .requestIdToken(mainActivity.getResources().getString(R.string.google_server_client_id))
                                        .requestEmail()
                                        .requestId()
                                        .build();

                                GoogleSignInClient mGoogleSignInClient = GoogleSignIn.getClient(mainActivity, gso);

                                Intent signInIntent = mGoogleSignInClient.getSignInIntent();
                                // The result arrives in onActivityResult under
                                // RC_SIGN_IN_START_ACHIEVEMENTS, which fetches the user id and
                                // then opens achievements.
                                startActivityForResult(signInIntent, RC_SIGN_IN_START_ACHIEVEMENTS);
                            } else {
                                // The application context is cast to DataStore, so the app's
                                // Application class must be DataStore or a subclass or this throws
                                // ClassCastException. A signed-in account may still have no stored
                                // user id; then the id is fetched first and achievements open in
                                // its callback, otherwise they open at once.
                                if (((DataStore) mainActivity.getApplicationContext()).getIdUser() == null) {
                                    Functions.getUserIdFromGoogle(account, mainActivity, new GenericEventListner() {
                                        @Override
                                        public void genericEvent() {
                                            mainActivity.showAchievements(account);
                                        }
                                    });
                                } else {
                                    mainActivity.showAchievements(account);
                                }
                            }
                        } else {
                            Functions.showDialog(mainActivity, mainActivity.getResources().getString(R.string.error_connection_TITLE), mainActivity.getResources().getString(R.string.error_connection), -1, android.R.string.yes, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            }, -1, null);
                        }
                    }
                });

                //SIGN IN SHOP
                mainActivity.findViewById(R.id.shop_btn_main_activity).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Same sign-in flow as achievements, but ending at ShopActivity with
                        // RC_SIGN_IN_START_SHOP as the request code.
                        if (Functions.isNetworkAvailable(mainActivity)) {
                            account = GoogleSignIn.getLastSignedInAccount(mainActivity);

                            if (account == null) {
                                GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                                        .requestScopes(new Scope("https://www.googleapis.com/auth/games_lite"))
                                        .requestIdToken(mainActivity.getResources().getString(R.string.google_server_client_id))
                                        .requestEmail()
                                        .requestId()
                                        .build();

                                GoogleSignInClient mGoogleSignInClient = GoogleSignIn.getClient(mainActivity, gso);

                                Intent signInIntent = mGoogleSignInClient.getSignInIntent();
                                startActivityForResult(signInIntent, RC_SIGN_IN_START_SHOP);
                            } else {
                                if (((DataStore) mainActivity.getApplicationContext()).getIdUser() == null) {
                                    Functions.getUserIdFromGoogle(account, mainActivity, new GenericEventListner() {
                                        @Override
                                        public void genericEvent() {
                                            startActivity(new Intent(mainActivity, ShopActivity.class));
                                        }
                                    });
                                } else {
                                    startActivity(new Intent(mainActivity, ShopActivity.class));
                                }
                            }
                        } else {
                            // Unlike the other online buttons, without a connection the shop opens
                            // directly, with no sign-in and no error dialog.
                            startActivity(new Intent(mainActivity, ShopActivity.class));
                        }
                    }
                });

                //SIGN IN LEADERBOARD
                mainActivity.findViewById(R.id.leaderboards_btn_main_activity).setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // This button does no sign-in of its own; it only checks the network
                        // before opening RankActivity.
                        if (Functions.isNetworkAvailable(mainActivity)) {
                            startActivity(new Intent(mainActivity, RankActivity.class));
                        } else {
                            Functions.showDialog(mainActivity, mainActivity.getResources().getString(R.string.error_connection_TITLE), mainActivity.getResources().getString(R.string.error_connection), -1, android.R.string.yes, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            }, -1, null);
                        }
                    }
                });

                //START HELP ACTIVITY
                mainActivity.findViewById(R.id.help_btn_main_activity).setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        startActivity(new Intent(mainActivity, HelpActivity.class));
                    }
                });

                //START LOCAL PLAY
                mainActivity.findViewById(R.id.local_play_btn_main_activity).setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        startActivity(new Intent(mainActivity, GameLocalActivity.class));
                    }
                });

                //START CPU PLAY
                mainActivity.findViewById(R.id.cpu_play_btn_main_activity).setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        startActivity(new Intent(mainActivity, GameCPUActivity.class));
                    }
                });

                //RATE APP
                mainActivity.findViewById(R.id.rate_btn_main_activity).setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        rateApp();
                    }
                });

                //SHARE APP
                mainActivity.findViewById(R.id.share_btn_main_activity).setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        shareApp();
                    }
                });

                //START ONLINE GAME
                mainActivity.findViewById(R.id.online_play_btn_main_activity).setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        // Same flow as achievements: sign in under RC_SIGN_IN_START_ONLINE_GAME if
                        // no account exists, fetch the user id if none is stored, then open
                        // GameOnlineListActivity.
                        if (Functions.isNetworkAvailable(mainActivity)) {

                            account = GoogleSignIn.getLastSignedInAccount(mainActivity);

                            if (account == null) {
                                GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                                        .requestScopes(new Scope("https://www.googleapis.com/auth/games_lite"))
                                        .requestIdToken(mainActivity.getResources().getString(R.string.google_server_client_id))
                                        .requestEmail()
                                        .requestId()
                                        .build();

                                GoogleSignInClient mGoogleSignInClient = GoogleSignIn.getClient(mainActivity, gso);

                                Intent signInIntent = mGoogleSignInClient.getSignInIntent();
                                startActivityForResult(signInIntent, RC_SIGN_IN_START_ONLINE_GAME);
                            } else {
                                if (((DataStore) mainActivity.getApplicationContext()).getIdUser() == null) {
                                    Functions.getUserIdFromGoogle(account, mainActivity, new GenericEventListner() {
                                        @Override
                                        public void genericEvent() {
                                            startActivity(new Intent(mainActivity, GameOnlineListActivity.class));
                                        }
                                    });
                                } else {
                                    startActivity(new Intent(mainActivity, GameOnlineListActivity.class));
                                }
                            }
                        } else {
                            Functions.showDialog(mainActivity, mainActivity.getResources().getString(R.string.error_connection_TITLE), mainActivity.getResources().getString(R.string.error_connection), -1, android.R.string.yes, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            }, -1, null);
                        }
                    }
                });

                //START SETTING
                mainActivity.findViewById(R.id.setting_btn_main_activity).setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        startActivity(new Intent(mainActivity, SettingsActivity.class));
                    }
                });

                //Tutorial if first access
                SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(mainActivity);
                // A missing key defaults to true, so a fresh install counts as first access.
                boolean firstAccess = sharedPrefs.getBoolean(Constants.SP_FIRST_ACCESS, true);

                if (firstAccess) {
                    // The flag is cleared before the dialog is shown, so the tutorial appears only
                    // once even if the user leaves without pressing either button.
                    SharedPreferences.Editor editor = sharedPrefs.edit();
                    editor.putBoolean(Constants.SP_FIRST_ACCESS, false);
                    editor.apply();

                    Functions.showDialog(mainActivity, mainActivity.getResources().getString(R.string.dialog_title_tutorial),
                            mainActivity.getResources().getString(R.string.dialog_tutorial), R.drawable.ic_help_outline_black_24dp,
                            R.string.dialog_open_rules, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    startActivity(new Intent(mainActivity, HelpActivity.class));

                                }
                            }, R.string.dialog_start_playing, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                }
            }
        });
    }

    /*
    Handles the Google sign-in result and continues with the action that requested it
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the four sign-in codes are handled; any other request code, including the
        // achievement and leaderboard screens, falls through without action.
        if (requestCode == RC_SIGN_IN_START_ONLINE_GAME || requestCode == RC_SIGN_IN_START_LEADERBOARD || requestCode == RC_SIGN_IN_START_ACHIEVEMENTS || requestCode == RC_SIGN_IN_START_SHOP) {
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);

            if (result.isSuccess()) {
                // Sign in succeeded, proceed with account
                // Get account information
                account = result.getSignInAccount();
                // The user id is fetched for the new account before continuing, so the target
                // screen opens only when genericEvent fires. requestCode can be read inside the
                // anonymous callback because the parameter is never reassigned, making it
                // effectively final.
                Functions.getUserIdFromGoogle(account, mainActivity, new GenericEventListner() {
                    @Override
                    public void genericEvent() {
                        // These are separate if statements, but the four request codes are
                        // distinct, so exactly one branch runs.
                        if (requestCode == RC_SIGN_IN_START_ONLINE_GAME) {
                            mainActivity.startActivity(new Intent(mainActivity, GameOnlineListActivity.class));
                        }
                        if (requestCode == RC_SIGN_IN_START_LEADERBOARD) {
                            mainActivity.showLeaderboards(account);
                        }
                        if (requestCode == RC_SIGN_IN_START_ACHIEVEMENTS) {
                            mainActivity.showAchievements(account);
                        }
                        if (requestCode == RC_SIGN_IN_START_SHOP) {
                            mainActivity.startActivity(new Intent(mainActivity, ShopActivity.class));
                        }
                    }
                });
            } else {
                // Sign in failed, log the failure
                String errMsg = result.getStatus().getStatusMessage();
                // getStatusMessage may return null; it is replaced with an empty string so the log
                // line is built from a non-null value.
                errMsg = (errMsg == null) ? "" : errMsg;
                Log.e("GOOGLE ERR", "signInResult:failed =" + errMsg);
            }
        }
    }

    /**
     * Asks the Play Games leaderboards client for the screen of the leaderboard named by
     * R.string.leaderboard_id and starts it once the task succeeds; no failure listener is
     * attached, so a failed task shows nothing.
     */
    public void showLeaderboards(GoogleSignInAccount account) {
        Games.getLeaderboardsClient(mainActivity, account)
                .getLeaderboardIntent(getString(R.string.leaderboard_id))
                .addOnSuccessListener(new OnSuccessListener<Intent>() {
                    @Override
                    public void onSuccess(Intent intent) {
                        startActivityForResult(intent, RC_LEADERBOARD_UI);
                    }
                });
    }

    /**
     * Same pattern as showLeaderboards, for the achievements screen of the given account; only
     * success is handled.
     */
    public void showAchievements(GoogleSignInAccount account) {
        Games.getAchievementsClient(mainActivity, account)
                .getAchievementsIntent()
                .addOnSuccessListener(new OnSuccessListener<Intent>() {
                    @Override
                    public void onSuccess(Intent intent) {
                        startActivityForResult(intent, RC_ACHIEVEMENT_UI);
                    }
                });
    }

    /**
     * Reloads the labels of the three play buttons through the locale-wrapped context, so a
     * language picked in settings shows without recreating the activity; only these three buttons
     * are updated.
     */
    private void refreshText() {
        ((Button) mainActivity.findViewById(R.id.local_play_btn_main_activity)).setText(Functions.getLocaleContext(this).getResources().getString(R.string.local_play_btn));
        ((Button) mainActivity.findViewById(R.id.cpu_play_btn_main_activity)).setText(Functions.getLocaleContext(this).getResources().getString(R.string.cpu_play_btn));
        ((Button) mainActivity.findViewById(R.id.online_play_btn_main_activity)).setText(Functions.getLocaleContext(this).getResources().getString(R.string.online_play_btn));
    }

    /**
     * Opens the app's store page through a market: link, built from the package name.
     */
    public void rateApp() {
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
        } catch (ActivityNotFoundException e) {
            // Reached when no installed app handles market: links; the same store page is opened
            // through its web address instead.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName())));
        }
    }

    /**
     * Hands a plain-text message, the share text followed by the store link for this package, to
     * whichever app the system offers for ACTION_SEND.
     */
    public void shareApp() {
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.text_share_app) + " https://play.google.com/store/apps/details?id=" + getPackageName());
        sendIntent.setType("text/plain");
        startActivity(sendIntent);
    }

    @Override
    protected void onResume() {
        super.onResume();

        //refresh text when language is changed from settings
        if (SettingsActivity.lang_changed_main) {
            SettingsActivity.lang_changed_main = false;
            SettingsActivity.lang_changed_game = false;
            refreshText();
        }

        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(mainActivity);
        // A missing count reads as 0, which passes no threshold, so no prompt appears before any
        // CPU game is recorded.
        int countCpuGameTot = sharedPrefs.getInt(Constants.SP_STATS_CPU_WIN_TOT, 0);

        // Tiers are checked from lowest to highest, and a higher tier is only considered once the
        // lower flag is false. Example: with a count of 90, the first flag already false and the
        // second still true, the dialog shows; showRateDialog then clears the first and second
        // flags but not the third, since 90 is not above 300.
        if (countCpuGameTot > DIALOG_RATE_1) {
            if (sharedPrefs.getBoolean(Constants.SP_FIRST_RATE, true)) {
                showRateDialog(sharedPrefs, countCpuGameTot);
            } else if (countCpuGameTot > DIALOG_RATE_2) {
                if (sharedPrefs.getBoolean(Constants.SP_SECOND_RATE, true)) {
                    showRateDialog(sharedPrefs, countCpuGameTot);
                } else if (countCpuGameTot > DIALOG_RATE_3) {
                    if (sharedPrefs.getBoolean(Constants.SP_THIRD_RATE, true)) {
                        showRateDialog(sharedPrefs, countCpuGameTot);
                    }
                }
            }
        }

        // Share prompts use the same tiering, independently of rate prompts, so one onResume can
        // request several dialogs: with every flag unset and a count of 11, rate, share and
        // customization dialogs are all requested.
        if (countCpuGameTot > DIALOG_SHARE_1) {
            if (sharedPrefs.getBoolean(Constants.SP_FIRST_SHARE, true)) {
                showShareDialog(sharedPrefs, countCpuGameTot);
            } else if (countCpuGameTot > DIALOG_SHARE_2) {
                if (sharedPrefs.getBoolean(Constants.SP_SECOND_SHARE, true)) {
                    showShareDialog(sharedPrefs, countCpuGameTot);
                } else if (countCpuGameTot > DIALOG_SHARE_3) {
                    if (sharedPrefs.getBoolean(Constants.SP_THIRD_SHARE, true)) {
                        showShareDialog(sharedPrefs, countCpuGameTot);
                    }
                }
            }
        }

        // Only one customization tier exists, so this prompt appears at most once.
        if (countCpuGameTot > DIALOG_CUSTOM_1) {
            if (sharedPrefs.getBoolean(Constants.SP_FIRST_CUSTOM, true)) {
                showCustomDialog(sharedPrefs, countCpuGameTot);
            }
        }
    }

    @Override
    protected void attachBaseContext(Context base) {
        // Wraps the base context before the activity loads anything, so resources used from then
        // on, including in onCreate, follow the language returned by Functions.getLocaleContext.
        super.attachBaseContext(Functions.getLocaleContext(base));
    }

    /**
     * Reports whether an instance has passed onCreate and not yet onDestroy.
     */
    public static boolean isAlive() {
        return alive;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Removing the pending tick stops the minute task from reposting itself after the activity
        // is gone.
        stopRepeatingTask();
        alive = false;
    }

    /*
      Runnable counting played minutes; every 60 minutes the game-hour achievement is incremented
     */
    Runnable mHandlerTask = new Runnable() {
        @Override
        public void run() {
            // A tick counts only with a connection and a previously signed-in Google account;
            // otherwise the stored minute counter stays unchanged for that minute.
            if (Functions.isNetworkAvailable(mainActivity)) {

                //Check if user is already logged successfully on google play game
                if (GoogleSignIn.getLastSignedInAccount(mainActivity) != null) {
                    // Keeps the preference update and achievement call on the main thread,
                    // whichever thread the tick runs on.
                    mainActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            //Update minutes for achievement new hours tot
                            SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(mainActivity);
                            // The stored value counts minutes since the last full hour and one is
                            // added per tick. Example: stored 59 becomes 60, so 0 is written back
                            // and the game-hour achievement is incremented once; stored 12 simply
                            // becomes 13.
                            int newHourGame = sharedPref.getInt(Constants.SP_HOUR_GAME, 0) + 1;
                            SharedPreferences.Editor editor = sharedPref.edit();

                            if (newHourGame == 60) {
                                editor.putInt(Constants.SP_HOUR_GAME, 0);

                                Functions.AchievementsIncrementGameHour(mainActivity);
                            } else {
                                //Update newHourGame
                                editor.putInt(Constants.SP_HOUR_GAME, newHourGame);
                            }
                            // A single editor carries either the reset or the new count; apply
                            // writes it asynchronously.
                            editor.apply();
                        }
                    });
                }
            }
            // Rescheduled whatever the network, so a tick without a connection skips only that
            // minute.
            mHandler.postDelayed(mHandlerTask, INTERVAL);
        }
    };

    /**
     * Calls run directly instead of posting it, so the first tick happens immediately and each run
     * reposts itself one minute later. Each call starts its own self-reposting chain, so this is
     * meant to run once per activity.
     */
    void startRepeatingTask() {
        mHandlerTask.run();
    }

    void stopRepeatingTask() {
        // Removes every pending post of mHandlerTask from the handler's queue, which ends the
        // chain.
        mHandler.removeCallbacks(mHandlerTask);
    }

    /*
   Extra methods - dialog
    */
    private void showRateDialog(SharedPreferences sharedPrefs, int countCpuGameTot) {
        // Clears the flag of every tier the count has passed, not only the one that triggered, so
        // a user who first qualifies at 350 sees a single rate dialog and none for the lower tiers
        // later. Flags are saved before the dialog is shown, so dismissing it or leaving still
        // counts as shown.
        SharedPreferences.Editor editor = sharedPrefs.edit();
        if (countCpuGameTot > DIALOG_RATE_1) {
            editor.putBoolean(Constants.SP_FIRST_RATE, false);
            if (countCpuGameTot > DIALOG_RATE_2) {
                editor.putBoolean(Constants.SP_SECOND_RATE, false);
                if (countCpuGameTot > DIALOG_RATE_3) {
                    editor.putBoolean(Constants.SP_THIRD_RATE, false);
                }
            }
        }
        editor.apply();

        Functions.showDialog(mainActivity, mainActivity.getString(R.string.dialog_title_rate), mainActivity.getString(R.string.dialog_rate), R.drawable.ic_star_orange_24dp,
                R.string.dialog_rate_now, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        rateApp();
                    }
                }, R.string.dialog_later, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
    }

    private void showShareDialog(SharedPreferences sharedPrefs, int countCpuGameTot) {
        // Same tier clearing for share flags; example: at a count of 120 the first and second
        // share flags are cleared and the third remains for counts above 500.
        SharedPreferences.Editor editor = sharedPrefs.edit();
        if (countCpuGameTot > DIALOG_SHARE_1) {
            editor.putBoolean(Constants.SP_FIRST_SHARE, false);
            if (countCpuGameTot > DIALOG_SHARE_2) {
                editor.putBoolean(Constants.SP_SECOND_SHARE, false);
                if (countCpuGameTot > DIALOG_SHARE_3) {
                    editor.putBoolean(Constants.SP_THIRD_SHARE, false);
                }
            }
        }
        editor.apply();

        Functions.showDialog(mainActivity, mainActivity.getString(R.string.dialog_title_share), mainActivity.getString(R.string.dialog_share), R.drawable.ic_share_variant_orange_24dp,
                R.string.dialog_share_now, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        shareApp();
                    }
                }, R.string.dialog_later, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
    }

    private void showCustomDialog(SharedPreferences sharedPrefs, int countCpuGameTot) {
        // The check repeats the caller's condition, so when reached from onResume the flag is
        // always cleared and the prompt never repeats.
        SharedPreferences.Editor editor = sharedPrefs.edit();
        if (countCpuGameTot > DIALOG_CUSTOM_1) {
            editor.putBoolean(Constants.SP_FIRST_CUSTOM, false);
        }
        editor.apply();

        Functions.showDialog(mainActivity, mainActivity.getString(R.string.dialog_title_customization), mainActivity.getString(R.string.dialog_customization), R.drawable.ic_brush_red_24dp,
                R.string.dialog_customize_now, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The customize button leads to the shop, the same screen the shop button
                        // opens.
                        startActivity(new Intent(mainActivity, ShopActivity.class));
                    }
                }, R.string.dialog_later, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
    }
}
