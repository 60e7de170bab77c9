/*
 * Shows one person's LinkedIn card inside a profile pager, as either the linked profile's details
 * or a panel saying no account is linked. onCreateView reads the fragment arguments into
 * isOwnProfile, profileUser and maximized, and bindViews must run before refreshProfile, which
 * redraws everything from those fields. For another user the panel depends on the viewed user's
 * own SettingsFlags; for the logged-in user it depends on the stored social settings held in
 * linkStatus. onStart, onResume and a successful connect result with request code 101 reload the
 * user from AppPrefs and redraw. The link button and the expired-token dialog route into
 * SocialConnectActivity, SettingsFragment or a toast, depending on the same two flags.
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
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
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
import com.talvirex.takenmate.adapters.CompanyListAdapter;
import com.talvirex.takenmate.fragments.ActionBarFragment;
import com.talvirex.takenmate.listeners.ConfirmListener;
import com.talvirex.takenmate.modules.Article;
import com.talvirex.takenmate.modules.ProfileInfo;
import com.talvirex.takenmate.modules.User;
import com.talvirex.takenmate.modules.SettingsFlags;
import com.talvirex.takenmate.fragments2.SettingsFragment;
import com.talvirex.takenmate.utils.AppPrefs;
import com.talvirex.takenmate.utils.DialogUtils;
import com.talvirex.takenmate.widget.CircleImageView;
import com.facebook.appevents.AppEventsLogger;
import com.takenmatellc.takenmate.R;

import java.util.List;

/**
 * Acts as its own click listener for the minimize icon, the link button and the link layout; all
 * three are dispatched by view id in onClick.
 */
public class LinkedInProfileFragment extends ActionBarFragment implements View.OnClickListener {

    final String TAG = LinkedInProfileFragment.class.getName();
    CircleImageView profileImage;
    TextView linkNowButton;
    RelativeLayout mainLayout;
    ImageView minimizeButton;
    ImageView linkedinIcon;
    ImageView linkedinText;
    ImageView linkIcon;
    View backgroundView;
    View linkNowLayout;
    View greyView;
    LinearLayout noAccountLayout;
    ScrollView contentScroll;
    private TextView userNameText;
    private TextView cityText;
    private TextView messageText;
    private TextView schoolText;
    private TextView jobTitleText;
    private TextView experienceText;
    private TextView linkAccountMessage;
    /**
     * User being displayed: the parcelable from the arguments, or the logged-in user, later
     * replaced by a fresh AppPrefs copy on the own profile.
     */
    User profileUser;
    User loggedInUser;
    /**
     * Stored social settings, loaded only on the own profile; for another user it stays null and
     * that user's own flags are read instead.
     */
    SettingsFlags linkStatus;
    CompanyListAdapter adapter;
    private RecyclerView recyclerView;
    /**
     * Card size passed in as "max_screen"; it picks the header styling and is also handed to the
     * company list adapter.
     */
    boolean maximized = false;
    boolean isOwnProfile;
    /**
     * Set once the token-expiry dialog has been shown, so later visibility changes in the same
     * fragment instance never show it again.
     */
    boolean expireDialogShown = false;
    LinearLayout minimizeLayout;

    AppEventsLogger eventLogger;
    Context context;

    View rootView;
    Dialog loadingDialog;
    Bundle arguments;
    String facebookId;

    ImageLoader imageLoader;


