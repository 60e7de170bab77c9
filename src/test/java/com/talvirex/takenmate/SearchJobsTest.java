package com.talvirex.takenmate;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.talvirex.takenmate.fragments.LoginFragment;
import com.talvirex.takenmate.fragments.MobileInviteFragment;
import com.talvirex.takenmate.fragments.NotRegisteredSearchFragment;
import com.talvirex.takenmate.fragments.PrivateProfileFragment;
import com.talvirex.takenmate.fragments.RegNumberVouchFragment;
import com.talvirex.takenmate.fragments.SoftProfileContactFragment;
import com.talvirex.takenmate.fragments.SoftProfileFragment;
import com.talvirex.takenmate.fragments.PossiblyDangerousFragment;
import com.talvirex.takenmate.fragments.SearchResultFragment;
import com.talvirex.takenmate.fragments.SingleSearchDangerousFragment;
import com.talvirex.takenmate.fragments.SingleSearchFragment;
import com.talvirex.takenmate.fragments.SponsorProfileFragment;
import com.talvirex.takenmate.profile.ProfilePagerFragment;
import com.takenmatellc.takenmate.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The search field of the login screen and the screens its replies open,
 * run as a signed-in user against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchJobsTest extends SearchSteps {

    @Test
    public void searchByNameListsUsersAndRecords() throws Exception {
        signIn("1003");
        LoginActivity activity = search("John Smith");
        waitUntil("the result list", () -> showing(activity, SearchResultFragment.class));
        row(activity, R.id.recycler_view, 1);
        assertTrue(shownTexts(activity).containsAll(java.util.Arrays.asList("John Smith", "John Smithers")));
        assertBarItemsDark(activity);
    }

    @Test
    public void resultRowsVouchAndOpen() throws Exception {
        signIn("1003");
        LoginActivity activity = search("re");
        waitUntil("two businesses", () -> showing(activity, SearchResultFragment.class));
        row(activity, R.id.recycler_view, 0).findViewById(R.id.layStatusContainer).performClick();
        waitUntil("the business vouch", () -> shownTexts(activity).contains(activity.getString(R.string.vouches_count, "3")));
        assertTrue(server.isVouched("1003", "5001"));
        row(activity, R.id.recycler_view, 1).performClick();
        waitUntil("the business page", () -> showing(activity, SponsorProfileFragment.class)
                && shownTexts(activity).contains("Summit Auto Repair"));
        assertTrue(shownTexts(activity).contains("(555) 010-0051"));
    }

    @Test
    public void singleResultVouchesAndInvites() throws Exception {
        signIn("1003");
        LoginActivity activity = search("maria.garcia@example.com");
        waitUntil("the single result", () -> showing(activity, SingleSearchFragment.class));
        activity.findViewById(R.id.linearVouch).performClick();
        idle();
        tapSheetEntry(0);
        waitUntil("the vouch for Maria", () -> shownTexts(activity).contains(activity.getString(R.string.vouches_count, "2")));
        assertTrue(server.isVouched("1003", "1004"));

        activity.findViewById(R.id.linearInviteToJoin).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edt_mobile)).setText("5550100099");
        dialog.findViewById(R.id.btn_positive).performClick();
        waitUntil("the invite", () -> server.invites().size() == 1);
        waitUntil("the SMS", () -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent sms = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertTrue(sms.getDataString().replaceAll("\\D", "").contains("5550100099"));
        assertTrue(sms.getStringExtra("sms_body"), sms.getStringExtra("sms_body").contains("Every download supports"));

        activity.findViewById(R.id.textViewViewProfile).performClick();
        Intent profile = shadowOf(activity).getNextStartedActivity();
        assertEquals(ProfilePagerFragment.class.getName(), profile.getStringExtra("launchFragment"));
        assertEquals("1004", profile.getStringExtra("intent_to_fb_id"));
    }

    @Test
    public void recordMatchIsReportedThenTheProfileOpens() throws Exception {
        signIn("1003");
        LoginActivity activity = search("John Smith");
        waitUntil("the result list", () -> showing(activity, SearchResultFragment.class));
        row(activity, R.id.recycler_view, 1).performClick();
        MainActivity compare = nextMain(activity);
        assertTrue(showing(compare, PossiblyDangerousFragment.class));
        assertTrue(shownTexts(compare).toString().contains("John Smithers"));
        ((android.widget.CompoundButton) compare.findViewById(R.id.switch_dangerous)).setChecked(true);
        compare.findViewById(R.id.btn_continue).performClick();
        waitUntil("John's profile", () -> showing(compare, ProfilePagerFragment.class));

        LoginActivity again = search("John Smith");
        waitUntil("the result list", () -> showing(again, SearchResultFragment.class));
        row(again, R.id.recycler_view, 0);
        assertTrue(shownTexts(again).contains(again.getString(R.string.msg_criminal_record_found)));
    }
    @Test
    public void notFoundInvitesBySms() throws Exception {
        signIn("1003");
        LoginActivity activity = search("Nobody Known");
        waitUntil("the not-found screen", () -> showing(activity, NotRegisteredSearchFragment.class));
        activity.findViewById(R.id.txtInviteToJoin).performClick();
        tapMenuRow(1);
        Intent sms = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertTrue(sms.getStringExtra("sms_body"), sms.getStringExtra("sms_body").contains("Every download supports"));
    }

    @Test
    public void phoneLookupVouchesForTheNumber() throws Exception {
        signIn("1003");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_PHONE_STATE);
        LoginActivity activity = search("5550100020");
        waitUntil("the phone lookup", () -> showing(activity, SoftProfileFragment.class));
        assertTrue(shownTexts(activity).contains("Dana White"));
        activity.findViewById(R.id.linearVouch).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.txtOk).performClick();
        waitUntil("the vouch for the number", () -> server.isVouched("1003", "5550100020"));
    }

    @Test
    public void spamNumberShowsThePrivateProfile() throws Exception {
        signIn("1003");
        LoginActivity activity = search("5550100021");
        waitUntil("the private profile", () -> showing(activity, PrivateProfileFragment.class));
        assertTrue(shownTexts(activity).contains(activity.getString(R.string.msg_likely_spam)));
    }

    @Test
    public void softProfileVouchesAndTakesAName() throws Exception {
        signIn("1001");
        LoginActivity activity = search("Chris Taylor");
        waitUntil("the soft profile", () -> showing(activity, SoftProfileContactFragment.class));
        activity.findViewById(R.id.linearVouch).performClick();
        waitUntil("the vouch", () -> server.isVouched("1001", "sp1"));
        activity.findViewById(R.id.txtTabName).performClick();
        EditText name = ShadowDialog.getLatestDialog().findViewById(R.id.edtAddName);
        name.setText("Christopher Taylor Jr");
        name.onEditorAction(EditorInfo.IME_ACTION_DONE);
        waitUntil("the new name", () -> shownTexts(activity).contains("Christopher Taylor Jr"));
    }

    @Test
    public void guestRegistersByPhoneThenVouches() throws Exception {
        LoginActivity activity = startLogin(new Intent(Intent.ACTION_VIEW,
                android.net.Uri.parse(server.baseUrl() + "business/5001/")));
        waitUntil("the business page", () -> shownTexts(activity).contains("Green Leaf Cafe"));
        activity.findViewById(R.id.textViewVouchBtn).performClick();
        idle();
        assertTrue(showing(activity, RegNumberVouchFragment.class));
        ((EditText) activity.findViewById(R.id.editTextMobileCode)).setText("1");
        ((EditText) activity.findViewById(R.id.editTextMobile)).setText("5550100003");
        activity.findViewById(R.id.btnContinue).performClick();
        waitUntil("the passcode dialog", () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.pinview1) != null);
        enterPin(ShadowDialog.getLatestDialog(), "111111");
        waitUntil("the vouch", () -> server.isVouched("1003", "5001"));
        waitUntil("the login screen", () -> showing(activity, LoginFragment.class));
        assertEquals("1003", com.talvirex.takenmate.utils.AppPrefs.getUser().getUserId());
    }

    /** Side menu → Contacts → the hub's mobile entry → a number → Continue. */
    @Test
    public void mobileInviteSendsTheNumber() throws Exception {
        signIn("1001");
        MainActivity activity = MenuSteps.fromMenu(startWithReferenceData(), "Contacts");
        activity.findViewById(R.id.btnMobileInvite).performClick();
        assertTrue(screen(activity) instanceof MobileInviteFragment);
        ((EditText) activity.findViewById(R.id.editTextMobile)).setText("5550100098");
        activity.findViewById(R.id.btn_continue).performClick();
        waitUntil("the invite", () -> server.invites().size() == 1);
        assertEquals("1001", server.invites().get(0).getAsJsonObject().get("fbAppId").getAsString());
        waitUntil("the SMS", () -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent sms = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertTrue(sms.getStringExtra("sms_body"), sms.getStringExtra("sms_body").contains("promo code JANE100"));
    }
}
