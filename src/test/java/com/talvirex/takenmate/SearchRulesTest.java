package com.talvirex.takenmate;

import android.app.Dialog;
import android.os.Bundle;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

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
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The rules, branches and error paths the search jobs rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchRulesTest extends SearchSteps {

    @Test
    public void emptyOrTooShortQueriesAreRefused() throws Exception {
        signIn("1003");
        LoginActivity activity = search("   ");
        assertEquals(activity.getString(R.string.msg_input_one_criteria), dialogMessage());

        LoginActivity shortQuery = search("a");
        waitUntil("the server's message", () -> "Please enter a name, e-mail address or phone number.".equals(dialogMessage()));
        assertTrue(showing(shortQuery, LoginFragment.class));
    }

    @Test
    public void searchAgainWorksInMainActivityAndRefusesMalformedInput() throws Exception {
        signIn("1003");
        MainActivity activity = emptyResultList();
        EditText field = activity.findViewById(R.id.editTextEmailPhone);
        field.setText("maria.garcia@");
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals(activity.getString(R.string.msg_input_one_criteria), lastToast());

        field.setText("maria.garcia@example.com");
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitUntil("Maria's result in MainActivity", () -> showing(activity, SingleSearchFragment.class));
        assertTrue(shownTexts(activity).contains("Maria Garcia"));
    }

    @Test
    public void compareWithoutReportingEndsInMatches() throws Exception {
        signIn("1003");
        LoginActivity activity = search("John Smith");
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
        signIn("1003");
        LoginActivity activity = search("maria.garcia@example.com");
        waitUntil("the single result", () -> showing(activity, SingleSearchFragment.class));
        activity.findViewById(R.id.linearInviteToJoin).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edt_mobile)).setText("55501");
        dialog.findViewById(R.id.btn_positive).performClick();
        assertEquals(activity.getString(R.string.msg_enter_proper_10_mobile_number), lastToast());

        MainActivity main = startMain(MobileInviteFragment.class, null);
        ((EditText) main.findViewById(R.id.editTextMobile)).setText("555");
        main.findViewById(R.id.btn_continue).performClick();
        assertEquals(main.getString(R.string.text_register_mobile), dialogMessage());
        idle();
        assertEquals(0, server.invites().size());
    }

    /** An empty result list in MainActivity, whose field searches again. */
    private static MainActivity emptyResultList() {
        Bundle lists = new Bundle();
        lists.putParcelableArrayList(AppConstants.userRecordsKey, new java.util.ArrayList<>());
        return startMain(SearchResultFragment.class, lists);
    }

    /** Opens the register-then-vouch screen as the launcher's host would, with the given arguments. */
    private Dialog registerScreen(Bundle args) {
        LoginActivity activity = startLogin(null);
        activity.replaceFragment(RegNumberVouchFragment.class, true, args);
        idle();
        type(activity, R.id.editTextMobileCode, "1");
        type(activity, R.id.editTextMobile, "5550100003");
        tap(activity, R.id.btnContinue);
        waitUntil("the passcode dialog", () -> latestDialog() != null && latestDialog().findViewById(R.id.pinview1) != null);
        return latestDialog();
    }

    @Test
    public void registerScreenShowsAWrongPasscodeAndSignsInWithoutAPendingVouch() throws Exception {
        Dialog pin = registerScreen(new Bundle());
        enterPin(pin, "222222");
        waitUntil("the server's message", () -> "The passcode is not correct.".equals(lastToast()));
        assertEquals(null, AppPrefs.getUser().getAuthToken());

        enterPin(pin, "111111");
        waitUntil("the sign-in", () -> !pin.isShowing());
        assertEquals("1003", AppPrefs.getUser().getUserId());
        assertEquals(2, server.vouchCount("5001"));
    }

    @Test
    public void notFoundInMainActivityOpensTheInviteHub() throws Exception {
        signIn("1003");
        MainActivity activity = emptyResultList();
        EditText field = activity.findViewById(R.id.editTextEmailPhone);
        field.setText("nobody@example.com");
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitUntil("the not-found screen", () -> showing(activity, NotRegisteredSearchFragment.class));
        activity.findViewById(R.id.txtInviteToJoin).performClick();
        tapMenuRow(3);
        idle();
        assertTrue(showing(activity, InviteSingleFragment.class));
    }
}
