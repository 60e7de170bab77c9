/*
 * Shows a profile card about a user's Amazon link: onCreateView reads the fragment arguments to
 * decide whose profile it is, whether it is the viewer's own, and whether the card is maximized,
 * then refreshProfile sets the picture, name, message and link controls from settings flags. For
 * the viewer's own profile those flags come from AppPrefs.getSocialSettings(); for another user
 * they come from that user's getSettingsFlags(). onStart reloads the user and flags from AppPrefs
 * and redraws, so the card is current again after the link screen closes. Link clicks start
 * SocialConnectActivity, open settings or show a toast, and setMenuVisibility shows a one-time
 * expired-token prompt when the page becomes visible. A banner ad is loaded in bindViews and
 * follows the fragment's pause, resume and view destruction.
 */
package com.talvirex.takenmate.profile;

import android.app.Activity;
import android.app.Dialog;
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
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.talvirex.takenmate.MainActivity;
import com.talvirex.takenmate.SocialConnectActivity;
import com.talvirex.takenmate.fragments.ActionBarFragment;
import com.talvirex.takenmate.constants.AppConstants;
import com.talvirex.takenmate.listeners.ConfirmListener;
import com.talvirex.takenmate.modules.Option2;
import com.talvirex.takenmate.modules.SettingsFlags;
import com.talvirex.takenmate.modules.User;
import com.talvirex.takenmate.fragments2.SettingsFragment;
import com.talvirex.takenmate.utils.AppPrefs;
import com.talvirex.takenmate.utils.DialogUtils;
import com.talvirex.takenmate.widget.CircleImageView;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.takenmatellc.takenmate.R;

public class AmazonProfileFragment extends ActionBarFragment implements View.OnClickListener {

    /**
     * profileUser is the user drawn on the card; loggedUser is read from AppPrefs in onCreate and
     * is used when the arguments carry no "intent_user".
     */
    User profileUser, loggedUser;
    /**
     * Comes from the "max_screen" argument and picks a solid background colour (true) or the
     * rounded drawable (false) in refreshProfile.
     */
    boolean maximized = false;
    Activity activity;
    View rootView;

    RelativeLayout mainLayout;
    LinearLayout minimizeLayout;
    LinearLayout noAccountLayout;
    CircleImageView profileImage;
    TextView linkNowButton;
    View linkNowLayout;
    ImageView minimizeButton;
    View bgView, greyView;
    ImageView largeIcon,linkIcon;
    private TextView userNameText;
    private TextView messageText;
    private AdView bannerAdView;

