package com.talvirex.takenmate.fragments;

import android.app.Activity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.talvirex.takenmate.BaseActivity;
import com.talvirex.takenmate.LoginActivity;
import com.talvirex.takenmate.MainActivity;
import com.talvirex.takenmate.menu.OptionSelectListener;
import com.talvirex.takenmate.utils.DialogUtils;
import com.takenmatellc.takenmate.R;

/**
 * A screen whose action bar offers the side menu of its host; home goes back one screen.
 */
public class MenuScreenFragment extends ActionBarFragment {

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_main, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final Activity activity = getActivity();
        switch (item.getItemId()) {
            case android.R.id.home:
                if (activity instanceof BaseActivity) {
                    ((BaseActivity) activity).popFragment();
                } else {
                    activity.finish();
                }
                return true;
            case R.id.action_menu:
                DialogUtils.showMenu(activity, this, new OptionSelectListener() {
                    @Override
                    public void onOptionSelected(int position, String menuItem) {
                        if (activity instanceof LoginActivity) {
                            DialogUtils.selectLoginItem((LoginActivity) activity, position, menuItem);
                        } else {
                            DialogUtils.selectMainItem((MainActivity) activity, position, menuItem);
                        }
                    }
                });
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
