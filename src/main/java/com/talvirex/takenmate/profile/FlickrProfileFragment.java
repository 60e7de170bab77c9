/*
 * Renders one user's Flickr card inside a profile pager, either for the logged-in user or for a
 * searched user chosen through fragment arguments. onCreateView reads the arguments into the
 * ownProfile, profileUser, linkedAccount and maxScreen state, binds the views, then calls
 * refreshProfile. refreshProfile uses the SettingsFlags values isShowAddress and isFlickrPrivate
 * to pick the avatar source, the link prompt text and whether profile details are shown.
 * showFlickrProfile fills the labelled text rows and passes the card list to showPhotos for the
 * photo grid. onStart reloads the own user's data from AppPrefs and redraws, and setMenuVisibility
 * scrolls to the top, may show a one-time token-expiry dialog and logs a view event whenever the
 * page becomes visible.
 */
package com.talvirex.takenmate.profile;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.StyleSpan;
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
import com.talvirex.takenmate.adapters.PhotoGridAdapter;
import com.talvirex.takenmate.fragments.ActionBarFragment;
import com.talvirex.takenmate.fragments2.SettingsFragment;
import com.talvirex.takenmate.listeners.ConfirmListener;
import com.talvirex.takenmate.modules.ScreenData;
import com.talvirex.takenmate.modules.SettingsFlags;
import com.talvirex.takenmate.modules.TokenPair;
import com.talvirex.takenmate.modules.User;
import com.talvirex.takenmate.utils.AppPrefs;
import com.talvirex.takenmate.utils.DialogUtils;
import com.talvirex.takenmate.widget.CircleImageView;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.flexbox.AlignItems;
import com.google.android.flexbox.FlexDirection;
import com.google.android.flexbox.FlexWrap;
import com.google.android.flexbox.FlexboxLayoutManager;
import com.takenmatellc.takenmate.R;

import java.util.List;

/**
 * Shows a user's Flickr profile card.
 */
public class FlickrProfileFragment extends ActionBarFragment implements View.OnClickListener {
    /**
     * Holds the activity instance
     */
    Activity activity;

    /**
     * Holds the root view of the fragment
     */
    View rootView;

    /**
     * Shows progress view
     */
    Dialog progressDialog;

    /**
     * Holds the arguments Bundle.
     */
    Bundle arguments;


    /**
     * Photo grid; it only gets a layout manager and an adapter when showPhotos receives a
     * non-empty list.
     */
    RecyclerView imagesView;

    TextView linkNowButton;

    TextView nickNameView;
    TextView profileDescView;
    TextView occupationView;

    TextView countryView;
    TextView cityView;
    TextView homeTownView;
    TextView postCountView;

    RelativeLayout mainLayout;
    ImageView minimizeButton;

    CircleImageView profileImage;


    LinearLayout noAccountLayout;
    LinearLayout minimizeLayout;

    private TextView linkMessageView;
    View linkNowLayout;
    NestedScrollView scrollView;
    View greyView;


    /**
     * Whether the card is shown maximized.
     */

    boolean maxScreen = false;
    /**
     * Defaults to true, but onCreateView sets it from the "intent_search_user" argument: it is
     * false only when that key is present and true. It selects the refreshProfile branch and the
     * onClick action, and it gates onStart and showExpireDialog.
     */
    boolean ownProfile = true;
    /**
     * Holds the details of current logged into session.
     */
    User currentUser;
    /**
     * The user whose card is drawn: the parcel under "intent_user" if given, else currentUser. For
     * the own profile, onStart replaces it with AppPrefs.getUser().
     */
    User profileUser;
    /**
     * Taken from the "intent_to_fb_id" argument; stays null when that key is absent.
     */
    String facebookId;

    ImageView linkIconView;
    private TextView userNameView;
    View backgroundView;
    private TextView userEmailView;
    /**
     * Provides functionality to imageloader
     */
    ImageLoader imageLoader;

    /**
     * Provides functionality to post events to facebook.
     */
    AppEventsLogger eventsLogger;
    /**
     * Holds user linked account's details
     */
    SettingsFlags linkedAccount;

