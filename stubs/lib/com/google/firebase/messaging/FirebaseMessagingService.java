/*
 * Stand-in for com.google.firebase.messaging.FirebaseMessagingService (firebase-messaging 17); no
 * served version has the API the app calls. It is not the real library: no push server delivers
 * anything. A message arrives when the service is started with an Intent whose extras are the
 * message (as the real service gets them), or when onMessageReceived is called directly.
 */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && intent.getExtras() != null)
            onMessageReceived(new RemoteMessage(intent.getExtras()));
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
