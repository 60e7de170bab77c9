/*
 * Holds an ordered list of fragments, each with a page title, for a FragmentStatePagerAdapter.
 * addFragment appends to both lists together, so a fragment and its title share an index, and
 * pages should be added before the pager first asks for the count. Setting refreshPending makes
 * the next position check report a SponsorProfileFragment as gone, so the pager recreates that
 * page once.
 */
package com.talvirex.takenmate.adapters;

import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.talvirex.takenmate.profile.SponsorProfileFragment;

import java.util.ArrayList;
import java.util.List;

public class TabFragmentAdapter2 extends FragmentStatePagerAdapter {

    private List<Fragment> fragments = new ArrayList<>();
    private List<String> titles = new ArrayList<>();

    /**
     * Consumed by the first SponsorProfileFragment that getItemPosition checks after the flag is
     * set.
     */
    boolean refreshPending = false;

    public TabFragmentAdapter2(FragmentManager fm) {
        super(fm);
        fragments = new ArrayList<>();
        fragments.clear();
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }


    @Override
    public int getCount() {
        return fragments.size();
    }

    public void addFragment(Fragment fragment, String title) {
        fragments.add(fragment);
        titles.add(title);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position);
    }

    @Override
    public int getItemPosition(Object object) {
        // Recreate the sponsor fragment once after a refresh was requested
        if (object instanceof SponsorProfileFragment && refreshPending) {
            refreshPending = false;
            return POSITION_NONE;
        } else return super.getItemPosition(object);
    }

    @Override
    public Parcelable saveState() {
       // Returns no saved pager state, so this adapter contributes nothing to the pager's saved
       // instance state.
       return null;
    }
}
