package com.talvirex.takenmate.profile;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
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
import com.talvirex.takenmate.fragments2.SettingsFragment;
import com.talvirex.takenmate.listeners.ConfirmListener;
import com.talvirex.takenmate.modules.Link;
import com.talvirex.takenmate.modules.SettingsFlags;
import com.talvirex.takenmate.modules.User;
import com.talvirex.takenmate.utils.AppPrefs;
import com.talvirex.takenmate.utils.DialogUtils;
import com.talvirex.takenmate.widget.CircleImageView;
import com.takenmatellc.takenmate.R;

/**
 * Card for one user's Google link: linked and public, linked and private, or not linked. The own
 * profile reads its flags from AppPrefs, a searched user's card from that user.
 */
public class GoogleProfileFragment extends ActionBarFragment implements View.OnClickListener {

    User profileUser, loggedUser;
    boolean maximized = false;
    boolean isOwnProfile = true;
    boolean expireDialogShown;
    Activity activity;
    View rootView;

    RelativeLayout mainLayout;
    LinearLayout minimizeLayout;
    LinearLayout noAccountLayout;
    CircleImageView profileImage;
    TextView linkNowButton;
    View linkNowLayout;
    ImageView minimizeButton;
    ImageView largeIcon, linkIcon;
    TextView userNameText;
    TextView messageText;

