/*
 * Stand-in for Firebase Cloud Messaging (a service, not served): the service that messages and
 * new tokens are handed to. Nothing delivers messages here; a caller hands a RemoteMessage to
 * onMessageReceived.
 */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    public void onNewToken(String token) {
    }

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
