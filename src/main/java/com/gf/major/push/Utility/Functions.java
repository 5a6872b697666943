/*
 * Static helpers shared by the app's activities: building and tinting AlertDialogs, spinner
 * progress dialogs, an interstitial ad with a timed cutoff, Google Play Games login lookup and
 * achievement updates, server POSTs that register the user and its FCM token, and small
 * conversions for locale, time, icons and game statistics. The dialog overloads all funnel into
 * the full showDialog, which shows the dialog and then tints its buttons. Login runs from
 * getUserIdFromGoogle through the Play Games player lookup and a POST whose reply is stored in the
 * DataStore application object, then into updateTokenFCM, which dismisses the progress dialog
 * opened at the start. Preference helpers read from whichever SharedPreferences the caller passes,
 * except getLocaleContext, which uses the default preferences.
 */
package com.gf.major.push.Utility;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.CountDownTimer;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.os.ConfigurationCompat;
import androidx.preference.PreferenceManager;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.OkHttpResponseListener;
import com.gf.major.push.Listner.AdListenerEvent;
import com.gf.major.push.Listner.GenericEventListner;
import com.gf.major.push.MainActivity;
import com.gf.major.push.R;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.Player;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;

import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Locale;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

import javax.annotation.Nullable;

import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no state; every member is static, so callers pass in the activity, context or preferences
 * each helper works on.
 */
@SuppressWarnings({"deprecation", "StringConcatenationInLoop", "unused"})
public class Functions {
	// Passes -1 for the icon and both button ids, so the full overload adds no icon and no
	// buttons, only title and message.
	public static void showDialog(AppCompatActivity activity, String title, String message){
		showDialog(activity, title, message, -1, -1, null, -1, null, null, null);
	}
	
	public static void showDialog(AppCompatActivity activity, String title, String message, int icon){
		showDialog(activity, title, message, icon, -1, null, -1, null,null, null);
	}
	
	public static void showDialog(AppCompatActivity activity, String title, String message,
	                              DialogInterface.OnClickListener positiveClick,
	                              DialogInterface.OnClickListener negativeClick){
		// Uses the platform yes and no labels; each button still appears only if its listener is
		// non-null.
		showDialog(activity, title, message, -1, android.R.string.yes, positiveClick, android.R.string.no, negativeClick, null, null);
	}
	
	public static void showDialog(AppCompatActivity activity, String title, String message, int icon, @StringRes int buttonYesTextId, DialogInterface.OnClickListener positiveClick, @StringRes int buttonNoTextId, DialogInterface.OnClickListener negativeClick){
		showDialog(activity, title, message, icon, buttonYesTextId, positiveClick, buttonNoTextId, negativeClick, null, null);
	}
	
	// The -1 sentinel for icon and button ids means "leave out", since the full overload only
	// applies values greater than zero.
	public static void showDialog(AppCompatActivity activity, String title, String message,
                                  int icon, @StringRes int buttonYesTextId,
                                  DialogInterface.OnClickListener positiveClick,
                                  @StringRes int buttonNoTextId,
                                  DialogInterface.OnClickListener negativeClick,
                                  ArrayList<String> listItems,
                                  DialogInterface.OnClickListener itemsClickListener) {
		
		AlertDialog.Builder alertDialog =  new AlertDialog.Builder(activity);
		// A null title becomes an empty string rather than being passed to the builder.
		alertDialog.setTitle(title==null?"":title);
		
		if(message!=null)
			alertDialog.setMessage(message);
		
		// A button needs both a positive string id and a listener; either missing drops that
		// button.
		if(buttonYesTextId>0 && positiveClick!=null)
			alertDialog.setPositiveButton(buttonYesTextId,positiveClick);
		
		if(buttonNoTextId>0 && negativeClick!=null)
			alertDialog.setNegativeButton(buttonNoTextId,negativeClick);
		
		if(icon>0)
			alertDialog.setIcon(icon);
		
		// Items are shown with the simple_list_item_1 row layout, and a tap on a row goes to
		// itemsClickListener with the row index.
		if(listItems!=null) {
			ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(activity,android.R.layout.simple_list_item_1);
			for (String str : listItems)
				arrayAdapter.add(str);
			alertDialog.setAdapter(arrayAdapter, itemsClickListener);
		}
		
		// show() returns the built dialog, and tinting has to come after it because
		// AlertDialog.getButton returns null until the dialog has been created.
		setDialogButtonColor(activity,alertDialog.show());
	}

