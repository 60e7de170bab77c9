/*
 * Stand-in for com.google.firebase.iid.FirebaseInstanceIdService (firebase-iid 17); no served
 * version has the API the app calls. It is not the real library: no server refreshes the token.
 * Starting the service calls onTokenRefresh, as the real one does on a token event.
 */
package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseInstanceIdService extends Service {

    public void onTokenRefresh() {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        onTokenRefresh();
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
