/*
 * Shows a user's Twitter card inside a profile pager, either as the full profile (name, handle,
 * bio, location, URL, follow counts and a tweet list) or as a panel explaining that nothing can be
 * shown. onCreateView reads the fragment arguments to choose between the logged user's own profile
 * and another user's, binds the views, then calls showProfile. showProfile picks the header image
 * and panel from link and privacy flags: for the own profile these come from the stored social
 * settings, and for another user from that user's own flags. For the own profile, onStart,
 * onResume and onActivityResult reload the stored user and render again. The link-now controls
 * send the owner to the connect screen or to settings, and the minimize icon asks the parent pager
 * to toggle full screen.
 */
package com.talvirex.takenmate.profile;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.StyleSpan;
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
import com.talvirex.takenmate.adapters.TwitterTweetsAdapter;
import com.talvirex.takenmate.fragments.ActionBarFragment;
import com.talvirex.takenmate.fragments2.SettingsFragment;
import com.talvirex.takenmate.listeners.ConfirmListener;
import com.talvirex.takenmate.modules.ProductInfo;
import com.talvirex.takenmate.modules.MediaCollection;
import com.talvirex.takenmate.modules.SettingsFlags;
import com.talvirex.takenmate.modules.User;
import com.talvirex.takenmate.utils.AppPrefs;
import com.talvirex.takenmate.utils.DialogUtils;
import com.talvirex.takenmate.widget.CircleImageView;
import com.facebook.appevents.AppEventsLogger;
import com.takenmatellc.takenmate.R;

import java.util.List;

public class TwitterProfileFragment extends ActionBarFragment implements View.OnClickListener {
    CircleImageView profileImage;
    View rootView;
    Bundle arguments;
    Context context;
    Dialog loadingDialog;
    ImageView minimizeIcon;
    /**
     * True unless the arguments mark this as a searched user; it decides which flag source
     * showProfile, onClick and the refresh paths use.
     */
    boolean isOwnProfile;
    User profileUser;
    User loggedUser;
    /**
     * Filled only for the own profile, from AppPrefs, and reloaded on each onStart and onResume;
     * it stays null when another user is shown.
     */
    SettingsFlags loggedAccount;
    String facebookId;
    TwitterTweetsAdapter cardAdapter;

    private RecyclerView recyclerView;
    private TextView userNameText, userIdText, userSloganText, userLocationText, userLinkText;
    private TextView followingText, followersText;
    View backgroundView, greyView;
    LinearLayout minimizeContainer;
    RelativeLayout mainLayout;
    ImageLoader imageLoader;
    ImageView linkIcon;
    private TextView linkAccountMessage;
    LinearLayout noAccountLayout;
    ScrollView scrollView;
    TextView linkNowButton;
    View linkNowLayout;
    /**
     * Set on the first expiry prompt and never cleared, so the prompt appears at most once per
     * fragment instance.
     */
    boolean expireDialogShown;

