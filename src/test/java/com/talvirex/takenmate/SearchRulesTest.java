package com.talvirex.takenmate;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.talvirex.takenmate.constants.AppConstants;
import com.talvirex.takenmate.contacts.InviteSingleFragment;
import com.talvirex.takenmate.fragments.LoginFragment;
import com.talvirex.takenmate.fragments.MatchesFragment;
import com.talvirex.takenmate.fragments.MobileInviteFragment;
import com.talvirex.takenmate.fragments.NotRegisteredSearchFragment;
import com.talvirex.takenmate.fragments.RegNumberVouchFragment;
import com.talvirex.takenmate.fragments.SearchResultFragment;
import com.talvirex.takenmate.fragments.SingleSearchFragment;
import com.talvirex.takenmate.utils.AppPrefs;
import com.takenmatellc.takenmate.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static com.talvirex.takenmate.SearchJobsTest.nextMain;
import static com.talvirex.takenmate.SearchJobsTest.row;
import static com.talvirex.takenmate.SearchJobsTest.search;
import static com.talvirex.takenmate.SearchJobsTest.showing;
import static com.talvirex.takenmate.SearchJobsTest.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Issue 11: the rules, branches and error paths the search jobs rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchRulesTest extends AppHarness {

    private static String dialogMessage() {
        TextView message = ShadowDialog.getLatestDialog().findViewById(R.id.textMessage);
        return message == null ? null : message.getText().toString();
    }

    private static String toastMessage() {
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.textMessage)).getText().toString();
    }

    @Test
    public void emptyOrTooShortQueriesAreRefused() throws Exception {
        signIn(this, "1003");
        LoginActivity activity = search(this, "   ");
        assertEquals(activity.getString(R.string.msg_input_one_criteria), dialogMessage());

        LoginActivity shortQuery = search(this, "a");
        waitUntil("the server's message", () -> "Please enter a name, e-mail address or phone number.".equals(dialogMessage()));
        assertTrue(showing(shortQuery, LoginFragment.class));
    }

    @Test
    public void searchAgainWorksInMainActivityAndRefusesMalformedInput() throws Exception {
        signIn(this, "1003");
        Bundle lists = new Bundle();
        lists.putParcelableArrayList(AppConstants.userRecordsKey, new java.util.ArrayList<>());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, new Intent()
                .putExtra("launchFragment", SearchResultFragment.class.getName())
                .putExtra(AppConstants.bundleKey, lists)).setup().get();
        EditText field = activity.findViewById(R.id.editTextEmailPhone);
        field.setText("maria.garcia@");
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals(activity.getString(R.string.msg_input_one_criteria), toastMessage());

        field.setText("maria.garcia@example.com");
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitUntil("Maria's result in MainActivity", () -> showing(activity, SingleSearchFragment.class));
        assertTrue(shownTexts(activity).contains("Maria Garcia"));
    }

    @Test
    public void compareWithoutReportingEndsInMatches() throws Exception {
        signIn(this, "1003");
        LoginActivity activity = search(this, "John Smith");
        waitUntil("the result list", () -> showing(activity, SearchResultFragment.class));
        row(activity, R.id.recycler_view, 1).performClick();
        MainActivity compare = nextMain(activity);
        compare.findViewById(R.id.btn_continue).performClick();
        idle();
        assertTrue(showing(compare, MatchesFragment.class));
        assertFalse(server.user("1002").toString().contains("fromAppFBId"));
    }

    @Test
    public void shortInviteNumbersAreRefused() throws Exception {
        signIn(this, "1003");
        LoginActivity activity = search(this, "maria.garcia@example.com");
        waitUntil("the single result", () -> showing(activity, SingleSearchFragment.class));
        activity.findViewById(R.id.linearInviteToJoin).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edt_mobile)).setText("55501");
        dialog.findViewById(R.id.btn_positive).performClick();
        assertEquals(activity.getString(R.string.msg_enter_proper_10_mobile_number), toastMessage());

        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent()
                .putExtra("launchFragment", MobileInviteFragment.class.getName())).setup().get();
        ((EditText) main.findViewById(R.id.editTextMobile)).setText("555");
        main.findViewById(R.id.btn_continue).performClick();
        assertEquals(main.getString(R.string.text_register_mobile), dialogMessage());
        idle();
        assertEquals(0, server.invites().size());
    }

    /** Opens the register-then-vouch screen as the launcher's host would, with the given arguments. */
    private Dialog registerScreen(Bundle args) {
        LoginActivity activity = startLogin(null);
        activity.replaceFragment(RegNumberVouchFragment.class, true, args);
        idle();
        ((EditText) activity.findViewById(R.id.editTextMobileCode)).setText("1");
        ((EditText) activity.findViewById(R.id.editTextMobile)).setText("5550100003");
        activity.findViewById(R.id.btnContinue).performClick();
        waitUntil("the passcode dialog", () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.pinview1) != null);
        return ShadowDialog.getLatestDialog();
    }

    private static void enterPasscode(Dialog pin, String digits) {
        android.view.ViewGroup boxes = pin.findViewById(R.id.pinview1);
        for (int i = 0; i < boxes.getChildCount(); i++) {
            ((EditText) boxes.getChildAt(i)).setText(digits.substring(i, i + 1));
        }
        pin.findViewById(R.id.txtOk).performClick();
    }

    @Test
    public void registerScreenShowsAWrongPasscodeAndSignsInWithoutAPendingVouch() throws Exception {
        Dialog pin = registerScreen(new Bundle());
        enterPasscode(pin, "222222");
        waitUntil("the server's message", () -> ShadowToast.getLatestToast() != null
                && "The passcode is not correct.".equals(toastMessage()));
        assertEquals(null, AppPrefs.getUser().getAuthToken());

        enterPasscode(pin, "111111");
        waitUntil("the sign-in", () -> !pin.isShowing());
        assertEquals("1003", AppPrefs.getUser().getUserId());
        assertEquals(2, server.vouchCount("5001"));
    }
    @Test
    public void notFoundInMainActivityOpensTheInviteHub() throws Exception {
        signIn(this, "1003");
        Bundle lists = new Bundle();
        lists.putParcelableArrayList(AppConstants.userRecordsKey, new java.util.ArrayList<>());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, new Intent()
                .putExtra("launchFragment", SearchResultFragment.class.getName())
                .putExtra(AppConstants.bundleKey, lists)).setup().get();
        EditText field = activity.findViewById(R.id.editTextEmailPhone);
        field.setText("nobody@example.com");
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitUntil("the not-found screen", () -> showing(activity, NotRegisteredSearchFragment.class));
        activity.findViewById(R.id.txtInviteToJoin).performClick();
        SearchJobsTest.tapMenuRow(3);
        idle();
        assertTrue(showing(activity, InviteSingleFragment.class));
    }
}
