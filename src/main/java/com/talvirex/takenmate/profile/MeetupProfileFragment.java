/*
 * Shows one person's Meetup card inside a profile pager, as either the linked Meetup details or a
 * no-account panel. onCreateView reads the fragment arguments, styles the header once by the
 * maximized flag and calls refreshProfile, which chooses the avatar and panel from the isShowZip
 * and isShowFavorites flags. Those flags come from the viewed user's SettingsFlags for another
 * person and from the stored social settings in linkStatus for the own profile. onStart, onResume
 * and an OK result with request code 166 reload the user from AppPrefs and redraw. The link button
 * and the expired-token dialog lead to SocialConnectActivity, SettingsFragment or a toast
 * depending on the same flags.
 */
package com.talvirex.takenmate.profile;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.talvirex.takenmate.MainActivity;
import com.talvirex.takenmate.SocialConnectActivity;
import com.talvirex.takenmate.fragments.ActionBarFragment;
import com.talvirex.takenmate.listeners.ConfirmListener;
import com.talvirex.takenmate.modules.Event;
import com.talvirex.takenmate.modules.User;
import com.talvirex.takenmate.modules.SettingsFlags;
import com.talvirex.takenmate.fragments2.SettingsFragment;
import com.talvirex.takenmate.utils.AppPrefs;
import com.talvirex.takenmate.utils.DialogUtils;
import com.talvirex.takenmate.widget.CircleImageView;
import com.facebook.appevents.AppEventsLogger;
import com.takenmatellc.takenmate.R;

/**
 * Acts as its own click listener for the minimize icon, the link button and the link layout,
 * dispatched by view id in onClick.
 */
public class MeetupProfileFragment extends ActionBarFragment implements View.OnClickListener {

    CircleImageView profileImage;
    TextView linkNowButton;
    RelativeLayout mainLayout;
    ImageView minimizeButton;
    ImageView linkIconMeetup;
    ImageView meetupIcon;
    ImageView minimizeLayoutMeetup;
    View backgroundView;
    View linkNowLayout;
    View greyView;
    LinearLayout noAccountLayout;
    ScrollView contentScroll;
    private TextView nameText;
    private TextView liveText;
    private TextView bioText;
    private TextView countryText;
    private TextView linkAccountMessage;
    User profileUser;
    User loggedInUser;
    /**
     * Stored social settings; loaded for the own profile and also whenever no "intent_user" is
     * passed, otherwise null.
     */
    SettingsFlags linkStatus;
    boolean maximized = false;
    boolean isOwnProfile;
    LinearLayout linearLayoutMinimize;

    /**
     * Set once the token-expiry dialog has been shown, so it appears at most once per fragment
     * instance.
     */
    boolean expireDialogShown;



    AppEventsLogger eventLogger;
    Context context;

    View rootView;
    Dialog loadingDialog;
    Bundle arguments;
    String facebookId;
    ImageLoader imageLoader;


