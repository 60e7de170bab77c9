package com.talvirex.takenmate;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;

import com.google.firebase.iid.FirebaseInstanceId;
import com.talvirex.takenmate.database.NotificationDao;
import com.talvirex.takenmate.fcm.MyFirebaseInstanceIDService;
import com.talvirex.takenmate.fcm.MyFirebaseMessagingService;
import com.talvirex.takenmate.modules.ContactInfo;
import com.talvirex.takenmate.profile.ProfilePagerFragment;
import com.talvirex.takenmate.ui.VouchListFragment2;
import com.talvirex.takenmate.utils.AppPrefs;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Push registration and push messages. */
@RunWith(RobolectricTestRunner.class)
public class PushJobsTest extends SignInSteps {

    /** At the start of a signed-in app the device's push token reaches the server. */
    @Test
    public void theSignedInAppRegistersItsPushToken() throws Exception {
        signIn("1001");
        startLogin(null);

        String token = FirebaseInstanceId.getInstance().getToken();
        waitUntil("the device registered", () -> "1001".equals(server.devices().get(token)));
        assertTrue(AppPrefs.getBoolean("shared_is_gcm_registered"));
        assertEquals(token, AppPrefs.getString("gcm_deviceId"));
    }

    /** A token that changed since the last registration is sent again. */
    @Test
    public void aChangedTokenIsRegisteredAgain() throws Exception {
        signIn("1001");
        AppPrefs.saveBoolean("shared_is_gcm_registered", true);
        AppPrefs.saveString("gcm_deviceId", "token-of-an-earlier-install");
        startLogin(null);

        String token = FirebaseInstanceId.getInstance().getToken();
        waitUntil("the new token registered", () -> "1001".equals(server.devices().get(token)));
    }

    /** A refreshed token is registered for a user who signed up without a name. */
    @Test
    public void aRefreshedTokenIsRegisteredForAUserWithoutAName() throws Exception {
        String id = facebookAccount("300000000000031", null);
        signIn(id);
        Robolectric.buildService(MyFirebaseInstanceIDService.class).create().startCommand(0, 1);

        String token = FirebaseInstanceId.getInstance().getToken();
        waitUntil("the token registered", () -> id.equals(server.devices().get(token)));
    }

    /**
     * A message is stored and notified; tapping the notification opens the app, which shows
     * the screen of the message's kind (here the user's vouchers).
     */
    @Test
    public void aPushMessageIsStoredNotifiedAndOpensItsScreen() throws Exception {
        signIn("1001");
        Notification notification = deliver(new JSONObject().put("_id", "n1").put("messageType", "vouch")
                .put("title", "John Smith vouched for you").put("fromAppFBId", "1002")
                .put("created", "2026-12-16T10:00:00.000Z"));

        List<ContactInfo> stored = new NotificationDao(RuntimeEnvironment.getApplication()).getNotifications();
        assertEquals(1, stored.size());
        assertEquals("John Smith vouched for you", stored.get(0).getLandline());
        assertEquals("John Smith vouched for you", shadowOf(notification).getContentText().toString());
        // Posted with no channel and no mutability flag, which a device takes only up to target 25.
        assertTrue(RuntimeEnvironment.getApplication().getApplicationInfo().targetSdkVersion < 26);
        MainActivity main = openFromNotification(notification);
        assertTrue(screen(main) instanceof VouchListFragment2);
    }

    /** A kind the main screen has no page for opens the user's own profile. */
    @Test
    public void aMessageOfAnotherKindOpensTheOwnProfile() throws Exception {
        signIn("1001");
        Notification notification = deliver(new JSONObject().put("_id", "n2").put("messageType", "HappyAnniversary")
                .put("title", "Happy anniversary!").put("created", "2026-12-16T10:00:00.000Z"));

        MainActivity main = openFromNotification(notification);
        assertTrue(screen(main) instanceof ProfilePagerFragment);
    }

    /** The message as the push service hands it to the app's messaging service; the notification posted. */
    private static Notification deliver(JSONObject message) {
        Intent push = new Intent("com.google.firebase.MESSAGING_EVENT")
                .putExtra("from", "/topics/1001").putExtra("message", message.toString());
        Robolectric.buildService(MyFirebaseMessagingService.class, push).create().startCommand(0, 1);
        NotificationManager manager = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
        List<Notification> shown = shadowOf(manager).getAllNotifications();
        assertEquals(1, shown.size());
        return shown.get(0);
    }

    /** A tap on the notification: its intent opens the launcher, which opens the main screen. */
    private MainActivity openFromNotification(Notification notification) {
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        LoginActivity login = startLogin(tap);
        return startMain(waitForStart(MainActivity.class, login));
    }
}
