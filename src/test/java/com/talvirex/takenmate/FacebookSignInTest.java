package com.talvirex.takenmate;

import android.content.Context;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphRequestAsyncTask;
import com.facebook.GraphResponse;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.messaging.FirebaseMessaging;
import com.talvirex.takenmate.fragments.LoginFragment;
import com.talvirex.takenmate.fragments.MobileVerifyFragment;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import java.lang.reflect.Constructor;
import java.net.HttpURLConnection;
import java.util.Arrays;
import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * Facebook sign-in. Facebook's servers can't be reached here: the device has signed in to
 * Facebook (the SDK's current access token), and the Graph "me" reply, which the stand-in server
 * answers for that token, is handed to the callback the app gave its Graph request. Play services
 * are present on the device.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {FacebookSignInTest.PlayServicesPresent.class, FacebookSignInTest.GraphOffline.class})
public class FacebookSignInTest extends SignInSteps {

    /** The SDK keeps the current token in memory across tests. */
    @After
    public void signOutOfFacebook() {
        AccessToken.setCurrentAccessToken(null);
    }

    @Test
    public void facebookSignInSavesTheUserAndAsksForThePhone() throws Exception {
        LoginActivity activity = startWithReferenceData();
        String token = "EAAB-stand-in-token";
        AccessToken.setCurrentAccessToken(new AccessToken(token, FacebookSdk.getApplicationId(), "3000001",
                Arrays.asList("public_profile", "email"), null, AccessTokenSource.FACEBOOK_APPLICATION_WEB,
                new Date(System.currentTimeMillis() + 3600000), new Date(), null));

        // What the app's FacebookCallback.onSuccess runs once the SDK has signed in.
        LoginFragment login = screen(activity);
        login.fetchFacebookProfile();
        JSONObject me = new JSONObject(get("facebook/me?access_token=" + token));
        GraphRequest request = GraphOffline.sent;
        request.getCallback().onCompleted(graphReply(request, me));

        Intent next = waitForStart(MainActivity.class, activity);
        assertEquals(MobileVerifyFragment.class.getName(), next.getStringExtra("launchFragment"));
        String id = me.getString("id");
        assertEquals(id, storedUser().getUserId());
        assertTrue(server.hasSession(storedUser().getAuthToken()));
        assertEquals("Sam", server.user(id).get("first_name").getAsString());
        assertNotNull(FirebaseAuth.getInstance().getCurrentUser());
        assertTrue(FirebaseMessaging.getInstance().getSubscribedTopics().contains(id));
    }

    /** The reply Facebook's Graph API gives to the request, built as the SDK builds it. */
    private static GraphResponse graphReply(GraphRequest request, JSONObject body) throws Exception {
        Constructor<GraphResponse> constructor = GraphResponse.class.getDeclaredConstructor(
                GraphRequest.class, HttpURLConnection.class, String.class, JSONObject.class);
        constructor.setAccessible(true);
        return constructor.newInstance(request, null, body.toString(), body);
    }

    /** Google Play services installed and up to date, as on a phone with the Play Store. */
    @Implements(GoogleApiAvailability.class)
    public static class PlayServicesPresent {
        @Implementation
        protected int isGooglePlayServicesAvailable(Context context) {
            return ConnectionResult.SUCCESS;
        }
    }

    /** Graph requests are kept instead of sent: graph.facebook.com can't be reached here. */
    @Implements(GraphRequest.class)
    public static class GraphOffline {
        static GraphRequest sent;

        @RealObject
        GraphRequest request;

        @Implementation
        protected GraphRequestAsyncTask executeAsync() {
            sent = request;
            return null;
        }
    }
}
