/*
 * Shows a profile card inside a pager, made of the profile picture, a banner ad and share and
 * vouch actions, and reports its views and clicks as analytics events. onCreate caches the
 * activity, the signed-in user and an event logger, then onCreateView reads the fragment arguments
 * to pick whose profile is shown, whether it is the viewer's own, and the maximized or minimized
 * look, before initViews wires the widgets and starts the banner request. Clicks lead to a share
 * popup, to InviteContactFragment through MainActivity, or to the parent ProfilePagerFragment's
 * screen toggle. For the own profile, onStart and onActivityResult reload the user from AppPrefs
 * and redraw the picture, and the ad view follows the fragment's resume, pause and view teardown.
 */
package com.talvirex.takenmate.profile;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.talvirex.takenmate.MainActivity;
import com.talvirex.takenmate.TakenMate;
import com.talvirex.takenmate.adapters.DialogItemAdapter;
import com.talvirex.takenmate.constants.ApiUrls;
import com.talvirex.takenmate.constants.AppConstants;
import com.talvirex.takenmate.contacts.InviteContactFragment;
import com.talvirex.takenmate.fragments.ActionBarFragment;
import com.talvirex.takenmate.modules.SettingsFlags;
import com.talvirex.takenmate.modules.User;
import com.talvirex.takenmate.utils.AppPrefs;
import com.talvirex.takenmate.utils.AppUtils;
import com.talvirex.takenmate.utils.DialogUtils;
import com.talvirex.takenmate.widget.CircleImageView;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.ads.AdView;
import com.takenmatellc.takenmate.R;

import java.util.ArrayList;

public class ProfileCardFragment extends ActionBarFragment implements View.OnClickListener {