    /**
     * The activity context and logged-in user captured here feed every later step; onCreateView
     * binds nothing when the context is null.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivity();
        loggedInUser = AppPrefs.getUser();
        eventLogger = AppEventsLogger.newLogger(context);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_meetup_profile, container, false);
        loadingDialog = DialogUtils.createProgressDialog(context, "",
                this.getResources().getString(R.string.alert_please_wait), false);

        imageLoader = ImageLoader.getInstance();

        // Without a context, an attached fragment and arguments, the inflated layout is returned
        // with no view bound.
        if (context != null && isAdded()) {
            if (getArguments() != null) {
                bindViews(rootView);
                arguments = getArguments();

                if (arguments.containsKey("intent_no_action") && arguments.getBoolean("intent_no_action")) {
                    mainLayout.setPadding(0, 0, 0, 0);
                }
                if (arguments.containsKey("intent_to_fb_id")) {
                    facebookId = arguments.getString("intent_to_fb_id");
                }
                // Only a true "intent_search_user" marks another user's card; the own profile
                // loads linkStatus.
                if (arguments.containsKey("intent_search_user") && arguments.getBoolean("intent_search_user")) {
                    isOwnProfile = false;
                } else {

                    isOwnProfile = true;
                    linkStatus = AppPrefs.getSocialSettings();
                }
                // Without "intent_user" the logged-in user is shown and linkStatus is loaded even
                // when "intent_search_user" was true.
                if (arguments.containsKey("intent_user")) {
                    profileUser = arguments.getParcelable("intent_user");
                } else {
                    profileUser = loggedInUser;
                    linkStatus = AppPrefs.getSocialSettings();
                }
                if (arguments.containsKey("max_screen")) {
                    maximized = arguments.getBoolean("max_screen");

                }

                // Header styling happens only here, not in refreshProfile, so later refreshes keep
                // the size chosen at creation.
                if (maximized) {
                    linearLayoutMinimize.setBackgroundColor(ContextCompat.getColor(context, R.color.meetup_bg));
                    minimizeButton.setImageResource(R.drawable.profile_minimize_icon);

                } else {
                    // Below API 16 View.setBackground does not exist, so the deprecated
                    // setBackgroundDrawable is used.
                    if (Build.VERSION.SDK_INT < 16) {
                        //noinspection deprecation
                        linearLayoutMinimize.setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.rounded_corner_fill_meetup));

                    } else {

                        linearLayoutMinimize.setBackground(ContextCompat.getDrawable(context,R.drawable.rounded_corner_fill_meetup));

                    }
                    minimizeButton.setImageResource(R.drawable.maximize_icon);
                }
                refreshProfile();
            }

        }
        return rootView;
    }

    /**
     * Binds every view field and registers the click listeners; refreshProfile dereferences them,
     * so this must run first.
     */
    private void bindViews(View rootView) {

        mainLayout = (RelativeLayout) rootView.findViewById(R.id.relMainLay);
        linearLayoutMinimize = (LinearLayout) rootView.findViewById(R.id.viewMinimize);
        nameText = (TextView) rootView.findViewById(R.id.txtUserName);
        liveText = (TextView) rootView.findViewById(R.id.txtLive);
        bioText = (TextView) rootView.findViewById(R.id.txtBio);
        countryText = (TextView) rootView.findViewById(R.id.txtCountry);
        backgroundView = rootView.findViewById(R.id.viewBg);
        greyView = rootView.findViewById(R.id.grey_view);
        linkIconMeetup = (ImageView) rootView.findViewById(R.id.imgTinderIcon);
        meetupIcon = (ImageView) rootView.findViewById(R.id.imgTinderText);
        noAccountLayout = (LinearLayout) rootView.findViewById(R.id.linearNoAccountLinked);
        contentScroll = (ScrollView) rootView.findViewById(com.facebook.R.id.scrollView);
        linkNowLayout = rootView.findViewById(R.id.layLinkNow);
        linkNowButton = (TextView) rootView.findViewById(R.id.btnLinkNow);
        linkNowButton.setOnClickListener(this);
        linkNowLayout.setOnClickListener(this);
        linkAccountMessage = (TextView) rootView.findViewById(R.id.textViewMsgLinkAccount);
        minimizeButton = (ImageView) rootView.findViewById(R.id.imgMinimiz);
        minimizeButton.setOnClickListener(this);
        profileImage = (CircleImageView) rootView.findViewById(R.id.imgProfile);
        minimizeLayoutMeetup = (ImageView) rootView.findViewById(R.id.imgLinkIcon);
    }

    @Override
    public void setMenuVisibility(boolean menuVisible) {
        // Each time the page becomes menu-visible it may show the expiry dialog and logs a Meetup
        // view event; without a context neither happens.
        if (menuVisible && context != null) {
            showExpireDialog();
            DialogUtils.trackEvent(context.getResources().getString(R.string.view_meetup_card));
        }
        super.setMenuVisibility(menuVisible);
    }

