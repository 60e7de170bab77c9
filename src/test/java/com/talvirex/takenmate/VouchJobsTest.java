package com.talvirex.takenmate;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.talvirex.takenmate.fragments.SponsorProfileFragment;
import com.talvirex.takenmate.profile.ProfilePagerFragment;
import com.talvirex.takenmate.ui.VouchListFragment2;
import com.takenmatellc.takenmate.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The voucher lists, a business's members, the sponsor page and the sponsor
 * card, run from MainActivity (and the launcher's deep link) against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class VouchJobsTest extends SearchSteps {

    @Test
    public void ownVoucherListVouchesBackAndThroughTheMenu() throws Exception {
        signIn("1001");
        MainActivity activity = startMain(VouchListFragment2.class, args("intent_to_fb_id", "1001"));
        waitUntil("the vouchers", () -> shownTexts(activity).contains("Alex Rivera"));
        assertEquals(activity.getString(R.string.text_vouch_count, 3),
                ((TextView) activity.findViewById(R.id.textVouchCount)).getText().toString());

        rowOf(activity, "Alex Rivera").findViewById(R.id.list_vouch_text).performClick();
        waitUntil("the vouch back", () -> activity.getString(R.string.list_you_vouched)
                .equals(rowText(activity, "Alex Rivera", R.id.list_vouch_text)));
        assertTrue(server.isVouched("1001", "1003"));

        rowOf(activity, "Maria Garcia").findViewById(R.id.list_vouch_text).performClick();
        idle();
        // The picker opened a second time still offers the row's options.
        ShadowDialog.getLatestDialog().dismiss();
        rowOf(activity, "Maria Garcia").findViewById(R.id.list_vouch_text).performClick();
        idle();
        tapSheetEntry(1);
        waitUntil("the business vouch", () -> server.isVouched("1001", "5002"));
    }

    @Test
    public void sponsorPageListsItsVouchers() throws Exception {
        signIn("1003");
        MainActivity activity = startMain(SponsorProfileFragment.class, args("intent_share_sponsor_id", "5001"));
        waitUntil("the business page", () -> shownTexts(activity).contains("Green Leaf Cafe"));
        activity.findViewById(R.id.linearVouch).performClick();
        waitUntil("the vouchers", () -> shownTexts(activity).contains("John Smith"));
        assertTrue(shownTexts(activity).contains("Jane Doe"));
        assertEquals(activity.getString(R.string.list_vouched_for_search, "Green Leaf Cafe"),
                rowText(activity, "Jane Doe", R.id.txtVouchFor));
        assertEquals(activity.getString(R.string.text_search_user_vouch_count, 2, "Green Leaf Cafe"),
                ((TextView) activity.findViewById(R.id.textVouchCount)).getText().toString());
    }

    @Test
    public void businessMembersListOpensAMember() throws Exception {
        signIn("1003");
        Bundle members = args("intent_to_fb_id", "B5001", "intent_to_fb_name", "Green Leaf Cafe");
        members.putBoolean("intent_is_owner", false);
        members.putBoolean("intent_search_user", true);
        MainActivity activity = startMain(VouchListFragment.class, members);
        waitUntil("the employees", () -> shownTexts(activity).contains("John Smith"));
        rowOf(activity, "John Smith").findViewById(R.id.imageView).performClick();
        idle();
        assertTrue(showing(activity, ProfilePagerFragment.class));
    }

    @Test
    public void sponsorPageFromALinkVouchesSharesAndOpensTheSite() throws Exception {
        signIn("1003");
        LoginActivity activity = startLogin(new Intent(Intent.ACTION_VIEW, Uri.parse(server.baseUrl() + "business/5001/")));
        waitUntil("the voucher avatars", () -> activity.findViewById(R.id.img2).getVisibility() == View.VISIBLE);
        activity.findViewById(R.id.textViewVouchBtn).performClick();
        waitUntil("the vouch", () -> activity.getString(R.string.action_unvouch)
                .equals(((TextView) activity.findViewById(R.id.textViewVouchBtn)).getText().toString()));
        assertTrue(server.isVouched("1003", "5001"));

        activity.findViewById(R.id.layShare).performClick();
        tapMenuRow(1);
        Intent sms = shadowOf(activity).getNextStartedActivity();
        assertTrue(sms.getStringExtra("sms_body"), sms.getStringExtra("sms_body").contains(server.baseUrl() + "business/5001/"));

        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.greenleaf.example")), browser);
        activity.findViewById(R.id.textViewBWebsite).performClick();
        assertEquals("http://www.greenleaf.example", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void sponsorCardVouchesForBoth() throws Exception {
        signIn("1003");
        MainActivity activity = ProfileSteps.openProfile("1004");
        waitUntil("the sponsor card", () -> sponsorCard(activity) != null);
        sponsorCard(activity).getView().findViewById(R.id.textViewVouchBtn).performClick();
        tapSheetEntry(2);
        waitUntil("both vouches", () -> server.isVouched("1003", "5002") && server.isVouched("1003", "1004"));
    }
}