    /**
     * The activity context and logged-in user captured here are used by every later step;
     * onCreateView binds nothing when the context is null.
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
        rootView = inflater.inflate(R.layout.fragment_linkdin_profile, container, false);
        loadingDialog = DialogUtils.createProgressDialog(context, "",
                this.getResources().getString(R.string.alert_please_wait), false);

        imageLoader = ImageLoader.getInstance();

        // Without a context, an attached fragment and arguments, the layout is returned exactly as
        // inflated and no view field is bound.
        if (context != null && isAdded()) {
            if (getArguments() != null) {
                bindViews(rootView);
                arguments = getArguments();

                // "intent_no_action" set to true strips all padding from the main layout.
                if (arguments.containsKey("intent_no_action") && arguments.getBoolean("intent_no_action")) {
                    mainLayout.setPadding(0, 0, 0, 0);
                }
                if (arguments.containsKey("intent_to_fb_id")) {
                    facebookId = arguments.getString("intent_to_fb_id");
                }
                // Only a true "intent_search_user" marks the card as someone else's; a missing or
                // false value means the own profile, which alone loads linkStatus.
                if (arguments.containsKey("intent_search_user") && arguments.getBoolean("intent_search_user")) {
                    isOwnProfile = false;
                } else {
                    isOwnProfile = true;
                    linkStatus = AppPrefs.getSocialSettings();
                }
                // Without an "intent_user" parcelable the card shows the logged-in user read in
                // onCreate.
                if (arguments.containsKey("intent_user")) {
                    profileUser = arguments.getParcelable("intent_user");
                } else {
                    profileUser = loggedInUser;
                }
                // A missing "max_screen" leaves maximized at its default of false.
                if (arguments.containsKey("max_screen")) {
                    maximized = arguments.getBoolean("max_screen");

                }
                refreshProfile();
            }

        }
        return rootView;
    }

    /**
     * Binds every view field and registers the click listeners; refreshProfile dereferences these
     * fields, so this must run first.
     */
    private void bindViews(View rootView) {
        minimizeLayout = (LinearLayout) rootView.findViewById(R.id.viewMinimize);
        mainLayout = (RelativeLayout) rootView.findViewById(R.id.relMainLay);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);
        messageText = (TextView) rootView.findViewById(R.id.txtMessage);
        userNameText = (TextView) rootView.findViewById(R.id.txtUserName);
        cityText = (TextView) rootView.findViewById(R.id.txtCityConn);
        experienceText = (TextView) rootView.findViewById(R.id.txtExperience);
        backgroundView = rootView.findViewById(R.id.viewBg);
        greyView = rootView.findViewById(R.id.grey_view);
        schoolText = (TextView) rootView.findViewById(R.id.txtSchool);
        jobTitleText = (TextView) rootView.findViewById(R.id.txtJobTitle);
        linkedinIcon = (ImageView) rootView.findViewById(R.id.imgLinkdinIcon);
        linkedinText = (ImageView) rootView.findViewById(R.id.imgLinkdinText);
        minimizeButton = (ImageView) rootView.findViewById(R.id.imgMinimiz);
        minimizeButton.setOnClickListener(this);
        profileImage = (CircleImageView) rootView.findViewById(R.id.imgProfile);
        noAccountLayout = (LinearLayout) rootView.findViewById(R.id.linearNoAccountLinked);
        // The scroll view id is resolved through the Facebook SDK's R class rather than the app's
        // own.
        contentScroll = (ScrollView) rootView.findViewById(com.facebook.R.id.scrollView);
        linkNowLayout = rootView.findViewById(R.id.layLinkNow);
        linkNowButton = (TextView) rootView.findViewById(R.id.btnLinkNow);
        linkNowButton.setOnClickListener(this);
        linkNowLayout.setOnClickListener(this);

