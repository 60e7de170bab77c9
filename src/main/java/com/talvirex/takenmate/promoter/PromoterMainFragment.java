/*
 * Hosts the promoter section as three swipeable tabs (rankings, charity and downloads) in a
 * ViewPager linked to a TabLayout. onCreateView reads from the arguments which tab to open, binds
 * the views, fills the pager with one fragment per tab, then links the tab strip and sets each
 * tab's icon by index. The first time a stored user reaches the rankings or downloads page, a
 * full-screen help overlay is shown once, and OverlayPrefs records that it was seen. The options
 * menu opens the app menu and routes the chosen item through MainActivity.
 */
package com.talvirex.takenmate.promoter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.talvirex.takenmate.MainActivity;
import com.talvirex.takenmate.adapters.TabPagerAdapter;
import com.talvirex.takenmate.fragments.ActionBarFragment;
import com.talvirex.takenmate.menu.OptionSelectListener;
import com.talvirex.takenmate.modules.User;
import com.talvirex.takenmate.utils.AppPrefs;
import com.talvirex.takenmate.utils.DialogUtils;
import com.talvirex.takenmate.utils.OverlayPrefs;
import com.takenmatellc.takenmate.R;

public class PromoterMainFragment extends ActionBarFragment implements View.OnClickListener {

    Activity activity;
    User user;
    View rootView;
    private TabLayout tabLayout;
    // Adding Dashboard View pager for Swiping between Tabs
    private ViewPager viewPager;

    int currentPage = 0;
    /**
     * Icons in tab order; the loop in onCreateView indexes this array by tab position, so it needs
     * one entry for each of the three tabs added in setupTabs.
     */
    int[] tabIcons = {
            R.drawable.ic_tab_rankings,
            R.drawable.ic_tab_charity,
            R.drawable.ic_tab_downloads
    };

