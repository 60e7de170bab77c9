/*
 * Shows a user's profile as two parallel ViewPagers of child fragments, a stacked mini pager and a
 * full-size max pager, with a horizontal indicator strip, and switches between the two layouts on
 * demand. On start-up a splash task waits briefly; loadProfile then either builds pages from the
 * logged-in user's sponsor cards or, when the arguments carry intent_to_fb_id, posts a fetch
 * request whose parsed user triggers setupViewPager. setupViewPager fills both adapters in the
 * same page order and restores the saved page. Page-change listeners keep currentPage, lastPage
 * and the indicator in step. onPause saves the page positions to AppPrefs for the next build, and
 * setupViewPager needs profileUser and loggedInUser to be set before it runs.
 */
package com.talvirex.takenmate.profile;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.talvirex.takenmate.MainActivity;
import com.talvirex.takenmate.TakenMate;
import com.talvirex.takenmate.adapters.CircleImageAdapter;
import com.talvirex.takenmate.adapters.TabFragmentAdapter2;
import com.talvirex.takenmate.constants.ApiUrls;
import com.talvirex.takenmate.constants.AppConstants;
import com.talvirex.takenmate.fragments.ActionBarFragment;
import com.talvirex.takenmate.listeners.ConfirmListener;
import com.talvirex.takenmate.listeners.ItemClickListener;
import com.talvirex.takenmate.listeners.RecyclerItemTouchListener;
import com.talvirex.takenmate.listeners.ResponseParser;
import com.talvirex.takenmate.menu.OptionSelectListener;
import com.talvirex.takenmate.modules.AccountInfo;
import com.talvirex.takenmate.modules.Option;
import com.talvirex.takenmate.modules.ResultHolder;
import com.talvirex.takenmate.modules.User;
import com.talvirex.takenmate.notifications.NotificationFragment;
import com.talvirex.takenmate.utils.ApiRequest;
import com.talvirex.takenmate.utils.AppPrefs;
import com.talvirex.takenmate.utils.DialogUtils;
import com.talvirex.takenmate.utils.RequestBodies;
import com.talvirex.takenmate.widget.LinearLayoutManager;
import com.talvirex.takenmate.widget.StackViewPager;
import com.takenmatellc.takenmate.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Both pagers get separate instances of the same fragment types in the same order, so a position
 * names the same page in either; the mini and max layouts are shown one at a time.
 */
public class ProfilePagerFragment extends ActionBarFragment {
    Dialog loadingDialog,splashDialog;
    RelativeLayout miniLayout,maxLayout;
    StackViewPager stackPager;
    User loggedInUser;
    String fbId;
    boolean needsRefresh;
    User profileUser;
    View rootView;
    /**
     * Pager index of the profile card page, which has no indicator item; every page after it sits
     * one position further on in the pager than in the indicator.
     */
    final int defaultPage=1;
    ViewPager maxPager;
    Handler uiHandler=new Handler();
    ImageView placeholderImage;
    /**
     * currentPage is the selected pager index; lastPage is the last selected index other than
     * defaultPage, and keeps the indicator highlighted while the card page is shown.
     */
    int currentPage=0,lastPage=0;
    /**
     * Holds the last state passed to a page-change listener; it is read before being overwritten,
     * so it tells whether a scroll ended from settling.
     */
    private int scrollState;
    /**
     * True when the profile comes from the intent_to_fb_id argument rather than the logged-in
     * user; onStart reloads profileUser from prefs only when this is false.
     */
    boolean fromSearch=false;
    TabFragmentAdapter2 miniAdapter,maxAdapter;
    Activity hostActivity;
    Bundle arguments;