    ImageView linkedinIcon, linkedinText;
    AppEventsLogger eventsLogger;
    /**
     * Comes from the "max_screen" argument and picks between the minimize and maximize styling at
     * the end of showProfile.
     */
    boolean maxScreen = false;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The hosting activity is kept as the context for resources, image loading, dialogs and
        // intents; it is null if the fragment is not yet attached.
        context = getActivity();
        loggedUser = AppPrefs.getUser();
        eventsLogger = AppEventsLogger.newLogger(context);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_twitter_profile, container, false);
        // A new progress dialog is built on each view creation and is dropped again in
        // onDestroyView.
        loadingDialog = DialogUtils.createProgressDialog(context, "", context.getResources().getString(R.string.alert_please_wait), false);
        imageLoader = ImageLoader.getInstance();
        // Views are bound and filled only with a context, an attached fragment and arguments;
        // otherwise the inflated layout is returned with none of its fields set.
        if (context != null && isAdded() && (getArguments() != null)) {
            findViews(rootView);
            arguments = getArguments();
            // A true "intent_no_action" flag strips all padding from the main layout; a missing
            // key or false leaves the layout's own padding.
            if (arguments.containsKey("intent_no_action") && arguments.getBoolean("intent_no_action")) {
                mainLayout.setPadding(0, 0, 0, 0);
            }
            if (arguments.containsKey("intent_to_fb_id")) {
                facebookId = arguments.getString("intent_to_fb_id");
            }
            // Example: arguments holding intent_search_user=true give isOwnProfile=false and leave
            // loggedAccount null; any other value, or no key, means the own profile and loads the
            // stored settings.
            if ((arguments.containsKey("intent_search_user") && arguments.getBoolean("intent_search_user"))) {
                isOwnProfile = false;
            } else {
                isOwnProfile = true;
                loggedAccount = AppPrefs.getSocialSettings();
            }
            // Without an "intent_user" parcel, the logged user captured in onCreate is shown.
            if (arguments.containsKey("intent_user")) {
                profileUser = arguments.getParcelable("intent_user");
            } else {
                profileUser = loggedUser;
            }
            if (arguments.containsKey("max_screen")) {
                maxScreen = arguments.getBoolean("max_screen");
            }
            // Needs findViews to have run, since it writes to every bound view.
            showProfile();

        }
        return rootView;
    }

    /**
     * Can run many times, since each branch resets the image, visibility, message and button text
     * it depends on; profileUser must be non-null.
     */
    private void showProfile() {
        linkNowButton.setOnClickListener(this);
        linkNowLayout.setOnClickListener(this);
        userNameText.setText(profileUser.getName());
        if (!isOwnProfile) {
            // Image cases for another user: unlinked with at least one picture shows the first app
            // picture; linked and private uses the private placeholder; linked and public loads
            // the Twitter image URL; all else, including null flags, loads an empty URI with the
            // placeholder options.
            if (profileUser.getSettingsFlags() != null && !profileUser.getSettingsFlags().isTwitterLinked() && profileUser.getPictures() != null && profileUser.getPictures().size() > 0) {
                imageLoader.displayImage("https://cdn.example/appimage/userpics/" + profileUser.getPictures().get(0), profileImage, DialogUtils.placeholderImageOptions());
            } else if (profileUser.getSettingsFlags() != null && profileUser.getSettingsFlags().isTwitterLinked() && profileUser.getSettingsFlags().isTwitterPrivate()) {
                imageLoader.displayImage("", profileImage, DialogUtils.privateImageOptions());
            } else if (profileUser.getSettingsFlags() != null && profileUser.getSettingsFlags().isTwitterLinked() && !profileUser.getSettingsFlags().isTwitterPrivate()) {
                imageLoader.displayImage(profileUser.getTwitterProfile().getProfileImageUrl(), profileImage, DialogUtils.placeholderImageOptions());
            } else {
                imageLoader.displayImage("", profileImage, DialogUtils.placeholderImageOptions());
            }
            // Only a linked, public account shows the profile content; a private or missing link
            // shows the no-account panel instead.
            if (profileUser.getSettingsFlags() != null && profileUser.getSettingsFlags().isTwitterLinked() && !profileUser.getSettingsFlags().isTwitterPrivate()) {
                showProfileContent();
                showTwitterProfile(profileUser.getTwitterProfile());
            } else if (profileUser.getSettingsFlags() != null && profileUser.getSettingsFlags().isTwitterLinked() && profileUser.getSettingsFlags().isTwitterPrivate()) {
                // A visitor can't make another user's account public, so the link controls and
                // link icon are hidden and the message names the user and Twitter.
                showNoAccountLayout();
                linkNowButton.setVisibility(View.GONE);
                linkNowLayout.setVisibility(View.GONE);
                linkIcon.setVisibility(View.GONE);

                linkNowButton.setText(getResources().getString(R.string.search_user_request_public));
                linkAccountMessage.setText(getResources().getString(R.string.msg_search_user_request_public, profileUser.getName(), getResources().getString(R.string.text_twitter)));
            } else {
                // With null flags or no link, the link controls are hidden but the link icon keeps
                // its layout visibility.
                showNoAccountLayout();
                linkNowButton.setVisibility(View.GONE);
                linkNowLayout.setVisibility(View.GONE);
                linkAccountMessage.setText(getResources().getString(R.string.msg_search_user_no_account_linked, profileUser.getName(), getResources().getString(R.string.text_twitter)));
            }
        } else {
            // The own profile uses loggedAccount flags rather than profileUser's flags, with the
            // same four image cases as above.
            if (loggedAccount != null && !loggedAccount.isTwitterLinked() && profileUser.getPictures() != null && profileUser.getPictures().size() > 0) {
                imageLoader.displayImage("https://cdn.example/appimage/userpics/" + profileUser.getPictures().get(0), profileImage, DialogUtils.placeholderImageOptions());
            } else if (loggedAccount != null && loggedAccount.isTwitterLinked() && loggedAccount.isTwitterPrivate()) {
                imageLoader.displayImage("", profileImage, DialogUtils.privateImageOptions());
            } else if (loggedAccount != null && loggedAccount.isTwitterLinked() && !loggedAccount.isTwitterPrivate()) {
                imageLoader.displayImage(profileUser.getTwitterProfile().getProfileImageUrl(), profileImage, DialogUtils.placeholderImageOptions());
            } else {
                imageLoader.displayImage("", profileImage, DialogUtils.placeholderImageOptions());
            }

            if (loggedAccount != null && loggedAccount.isTwitterLinked() && !loggedAccount.isTwitterPrivate()) {
                showProfileContent();
                showTwitterProfile(profileUser.getTwitterProfile());
            } else if (loggedAccount.isTwitterLinked() && loggedAccount.isTwitterPrivate()) {
                showNoAccountLayout();
                linkNowButton.setVisibility(View.VISIBLE);
                linkNowLayout.setVisibility(View.VISIBLE);
                linkAccountMessage.setText(context.getResources().getString(R.string.msg_logged_user_request_public, context.getResources().getString(R.string.text_twitter)));
                linkNowButton.setText(context.getResources().getString(R.string.logged_user_request_public));
            } else {
                // Unlinked: the button offers to link Twitter now, and onClick opens the connect
                // activity with code 114.
                showNoAccountLayout();
                linkNowButton.setVisibility(View.VISIBLE);
                linkNowLayout.setVisibility(View.VISIBLE);
                linkAccountMessage.setText(context.getResources().getString(R.string.msg_user_unlinked_profile, context.getResources().getString(R.string.text_twitter)));
                linkNowButton.setText(context.getResources().getString(R.string.action_link_now, context.getResources().getString(R.string.text_twitter)));
            }
        }
        // Full screen gets a flat Twitter-coloured bar with a minimize icon; otherwise a rounded
        // Twitter background with a maximize icon.
        if (maxScreen) {
            minimizeContainer.setBackgroundColor(ContextCompat.getColor(context, R.color.twitter_bg));
            minimizeIcon.setImageResource(R.drawable.profile_minimize_icon);
        } else {
            // View.setBackground exists only from API 16, so older devices fall back to
            // setBackgroundDrawable.
            if (android.os.Build.VERSION.SDK_INT < 16) {
                minimizeContainer.setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.rounded_corner_fill_twitter));
            } else {
                minimizeContainer.setBackground(ContextCompat.getDrawable(context, R.drawable.rounded_corner_fill_twitter));
            }
            minimizeIcon.setImageResource(R.drawable.maximize_icon);
        }
    }

    private void showTwitterProfile(ProductInfo profile) {
        // Name and handle are overwritten only when Twitter provides them, so the app name set in
        // showProfile stays as a fallback.
        if (profile.getName() != null && profile.getName().length() > 0) {
            userNameText.setText(profile.getName());
        }
        if (profile.getScreenName() != null && !TextUtils.isEmpty(profile.getScreenName())) {
            // The handle gets an "@" prefix, so screen name "abc" shows as "@abc".
            userIdText.setText("@" + profile.getScreenName());
        }
        // Bio, location and URL rows are each hidden when empty or null, so no blank lines are
        // left.
        if (profile.getDescription() != null && !TextUtils.isEmpty(profile.getDescription())) {
            userSloganText.setText(profile.getDescription());
            userSloganText.setVisibility(View.VISIBLE);
        } else {
            userSloganText.setVisibility(View.GONE);
        }
        if (profile.getLocation() != null && !TextUtils.isEmpty(profile.getLocation())) {
            userLocationText.setText(profile.getLocation());
            userLocationText.setVisibility(View.VISIBLE);
        } else {
            userLocationText.setVisibility(View.GONE);
        }
        if (profile.getUrl() != null && !TextUtils.isEmpty(profile.getUrl())) {
            userLinkText.setText(profile.getUrl());
            userLinkText.setVisibility(View.VISIBLE);
        } else {
            userLinkText.setVisibility(View.GONE);
        }
        // Example: friendsCount 120 gives "120", a space and the following label, with bold
        // applied to characters 0 to 3, so only the number is bold.
        String followingCount = "" + profile.getFriendsCount();
        SpannableString followingSpanStr = new SpannableString(followingCount + " " + context.getResources().getString(R.string.following));
        followingSpanStr.setSpan(new StyleSpan(Typeface.BOLD), 0, followingCount.length(), 33);
        followingText.setText(followingSpanStr);
        String followerCount = "" + profile.getFollowersCount();
        SpannableString followerSpanStr = new SpannableString(followerCount + " " + context.getResources().getString(R.string.followers));
        followerSpanStr.setSpan(new StyleSpan(Typeface.BOLD), 0, followerCount.length(), 33);
        followersText.setText(followerSpanStr);
        // The tweets and the same name, handle and image feed each row of the tweet list.
        setupCards(profile.getTweets(), profile.getName(), profile.getScreenName(), profile.getProfileImageUrl());
    }

    /**
     * The no-account panel and the profile scroll view are shown one at a time; each helper hides
     * the other.
     */
    private void showNoAccountLayout() {
        noAccountLayout.setVisibility(View.VISIBLE);
        scrollView.setVisibility(View.GONE);
    }

    private void showProfileContent() {
        noAccountLayout.setVisibility(View.GONE);
        scrollView.setVisibility(View.VISIBLE);
    }

    /**
     * Binds every view once per created view; the link-now listeners set here are set again on
     * each showProfile call.
     */
    private void findViews(View rootView) {
        minimizeContainer = (LinearLayout) rootView.findViewById(R.id.viewMinimize);
        mainLayout = (RelativeLayout) rootView.findViewById(R.id.relMainLay);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);
        userNameText = (TextView) rootView.findViewById(R.id.txtUserName);
        userIdText = (TextView) rootView.findViewById(R.id.txtUserId);
        userSloganText = (TextView) rootView.findViewById(R.id.txtUserSlogan);
        userLocationText = (TextView) rootView.findViewById(R.id.txtUserLoc);
        userLinkText = (TextView) rootView.findViewById(R.id.txtUserLink);
        followingText = (TextView) rootView.findViewById(R.id.txtFollowing);
        followersText = (TextView) rootView.findViewById(R.id.txtFollower);
        backgroundView = rootView.findViewById(R.id.viewBg);
        greyView = rootView.findViewById(R.id.grey_view);
        linkedinIcon = (ImageView) rootView.findViewById(R.id.imgLinkdinIcon);
        linkedinText = (ImageView) rootView.findViewById(R.id.imgLinkdinText);
        linkIcon = (ImageView) rootView.findViewById(R.id.imgLinkIcon);
        noAccountLayout = (LinearLayout) rootView.findViewById(R.id.linearNoAccountLinked);
        // The scroll view's id is taken from the Facebook SDK's R class rather than the app's R
        // class.
        scrollView = (ScrollView) rootView.findViewById(com.facebook.R.id.scrollView);
        linkNowLayout = rootView.findViewById(R.id.layLinkNow);
        linkNowButton = (TextView) rootView.findViewById(R.id.btnLinkNow);
        linkNowButton.setOnClickListener(this);
        linkNowLayout.setOnClickListener(this);
        linkAccountMessage = (TextView) rootView.findViewById(R.id.textViewMsgLinkAccount);
        minimizeIcon = (ImageView) rootView.findViewById(R.id.imgMinimiz);
        minimizeIcon.setOnClickListener(this);
        profileImage = (CircleImageView) rootView.findViewById(R.id.imgProfile);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onClick(View view) {
        // The link button and its surrounding layout share one handler, so a tap on either acts
        // the same.
        switch (view.getId()) {
            case R.id.btnLinkNow:
            case R.id.layLinkNow:
                // The owner with no link goes to the connect screen; the owner with a private link
                // goes to settings, only when hosted by MainActivity; a visitor gets a toast; any
                // other state does nothing.
                if (isOwnProfile && loggedAccount != null && !loggedAccount.isTwitterLinked()) {
                    openConnectActivity("intent_request_code", 114);
                } else if (isOwnProfile && loggedAccount != null && loggedAccount.isTwitterLinked() && loggedAccount.isTwitterPrivate()) {
                    if (context instanceof MainActivity) {
                        ((MainActivity) context).replaceFragment(SettingsFragment.class, true, null);
                    }
                } else if (!isOwnProfile) {
                    DialogUtils.showToast(context, context.getResources().getString(R.string.search_user_request_public));
                }
                break;
            case R.id.imgMinimiz:
                // The cast assumes the parent is a ProfilePagerFragment; with no parent fragment
                // the tap is ignored.
                ProfilePagerFragment parentFragment = (ProfilePagerFragment) getParentFragment();
                if (parentFragment != null) {
                    parentFragment.toggleMaxScreen();
                }
                break;
        }
    }

    /**
     * The request code travels as an intent extra under the given key, and the activity is started
     * with startActivity.
     */
    private void openConnectActivity(String key, int requestCode) {
        Intent intent = new Intent(context, SocialConnectActivity.class);
        intent.putExtra(key, requestCode);
        startActivity(intent);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs after onStart, so a linked own profile is rendered twice when the fragment comes
        // back into view.
        refreshLoggedUser();
    }

    private void refreshLoggedUser() {
        if (isOwnProfile) {
            loggedAccount = AppPrefs.getSocialSettings();
            // Only a linked account triggers a re-render; an unlinked one keeps whatever panel was
            // already shown.
            if (loggedAccount.isTwitterLinked()) {
                profileUser = AppPrefs.getUser();
                showProfile();

            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the view tree and drops the dialog and root view references, then requests
        // garbage collection.
        DialogUtils.recycleView(rootView);
        loadingDialog = null;
        rootView = null;
        System.gc();
        Runtime.getRuntime().gc();

    }

    private void setupCards(List<MediaCollection> data, String userName, String userId, String userPic) {

        // A new adapter replaces the previous one on each render, so the list always matches the
        // latest profileUser tweets.
        cardAdapter = new TwitterTweetsAdapter(context, data, userName, userId, userPic);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(cardAdapter);
        // After the list is attached, the scroll view jumps back to the top so the header is
        // visible rather than the tweets.
        scrollView.scrollTo(1, 1);
        scrollView.fullScroll(ScrollView.FOCUS_UP);

    }

    @Override
    public void setMenuVisibility(boolean visible) {
        if (visible) {
            if (scrollView != null) {
                scrollView.scrollTo(1, 1);
                scrollView.fullScroll(ScrollView.FOCUS_UP);
            }

            // The context check skips the prompt and tracking when the page becomes visible before
            // onCreate has run.
            if (context != null) {
                showExpireDialog();
                DialogUtils.trackEvent(context.getResources().getString(R.string.view_twitter_card));
            }
        }
        super.setMenuVisibility(visible);
    }

    // Asks the owner once to reconnect when the linked Twitter profile has expired.
    private void showExpireDialog() {
        // Only the owner is prompted, only when a Twitter profile exists and its token is expired,
        // and only on the first visible call.
        if (!expireDialogShown && isOwnProfile && profileUser.getTwitterProfile() != null && profileUser.getTwitterProfile().isTokenExpired()) {
            expireDialogShown = true;
            DialogUtils.showConfirmDialog(context, context.getResources().getString(R.string.twitter_expire_msg),
                    context.getResources().getString(R.string.expire_dialog_ok),
                    context.getResources().getString(R.string.expire_dialog_dont_allow),
                    new ConfirmListener() {
                        @Override
                        public void onConfirm(DialogInterface dialog) {
                            dialog.dismiss();
                            // Confirming uses the same connect screen and code 114 as the link-now
                            // button.
                            openConnectActivity("intent_request_code", 114);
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
        // Only a successful result for code 114 with a non-null data intent reloads the stored
        // user and renders again.
        if (resultCode == Activity.RESULT_OK && requestCode == 114) {
            if (data != null) {
                profileUser = AppPrefs.getUser();
                showProfile();

            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Each start reloads the stored user and settings for the own profile, so changes made on
        // other screens are shown; another user's profile is left as loaded.
        if (isOwnProfile) {
            profileUser = AppPrefs.getUser();
            loggedAccount = AppPrefs.getSocialSettings();
            showProfile();
        }
    }
}