	// Same options and rules as the full showDialog, but the dialog window gets a partly
	// see-through background.
	public static void showTranslucentDialog(AppCompatActivity activity, String title, String message,
											 int icon, @StringRes int buttonYesTextId,
											 DialogInterface.OnClickListener positiveClick,
											 @StringRes int buttonNoTextId,
											 DialogInterface.OnClickListener negativeClick,
											 ArrayList<String> listItems,
											 DialogInterface.OnClickListener itemsClickListener){

		AlertDialog.Builder alertDialog =  new AlertDialog.Builder(activity);
		alertDialog.setTitle(title==null?"":title);

		if(message!=null)
			alertDialog.setMessage(message);

		if(buttonYesTextId>0 && positiveClick!=null)
			alertDialog.setPositiveButton(buttonYesTextId,positiveClick);

		if(buttonNoTextId>0 && negativeClick!=null)
			alertDialog.setNegativeButton(buttonNoTextId,negativeClick);

		if(icon>0)
			alertDialog.setIcon(icon);

		if(listItems!=null) {
			ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(activity,android.R.layout.simple_list_item_1);
			for (String str : listItems)
				arrayAdapter.add(str);
			alertDialog.setAdapter(arrayAdapter, itemsClickListener);
		}

		// create() is used instead of show() so the window exists and its background can be
		// replaced before the dialog appears.
		AlertDialog dialog = alertDialog.create();
		// The eight-digit colour string carries an alpha channel, which is what makes the
		// background translucent.
		dialog.getWindow().setBackgroundDrawable(
				new ColorDrawable(Color.parseColor("#B2FFFFFF"))
		);

		dialog.show();
		// Tinted after show() for the same reason as in showDialog.
		setDialogButtonColor(activity,dialog);
	}

