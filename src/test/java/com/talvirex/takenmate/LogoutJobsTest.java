package com.talvirex.takenmate;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.facebook.FacebookSdk;
import com.google.firebase.iid.FirebaseInstanceId;
import com.talvirex.takenmate.database.NotificationDao;
import com.talvirex.takenmate.fragments2.SettingsFragment;
import com.talvirex.takenmate.modules.ContactInfo;
import com.takenmatellc.takenmate.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.Arrays;
import java.util.Date;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Log out, from the side menu and from Settings. */
@RunWith(RobolectricTestRunner.class)
public class LogoutJobsTest extends MenuSteps {

    /** The SDK keeps the current token in memory across tests. */
    @After
    public void signOutOfFacebook() {
        AccessToken.setCurrentAccessToken(null);
    }

    /** From the menu of the start screen; everything is cleared and the login screen returns. */
    @Test
    public void logOutFromTheMenuClearsEverythingAndReturnsToLogin() throws Exception {
        String session = signedInWithADeviceAndFacebook();
        LoginActivity activity = startLogin(null);
        waitUntil("the device registered", () -> server.devices().containsValue("1001"));

        openMenu(activity);
        choose("Log out");
        confirmAndWaitForTheLoginScreen(activity, session);
    }

    /** From Settings. */
    @Test
    public void logOutFromSettings() throws Exception {
        String session = signedInWithADeviceAndFacebook();
        MainActivity activity = startMain(SettingsFragment.class, null);
        waitUntil("the settings", () -> screen(activity) instanceof SettingsFragment);

        tap(activity, R.id.textLogout);
        confirmAndWaitForTheLoginScreen(activity, session);
    }

    /** Jane signed in, her device registered, signed in to Facebook too and with a stored notification. */
    private String signedInWithADeviceAndFacebook() throws Exception {
        signIn("1001");
        AccessToken.setCurrentAccessToken(new AccessToken("EAAB-jane", FacebookSdk.getApplicationId(), "1001",
                Arrays.asList("public_profile"), null, AccessTokenSource.FACEBOOK_APPLICATION_WEB,
                new Date(System.currentTimeMillis() + 3600000), new Date(), null));
        ContactInfo notification = new ContactInfo();
        notification.setPhone("n1");
        notification.setLandline("John Smith vouched for you");
        notification.setWechat("vouch");
        notification.setWebsite("2026-12-16T10:00:00.000Z");
        new NotificationDao(RuntimeEnvironment.getApplication()).saveNotification(notification);
        return storedUser().getAuthToken();
    }

    private void confirmAndWaitForTheLoginScreen(Activity activity, String session) {
        Dialog confirm = latestDialog();
        assertTrue(dialogText(confirm, R.id.textMessage).equals("Log out?"));
        tap(confirm.findViewById(R.id.btnRetry));
        waitUntil("the stored user cleared", () -> storedUser().getAuthToken() == null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        waitForStart(LoginActivity.class, activity);
        assertTrue(activity.isFinishing());
        assertFalse(server.hasSession(session));
        assertNull(AccessToken.getCurrentAccessToken());
        assertFalse(server.devices().containsKey(FirebaseInstanceId.getInstance().getToken()));
        assertTrue(new NotificationDao(RuntimeEnvironment.getApplication()).getNotifications().isEmpty());
    }
}