    View rootView;
    Activity activity;
    TextView vouchButton;
    ImageView vouchImage;
    ImageLoader imageLoader;
    TextView userNameText;
    RelativeLayout mainLayout;
    View backgroundView;
    LinearLayout minimizeLayout;
    RelativeLayout shareLayout, vouchLayout;
    ImageView minimizeImage, shareImage;
    TextView shareButton;
    AppEventsLogger eventsLogger;
    /**
     * Only set from the "max_screen" argument; false means the minimized look with the maximize
     * icon.
     */
    boolean maximized = false;
    SettingsFlags secondaryUser;
    /**
     * True unless the "intent_search_user" argument is true; it decides both whether onStart
     * refreshes from AppPrefs and which share helpers the popup calls.
     */
    boolean ownProfile;
    User profileUser, currentUser;
    Dialog progressDialog;
    String facebookId;
    Bundle arguments;
    com.google.android.gms.ads.InterstitialAd interstitialAd;
    /**
     * Stays null until showShareDialog first runs; the Cancel row dismisses through this field,
     * which is assigned before the popup is shown, so the listener never sees it null.
     */
    PopupWindow sharePopup = null;
    CircleImageView profileImage;
    private AdView adView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The activity reference and a snapshot of the signed-in user are taken here, once per
        // fragment instance, and later steps read these fields.
        super.onCreate(savedInstanceState);
        activity = getActivity();
        currentUser = AppPrefs.getUser();
        eventsLogger = AppEventsLogger.newLogger(activity);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_google_admob, container, false);
        // The progress dialog is built here but is set to null again in onDestroyView.
        progressDialog = DialogUtils.createProgressDialog(activity, "", getResources().getString(R.string.alert_please_wait), false);
        imageLoader = ImageLoader.getInstance();

        arguments = getArguments();
        // Without arguments none of the views are bound and profileUser stays null, so the later
        // branches must not run; the inflated layout is still returned.
        if (activity != null && isAdded() && getArguments() != null) {
            initViews(rootView);

            if (arguments.containsKey("intent_no_action") && arguments.getBoolean("intent_no_action")) {
                mainLayout.setPadding(0, 0, 0, 0);
            }

            if (arguments.containsKey("intent_to_fb_id")) {
                facebookId = arguments.getString("intent_to_fb_id");
            }

            // For example, arguments with intent_search_user true and an intent_user parcel give
            // ownProfile false and profileUser set to that parcel, and secondaryUser is not loaded
            // in this branch.
            if (arguments.containsKey("intent_search_user") && arguments.getBoolean("intent_search_user")) {
                ownProfile = false;
            } else {
                ownProfile = true;
                secondaryUser = AppPrefs.getSocialSettings();
            }

            // When no user is passed, the card shows the user cached in onCreate, and the social
            // settings are loaded even if ownProfile is already false.
            if (arguments.containsKey("intent_user")) {
                //check if other users profile to show
                profileUser = arguments.getParcelable("intent_user");
            } else {
                profileUser = currentUser;
                secondaryUser = AppPrefs.getSocialSettings();
            }

            if (arguments.containsKey("max_screen")) {
                maximized = arguments.getBoolean("max_screen");
            }

            if (maximized) {
                minimizeLayout.setBackgroundColor(ContextCompat.getColor(activity, R.color.colorPrimary));
                minimizeImage.setImageResource(R.drawable.profile_minimize_icon);
            } else {
                // setBackground exists only from API 16, so older devices use the deprecated
                // setBackgroundDrawable with the same rounded drawable.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
                    minimizeLayout.setBackgroundDrawable(ContextCompat.getDrawable(activity, R.drawable.rounded_corner_fill_legit));
                else
                    minimizeLayout.setBackground(ContextCompat.getDrawable(activity, R.drawable.rounded_corner_fill_legit));
                minimizeImage.setImageResource(R.drawable.maximize_icon);
            }
            // profileUser must be non-null here because loadProfileImage reads its picture list
            // without a check.
            loadProfileImage();
        }
        return rootView;
    }

    //populating all widgets in this view
    private void initViews(View view) {

        shareLayout = (RelativeLayout) view.findViewById(R.id.profileShare);
        vouchLayout = (RelativeLayout) view.findViewById(R.id.profileVouch);

        shareImage = (ImageView) view.findViewById(R.id.imgShare);
        vouchImage = (ImageView) view.findViewById(R.id.imgVouch);
        shareButton = (TextView) view.findViewById(R.id.btnShare);
        vouchButton = (TextView) view.findViewById(R.id.btnVouch);

        userNameText = (TextView) view.findViewById(R.id.txtUserName);
        mainLayout = (RelativeLayout) view.findViewById(R.id.relMainLay);
        minimizeLayout = (LinearLayout) view.findViewById(R.id.viewMinimize);
        backgroundView = view.findViewById(R.id.viewBg);
        minimizeImage = (ImageView) view.findViewById(R.id.imgMinimiz);
        // All five clickable views share this fragment's onClick, which routes by view id, so each
        // id in the switch must match the layout.
        minimizeImage.setOnClickListener(this);

        shareImage.setOnClickListener(this);
        vouchImage.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        vouchButton.setOnClickListener(this);
        profileImage = (CircleImageView) view.findViewById(R.id.imgProfile);
        interstitialAd = new com.google.android.gms.ads.InterstitialAd(activity);

        mainLayout = (RelativeLayout) view.findViewById(R.id.relMainLay);
        // A true "intent_no_action" argument clears the main layout's padding.
        if (arguments.containsKey("intent_no_action") && arguments.getBoolean("intent_no_action")) {
            mainLayout.setPadding(0, 0, 0, 0);
        }

        adView = (AdView) view.findViewById(R.id.mBannerAdView);
        // Devices added with addTestDevice receive test ads instead of live ones for this request.
        com.google.android.gms.ads.AdRequest adRequest = new com.google.android.gms.ads.AdRequest.Builder()
                .addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB").addTestDevice(AppConstants.hashKey).build();

        // Every callback only writes a debug log under the "GoogleAds" tag; a failed load leaves
        // the banner empty and the rest of the card works as before.
        adView.setAdListener(new com.google.android.gms.ads.AdListener() {
            @Override
            public void onAdLoaded() {
                DialogUtils.logDebug("GoogleAds", "onAdLoaded");
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                DialogUtils.logDebug("GoogleAds", "onAdFailedToLoad errorCode=" + errorCode);
            }

            @Override
            public void onAdOpened() {
                DialogUtils.logDebug("GoogleAds", "onAdOpened");
            }

            @Override
            public void onAdLeftApplication() {
                DialogUtils.logDebug("GoogleAds", "onAdLeftApplication");
            }

            @Override
            public void onAdClosed() {
                DialogUtils.logDebug("GoogleAds", "onAdClosed");
            }
        });
        adView.loadAd(adRequest);

    }

    @Override
    public void setMenuVisibility(boolean menuVisible) {
        // For a page in a pager, menuVisible turns true when the page becomes current, so the view
        // event is logged for each time the card is shown, and only once an activity is attached.
        if (menuVisible && activity != null) {
            DialogUtils.trackEvent(activity.getResources().getString(R.string.view_ads_card));
        }
        super.setMenuVisibility(menuVisible);
    }

    //load the first profile picture from its URL, or an empty one
    private void loadProfileImage() {
        // Only the first entry of the picture list is shown, appended as a file name to the fixed
        // image base URL.
        if (profileUser.getPictures() != null && profileUser.getPictures().size() > 0) {
            imageLoader.displayImage("https://cdn.example/appimage/userpics/" + profileUser.getPictures().get(0), profileImage, DialogUtils.userImageOptions());
        } else {
            // With no pictures an empty URI is passed with the same display options, so the view
            // still goes through the loader.
            imageLoader.displayImage("", profileImage, DialogUtils.userImageOptions());
        }

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnShare:
            case R.id.imgShare:
                showShareDialog();
                break;
            case R.id.btnVouch:
            case R.id.imgVouch:
                // The click is logged before the screen change, so it is counted even when the
                // host is not a MainActivity and nothing else happens.
                DialogUtils.trackEvent(activity.getResources().getString(R.string.click_connect_contact));
                Bundle bundle = new Bundle();
                // The invite screen receives vouch_clicked true and download_clicked false in its
                // arguments.
                bundle.putBoolean("vouch_clicked", true);
                bundle.putBoolean("download_clicked", false);
                if (activity instanceof MainActivity) {
                    ((MainActivity) activity).replaceFragment(InviteContactFragment.class, true, bundle);
                }
                break;
            case R.id.imgMinimiz:
                //the parent fragment toggles between the minimized and the maximized screen
                ((ProfilePagerFragment) getParentFragment()).toggleMaxScreen();
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // adView is null once onDestroyView has run, so these checks skip the ad after the view is
        // gone.
        if (adView != null) {
            adView.resume();
        }
    }

    @Override
    public void onPause() {
        // The ad is paused before super.onPause, while the fragment is still fully active.
        if (adView != null) {
            adView.pause();
        }
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        if (adView != null) {
            // Destroying and clearing the ad view here stops onResume and onPause from touching
            // the freed ad.
            adView.destroy();
            adView = null;
        }
        super.onDestroyView();
        // Save and fetch requests for the user still queued on the shared request queue are
        // cancelled, so no reply arrives after the view is gone.
        TakenMate.getInstance().cancelPendingRequests(ApiUrls.saveUserUrl);
        TakenMate.getInstance().cancelPendingRequests(ApiUrls.fetchUserUrl);
        DialogUtils.recycleView(rootView);
        progressDialog = null;
        rootView = null;
        System.gc();//force gc
        Runtime.getRuntime().gc();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            // Only request code 102 with RESULT_OK and a non-null result intent causes a reload;
            // the user comes from AppPrefs, not from the intent's data.
            if (requestCode == 102 && data != null) {
                profileUser = AppPrefs.getUser();
                loadProfileImage();
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Coming back to the own profile rereads the user and social settings, so edits made on
        // other screens appear; other profiles keep the user that was passed in.
        if (ownProfile) {
            profileUser = AppPrefs.getUser();
            secondaryUser = AppPrefs.getSocialSettings();
            loadProfileImage();
        }

    }

    private void showShareDialog() {

        LayoutInflater mInflater = (LayoutInflater) activity.getSystemService(activity.LAYOUT_INFLATER_SERVICE);
        View dialogView = mInflater.inflate(R.layout.list_dialog_arrow_above, null); // custom dialog
        ListView listView = (ListView) dialogView.findViewById(R.id.list_view);

        // Row order fixes the click positions: 0 is the header, 1 to 3 are SMS, email and
        // Facebook, and 4 is Cancel.
        ArrayList<String> itemsList = new ArrayList<>();
        itemsList.add(getResources().getString(R.string.share_by));
        itemsList.add(getResources().getString(R.string.by_text_message));
        itemsList.add(getResources().getString(R.string.by_text_email));
        itemsList.add(getResources().getString(R.string.by_text_facebook));
        itemsList.add(getResources().getString(R.string.cancel_invite));

        listView.setAdapter(new DialogItemAdapter(itemsList, activity, 4));

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {

                // The header row does nothing, and Cancel only closes the popup.
                if (position == 0 || position == 4) {

                    if (position == 4) {
                        sharePopup.dismiss();
                    }
                } else {
                    LinearLayout layout = (LinearLayout) view;
                    TextView txtTitle = (TextView) layout.findViewById(R.id.txtView);

                    // The tapped row turns blue with white text.
                    txtTitle.setBackgroundColor(ContextCompat.getColor(activity, R.color.dialog_blue));
                    txtTitle.setTextColor(ContextCompat.getColor(activity, R.color.dialog_white));

                    // The loop covers rows 1 up to the child count minus two, which with all five
                    // rows visible means the three share options, and turns every option other
                    // than the tapped one back to white with blue text. For example, tapping
                    // position 2 highlights email and resets rows 1 and 3.
                    for (int i = 1; i < parent.getChildCount() - 1; i++) {
                        if (i != position) {
                            LinearLayout couponTxtLayout = (LinearLayout) parent.getChildAt(i);
                            TextView deactiveTxt = (TextView) couponTxtLayout.findViewById(R.id.txtView);
                            deactiveTxt.setBackgroundColor(ContextCompat.getColor(activity, R.color.dialog_white));
                            deactiveTxt.setTextColor(ContextCompat.getColor(activity, R.color.dialog_blue));

                        }
                    }
                    // The own profile is shared under its own name, while another profile is
                    // shared under the signed-in user's name together with the viewed profile's
                    // URL.
                    if (ownProfile) {

                        if (position == 1) {
                            //sms
                            AppUtils.shareProfileBySms(activity, "", profileUser.getName(), profileUser.getProfileUrl());
                        } else if (position == 2) {
                            //Email
                            AppUtils.shareProfileByEmail(activity, "", profileUser.getName(), profileUser.getProfileUrl());
                        } else if (position == 3) {
                            AppUtils.shareProfileOnFacebook(activity, "", profileUser.getName(), profileUser.getProfileUrl());
                        }
                    } else {
                        User user = AppPrefs.getUser();
                        if (position == 1) {
                            //Sms app
                            AppUtils.shareSms(activity, "", user.getName(), profileUser.getProfileUrl(), false, "", "");

                        } else if (position == 2) {
                            //Email
                            AppUtils.shareEmail(activity, "", user.getName(), profileUser.getProfileUrl(), false, "", "");
                        } else if (position == 3) {

                            AppUtils.shareOnFacebook(activity, "", user.getName(), profileUser.getProfileUrl(), false, "", "");
                        }
                    }
                }
            }
        });
        // The last argument makes the popup focusable, so it takes touches and key events while
        // shown.
        sharePopup = new PopupWindow(dialogView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);


        sharePopup.setOutsideTouchable(true);
        sharePopup.setTouchable(true);
        // A background drawable is set because PopupWindow needs one for outside touches to close
        // it on older Android versions.
        sharePopup.setBackgroundDrawable(new BitmapDrawable());

        Resources r = getResources();
        int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, userNameText.getHeight() + 10, r.getDisplayMetrics());
        // The popup opens as a drop-down anchored just below the user name text.
        sharePopup.showAsDropDown(userNameText);
        sharePopup.setFocusable(true);
        sharePopup.update();
    }
}
