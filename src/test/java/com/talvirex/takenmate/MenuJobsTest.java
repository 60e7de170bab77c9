package com.talvirex.takenmate;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.talvirex.takenmate.fragments.EmailLoginFragment;
import com.talvirex.takenmate.fragments.LoginFragment;
import com.talvirex.takenmate.fragments.MobileLoginFragment;
import com.talvirex.takenmate.notifications.NotificationFragment;
import com.takenmatellc.takenmate.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Notifications, the side menu, the tutorial. */
@RunWith(RobolectricTestRunner.class)
public class MenuJobsTest extends MenuSteps {

    /** What the menu entry opened: a dialog's message, the screen MainActivity shows, or the activity started. */
    private static String opened(Activity from) {
        Intent intent = started(from);
        if (intent == null) {
            android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
            boolean asks = dialog != null && dialog.isShowing() && dialog.findViewById(R.id.btnRetry) != null;
            return asks ? dialogMessage() : screen((MainActivity) from).getClass().getSimpleName();
        }
        String activity = intent.getComponent().getClassName();
        if (activity.equals(MainActivity.class.getName())) {
            return screen(startMain(intent)).getClass().getSimpleName();
        }
        return activity.substring(activity.lastIndexOf('.') + 1);
    }

    /** The stored push messages, one group a day, newest day first and newest first within it. */
    @Test
    public void notificationsAreListedByDayNewestFirst() throws Exception {
        push("n1", "vouch", "John vouched for you", "2024-05-01T09:00:00.000Z");
        push("n2", "search", "Someone looked you up", "2024-05-02T08:00:00.000Z");
        push("n3", "justjoined", "John joined", "2024-05-02T18:30:00.000Z");
        LoginActivity login = startSignedIn("1001");
        MainActivity main = fromMenu(login, "Notifications");
        assertTrue(screen(main) instanceof NotificationFragment);

        List<String> texts = shownTexts(main);
        List<String> order = new ArrayList<>();
        for (String text : texts) {
            if (text.matches("\\d\\d/\\d\\d/\\d\\d") || text.contains("John") || text.contains("looked")) {
                order.add(text);
            }
        }
        assertEquals(List.of("05/02/24", "John joined", "Someone looked you up", "05/01/24", "John vouched for you"), order);
    }

    /** A message delivered twice is listed once; with none stored the screen says so. */
    @Test
    public void aRepeatedMessageIsListedOnceAndNoneSaysSo() throws Exception {
        LoginActivity login = startSignedIn("1001");
        MainActivity empty = fromMenu(login, "Notifications");
        assertTrue(empty.findViewById(R.id.txtNoNotifications).isShown());

        push("n1", "vouch", "John vouched for you", "2024-05-01T09:00:00.000Z");
        push("n1", "vouch", "John vouched for you", "2024-05-01T09:00:00.000Z");
        MainActivity main = fromMenu(login, "Notifications");
        assertFalse(main.findViewById(R.id.txtNoNotifications).isShown());
        assertEquals(1, shownTexts(main).stream().filter("John vouched for you"::equals).count());
    }

    /** Every entry of the login screen's menu opens its screen. */
    @Test
    public void everyEntryOfTheLoginScreensMenuOpensItsScreen() throws Exception {
        Map<String, String> expected = new LinkedHashMap<>();
        expected.put("Social connect", "SocialConnectActivity");
        expected.put("Profile", "ProfilePagerFragment");
        expected.put("Choose group", "CampaignFragment");
        expected.put("Contacts", "InviteSingleFragment");
        expected.put("Promoter", "PromoterMainFragment");
        expected.put("Charity tracker", "PromoterMainFragment");
        expected.put("Notifications", "NotificationFragment");
        expected.put("Tutorial", "TutorialActivity");
        expected.put("Settings", "SettingsFragment");
        expected.put("Log out", "Log out?");

        LoginActivity login = startSignedIn("1001");
        assertBarItemsDark(login);
        assertEquals(new ArrayList<>(expected.keySet()), openMenu(login));
        for (Map.Entry<String, String> entry : expected.entrySet()) {
            openMenu(login);
            choose(entry.getKey());
            assertEquals(entry.getKey(), entry.getValue(), opened(login));
        }
    }

    /** Every entry of a main screen's menu opens its screen (a user with no promo code and an unconfirmed e-mail). */
    @Test
    public void everyEntryOfAMainScreensMenuOpensItsScreen() throws Exception {
        Map<String, String> expected = new LinkedHashMap<>();
        expected.put("Search", "LoginActivity");
        expected.put("Social connect", "SocialConnectActivity");
        expected.put("Verify email", "EmailConfirmFragment");
        expected.put("Profile", "ProfilePagerFragment");
        expected.put("Choose group", "CampaignFragment");
        expected.put("Contacts", "InviteSingleFragment");
        expected.put("Promoter", "PromoterActivity");
        expected.put("Charity tracker", "PromoterActivity");
        expected.put("Enter promo code", "RegisterPromoterActivity");
        expected.put("Tutorial", "TutorialActivity");
        expected.put("Settings", "SettingsFragment");
        expected.put("Log out", "Log out?");

        LoginActivity login = startSignedIn("1003");
        openMenu(login);
        choose("Notifications");
        Intent notifications = started(login);
        assertEquals(new ArrayList<>(expected.keySet()), openMenu(startMain(new Intent(notifications))));
        for (Map.Entry<String, String> entry : expected.entrySet()) {
            MainActivity main = startMain(new Intent(notifications));
            openMenu(main);
            choose(entry.getKey());
            assertEquals(entry.getKey(), entry.getValue(), opened(main));
        }
    }

    /** The e-mail and phone sign-in screens, hosted by the login screen, route their menu there. */
    @Test
    public void theSignInScreensMenusWorkInTheLoginScreen() throws Exception {
        LoginActivity login = startLogin(null);
        tap(login.findViewById(R.id.btnEmailLogin));
        assertTrue(screen(login) instanceof EmailLoginFragment);
        openMenu(login);
        choose("Tutorial");
        assertEquals(TutorialActivity.class.getName(), started(login).getComponent().getClassName());

        login.onBackPressed();
        tap(login.findViewById(R.id.btnMobileLogin));
        assertTrue(screen(login) instanceof MobileLoginFragment);
        openMenu(login);
        choose("Contacts");
        assertEquals("InviteSingleFragment", opened(login));
    }

    /** The tutorial from the menu pages through, and its end starts the login screen. */
    @Test
    public void theTutorialEndsOnTheLoginScreen() throws Exception {
        LoginActivity login = startSignedIn("1001");
        openMenu(login);
        choose("Tutorial");
        Intent intent = started(login);
        assertTrue(intent.getBooleanExtra("tutorial_menu", false));
        TutorialActivity tutorial = Robolectric.buildActivity(TutorialActivity.class, intent).setup().get();
        View next = tutorial.findViewById(R.id.btnTutorialNext);
        tap(next);
        tap(next);
        assertTrue(shownTexts(tutorial).contains("Vouch for the people you know and invite your contacts."));
        assertFalse(tutorial.findViewById(R.id.btnTutorialPhone).isShown());
        assertTrue(shownTexts(tutorial).contains("Get started"));

        tap(next);
        Intent back = started(tutorial);
        assertTrue(back.getBooleanExtra("login_tutorial", false));
        assertTrue(tutorial.isFinishing());
        LoginActivity again = startLogin(back);
        assertEquals(LoginFragment.class.getName(), again.getCurrentFragmentName());
        assertTrue(shownTexts(again).toString(), shownTexts(again).contains("Hi Jane!"));
    }
}