    /**
     * Rebuilds all visible state from profileUser, isOwnProfile and linkStatus, so it can be
     * called again after any of them changes.
     */
    private void refreshProfile() {
        linkNowButton.setOnClickListener(this);
        linkNowLayout.setOnClickListener(this);
        nameText.setText(profileUser.getName());

        if (!isOwnProfile) {

            // Avatar for another user: zip flag off with pictures loads the first picture; zip and
            // favorites on loads an empty URI with private-image options; zip on and favorites off
            // uses the Meetup profile's end time as the image URI; anything else loads an empty
            // URI.
            if (profileUser.getSettingsFlags() != null && !profileUser.getSettingsFlags().isShowZip() && profileUser.getPictures() != null && profileUser.getPictures().size() > 0) {
                imageLoader.displayImage("https://cdn.images.example/appimage/userpics/" + profileUser.getPictures().get(0), profileImage,
                        DialogUtils.userImageOptions());
            } else if (profileUser.getSettingsFlags() != null && profileUser.getSettingsFlags().isShowZip() && profileUser.getSettingsFlags().isShowFavorites()) {
                imageLoader.displayImage("", profileImage,
                        DialogUtils.privateImageOptions());
            } else if (profileUser.getSettingsFlags() != null && profileUser.getSettingsFlags().isShowZip() && !profileUser.getSettingsFlags().isShowFavorites()) {
                imageLoader.displayImage(profileUser.getMeetupProfile().getEndTime(), profileImage,
                        DialogUtils.userImageOptions());
            } else {
                imageLoader.displayImage("", profileImage,
                        DialogUtils.userImageOptions());
            }

            // Example: zip = true, favorites = false gives the content panel; zip = true,
            // favorites = true gives the no-account panel with all link controls hidden; null
            // flags or zip off give the plain no-account message.
            if(profileUser.getSettingsFlags() != null && profileUser.getSettingsFlags().isShowZip() && !profileUser.getSettingsFlags().isShowFavorites()){
                showProfileContent();
                bindMeetupProfile(profileUser.getMeetupProfile());
            } else if (profileUser.getSettingsFlags() != null && profileUser.getSettingsFlags().isShowZip() && profileUser.getSettingsFlags().isShowFavorites()){
                showNoAccountLayout();
                linkNowButton.setVisibility(View.GONE);
                linkNowLayout.setVisibility(View.GONE);
                minimizeLayoutMeetup.setVisibility(View.GONE);
                linkNowButton.setText(getResources().getString(R.string.search_user_request_public));
                linkAccountMessage.setText(getResources().getString(R.string.msg_search_user_request_public,
                        profileUser.getName(), getResources().getString(R.string.text_meetup)));
            } else {
                showNoAccountLayout();
                linkNowLayout.setVisibility(View.GONE);
                linkNowButton.setVisibility(View.GONE);
                linkAccountMessage.setText(getResources().getString(R.string.msg_search_user_no_account_linked,
                        profileUser.getName(), getResources().getString(R.string.text_meetup)));
            }

        }else{

            // Same avatar choice as above, keyed on linkStatus instead of the viewed user's flags.
            if (linkStatus != null && !linkStatus.isShowZip() && profileUser.getPictures() != null && profileUser.getPictures().size() > 0) {
                imageLoader.displayImage("https://cdn.images.example/appimage/userpics/" + profileUser.getPictures().get(0), profileImage,
                        DialogUtils.userImageOptions());
            } else if (linkStatus != null && linkStatus.isShowZip() && linkStatus.isShowFavorites()) {
                imageLoader.displayImage("", profileImage,
                        DialogUtils.privateImageOptions());
            } else if (linkStatus != null && linkStatus.isShowZip() && !linkStatus.isShowFavorites()){
                imageLoader.displayImage(profileUser.getMeetupProfile().getEndTime(), profileImage,
                           DialogUtils.userImageOptions());
            } else {
                imageLoader.displayImage("", profileImage,
                        DialogUtils.userImageOptions());
            }

            // Own profile: zip on with favorites off shows the Meetup details; both on offers the
            // settings route through the link button; any other state invites linking.
            if (linkStatus != null && linkStatus.isShowZip() && !linkStatus.isShowFavorites()) {
                showProfileContent();
                bindMeetupProfile(profileUser.getMeetupProfile());
            } else if (linkStatus.isShowZip() && linkStatus.isShowFavorites()) {
                showNoAccountLayout();
                linkNowButton.setVisibility(View.VISIBLE);
                linkNowLayout.setVisibility(View.VISIBLE);
                // The imgLinkIcon view is hidden only in this branch and only the other-user
                // branch above touches it, so it stays hidden after later refreshes in the same
                // view.
                minimizeLayoutMeetup.setVisibility(View.GONE);
                linkAccountMessage.setText(getResources().getString(
                        R.string.msg_logged_user_request_public,
                        getResources().getString(R.string.text_meetup)));
                linkNowButton.setText(getResources().getString(R.string.logged_user_request_public));
            } else {
                showNoAccountLayout();
                linkNowLayout.setVisibility(View.VISIBLE);
                linkNowButton.setVisibility(View.VISIBLE);
                linkAccountMessage.setText(getResources().getString(R.string.msg_user_unlinked_profile,
                        getResources().getString(R.string.text_meetup)));
                linkNowButton.setText(getResources()
                        .getString(R.string.action_link_now, getResources().getString(R.string.text_meetup)));
            }

        }

    }

    /**
     * Copies each non-empty Event field into its text view; the name keeps the user's name when
     * location is empty, while the other three views are hidden when their field is null or empty.
     */
    private void bindMeetupProfile(final Event meetupProfile) {

        if (meetupProfile.getLocation() != null && meetupProfile.getLocation().length() > 0) {
            nameText.setText(meetupProfile.getLocation());
        }

        if (meetupProfile.getOrganizer() != null && meetupProfile.getOrganizer().length() > 0) {
            liveText.setText(meetupProfile.getOrganizer());
            liveText.setVisibility(View.VISIBLE);
        } else {
            liveText.setVisibility(View.GONE);
        }

        if (meetupProfile.getPrice() != null && meetupProfile.getPrice().length() > 0) {
            bioText.setText(meetupProfile.getPrice());
            bioText.setVisibility(View.VISIBLE);
        } else {
            bioText.setVisibility(View.GONE);
        }

        if (meetupProfile.getUrl() != null && meetupProfile.getUrl().length() > 0) {
            countryText.setText(meetupProfile.getUrl());
            countryText.setVisibility(View.VISIBLE);
        } else countryText.setVisibility(View.GONE);

    }

