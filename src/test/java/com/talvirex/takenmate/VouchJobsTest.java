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

import com.talvirex.takenmate.constants.AppConstants;
import com.talvirex.takenmate.fragments.SponsorProfileFragment;
import com.talvirex.takenmate.profile.ProfilePagerFragment;
import com.talvirex.takenmate.ui.VouchListFragment2;
import com.takenmatellc.takenmate.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static com.talvirex.takenmate.SearchJobsTest.row;
import static com.talvirex.takenmate.SearchJobsTest.showing;
import static com.talvirex.takenmate.SearchJobsTest.signIn;
import static com.talvirex.takenmate.SearchJobsTest.tapMenuRow;
import static com.talvirex.takenmate.SearchJobsTest.tapSheetEntry;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Issue 14, J34-J38: the voucher lists, a business's members, the sponsor page and the sponsor
 * card, run from MainActivity (and the launcher's deep link) against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class VouchJobsTest extends AppHarness {

    static MainActivity open(Class<?> fragment, Bundle args) {
        Intent intent = new Intent().putExtra("launchFragment", fragment.getName());
        if (args != null) {
            intent.putExtra(AppConstants.bundleKey, args);
        }
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    /** The list row that shows the name, laid out so that it can be tapped. */
    static View rowOf(android.app.Activity activity, String name) {
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View row = row(list, i);
            if (name.equals(((TextView) row.findViewById(R.id.textViewName)).getText().toString())) {
                return row;
            }
        }
        throw new AssertionError("no row for " + name);
    }

    static String rowText(android.app.Activity activity, String name, int viewId) {
        return ((TextView) rowOf(activity, name).findViewById(viewId)).getText().toString();
    }

    static Bundle args(String... keysAndValues) {
        Bundle b = new Bundle();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            b.putString(keysAndValues[i], keysAndValues[i + 1]);
        }
        return b;
    }

    @Test
    public void ownVoucherListVouchesBackAndThroughTheMenu() throws Exception {
        signIn(this, "1001");
        MainActivity activity = open(VouchListFragment2.class, args("intent_to_fb_id", "1001"));
        waitUntil("the vouchers", () -> shownTexts(activity).contains("Alex Rivera"));
        assertEquals(activity.getString(R.string.text_vouch_count, 3),
                ((TextView) activity.findViewById(R.id.textVouchCount)).getText().toString());

        rowOf(activity, "Alex Rivera").findViewById(R.id.list_vouch_text).performClick();
        waitUntil("the vouch back", () -> activity.getString(R.string.list_you_vouched)
                .equals(rowText(activity, "Alex Rivera", R.id.list_vouch_text)));
        assertTrue(server.isVouched("1001", "1003"));

        rowOf(activity, "Maria Garcia").findViewById(R.id.list_vouch_text).performClick();
        idle();
        tapSheetEntry(1);
        waitUntil("the business vouch", () -> server.isVouched("1001", "5002"));
    }

    @Test
    public void sponsorPageListsItsVouchers() throws Exception {
        signIn(this, "1003");
        MainActivity activity = open(SponsorProfileFragment.class, args("intent_share_sponsor_id", "5001"));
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
        signIn(this, "1003");
        Bundle members = args("intent_to_fb_id", "B5001", "intent_to_fb_name", "Green Leaf Cafe");
        members.putBoolean("intent_is_owner", false);
        members.putBoolean("intent_search_user", true);
        MainActivity activity = open(VouchListFragment.class, members);
        waitUntil("the employees", () -> shownTexts(activity).contains("John Smith"));
        rowOf(activity, "John Smith").findViewById(R.id.imageView).performClick();
        idle();
        assertTrue(showing(activity, ProfilePagerFragment.class));
    }

    @Test
    public void sponsorPageFromALinkVouchesSharesAndOpensTheSite() throws Exception {
        signIn(this, "1003");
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
        signIn(this, "1003");
        Intent intent = new Intent().putExtra("launchFragment", ProfilePagerFragment.class.getName())
                .putExtra("intent_to_fb_id", "1004");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        waitUntil("the sponsor card", () -> sponsorCard(activity) != null);
        sponsorCard(activity).getView().findViewById(R.id.textViewVouchBtn).performClick();
        tapSheetEntry(2);
        waitUntil("both vouches", () -> server.isVouched("1003", "5002") && server.isVouched("1003", "1004"));
    }

    private static Fragment sponsorCard(MainActivity activity) {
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
}
