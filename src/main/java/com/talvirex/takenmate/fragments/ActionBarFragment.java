/*
 * Base fragment that styles the host activity's support action bar and handles its Home button.
 * Subclasses call one of the configure methods. Each of them funnels into configureActionBar with
 * a title, an optional up indicator and a visibility, plus either a flat transparent bar or a
 * colored bar with elevation 6. The host activity is captured in onCreate and used by every later
 * step, and the host's dialogs are dismissed when the view or the fragment is destroyed.
 */
package com.talvirex.takenmate.fragments;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talvirex.takenmate.LoginActivity;
import com.talvirex.takenmate.MainActivity;
import com.talvirex.takenmate.utils.DialogUtils;
import com.takenmatellc.takenmate.R;

public class ActionBarFragment extends Fragment{

    /**
     * Set in onCreate, so configureActionBar and the menu handler rely on that having already run.
     */
    Activity activity;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call the fragment does not receive onOptionsItemSelected for the Home
        // button.
        setHasOptionsMenu(true);
        activity = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The default Fragment view is null, so subclasses inflate their own layout.
        View rootView=super.onCreateView(inflater, container, savedInstanceState);
        return rootView;
    }

    /**
     * Only a MainActivity or LoginActivity host has its bar changed; any other host, or a missing
     * bar, makes the whole method do nothing.
     */
    protected void configureActionBar(String title, int homeIcon, boolean display,
                                      boolean shouldClearBackStack, int elevation, boolean isFlat) {
        ActionBar actBar = null;
        if (activity instanceof MainActivity) {
            actBar =((MainActivity)activity).getSupportActionBar();
        } else if(activity instanceof LoginActivity){
            actBar =((LoginActivity)activity).getSupportActionBar();
        }

        if(actBar!=null) {
            LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated with no parent, so the root's layout parameters from the XML are not
            // applied.
            View view = inflater.inflate(R.layout.action_bar, null);
            TextView txtTile = (TextView)view.findViewById(R.id.txtTile);
            txtTile.setText(title);
            // setDisplayOptions replaces all display flags and leaves only the custom view, so the
            // inflated TextView shows the title rather than the bar's own title set below.
            actBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            actBar.setCustomView(view);
            // Up is turned off here and set again at the end from shouldClearBackStack, which is
            // the value that stays.
            actBar.setDisplayHomeAsUpEnabled(false);
            actBar.setShowHideAnimationEnabled(false);
            if (display) {
                actBar.show();
            } else {
                actBar.hide();
            }
            actBar.setTitle(title);

            // Flat means zero elevation and a transparent background. Otherwise the bar gets the
            // given elevation in pixels and the colorActionBar color.
            if (isFlat) {
                actBar.setElevation(0);
                actBar.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            } else {
                actBar.setElevation(elevation);
                actBar.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(activity, R.color.colorActionBar)));
            }
            actBar.setDisplayHomeAsUpEnabled(shouldClearBackStack);

            // A value of -1 keeps the current up indicator.
            if (homeIcon != -1) {
                actBar.setHomeAsUpIndicator(homeIcon);
            }
        }
    }
    /*
     * This just applies default options to the
     * actionBar
     */
    protected void configureActionBarDefaults(String title, int homeIcon, boolean display) {

        // Defaults are an up arrow, elevation 6 and a bar that is not flat.
        configureActionBarWithUp(title, homeIcon, display, true);
    }

    protected void configureActionBarWithUp(String title, int homeIcon,
                                            boolean display, boolean shouldClearBackStack) {
        configureActionBar(title, homeIcon, display,
                shouldClearBackStack, 6, false);

    }
    protected void configureActionBarFlat(String title, int homeIcon,
                                          boolean display,
                                          boolean shouldClearBackStack,
                                          boolean isFlat) {
        configureActionBar(title, homeIcon, display,
                shouldClearBackStack, 6, isFlat);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Any non-null item is reported as handled, even one the fragment does nothing with, so a
        // subclass that returns this result consumes all its menu items. Home navigates only when
        // the host is MainActivity.
        if (item != null) {
            if (item.getItemId() == android.R.id.home) {
                if(activity instanceof MainActivity) {
                    DialogUtils.navigateHome(activity);
                }
            }
            return true;
        }
        return false;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // onDestroyView and onDestroy both dismiss the host's dialogs, so a fragment whose view is
        // torn down and that is then destroyed calls dismissDialogs twice.
        if(activity!=null)
        DialogUtils.dismissDialogs(activity);
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        if(activity!=null)
        DialogUtils.dismissDialogs(activity);
    }

}
