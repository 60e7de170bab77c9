/*
 * Keeps the server's record of this device's push token in step with the token Firebase issues.
 * onTokenRefresh compares the new token with the one stored under "gcm_deviceId" and with the
 * "shared_is_gcm_registered" flag, and calls registerDeviceToken when either shows the token is
 * not registered yet. registerDeviceToken posts the user id and token with the session headers
 * through the app's request queue. Only a response whose status is enabled sets the flag back to
 * true.
 */
package com.talvirex.takenmate.fcm;

import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.talvirex.takenmate.TakenMate;
import com.talvirex.takenmate.constants.ApiUrls;
import com.talvirex.takenmate.modules.User;
import com.talvirex.takenmate.utils.AppPrefs;
import com.talvirex.takenmate.utils.DialogUtils;
import com.talvirex.takenmate.utils.RequestBodies;
import com.talvirex.takenmate.utils.ResponseParser;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MyFirebaseInstanceIDService extends FirebaseInstanceIdService {


    /**
     * Sends the registration asynchronously, so the caller gets no result and the outcome shows
     * only in the stored flag. A JSON build failure or an error response leaves both stored values
     * as they were.
     */
    public static void registerDeviceToken(final String userId, final String deviceId) {

        try {
            JSONObject jsonObject = RequestBodies.buildPushRegistrationBody(userId, deviceId);
            DialogUtils.logDebug("Request API", ApiUrls.registerUserDeviceUrl);
            DialogUtils.logDebug("Request Data", jsonObject.toString());


            JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, ApiUrls.registerUserDeviceUrl, jsonObject,
                    new Response.Listener<JSONObject>() {

                        @Override
                        public void onResponse(JSONObject jsonObject) {
                            Log.d("Response", jsonObject.toString());
                            if (ResponseParser.parseStatus(jsonObject).isEnabled()) {
                                AppPrefs.saveBoolean("shared_is_gcm_registered", true);
                                AppPrefs.saveString("gcm_deviceId", deviceId);
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {

                }

            }) {
                @Override
                public Map<String, String> getHeaders() {
                    return RequestBodies.getSessionHeaders();
                }

            };
            TakenMate.getInstance().addToRequestQueue(request, ApiUrls.registerUserDeviceUrl);
        } catch (JSONException e) {

        }
    }


    /**
     * Called when the InstanceID token is refreshed.
     */
    @Override
    public void onTokenRefresh() {
        // Get updated InstanceID token.
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        Log.d("MyFirebaseIIDService", "Refreshed token: " + refreshedToken);
        // Example: with the flag true and the stored token equal to the new one, nothing is sent.
        // A new token, or a flag left false by an earlier failed attempt, starts a fresh
        // registration.
        if(!AppPrefs.getBoolean("shared_is_gcm_registered") || !refreshedToken.equals(AppPrefs.getString("gcm_deviceId"))){
            // The new token is not registered yet; the flag is set again only on success.
            AppPrefs.saveBoolean("shared_is_gcm_registered", false);

            User user = AppPrefs.getUser();
            // Registration needs a stored user with an id; otherwise it is skipped.
            if (user != null && user.getUserId() != null)
                registerDeviceToken(user.getUserId(), refreshedToken);
        }

        // The token is stored before the request answers. On a later refresh with the same token,
        // only a flag that is still false causes a retry.
        AppPrefs.saveString("gcm_deviceId", refreshedToken);


    }

}
