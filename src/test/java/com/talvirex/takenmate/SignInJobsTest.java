package com.talvirex.takenmate;

import android.Manifest;
import android.content.pm.ResolveInfo;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.view.View;

import com.talvirex.takenmate.constants.AppConstants;
import com.talvirex.takenmate.fragments.EmailConfirmFragment;
import com.talvirex.takenmate.fragments.LoginFragment;
import com.talvirex.takenmate.fragments.MobileVerifyFragment;
import com.talvirex.takenmate.fragments.OtpVerifyFragment;
import com.talvirex.takenmate.utils.AppPrefs;
import com.talvirex.takenmate.utils.NetworkPrefs;
import com.takenmatellc.takenmate.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Opening the app, sign-in, phone and e-mail verification, routing after sign-in. */
@RunWith(RobolectricTestRunner.class)
public class SignInJobsTest extends SignInSteps {

    /** A signed-out user sees the sign-in buttons once the reference data has arrived. */
    @Test
    public void openingTheAppLoadsReferenceDataAndOffersSignIn() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launcher, 0);
        assertEquals(LoginActivity.class.getName(), found.get(0).activityInfo.name);

        LoginActivity activity = startWithReferenceData();
        assertEquals(LoginFragment.class.getName(), activity.getCurrentFragmentName());

        assertEquals(server.baseUrl() + "auth/instagram", NetworkPrefs.getString("network_instagram_auth_url"));
        assertTrue(AppPrefs.getString("countryList").contains("United Kingdom"));
        assertTrue(shownTexts(activity).containsAll(java.util.Arrays.asList("Facebook", "Mobile", "Email")));
    }

    /** Signed in: the greeting and the search field instead of the buttons. */
    @Test
    public void openingTheAppSignedInGreetsTheUser() throws Exception {
        signIn("1001");
        LoginActivity activity = startLogin(null);

        assertTrue(shownTexts(activity).contains("Hi Jane!"));
        assertFalse(shownTexts(activity).contains("Facebook"));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.editTextEmail).getVisibility());
    }

    /**
     * Sign up with an e-mail address, open the link the server sent, create the passcode
     * twice, and be signed in; the new account is then asked for its phone.
     */
    @Test
    public void emailSignUpOpensTheLinkSetsThePasscodeAndSignsIn() {
        String email = "sam.lee@example.com";
        LoginActivity activity = signUpAndOpenTheLink(email);
        enterPin(shownPinDialog("Create a 6-digit passcode"), "246810");
        enterPin(shownPinDialog("Confirm your 6-digit passcode"), "246810");

        Intent next = waitForStart(MainActivity.class, activity);
        assertEquals(MobileVerifyFragment.class.getName(), next.getStringExtra("launchFragment"));
        assertEquals(server.user(email).get("_id").getAsString(), storedUser().getUserId());
        assertTrue(server.hasSession(storedUser().getAuthToken()));
    }

    /** An existing account signs in with its number and passcode; it still lacks an e-mail. */
    @Test
    public void phoneSignInWithPasscode() {
        LoginActivity activity = startLogin(null);
        tap(activity, R.id.btnMobileLogin);
        type(activity, R.id.editTextMobileCode, "1");
        type(activity, R.id.editTextMobile, "5550100003");
        tap(activity, R.id.btnContinue);
        waitUntil("the passcode prompt", () -> shownPinDialog("Enter your 6-digit passcode") != null);
        enterPin(shownPinDialog("Enter your 6-digit passcode"), "111111");

        Intent next = waitForStart(MainActivity.class, activity);
        assertEquals(EmailConfirmFragment.class.getName(), next.getStringExtra("launchFragment"));
        assertEquals("1003", storedUser().getUserId());
        assertEquals("1003", AppPrefs.getString(AppConstants.userFbIdKey));
        assertTrue(server.hasSession(storedUser().getAuthToken()));
    }

    /** The dial code is saved from the SIM's country, and a code goes to the number typed. */
    @Test
    public void phoneVerificationSavesTheDialCodeAndSendsACode() throws Exception {
        String id = facebookAccount("300000000000061", "Kim");
        signIn(id);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(TelephonyManager.class)).setSimCountryIso("us");
        MainActivity activity = startMain(MobileVerifyFragment.class, null);
        waitUntil("the dial code", () -> "+1".equals(field(id, "dialCode")));

        type(activity, R.id.editTextMobile, "5550100077");
        tap(activity, R.id.btnContinue);
        waitUntil("the code screen", () -> screen(activity) instanceof OtpVerifyFragment);
        assertNotNull(server.lastCode("5550100077"));
    }

    /** The code the server sent is typed in; the number is verified and contact access sent. */
    @Test
    public void otpEntryVerifiesTheNumberAndSendsContactAccess() throws Exception {
        String id = facebookAccount("300000000000071", "Lou");
        signIn(id);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        MainActivity activity = requestCode("5550100078");

        type(activity, R.id.editTextOtp, server.lastCode("5550100078"));
        tap(activity, R.id.btnDone);
        waitUntil("the screen closed", activity::isFinishing);
        assertEquals("5550100078", field(id, "mobileNumber"));
        assertEquals("0", field(id, "otpRequired"));
        assertEquals("true", field(id, "accessContact"));
        assertFalse(storedUser().isOtpVerificationPending());
    }

    /** A new e-mail address gets a link; opening it verifies the address. */
    @Test
    public void emailConfirmationSendsALinkThatVerifiesTheAddress() throws Exception {
        String email = "alex.rivera@example.com";
        signIn("1003");
        MainActivity activity = startMain(EmailConfirmFragment.class, null);
        type(activity, R.id.editTextEmail, email);
        tap(activity, R.id.btnContinue);
        waitUntil("the link", () -> server.lastLink(email) != null);

        startLogin(link(server.lastLink(email)));
        waitUntil("the address verified", () -> "false".equals(field("1003", "emailRegRequired")));
        assertEquals(email, field("1003", "email"));
        waitUntil("the message", () -> ("Your e-mail address " + email + " is verified.").equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * A sign-in whose sync with the server had not finished when the app closed is taken up at
     * the next start (fetchUserUrl), and the user is sent on to the step he lacks.
     */
    @Test
    public void anUnfinishedSignInIsRecoveredAndRoutedOn() throws Exception {
        signIn("1003");
        AppPrefs.saveBoolean("shared_get_fb_data", true);
        LoginActivity activity = startLogin(null);

        Intent next = waitForStart(MainActivity.class, activity);
        assertEquals(EmailConfirmFragment.class.getName(), next.getStringExtra("launchFragment"));
        assertFalse(AppPrefs.getBoolean("shared_get_fb_data"));
    }
}