	// Gives all three buttons the colorPrimary_def colour; the null checks skip any button the
	// dialog does not have.
	public static void setDialogButtonColor(Context context, AlertDialog alertDialog){
		// Uses the single-argument getColor, whose deprecation warning is silenced by the
		// class-level suppression.
		int color = context.getResources().getColor(R.color.colorPrimary_def);
		if(alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE) != null)
			alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(color);
		if(alertDialog.getButton(AlertDialog.BUTTON_NEUTRAL) != null)
			alertDialog.getButton(AlertDialog.BUTTON_NEUTRAL).setTextColor(color);
		if(alertDialog.getButton(AlertDialog.BUTTON_POSITIVE) != null)
			alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(color);
	}

	public static void showDialogErrorConnection(ProgressDialog progressDialog, AppCompatActivity activity){
		// The pending spinner is dismissed first so it does not remain on screen above the error
		// dialog.
		if (progressDialog!=null && progressDialog.isShowing()) progressDialog.dismiss();
		// Only a positive button is passed; the negative id is -1, so no second button appears.
		showDialog(activity,
				activity.getResources().getString(R.string.error_connection_TITLE),
				activity.getResources().getString(R.string.error_connection), -1, android.R.string.yes, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// CLEAR_TOP removes any activities above an existing MainActivity in the
						// task, and finish() closes the current one, returning the user to the
						// main screen.
						Intent intent = new Intent (activity.getApplicationContext(), MainActivity.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						activity.startActivity(intent);
						activity.finish();
					}
				},-1, null);
	}
	
	// The dialog is not cancelable by the user, so the caller owns it and must dismiss it; it is
	// returned already showing.
	public static ProgressDialog showIndeterminateProgressDialog(AppCompatActivity activity, String message){
		ProgressDialog progressDialog = new ProgressDialog(activity);
		progressDialog.setCancelable(false);
		progressDialog.setMessage(message);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setIndeterminate(true);
		progressDialog.show();
		return progressDialog;
	}
	
	// Returns the lowercase hex MD5 of the string, always 32 characters when the digest is
	// available.
	public static String md5(String s) {
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			// getBytes() uses the platform default charset, so strings with non-ASCII characters
			// hash according to that charset.
			digest.update(s.getBytes());
			byte[] messageDigest = digest.digest();
			
			StringBuilder hexString = new StringBuilder();
			for (byte aMessageDigest : messageDigest) {
				// Masking with 0xFF turns the signed byte into 0..255; for example byte -1 gives
				// "ff" and byte 10 gives "a", which the loop pads to "0a".
				String h = Integer.toHexString(0xFF & aMessageDigest);
				while (h.length() < 2) h = "0" + h;
				hexString.append(h);
			}
			return hexString.toString();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		// Reached only when MD5 is unavailable; callers get an empty string instead of an
		// exception.
		return "";
	}
	
	public static boolean adsInSharedPref(SharedPreferences sharedPreferences) {
		// True only when the stored value is exactly "remove_ads"; a missing key reads as "" and
		// gives false.
		return sharedPreferences.getString("SPAdsBuy", "").equals("remove_ads");
	}
	
	public static ArrayList<String> getSharedPrefArrayList(SharedPreferences sharedPreferences, String skey) {
		// Starts as an empty list so the method returns empty, not null, when deserialization
		// throws.
		ArrayList<String> list = new ArrayList<>();		
		try {
			// The default is a serialized empty list, so a missing key deserializes to an empty
			// list as well.
			list = (ArrayList<String>) ObjectSerializer.deserialize(
							sharedPreferences.getString(skey, ObjectSerializer.serialize(new ArrayList<String>())));
		} catch (Exception ignored) {			
		}
		return list;
	}

	public static void updateTokenFCM(final String iduser, final String token,@Nullable final ProgressDialog progressDialog){
		// Sends the user id and FCM token as form fields to UpdateFCM.php on the configured
		// server.
		AndroidNetworking.post(Constants.SERVER_PATH + "/UpdateFCM.php")
				.addBodyParameter("idUser", iduser)
				.addBodyParameter("token", token)
				.setPriority(Priority.MEDIUM)
				.build()
				.getAsOkHttpResponse(new OkHttpResponseListener() {
					@Override
					public void onResponse(Response response){
						// The optional spinner is dismissed on both the response and the error
						// path.
						if(progressDialog!=null) progressDialog.dismiss();
						try{
							if(response.isSuccessful()){
								// The body is read and discarded; OkHttp's string() consumes the
								// body and closes it.
								response.body().string();
							} else {
								Log.e("POSTERR", response.toString());
								// A failed response is closed explicitly, since its body is never
								// read.
								response.close();
							}
						}catch (IOException e){
							Log.e("POSTERR","IO =" + e.getMessage());
						}
					}
					@Override
					public void onError(ANError anError) {
						if(progressDialog!=null) progressDialog.dismiss();
						// String.valueOf keeps the log call working even if no response object is
						// attached to the error.
						Log.e("POSTERR", String.valueOf(anError.getResponse()));
					}
				});
	}
	
	public static boolean isEmailValid(String email) {
		return Pattern.compile("^[\\w.-]+@([\\w\\-]+\\.)+[A-Z]{2,}$", Pattern.CASE_INSENSITIVE).matcher(email).matches();
	}
	
	public static float convertDpToPixel(float dp, Context context){
		Resources resources = context.getResources();
		DisplayMetrics metrics = resources.getDisplayMetrics();
		// Scales by density relative to the 160 dpi baseline; 10 dp at 480 dpi gives 10 * 3 = 30
		// px.
		return dp * (metrics.densityDpi / 160f);
	}

	public static void showInterstitialAd(final AppCompatActivity activity, final AdListenerEvent adListenerEvent){
		// The spinner covers the wait while the ad loads and is dismissed once it loads or fails.
		final ProgressDialog pd=showIndeterminateProgressDialog(activity,"Waiting");
		final InterstitialAd mInterstitialAd=new InterstitialAd(activity);
		mInterstitialAd.setAdUnitId(activity.getResources().getString(R.string.interstitial_ad_unit_id));
		AdRequest adRequest =new AdRequest.Builder().build();
		// Gives up waiting for the ad after 7 seconds
		final CountDownTimer maxTime=new CountDownTimer(7000, 1000) {
			@Override
			public void onTick(long millisUntilFinished) {
			}
			@Override
			public void onFinish() {
				// Routes the timeout through the ad listener's onAdClosed, so a timeout reports to
				// the caller the same way a closed ad does.
				mInterstitialAd.getAdListener().onAdClosed();
			}
		};
		mInterstitialAd.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {
				// Cancelling the timer after showing keeps the timeout from reporting a close
				// while the ad is still on screen; the caller is notified later from onAdClosed.
				pd.dismiss();
				mInterstitialAd.show();
				maxTime.cancel();
			}
			@Override
			public void onAdFailedToLoad(int errorCode){
				pd.dismiss();
				// A load failure is reported as a close, so the caller continues as if the ad had
				// been shown.
				adListenerEvent.onAdClosed(activity);
				maxTime.cancel();
				Log.e("ADERR", String.valueOf(errorCode));
			}
			@Override
			public void onAdOpened(){
			}
			@Override
			public void onAdLeftApplication(){
			}
			@Override
			public void onAdClosed(){
				// Reached both when the user closes the ad and when the timer finishes.
				adListenerEvent.onAdClosed(activity);
				if (maxTime!=null) maxTime.cancel();
			}
			@Override
			public void onAdClicked(){
			}
			});
		// The listener is set before loading and the timer starts right after, so every outcome
		// lands in the listener above.
		mInterstitialAd.loadAd(adRequest);
		maxTime.start();
	}
	
	// A null intent leaves the activity running; otherwise it is finished and the intent started.
	public static void reloadActivity(AppCompatActivity activity, Intent intent){
        if (intent != null) {
            activity.finish();
            // Zero enter and exit animations on both sides make the restart appear instant.
            activity.overridePendingTransition(0, 0);
            activity.startActivity(intent);
            activity.overridePendingTransition(0, 0);
        }
    }
	
	public static Boolean isNetworkAvailable(AppCompatActivity activity){
		ConnectivityManager connectivityManager=(ConnectivityManager)activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		// getActiveNetworkInfo returns null when there is no active network, which gives false
		// here.
		@SuppressLint("MissingPermission") NetworkInfo activeNetworkInfo=connectivityManager.getActiveNetworkInfo();
		return activeNetworkInfo != null && activeNetworkInfo.isConnected();
	}

	// Every branch ends by invoking genericEvent, here or in the overload below, so callers can
	// continue from that callback whether or not a lookup runs.
	public static void getUserIdFromGoogle(final AppCompatActivity activity,final GenericEventListner genericEventListner){
		if (isNetworkAvailable(activity))
		{
			GoogleSignInAccount googleSignInAccount = GoogleSignIn.getLastSignedInAccount(activity);
			if (googleSignInAccount != null)
			{
				// The application context is cast to DataStore; a null user id means no id has
				// been fetched yet, so the server lookup only runs then.
				if(((DataStore) activity.getApplicationContext()).getIdUser() == null)
					getUserIdFromGoogle(googleSignInAccount,activity,genericEventListner);
				else
					genericEventListner.genericEvent();
			}
			else
				genericEventListner.genericEvent();
		}
		else
			genericEventListner.genericEvent();
	}
	
	public static void getUserIdFromGoogle(final GoogleSignInAccount account, final AppCompatActivity activity, final GenericEventListner genericEventListner){
        // The spinner stays up through the player lookup and the server POST, and on success it is
        // handed to updateTokenFCM, which dismisses it.
        final ProgressDialog pd=showIndeterminateProgressDialog(activity,activity.getResources().getString(R.string.registration_loading));
		Games.getPlayersClient(activity, account).getCurrentPlayer()
				.addOnSuccessListener(new OnSuccessListener<Player>() {
					@Override
					public void onSuccess(final Player player){
						// Posts the Play Games display name together with the account email and id
						// to LoginUserGoogle.php.
						AndroidNetworking.post(Constants.SERVER_PATH + "/LoginUserGoogle.php")
								.addBodyParameter("GoogleName", player.getDisplayName())
								.addBodyParameter("GoogleEmail", account.getEmail())
								.addBodyParameter("GoogleId", account.getId())
								.setPriority(Priority.MEDIUM)
								.build()
								.getAsOkHttpResponse(new OkHttpResponseListener() {
									@Override
									public void onResponse(Response response) {
										try {
											Log.e("POST SIGN",response.toString());
											if (response.isSuccessful()) {
												// The reply must be JSON with "iduser" and
												// "versione" strings; a missing key throws
												// JSONException, which dismisses the spinner below.
												JSONObject json = new JSONObject(response.body().string());
												((DataStore) activity.getApplicationContext()).setIdUser(json.getString("iduser"));
												((DataStore) activity.getApplicationContext()).setVersioneOnline(json.getString("versione"));
												// The token request starts only after the id is
												// stored, because updateTokenFCM reads the id back
												// from DataStore.
												FirebaseInstanceId.getInstance().getInstanceId()
														.addOnSuccessListener(new OnSuccessListener<InstanceIdResult>() {
															@Override
															public void onSuccess(InstanceIdResult instanceIdResult) {
																Functions.updateTokenFCM(((DataStore) activity.getApplicationContext()).getIdUser(), instanceIdResult.getToken(), pd);
															}
														});
											} else {
												// On an unsuccessful status the spinner is closed
												// here, since the token update that would close it
												// never runs.
												pd.dismiss();
												response.close();
												if (response.toString() != null)	{
													// Shows the response description under the
													// server-error title; its single button restarts at
													// MainActivity.
													Functions.showDialog(activity,
															activity.getResources().getString(R.string.error_server),
															response.toString(), -1, android.R.string.yes, new DialogInterface.OnClickListener() {
																@Override
																public void onClick(DialogInterface dialog, int which) {
																	dialog.dismiss();
																	Intent intent = new Intent(activity.getApplicationContext(), MainActivity.class);
																	intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
																	activity.startActivity(intent);
																	activity.finish();
																}
															}, -1, null);
													Log.e("POSTERR",response.toString());
												}	else
													Functions.showDialog(activity,
															activity.getResources().getString(R.string.error_server_TITLE),
															activity.getResources().getString(R.string.error_server),
															-1, android.R.string.yes, new DialogInterface.OnClickListener() {
																@Override
																public void onClick(DialogInterface dialog, int which) {
																	dialog.dismiss();
																	Intent i = new Intent(activity.getApplicationContext(), MainActivity.class);
																	i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
																	activity.startActivity(i);
																	activity.finish();
																}
															},-1, null);
											}
										} catch (IOException e) {
											pd.dismiss();
											Log.e("POSTERR","IO =" + e.getMessage());
										} catch (JSONException e) {
											pd.dismiss();
											e.printStackTrace();
										} finally {
											// Runs on success too, which is before the
											// asynchronous token fetch has finished.
											genericEventListner.genericEvent();
										}
									}
									@Override
									public void onError(ANError anError) {
                                        pd.dismiss();
										Log.e("POSTERR",String.valueOf(anError.getResponse()));
										genericEventListner.genericEvent();
									}
								});
					}
				})
				.addOnFailureListener(new OnFailureListener() {
					@Override
					public void onFailure(Exception e) {
						// If the player lookup fails, a client is built with the games_lite scope,
						// ID token, email and id options, then signed out and its access revoked;
						// both calls start without waiting for each other.
						pd.dismiss();
						GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
								.requestScopes(new Scope("https://www.googleapis.com/auth/games_lite"))
								.requestIdToken(activity.getResources().getString(R.string.google_server_client_id))
								.requestEmail()
								.requestId()
								.build();
						GoogleSignInClient googleSignInClient = GoogleSignIn.getClient(activity, gso);
						googleSignInClient.signOut();
						googleSignInClient.revokeAccess();
						genericEventListner.genericEvent();
					}
				});
	}


	// Runs on the UI thread: unlocks the one-game achievement and adds one step to each higher
	// played-games achievement, getting a client from the last signed-in account for each call.
	public static void AchievementsIncrementGamePlayed(final AppCompatActivity activity) {
		activity.runOnUiThread(new Runnable(){
			public void run(){
				GoogleSignInAccount signedInAccount = GoogleSignIn.getLastSignedInAccount(activity);
				Games.getAchievementsClient(activity, signedInAccount)
						.unlock(activity.getResources().getString(R.string.achievement_you_played_1_game));
				Games.getAchievementsClient(activity, signedInAccount)
						.increment(activity.getResources().getString(R.string.achievement_you_played_5_game),1);
				Games.getAchievementsClient(activity, signedInAccount)
						.increment(activity.getResources().getString(R.string.achievement_you_played_10_game),1);
				Games.getAchievementsClient(activity, signedInAccount)
						.increment(activity.getResources().getString(R.string.achievement_you_played_25_game),1);
				Games.getAchievementsClient(activity, signedInAccount)
						.increment(activity.getResources().getString(R.string.achievement_you_played_100_game),1);
				Games.getAchievementsClient(activity, signedInAccount)
						.increment(activity.getResources().getString(R.string.achievement_you_played_500_game),1);
				Games.getAchievementsClient(activity, signedInAccount)
						.increment(activity.getResources().getString(R.string.achievement_you_played_1000_game),1);
				Games.getAchievementsClient(activity, signedInAccount)
						.increment(activity.getResources().getString(R.string.achievement_you_played_10000_game),1);
			}
		});
	}
	
	// Same pattern for wins: the first-tier win achievement is unlocked and each larger tier gets
	// one step.
	public static void AchievementsIncrementGameWin(final AppCompatActivity activity){
		activity.runOnUiThread(new Runnable(){
			public void run(){
				GoogleSignInAccount signedInAccount=GoogleSignIn.getLastSignedInAccount(activity);
				Games.getAchievementsClient(activity,signedInAccount)
						.unlock(activity.getResources().getString(R.string.achievement_you_win_1_game));
				Games.getAchievementsClient(activity, signedInAccount)
						.increment(activity.getResources().getString(R.string.achievement_you_win_5_game),1);
				Games.getAchievementsClient(activity, signedInAccount)
						.increment(activity.getResources().getString(R.string.achievement_you_win_10_game),1);
				Games.getAchievementsClient(activity, signedInAccount)
						.increment(activity.getResources().getString(R.string.achievement_you_win_25_game),1);
				Games.getAchievementsClient(activity, signedInAccount)
						.increment(activity.getResources().getString(R.string.achievement_you_win_100_game),1);
				Games.getAchievementsClient(activity, signedInAccount)
						.increment(activity.getResources().getString(R.string.achievement_you_win_500_game),1);
				Games.getAchievementsClient(activity, signedInAccount)
						.increment(activity.getResources().getString(R.string.achievement_you_win_1000_game),1);
				Games.getAchievementsClient(activity, signedInAccount)
						.increment(activity.getResources().getString(R.string.achievement_you_win_10000_game),1);
			}
		});
	}
	
	// Same pattern for play time: the one-hour achievement is unlocked and each longer tier gets
	// one step per call.
	public static void AchievementsIncrementGameHour(final AppCompatActivity activity){
		activity.runOnUiThread(new Runnable() {
			public void run() {
				GoogleSignInAccount signedInAccount = GoogleSignIn.getLastSignedInAccount(activity);
				Games.getAchievementsClient(activity, signedInAccount)
						.unlock(activity.getResources().getString(R.string.achievement_you_played_for_1_hour));
				Games.getAchievementsClient(activity, signedInAccount)
						.increment(activity.getResources().getString(R.string.achievement_you_played_for_5_hours),1);
				Games.getAchievementsClient(activity, signedInAccount)
						.increment(activity.getResources().getString(R.string.achievement_you_played_for_10_hours),1);
				Games.getAchievementsClient(activity, signedInAccount)
						.increment(activity.getResources().getString(R.string.achievement_you_played_for_25_hours),1);
				Games.getAchievementsClient(activity, signedInAccount)
						.increment(activity.getResources().getString(R.string.achievement_you_played_for_100_hours),1);
				Games.getAchievementsClient(activity, signedInAccount)
						.increment(activity.getResources().getString(R.string.achievement_you_played_for_500_hours),1);
				Games.getAchievementsClient(activity, signedInAccount)
						.increment(activity.getResources().getString(R.string.achievement_you_played_for_1000_hours),1);
				Games.getAchievementsClient(activity, signedInAccount)
						.increment(activity.getResources().getString(R.string.achievement_you_played_for_10000_hours),1);
			}
		});
	}
	
    // Play Games popups are anchored to the view with this id, and only when an account is signed
    // in.
    public static void setPopupObiettivi(AppCompatActivity activity, int id){
		GoogleSignInAccount signedInAccount = GoogleSignIn.getLastSignedInAccount(activity);
		if (signedInAccount != null)
			Games.getGamesClient(activity,signedInAccount)
				.setViewForPopups(activity.findViewById(id));
    }

    // Resolves the preference value to an icon name, the name to a drawable id, and loads the
    // drawable through the application context.
    public static Drawable getPlayerDrawable(Context ctx, SharedPreferences sp, String key){
		String iconname = getIconName(sp, key);
		int iconid = getIconId(ctx,iconname);
		return AppCompatResources.getDrawable(ctx.getApplicationContext(),iconid);
	}

    public static String getIconName(SharedPreferences sp, String key){
        // With no stored value, the SPSymbolP1Key key defaults to "player_triang" and every other
        // key to "player_cross".
        return sp.getString(key, key.equals(Constants.SPSymbolP1Key)?"player_triang":"player_cross");
    }

    public static int getIconId(Context ctx, String iconname){
        int iconId=ctx.getResources().getIdentifier(iconname,"drawable",ctx.getPackageName());
        // getIdentifier returns 0 when no drawable has that name, which falls back to
        // ic_memory_black_24dp.
        return iconId == 0?R.drawable.ic_memory_black_24dp:iconId;
    }

    public static Locale getLocale(Context context, SharedPreferences sp) {
        Locale locale;
        // "xx" is the sentinel for no saved language, meaning the device setting.
        String lang = sp.getString(Constants.SPLanguageKey, "xx");
        switch (lang){
            case"en":
                locale=Locale.ENGLISH;
                break;
            case"fr":
                locale=Locale.FRENCH;
                break;
            case"it":
                locale=Locale.ITALIAN;
                break;
            // Locale has no constants for Spanish, Portuguese or Latin, so these are built from
            // their language codes.
            case"es":
                locale=new Locale("es");
                break;
            case"pt":
                locale=new Locale("pt");
                break;
			case"de":
				locale=Locale.GERMAN;
				break;
			case"la":
				locale=new Locale("la");
				break;
            // Both "xx" and any code not listed take the first locale of the device configuration.
            case "xx":
            default:
                locale=ConfigurationCompat.getLocales(context.getResources()
                        .getConfiguration()).get(0);
        }
        return locale;
    }

	public static Context getLocaleContext(Context context){
		// Reads the language from the default shared preferences and wraps the context with the
		// resolved locale.
		Locale myLocale = getLocale(context, PreferenceManager.getDefaultSharedPreferences(context));
		return MyContextWrapper.wrap(context, myLocale);
	}

	public static String formatTime(long millis){
		// Rounds to the nearest whole second; for example 3725400 ms becomes 3725 s.
		long time = Math.round(millis / 1000d);

		long currentSeconds;
		long currentMinutes = 0;
		// With 3725 s, hours is 1 and the remaining seconds are 3725 - 3600 = 125.
		long currentHours = TimeUnit.SECONDS.toHours(time);
		if (currentHours > 0) {
			currentSeconds = time - TimeUnit.HOURS.toSeconds(currentHours);
		} else
			currentSeconds = time;

		if (currentSeconds > 0) {
			// 125 s gives 2 minutes; when no seconds remain, minutes stays 0.
			currentMinutes = TimeUnit.SECONDS.toMinutes(currentSeconds);
		}

		if (currentMinutes > 0)
			currentSeconds = currentSeconds - TimeUnit.MINUTES.toSeconds(currentMinutes);

		// %02d only sets a minimum width, so 100 or more hours prints with three or more digits.
		return String.format("%02d:%02d:%02d", currentHours, currentMinutes, currentSeconds);
	}

	public static void setAllText(@NonNull TextView textView, String label, int result){
		textView.setText(label);
	}

	public static String getTipoGiocoInLingua(AppCompatActivity activity, int tipogioco){
		String type;
		// The array is read through the context returned by LocaleHelper.setLocale for the
		// activity's current language.
		String[] types=LocaleHelper.setLocale(activity, activity.getResources().getConfiguration().locale.getLanguage())
				.getResources().getStringArray(R.array.choose_newgame_online);
		// Indexes outside the array, including negatives, give an empty string.
		if(tipogioco>-1 && tipogioco<types.length)
			type=types[tipogioco];
		else
			type="";
        return type;
	}

	public static int successRate(SharedPreferences sp, int cpulevel){
		// Each counter's key is the constant prefix followed by the CPU level, so every level
		// keeps separate statistics.
		int cpuWins = sp.getInt(Constants.SP_STATS_CPU_WIN + cpulevel, 0);
		int cpuLoss = sp.getInt(Constants.SP_STATS_CPU_LOSE + cpulevel, 0);
		int cpuDraws = sp.getInt(Constants.SP_STATS_CPU_DRAW + cpulevel, 0);
		// Draws count half a win; 3 wins, 2 draws and 5 losses give 100 * 4 / 10 = 40, and with no
		// games 0.0/0 is NaN, which casts to 0.
		return (int)(100 * (cpuWins + cpuDraws * 0.5) / (cpuWins + cpuDraws + cpuLoss));
	}

	// Levels 1, 2 and 3 map to the easy, medium and hard titles; any other value returns a literal
	// error string.
	public static String getLevelString(Context ctx, int level){
		if(level == 1)
			return ctx.getString(R.string.title_activity_gamecpu_easy);
		else if(level == 2)
			return ctx.getString(R.string.title_activity_gamecpu_medium);
		else if(level == 3)
			return ctx.getString(R.string.title_activity_gamecpu_hard);
		else
			return "error: wrong level";
	}
}
