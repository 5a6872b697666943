/*
 * Receives Firebase Cloud Messaging events. A refreshed token is sent to the server for the
 * logged-in user. An incoming message becomes a local notification only when its title marks it as
 * a game turn. The title and body come from the data payload, then from the notification payload
 * if present, and a rolling id kept in default shared preferences advances for every message. A
 * game-turn body must be JSON holding the game id and opponent name, which feed the notification,
 * its tap intent and a local broadcast.
 */
package com.gf.major.push.Notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.gf.major.push.GameOnlineActivity;
import com.gf.major.push.R;
import com.gf.major.push.Utility.Constants;
import com.gf.major.push.Utility.DataStore;
import com.gf.major.push.Utility.Functions;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MajorPushNotification extends FirebaseMessagingService {

    /**
     * Used both to create the channel and to build the notification; on Android 8 and later a
     * notification is only shown on an existing channel, so the two must match.
     */
    private static final String CHANNEL_ID = "MajorPushChannel";

    private final String TAG = "CIAOOO";

    private LocalBroadcastManager broadcaster;

    public MajorPushNotification() {
        super();
    }

    @Override
    public void onCreate() {
        broadcaster = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onNewToken(String token) {
        // The application object is cast to DataStore to read the user id. The token is uploaded
        // only when that id is neither null nor empty, so before login a new token is not sent.
        final String idUser = ((DataStore) getApplicationContext()).getIdUser();
        if ((idUser != null) && !idUser.equals("")) {
            Functions.updateTokenFCM(idUser, token, null);
        }
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.d(TAG, "From: " + remoteMessage.getFrom());

        // Empty defaults keep the title check false when no payload supplies a title. A missing
        // map key gives null, which the constant-first equals below also handles.
        String title = "";
        String body = "";
        if (remoteMessage.getData().size() > 0) {
            Log.d(TAG, "Message data payload: " + remoteMessage.getData());
            Map<String, String> msg = remoteMessage.getData();
            title = msg.get("title");
            body = msg.get("message");
        }

        // Notification payload fields override data fields when both are present.
        if (remoteMessage.getNotification() != null) {
            Log.d(TAG, "Message Notification Body: " + remoteMessage.getNotification().getBody());

            title = remoteMessage.getNotification().getTitle();
            body = remoteMessage.getNotification().getBody();
        }

        final Context context = getApplicationContext();
        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // Rolling notification id, wraps back to 1 after 1001
        int notificationId = preferences.getInt(Constants.SP_NOTIFICATION_ID, 1);
        // Example: a stored 1001 becomes 1002, exceeds the limit and resets to 1; on first use the
        // default 1 becomes 2.
        notificationId = notificationId +1;
        if (notificationId > 1001)
            notificationId = 1;

        // Saved before the title check, so the counter advances for every message, not only game
        // turns.
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(Constants.SP_NOTIFICATION_ID, notificationId);
        editor.apply();

        if (Constants.NOTIF_GAME_TO_PLAY.equals(title)) {
            try {
                // A body that is not JSON, or that lacks either key, throws JSONException; that is
                // logged below and nothing is posted.
                JSONObject obj = new JSONObject(body);

                String gameId = obj.getString(Constants.NOTIF_GAME_ID);
                String oppName = obj.getString(Constants.NOTIF_OPP_NAME);

                // Carries the game id and the notification id posted below to receivers registered
                // in this process.
                Intent broadcastIntent = new Intent(Constants.BROADCAST_NOTIF_ACTIVE_GAME);
                broadcastIntent.putExtra(Constants.BROADCAST_NOTIF_GAME_ID, gameId);
                broadcastIntent.putExtra(Constants.BROADCAST_NOTIF_NOTIFICATION_ID, notificationId);

                Intent call = new Intent(context, GameOnlineActivity.class);
                // With both flags, an existing GameOnlineActivity in the task has the activities
                // above it cleared and receives this intent.
                call.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                call.putExtra(Constants.IDGAME_BUNDLE, gameId);

                // FLAG_CANCEL_CURRENT drops any existing PendingIntent matching this request code
                // and intent, so the new one carries this message's game id.
                PendingIntent contentIntent = PendingIntent.getActivity(context, 0, call, PendingIntent.FLAG_CANCEL_CURRENT);

                // Channels exist only from Android 8; creating one that already exists with this
                // id does not duplicate it.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    CharSequence name = "TEST NAME";
                    String description = "TEST DESCIPTION";
                    int importance = NotificationManager.IMPORTANCE_DEFAULT;
                    NotificationChannel channel = new NotificationChannel(CHANNEL_ID, name, importance);
                    channel.setDescription(description);

                    NotificationManager notificationManager = getSystemService(NotificationManager.class);
                    notificationManager.createNotificationChannel(channel);
                }

                NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context, CHANNEL_ID);

                Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                mBuilder.setSound(soundUri);

                Notification note = mBuilder
                        .setTicker(title)
                        .setWhen(0)
                        .setAutoCancel(true)
                        .setContentTitle(context.getResources().getString(R.string.app_name))
                        .setContentIntent(contentIntent)
                        .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher))
                        .setSmallIcon(R.drawable.ic_stat_major_push)
                        .setContentText(oppName + " " + context.getResources().getString(R.string.notification_message_your_round))
                        .build();

                NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                notificationManager.notify(notificationId, note);

                // Sent after notify, so receivers get an id that has already been posted.
                broadcaster.sendBroadcast(broadcastIntent);
            } catch (JSONException e) {
                Log.e("POSTERR", "JSON =" + e.getMessage());
            }
        }
    }
}
