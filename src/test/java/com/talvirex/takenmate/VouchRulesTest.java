package com.talvirex.takenmate;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.widget.TextView;

import com.talvirex.takenmate.fragments.SponsorProfileFragment;
import com.talvirex.takenmate.profile.ProfilePagerFragment;
import com.talvirex.takenmate.ui.VouchListFragment2;
import com.talvirex.takenmate.utils.AppPrefs;
import com.talvirex.takenmate.utils.ResponseParser;
import com.takenmatellc.takenmate.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static com.talvirex.takenmate.SearchJobsTest.signIn;
import static com.talvirex.takenmate.VouchJobsTest.args;
import static com.talvirex.takenmate.VouchJobsTest.open;
import static com.talvirex.takenmate.VouchJobsTest.rowOf;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Issue 14: the rules, branches and error paths the voucher lists and sponsor screens rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class VouchRulesTest extends AppHarness {

    @Test
    public void onlyTheOwnerOfAListVouchesFromIt() throws Exception {
        signIn(this, "1003");
        Bundle others = args("intent_to_fb_id", "1001", "intent_to_fb_name", "Jane Doe");
        others.putBoolean("intent_search_user", true);
        MainActivity activity = open(VouchListFragment2.class, others);
        waitUntil("Jane's vouchers", () -> shownTexts(activity).contains("John Smith"));
        rowOf(activity, "John Smith").findViewById(R.id.list_vouch_text).performClick();
        idle();
        assertFalse(server.isVouched("1003", "1002"));
        assertEquals(activity.getString(R.string.list_vouched_for_search, "Jane"),
                VouchJobsTest.rowText(activity, "John Smith", R.id.txtVouchFor));
    }

    @Test
    public void theOwnerFlagListsTheOwners() throws Exception {
        signIn(this, "1003");
        Bundle owners = args("intent_to_fb_id", "B5001", "intent_to_fb_name", "Green Leaf Cafe");
        owners.putBoolean("intent_is_owner", true);
        owners.putBoolean("intent_search_user", true);
        MainActivity activity = open(VouchListFragment.class, owners);
        waitUntil("the owners", () -> shownTexts(activity).contains("Jane Doe"));
        assertFalse(shownTexts(activity).contains("John Smith"));
        assertEquals(activity.getString(R.string.list_vouched_for_search, "Green Leaf Cafe"),
                VouchJobsTest.rowText(activity, "Jane Doe", R.id.txtVouchFor));
        assertTrue(shownTexts(activity).contains(activity.getString(R.string.owner_list_header)));
    }

    @Test
    public void ownSponsorCardVouchesForTheBusinessAlone() throws Exception {
        signIn(this, "1001");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, new Intent()
                .putExtra("launchFragment", ProfilePagerFragment.class.getName())).setup().get();
        waitUntil("the sponsor card", () -> card(activity) != null);
        card(activity).getView().findViewById(R.id.textViewVouchBtn).performClick();
        waitUntil("the business unvouched", () -> !server.isVouched("1001", "5001"));
        assertTrue(server.isVouched("1001", "1002"));
    }

    private static Fragment card(MainActivity activity) {
        Fragment pager = activity.getSupportFragmentManager().findFragmentById(R.id.container);
        if (pager == null || !pager.isAdded()) {
            return null;
        }
        for (Fragment f : pager.getChildFragmentManager().getFragments()) {
            if (f instanceof com.talvirex.takenmate.profile.SponsorProfileFragment && f.getView() != null
                    && !f.getArguments().getBoolean("max_screen")) {
                return f;
            }
        }
        return null;
    }

    @Test
    public void anExpiredSessionOnTheSponsorPageShowsTheMessageAndSignsOut() throws Exception {
        JSONObject reply = new JSONObject()
                .put("responseData", new JSONObject(server.user("1003").toString()))
                .put("headers", new JSONObject().put("session-token", "expired-session"));
        ResponseParser.parseUser(reply, true);
        MainActivity activity = open(SponsorProfileFragment.class, args("intent_share_sponsor_id", "5001"));
        waitUntil("the server's message", () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.textMessage) != null);
        assertEquals("Your session has expired. Please sign in again.",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.textMessage)).getText().toString());
        assertTrue(shownTexts(activity).contains("Green Leaf Cafe"));
        assertNull(AppPrefs.getUser().getAuthToken());
    }
}
