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
import com.talvirex.takenmate.utils.ResponseParser;
import com.takenmatellc.takenmate.R;

import org.json.JSONObject;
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
 * Issue 11, J13-J22: the search field of the login screen and the screens its replies open,
 * run as a signed-in user against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchJobsTest extends AppHarness {

    /** Stores the user and session as the app does after a sign-in reply. */
    static void signIn(AppHarness h, String id) throws Exception {
        JSONObject reply = new JSONObject()
                .put("responseData", new JSONObject(h.server.user(id).toString()))
                .put("headers", new JSONObject().put("session-token", h.server.sessionToken(id)));
        ResponseParser.parseUser(reply, true);
    }

    static boolean showing(BaseActivity activity, Class<?> fragment) {
        return fragment.getName().equals(activity.getCurrentFragmentName());
    }

    /** Types the query into the login screen's search field and presses the keyboard's search key. */
    static LoginActivity search(AppHarness h, String query) {
        LoginActivity activity = h.startLogin(null);
        EditText field = activity.findViewById(R.id.editTextEmail);
        field.setText(query);
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        return activity;
    }

    /** The row of a list, laid out so that its views can be tapped. */
    static View row(Activity activity, int listId, int position) {
        RecyclerView list = activity.findViewById(listId);
        return row(list, position);
    }

    static View row(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, list.getMeasuredHeight());
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Taps the vouch button of an entry in the open vouch sheet (DialogUtils.showSponsorDialog). */
    static void tapSheetEntry(int position) {
        Dialog sheet = ShadowDialog.getLatestDialog();
        View entry = row((RecyclerView) sheet.findViewById(R.id.recyclerView), position);
        View button = entry.findViewById(R.id.layVouch);
        (button.getVisibility() == View.VISIBLE && entry.findViewById(R.id.layListVouch).getVisibility() == View.VISIBLE
                ? button : entry.findViewById(R.id.txtVouchBoth)).performClick();
    }

    static MainActivity nextMain(Activity from) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(MainActivity.class, next).setup().get();
    }

    @Test
    public void searchByNameListsUsersAndRecords() throws Exception {
        signIn(this, "1003");
        LoginActivity activity = search(this, "John Smith");
        waitUntil("the result list", () -> showing(activity, SearchResultFragment.class));
        row(activity, R.id.recycler_view, 1);
        assertTrue(shownTexts(activity).containsAll(java.util.Arrays.asList("John Smith", "John Smithers")));
    }

    @Test
    public void resultRowsVouchAndOpen() throws Exception {
        signIn(this, "1003");
        LoginActivity activity = search(this, "re");
        waitUntil("two businesses", () -> showing(activity, SearchResultFragment.class));
        row(activity, R.id.recycler_view, 0).findViewById(R.id.layStatusContainer).performClick();
        waitUntil("the business vouch", () -> shownTexts(activity).contains(activity.getString(R.string.vouches_count, "3")));
        assertTrue(server.isVouched("1003", "5001"));
        row(activity, R.id.recycler_view, 1).performClick();
        waitUntil("the business page", () -> showing(activity, SponsorProfileFragment.class)
                && shownTexts(activity).contains("Summit Auto Repair"));
    }

    @Test
    public void singleResultVouchesAndInvites() throws Exception {
        signIn(this, "1003");
        LoginActivity activity = search(this, "maria.garcia@example.com");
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
        signIn(this, "1003");
        LoginActivity activity = search(this, "John Smith");
        waitUntil("the result list", () -> showing(activity, SearchResultFragment.class));
        row(activity, R.id.recycler_view, 1).performClick();
        MainActivity compare = nextMain(activity);
        assertTrue(showing(compare, PossiblyDangerousFragment.class));
        assertTrue(shownTexts(compare).toString().contains("John Smithers"));
        ((android.widget.CompoundButton) compare.findViewById(R.id.switch_dangerous)).setChecked(true);
        compare.findViewById(R.id.btn_continue).performClick();
        waitUntil("John's profile", () -> showing(compare, ProfilePagerFragment.class));

        LoginActivity again = search(this, "John Smith");
        waitUntil("the result list", () -> showing(again, SearchResultFragment.class));
        row(again, R.id.recycler_view, 0);
        assertTrue(shownTexts(again).contains(again.getString(R.string.msg_criminal_record_found)));
    }
    /** Taps a row of the open invite menu (a PopupWindow over a ListView). */
    static void tapMenuRow(int position) {
        android.widget.PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        android.widget.ListView list = popup.getContentView().findViewById(R.id.list_view);
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    @Test
    public void notFoundInvitesBySms() throws Exception {
        signIn(this, "1003");
        LoginActivity activity = search(this, "Nobody Known");
        waitUntil("the not-found screen", () -> showing(activity, NotRegisteredSearchFragment.class));
        activity.findViewById(R.id.txtInviteToJoin).performClick();
        tapMenuRow(1);
        Intent sms = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertTrue(sms.getStringExtra("sms_body"), sms.getStringExtra("sms_body").contains("Every download supports"));
    }

    @Test
    public void phoneLookupVouchesForTheNumber() throws Exception {
        signIn(this, "1003");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_PHONE_STATE);
        LoginActivity activity = search(this, "5550100020");
        waitUntil("the phone lookup", () -> showing(activity, SoftProfileFragment.class));
        assertTrue(shownTexts(activity).contains("Dana White"));
        activity.findViewById(R.id.linearVouch).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.txtOk).performClick();
        waitUntil("the vouch for the number", () -> server.isVouched("1003", "5550100020"));
    }

    @Test
    public void spamNumberShowsThePrivateProfile() throws Exception {
        signIn(this, "1003");
        LoginActivity activity = search(this, "5550100021");
        waitUntil("the private profile", () -> showing(activity, PrivateProfileFragment.class));
        assertTrue(shownTexts(activity).contains(activity.getString(R.string.msg_likely_spam)));
    }

    @Test
    public void softProfileVouchesAndTakesAName() throws Exception {
        signIn(this, "1001");
        LoginActivity activity = search(this, "Chris Taylor");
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
        Dialog pin = ShadowDialog.getLatestDialog();
        android.view.ViewGroup boxes = pin.findViewById(R.id.pinview1);
        for (int i = 0; i < boxes.getChildCount(); i++) {
            ((EditText) boxes.getChildAt(i)).setText("1");
        }
        pin.findViewById(R.id.txtOk).performClick();
        waitUntil("the vouch", () -> server.isVouched("1003", "5001"));
        waitUntil("the login screen", () -> showing(activity, LoginFragment.class));
        assertEquals("1003", com.talvirex.takenmate.utils.AppPrefs.getUser().getUserId());
    }

    @Test
    public void mobileInviteSendsTheNumber() throws Exception {
        signIn(this, "1001");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, new Intent()
                .putExtra("launchFragment", MobileInviteFragment.class.getName())).setup().get();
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
