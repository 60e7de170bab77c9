package com.talvirex.takenmate;

import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.Switch;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.talvirex.takenmate.database.NotificationDao;
import com.talvirex.takenmate.fragments.LoginFragment;
import com.talvirex.takenmate.fragments2.SettingsFragment;
import com.talvirex.takenmate.fragments2.WebViewFragment;
import com.talvirex.takenmate.utils.AppPrefs;
import com.takenmatellc.takenmate.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Settings, account removal and decouple: from the side menu, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest extends MenuSteps {

    /** The side menu's Settings entry, as the login screen opens it, with the server's values loaded. */
    private MainActivity openSettings(LoginActivity login) {
        MainActivity main = fromMenu(login, "Settings");
        assertTrue(screen(main) instanceof SettingsFragment);
        waitUntil("the settings", () -> ((TextView) main.findViewById(R.id.textVersion)).getText().length() > 0);
        return main;
    }

    private JsonObject serverSettings(String id) {
        return server.user(id).getAsJsonObject("settings");
    }

    /** A switch saved with Done reaches the server and comes back on the next load. */
    @Test
    public void aSavedSwitchReachesTheServerAndComesBack() throws Exception {
        LoginActivity login = startSignedIn("1001");
        MainActivity main = openSettings(login);
        Switch searched = main.findViewById(R.id.switchSearched);
        assertTrue(searched.isChecked());

        tap(searched);
        shadowOf(main).clickMenuItem(R.id.action_done);
        waitUntil("the confirmation", () -> "Settings saved.".equals(lastToast()));
        assertFalse(serverSettings("1001").get("Searched").getAsBoolean());

        MainActivity again = openSettings(login);
        assertFalse(((Switch) again.findViewById(R.id.switchSearched)).isChecked());
        assertTrue(((Switch) again.findViewById(R.id.switchMessage)).isChecked());
    }

    /**
     * With every notification off, marking a network private, and nothing else, is saved on
     * the server and in the stored settings.
     */
    @Test
    public void aNetworkMarkedPrivateAloneIsSaved() throws Exception {
        LoginActivity login = startSignedIn("1001");
        MainActivity quiet = openSettings(login);
        for (int id : new int[]{R.id.switchJoined, R.id.switchMessage, R.id.switchProfileUpdate, R.id.switchSearched,
                R.id.switchVibration, R.id.switchSound, R.id.switchCharityNotification, R.id.switchShowMe,
                R.id.switchCampaign, R.id.switchVouchedNotification}) {
            tap(quiet.findViewById(id));
        }
        shadowOf(quiet).clickMenuItem(R.id.action_done);
        waitUntil("the confirmation", () -> "Settings saved.".equals(lastToast()));

        MainActivity main = openSettings(login);
        tap(main.findViewById(R.id.layFacebookNet));
        shadowOf(main).clickMenuItem(R.id.action_done);
        waitUntil("the private network", () -> server.user("1001").getAsJsonObject("appFBInfo").get("isPrivate").getAsInt() == 1);
        waitUntil("the stored privacy", () -> AppPrefs.getSocialSettings().isFacebookPrivate());

        MainActivity again = openSettings(login);
        assertTrue(((CheckBox) again.findViewById(R.id.layFacebookNet).findViewById(R.id.checkBox)).isChecked());
    }

    /** Help opens the server's page in WebViewFragment; back returns to Settings; feedback opens the mail. */
    @Test
    public void helpOpensItsPageAndFeedbackOpensTheMail() throws Exception {
        MainActivity main = openSettings(startSignedIn("1001"));
        tap(main.findViewById(R.id.textHelpSupport));
        assertTrue(screen(main) instanceof WebViewFragment);
        WebView page = main.findViewById(R.id.webPage);
        assertEquals(server.baseUrl() + "help/faq", shadowOf(page).getLastLoadedUrl());

        main.onBackPressed();
        assertTrue(screen(main) instanceof SettingsFragment);
        waitUntil("the settings", () -> ((TextView) main.findViewById(R.id.textVersion)).getText().length() > 0);
        tap(main.findViewById(R.id.textFeedback));
        Intent chooser = started(main);
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("info@mail.example", mail.getData().getSchemeSpecificPart());
    }

    /** Leaving with an unsaved switch asks first; leaving then keeps the server's value. */
    @Test
    public void leavingWithAnUnsavedChangeAsksFirst() throws Exception {
        MainActivity main = openSettings(startSignedIn("1001"));
        tap(main.findViewById(R.id.switchJoined));
        main.onBackPressed();
        idle();
        assertEquals("You have unsaved changes. Leave without saving them?", dialogMessage());
        confirm();
        assertTrue(main.isFinishing());
        assertTrue(serverSettings("1001").get("JustJoined").getAsBoolean());
    }

    /** A load the server refuses (expired session) shows its message and signs the user out. */
    @Test
    public void anExpiredSessionShowsTheServersMessageAndSignsOut() throws Exception {
        LoginActivity login = startSignedIn("1001", "expired-session");
        MainActivity main = fromMenu(login, "Settings");
        waitUntil("the refusal", () -> lastToast() != null);
        assertEquals("Your session has expired. Please sign in again.", lastToast());
        assertNull(storedUser().getUserId());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(LoginActivity.class.getName(), started(main).getComponent().getClassName());
    }

    /** Deleting the account removes the user on the server, clears the app and returns to the login screen. */
    @Test
    public void deletingTheAccountRemovesItAndReturnsToLogin() throws Exception {
        MainActivity main = openSettings(startSignedIn("1001"));
        push("n1", "vouch", "John vouched for you", "2024-05-01T09:00:00.000Z");
        tap(main.findViewById(R.id.textDeleteAccount));
        assertEquals("Delete your account? This cannot be undone.", dialogMessage());
        assertEquals("No", dialogText(latestDialog(), R.id.btnCancel));
        tap(latestDialog().findViewById(R.id.btnCancel));
        idle();
        assertNull(dialogMessage());
        assertTrue(server.user("1001") != null);
        tap(main.findViewById(R.id.textDeleteAccount));
        confirm();
        waitUntil("the deletion", () -> server.user("1001") == null);
        waitUntil("the local wipe", () -> storedUser().getUserId() == null);
        assertEquals("Your account has been deleted.", lastToast());
        assertEquals("", AppPrefs.getString("shared_session_token"));
        assertTrue(new NotificationDao(main).getNotifications().isEmpty());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Intent login = started(main);
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals(LoginFragment.class.getName(), login.getStringExtra("launchFragment"));
        assertTrue(main.isFinishing());
    }

    /** A coupled user decouples from Settings; both partners are uncoupled on the server. */
    @Test
    public void decouplingSeparatesTheCouple() throws Exception {
        server.couple("1001", "1004");
        MainActivity main = openSettings(startSignedIn("1001"));
        TextView decouple = main.findViewById(R.id.textDecouple);
        assertTrue(decouple.isShown());
        tap(decouple);
        assertEquals("Unlink this account?", dialogMessage());
        confirm();
        waitUntil("the decoupling", () -> server.user("1001").getAsJsonArray("coupleProfileIds").size() == 0);
        assertEquals(0, server.user("1004").getAsJsonArray("coupleProfileIds").size());
        waitUntil("the return", main::isFinishing);
        assertFalse(storedUser().isCoupled());
    }
}
