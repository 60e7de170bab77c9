package com.talvirex.takenmate;

import android.content.Intent;
import android.widget.EditText;

import com.talvirex.takenmate.fragments.OtpVerifyFragment;
import com.talvirex.takenmate.fragments.SponsorProfileFragment;
import com.talvirex.takenmate.profile.ProfilePagerFragment;
import com.takenmatellc.takenmate.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Links into the app, each reaching its screen. */
@RunWith(RobolectricTestRunner.class)
public class DeepLinkJobsTest extends SignInSteps {

    /** A shared profile link (here without a trailing "/") opens that profile. */
    @Test
    public void aProfileLinkOpensTheSharedProfile() throws Exception {
        signIn("1001");
        LoginActivity activity = startLogin(link(server.baseUrl() + "profile/1002"));

        Intent next = waitForStart(MainActivity.class, activity);
        assertEquals(ProfilePagerFragment.class.getName(), next.getStringExtra("launchFragment"));
        assertEquals("1002", next.getStringExtra("intent_share_profile_id"));
    }

    /** A business link opens the business's page, signed in or not. */
    @Test
    public void aBusinessLinkOpensTheBusinessPage() {
        LoginActivity activity = startLogin(link(server.baseUrl() + "business/5001/"));

        waitUntil("the business page", () -> screen(activity) instanceof SponsorProfileFragment);
        assertEquals("5001", screen(activity).getArguments().getString("intent_share_sponsor_id"));
    }

    /**
     * The code link of the text message opens the code screen filled in; asking for a new code
     * there goes to the number the code was sent to.
     */
    @Test
    public void theCodeLinkOpensTheCodeScreenAndResendsToTheSameNumber() throws Exception {
        String id = facebookAccount("300000000000021", "Ada");
        signIn(id);
        requestCode("5550100088");
        String code = server.lastCode("5550100088");

        LoginActivity login = startLogin(link("takenmate://otp/" + code));
        MainActivity codeScreen = startMain(waitForStart(MainActivity.class, login));
        assertTrue(screen(codeScreen) instanceof OtpVerifyFragment);
        assertEquals(code, ((EditText) codeScreen.findViewById(R.id.editTextOtp)).getText().toString());

        tap(codeScreen, R.id.txtResendCode);
        waitUntil("a new code", () -> !code.equals(server.lastCode("5550100088")));
    }

    /** After the "e-mail verified" link the user is sent on to connect his networks. */
    @Test
    public void theEmailVerifiedLinkLeadsToSocialConnect() throws Exception {
        signIn("1003");
        LoginActivity activity = startLogin(link("takenmate://verifiedEmail/LG1003"));

        waitForStart(SocialConnectActivity.class, activity);
        assertFalse(storedUser().isOnline());
        assertTrue(activity.isFinishing());
    }
}