    // Page indicator (horizontal RecyclerView).
    private RecyclerView indicatorRecycler;
    CircleImageAdapter indicatorAdapter;
    /**
     * Created once in onStart and reused, so that each can be removed before it is added again.
     */
    private ViewPager.OnPageChangeListener stackPageListener, maxPageListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        hostActivity=getActivity();
        loggedInUser = AppPrefs.getUser();
        profileUser=null;
        // Resets the saved page so a newly created fragment opens at page 0, not where an earlier
        // instance left off.
        AppPrefs.saveInt("intent_social_page",0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        configureActionBarWithUp("",R.drawable.action_header_icon, true, true);
        rootView = inflater.inflate(R.layout.activity_profile_pager, container, false);
        hostActivity=getActivity();
        stackPager = rootView.findViewById(R.id.viewPagerProfile);
        miniLayout = rootView.findViewById(R.id.reLayMini);
        maxLayout = rootView.findViewById(R.id.reLayMax);
        maxPager = rootView.findViewById(R.id.viewPagerProfileMax);

        indicatorRecycler = rootView.findViewById(R.id.layoutIndicatorSV);
        placeholderImage = rootView.findViewById(R.id.imgDefPage);

        // Horizontal, so the indicator circles scroll sideways like the pages.
        LinearLayoutManager horizontalLayoutManagaer
                = new com.talvirex.takenmate.widget.LinearLayoutManager(hostActivity);

        horizontalLayoutManagaer.setOrientation(LinearLayoutManager.HORIZONTAL);
        indicatorRecycler.setLayoutManager(horizontalLayoutManagaer);

        // Two separate dialogs: splashDialog covers the splash delay and loadingDialog covers
        // fetching and building the pages, so dismissing one never hides the other.
        loadingDialog= DialogUtils.createProgressDialog(hostActivity,"", hostActivity.getResources().getString(R.string.alert_please_wait),false);
        splashDialog= DialogUtils.createProgressDialog(hostActivity,"", hostActivity.getResources().getString(R.string.alert_please_wait),false);
        // Drops stale child fragments before the pagers are set up when the arguments name a
        // different user.
        resetChildFragments();
        setupPagers(rootView);
        return rootView;
    }

    /**
     * Merges the new bundle into the existing arguments, so getArguments must already be non-null.
     * It then clears old pages if the user changed and reloads. Setting maxLayout to VISIBLE just
     * before toggleMaxScreen means the toggle lands on the mini layout: max VISIBLE becomes max
     * GONE with mini VISIBLE.
     */
    public void refreshArguments(Bundle bundle){
        this.arguments=bundle;
        getArguments().putAll(bundle);
        resetChildFragments();
        loadProfile();
        maxLayout.setVisibility(View.VISIBLE);
        toggleMaxScreen();
    }

