package com.talvirex.takenmate;

import android.os.Bundle;

import com.talvirex.takenmate.fragments.SponsorProfileFragment;
import com.talvirex.takenmate.ui.VouchListFragment2;
import com.talvirex.takenmate.utils.AppPrefs;
import com.takenmatellc.takenmate.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The rules, branches and error paths the voucher lists and sponsor screens rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class VouchRulesTest extends SearchSteps {

    @Test
    public void onlyTheOwnerOfAListVouchesFromIt() throws Exception {
        signIn("1003");
        Bundle others = args("intent_to_fb_id", "1001", "intent_to_fb_name", "Jane Doe");
        others.putBoolean("intent_search_user", true);
        MainActivity activity = startMain(VouchListFragment2.class, others);
        waitUntil("Jane's vouchers", () -> shownTexts(activity).contains("John Smith"));
        rowOf(activity, "John Smith").findViewById(R.id.list_vouch_text).performClick();
        idle();
        assertFalse(server.isVouched("1003", "1002"));
        assertEquals(activity.getString(R.string.list_vouched_for_search, "Jane"),
                rowText(activity, "John Smith", R.id.txtVouchFor));
    }

    @Test
    public void theOwnerFlagListsTheOwners() throws Exception {
        signIn("1003");
        Bundle owners = args("intent_to_fb_id", "B5001", "intent_to_fb_name", "Green Leaf Cafe");
        owners.putBoolean("intent_is_owner", true);
        owners.putBoolean("intent_search_user", true);
        MainActivity activity = startMain(VouchListFragment.class, owners);
        waitUntil("the owners", () -> shownTexts(activity).contains("Jane Doe"));
        assertFalse(shownTexts(activity).contains("John Smith"));
        assertEquals(activity.getString(R.string.list_vouched_for_search, "Green Leaf Cafe"),
                rowText(activity, "Jane Doe", R.id.txtVouchFor));
        assertTrue(shownTexts(activity).contains(activity.getString(R.string.owner_list_header)));
    }

    @Test
    public void ownSponsorCardVouchesForTheBusinessAlone() throws Exception {
        signIn("1001");
        MainActivity activity = ProfileSteps.openProfile(null);
        waitUntil("the sponsor card", () -> sponsorCard(activity) != null);
        sponsorCard(activity).getView().findViewById(R.id.textViewVouchBtn).performClick();
        waitUntil("the business unvouched", () -> !server.isVouched("1001", "5001"));
        assertTrue(server.isVouched("1001", "1002"));
    }

    @Test
    public void anExpiredSessionOnTheSponsorPageShowsTheMessageAndSignsOut() throws Exception {
        signIn("1003", "expired-session");
        MainActivity activity = startMain(SponsorProfileFragment.class, args("intent_share_sponsor_id", "5001"));
        waitUntil("the server's message", () -> dialogMessage() != null);
        assertEquals("Your session has expired. Please sign in again.", dialogMessage());
        assertTrue(shownTexts(activity).contains("Green Leaf Cafe"));
        assertNull(AppPrefs.getUser().getAuthToken());
    }
}