    ImageLoader imageLoader;
    SettingsFlags googleStatus;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = getActivity();
        loggedUser = AppPrefs.getUser();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_google_card, container, false);
        imageLoader = ImageLoader.getInstance();
        if (activity == null || !isAdded() || getArguments() == null)
            return rootView;
        bindViews(rootView);
        Bundle arguments = getArguments();
        if (arguments.getBoolean("intent_no_action")) {
            mainLayout.setPadding(0, 0, 0, 0);
        }
        if (arguments.getBoolean("intent_search_user")) {
            isOwnProfile = false;
        } else {
            isOwnProfile = true;
            googleStatus = AppPrefs.getSocialSettings();
        }
        if (arguments.containsKey("intent_user")) {
            profileUser = arguments.getParcelable("intent_user");
        } else {
            profileUser = loggedUser;
        }
        maximized = arguments.getBoolean("max_screen");
        refreshProfile();
        return rootView;
    }

    private void bindViews(View view) {
        minimizeLayout = (LinearLayout) view.findViewById(R.id.viewMinimize);
        mainLayout = (RelativeLayout) view.findViewById(R.id.relMainLay);
        largeIcon = (ImageView) view.findViewById(R.id.imgLargeIcon);
        userNameText = (TextView) view.findViewById(R.id.txtUserName);
        minimizeButton = (ImageView) view.findViewById(R.id.imgMinimiz);
        minimizeButton.setOnClickListener(this);
        profileImage = (CircleImageView) view.findViewById(R.id.imgProfile);
        noAccountLayout = (LinearLayout) view.findViewById(R.id.linearNoAccountLinked);
        linkNowLayout = view.findViewById(R.id.layLinkNow);
        linkNowButton = (TextView) view.findViewById(R.id.btnLinkNow);
        linkNowButton.setOnClickListener(this);
        linkNowLayout.setOnClickListener(this);
        messageText = (TextView) view.findViewById(R.id.textViewMsgLinkAccount);
        linkIcon = (ImageView) view.findViewById(R.id.imgLinkIcon);
    }

    private void refreshProfile() {
        if (maximized) {
            minimizeLayout.setBackgroundColor(ContextCompat.getColor(activity, R.color.colorPrimary));
            minimizeButton.setImageResource(R.drawable.profile_minimize_icon);
        } else {
            minimizeLayout.setBackground(ContextCompat.getDrawable(activity, R.drawable.rounded_corner_fill_blue));
            minimizeButton.setImageResource(R.drawable.maximize_icon);
        }
        userNameText.setText(profileUser.getName());
        noAccountLayout.setVisibility(View.VISIBLE);
        String google = getResources().getString(R.string.screen_text_google);

        SettingsFlags flags = isOwnProfile ? googleStatus : profileUser.getSettingsFlags();
        boolean linked = flags != null && flags.isGoogleConnected();
        boolean isPrivate = linked && flags.isGooglePrivate();

        if (linked && !isPrivate) {
            showAccountInfo(profileUser.getGoogleInfo());
            largeIcon.setVisibility(View.VISIBLE);
            linkNowLayout.setVisibility(View.GONE);
            linkNowButton.setVisibility(View.GONE);
            messageText.setText(getResources().getString(R.string.msg_user_linked_verified, ""));
        } else if (linked) {
            imageLoader.displayImage("", profileImage, DialogUtils.privateImageOptions());
            largeIcon.setVisibility(View.GONE);
            linkIcon.setVisibility(View.GONE);
            if (isOwnProfile) {
                linkNowLayout.setVisibility(View.VISIBLE);
                linkNowButton.setVisibility(View.VISIBLE);
                linkNowButton.setText(getResources().getString(R.string.logged_user_request_public));
                messageText.setText(getResources().getString(R.string.msg_logged_user_request_public, google));
            } else {
                linkNowLayout.setVisibility(View.GONE);
                linkNowButton.setVisibility(View.GONE);
                messageText.setText(getResources().getString(R.string.msg_search_user_request_public, profileUser.getName(), google));
            }
        } else {
            imageLoader.displayImage("", profileImage, DialogUtils.placeholderImageOptions());
            largeIcon.setVisibility(View.GONE);
            if (isOwnProfile) {
                linkNowLayout.setVisibility(View.VISIBLE);
                linkNowButton.setVisibility(View.VISIBLE);
                linkNowButton.setText(getResources().getString(R.string.action_link_now, google));
                messageText.setText(getResources().getString(R.string.msg_user_unlinked_profile, google));
            } else {
                linkNowLayout.setVisibility(View.GONE);
                linkNowButton.setVisibility(View.GONE);
                messageText.setText(getResources().getString(R.string.msg_search_user_no_account_linked, profileUser.getName(), google));
            }
        }
    }

    private void showAccountInfo(Link googleInfo) {
        if (googleInfo == null) {
            imageLoader.displayImage("", profileImage, DialogUtils.placeholderImageOptions());
            return;
        }
        if (googleInfo.getDisplayName() != null && googleInfo.getDisplayName().length() > 0) {
            userNameText.setText(googleInfo.getDisplayName());
        }
        imageLoader.displayImage(googleInfo.getImage() == null ? "" : googleInfo.getImage(), profileImage, DialogUtils.placeholderImageOptions());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imgMinimiz:
                ((ProfilePagerFragment) getParentFragment()).toggleMaxScreen();
                break;
            case R.id.btnLinkNow:
            case R.id.layLinkNow:
                if (isOwnProfile && googleStatus != null && !googleStatus.isGoogleConnected()) {
                    openSocialConnect();
                } else if (isOwnProfile && googleStatus != null && googleStatus.isGooglePrivate()) {
                    if (activity instanceof MainActivity) {
                        ((MainActivity) activity).replaceFragment(SettingsFragment.class, true, null);
                    }
                } else if (!isOwnProfile) {
                    DialogUtils.showToast(activity, getResources().getString(R.string.search_user_request_public));
                }
                break;
        }
    }

    private void openSocialConnect() {
        Intent intent = new Intent(activity, SocialConnectActivity.class);
        intent.putExtra("intent_request_code", 104);
        startActivityForResult(intent, 104);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 104 && resultCode == Activity.RESULT_OK && data != null && isOwnProfile && rootView != null) {
            profileUser = AppPrefs.getUser();
            googleStatus = AppPrefs.getSocialSettings();
            refreshProfile();
        }
    }

    @Override
    public void setMenuVisibility(boolean visible) {
        if (visible && activity != null) {
            showExpireDialog();
            DialogUtils.trackEvent(activity.getResources().getString(R.string.screen_view_google_card));
        }
        super.setMenuVisibility(visible);
    }

    /**
     * Once per card, on the own profile, when the Google link reports an expired token.
     */
    private void showExpireDialog() {
        if (!expireDialogShown && isOwnProfile && profileUser != null && profileUser.getGoogleInfo() != null && profileUser.getGoogleInfo().isTokenExpired()) {
            expireDialogShown = true;
            DialogUtils.showConfirmDialog(activity, getResources().getString(R.string.google_expire_msg),
                    getResources().getString(R.string.expire_dialog_ok), getResources().getString(R.string.expire_dialog_dont_allow),
                    new ConfirmListener() {
                        @Override
                        public void onConfirm(DialogInterface dialog) {
                            dialog.dismiss();
                            openSocialConnect();
                        }

                        @Override
                        public void onCancel(DialogInterface dialog) {
                            dialog.dismiss();
                        }
                    }).show();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (isOwnProfile && rootView != null && minimizeLayout != null) {
            profileUser = AppPrefs.getUser();
            googleStatus = AppPrefs.getSocialSettings();
            refreshProfile();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        DialogUtils.recycleView(rootView);
        rootView = null;
    }
}
