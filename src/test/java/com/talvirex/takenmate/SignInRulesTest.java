package com.talvirex.takenmate;

import android.content.Intent;
import android.os.Looper;

import com.talvirex.takenmate.fragments.EmailConfirmFragment;
import com.talvirex.takenmate.fragments.LoginFragment;
import com.talvirex.takenmate.fragments.MobileVerifyFragment;
import com.takenmatellc.takenmate.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The rules and error paths sign-in and verification rest on. */
@RunWith(RobolectricTestRunner.class)
public class SignInRulesTest extends SignInSteps {

    @Test
    public void aWrongPasscodeIsRefused() {
        LoginActivity activity = openEmailSignIn("jane.doe@example.com");
        tap(activity, R.id.btnContinue);
        waitUntil("the passcode prompt", () -> shownPinDialog("Enter your 6-digit passcode") != null);
        enterPin(shownPinDialog("Enter your 6-digit passcode"), "000000");

        waitUntil("the refusal", () -> "The passcode is not correct.".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(storedUser().getAuthToken());
        assertNotNull(shownPinDialog("Enter your 6-digit passcode"));
    }

    @Test
    public void aMalformedEmailOrAMissingNumberIsRefusedBeforeAnyRequest() {
        LoginActivity activity = openEmailSignIn("jane.doe@example");
        tap(activity, R.id.btnContinue);
        assertEquals("Please enter your email address.", ShadowToast.getTextOfLatestToast());

        activity.onBackPressed();
        idle();
        tap(activity, R.id.btnMobileLogin);
        type(activity, R.id.editTextMobileCode, "1");
        tap(activity, R.id.btnContinue);
        assertEquals("Please enter a mobile number.", ShadowToast.getTextOfLatestToast());
        assertTrue(ShadowDialog.getShownDialogs().stream().noneMatch(d -> d.findViewById(R.id.pinview1) != null));
    }

    @Test
    public void passcodesThatDoNotMatchStartOver() {
        String email = "lee.park@example.com";
        signUpAndOpenTheLink(email);
        enterPin(shownPinDialog("Create a 6-digit passcode"), "111222");
        enterPin(shownPinDialog("Confirm your 6-digit passcode"), "222111");

        assertEquals("The passcodes do not match.", ShadowToast.getTextOfLatestToast());
        assertNotNull(shownPinDialog("Create a 6-digit passcode"));
        assertNull(storedUser().getAuthToken());
    }

    @Test
    public void resendingTheLinkSendsANewOne() {
        String email = "robin.hayes@example.com";
        LoginActivity activity = openEmailSignIn(email);
        tap(activity, R.id.btnContinue);
        waitUntil("the resend prompt", () -> shownPinDialog(null) != null);
        String first = server.lastLinkId(email);

        tap(shownPinDialog(null).findViewById(R.id.txtResendLink));
        waitUntil("a new link", () -> !first.equals(server.lastLinkId(email)));
    }

    @Test
    public void aForgottenPasscodeIsReplacedByTheCodeSent() {
        LoginActivity activity = openEmailSignIn("jane.doe@example.com");
        tap(activity, R.id.txtForgotPassword);
        waitUntil("the code prompt", () -> shownPinDialog("Enter your 6-digit passcode") != null);
        enterPin(shownPinDialog("Enter your 6-digit passcode"), server.lastCode("jane.doe@example.com"));

        waitUntil("signed in", () -> "1001".equals(storedUser().getUserId()));
        assertTrue(server.hasSession(storedUser().getAuthToken()));
        waitUntil("the start screen", () -> screen(activity) instanceof LoginFragment);
    }

    @Test
    public void aWrongCodeIsRefused() throws Exception {
        String id = facebookAccount("300000000000041", "Max");
        signIn(id);
        MainActivity activity = requestCode("5550100079");

        type(activity, R.id.editTextOtp, "000000".equals(server.lastCode("5550100079")) ? "999999" : "000000");
        tap(activity, R.id.btnDone);
        waitUntil("the refusal", () -> "The code is not correct.".equals(dialogMessage()));
        assertEquals("1", field(id, "otpRequired"));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void anEmailOfAnotherAccountIsRefused() throws Exception {
        signIn("1003");
        MainActivity activity = startMain(EmailConfirmFragment.class, null);
        type(activity, R.id.editTextEmail, "jane.doe@example.com");
        tap(activity, R.id.btnContinue);

        waitUntil("the refusal", () -> "This e-mail address belongs to another account.".equals(dialogMessage()));
        assertNull(server.lastLink("jane.doe@example.com"));
    }

    /** A session the server no longer knows ends the app's session and brings back the login screen. */
    @Test
    public void anExpiredSessionReturnsToTheLoginScreen() throws Exception {
        signIn("1001");
        endSessionOnTheServer(storedUser().getAuthToken());
        MainActivity activity = startMain(MobileVerifyFragment.class, null);
        type(activity, R.id.editTextMobileCode, "1");
        type(activity, R.id.editTextMobile, "5550100066");
        tap(activity, R.id.btnContinue);

        waitUntil("the session cleared", () -> storedUser().getAuthToken() == null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Intent next = waitForStart(LoginActivity.class, activity);
        assertEquals(LoginFragment.class.getName(), next.getStringExtra("launchFragment"));
        assertNull(server.lastCode("5550100066"));
    }

    /** The session ends on the server's side (signed out on another phone). */
    private void endSessionOnTheServer(String session) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(server.baseUrl() + "api/user/logout").openConnection();
        connection.setRequestMethod("POST");
        connection.setRequestProperty("session-token", session);
        assertEquals(200, connection.getResponseCode());
        connection.disconnect();
        assertNotEquals(true, server.hasSession(session));
    }
}