        linkAccountMessage = (TextView) rootView.findViewById(R.id.textViewMsgLinkAccount);
        linkIcon = (ImageView) rootView.findViewById(R.id.imgLinkIcon);

    }

    /**
     * Rebuilds all visible state from profileUser, isOwnProfile, linkStatus and maximized, so it
     * can be called repeatedly after any of them changes.
     */
    private void refreshProfile() {
        linkNowButton.setOnClickListener(this);
        linkNowLayout.setOnClickListener(this);
        userNameText.setText(profileUser.getName());

        // A maximized card gets a flat LinkedIn colour and the minimize icon; a small card gets
        // the rounded drawable and the maximize icon.
        if (maximized) {

            minimizeLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.linkedin_bg));
            minimizeButton.setImageResource(R.drawable.profile_minimize_icon);

        } else {
            // Below API 16 View.setBackground does not exist, so the deprecated
            // setBackgroundDrawable is used there.
            if (Build.VERSION.SDK_INT < 16) {
                //noinspection deprecation
                minimizeLayout.setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.rounded_corner_fill_linkedin));

            } else {

                minimizeLayout.setBackground(ContextCompat.getDrawable(context,R.drawable.rounded_corner_fill_linkedin));

            }
            minimizeButton.setImageResource(R.drawable.maximize_icon);
        }
        // May be null; only the branches that read its fields check it first.
        Article linkedInProfile = profileUser.getLinkedInProfile();

        // Avatar for another user: nickname off with at least one picture loads the first picture;
        // nickname and following both on loads an empty URI with private-image options; nickname
        // on, following off and a LinkedIn profile present uses the Article body as the image URI;
        // anything else loads an empty URI with normal options.
        if (!isOwnProfile) {

            if (profileUser.getSettingsFlags() != null && !profileUser.getSettingsFlags().isShowNickname() && profileUser.getPictures() != null && profileUser.getPictures().size() > 0) {
                imageLoader.displayImage("https://cdn.images.example/appimage/userpics/" + profileUser.getPictures().get(0), profileImage,
                        DialogUtils.userImageOptions());
            } else if (profileUser.getSettingsFlags() != null && profileUser.getSettingsFlags().isShowNickname() && profileUser.getSettingsFlags().isShowFollowing()) {
                imageLoader.displayImage("", profileImage,
                        DialogUtils.privateImageOptions());
            } else if (linkedInProfile != null && profileUser.getSettingsFlags() != null && profileUser.getSettingsFlags().isShowNickname() && !profileUser.getSettingsFlags().isShowFollowing()) {
                imageLoader.displayImage(profileUser.getLinkedInProfile().getBody(), profileImage,
                        DialogUtils.userImageOptions());
            } else {
                imageLoader.displayImage("", profileImage,
                        DialogUtils.userImageOptions());
            }

            // Example: flags nickname = true and following = false with a LinkedIn profile present
            // gives the content panel; nickname = true and following = true gives the no-account
            // panel with every link control hidden.
            if (linkedInProfile != null && profileUser.getSettingsFlags() != null && profileUser.getSettingsFlags().isShowNickname() && !profileUser.getSettingsFlags().isShowFollowing()) {
                showProfileContent();
                bindLinkedInProfile(profileUser.getLinkedInProfile());
            } else if (profileUser.getSettingsFlags() != null && profileUser.getSettingsFlags().isShowNickname() && profileUser.getSettingsFlags().isShowFollowing()) {
                showNoAccountLayout();
                linkNowButton.setVisibility(View.GONE);
                linkNowLayout.setVisibility(View.GONE);
                linkIcon.setVisibility(View.GONE);
                linkNowButton.setText(getResources().getString(R.string.search_user_request_public));
                linkAccountMessage.setText(getResources().getString(R.string.msg_search_user_request_public, profileUser.getName(),
                        getResources().getString(R.string.text_linkedin)));
            } else {
                // Covers null flags, nickname off, or nickname on with no LinkedIn profile; the
                // viewer only sees that no account is linked.
                userNameText.setText(profileUser.getName());
                showNoAccountLayout();
                linkNowLayout.setVisibility(View.GONE);
                linkNowButton.setVisibility(View.GONE);
                linkAccountMessage.setText(getResources().getString(R.string.msg_search_user_no_account_linked, profileUser.getName(),
                        getResources().getString(R.string.text_linkedin)));
            }

        } else {

            // Same four-way avatar choice as for another user, but keyed on linkStatus instead of
            // the viewed user's flags.
            if (linkStatus != null && !linkStatus.isShowNickname() && profileUser.getPictures() != null && profileUser.getPictures().size() > 0) {
                imageLoader.displayImage("https://cdn.images.example/appimage/userpics/" + profileUser.getPictures().get(0), profileImage,
                        DialogUtils.userImageOptions());
            } else if (linkStatus != null && linkStatus.isShowNickname() && linkStatus.isShowFollowing()) {
                imageLoader.displayImage("", profileImage,
                        DialogUtils.privateImageOptions());
            } else if (linkedInProfile != null && linkStatus != null && linkStatus.isShowNickname() && !linkStatus.isShowFollowing()) {
                imageLoader.displayImage(profileUser.getLinkedInProfile().getBody(), profileImage,
                        DialogUtils.userImageOptions());
            } else {
                imageLoader.displayImage("", profileImage,
                        DialogUtils.userImageOptions());
            }

            // Nickname on with following off and a LinkedIn profile shows content. Both on offers the settings route
            // through the link button. Any other state invites linking, which onClick turns into
            // the connect flow.
            if (linkedInProfile != null && linkStatus != null && linkStatus.isShowNickname() && !linkStatus.isShowFollowing()) {
                showProfileContent();
                bindLinkedInProfile(profileUser.getLinkedInProfile());
            } else if (linkStatus.isShowNickname() && linkStatus.isShowFollowing()) {
                showNoAccountLayout();
                linkNowButton.setVisibility(View.VISIBLE);
                linkNowLayout.setVisibility(View.VISIBLE);
                // The link icon is hidden only here; the unlinked branch below never sets it
                // visible again, so it stays hidden after a later refresh in the same view.
                linkIcon.setVisibility(View.GONE);
                linkAccountMessage.setText(getResources().getString(
                        R.string.msg_logged_user_request_public,
                        getResources().getString(R.string.text_linkedin)));
                linkNowButton.setText(getResources().getString(R.string.logged_user_request_public));
            } else {
                userNameText.setText(profileUser.getName());
                showNoAccountLayout();
                linkNowLayout.setVisibility(View.VISIBLE);
                linkNowButton.setVisibility(View.VISIBLE);
                linkAccountMessage.setText(getResources().getString(R.string.msg_user_unlinked_profile,
                        getResources().getString(R.string.text_linkedin)));
                linkNowButton.setText(getResources()
                        .getString(R.string.action_link_now, getResources().getString(R.string.text_linkedin)));
            }

        }

    }

    /**
     * Fills the content panel from the Article, then builds the company list from its sections.
     */
    private void bindLinkedInProfile(final Article linkedInProfile) {

        // A non-empty category replaces the name; otherwise author and summary are joined by a
        // space with nulls treated as empty, e.g. author "X" and summary null gives "X ".
        if (linkedInProfile.getCategory() != null && linkedInProfile.getCategory().length() > 0)
            userNameText.setText(linkedInProfile.getCategory());
        else {
            String UserName = "";
            String fname = "";

            if (linkedInProfile.getAuthor() != null) { fname = linkedInProfile.getAuthor(); }
            if (linkedInProfile.getSummary() != null) { UserName = linkedInProfile.getSummary() ; }

            UserName = fname  +" " + UserName;
            userNameText.setText(UserName);
        }

        // A non-blank date becomes the job title and the first section supplies only the company;
        // without a date the first section supplies both title and company; with no sections these
        // texts keep their previous values.
        if (linkedInProfile.getDate() != null && linkedInProfile.getDate().trim().length()  > 0){
            jobTitleText.setText("" + linkedInProfile.getDate());

            if (linkedInProfile.getSections() != null && linkedInProfile.getSections().size() > 0) {

                schoolText.setText("" + linkedInProfile.getSections().get(0).getCompanyName());

            }
        }else{
            if (linkedInProfile.getSections() != null && linkedInProfile.getSections().size() > 0) {

                jobTitleText.setText("" + linkedInProfile.getSections().get(0).getTitle());
                schoolText.setText("" + linkedInProfile.getSections().get(0).getCompanyName());


            }
        }
        // A null location still prefixes a space, e.g. word count 12 gives " 12".
        if (linkedInProfile.getLocation() != null) {
            cityText.setText(linkedInProfile.getLocation() + " " + linkedInProfile.getWordCount());
        } else {
            cityText.setText(" " + linkedInProfile.getWordCount());
        }

        messageText.setText("");
        // With null sections the recycler is left without a new adapter.
        if (linkedInProfile.getSections() != null) {
            setupRecycler(linkedInProfile.getSections());
        }
    }

    /**
     * This and showProfileContent keep exactly one of the two panels visible.
     */
    private void showNoAccountLayout() {

        noAccountLayout.setVisibility(View.VISIBLE);
        contentScroll.setVisibility(View.GONE);
    }

    private void showProfileContent() {

        noAccountLayout.setVisibility(View.GONE);
        contentScroll.setVisibility(View.VISIBLE);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) { super.onActivityCreated(savedInstanceState); }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {

            // The cast assumes the parent fragment is a ProfilePagerFragment; any other parent
            // throws ClassCastException.
            case R.id.imgMinimiz:
                ((ProfilePagerFragment)getParentFragment()).toggleMaxScreen();
                break;

            case R.id.layLinkNow:
            case R.id.btnLinkNow:
                // Own profile with nickname off starts the connect flow (101); own profile with
                // nickname and following on opens SettingsFragment when hosted by MainActivity;
                // another user's card only shows a toast; the own profile with nickname on and
                // following off does nothing.
                if (isOwnProfile && linkStatus != null && !linkStatus.isShowNickname()) {
                    startConnectActivity("intent_request_code", 101);
                }else if (isOwnProfile && linkStatus != null && linkStatus.isShowNickname() && linkStatus.isShowFollowing()){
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
     * The request code travels both as an extra under requestKey and as the result code, so
     * onActivityResult can match it against 101.
     */
    private void startConnectActivity(String requestKey, int requestCode) {

            Intent linkedinIntent = new Intent(context, SocialConnectActivity.class);
            linkedinIntent.putExtra(requestKey, requestCode);
            startActivityForResult(linkedinIntent, requestCode);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        DialogUtils.logDebug(TAG, "requestCode");
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result for 101 with data reloads the user; linkStatus is left as it is until
        // onResume or onStart reloads it.
        if (resultCode == Activity.RESULT_OK && requestCode == 101 && data != null) {
            profileUser = AppPrefs.getUser();
            refreshProfile();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        reloadUser();
    }

    /**
     * Runs on the own profile only, and redraws only when the stored nickname flag is on;
     * otherwise the card keeps its current state.
     */
    private void reloadUser() {
        if (isOwnProfile) {
            linkStatus = AppPrefs.getSocialSettings();
            if (linkStatus.isShowNickname()) {
                profileUser = AppPrefs.getUser();
                refreshProfile();
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Drops the view tree and dialog references when the view goes away; the next onCreateView
        // inflates and binds afresh.
        DialogUtils.recycleView(rootView);
        loadingDialog = null;
        rootView = null;
        System.gc();
        Runtime.getRuntime().gc();
    }

    /**
     * Creates a new adapter on every call, passing maximized so list items follow the card size,
     * with a vertical linear layout.
     */
    private void setupRecycler(List<ProfileInfo> bookingItemList) {
        adapter = new CompanyListAdapter(context, bookingItemList, maximized);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void setMenuVisibility(boolean menuVisible) {
        // Each time the page becomes menu-visible it may show the expiry dialog and logs a view
        // event; without a context neither happens.
        if (menuVisible && context != null) {
            showExpireDialog();
            DialogUtils.trackEvent(context.getResources().getString(R.string.view_linkedin_card));
        }
        super.setMenuVisibility(menuVisible);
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

    private void showExpireDialog() {
        // Needs the own profile, the nickname flag on and a LinkedIn profile whose token is
        // expired; the flag is set before showing so the dialog cannot stack.
        if (!expireDialogShown && isOwnProfile && linkStatus.isShowNickname()
                && profileUser.getLinkedInProfile()!= null && profileUser.getLinkedInProfile().isTokenExpired()) {
            expireDialogShown = true;
            DialogUtils.showConfirmDialog(context,
                    getResources().getString(R.string.linkedin_expire_msg),
                    getResources().getString(R.string.expire_dialog_ok),
                    getResources().getString(R.string.expire_dialog_dont_allow),
                    new ConfirmListener() {
                        @Override
                        public void onConfirm(final DialogInterface dialog) {
                            dialog.dismiss();
                            // Confirming reuses code 101, so a successful reconnect is handled by
                            // onActivityResult like a first link.
                            startConnectActivity("intent_request_code", 101);
                        }

                        @Override
                        public void onCancel(DialogInterface dialog) {
                            dialog.dismiss();
                        }
                    });
        }
    }

}