    /**
     * This and showProfileContent keep exactly one of the two panels visible.
     */
    private void showNoAccountLayout(){

        noAccountLayout.setVisibility(View.VISIBLE);
        contentScroll.setVisibility(View.GONE);
    }

    private void showProfileContent(){

        noAccountLayout.setVisibility(View.GONE);
        contentScroll.setVisibility(View.VISIBLE);
    }



    @Override
    public void onActivityCreated(final Bundle savedInstanceState) { super.onActivityCreated(savedInstanceState); }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {

            // The cast assumes the parent fragment is a ProfilePagerFragment; any other parent
            // throws ClassCastException.
            case R.id.imgMinimiz:
                ((ProfilePagerFragment)getParentFragment()).toggleMaxScreen();
                break;

            case R.id.btnLinkNow:
            case R.id.layLinkNow:
                // Own profile with zip off starts the connect flow (166); own profile with zip and
                // favorites on opens SettingsFragment when hosted by MainActivity; another user's
                // card shows a toast; own profile with zip on and favorites off does nothing.
                if (isOwnProfile && linkStatus != null && !linkStatus.isShowZip()) {
                    startConnectActivity("intent_request_code", 166);
                }else if (isOwnProfile && linkStatus != null && linkStatus.isShowZip() && linkStatus.isShowFavorites()){
                    if(context instanceof MainActivity){
                        ((MainActivity)context).replaceFragment(SettingsFragment.class, true,null);
                    }
                }else if (!isOwnProfile){
                    DialogUtils.showToast(context, getResources().getString(R.string.search_user_request_public));
                }
                break;
        }

    }

    /**
     * Passes the request code only as an extra under requestKey and launches with plain
     * startActivity.
     */
    private void startConnectActivity(String requestKey, int requestCode) {

        Intent meetupIntent = new Intent(context, SocialConnectActivity.class);
        meetupIntent.putExtra(requestKey, requestCode);
        startActivity(meetupIntent);
    }

    @Override
    public void onResume() {
        super.onResume();
        reloadUser();
    }

    /**
     * Runs on the own profile only, and redraws only when the stored zip flag is on.
     */
    private void reloadUser() {
        if (isOwnProfile) {
            linkStatus = AppPrefs.getSocialSettings();
            if (linkStatus.isShowZip()) {
                profileUser = AppPrefs.getUser();
                refreshProfile();
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Drops the view tree and dialog references; the next onCreateView inflates and binds
        // afresh.
        DialogUtils.recycleView(rootView);
        loadingDialog = null;
        rootView = null;
        System.gc();
        Runtime.getRuntime().gc();
    }

    private void showExpireDialog() {
        // Requires the own profile and a Meetup profile whose isTokenExpired() is true; no settings flag
        // is checked here. Confirming starts the connect flow with 166.
        if (!expireDialogShown && isOwnProfile  && profileUser.getMeetupProfile() != null
                && profileUser.getMeetupProfile().isTokenExpired() ) {
            // The flag is set before the dialog opens, so repeated visibility changes cannot stack
            // dialogs.
            expireDialogShown = true;
            DialogUtils.showConfirmDialog(context,
                    getResources().getString(R.string.meetup_expire_msg),
                    getResources().getString(R.string.expire_dialog_ok),
                    getResources().getString(R.string.expire_dialog_dont_allow),
                    new ConfirmListener() {
                        @Override
                        public void onConfirm(final DialogInterface dialog) {
                            dialog.dismiss();
                            startConnectActivity("intent_request_code", 166);
                        }

                        @Override
                        public void onCancel(DialogInterface dialog) {
                            dialog.dismiss();
                        }
                    });
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result for 166 with data reloads the user and redraws; linkStatus is not
        // reloaded here.
        if (resultCode == Activity.RESULT_OK && requestCode == 166 && data != null) {
            profileUser = AppPrefs.getUser();
            refreshProfile();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // On the own profile, user and settings are reloaded and redrawn on every start, before
        // onResume may redraw again.
        if (isOwnProfile) {
            profileUser = AppPrefs.getUser();
            linkStatus = AppPrefs.getSocialSettings();
            refreshProfile();
        }
    }
}