    String facebookId;
    Bundle arguments;
    ImageLoader imageLoader;
    Dialog loadingDialog;
    /**
     * Link flags of the logged-in user, filled only when isOwnProfile is true; when another user's
     * card is shown it stays null, and onClick's own-profile branches check for null before using
     * it.
     */
    SettingsFlags amazonAccount;
    AppEventsLogger eventsLogger;
    /**
     * Starts true and becomes false only when the "intent_search_user" argument is present and
     * true.
     */
    boolean isOwnProfile = true;
    /**
     * Keeps the expired-token prompt to at most once per fragment instance, however often the page
     * becomes visible.
     */
    boolean expireDialogShown;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Cached here because onCreateView, the click handler and the dialogs all use it, and
        // onCreateView stops early when it is null.
        activity = getActivity();
        loggedUser = AppPrefs.getUser();
        eventsLogger = AppEventsLogger.newLogger(activity);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_amazon_profile, container, false);
        loadingDialog = DialogUtils.createProgressDialog(activity, "", this.getResources().getString(R.string.alert_please_wait), false);

        imageLoader = ImageLoader.getInstance();

        // Without an activity, attachment or arguments, the layout is returned as inflated, with
        // no views bound and no refresh. The arguments field also stays null, which makes onStart
        // skip its redraw.
        if (activity == null || !isAdded()|| getArguments()==null)
            return rootView;
        bindViews(rootView);
        arguments = getArguments();
        // An "intent_no_action" flag of true strips the main layout's padding; false or absent
        // leaves it unchanged.
        if(arguments.containsKey("intent_no_action")){
            if(arguments.getBoolean("intent_no_action")){
                mainLayout.setPadding(0,0,0,0);
            }
        }

        if (arguments.containsKey("intent_to_fb_id")) {
            facebookId = arguments.getString("intent_to_fb_id");
        }
        // An absent or false "intent_search_user" both count as the viewer's own profile, so only
        // an explicit true shows someone else's card without loading the local flags.
        if (arguments.containsKey("intent_search_user")) {
            if(arguments.getBoolean("intent_search_user")){
                isOwnProfile = false;
            }else{
                isOwnProfile = true;
                amazonAccount = AppPrefs.getSocialSettings();
            }
        } else {
            isOwnProfile = true;
            amazonAccount = AppPrefs.getSocialSettings();
        }
        // With no "intent_user" parcel the card shows the logged-in user read in onCreate.
        if(arguments.containsKey("intent_user")){
            profileUser = arguments.getParcelable("intent_user");
        }else{
            profileUser = loggedUser;
        }

        if(arguments.containsKey("max_screen")){
            maximized = arguments.getBoolean("max_screen");
        }

        refreshProfile();
        return rootView;
    }

    /**
     * Must run before refreshProfile, which dereferences every field set here. It also registers
     * this fragment as the click listener for the minimize icon and both link controls.
     */
    private void bindViews(View view) {
        minimizeLayout = (LinearLayout) view.findViewById(R.id.viewMinimize);
        mainLayout = (RelativeLayout) view.findViewById(R.id.relMainLay);
        largeIcon = (ImageView) view.findViewById(R.id.imgLargeIcon);
        userNameText = (TextView) view.findViewById(R.id.txtUserName);
        bgView = view.findViewById(R.id.viewBg);
        greyView=view.findViewById(R.id.grey_view);
        minimizeButton = (ImageView) view.findViewById(R.id.imgMinimiz);
        minimizeButton.setOnClickListener(this);
        profileImage = (CircleImageView) view.findViewById(R.id.imgProfile);
        noAccountLayout = (LinearLayout) view.findViewById(R.id.linearNoAccountLinked);
        linkNowLayout = view.findViewById(R.id.layLinkNow);
        linkNowButton = (TextView) view.findViewById(R.id.btnLinkNow);
        linkNowButton.setOnClickListener(this);
        linkNowLayout.setOnClickListener(this);
        messageText = (TextView) view.findViewById(R.id.textViewMsgLinkAccount);
        linkIcon= (ImageView) view.findViewById(R.id.imgLinkIcon);

        //admob ad view
        bannerAdView = (AdView) view.findViewById(R.id.mBannerAdView);
        bannerAdView.setBackgroundColor(getResources().getColor(R.color.white));
        // Builds the ad request with two test-device ids and starts loading. onPause, onResume and
        // onDestroyView then drive the same ad view.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
                .addTestDevice(AppConstants.hashKey).build();
        bannerAdView.loadAd(adRequest);
    }

    /**
     * Redraws the whole card from profileUser, isOwnProfile, maximized and amazonAccount. It is
     * called from onCreateView and again from onStart, so every branch sets visibility explicitly
     * rather than relying on the previous state.
     */
    private void refreshProfile() {
        linkNowButton.setOnClickListener(this);
        linkNowLayout.setOnClickListener(this);

        //handle maximized and minimized screen
        if (maximized){
            minimizeLayout.setBackgroundColor(ContextCompat.getColor(activity,R.color.amazon_bg));
            minimizeButton.setImageResource(R.drawable.profile_minimize_icon);
        } else{
            // setBackground exists only from API 16, so older devices use the deprecated
            // setBackgroundDrawable with the same drawable.
            if (Build.VERSION.SDK_INT < 16) {
                minimizeLayout.setBackgroundDrawable(ContextCompat.getDrawable(activity,R.drawable.rounded_corner_fill_amazon));
            } else {
                minimizeLayout.setBackground(ContextCompat.getDrawable(activity,R.drawable.rounded_corner_fill_amazon));
            }
            minimizeButton.setImageResource(R.drawable.maximize_icon);
        }

        userNameText.setText(profileUser.getName());

        // For another user the picture is chosen from that user's flags. Not linked with at least
        // one picture gives the first picture name appended to the image base path. Linked and
        // private gives the private-image options with an empty URI. Every other case, including
        // null flags, gives the placeholder.
        if(!isOwnProfile) {
            largeIcon.setVisibility(View.VISIBLE);
            linkNowButton.setVisibility(View.GONE);
            linkNowLayout.setVisibility(View.GONE);
            if(profileUser.getSettingsFlags()!=null && !profileUser.getSettingsFlags().isAmazonLinked() && profileUser.getPictures()!=null && profileUser.getPictures().size()>0){
                imageLoader.displayImage("https://images.example/appimage/userpics/" + profileUser.getPictures().get(0), profileImage, DialogUtils.placeholderImageOptions());
            }else if(profileUser.getSettingsFlags()!=null && profileUser.getSettingsFlags().isAmazonLinked() && profileUser.getSettingsFlags().isAmazonPrivate()){
                imageLoader.displayImage("", profileImage, DialogUtils.privateImageOptions());
            }else if(profileUser.getSettingsFlags()!=null && profileUser.getSettingsFlags().isAmazonLinked() && !profileUser.getSettingsFlags().isAmazonPrivate()){
                imageLoader.displayImage("", profileImage, DialogUtils.placeholderImageOptions());
            }else {
                imageLoader.displayImage("", profileImage, DialogUtils.placeholderImageOptions());
            }
            // Linked and public shows the account label and the verified message. Linked and
            // private hides the link controls and both icons and names the user in a
            // request-public message. Anything else, including null flags, shows the no-account
            // message.
            if (profileUser.getSettingsFlags()!=null && profileUser.getSettingsFlags().isAmazonLinked() && !profileUser.getSettingsFlags().isAmazonPrivate()) {
                showNoAccountLayout();
                showAccountInfo(profileUser.getAmazonAccount());
                messageText.setText(getResources().getString(R.string.msg_user_linked_verified,""));
            } else if (profileUser.getSettingsFlags()!=null && profileUser.getSettingsFlags().isAmazonLinked() && profileUser.getSettingsFlags().isAmazonPrivate()) {
                showNoAccountLayout();
                linkNowButton.setVisibility(View.GONE);
                linkNowLayout.setVisibility(View.GONE);
                linkIcon.setVisibility(View.GONE);
                largeIcon.setVisibility(View.GONE);
                linkNowButton.setText(getResources().getString(R.string.search_user_request_public));
                messageText.setText(getResources().getString(R.string.msg_search_user_request_public,profileUser.getName(),getResources().getString(R.string.text_amazon)));
            }else{
                largeIcon.setVisibility(View.GONE);
                showNoAccountLayout();
                messageText.setText(getResources().getString(R.string.msg_search_user_no_account_linked,profileUser.getName(),getResources().getString(R.string.text_amazon)));
            }
        } else {
            // For the own profile the same picture rules apply, using the locally stored flags
            // instead of the user's flags.
            if (amazonAccount !=null && !amazonAccount.isAmazonLinked() && profileUser.getPictures()!=null && profileUser.getPictures().size()>0){
                imageLoader.displayImage("https://images.example/appimage/userpics/" + profileUser.getPictures().get(0), profileImage, DialogUtils.placeholderImageOptions());
            }else if(amazonAccount !=null && amazonAccount.isAmazonLinked() && amazonAccount.isAmazonPrivate()){
                imageLoader.displayImage("", profileImage, DialogUtils.privateImageOptions());
            }else if(amazonAccount !=null && amazonAccount.isAmazonLinked() && !amazonAccount.isAmazonPrivate()){
                imageLoader.displayImage("", profileImage, DialogUtils.placeholderImageOptions());
            }else {
                imageLoader.displayImage("", profileImage, DialogUtils.placeholderImageOptions());
            }
            // Linked and public hides the link controls and shows the icons. Linked and private
            // shows the controls relabelled as a request to go public, which onClick turns into
            // opening settings. The last branch offers linking and reloads the flags.
            if (amazonAccount != null && amazonAccount.isAmazonLinked() && !amazonAccount.isAmazonPrivate()) {
                showNoAccountLayout();
                messageText.setText(getResources().getString(R.string.msg_user_linked_verified,""));
                linkNowLayout.setVisibility(View.GONE);
                linkNowButton.setVisibility(View.GONE);
                largeIcon.setVisibility(View.VISIBLE);
                linkIcon.setVisibility(View.VISIBLE);
                showAccountInfo(profileUser.getAmazonAccount());
            } else if(amazonAccount.isAmazonLinked() && amazonAccount.isAmazonPrivate()){
                showNoAccountLayout();
                linkNowButton.setVisibility(View.VISIBLE);
                linkNowLayout.setVisibility(View.VISIBLE);
                linkIcon.setVisibility(View.GONE);
                largeIcon.setVisibility(View.GONE);
                messageText.setText(getResources().getString(R.string.msg_logged_user_request_public,getResources().getString(R.string.text_amazon)));
                linkNowButton.setText(getResources().getString(R.string.logged_user_request_public));
            } else {
                showNoAccountLayout();
                linkNowLayout.setVisibility(View.VISIBLE);
                linkNowButton.setVisibility(View.VISIBLE);
                largeIcon.setVisibility(View.GONE);
                messageText.setText(getResources().getString(R.string.msg_user_unlinked_profile,getResources().getString(R.string.text_amazon)));
                linkNowButton.setText(getResources().getString(R.string.action_link_now,getResources().getString(R.string.text_amazon)));
                amazonAccount = AppPrefs.getSocialSettings();
            }
        }
    }

    /**
     * A null accountMeta leaves the card unchanged. Otherwise a non-empty label replaces the user
     * name and the picture is reset to the placeholder.
     */
    private void showAccountInfo(Option2 accountMeta) {
        if (accountMeta != null) {
            if (accountMeta.getLabel() != null && accountMeta.getLabel().length() > 0) {
                userNameText.setText(accountMeta.getLabel());
            }
            imageLoader.displayImage("", profileImage, DialogUtils.placeholderImageOptions());
        }
    }

    /**
     * Only ever makes the panel visible; each refreshProfile branch calls it, and nothing in this
     * class hides it again.
     */
    private void showNoAccountLayout() {
        noAccountLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }



    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Assumes the parent fragment is a ProfilePagerFragment, which handles the size
            // toggle; the new size reaches this card through its arguments.
            case R.id.imgMinimiz:
                ((ProfilePagerFragment)getParentFragment()).toggleMaxScreen();
                break;

            case R.id.btnLinkNow:
            case R.id.layLinkNow:
                // Own and unlinked opens the link screen. Own, linked and private opens
                // SettingsFragment, but only when the host is MainActivity. Another user's card
                // shows a toast. Own, linked and public does nothing.
                if (isOwnProfile && amazonAccount !=null && !amazonAccount.isAmazonLinked()) {
                    // 161 is the request code for linking the Amazon account
                    openSocialConnect("intent_request_code", 161);
                } else if (isOwnProfile && amazonAccount !=null && amazonAccount.isAmazonLinked() && amazonAccount.isAmazonPrivate()) {
                    if (activity instanceof MainActivity) {
                        ((MainActivity) activity).replaceFragment(SettingsFragment.class, true, null);
                    }
                }else if(!isOwnProfile){
                    DialogUtils.showToast(activity,getResources().getString(R.string.search_user_request_public));
                }
                break;
        }
    }

    /**
     * Uses startActivity, so no result reaches onActivityResult; the card is brought up to date by
     * onStart when this fragment becomes visible again.
     */
    private void openSocialConnect(String key, int values) {
        Intent connect = new Intent(activity, SocialConnectActivity.class);
        connect.putExtra(key, values);
        startActivity(connect);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (bannerAdView != null) {
            bannerAdView.resume();
        }
    }

    @Override
    public void onDestroyView() {
        // The ad is destroyed before the view hierarchy goes and the field is nulled, so later
        // onPause or onResume calls skip it through their null checks.
        if (bannerAdView != null) {
            bannerAdView.destroy();
            bannerAdView = null;
        }
        super.onDestroyView();
        // Recycles the inflated views and drops the root and dialog references so the detached
        // layout can be collected.
        DialogUtils.recycleView(rootView);
        loadingDialog = null;
        rootView = null;
        System.gc();
        Runtime.getRuntime().gc();
    }

    @Override
    public void onPause() {
        if (bannerAdView != null) {
            bannerAdView.pause();
        }
        super.onPause();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void setMenuVisibility(boolean visible) {
        // A pager calls this when this card becomes or stops being the current page. The activity
        // check covers calls made before onCreate. Each time the page turns visible it records a
        // view event and may show the expiry prompt.
        if (visible && activity != null) {
            showExpireDialog();
            DialogUtils.trackEvent(activity.getResources().getString(R.string.view_amazon_card));

        }
        super.setMenuVisibility(visible);
    }

    private void showExpireDialog() {
        // Shows the prompt only for the own profile, once, and only when the stored Amazon account
        // exists and reports an expired token. The flag is set before showing, so repeated
        // visibility changes do not stack dialogs.
        if (!expireDialogShown && isOwnProfile && profileUser.getAmazonAccount() != null && profileUser.getAmazonAccount().isTokenExpired()) {
            expireDialogShown = true;
            DialogUtils.showConfirmDialog(activity, getResources().getString(R.string.amazon_expire_msg),
                    getResources().getString(R.string.expire_dialog_ok), getResources().getString(R.string.expire_dialog_dont_allow),
                    new ConfirmListener() {

                        @Override
                        public void onConfirm(DialogInterface dialog) {
                            // Confirming reopens the link screen with the same request code used
                            // by the link button, so renewing the token goes through the normal
                            // link flow.
                            openSocialConnect("intent_request_code", 161);
                            dialog.dismiss();
                        }

                        @Override
                        public void onCancel(DialogInterface dialog) {
                            dialog.dismiss();
                        }
                    });
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Checking arguments means onCreateView got past its guard and bound the views. For the
        // own profile the user and flags are re-read from AppPrefs, replacing any "intent_user"
        // parcel, so a link made in SocialConnectActivity shows on return.
        if(isOwnProfile && arguments != null){
            profileUser = AppPrefs.getUser();
            amazonAccount = AppPrefs.getSocialSettings();
            refreshProfile();
        }
    }
}
