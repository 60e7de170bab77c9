package com.talvirex.takenmate.fcm;

import android.os.AsyncTask;

import com.talvirex.takenmate.utils.DialogUtils;
import com.google.firebase.iid.FirebaseInstanceId;

import java.util.concurrent.ExecutionException;

/**
 * Reads the push token.
 */
public class PushTokenFetcher {


    public String fetchPushToken() throws InterruptedException, ExecutionException {

        // get() blocks the calling thread until the background read finishes. It throws if the
        // thread is interrupted or the task fails.
        String token = new TokenTask().execute().get();

        // The token is not stored here: "gcm_deviceId" holds the token last registered, which the
        // callers compare with this one.
        if (null != token) {
            DialogUtils.logDebug("##PUSHTOKEN", "" + token);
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
