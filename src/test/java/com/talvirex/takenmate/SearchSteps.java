package com.talvirex.takenmate;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.takenmatellc.takenmate.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Steps the search and vouch tests share: searching, the result rows, the vouch sheet, the lists. */
abstract class SearchSteps extends SignInSteps {

    protected static boolean showing(BaseActivity activity, Class<?> fragment) {
        return fragment.getName().equals(activity.getCurrentFragmentName());
    }

    /** Types the query into the login screen's search field and presses the keyboard's search key. */
    protected LoginActivity search(String query) {
        LoginActivity activity = startLogin(null);
        EditText field = activity.findViewById(R.id.editTextEmail);
        field.setText(query);
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        return activity;
    }

    /** The row of a list, laid out so that its views can be tapped. */
    protected static View row(Activity activity, int listId, int position) {
        RecyclerView list = activity.findViewById(listId);
        return row(list, position);
    }

    protected static View row(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, list.getMeasuredHeight());
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Taps the vouch button of an entry in the open vouch sheet (DialogUtils.showSponsorDialog). */
    protected static void tapSheetEntry(int position) {
        Dialog sheet = ShadowDialog.getLatestDialog();
        View entry = row((RecyclerView) sheet.findViewById(R.id.recyclerView), position);
        View button = entry.findViewById(R.id.layVouch);
        (button.getVisibility() == View.VISIBLE && entry.findViewById(R.id.layListVouch).getVisibility() == View.VISIBLE
                ? button : entry.findViewById(R.id.txtVouchBoth)).performClick();
    }

    protected static MainActivity nextMain(Activity from) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(MainActivity.class, next).setup().get();
    }

    /** Taps a row of the open invite menu (a PopupWindow over a ListView). */
    protected static void tapMenuRow(int position) {
        android.widget.PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        android.widget.ListView list = popup.getContentView().findViewById(R.id.list_view);
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    /** The list row that shows the name, laid out so that it can be tapped. */
    protected static View rowOf(android.app.Activity activity, String name) {
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View row = row(list, i);
            if (name.equals(((TextView) row.findViewById(R.id.textViewName)).getText().toString())) {
                return row;
            }
        }
        throw new AssertionError("no row for " + name);
    }

    protected static String rowText(android.app.Activity activity, String name, int viewId) {
        return ((TextView) rowOf(activity, name).findViewById(viewId)).getText().toString();
    }

    protected static Bundle args(String... keysAndValues) {
        Bundle b = new Bundle();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            b.putString(keysAndValues[i], keysAndValues[i + 1]);
        }
        return b;
    }

    /** The sponsor card of the profile pager (not its full-screen copy), once built. */
    protected static Fragment sponsorCard(MainActivity activity) {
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
