package com.talvirex.takenmate.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * FragmentStatePagerAdapter used by the ViewPager widget. A title is stored for each added
 * fragment and returned as the page title of its tab.
 */
public class TabFragmentAdapter extends FragmentStatePagerAdapter
{
    /**
     * fragments and titles are parallel lists, and index i in one matches index i in the other.
     * addFragment is the only place either grows, which keeps their sizes equal.
     */
    private final List<Fragment> fragments = new ArrayList<>();
    private final List<String> titles = new ArrayList<>();

    public TabFragmentAdapter(FragmentManager manager)
    {
        super(manager);
    }

    @Override
    public Fragment getItem(int position)
    {
        return fragments.get(position);
    }

    @Override
    public int getCount()
    {
        return fragments.size();
    }

    /**
     * The order of calls sets the tab order.
     */
    public void addFragment(Fragment fragment, String title)
    {
        fragments.add(fragment);
        titles.add(title);
    }

    @Override
    public CharSequence getPageTitle(int position)
    {
        return titles.get(position);
    }
}