    /**
     * Set once the expiry dialog has been shown, so later visibility changes of this same fragment
     * instance do not show it again.
     */
    boolean expireShown;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Captured here, before onCreateView, which uses it for the progress dialog, resources and
        // image loading.
        activity = getActivity();
        currentUser = AppPrefs.getUser();
        eventsLogger = AppEventsLogger.newLogger(activity);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * This method will inflate contents and return the view
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_flickr_profile, container, false);
        progressDialog = DialogUtils.createProgressDialog(activity, "", activity.getResources().getString(R.string.alert_please_wait), false);
        imageLoader = ImageLoader.getInstance();
        if (activity != null) {
            // Without arguments no views are bound and refreshProfile never runs, so the view
            // fields stay null and the inflated layout is returned unfilled.
            if (isAdded() && getArguments() != null) {
                bindViews(rootView);
                //if arguments are passed while opening fragment
                arguments = getArguments();
                if (arguments.containsKey("intent_no_action")) {
                    if (arguments.getBoolean("intent_no_action")) {
                        // When "intent_no_action" is true, all four paddings of the main layout
                        // are set to zero.
                        mainLayout.setPadding(0, 0, 0, 0);
                    }
                }
                //get facebook id of the searched user
                if (arguments.containsKey("intent_to_fb_id")) {
                    facebookId = arguments.getString("intent_to_fb_id");
                }
                // Own profile when the key is missing or false. Only then are the linked-account
                // settings loaded, so linkedAccount stays null for a searched user.
                if (!arguments.containsKey("intent_search_user") || !arguments.getBoolean("intent_search_user")) {
                    //user OWN profile
                    ownProfile = true;
                    linkedAccount = AppPrefs.getSocialSettings();
                } else {
                    ownProfile = false;
                }
                //searched profile
                if (arguments.containsKey("intent_user")) {
                    profileUser = arguments.getParcelable("intent_user");
                } else {
                    profileUser = currentUser;
                }
                if (arguments.containsKey("max_screen")) {
                    maxScreen = arguments.getBoolean("max_screen");
                }
                // Runs after bindViews and after profileUser is set, both of which refreshProfile
                // reads.
                refreshProfile();
            }
        }
        return rootView;
    }

    /**
     * This method will bind views of the layout to the fields of class .
     *
     * @param view
     */
    private void bindViews(View view) {
        minimizeLayout = (LinearLayout) view.findViewById(R.id.viewMinimize);
        mainLayout = (RelativeLayout) view.findViewById(R.id.relMainLay);
        userNameView = (TextView) view.findViewById(R.id.txtUserName);
        backgroundView = view.findViewById(R.id.viewBg);
        greyView = view.findViewById(R.id.grey_view);
        minimizeButton = ((ImageView) view.findViewById(R.id.imgMinimiz));
        // Taps on the minimize icon and both link controls all go to this fragment's onClick.
        minimizeButton.setOnClickListener(this);
        profileImage = (CircleImageView) view.findViewById(R.id.imgProfile);
        //linked-unlinked logic views
        noAccountLayout = (LinearLayout) view.findViewById(R.id.linearNoAccountLinked);
        linkNowLayout = view.findViewById(R.id.layLinkNow);
        linkNowButton = (TextView) view.findViewById(R.id.btnLinkNow);
        linkNowButton.setOnClickListener(this);
        linkNowLayout.setOnClickListener(this);
        linkMessageView = (TextView) view.findViewById(R.id.textViewMsgLinkAccount);
        userEmailView = (TextView) view.findViewById(R.id.txtUserEmail);
        //profile information fields
        nickNameView = (TextView) view.findViewById(R.id.txtNickName);
        profileDescView = (TextView) view.findViewById(R.id.txtProfileDesc);
        occupationView = (TextView) view.findViewById(R.id.txtOccupation);
        countryView = (TextView) view.findViewById(R.id.txtCountry);
        cityView = (TextView) view.findViewById(R.id.txtCity);
        homeTownView = (TextView) view.findViewById(R.id.txtHomeTown);
        postCountView = (TextView) view.findViewById(R.id.txtPostCount);


        //scroll view by bringing focus on first aligned view
        scrollView = (NestedScrollView) view.findViewById(com.facebook.R.id.scrollView);
        imagesView = (RecyclerView) view.findViewById(R.id.recyclerViewImages);
        linkIconView = (ImageView) view.findViewById(R.id.imgLinkIcon);

    }

    /**
     * This method will load flickr image url into the grid view.
     */
    private void showPhotos(List<TokenPair> tokenPairList) {

        // A null or empty list leaves both the grid and the post count as they were.
        if (tokenPairList != null && tokenPairList.size() > 0) {
            // The post count is the number of cards, e.g. a list of 12 shows "12".
            postCountView.setText(tokenPairList.size() + "");
            //adapter implementation
            FlexboxLayoutManager layoutManager = new FlexboxLayoutManager(getContext());
            // Wrapping rows with stretched items place photos left to right and start a new line
            // when a row is full.
            layoutManager.setFlexWrap(FlexWrap.WRAP);
            layoutManager.setFlexDirection(FlexDirection.ROW);
            layoutManager.setAlignItems(AlignItems.STRETCH);
            imagesView.setLayoutManager(layoutManager);
            imagesView.setAdapter(new PhotoGridAdapter(activity, tokenPairList));


        }
    }

    /**
     * Redraws the card from ownProfile, profileUser and linkedAccount. It runs from onCreateView
     * and again from onStart for the own profile, so each branch sets the visibilities and texts
     * it needs.
     */
    private void refreshProfile() {
        linkNowButton.setOnClickListener(this);
        linkNowLayout.setOnClickListener(this);
        // Maximized mode uses the flat flickr_bg colour and the minimize icon; otherwise the
        // rounded drawable and the maximize icon are used.
        if (maxScreen) {
            minimizeLayout.setBackgroundColor(ContextCompat.getColor(activity, R.color.flickr_bg));
            minimizeButton.setImageResource(R.drawable.profile_minimize_icon);
        } else {
            //customize rounded corner drawable color
            if (Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN) {
                minimizeLayout.setBackgroundDrawable(
                        ContextCompat.getDrawable(activity, R.drawable.rounded_corner_fill_flickr));
            } else {
                minimizeLayout.setBackground(
                        ContextCompat.getDrawable(activity, R.drawable.rounded_corner_fill_flickr));
            }
            minimizeButton.setImageResource(R.drawable.maximize_icon);
        }

        // The account name is shown first; showFlickrProfile may replace it with a non-empty
        // Flickr subtitle.
        userNameView.setText(profileUser.getName());


        //2.profile picture section
        if (!ownProfile) {
            //other user profile
            linkNowButton.setVisibility(View.GONE);
            // For a searched user the link controls stay hidden in every case; only the message
            // and details vary with that user's own flags.
            linkNowLayout.setVisibility(View.GONE);
            //image loading into profile image
            if (profileUser.getSettingsFlags() != null && !profileUser.getSettingsFlags().isShowAddress() &&
                    profileUser.getPictures() != null && profileUser.getPictures().size() > 0) {
                // Reached when flags exist, isShowAddress is false and the user has at least one
                // picture. The first picture name is appended to a fixed image path.
                imageLoader.displayImage("https://s3-us-west-1.amazonaws.com/cdn.example/appimage/userpics/" + profileUser.getPictures().get(0),
                        profileImage, DialogUtils.userImageOptions());
            } else if (profileUser.getSettingsFlags() != null && profileUser.getSettingsFlags().isShowAddress() &&
                    profileUser.getSettingsFlags().isFlickrPrivate()) {
                // Reached when the flags have isShowAddress true and isFlickrPrivate true. No
                // image URI is given, so what appears depends on the private image options.
                imageLoader.displayImage("",
                        profileImage, DialogUtils.privateImageOptions());
            } else if (profileUser.getSettingsFlags() != null &&
                    profileUser.getSettingsFlags().isShowAddress() && !profileUser.getSettingsFlags().isFlickrPrivate()) {
                // Reached when isShowAddress is true and the account is not private; the Flickr
                // profile's own image URL is loaded.
                imageLoader.displayImage(profileUser.getFlickrProfile().getImageUrl(),
                        profileImage, DialogUtils.userImageOptions());
            } else {
                // Fallback, including null flags or no pictures: an empty URI with the normal user
                // image options.
                imageLoader.displayImage("",
                        profileImage, DialogUtils.userImageOptions());
            }


            // These are the same flag tests as the avatar choice. Visible and public shows the
            // details, visible and private shows the "request public" message, and anything else
            // shows the not-linked message.
            if (profileUser.getSettingsFlags() != null && profileUser.getSettingsFlags().isShowAddress() && !profileUser.getSettingsFlags().isFlickrPrivate()) {
                //account is linked and verified (show profile information)
                hideLinkPrompt();
                showFlickrProfile(profileUser.getFlickrProfile());
                linkMessageView.setText(activity.getResources().getString(R.string.msg_user_linked_verified, activity.getResources().getString(R.string.text_flickr)));
            } else if (profileUser.getSettingsFlags() != null && profileUser.getSettingsFlags().isShowAddress() && profileUser.getSettingsFlags().isFlickrPrivate()) {
                //Account is linked and not verified, request
                showLinkPrompt();
                // For a private account only the message stays visible; the button, its layout and
                // the link icon are hidden.
                linkNowButton.setVisibility(View.GONE);
                linkNowLayout.setVisibility(View.GONE);
                linkIconView.setVisibility(View.GONE);
                linkNowButton.setText(activity.getResources().getString(R.string.search_user_request_public));
                // The message is formatted with the searched user's name and the Flickr label.
                linkMessageView.setText(activity.getResources().getString(R.string.msg_search_user_request_public, profileUser.getName(),
                        activity.getResources().getString(R.string.text_flickr)));

            } else {
                //Account not linked
                showLinkPrompt();
                linkMessageView.setText(activity.getResources().getString(R.string.msg_search_user_no_account_linked, profileUser.getName(),
                        activity.getResources().getString(R.string.text_flickr)));

            }

        } else {
            //logged-in user profile


            //image loading into profile image
            if (linkedAccount != null &&
                    !linkedAccount.isShowAddress() &&
                    profileUser.getPictures() != null && profileUser.getPictures().size() > 0) {
                // Own-profile avatar rules mirror the searched-user rules above, but they read
                // linkedAccount from AppPrefs instead of the user's flags.
                imageLoader.displayImage("https://s3-us-west-1.amazonaws.com/cdn.example/appimage/userpics/" + profileUser.getPictures().get(0),
                        profileImage, DialogUtils.userImageOptions());
            } else if (linkedAccount != null && linkedAccount.isShowAddress() &&
                    linkedAccount.isFlickrPrivate()) {
                //account is linked and is not verified
                imageLoader.displayImage("",
                        profileImage, DialogUtils.privateImageOptions());
            } else if (linkedAccount != null &&
                    linkedAccount.isShowAddress() &&
                    !linkedAccount.isFlickrPrivate()) {
                //verified account is linked
                imageLoader.displayImage(profileUser.getFlickrProfile().getImageUrl(),
                        profileImage, DialogUtils.userImageOptions());
            } else {
                imageLoader.displayImage("",
                        profileImage, DialogUtils.userImageOptions());
            }

            // Linked and public: the prompt and link controls are hidden and the Flickr details
            // are filled in.
            if (linkedAccount != null && linkedAccount.isShowAddress() &&
                    !linkedAccount.isFlickrPrivate()) {
                //account is linked and verified (show profile information)
                hideLinkPrompt();
                linkMessageView.setText(activity.getResources().getString(R.string.msg_user_linked_verified,
                        activity.getResources().getString(R.string.text_flickr)));
                linkNowButton.setVisibility(View.GONE);
                linkNowLayout.setVisibility(View.GONE);
                showFlickrProfile(profileUser.getFlickrProfile());
            } else if (linkedAccount.isShowAddress() &&
                    linkedAccount.isFlickrPrivate()) {
                //Account is linked and not verified, request
                // opens menu/dashboard
                showLinkPrompt();
                // Linked but private: the button is shown, and onClick sends this case to
                // SettingsFragment when the activity is a MainActivity.
                linkNowButton.setVisibility(View.VISIBLE);
                linkNowLayout.setVisibility(View.VISIBLE);
                linkIconView.setVisibility(View.GONE);
                linkMessageView.setText(activity.getResources().getString(R.string.msg_logged_user_request_public,
                        activity.getResources().getString(R.string.text_flickr)));
                linkNowButton.setText(activity.getResources().getString(R.string.logged_user_request_public));
            } else {
                //Account not linked
                showLinkPrompt();
                // Not linked: the button is shown, and onClick starts SocialConnectActivity for
                // this case.
                linkNowButton.setVisibility(View.VISIBLE);
                linkNowLayout.setVisibility(View.VISIBLE);
                linkMessageView.setText(activity.getResources().getString(R.string.msg_user_unlinked_profile,
                        activity.getResources().getString(R.string.text_flickr)));
                linkNowButton.setText(activity.getResources().getString(R.string.action_link_now,
                        activity.getResources().getString(R.string.text_flickr)));
                // The settings are re-read after the not-linked state is drawn, so a later onClick
                // tests the stored values and not the ones this pass used.
                linkedAccount = AppPrefs.getSocialSettings();

            }
        }


    }

    /**
     * Each row is filled only when its value is non-null and non-empty; a row with no value keeps
     * whatever text and visibility it already had.
     */
    private void showFlickrProfile(ScreenData flickrDetails) {
        if (flickrDetails != null) {
            if (flickrDetails.getSubtitle() != null && flickrDetails.getSubtitle().length() > 0) {
                userNameView.setText(flickrDetails.getSubtitle());
            }
            if (flickrDetails.getDescription() != null && flickrDetails.getDescription().length() > 0) {
                // The label is followed by the value, and the bold span covers exactly the label's
                // length. For example, a 6-character label bolds characters 0 to 5.
                SpannableStringBuilder builder = new SpannableStringBuilder(activity.getResources().getString(R.string.flickr_lbl_user) + flickrDetails.getDescription());
                builder.setSpan(
                        new StyleSpan(Typeface.BOLD), 0, activity.getResources().getString(R.string.flickr_lbl_user).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                nickNameView.setText(builder);
                nickNameView.setVisibility(View.VISIBLE);
            }

            // The getColor value fills the occupation row, in the same bold-label format as the
            // row above.
            if (flickrDetails.getColor() != null && flickrDetails.getColor().length() > 0) {
                SpannableStringBuilder builder = new SpannableStringBuilder(activity.getResources().getString(R.string.flickr_lbl_occupation) + flickrDetails.getColor());
                builder.setSpan(
                        new StyleSpan(Typeface.BOLD), 0, activity.getResources().getString(R.string.flickr_lbl_occupation).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                occupationView.setText(builder);
                occupationView.setVisibility(View.VISIBLE);
            }

            // Header and caption are joined with ", ". For example, "A" and "B" give "A, B", only
            // caption "B" gives "B", and neither leaves the row untouched.
            String profileLocation = "";
            if (flickrDetails.getHeader() != null && flickrDetails.getHeader().length() > 0) {
                profileLocation = (flickrDetails.getHeader());
            }
            if (flickrDetails.getCaption() != null && flickrDetails.getCaption().length() > 0) {
                if (profileLocation.length() > 0) {
                    profileLocation = profileLocation + ", " + flickrDetails.getCaption();
                } else {
                    profileLocation = flickrDetails.getCaption();
                }
            }
            if (profileLocation.length() > 0) {
                // The label is prepended after joining, so the bold span starts at 0 and covers
                // only the label.
                profileLocation = activity.getResources().getString(R.string.flickr_lbl_location) + profileLocation;
                SpannableStringBuilder builder = new SpannableStringBuilder(profileLocation);
                builder.setSpan(
                        new StyleSpan(Typeface.BOLD), 0, activity.getResources().getString(R.string.flickr_lbl_location).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                cityView.setText(builder);
                cityView.setVisibility(View.VISIBLE);
            }
            // A non-empty card list fills the grid and sets the post count; otherwise both stay
            // unchanged.
            if (flickrDetails.getCards() != null && flickrDetails.getCards().size() > 0) {
                showPhotos(flickrDetails.getCards());
            }

        }


    }

    private void showLinkPrompt() {
        // Shows the block holding the link message, button and icon; hideLinkPrompt hides the
        // whole block.
        noAccountLayout.setVisibility(View.VISIBLE);
    }

    private void hideLinkPrompt() {
        noAccountLayout.setVisibility(View.GONE);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Assumes the parent fragment is a ProfilePagerFragment; any other parent makes the
            // cast throw.
            case R.id.imgMinimiz:
                ((ProfilePagerFragment) getParentFragment()).toggleMaxScreen();
                break;
            case R.id.layLinkNow:
            case R.id.btnLinkNow:
                // The three cases follow the refreshProfile states. Own and not shown starts the
                // social connect screen, own and private opens settings, and a searched user gets
                // a toast. Own and public does nothing.
                if (ownProfile && linkedAccount != null &&
                        !linkedAccount.isShowAddress()) {
                    // 165 travels as an intent extra under the given key; it is not an activity
                    // request code.
                    startSocialConnect("intent_request_code", 165);
                } else if (ownProfile && linkedAccount != null &&
                        linkedAccount.isShowAddress() &&
                        linkedAccount.isFlickrPrivate()) {
                    //account is linked and not verified, request displayed
                    if (activity instanceof MainActivity) {
                        ((MainActivity) activity).replaceFragment(SettingsFragment.class, true, null);
                    }
                } else if (!ownProfile) {
                    // The toast reuses the "request public" string.
                    DialogUtils.showToast((Context) activity, activity.getResources().getString(R.string.search_user_request_public));
                }
                break;

        }
    }

    private void startSocialConnect(String key, int requestCode) {
        Intent intent = new Intent(activity, SocialConnectActivity.class);
        intent.putExtra(key, requestCode);
        // A plain startActivity, so no result comes back to onActivityResult. For the own profile,
        // onStart's refresh picks up any change when this fragment becomes visible again.
        startActivity(intent);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The view tree is recycled and the root and dialog references are dropped, then a
        // collection is requested twice.
        DialogUtils.recycleView(rootView);
        progressDialog = null;
        rootView = null;
        System.gc();
        Runtime.getRuntime().gc();
    }


    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only forwards to super; no call shown here starts an activity for a result.
        super.onActivityResult(requestCode, resultCode, data);

    }

    @Override
    public void setMenuVisibility(boolean menuVisible) {
        // Called with true when this page becomes the visible one, which can happen many times
        // during one view lifetime.
        if (menuVisible) {

            // Null checks cover calls made before bindViews has run.
            if (imagesView != null) {
                imagesView.clearFocus();
            }
            if (scrollView != null) {
                // A small scroll followed by fullScroll up puts the scroll view at its top each
                // time the page is shown.
                scrollView.scrollTo(1, 1);
                scrollView.fullScroll(View.FOCUS_UP);
            }
            if (activity != null) {
                // showExpireDialog reads profileUser, which onCreateView sets.
                showExpireDialog();
                // The view event is logged every time the page becomes visible, not only once.
                DialogUtils.trackEvent(activity.getResources().getString(R.string.view_flickr_card));
            }
        }
        super.setMenuVisibility(menuVisible);
    }

    private void showExpireDialog() {
        // Shows only for the own profile, only when a Flickr profile exists whose token is
        // expired, and at most once per fragment instance.
        if (!expireShown && ownProfile && profileUser.getFlickrProfile() != null &&
                profileUser.getFlickrProfile().isTokenExpired()) {
            // The flag is set before the dialog opens, so a repeated visibility call cannot stack
            // a second dialog.
            expireShown = true;
            //Dialog to request users re-verification
            DialogUtils.showConfirmDialog(activity, activity.getResources().getString(R.string.flickr_expire_msg),
                    activity.getResources().getString(R.string.expire_dialog_ok),
                    activity.getResources().getString(R.string.expire_dialog_dont_allow), new ConfirmListener() {
                        @Override
                        public void onConfirm(DialogInterface dialog) {
                            dialog.dismiss();
                            // Confirming starts the same social connect screen, with the same
                            // extra, as the "link now" button.
                            startSocialConnect("intent_request_code", 165);
                        }

                        @Override
                        public void onCancel(DialogInterface dialog) {
                            // Cancelling only closes the dialog; because expireShown stays true,
                            // this instance does not ask again.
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
        // A non-null arguments field means onCreateView bound the views; without it,
        // refreshProfile would touch unbound fields. Reloading from AppPrefs lets changes made in
        // other screens show when the user returns.
        if (ownProfile && arguments != null) {
            profileUser = AppPrefs.getUser();
            linkedAccount = AppPrefs.getSocialSettings();
            refreshProfile();
        }
    }


}