    /**
     * Set from the argument keys only; if both keys are present, the download tab wins because it
     * is checked first.
     */
    boolean launchDownloadTab = false;
    boolean launchRankingTab = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_promotor_main, container, false);

        activity = getActivity();
        configureActionBarDefaults(getResources().getString(R.string.header_charity), R.drawable.action_header_icon, true);
        user = AppPrefs.getUser();

        //information, There are two ways to redirection to the Promoter Section
        //launch_download_Fragment => Download List , launch_ranking_Fragment => Ranking List Fragment
        if (getArguments() != null && getArguments().containsKey("launch_download_Fragment")) {
            // Only the presence of the key matters, not its value.
            launchDownloadTab = true;
        } else if (getArguments() != null && getArguments().containsKey("launch_ranking_Fragment")) {
            launchRankingTab = true;
        }

        //Init the common controls and listeners
        if (activity != null && isAdded()) {
            // Order matters: bindViews finds the pager and the tab strip, setupTabs gives the
            // pager its adapter, and setupWithViewPager then creates the tabs from the adapter's
            // titles, so icons can only be set after it.
            bindViews(rootView);
            setupTabs(viewPager);
            tabLayout.setupWithViewPager(viewPager);
            for (int position = 0; position < tabLayout.getTabCount(); position++) {
                tabLayout.getTabAt(position).setIcon(tabIcons[position]);

            }
        }
        return rootView;
    }


    private void bindViews(View rootView) {
        // Getting the view pager instance
        viewPager = (ViewPager) rootView.findViewById(R.id.dashboardviewpager);

        // Getting view Instance from Xml layout file
        tabLayout = (TabLayout) rootView.findViewById(R.id.tabs);
        // The normal and selected text colours are both black, so the selected tab is not marked
        // by text colour.
        tabLayout.setTabTextColors(ContextCompat.getColor(activity, R.color.black),
                ContextCompat.getColor(activity, R.color.black));


        //Page change Listener for the Promoter Fragment
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                currentPage = position;
                switch (currentPage) {
                    case 0:
                        // The pref is saved before the overlay is shown, so it appears at most
                        // once per key even if the user closes it at once. Page 1, the charity
                        // page, has no overlay.
                        if (user != null && !OverlayPrefs.getBoolean("preff_overlay_charity_ranking")) {
                            OverlayPrefs.saveBoolean("preff_overlay_charity_ranking", true);
                            showOverlay(activity, R.drawable.overlay_charity_ranking_sceen);

                        }
                        break;
                    case 2:
                        if (user != null && !OverlayPrefs.getBoolean("preff_overlay_charity_download")) {
                            OverlayPrefs.saveBoolean("preff_overlay_charity_download", true);
                            showOverlay(activity, R.drawable.overlay_charity_download_sceen);
                        }
                        break;
                }


            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

    }

    // Method to add tabs with Fragments to the view pager
    private void setupTabs(ViewPager viewPager) {
        // The child fragment manager is used because the tab fragments are nested inside this
        // fragment.
        TabPagerAdapter adapter = new TabPagerAdapter(getChildFragmentManager());
        //Parameters for Ranking fragment
        Bundle leaderBundle = new Bundle();
        // Each tab fragment receives its own pager index under "POS".
        leaderBundle.putInt("POS", 0);
        //Parameters for Charity fragment
        Bundle charityBundle = new Bundle();
        charityBundle.putInt("POS", 1);
        //Parameters for Download fragment
        Bundle downloadBundle = new Bundle();
        downloadBundle.putInt("POS", 2);

        // Adding New Fragments with their tab names and number
        Fragment f1 = new RankingsFragment();
        Fragment f2 = new CharityFragment();
        Fragment f3 = new DownloadListFragment();

        f1.setArguments(leaderBundle);
        f2.setArguments(charityBundle);
        f3.setArguments(downloadBundle);

        adapter.addFragment(f1, getResources().getString(R.string.tab_rankings));
        adapter.addFragment(f2, getResources().getString(R.string.tab_charity));
        adapter.addFragment(f3, getResources().getString(R.string.tab_downloads));


        // A limit of 3 with three pages keeps every page alive, so the downloads page keeps its
        // loaded rows while the user swipes.
        viewPager.setOffscreenPageLimit(3);
        viewPager.setAdapter(adapter);

        if (launchDownloadTab) {
            viewPager.setCurrentItem(2);
            // The pref check also keeps the overlay from showing twice if the page-change listener
            // already showed it for this page.
            if (user != null && !OverlayPrefs.getBoolean("preff_overlay_charity_download")) {
                OverlayPrefs.saveBoolean("preff_overlay_charity_download", true);
                showOverlay(activity, R.drawable.overlay_charity_download_sceen);
            }
        } else if (launchRankingTab) {
            viewPager.setCurrentItem(0);
            if (user != null && !OverlayPrefs.getBoolean("preff_overlay_charity_ranking")) {
                OverlayPrefs.saveBoolean("preff_overlay_charity_ranking", true);
                showOverlay(activity, R.drawable.overlay_charity_ranking_sceen);
            }
        } else {
            // With neither launch key, the charity tab opens, and it has no overlay.
            viewPager.setCurrentItem(1);
        }
    }


    /**
     * Shows a full-screen, title-less dialog with a transparent background and the given drawable
     * loaded through Glide with a placeholder. It closes through the cross button, a touch on the
     * help layer, or a touch outside.
     */
    public void showOverlay(Context context, int drawable) {
        final Dialog dialog = new Dialog(context, android.R.style.Theme_NoTitleBar);
        // Includes the transparent color to next screen
        dialog.setCanceledOnTouchOutside(true);
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        }
        dialog.setContentView(R.layout.dialog_layer);
        RelativeLayout searchNowButton = (RelativeLayout) dialog.findViewById(R.id.layoutHelpLayer);
        ImageView imageView = (ImageView) dialog.findViewById(R.id.image_view);
        Glide
                .with(this)
                .load(drawable)
                .placeholder(context.getResources().getDrawable(R.drawable.placeholder))
                .into(imageView);

        ImageView imageView1 = (ImageView) dialog.findViewById(R.id.image_view_cross);
        imageView1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        searchNowButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Any touch event on the help layer, starting with the first ACTION_DOWN, closes
                // the dialog; returning false leaves the event unconsumed.
                dialog.dismiss();
                return false;
            }
        });
        dialog.show();
    }


    @Override
    public void onResume() {

        super.onResume();

    }

    // This Method will be called on Screen clicks
    @Override
    public void onClick(View view) {
        view.getId();
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_main, menu);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_menu) {
            // The menu item opens the shared app menu, and the option picked there is handed to
            // MainActivity through selectMainItem.
            DialogUtils.showMenu(activity, this, new OptionSelectListener() {
                @Override
                public void onOptionSelected(int option, String name) {
                    DialogUtils.selectMainItem(((MainActivity) activity), option, name);
                }
            });
        }

        return super.onOptionsItemSelected(item);

    }


    @Override
    public void onDestroyView() {

        super.onDestroyView();
        // Releases the root view. Unlike the downloads tab, this fragment keeps no loaded data to
        // reuse.
        DialogUtils.recycleView(rootView);
        rootView = null;
        System.gc();
        Runtime.getRuntime().gc();

    }
}
