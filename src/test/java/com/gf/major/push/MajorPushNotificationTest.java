/*
 * Robolectric tests call the MajorPushNotification service's onMessageReceived and onNewToken
 * directly. A turn message carries a game id and an opponent name in a JSON body. If that game is
 * open, the activity reloads and no notification is left posted. For a game that isn't open, a
 * notification stays posted, and tapping it opens GameOnlineActivity for that game. The
 * notification id is kept in default shared preferences under SPNotificationId. The server field
 * lets a test read the token stored for a user.
 */
package com.gf.major.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import com.gf.major.push.Notification.MajorPushNotification;
import com.gf.major.push.Utility.DataStore;
import com.google.firebase.messaging.RemoteMessage;

import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import gameserver.GameServer;

@RunWith(RobolectricTestRunner.class)
public class MajorPushNotificationTest {

    private GameServer server;

    @Before
    public void startServer() throws Exception {
        server = Robo.server();
    }

    /**
     * Builds a data-only message holding title and message keys. The sender string is arbitrary.
     */
    private static RemoteMessage message(String title, String body) {
        Map<String, String> data = new HashMap<>();
        data.put("title", title);
        data.put("message", body);
        return new RemoteMessage("server", data, null);
    }

    @Test
    public void aTurnMessagePostsItsNotificationAndRefreshesTheOpenGame() throws Exception {
        GameOnlineActivity activity = GameOnlineActivityTest.openNewGameAgainstBob().get();
        activity.getGame().getGrid().getCell(2, 2).performClick();
        Robo.idleUntilLoaded();
        String bob = Robo.login("Bob");
        // Bob answers at (4, 4) on the server, so the turn message has a move to bring in.
        Robo.post("AddGameMoves", "idUser", bob, "idGame", activity.getIdGame(), "move", "{\"placei\":4,\"placej\":4}");

        MajorPushNotification service = Robolectric.buildService(MajorPushNotification.class).create().get();
        service.onMessageReceived(message("NOTIF_GAME_TO_PALY", "{\"NOTIF_GAME_ID\":\"" + activity.getIdGame() + "\",\"NOTIF_OPP_NAME\":\"Bob\"}"));
        Robo.idleUntilLoaded();
        assertNotNull(activity.getGame().getGrid().getCell(4, 4).getPlayer());
        assertEquals("Bob", ((android.widget.TextView) activity.findViewById(R.id.opponent_name_activity_online_game)).getText().toString());

        NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        // After this one turn message the stored id reads 2, and the next notification is posted
        // under id 3.
        assertEquals(2, prefs.getInt("SPNotificationId", 0));
        assertEquals("the open game cancels it", 0, shadowOf(manager).size());

        // Game 77 is not open, so its notification stays posted.
        service.onMessageReceived(message("NOTIF_GAME_TO_PALY", "{\"NOTIF_GAME_ID\":\"77\",\"NOTIF_OPP_NAME\":\"Carol\"}"));
        Notification notification = shadowOf(manager).getNotification(3);
        // The text starts with the opponent's name followed by a space.
        assertTrue(shadowOf(notification).getContentText().toString().startsWith("Carol "));
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(GameOnlineActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals("77", tap.getStringExtra("IDGAME_BUNDLE"));
    }

    @Test
    public void otherMessagesOnlyAdvanceTheIdAndATokenNeedsAUser() throws Exception {
        MajorPushNotification service = Robolectric.buildService(MajorPushNotification.class).create().get();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(service);
        // A message that isn't about a turn still changes the stored id, here from 1001 to 1, and
        // posts nothing.
        prefs.edit().putInt("SPNotificationId", 1001).apply();
        service.onMessageReceived(message("NEWS", "{}"));
        assertEquals(1, prefs.getInt("SPNotificationId", 0));
        NotificationManager manager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(0, shadowOf(manager).size());

        String me = Robo.login("Player");
        // Only the token given after setIdUser stores a user's id in the DataStore is awaited on
        // the server for that user.
        service.onNewToken("token-without-user");
        ((DataStore) RuntimeEnvironment.getApplication()).setIdUser(me);
        service.onNewToken("token-1");
        Robo.idleUntil(() -> "token-1".equals(server.token(me)));
    }
}
