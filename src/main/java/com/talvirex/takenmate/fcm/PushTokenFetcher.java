package com.talvirex.takenmate.fcm;

import android.os.AsyncTask;

import com.talvirex.takenmate.utils.AppPrefs;
import com.talvirex.takenmate.utils.DialogUtils;
import com.google.firebase.iid.FirebaseInstanceId;

import java.util.concurrent.ExecutionException;

/**
 * Reads the push token and stores it under "gcm_deviceId".
 */
public class PushTokenFetcher {


    public String fetchPushToken() throws InterruptedException, ExecutionException {

        // get() blocks the calling thread until the background read finishes. It throws if the
        // thread is interrupted or the task fails.
        String token = new TokenTask().execute().get();

        // A null token is returned as null and leaves the stored token unchanged.
        if (null != token) {
            DialogUtils.logDebug("##PUSHTOKEN", "" + token);
            AppPrefs.saveString("gcm_deviceId", token);

        }

        return token;
    }


    private class TokenTask extends AsyncTask<Void, Void, String> {


        @Override
        protected String doInBackground(Void... params) {

            String pushToken = FirebaseInstanceId.getInstance().getToken();

            return pushToken;

        }
    }
}