    /**
     * Acts only when intent_to_fb_id is present and names someone other than profileUser. In that
     * case it clears the saved page and profileUser and removes every child fragment, so both
     * pagers are rebuilt for the new user.
     */
    private void resetChildFragments() {
        if (getArguments() == null) return;
        arguments = getArguments();
        if (arguments.containsKey("intent_to_fb_id")) {
            fbId = arguments.getString("intent_to_fb_id");
            if (!(profileUser!=null && profileUser.getUserId().equals(fbId))) {
                AppPrefs.saveInt("intent_social_page", 0);
                profileUser = null;
                fromSearch = true;

                try {
                    List<Fragment> fragments = getChildFragmentManager().getFragments();
                    FragmentTransaction transact = getChildFragmentManager().beginTransaction();
                    for (Fragment fragment : fragments) {
                        if (fragment != null) {
                            transact.remove(fragment);
                        }
                    }
                    // commitAllowingStateLoss lets the removal go through even after the state has
                    // been saved; an exception here is only logged.
                    transact.commitAllowingStateLoss();
                } catch (Exception e) {
                    DialogUtils.logDebug("Profile", "e = " + e);
                }
            }

        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs on the thread pool, so the splash sleep does not queue behind other AsyncTasks on
        // the serial executor.
        new SplashTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        indicatorRecycler.addOnItemTouchListener(
                new RecyclerItemTouchListener(hostActivity, indicatorRecycler, new ItemClickListener() {
                    @Override public void onItemClick(View view, int position) {
                        // Example: tapping indicator 1 (the Fb item) moves both pagers to page 2,
                        // while indicator 0 stays page 0.
                        if(position>=defaultPage) position=position+1; // The indicator has no item for the default page, so skip it
                        // Both pagers move together, so switching layouts later shows the same
                        // page.
                        stackPager.setCurrentItem(position);
                        maxPager.setCurrentItem(position);
                    }

                    @Override public void onItemLongClick(View view, int position) {
                    }
                })
        );
    }

    /**
     * Shows the placeholder and splash dialog on the UI thread, sleeps 400 ms in the background,
     * then loads the profile and dismisses the splash 500 ms later.
     */
    private class SplashTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            placeholderImage.setVisibility(View.VISIBLE);
            // The isFinishing check keeps the dialog from being shown on an activity that is
            // closing.
            if (splashDialog != null && !splashDialog.isShowing()&& !hostActivity.isFinishing()) {
                splashDialog.show();
            }
        }
        @Override
        protected Void doInBackground(Void... unused) {
            return sleepSplash(unused);
        }
        @Override protected void onProgressUpdate(Void... item) { publishStep(item);}
        @Override protected void onPostExecute(Void unused) { onSplashDone(unused); }
        protected void publishStep(Void... item) {
        }
        protected Void sleepSplash(Void... unused) {
            SystemClock.sleep(400);
            return(null);
        }
        protected void onSplashDone(Void unused) {
            // Loading starts here, on the UI thread, after the view, the pagers and the indicator
            // touch listener exist.
            loadProfile();

            uiHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // isShowing and isFinishing are checked again because the activity may have
                    // changed during the 500 ms delay.
                    if (splashDialog != null && splashDialog.isShowing()&& !hostActivity.isFinishing()) {
                        splashDialog.dismiss();
                    }
                }
            }, 500);
        }
    }

    /**
     * The listener added here sits on maxPager alongside the one onStart adds, so both run on each
     * maxPager selection; this one updates currentPage and lastPage but not the indicator.
     */
    private void setupPagers(View rootView){
        maxPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // lastPage takes the previous page only when that page was not the card page, so
                // leaving the card keeps the earlier non-card page.
                if(currentPage!=defaultPage) lastPage=currentPage;

                currentPage=position;
                maxPager.setCurrentItem(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // onScrollIdle reads scrollState before it is updated, so it sees the state the
                // scroll is leaving.
                onScrollIdle(state);
                scrollState = state;
            }
        });
        maxPager.setClipToPadding(false);
        stackPager.setVisibleStackCount(3);

        stackPager.addOnPageChangeListener(null);
        stackPager.setClipToPadding(false);
    }

    /**
     * Does nothing until the fragment is attached and has arguments. With intent_to_fb_id present
     * it fetches that user from the server and builds pages when the reply arrives; without it, it
     * builds pages from the logged-in user's sponsor cards right away.
     */
    private void loadProfile(){
        if(hostActivity==null||!isAdded()||getArguments()==null) return;
        arguments = getArguments();
        if(arguments.containsKey("intent_to_fb_id")){
            fbId = arguments.getString("intent_to_fb_id");
            fromSearch = true;
            profileUser = null;
            if(profileUser==null) {
                AppPrefs.saveInt("intent_social_page",0);
                fetchUserData(fbId);
            } else
                setupViewPager(profileUser.getSponsorCards());
        } else
            loadSelfProfile();
    }

    /**
     * Uses the loggedInUser captured in onCreate; setting fromSearch to false makes onStart take
     * profileUser from prefs.
     */
    private void loadSelfProfile() {
        fbId = loggedInUser.getUserId();
        fromSearch = false;
        setupViewPager(loggedInUser.getSponsorCards());
    }

    /**
     * Maps a pager index to an indicator index. The card page has no item, so it is ignored, and
     * later pages shift down by one. Example: page 4 becomes indicator 3, which is selected and
     * scrolled into view, while page 0 stays 0.
     */
    private void scrollIndicatorTo(int position) {
        if(position==defaultPage) return;
        if(position>defaultPage) position=position-1; // The indicator has no item for the default page
        // Nothing happens until setupViewPager has created the adapter.
        if (indicatorAdapter != null) {
            indicatorAdapter.setSelectedPosition(position);
            indicatorAdapter.notifyDataSetChanged();

            indicatorRecycler.getLayoutManager().scrollToPosition(position);
        }
    }

    /**
     * Builds both pagers for the given sponsor cards and shows the saved page. Both profileUser
     * and loggedInUser must be non-null, since their ids are compared.
     */
    private void setupViewPager(List<AccountInfo> signUpRequests) {
        final int NO_OF_PAGES = signUpRequests.size();
        // uniqueValues is cleared on every build and refilled only when viewing another user: it
        // gets the ids of that user's active sponsor cards, plus the user's own id if vouched.
        AppConstants.uniqueValues.clear();
        if(!loggedInUser.getUserId().equals(profileUser.getUserId())) {
            for(int k=0;k<NO_OF_PAGES;k++) {
                if(signUpRequests.get(k).isActive())
                    AppConstants.uniqueValues.add(signUpRequests.get(k).getUserId());
            }
            if(profileUser.isVouched()) {
                AppConstants.uniqueValues.add(profileUser.getUserId());
            }
        }

        placeholderImage.setVisibility(View.GONE);
        if(loadingDialog!=null && !loadingDialog.isShowing())
            loadingDialog.show(); // Show loading dialog

        // Build indicator items (pager order, without the default page).
        List<Object> indicatorItems = new ArrayList<>();
        // The indicator order must match the pager order without the card page: 2 fixed items, one
        // per sponsor card, then 13 fixed items. That gives NO_OF_PAGES + 15 entries against
        // NO_OF_PAGES + 16 pages.
        indicatorItems.add(R.drawable.ic_pager_larger_legitifi); // LegitUserProfileFragment
        indicatorItems.add(R.drawable.ic_pager_larger_fb);       // FbProfileFragment
        for (int j = 0; j < NO_OF_PAGES; j++) {
            // Sponsor entries hold getStatus() values rather than drawable ids, which is why the
            // list is typed as Object.
            indicatorItems.add(signUpRequests.get(j).getStatus()); // SponsorProfileFragment
        }
        indicatorItems.add(R.drawable.ic_pager_larger_instagram); // InstaProfileFragment
        indicatorItems.add(R.drawable.ic_pager_larger_linkedin); // LinkedInProfileFragment
        indicatorItems.add(R.drawable.ic_pager_larger_google); // GoogleProfileFragment
        indicatorItems.add(R.drawable.ic_pager_larger_twitter); // TwitterProfileFragment
        indicatorItems.add(R.drawable.ic_pager_larger_tinder); // TinderProfileFragment
        indicatorItems.add(R.drawable.ic_pager_larger_amazon); // AmazonProfileFragment
        indicatorItems.add(R.drawable.ic_pager_larger_coinbase); // CoinbaseProfileFragment
        indicatorItems.add(R.drawable.ic_pager_larger_yahoo); // YahooProfileFragment
        indicatorItems.add(R.drawable.ic_pager_larger_reddit); // RedditProfileFragment
        indicatorItems.add(R.drawable.ic_pager_larger_flickr); // FlickrProfileFragment
        indicatorItems.add(R.drawable.ic_pager_larger_meetup); // MeetupProfileFragment
        indicatorItems.add(R.drawable.ic_pager_larger_spotify); // SpotifyProfileFragment
        indicatorItems.add(R.drawable.ic_pager_larger_tumblr); // TumblrProfileFragment

        indicatorAdapter = new CircleImageAdapter(hostActivity, indicatorItems);
        indicatorRecycler.setAdapter(indicatorAdapter);
        DialogUtils.logDebug("ProfilePagerFragment", "start setupViewPager");

        // Adapters are built only once. fetchUserData's success path sets miniAdapter to null to
        // force a rebuild for the fetched user; otherwise the existing adapters and pages are
        // attached again.
        if(miniAdapter==null) {
            miniAdapter = new TabFragmentAdapter2(getChildFragmentManager());
            maxAdapter = new TabFragmentAdapter2(getChildFragmentManager());
            // bNames1 is shared by every non-sponsor page of the mini pager and bNames2 by those
            // of the max pager; the two differ only in max_screen.
            Bundle bNames1 = new Bundle();
            bNames1.putSerializable("intent_to_fb_id", fbId);
            if(fromSearch&&profileUser!=null) {
                bNames1.putParcelable("intent_user", profileUser);
            }
            bNames1.putBoolean("intent_search_user", fromSearch);
            // True when the profile shown is the logged-in user's own.
            bNames1.putBoolean("intent_login_user", loggedInUser.getUserId().equals(profileUser.getUserId()));
            bNames1.putBoolean("intent_no_action", true);
            bNames1.putBoolean("max_screen", false);

            Bundle bNames2 = new Bundle();
            bNames2.putSerializable("intent_to_fb_id", fbId);
            if(fromSearch&&profileUser!=null) {
                bNames2.putParcelable("intent_user", profileUser);
            }
            bNames2.putBoolean("intent_search_user", fromSearch);
            bNames2.putBoolean("intent_login_user", loggedInUser.getUserId().equals(profileUser.getUserId()));
            bNames2.putBoolean("intent_no_action", true);
            bNames2.putBoolean("max_screen", true);

            // Page order: 0 Legit, 1 profile card, 2 Fb, then the sponsor pages, then 13 fixed
            // pages from Insta to Tumblr. Example with NO_OF_PAGES = 2: sponsors at 3 and 4, Insta
            // at 5, Tumblr at 17, totalPages 18.
            int totalPages=NO_OF_PAGES+16;
            int sponsorIndex=0; // Index of each sponsor page
            for(int i = 0; i < totalPages; i++) {
                Fragment fragment1=null, fragment2=null;
                if(i==0){
                    fragment1 = new LegitUserProfileFragment();
                    fragment2 = new LegitUserProfileFragment();
                }
                else if(i==defaultPage) {
                    fragment1 = new ProfileCardFragment();
                    fragment2 = new ProfileCardFragment();
                } else if(i==defaultPage+1) {
                    fragment1 = new FbProfileFragment();
                    fragment2 = new FbProfileFragment();
                }
                else if(i==NO_OF_PAGES+defaultPage+2) {
                    fragment1 = new InstaProfileFragment();
                    fragment2 = new InstaProfileFragment();
                }
                else if(i==NO_OF_PAGES+defaultPage+3) {
                    fragment1 = new LinkedInProfileFragment();
                    fragment2 = new LinkedInProfileFragment();
                }
                else if(i==NO_OF_PAGES+defaultPage+4) {
                    fragment1 = new GoogleProfileFragment();
                    fragment2 = new GoogleProfileFragment();
                }
                else if(i==NO_OF_PAGES+defaultPage+5) {
                    fragment1 = new TwitterProfileFragment();
                    fragment2 = new TwitterProfileFragment();
                }
                else if(i==NO_OF_PAGES+defaultPage+6) {
                    fragment1 = new TinderProfileFragment();
                    fragment2 = new TinderProfileFragment();
                }
                else if(i==NO_OF_PAGES+defaultPage+7) {
                    fragment1 = new AmazonProfileFragment();
                    fragment2 = new AmazonProfileFragment();
                }
                else if(i==NO_OF_PAGES+defaultPage+8) {
                    fragment1 = new CoinbaseProfileFragment();
                    fragment2 = new CoinbaseProfileFragment();
                }
                else if(i==NO_OF_PAGES+defaultPage+9) {
                    fragment1 = new YahooProfileFragment();
                    fragment2 = new YahooProfileFragment();
                }
                else if(i==NO_OF_PAGES+defaultPage+10) {
                    fragment1 = new RedditProfileFragment();
                    fragment2 = new RedditProfileFragment();
                }
                else if(i==NO_OF_PAGES+defaultPage+11) {
                    fragment1 = new FlickrProfileFragment();
                    fragment2 = new FlickrProfileFragment();
                }
                else if(i==NO_OF_PAGES+defaultPage+12) {
                    fragment1 = new MeetupProfileFragment();
                    fragment2 = new MeetupProfileFragment();
                }
                else if(i==NO_OF_PAGES+defaultPage+13) {
                    fragment1 = new SpotifyProfileFragment();
                    fragment2 = new SpotifyProfileFragment();
                }
                else if(i==NO_OF_PAGES+defaultPage+14) {
                    fragment1 = new TumblrProfileFragment();
                    fragment2 = new TumblrProfileFragment();
                }
                else {
                    // Sponsor pages get bundles of their own because each carries a distinct
                    // intent_sponsor_index.
                    Bundle bNames3 = new Bundle();
                    bNames3.putSerializable("intent_to_fb_id", fbId);
                    if(fromSearch&&profileUser!=null) {
                        bNames3.putParcelable("intent_user", profileUser);
                    }
                    bNames3.putBoolean("intent_search_user", fromSearch);
                    bNames3.putBoolean("intent_login_user", loggedInUser.getUserId().equals(profileUser.getUserId()));
                    bNames3.putBoolean("intent_no_action", true);
                    bNames3.putBoolean("max_screen", false);

                    Bundle bNames4 = new Bundle();
                    bNames4.putSerializable("intent_to_fb_id", fbId);
                    if(fromSearch&&profileUser!=null) {
                        bNames4.putParcelable("intent_user", profileUser);
                    }
                    bNames4.putBoolean("intent_login_user", loggedInUser.getUserId().equals(profileUser.getUserId()));
                    bNames4.putBoolean("intent_search_user", fromSearch);
                    bNames4.putBoolean("intent_no_action", true);
                    bNames4.putBoolean("max_screen", true);

                    // sponsorIndex counts sponsor pages from 0 in page order, the same order in
                    // which signUpRequests is walked for the indicator.
                    bNames3.putInt("intent_sponsor_index", sponsorIndex);
                    bNames4.putInt("intent_sponsor_index", sponsorIndex);

                    fragment1 = new SponsorProfileFragment();
                    fragment2 = new SponsorProfileFragment();

                    fragment1.setArguments(bNames3);
                    fragment2.setArguments(bNames4);

                    miniAdapter.addFragment(fragment1, "");
                    maxAdapter.addFragment(fragment2, "");

                    sponsorIndex++;
                    // Skips the shared-bundle code below, which would otherwise replace these
                    // arguments.
                    continue;
                }
                fragment1.setArguments(bNames1);
                fragment2.setArguments(bNames2);
                miniAdapter.addFragment(fragment1, "");
                maxAdapter.addFragment(fragment2, "");
            }
            // setOffscreenPageLimit counts pages on each side: the stacked pager keeps up to 14
            // alive, the max pager 1.
            stackPager.setOffscreenPageLimit(14);
            maxPager.setOffscreenPageLimit(1);
        }
        stackPager.setAdapter(miniAdapter);
        maxPager.setAdapter(maxAdapter);
        // Restores the page and the last non-card page saved by onPause; intent_social_page is 0
        // after onCreate, onDestroy, a user change or a menu choice.
        currentPage = AppPrefs.getInt("intent_social_page");
        lastPage = AppPrefs.getInt("profile_indicator_pos");
        stackPager.setCurrentItem(currentPage);
        maxPager.setCurrentItem(currentPage);
        scrollIndicatorTo(this.currentPage);

        DialogUtils.logDebug("ProfilePagerFragment", "end setupViewPager");
        if(loadingDialog != null) {
            loadingDialog.dismiss(); // Unshow loading dialog
            DialogUtils.logDebug("ProfilePagerFragment", "  loader.dismiss()");
        }
        // onStart re-registers the page listeners and applies currentPage to both pagers and the
        // indicator again.
        onStart();
    }

    /**
     * Posts the user id with session headers. On success the parsed user is stored in profileUser
     * and the pages are rebuilt; on failure a retry dialog can send the same request again.
     */
    private void fetchUserData(String userId) {
        DialogUtils.logDebug("ProfilePagerFragment", "start requestFetchUserData");
        if(loadingDialog!=null && !loadingDialog.isShowing())
            loadingDialog.show(); // Show loading dialog

        try {
            DialogUtils.logDebug("Request API", ApiUrls.fetchUserUrl);
            DialogUtils.logDebug("Request Data", RequestBodies.buildAppFbIdBody(userId).toString());
            // Building the request
            final ApiRequest request = new ApiRequest(
                    Request.Method.POST,
                    ApiUrls.fetchUserUrl,
                    RequestBodies.buildAppFbIdBody(userId),
                    null,
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            if(loadingDialog!=null) loadingDialog.dismiss(); // Unshow loading dialog
                            DialogUtils.showRetryDialog(hostActivity,
                                    DialogUtils.getErrorMessage(error),
                                    hostActivity.getResources().getString(R.string.btn_retry),
                                    hostActivity.getResources().getString(R.string.btn_cancel),
                                    new ConfirmListener() {
                                @Override
                                public void onConfirm(DialogInterface dialog) {
                                    dialog.dismiss();
                                    if(userId!=null) {
                                        // Retrying recurses with the same id, which shows the
                                        // loading dialog again.
                                        fetchUserData(userId);
                                    }
                                }

                                @Override
                                public void onCancel(DialogInterface dialog) {
                                    dialog.dismiss();
                                }
                            }).show();
                        }
                    },
                    new ResponseParser() {
                        @Override
                        public ResultHolder parseResponse(JSONObject response) {

                            ResultHolder holder = new ResultHolder();
                            // The status is parsed first, and the user is parsed only when the
                            // status is enabled.
                            Option option = com.talvirex.takenmate.utils.ResponseParser.parseStatus(response);

                            holder.setOption(option);
                            if(option.isEnabled()) {
                                try {
                                    // Writes the field directly. If parsing throws, profileUser
                                    // keeps its earlier value (null after loadProfile), and that
                                    // value becomes the payload below.
                                    profileUser=com.talvirex.takenmate.utils.ResponseParser.parseUser(response,false);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }

                            holder.setPayload(profileUser);
                            return holder;
                        }

                        @Override
                        public void onParsed(ResultHolder results) {
                            DialogUtils.logDebug("ProfilePagerFragment", "start getResultOnUI");
                            // A null result only hides the loader and logs.
                            if(results==null) {
                                if(loadingDialog!=null) {
                                    loadingDialog.dismiss(); // Unshow loading dialog
                                    DialogUtils.logDebug("ProfilePagerFragment", "start loader.dismiss()");
                                }
                                DialogUtils.logError(getClass().getName(), "got Null argument in getResultOnUI Method");
                            }else {
                                Option option = results.getOption();
                                if(option.isEnabled()) {
                                    // Clearing miniAdapter makes setupViewPager build new adapters
                                    // for the fetched user instead of reusing the old pages.
                                    if(profileUser!=null && stackPager!=null) {
                                        miniAdapter=null;
                                        setupViewPager(profileUser.getSponsorCards());
                                    } else {
                                        if(loadingDialog!=null) loadingDialog.dismiss(); // Unshow loading dialog
                                        // An enabled status with no user means the reply could not
                                        // be parsed, so it is reported as a parse error.
                                        if(profileUser==null) DialogUtils.showToast(hostActivity, DialogUtils.getErrorMessage(new ParseError()));
                                    }
                                } else if (DialogUtils.handleApiStatus(hostActivity, option)) {
                                    if(loadingDialog!=null) {
                                        DialogUtils.logDebug("ProfilePagerFragment", "start loader.dismiss()");
                                        loadingDialog.dismiss(); // Unshow loading dialog
                                    }
                                    DialogUtils.showToast(hostActivity, option.getSecond());
                                }
                            }
                        }
                    }) {
                @Override
                public Map<String, String> getHeaders() {
                    // Every fetch carries the session headers.
                    return RequestBodies.getSessionHeaders();
                }
            };
            // The request is queued with the fetch URL as its tag.
            TakenMate.getInstance().addToRequestQueue(request, ApiUrls.fetchUserUrl);
        } catch (JSONException e) {
            // The request body could not be built; no request is sent.
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Also called directly from setupViewPager and toggleMaxScreen, so it must be repeatable:
     * listeners are created once and removed before being added, and profileUser is replaced from
     * prefs only for the self profile.
     */
    @Override
    public void onStart() {
        super.onStart();
        configureActionBarWithUp("", R.drawable.action_header_icon, true, true);
        if(!fromSearch) profileUser=AppPrefs.getUser();

        if(stackPager!=null) {

            if(stackPageListener==null) stackPageListener = new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                }

                @Override
                public void onPageSelected(int position) {
                    if(currentPage!=defaultPage) lastPage=currentPage;

                    currentPage=position;
                    // Example: moving from page 4 to the card page 1 sets lastPage to 4 and keeps
                    // indicator item 3 selected; moving on to page 2 selects indicator 1.
                    if(currentPage==defaultPage) scrollIndicatorTo(lastPage);
                    else scrollIndicatorTo(currentPage);
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                    onScrollIdle(state);
                    scrollState = state;
                }
            };
            // Removing first keeps a single registration when onStart runs more than once.
            stackPager.removeOnPageChangeListener(stackPageListener);
            stackPager.addOnPageChangeListener(stackPageListener);
            stackPager.setCurrentItem(currentPage);
            if(currentPage==defaultPage) scrollIndicatorTo(lastPage);
            else scrollIndicatorTo(currentPage);
        }
        if(maxPager!=null) {

            if(maxPageListener==null) maxPageListener = new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                    if(currentPage!=defaultPage) lastPage=currentPage;

                    currentPage=position;
                    if(currentPage==defaultPage) scrollIndicatorTo(lastPage);
                    else scrollIndicatorTo(currentPage);
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                    onScrollIdle(state);
                    scrollState = state;
                }
            };
            // Same remove-then-add step as for stackPager, so repeated onStart calls do not stack
            // listeners.
            maxPager.removeOnPageChangeListener(maxPageListener);
            maxPager.addOnPageChangeListener(maxPageListener);
            maxPager.setCurrentItem(currentPage);
            if(currentPage==defaultPage) scrollIndicatorTo(lastPage);
            else scrollIndicatorTo(currentPage);
        }
    }

    public void markPendingRefresh() {
        needsRefresh = true;
    }

    /**
     * Any state of maxLayout other than GONE counts as shown, so the toggle ends with exactly one
     * of the two layouts visible; onStart then applies the page again.
     */
    public void toggleMaxScreen(){
        //Toggle between Max and Mini screen
        if(maxLayout.getVisibility()==View.GONE){
            miniLayout.setVisibility(View.GONE);
            maxLayout.setVisibility(View.VISIBLE);
        } else {
            maxLayout.setVisibility(View.GONE);
            miniLayout.setVisibility(View.VISIBLE);
        }
        onStart();
    }

    /** Shows the max screen at the given page. **/
    public void showMaxPage(int position){
        miniLayout.setVisibility(View.GONE);
        maxLayout.setVisibility(View.VISIBLE);
        // Both pagers move, so the mini layout shows the same page when it is toggled back.
        maxPager.setCurrentItem(position);
        stackPager.setCurrentItem(position);
    }

    @Override
    public void onAttachFragment(Fragment childFragment) {
        super.onAttachFragment(childFragment);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clears items left by other fragments before inflating this menu.
        menu.clear();
        inflater.inflate(R.menu.menu,menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id){
            case R.id.action_menu:
                DialogUtils.showMenu(hostActivity,this,new OptionSelectListener() {
                    @Override
                    public void onOptionSelected(int position, String item) {
                        // Resets the saved page so the next profile opened starts at page 0.
                        AppPrefs.saveInt("intent_social_page",0);
                        // The host activity must be a MainActivity for this cast.
                        DialogUtils.selectMainItem((MainActivity)hostActivity, position, item);
                    }

                });
                return true;
            case R.id.action_notification:
                // Opens notifications with intent_chat set to true.
                Bundle args = new Bundle();
                args.putSerializable("intent_chat", true);
                ((MainActivity) hostActivity).replaceFragment(NotificationFragment.class, true, args);
                return true;
        }

        // Items not handled here return false so other handlers can take them.
        return false;
    }

    private void syncIndicatorPosition() {
        if(stackPager.getAdapter().getCount() <= 0) return;
    }

    /**
     * Acts only on a move to idle, and maybeSyncIndicator skips it when the previous state was
     * settling. For example, DRAGGING then IDLE syncs, while SETTLING then IDLE does not.
     */
    private void onScrollIdle(int state) {
        if (state == ViewPager.SCROLL_STATE_IDLE) {
            maybeSyncIndicator();
        }
    }

    private void maybeSyncIndicator() {
        if (!isSettling()) syncIndicatorPosition();
    }

    /**
     * scrollState still holds the previous state when this is reached from onScrollIdle.
     */
    private boolean isSettling() {
        return scrollState == ViewPager.SCROLL_STATE_SETTLING;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Saves both positions so setupViewPager can restore them on return.
        AppPrefs.saveInt("intent_social_page",currentPage);
        AppPrefs.saveInt("profile_indicator_pos",lastPage);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Only the page is reset, so a later instance does not inherit it.
        AppPrefs.saveInt("intent_social_page",0);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Views are released and the pager fields set to null; onStart checks stackPager and
        // maxPager for null, so a later call skips the pager wiring.
        DialogUtils.recycleView(rootView);
        rootView=null;
        stackPager=null;
        maxPager=null;
        System.gc();
        Runtime.getRuntime().gc();
    }
}
