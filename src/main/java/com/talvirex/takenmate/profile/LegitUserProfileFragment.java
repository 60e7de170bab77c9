/*
 * Shows one user's profile card inside a parent ProfilePagerFragment: either the signed-in user's
 * own card (loginUser true) or another user's card passed in through the arguments. onCreateView
 * binds the views and starts LoadProfileTask. That task reads the stored user, then binds it,
 * binds the argument user, or refetches the profile from the server; bindUser then fills the
 * photos, fields, shared-interest rows, interests and score. onClick sends each service icon
 * either to SocialConnectActivity or to a page of the parent pager, and it drives the friend
 * grids, sharing and vouching. The Volley requests share progressDialog and write their results
 * back into the user field, while sponsor selection lives in the static AppConstants.uniqueValues
 * set.
 */
package com.talvirex.takenmate.profile;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.talvirex.takenmate.PhoneContactSyncService;
import com.talvirex.takenmate.EditProfileActivity;
import com.talvirex.takenmate.FullImageActivity;
import com.talvirex.takenmate.MainActivity;
import com.talvirex.takenmate.SocialConnectActivity;
import com.talvirex.takenmate.TakenMate;
import com.talvirex.takenmate.adapters.DialogItemAdapter;
import com.talvirex.takenmate.adapters.FriendGridViewAdapter;
import com.talvirex.takenmate.adapters.ProfileHistoryAdapter;
import com.talvirex.takenmate.adapters.SponsorVouchAdapter;
import com.talvirex.takenmate.adapters.UserPhotoAdapter;
import com.talvirex.takenmate.constants.ApiUrls;
import com.talvirex.takenmate.constants.AppConstants;
import com.talvirex.takenmate.fragments.ActionBarFragment;
import com.talvirex.takenmate.fragments.EmailConfirmFragment;
import com.talvirex.takenmate.fragments.MobileVerifyFragment;
import com.talvirex.takenmate.fragments.PromoterListFragment;
import com.talvirex.takenmate.listeners.ConfirmListener;
import com.talvirex.takenmate.modules.Article;
import com.talvirex.takenmate.modules.SessionInfo;
import com.talvirex.takenmate.modules.ConfigBundle;
import com.talvirex.takenmate.modules.KeyValue;
import com.talvirex.takenmate.modules.Option;
import com.talvirex.takenmate.modules.ProfileInfo;
import com.talvirex.takenmate.modules.ResultHolder;
import com.talvirex.takenmate.modules.SettingsFlags;
import com.talvirex.takenmate.modules.ShopItem;
import com.talvirex.takenmate.modules.TextItem;
import com.talvirex.takenmate.modules.User;
import com.talvirex.takenmate.ui.VouchListFragment2;
import com.talvirex.takenmate.utils.ApiRequest;
import com.talvirex.takenmate.utils.AppPrefs;
import com.talvirex.takenmate.utils.AppUtils;
import com.talvirex.takenmate.utils.DialogUtils;
import com.talvirex.takenmate.utils.OverlayPrefs;
import com.talvirex.takenmate.utils.RequestBodies;
import com.talvirex.takenmate.utils.ResponseParser;
import com.talvirex.takenmate.utils.UserParser;
import com.talvirex.takenmate.utils.permissions.PermissionCallback;
import com.talvirex.takenmate.utils.permissions.PermissionManager;
import com.talvirex.takenmate.widget.CircleImageView;
import com.talvirex.takenmate.widget.FlowLayout;
import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.takenmatellc.takenmate.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A single onClick switch, keyed on view id, handles taps for the views registered in initViews
 * and setClickListeners. The edit icon, friend grid items, share rows and dialogs use their own
 * anonymous listeners instead.
 */
public class LegitUserProfileFragment extends ActionBarFragment implements View.OnClickListener {

    /**
     * Kept as a field because showPhotos posts a Runnable that calls invalidateSpanAssignments on
     * it after the current message, by which time the RecyclerView holds it.
     */
    StaggeredGridLayoutManager photosLayoutManager;
    CircleImageView profileImage;
    /**
     * Set only in initViews, which onCreateView skips when the fragment is not attached; onStart
     * checks it for null before calling showPhotos for that reason.
     */
    ImageLoader imageLoader;

    LinearLayout shareProfileLayout;
    LinearLayout minimizeLayout,mutualFriendsLayout,legitFriendsLayout,statusLayout;
    ImageView minimizeIcon,editProfileIcon,mutualFriendsArrow,legitFriendsArrow;
    private TextView userNameText;
    TextView mutualFriendText,mutualLivesText,mutualFromText,likesText,mutualCountryText;
    TextView legitFriendsText,mutualConnsText;
    ImageView facebookVerifiedIcon,linkedinVerifiedIcon,tinderVerifiedIcon,instagramVerifiedIcon,
            googleVerifiedIcon,twitterVerifiedIcon,pinterestIcon,phoneVerifiedIcon,emailVerifiedIcon,contactVerifiedIcon;
    ImageView amazonIcon,coinbaseIcon,yahooIcon,redditIcon,flickrIcon,meetupIcon,spotifyIcon,tumblrIcon;
    TextView genderText,ageText,statusText,liveInText,fromText,liveInLabel,fromLabel,ageLabel,interestsLabel;
    TextView promoCodeUserText,promoCodeCoupleText,userCharityText,coupleCharityText,viewMoreText;
    /**
     * Base page indices in the parent pager for each service icon's detail page. onClick adds
     * itemCount to all but Facebook's, which comes before the sponsor cards, so the real page moves
     * with the number of sponsor cards. These are public
     * and mutable, so a change here moves every caller.
     */
    public static int facebookOffset = 2;
    public static int instagramOffset = 3;
    public static int linkedinOffset = 4;
    public static int googleOffset = 5;
    public static int twitterOffset = 6;


    public static int tinderOffset = 7;
    public static int amazonOffset = 8;
    public static int coinbaseOffset = 9;
    public static int yahooOffset = 10;
    public static int redditOffset = 11;
    public static int flickrOffset = 12;
    public static int meetupOffset = 13;
    public static int spotifyOffset = 14;
    public static int tumblrOffset = 15;

    TextView charityCountText,promoCodeCountText,legitFriendsCountText;
    ImageView userCharityImage,coupleCharityImage,vouchImage;
    TextView vouchText;

    LinearLayout workContainer, worksLayout;
    RecyclerView photosRecycler,educationRecycler,workRecycler;
    RelativeLayout charityLayout,promoCodeLayout,charityLinkLayout,promoCodeLinkLayout,
            companyLayout, companyPositionLayout, aboutMeLayout,genderLayout;
    TextView companyNameText, companyPositionText, aboutMeText;
    View friendsLayout,friendsDivider,commonLivesLayout,commonFromLayout,commonCountryLayout,commonLikesLayout,commonFriendsLayout,
            photosLayout;
    RelativeLayout friendsExpandLayout,rightLayout,commonThingsLayout;
    TextView seeAllPhotosText;
    ScrollView scrollView;

    FlowLayout interestsLayout;

    /**
     * The profile on screen. LoadProfileTask first sets it from AppPrefs. It can later be replaced
     * by the argument user or by the responses in sendSocialRequest, fetchFacebookProfile,
     * saveUserData and sendContactSyncRequest. Many handlers, such as the onClick cases,
     * dereference it directly, so they rely on a load having completed.
     */
    User user;

    TextView mutualCountText,mutualText;
    /**
     * Both ids start as the stored user's id in loadCurrentUser. When the arguments carry a search
     * user, targetUserId becomes that user's id. The vouch image compares the two to block a
     * self-vouch on the own card, and toggleVouch sends both.
     */
    String currentUserId;
    String targetUserId = "";
    final String logTag = LegitUserProfileFragment.class.getName();
    /**
     * Checked on every onResume: when true, the Facebook profile is fetched and the flag is reset,
     * so each redirect leads to exactly one fetch.
     */
    boolean redirectedToFacebook = false;
    Dialog progressDialog;


    View rootView;
    GridView friendsGrid;
    /**
     * Holds whichever popup showShareDialog or showProfileOverlay created last. onResume dismisses
     * it so no popup outlives a trip away from the screen, and the cancel row of the share list
     * dismisses it too.
     */
    PopupWindow popupWindow = null;
    int overlayStep = -1;
    Activity activity;
    ProgressBar progressBar;
    RelativeLayout mainLayout,interestedInLayout,studiedAtLayout;
    LinearLayout profileBarLayout;

    /**
     * Cached in onCreateView before initViews runs, because initViews, onStart and LoadProfileTask
     * read keys from it directly.
     */
    Bundle fragmentArgs;

    TextView interestedInLabel;
    TextView interestedInText;
    TextView studiedAtLabel;
    TextView studiedAtText;




    /**
     * Read from the max_screen argument; in initViews it chooses between the primary-colour bar
     * with the minimize icon and the rounded bar with the maximize icon.
     */
    boolean maxScreen = false;

    /**
     * True for the signed-in user's own card. It defaults to true and is re-read from the
     * intent_login_user argument in onCreateView, onResume and onStart. It picks the settings
     * source in updateVerificationIcons, decides which click targets are wired, and changes the
     * share and vouch behaviour.
     */
    boolean loginUser = true;

    /**
     * AppPrefs social settings for the own card, or the shown user's SettingsFlags otherwise. It
     * is assigned in updateVerificationIcons and onStart, so the onClick cases null-check it in
     * case a tap arrives before either has run with a user.
     */
    SettingsFlags verificationStatus;

    /**
     * Caches the host activity as soon as the fragment is created; onCreateView assigns it again
     * before building the dialog and views.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = getActivity();

    }


    /**
     * The order matters here. The progress dialog exists before any request can show it, and
     * fragmentArgs is cached before initViews reads it. LoadProfileTask is then started, so the
     * actual binding happens after this method has returned the root view.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_legit_user_profile, container, false);
        activity = getActivity();

        // One dialog is shared by every request in this class. Each request shows it only when it
        // is not already showing and dismisses it in both its error and success paths.
        progressDialog = DialogUtils.createProgressDialog(activity, "", activity.getResources().getString(R.string.alert_please_wait),false);
        fragmentArgs = getArguments();
        // fragmentArgs holds the same Bundle that getArguments returns, so reading the flag from
        // either gives the same value.
        if(getArguments() != null && getArguments().containsKey("intent_login_user")){
            loginUser = fragmentArgs.getBoolean("intent_login_user");
        }

        // Views are bound only while attached. The task below starts either way, and its
        // applyLoadResult returns early if the fragment is no longer added.
        if (activity!=null && isAdded())
        {
            initViews(rootView);
        }

        // An empty Void array is passed; loadCurrentUser ignores its arguments and only reads
        // AppPrefs.
        new LoadProfileTask().execute(new Void[0]);

        return rootView;
    }

    /**
     * Runs at the end of applyLoadResult, after initViews and the first bind. Both branches wire
     * all the service icons. The own-card branch also wires the phone, email and contact icons and
     * the profile bar. The other-user branch clears those listeners and wires the mutual-friends
     * row instead.
     */
    private void setClickListeners(){

        if(loginUser){
            facebookVerifiedIcon.setOnClickListener(this);
            linkedinVerifiedIcon.setOnClickListener(this);
            tinderVerifiedIcon.setOnClickListener(this);

            amazonIcon.setOnClickListener(this);
            yahooIcon.setOnClickListener(this);
            redditIcon.setOnClickListener(this);
            flickrIcon.setOnClickListener(this);
            coinbaseIcon.setOnClickListener(this);
            pinterestIcon.setOnClickListener(this);
            meetupIcon.setOnClickListener(this);
            spotifyIcon.setOnClickListener(this);
            tumblrIcon.setOnClickListener(this);

            instagramVerifiedIcon.setOnClickListener(this);
            googleVerifiedIcon.setOnClickListener(this);
            twitterVerifiedIcon.setOnClickListener(this);
            phoneVerifiedIcon.setOnClickListener(this);
            emailVerifiedIcon.setOnClickListener(this);
            contactVerifiedIcon.setOnClickListener(this);

            profileBarLayout.setOnClickListener(this);
            // The own card hides the common-things section. bindSocialInfo, the only method here
            // that turns it on, runs only for other users.
            commonThingsLayout.setVisibility(View.GONE);
        }else{
            facebookVerifiedIcon.setOnClickListener(this);
            linkedinVerifiedIcon.setOnClickListener(this);
            tinderVerifiedIcon.setOnClickListener(this);

            amazonIcon.setOnClickListener(this);
            yahooIcon.setOnClickListener(this);
            redditIcon.setOnClickListener(this);
            flickrIcon.setOnClickListener(this);
            meetupIcon.setOnClickListener(this);
            spotifyIcon.setOnClickListener(this);
            tumblrIcon.setOnClickListener(this);
            coinbaseIcon.setOnClickListener(this);
            pinterestIcon.setOnClickListener(this);

            instagramVerifiedIcon.setOnClickListener(this);
            googleVerifiedIcon.setOnClickListener(this);
            twitterVerifiedIcon.setOnClickListener(this);

            // Passing null removes this fragment as the listener, so on another user's card these
            // verification icons and the profile bar do nothing when tapped.
            phoneVerifiedIcon.setOnClickListener(null);
            emailVerifiedIcon.setOnClickListener(null);
            contactVerifiedIcon.setOnClickListener(null);

            profileBarLayout.setOnClickListener(null);

            mutualFriendsLayout.setOnClickListener(this);

        }
        // These are registered in both modes; what they do still depends on loginUser inside
        // onClick and the helpers it calls.
        viewMoreText.setOnClickListener(this);
        minimizeIcon.setOnClickListener(this);
        shareProfileLayout.setOnClickListener(this);
        charityLinkLayout.setOnClickListener(this);
        promoCodeLinkLayout.setOnClickListener(this);

        profileImage.setOnClickListener(this);
    }

    /**
     * Looks up every view field from the inflated layout; any method that touches a view field
     * needs this to have run first. It also applies the start-up look: the Facebook icon dimmed,
     * the padding rule from intent_no_action, and the minimize bar style from max_screen.
     */
    private void initViews(View rootView) {
        photosLayout = rootView.findViewById(R.id.layPhotos);
        minimizeLayout = (LinearLayout)rootView.findViewById(R.id.viewMinimize);
        imageLoader = ImageLoader.getInstance();
        photosRecycler = (RecyclerView)rootView.findViewById(R.id.recyclerViewPhotos);
        genderLayout = (RelativeLayout)rootView.findViewById(R.id.linLayGender);
        friendsDivider = rootView.findViewById(R.id.frndsDivider);
        friendsLayout = rootView.findViewById(R.id.layFriends);
        mutualFriendsArrow = (ImageView)rootView.findViewById(R.id.imgMFArrow);
        genderText = (TextView)rootView.findViewById(R.id.txt_view_gender_text);
        mutualConnsText = (TextView)rootView.findViewById(R.id.txtMutualConns);
        seeAllPhotosText = (TextView)rootView.findViewById(R.id.txtSeeAllPhotos);
        // A few listeners are set here rather than in setClickListeners, so they work in both
        // modes as soon as the views are bound.
        seeAllPhotosText.setOnClickListener(this);
        mutualCountText = (TextView)rootView.findViewById(R.id.txtMutualCount);
        mutualText = (TextView)rootView.findViewById(R.id.txtMutualText);
        friendsExpandLayout = (RelativeLayout)rootView.findViewById(R.id.layFrndsExpand);
        mutualFriendsLayout = (LinearLayout)rootView.findViewById(R.id.layMutualFrnds);
        profileBarLayout = (LinearLayout)rootView.findViewById(R.id.layProfileBar);
        interestsLayout = (FlowLayout)rootView.findViewById(R.id.flowLayInterests);
        promoCodeLayout = (RelativeLayout)rootView.findViewById(R.id.lay_promocode);
        charityLayout = (RelativeLayout)rootView.findViewById(R.id.lay_charity);
        aboutMeLayout = (RelativeLayout)rootView.findViewById(R.id.relativeAboutMe);
        aboutMeText = (TextView) rootView.findViewById(R.id.textViewAboutMe);
        charityLinkLayout = (RelativeLayout)rootView.findViewById(R.id.relCharityLay);
        promoCodeLinkLayout = (RelativeLayout)rootView.findViewById(R.id.relPromocodeLay);
        companyLayout = (RelativeLayout)rootView.findViewById(R.id.relativeCompany);
        companyPositionLayout = (RelativeLayout)rootView.findViewById(R.id.relativeCompanyPosition);
        companyNameText = (TextView) rootView.findViewById(R.id.textViewCompanyName);
        companyPositionText = (TextView)rootView.findViewById(R.id.textViewCompanyPositionName);
        viewMoreText = (TextView)rootView.findViewById(R.id.txtViewMore);
        ageText = (TextView)rootView.findViewById(R.id.txt_view_age_text);
        statusText = (TextView)rootView.findViewById(R.id.txt_view_status_text);
        liveInText = (TextView)rootView.findViewById(R.id.txt_view_live_in_text);
        fromText = (TextView)rootView.findViewById(R.id.txt_view_from_text);
        liveInLabel = (TextView)rootView.findViewById(R.id.txt_view_live_in_label);
        fromLabel = (TextView) rootView.findViewById(R.id.txt_view_from_label);
        ageLabel = (TextView)rootView.findViewById(R.id.txt_view_age_label);
        interestsLabel = (TextView)rootView.findViewById(R.id.txt_interests_label);
        interestsLabel.setOnClickListener(this);
        promoCodeUserText = (TextView)rootView.findViewById(R.id.txt_view_promocode_user);
        promoCodeCoupleText = (TextView)rootView.findViewById(R.id.txt_view_promocode_couple);
        userCharityText = (TextView)rootView.findViewById(R.id.txt_view_user_charity);
        coupleCharityText = (TextView)rootView.findViewById(R.id.txt_view_couple_charity);
        charityCountText =  (TextView) rootView.findViewById(R.id.txtCharityCount);
        promoCodeCountText =  (TextView)rootView.findViewById(R.id.txtPromoCodeCount);
        userCharityImage = (ImageView)rootView.findViewById(R.id.img_user_charity);
        coupleCharityImage = (ImageView)rootView.findViewById(R.id.img_couple_charity);
        facebookVerifiedIcon = (ImageView) rootView.findViewById(R.id.img_verified_facebook);
        linkedinVerifiedIcon = (ImageView) rootView.findViewById(R.id.img_verified_linkdin);
        tinderVerifiedIcon = (ImageView) rootView.findViewById(R.id.img_verified_tinder);
        pinterestIcon = (ImageView)rootView.findViewById(R.id.imgPinterest);
        amazonIcon = (ImageView)rootView.findViewById(R.id.imgAmazon);
        yahooIcon = (ImageView)rootView.findViewById(R.id.imgYahoo);
        redditIcon = (ImageView)rootView.findViewById(R.id.imgReddit);
        flickrIcon = (ImageView)rootView.findViewById(R.id.imgFlickr);
        coinbaseIcon = (ImageView)rootView.findViewById(R.id.imgCoinbase);
        meetupIcon = (ImageView)rootView.findViewById(R.id.imgMeetup);
        spotifyIcon = (ImageView)rootView.findViewById(R.id.imgSpotify);
        tumblrIcon = (ImageView)rootView.findViewById(R.id.imgTumblr);
        instagramVerifiedIcon = (ImageView) rootView.findViewById(R.id.img_verified_instagram);
        googleVerifiedIcon = (ImageView) rootView.findViewById(R.id.img_verified_google);
        twitterVerifiedIcon = (ImageView) rootView.findViewById(R.id.img_verified_twitter);
        phoneVerifiedIcon = (ImageView) rootView.findViewById(R.id.img_verified_phone);
        emailVerifiedIcon = (ImageView) rootView.findViewById(R.id.imgVerifiedEmail);
        contactVerifiedIcon = (ImageView) rootView.findViewById(R.id.img_verified_contact);
        vouchText = (TextView) rootView.findViewById(R.id.textViewVouch);
        vouchText.setOnClickListener(this);
        vouchImage = (ImageView) rootView.findViewById(R.id.imageViewVouch);
        vouchImage.setOnClickListener(this);
        progressBar = (ProgressBar)rootView.findViewById(R.id.progressbar);
        shareProfileLayout = (LinearLayout)rootView.findViewById(R.id.lineShareProfile);
        // This id is taken from the Facebook SDK's R class, not the app's own R.
        scrollView = (ScrollView)rootView.findViewById(com.facebook.R.id.scrollView);
        interestedInLayout = (RelativeLayout)rootView.findViewById(R.id.relativeIntrestedIn);
        interestedInLabel = (TextView) rootView.findViewById(R.id.textViewLableIntrestedIn);
        interestedInText = (TextView)rootView.findViewById(R.id.textViewIntrestedIn);
        studiedAtLayout = (RelativeLayout)rootView.findViewById(R.id.relativeStudiedAt);
        studiedAtLabel = (TextView) rootView.findViewById(R.id.textViewLableStudiedAt);
        studiedAtText = (TextView)rootView.findViewById(R.id.textViewStudiedAt);
        commonThingsLayout  =(RelativeLayout) rootView.findViewById(R.id.layThingsCommon);

        // Uses the same grey ARGB(200,200,200,200) filter as dimIcon, so the Facebook icon starts
        // dimmed until updateVerificationIcons clears or keeps the filter.
        facebookVerifiedIcon.setColorFilter(Color.argb(200, 200, 200, 200));
        friendsGrid = (GridView) rootView.findViewById(R.id.gridFriends);
        mainLayout = (RelativeLayout) rootView.findViewById(R.id.relMainLay);

        // When intent_no_action is true, the main layout's padding is removed on all four sides.
        if(fragmentArgs.containsKey("intent_no_action") && fragmentArgs.getBoolean("intent_no_action")){
            mainLayout.setPadding(0,0,0,0);
        }

        minimizeIcon = (ImageView)rootView.findViewById(R.id.imgMinimiz);
        userNameText = (TextView)rootView.findViewById(R.id.txtUserName);
        profileImage = (CircleImageView)rootView.findViewById(R.id.imgProfile);

        mutualFriendText = (TextView)rootView.findViewById(R.id.txtmutualFrnd);
        mutualLivesText = (TextView)rootView.findViewById(R.id.txtmutualLives);
        mutualFromText = (TextView)rootView.findViewById(R.id.txtmutualFrom);
        likesText = (TextView)rootView.findViewById(R.id.txtLikes);
        mutualCountryText = (TextView)rootView.findViewById(R.id.txtMutualCountry);

        educationRecycler  = (RecyclerView) rootView.findViewById(R.id.recycleViewEducation);
        workRecycler = (RecyclerView) rootView.findViewById(R.id.recycleViewWork);
        commonFriendsLayout = rootView.findViewById(R.id.layCommonFrnds);
        commonLivesLayout = rootView.findViewById(R.id.layCommonLives);
        commonFromLayout = rootView.findViewById(R.id.layCommonFrom);
        commonCountryLayout = rootView.findViewById(R.id.layCommonCountry);
        commonLikesLayout = rootView.findViewById(R.id.layCommonLikes);
        editProfileIcon = (ImageView)rootView.findViewById(R.id.img_edit_profile);

        legitFriendsCountText = (TextView)rootView.findViewById(R.id.textLegitiFriendsCount);
        legitFriendsText = (TextView)rootView.findViewById(R.id.textLegitiFriends);
        legitFriendsArrow = (ImageView)rootView.findViewById(R.id.imgFLArrow);

        statusLayout = (LinearLayout)rootView.findViewById(R.id.layStatus);

        rightLayout = (RelativeLayout)rootView.findViewById(R.id.linLayRight);

        worksLayout = (LinearLayout)rootView.findViewById(R.id.layWorks);
        workContainer = (LinearLayout)rootView.findViewById(R.id.layWorkContainer);

        legitFriendsLayout = (LinearLayout)rootView.findViewById(R.id.layLegitFrnds);
        legitFriendsLayout.setOnClickListener(this);

        // maxScreen is read from the arguments again here; LoadProfileTask repeats the same read
        // later.
        if(fragmentArgs != null){
            if(fragmentArgs.containsKey("max_screen")){
                maxScreen = fragmentArgs.getBoolean("max_screen");
            }

            if(maxScreen){
                minimizeLayout.setBackgroundColor(ContextCompat.getColor(activity, R.color.colorPrimary));
                minimizeIcon.setImageResource(R.drawable.profile_minimize_icon);
            }else {
                // View.setBackground only exists from API 16, so older devices fall back to the
                // deprecated setBackgroundDrawable with the same drawable.
                if (Build.VERSION.SDK_INT < 16) {
                    minimizeLayout.setBackgroundDrawable(ContextCompat.getDrawable(activity, R.drawable.rounded_corner_fill_legit));
                } else {
                    minimizeLayout.setBackground(ContextCompat.getDrawable(activity, R.drawable.rounded_corner_fill_legit));
                }
                minimizeIcon.setImageResource(R.drawable.maximize_icon);
            }


        }

    }

    /**
     * Builds a new adapter and layout manager on every call, so rebinding replaces the previous
     * list instead of adding to it.
     */
    private void setupEducationList(List<String> list) {
        ProfileHistoryAdapter adapter = new ProfileHistoryAdapter(activity,list, R.layout.education_list_item_mutual, true);
        LinearLayoutManager manager = new LinearLayoutManager(activity);
        educationRecycler.setLayoutManager(manager);
        educationRecycler.setItemAnimator(new DefaultItemAnimator());
        educationRecycler.setAdapter(adapter);
    }
    /**
     * Works like setupEducationList but uses the work row layout and passes false as the adapter's
     * last argument.
     */
    private void setupWorkList(List<String> list) {
        ProfileHistoryAdapter adapter = new ProfileHistoryAdapter(activity,list, R.layout.work_list_item, false);
        LinearLayoutManager manager = new LinearLayoutManager(activity);
        workRecycler.setLayoutManager(manager);
        workRecycler.setItemAnimator(new DefaultItemAnimator());
        workRecycler.setAdapter(adapter);
    }

    /**
     * Brings the sponsor state in line with the static AppConstants.uniqueValues set. itemCount
     * becomes the number of sponsor cards, and onClick adds it to the page offsets. sponsorList is
     * rebuilt from getSponsorVouches, and the user's vouch flag and count are adjusted to match
     * whether the user's own id is in the set.
     */
    private void updateSponsorStatus(){

        // getSponsorCards must be non-null. Example: 3 sponsor cards give itemCount 3, so a linked
        // linkedin icon opens page 4 + 3 = 7.
        itemCount = user.getSponsorCards().size() ;
        List<ShopItem> newList = user.getSponsorVouches();
        // sponsorList is cleared first because this method runs from both bindUser and
        // setMenuVisibility. The list object stays the same, so a SponsorVouchAdapter already
        // holding it sees the new contents after a notify.
        sponsorList.clear();

        // Keep the user's vouch state in line with the set of selected sponsor ids
        if (AppConstants.uniqueValues.contains(user.getUserId()) && !user.isVouched()){
            // Example: the id is in the set, the count is 4 and the user is not vouched, so the
            // count becomes 5 and vouched becomes true. The opposite branch takes 5 back to 4.
            // When the flag already matches the set, nothing changes, so repeated calls don't move
            // the count.
            int count =( user.getVouchCount() + 1);

            user.setVouchCount(count);
            user.setVouched(true);
        }else if (!AppConstants.uniqueValues.contains(user.getUserId()) && user.isVouched()){
            int count =( user.getVouchCount() - 1);
            user.setVouchCount(count);
            user.setVouched(false);
        }

        // A sponsor is selected when its id is in the set of selected ids
        for (int i=0;i<newList.size();i++){
            ShopItem sponsor = newList.get(i);
            if (AppConstants.uniqueValues.contains(sponsor.getSubtitle())){
                sponsor.setSelected(true);
            }else {
                sponsor.setSelected(false);
            }

            // Every sponsor is added whether or not it is selected; only its selected flag
            // differs.
            sponsorList.add(sponsor);
        }
    }

    /**
     * Does nothing while user is null. Sponsor state is reconciled before populateProfile so that
     * updateVouchView, which populateProfile calls, shows the adjusted count. Social info only
     * applies to other users, while interests and score are shown in both modes.
     */
    private void bindUser(){

        if(user!=null) {

            if (user.getSponsorCards().size()>0){
                updateSponsorStatus();
            }
            showPhotos(user.getPictures());
            populateProfile(user);

            if(!loginUser){
                bindSocialInfo(user);
                // Copies the mutual-friends sentence that bindSocialInfo has just built, so it has
                // to come after that call.
                mutualConnsText.setText(mutualFriendText.getText());
            }
            showInterests(user.getLikes());

            // The score goes straight into the progress bar; the bar's maximum comes from the
            // layout.
            progressBar.setProgress(user.getAppScore());

        }

    }

    /**
     * Fills the shared-interest rows from the profile's ConfigBundle. Each row hides itself when
     * its data is missing. The surrounding commonThingsLayout starts hidden and is turned on by
     * any row that has data, so it ends up visible only when at least one common item exists.
     */
    private void bindSocialInfo(User profile) {

        ConfigBundle bundle = profile.getCommonThings();
        if (bundle != null) {

            mutualFriendText.setVisibility(View.VISIBLE);
            commonThingsLayout.setVisibility(View.GONE);

            // Places both users have lived in
            String versionString = bundle.getVersion();
            // trim makes whitespace-only text count as empty, which hides the row.
            if (versionString!=null && !versionString.trim().isEmpty()){
                commonLivesLayout.setVisibility(View.VISIBLE);
                commonThingsLayout.setVisibility(View.VISIBLE);
                mutualLivesText.setText(activity.getResources().getString(R.string.text_profile_lives,bundle.getVersion()));
            }else {
                commonLivesLayout.setVisibility(View.GONE);
            }

            // The bundle's name value is the text shown in the common "from" row.
            String nameString = bundle.getName();
            if (nameString!=null && !nameString.trim().isEmpty()){
                commonFromLayout.setVisibility(View.VISIBLE);
                commonThingsLayout.setVisibility(View.VISIBLE);
                mutualFromText.setText(activity.getResources().getString(R.string.text_profile_from,bundle.getName()));
            }else {
                commonFromLayout.setVisibility(View.GONE);
            }

            List<KeyValue> entries = bundle.getLikes();
            if (entries!=null && entries.size()>0){
                commonLikesLayout.setVisibility(View.VISIBLE);
                commonThingsLayout.setVisibility(View.VISIBLE);
                // Example: three likes whose first value is V give the "likes_more" string
                // formatted with V and 2; a single like uses the one-item string with V alone.
                if (entries.size()>1) {
                    likesText.setText(activity.getResources().getString(R.string.text_profile_likes_more
                            , entries.get(0).getValue(),(entries.size() - 1)));
                }else {
                    likesText.setText(activity.getResources().getString(R.string.text_profile_likes_one,entries.get(0).getValue()));
                }
            }else {
                commonLikesLayout.setVisibility(View.GONE);
            }

            // Common education
            List<String> tagList = bundle.getEducation();
            // The common education and work lists each get their own recycler through
            // setupEducationList and setupWorkList; an empty or null list hides the recycler.
            if (tagList!=null && tagList.size()>0){
                educationRecycler.setVisibility(View.VISIBLE);
                commonThingsLayout.setVisibility(View.VISIBLE);
                setupEducationList(tagList);
            }else{

                educationRecycler.setVisibility(View.GONE);
            }

            // Common work
            List<String> aliasList = bundle.getWorks();
            if (aliasList!=null && aliasList.size()>0){

                workRecycler.setVisibility(View.VISIBLE);
                commonThingsLayout.setVisibility(View.VISIBLE);
                setupWorkList(aliasList);

            }else{
                workRecycler.setVisibility(View.GONE);
            }

            if (profile!=null){
                List<TextItem> friendList = profile.getMutualFriends();

                String text = "";
                String firstString = "";
                String secondString = "";
                // Only the mutual-friends list decides whether the common-friends row is shown;
                // the count text below is set in every case.
                if (friendList!=null && friendList.size()>0){
                    commonFriendsLayout.setVisibility(View.VISIBLE);
                    commonThingsLayout.setVisibility(View.VISIBLE);
                    // At most two names are used. Example: friends [X, Y, Z] give text "including
                    // X and Y" with firstString X and secondString Y; a single friend X gives
                    // "including X" and an empty secondString.
                    int maxFriendListSize = 2;
                    for (int i=0;i<maxFriendListSize;i++){
                        if (i<friendList.size()){
                            if (i==0){
                                firstString = friendList.get(i).getName();
                                text+= "including "+friendList.get(i).getName() ;
                            }
                            if (i==1){
                                secondString = friendList.get(i).getName() ;
                                text+= " and "+friendList.get(i).getName() ;
                            }
                        }
                    }
                }

                // Stops here if the fragment has been detached, before any resources are read
                // through the activity.
                if (!isAdded()){
                    return;
                }

                // The number shown comes from getMutualFriendsCount rather than from the list,
                // which only supplies up to two names.
                mutualCountText.setText(profile.getMutualFriendsCount()+"");
                String userText = activity.getResources().getString(R.string.txt_mutual_friends,profile.getMutualFriendsCount(),text);

                int startIndex =0;

                // Both strings start as "", so with no friends both lengths stay 0 and no
                // highlight span is added.
                if (firstString!=null){
                    startIndex = firstString.length();
                }
                int endIndex =0;

                if (secondString!=null){
                    endIndex = secondString.length();
                }

                // The spans below colour each name with colorPrimary. Each span starts at the
                // first occurrence of the name in the formatted sentence and is as long as the
                // name.
                Spannable spannableString = new SpannableString(userText);

                // Highlight the names of the first two mutual friends
                if (startIndex>0){
                    int first =userText.indexOf(firstString);
                    spannableString.setSpan(new ForegroundColorSpan(activity.getResources().getColor(R.color.colorPrimary)), first, first+startIndex, 0);
                }
                if (endIndex>0){
                    int second =userText.indexOf(secondString);
                    spannableString.setSpan(new ForegroundColorSpan(activity.getResources().getColor(R.color.colorPrimary)), second, second+endIndex, 0);

                }

                mutualFriendText.setText(spannableString);

            }

        }else{

            // Without a common-things bundle the whole section stays hidden, and the rows inside
            // it keep whatever visibility they had.
            commonThingsLayout.setVisibility(View.GONE);
        }

    }

    /**
     * Dismisses any popup left from before the pause and re-reads loginUser. It then refreshes the
     * icons on every resume, so they follow the current AppPrefs social settings, for example
     * after returning from SocialConnectActivity started by openSocialConnect.
     */
    @Override
    public void onResume() {
        super.onResume();

        if(popupWindow != null){
            popupWindow.dismiss();
        }
        if(getArguments() != null && getArguments().containsKey("intent_login_user")){
            loginUser = fragmentArgs.getBoolean("intent_login_user");
        }
        // This returns at once while user is still null, as on the first resume before
        // LoadProfileTask has finished.
        updateVerificationIcons();

        DialogUtils.logDebug(logTag,"isRedirectedToFacebook = " + redirectedToFacebook + "isLoginUser == " + loginUser);
        if(redirectedToFacebook){
            fetchFacebookProfile();
            redirectedToFacebook = false;
        }
    }



   /**
    * Points the shared friendsGrid at the mutual-friends list; showLegitFriends uses the same
    * grid, so whichever ran last decides what it shows. A tap on a friend with an id hands that id
    * to the parent ProfilePagerFragment through refreshArguments and stores page 0 under
    * intent_social_page.
    */
   public void showMutualFriends(){

       final List<TextItem> mutualFriends = user.getMutualFriends();
       FriendGridViewAdapter gridAdapter = new FriendGridViewAdapter(activity,mutualFriends,false);

       friendsGrid.setAdapter(gridAdapter);
       friendsGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
           @Override
           public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {

               // The listener reads from the same list object that was given to the adapter, so
               // each position maps to the friend drawn in that cell.
               TextItem item = mutualFriends.get(position);
               if(item != null && item.getId() != null) {
                   Bundle bundle = new Bundle();
                   bundle.putString("intent_to_fb_id", item.getId());
                   // The hand-off only happens when the host is MainActivity and the parent
                   // fragment is a ProfilePagerFragment; otherwise the tap does nothing.
                   if (activity instanceof MainActivity) {
                       Fragment fragment = getParentFragment();
                       if(fragment instanceof ProfilePagerFragment) {
                           ((ProfilePagerFragment) fragment).refreshArguments(bundle);
                           AppPrefs.saveInt("intent_social_page",0);
                       }
                   }
               }

           }
       });

       mutualConnsText.setText(mutualFriendText.getText());
       // The grid is followed by a "view more" count for friends past the first six. Example: 10
       // mutual friends show "view more" with 4. With six or fewer, viewMoreText keeps whatever
       // visibility it had.
       if(user.getMutualFriendsCount()>6) {
           viewMoreText.setVisibility(View.VISIBLE);
           viewMoreText.setText(activity.getResources().getString(R.string.profile_view_more_friends,(user.getMutualFriendsCount() - 6)));
       }


    }


    /**
     * Same flow as showMutualFriends for the legit-friends list. It also marks the hand-off bundle
     * with intent_search_user, so the parent opens the friend as a searched user.
     */
    public void showLegitFriends(){

        final List<TextItem> legitFriends = user.getLegitFriends();
        FriendGridViewAdapter gridAdapter = new FriendGridViewAdapter(activity,legitFriends,false);
        friendsGrid.setAdapter(gridAdapter);
        friendsGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {

                TextItem item = legitFriends.get(position);
                if(item!=null && item.getId() != null) {
                    Bundle bundle = new Bundle();
                    bundle.putString("intent_to_fb_id", item.getId());
                    if (activity instanceof MainActivity) {
                        bundle.putBoolean("intent_search_user", true);
                        Fragment fragment = getParentFragment();
                        if (fragment instanceof ProfilePagerFragment) {
                            ((ProfilePagerFragment) fragment).refreshArguments(bundle);
                            AppPrefs.saveInt("intent_social_page", 0);
                        }
                    }
                }
            }
        });
        // Clears mutualConnsText, which showMutualFriends fills with the mutual sentence.
        mutualConnsText.setText("");
        // Example: 9 legit friends show "view more" with 9 - 6 = 3.
        if(user.getLegitFriendsCount()>6) {
            viewMoreText.setVisibility(View.VISIBLE);
            viewMoreText.setText(activity.getResources().getString(R.string.profile_view_more_friends, user.getLegitFriendsCount() - 6));
        }
    }

    /**
     * Undims each service icon whose flag is true and dims it otherwise. The flags come from
     * AppPrefs for the own card and from the shown user otherwise. The phone and email icons
     * follow fields of the user instead of flags. Each icon is paired with the same flag getter
     * used for it in onClick, so a pairing changed here must be changed there as well.
     */
    private void updateVerificationIcons(){
        if(user == null){
            return;
        }
        // The Facebook filter is cleared first and then set again from isFacebookLinked below,
        // which overrides the dimmed start state from initViews.
        clearIconFilter(facebookVerifiedIcon);
        if(loginUser){
            verificationStatus = AppPrefs.getSocialSettings();
        }else{

            verificationStatus = user.getSettingsFlags();
        }

        // Icons are paired with flags as the code stands: linkedin with isShowNickname, tinder
        // with isShowLocation, yahoo with isShowWebsite, flickr with isShowAddress, pinterest with
        // isShowPhone, instagram with isShowOnline, meetup with isShowZip, tumblr with
        // isShowFriends and contact with isShowSchool.
        if(verificationStatus.isShowNickname()) {
            clearIconFilter(linkedinVerifiedIcon);
        }else{
            dimIcon(linkedinVerifiedIcon);
        }
        if(verificationStatus.isShowLocation()) {
            clearIconFilter(tinderVerifiedIcon);
        }else{
            dimIcon(tinderVerifiedIcon);
        }

        if(verificationStatus.isAmazonLinked()) {
            clearIconFilter(amazonIcon);
        }else{
            dimIcon(amazonIcon);
        }
        if(verificationStatus.isShowWebsite()) {
            clearIconFilter(yahooIcon);
        }else{
            dimIcon(yahooIcon);
        }
        if(verificationStatus.isRedditLinked()) {
            clearIconFilter(redditIcon);
        }else{
            dimIcon(redditIcon);
        }

        if(verificationStatus.isShowAddress()) {
            clearIconFilter(flickrIcon);
        }else{
            dimIcon(flickrIcon);
        }

        if(verificationStatus.isCoinbaseLinked()) {
            clearIconFilter(coinbaseIcon);
        }else{
            dimIcon(coinbaseIcon);
        }

        if(verificationStatus.isShowPhone()) {
            clearIconFilter(pinterestIcon);
        }else{
            dimIcon(pinterestIcon);
        }

        if(verificationStatus.isShowOnline()){
            clearIconFilter(instagramVerifiedIcon);
        }else{
            dimIcon(instagramVerifiedIcon);
        }
        if(verificationStatus.isFacebookLinked()){
            clearIconFilter(facebookVerifiedIcon);
        }else{
            dimIcon(facebookVerifiedIcon);
        }
        if(verificationStatus.isGoogleConnected()){
            clearIconFilter(googleVerifiedIcon);
        }else{
            dimIcon(googleVerifiedIcon);
        }
        if(verificationStatus.isShowZip()){
            clearIconFilter(meetupIcon);
        }else{
            dimIcon(meetupIcon);
        }
        if(verificationStatus.isSpotifyLinked()){
            clearIconFilter(spotifyIcon);
        }else{
            dimIcon(spotifyIcon);
        }
        if(verificationStatus.isShowFriends()){
            clearIconFilter(tumblrIcon);
        }else{
            dimIcon(tumblrIcon);
        }
        if(verificationStatus.isTwitterLinked()){
            clearIconFilter(twitterVerifiedIcon);
        }else{
            dimIcon(twitterVerifiedIcon);
        }

        // The phone icon is clear once no OTP verification is pending, and the email icon once the
        // email is no longer unverified; both are read from the user, not from verificationStatus.
        if(user!= null &&  !user.isOtpVerificationPending()){
            clearIconFilter(phoneVerifiedIcon);
        }else{
            dimIcon(phoneVerifiedIcon);
        }
        if(user!= null &&  !user.isEmailUnverified()){
            clearIconFilter(emailVerifiedIcon);
        }else{
            dimIcon(emailVerifiedIcon);
        }
        // isShowSchool is the flag that sendContactSyncRequest sets after a successful
        // contact-access request, so it drives the contact icon.
        if(verificationStatus.isShowSchool()){
            clearIconFilter(contactVerifiedIcon);
        }else{
            dimIcon(contactVerifiedIcon);
        }
    }

    /**
     * Only RESULT_OK together with request code 104 refreshes the icons; every other result just
     * goes to the superclass.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        DialogUtils.logDebug(logTag,"requestCode");
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == Activity.RESULT_OK && requestCode == 104) {
            updateVerificationIcons();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }


    /**
     * ImageView.setColorFilter(int) applies the colour in SRC_ATOP mode, which covers the icon
     * with a translucent grey.
     */
    private void dimIcon(ImageView imageView) {
        imageView.setColorFilter(Color.argb(200, 200, 200, 200));
    }

    /**
     * Removing the filter brings back the icon's own colours.
     */
    private void clearIconFilter(ImageView imageView) {
        imageView.setColorFilter(null);
    }

    /**
     * Writes the user's fields into the card. Each optional row is hidden when its value is empty.
     * Some rows are set visible again when a value exists (works, interested-in, studied-at, promo
     * code, charity, about me), while status, gender, age, lives-in and from are only ever hidden
     * here. Work, the vouch view and the icons are refreshed at the end.
     */
    private void populateProfile(User profile){

        friendsLayout.setVisibility(View.VISIBLE);

        // On the own card the mutual-friends row and divider are hidden and the edit icon opens
        // EditProfileActivity. On another user's card the edit icon becomes INVISIBLE, which keeps
        // its space in the layout, and the mutual grid is filled.
        if(loginUser){
            friendsDivider.setVisibility(View.GONE);
            mutualFriendsLayout.setVisibility(View.GONE);
            editProfileIcon.setVisibility(View.VISIBLE);
            editProfileIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    startActivity(new Intent(activity, EditProfileActivity.class));
                }
            });
        }else{
            mutualFriendsLayout.setOnClickListener(this);
            editProfileIcon.setVisibility(View.INVISIBLE);
            showMutualFriends();
        }

        // The thumbnail URL is built from the user's id by AppUtils.getThumbUrl, using the user
        // field; every caller passes that same field as profile.
        imageLoader.displayImage(AppUtils.getThumbUrl(user.getUserId()), profileImage, DialogUtils.placeholderImageOptions());
        userNameText.setText(profile.getName());

        if (profile.getRelationshipStatus()!=null && !TextUtils.isEmpty(profile.getRelationshipStatus())){
            statusText.setText(profile.getRelationshipStatus());
        }else{
            statusLayout.setVisibility(View.GONE);
        }

        if(!TextUtils.isEmpty(profile.getGender())){
            genderText.setText(profile.getGender());
        }else{
            genderLayout.setVisibility(View.GONE);
        }

        if(!TextUtils.isEmpty(profile.getAge())){
            // The age is passed into the profile_user_age string as text.
            ageText.setText(activity.getResources().getString(R.string.profile_user_age,user.getAge()+""));
        }else{
            ageText.setVisibility(View.GONE);
        }

        // List every work entry of the user
        List<String> worksList = profile.getWorks();
        if (worksList!=null && worksList.size()>0){
            worksLayout.setVisibility(View.VISIBLE);
            // Clears old rows before inflating, so binding twice doesn't duplicate the work
            // entries. Each row is inflated with a null parent and then added to the container.
            if(workContainer.getChildCount()>0){
                workContainer.removeAllViews();
            }

            LayoutInflater inflater = LayoutInflater.from(activity);
            int count = worksList.size();
            for(int i =0; i <count ; i++) {

                TextView textView = (TextView) inflater.inflate(R.layout.sponsor_work_list_item,null,false);
                textView.setText(worksList.get(i));
                workContainer.addView(textView);
            }

        }else {
            worksLayout.setVisibility(View.GONE);
        }

        // A missing location also hides rightLayout, the container on the lives-in side.
        if (profile.getLocation()!=null && profile.getLocation().getName()!=null && profile.getLocation().getName().length()>0){
            liveInText.setText(profile.getLocation().getName());
        }else{
            liveInText.setVisibility(View.GONE);
            liveInLabel.setVisibility(View.GONE);
            rightLayout.setVisibility(View.GONE);
        }

        if (profile.getHometown()!=null && profile.getHometown()!=null ){
            fromText.setText(profile.getHometown().getName());
        }else{
            fromText.setVisibility(View.GONE);
            fromLabel.setVisibility(View.GONE);
        }

        // Any non-null value shows the row, including an empty string.
        String intrestedIn = profile.getInterestedIn();
        if (intrestedIn!=null){
            interestedInLayout.setVisibility(View.VISIBLE);
            interestedInText.setText(profile.getInterestedIn());
        }else {
            interestedInLayout.setVisibility(View.GONE);
        }

        List<String> studiedList = profile.getSchools();
        if (studiedList!=null && studiedList.size()>0){

            studiedAtLayout.setVisibility(View.VISIBLE);
            // Only the first school in the list is shown.
            studiedAtText.setText((CharSequence) profile.getSchools().get(0));

        }else {
            studiedAtLayout.setVisibility(View.GONE);
        }

        // The promo code row needs a non-empty code; otherwise both the row and its text view are
        // hidden.
        if(profile.getPromoCode() != null && profile.getPromoCode().length()>0){
            promoCodeLayout.setVisibility(View.VISIBLE);
            promoCodeUserText.setText(profile.getPromoCode());
        }else{
            promoCodeLayout.setVisibility(View.GONE);
            promoCodeUserText.setVisibility(View.GONE);
        }
        // The first charity needs both getUser, an image path under charityImageBaseUrl, and
        // getName, the shown name.
        if(profile.getCharities() != null && profile.getCharities().size() > 0
                && ((SessionInfo) profile.getCharities().get(0)).getUser() != null
                && ((SessionInfo) profile.getCharities().get(0)).getName() != null){
            charityLayout.setVisibility(View.VISIBLE);
            Glide.with(activity).load(ApiUrls.charityImageBaseUrl + ((SessionInfo) profile.getCharities().get(0)).getUser()).placeholder(R.drawable.ic_default_charity).error(R.drawable.ic_default_charity).into(userCharityImage);
            userCharityText.setText(((SessionInfo) profile.getCharities().get(0)).getName());
        }else{
            charityLayout.setVisibility(View.GONE);
            userCharityText.setVisibility(View.GONE);
            userCharityImage.setVisibility(View.GONE);
        }


        // Both counters are shown even when zero; each count is turned into text and passed into
        // its format string.
        charityCountText.setText(activity.getResources().getString(R.string.profile_contributors_count,profile.getCharityCount()+""));
        promoCodeCountText.setText(activity.getResources().getString(R.string.profile_downloads_count,profile.getPromocodeCount()+""));

        // Company details come from the first section of the linkedin profile when isShowNickname
        // is on and sections exist, with both name and title. Otherwise they come from the
        // Facebook employer name alone, with the position row hidden. If neither is available,
        // both rows are hidden.
        if(user.getSettingsFlags()!=null && user.getSettingsFlags().isShowNickname() && user.getLinkedInProfile()!=null
                && user.getLinkedInProfile().getSections()!=null && user.getLinkedInProfile().getSections().size()>0){
            Article article = user.getLinkedInProfile();
            companyNameText.setText(((ProfileInfo) article.getSections().get(0)).getCompanyName()+"");
            companyPositionText.setText(((ProfileInfo) article.getSections().get(0)).getTitle()+"");
            companyLayout.setVisibility(View.VISIBLE);
            companyPositionLayout.setVisibility(View.VISIBLE);
        }else if(user.getFacebookProfile()!= null && user.getFacebookProfile().getEmployerName()!= null){
            companyNameText.setText(user.getFacebookProfile().getEmployerName()+"");
            companyNameText.setVisibility(View.VISIBLE);
            companyPositionLayout.setVisibility(View.GONE);

        }else{
            companyLayout.setVisibility(View.GONE);
            companyPositionLayout.setVisibility(View.GONE);
        }


        if (TextUtils.isEmpty(profile.getAbout())){
            aboutMeLayout.setVisibility(View.GONE);

        }else {
            aboutMeLayout.setVisibility(View.VISIBLE);
            aboutMeText.setText(profile.getAbout());
        }

        // The vouch view is refreshed after the fields, using the count that updateSponsorStatus
        // may just have adjusted.
        updateVouchView();

        legitFriendsCountText.setText(user.getLegitFriendsCount()+"");
        updateVerificationIcons();
    }

    /**
     * Picks the singular string for counts of 0 or 1 and the plural for 2 or more, and sets the
     * vouch image. The own card always gets the blue image; another user's card is blue only when
     * isVouched is true. Example: count 1 gives vouch_count with "1", count 3 gives vouches_count
     * with "3".
     */
    private void updateVouchView(){

        if(user.getVouchCount()<=1) {
            vouchText.setText(activity.getResources().getString(R.string.vouch_count, user.getVouchCount() + ""));
        }else{
            vouchText.setText(activity.getResources().getString(R.string.vouches_count, user.getVouchCount() + ""));
        }

        if(user!= null && loginUser){
            vouchImage.setImageResource(R.drawable.ic_vouch_multisearch_blue);
        }else if(user.isVouched()){
            vouchImage.setImageResource(R.drawable.ic_vouch_multisearch_blue);
        }else{
            vouchImage.setImageResource(R.drawable.ic_vouch_multisearch_grey);
        }
    }

    /**
     * With photos, the first one becomes the profile image and the whole list fills a staggered
     * grid. Without photos, the photos section is hidden. One photo uses a single span so it fills
     * the width.
     */
    private void showPhotos(List<String> photos){

        if(photos!=null && photos.size()>0) {
            photosLayout.setVisibility(View.VISIBLE);

            // The first photo's file name is appended to a fixed image path and loaded into the
            // round profile image.
            imageLoader.displayImage("https://cdn.app.example/appimage/userpics/"+photos.get(0), profileImage, DialogUtils.placeholderImageOptions());
            // Arguments are span count 2 and orientation 1 (VERTICAL); gap strategy 2 is
            // GAP_HANDLING_MOVE_ITEMS_BETWEEN_SPANS, which lets items move between columns to fill
            // gaps.
            photosLayoutManager = new StaggeredGridLayoutManager(2, 1);
            photosLayoutManager.setGapStrategy(2);
            if (photos.size()==1){
                photosLayoutManager.setSpanCount(1);
            }
            photosRecycler.setLayoutManager(photosLayoutManager);

            UserPhotoAdapter photoAdapter = new UserPhotoAdapter(activity,photos);
            photosRecycler.setAdapter(photoAdapter);

            // Posting to a Handler delays the span reset until after the current message, so it
            // runs once the new adapter has been set on the recycler.
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    photosLayoutManager.invalidateSpanAssignments();
                }
            });

        }else{
            photosLayout.setVisibility(View.GONE);
        }
    }



    /**
     * Rebuilds the interest chips from the list, removing old chips first so rebinding doesn't
     * duplicate them. An empty or null list hides both the label and the layout and returns;
     * neither is set visible again here. Tapping the label toggles the layout in onClick.
     */
    private void showInterests(List<KeyValue> interestList){

        if(interestsLayout.getChildCount()>0){
            interestsLayout.removeAllViews();
        }

        if(interestList == null || interestList.size()<1){
            interestsLabel.setVisibility(View.GONE);
            interestsLayout.setVisibility(View.GONE);
            return;
        }

        LayoutInflater inflater = LayoutInflater.from(activity);
        int count = interestList.size();
        for(int i =0; i <count ; i++) {

            TextView tv = (TextView) inflater
                    .inflate(R.layout.profile_interest_item,null,false);
            tv.setText(interestList.get(i).getValue());
            interestsLayout.addView(tv);
        }
    }


    /**
     * POSTs the user id to fetchUserUrl and, on an enabled status, replaces user with the parsed
     * profile. The own card also stores it in AppPrefs and clears the reload preference. onParsed
     * then calls bindUser, or lets DialogUtils.handleApiStatus decide whether to show the status
     * message. If building the body throws, the exception is caught and nothing is queued.
     */
    private void sendSocialRequest(final String userId){

        if(progressDialog != null && !progressDialog.isShowing()){
            progressDialog.show();
        }
        // The body is built twice, once for the log and once for the request, from the same
        // userId.
        try {
            DialogUtils.logDebug("Request API",ApiUrls.fetchUserUrl);
            DialogUtils.logDebug("Request Data", RequestBodies.buildAppFbIdBody(userId).toString());
            ApiRequest apiRequest = new ApiRequest(Request.Method.POST,ApiUrls.fetchUserUrl, RequestBodies.buildAppFbIdBody(userId),
                    null, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    if(!activity.isFinishing() && progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    DialogUtils.showRetryDialog(activity, DialogUtils.getErrorMessage(error)
                            , activity.getResources().getString(R.string.btn_retry),activity.getResources().getString(R.string.btn_cancel),
                            new ConfirmListener() {
                                @Override
                                public void onConfirm(DialogInterface dialog) {
                                    dialog.dismiss();
                                    // Retry uses the targetUserId field rather than the original
                                    // argument; on the paths shown the two hold the same id when
                                    // the request is sent.
                                    if(targetUserId != null) {
                                        sendSocialRequest(targetUserId);
                                    }
                                }

                                @Override
                                public void onCancel(DialogInterface dialog) {
                                    dialog.dismiss();
                                }
                            }).show();
                }
            }, new com.talvirex.takenmate.listeners.ResponseParser() {
                @Override
                public ResultHolder parseResponse(JSONObject jsonResult){
                    ResultHolder result = new ResultHolder();
                    Option option = ResponseParser.parseStatus(jsonResult);
                    result.setOption(option);
                    // user changes only when the status is enabled, and the payload is whatever
                    // user holds at that moment.
                    if(option.isEnabled()){

                        try {
                            // The parseUser flag is true for the own card and false otherwise,
                            // matching loginUser.
                            if(loginUser) {
                                user = ResponseParser.parseUser(jsonResult,true);
                                AppPrefs.saveBoolean("pref_need_to_reaload_user", false);

                                if(user!= null){
                                    AppPrefs.saveUser(user);
                                }
                            }else{

                                user = ResponseParser.parseUser(jsonResult,false);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                    result.setPayload(user);
                    return result;
                }
                @Override
                public void onParsed(ResultHolder result){
                    if(!activity.isFinishing() && progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    if(result==null){
                        DialogUtils.logError(getClass().getName(), "got Null argument in getResultOnUI Method");
                    }else {
                        Option option = result.getOption();
                        if(option.isEnabled()){
                            bindUser();
                        }else{
                            // handleApiStatus returns whether the status still needs a toast; the
                            // toast shows the Option's second value.
                            if(DialogUtils.handleApiStatus(activity,option)){
                                DialogUtils.showToast((Context) activity,option.getSecond());
                            }
                        }
                    }
                }
            }){
                // Every request here sends the session headers, except saveUserData, which sends
                // the Facebook headers instead.
                @Override
                public Map<String, String> getHeaders() {
                    return RequestBodies.getSessionHeaders();

                }
            };
            // The request is queued under its URL as tag, the same key that onDestroyView uses to
            // cancel pending requests.
            TakenMate.getInstance().addToRequestQueue(apiRequest, ApiUrls.fetchUserUrl);
        } catch (JSONException e) {
        }
    }


    /**
     * Service icons follow one pattern. On the own card an unlinked service opens
     * SocialConnectActivity with a code under intent_request_code. A linked service, in either
     * mode, opens the parent pager at its base offset plus itemCount. Facebook alone ignores
     * itemCount. Other taps toggle friend grids, share, vouch or open other screens through
     * MainActivity.replaceFragment, which needs MainActivity as host.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.imgProfile:
                Intent intent = new Intent(activity, FullImageActivity.class);
                intent.putExtra("intent_user_photo_current",0);
                // The cast requires getPictures to return an ArrayList instance; any other List
                // type throws ClassCastException here.
                intent.putStringArrayListExtra("intent_user_photos", (ArrayList<String>) user.getPictures());
                activity.startActivity(intent);

                break;
            case R.id.img_verified_linkdin:
                if (loginUser && verificationStatus != null && !verificationStatus.isShowNickname()) {
                    openSocialConnect("intent_request_code", 101);
                } else if (verificationStatus != null && verificationStatus.isShowNickname()) {
                    // Example: with 2 sponsor cards and isShowNickname true, this opens page 4 + 2
                    // = 6 of the parent pager.
                    showParentSection(linkedinOffset + itemCount);
                }
                break;
            case R.id.img_verified_tinder:
               if(loginUser && verificationStatus != null && !verificationStatus.isShowLocation()){
                   openSocialConnect("intent_request_code", 102);
               }else if (verificationStatus != null && verificationStatus.isShowLocation()) {
                   showParentSection(tinderOffset + itemCount);
               }
                break;
            case R.id.imgPinterest:
                // On the own card with isShowPhone false, this opens SocialConnectActivity with
                // code 115.
                if(loginUser && verificationStatus != null && !verificationStatus.isShowPhone()){
                    openSocialConnect("intent_request_code", 115);
                }else if(verificationStatus != null) {
                    verificationStatus.isShowPhone();
                }
                break;

            case R.id.img_verified_twitter:
               if(loginUser && verificationStatus != null && !verificationStatus.isTwitterLinked()){
                   openSocialConnect("intent_request_code", 114);
               }else if (verificationStatus != null && verificationStatus.isTwitterLinked()) {
                   showParentSection(twitterOffset + itemCount);
               }
                break;

            case R.id.imgYahoo:
                if(loginUser && verificationStatus != null && !verificationStatus.isShowWebsite()){
                    openSocialConnect("intent_request_code", 163);
                }else if (verificationStatus != null && verificationStatus.isShowWebsite()) {
                    showParentSection(yahooOffset + itemCount);
                }
                break;
            case R.id.imgSpotify:
               if(loginUser && verificationStatus != null && !verificationStatus.isSpotifyLinked()){
                   openSocialConnect("intent_request_code", 167);
               }else if (verificationStatus != null && verificationStatus.isSpotifyLinked()) {
                   showParentSection(spotifyOffset + itemCount);
               }
                break;
            case R.id.imgAmazon:
                if(loginUser && verificationStatus != null && !verificationStatus.isAmazonLinked()){
                    openSocialConnect("intent_request_code", 161);
                }else if (verificationStatus != null && verificationStatus.isAmazonLinked()) {
                    showParentSection(amazonOffset + itemCount);
                }
                break;

            case R.id.imgCoinbase:
                if(loginUser && verificationStatus != null && !verificationStatus.isCoinbaseLinked()){
                    openSocialConnect("intent_request_code", 162);
                }else if (verificationStatus != null && verificationStatus.isCoinbaseLinked()) {
                    showParentSection(coinbaseOffset + itemCount);
                }
                break;

            case R.id.img_verified_instagram:
               if(loginUser && verificationStatus != null && !verificationStatus.isShowOnline()){
                   openSocialConnect("intent_request_code", 103);
               }else if (verificationStatus != null && verificationStatus.isShowOnline()) {
                   showParentSection(instagramOffset + itemCount);
               }
                break;
            case R.id.img_verified_facebook:
                if(loginUser && verificationStatus != null && !verificationStatus.isFacebookLinked()){
                    openSocialConnect("intent_request_code", 999);
                }else if (verificationStatus != null && verificationStatus.isFacebookLinked()) {
                    // Facebook's page is fixed at facebookOffset, 2, whatever the number of
                    // sponsor cards.
                    showParentSection(facebookOffset);
                }
                break;

            case R.id.imgMeetup:
                if(loginUser && verificationStatus != null && !verificationStatus.isShowZip()){
                    openSocialConnect("intent_request_code", 166);
                }else if (verificationStatus != null && verificationStatus.isShowZip()) {
                    showParentSection(meetupOffset + itemCount);
                }
                break;

            case R.id.img_verified_google:
               if(loginUser && verificationStatus != null && !verificationStatus.isGoogleConnected()){
                   openSocialConnect("intent_request_code", 104);
               }else if (verificationStatus != null && verificationStatus.isGoogleConnected()) {
                   showParentSection(googleOffset + itemCount);
               }
                break;

            // Needs the parent fragment to be a ProfilePagerFragment; any other parent throws
            // ClassCastException.
            case R.id.imgMinimiz:
                ((ProfilePagerFragment)LegitUserProfileFragment.this.getParentFragment()).toggleMaxScreen();
                break;


            // Only wired on the own card; it opens the overlay popup anchored under the profile
            // bar.
            case R.id.layProfileBar:

                showProfileOverlay();
                break;

            case R.id.lineShareProfile:
                // The share popup needs the activity's resources and window, so it is only built
                // while the fragment is added.
                if(isAdded()) {
                    showShareDialog();
                }
                break;

            case R.id.imgTumblr:
               if(loginUser  && verificationStatus != null && !verificationStatus.isShowFriends()){
                   openSocialConnect("intent_request_code", 168);
               }else if(verificationStatus != null && verificationStatus.isShowFriends()) {
                   showParentSection(tumblrOffset + itemCount);
               }
                break;

            case R.id.imgFlickr:
                if(loginUser && verificationStatus != null && !verificationStatus.isShowAddress()){
                    openSocialConnect("intent_request_code", 165);
                }else if (verificationStatus != null && verificationStatus.isShowAddress()) {
                    showParentSection(flickrOffset + itemCount);
                }
                break;

            case R.id.imgReddit:
                if(loginUser && verificationStatus != null && !verificationStatus.isRedditLinked()){
                    openSocialConnect("intent_request_code", 164);
                }else if (verificationStatus != null && verificationStatus.isRedditLinked()) {
                    showParentSection(redditOffset + itemCount);
                }
                break;

          case R.id.img_verified_phone:
              // Only the own card with a pending OTP opens MobileVerifyFragment; other taps do
              // nothing.
              if(loginUser && user != null && user.isOtpVerificationPending() ){

                  ((MainActivity) activity).replaceFragment(MobileVerifyFragment.class,true,null);
              }
              break;
          case R.id.imgVerifiedEmail:
              // Only the own card with an unverified email opens EmailConfirmFragment.
              if(loginUser && user != null && user.isEmailUnverified() ){

                  ((MainActivity) activity).replaceFragment(EmailConfirmFragment.class,true,null);
              }
              break;

            case R.id.txt_interests_label:

                if(interestsLayout.getVisibility() == View.GONE){
                    interestsLayout.setVisibility(View.VISIBLE);
                }else{
                    interestsLayout.setVisibility(View.GONE);
                }
                break;
            case R.id.img_verified_contact:

                // Contact sync can only be started from the own card; requestContactsPermission
                // also returns early when sync is already on.
                if(loginUser && verificationStatus != null ){

                    requestContactsPermission();

                }
                break;
            case R.id.layLegitFrnds:

                // activeListType is set before toggling so that a later "view more" tap opens the
                // legit friends screen. Both rows share friendsExpandLayout. Example: with the
                // mutual grid open, tapping this row collapses the layout, yet the grid is still
                // refilled with legit friends if there are any.
                activeListType = 3;
                if(user.getLegitFriends() != null) {
                    toggleMutualFriendsExpand(user.getLegitFriends().size(), legitFriendsText, legitFriendsCountText, legitFriendsArrow);
                    if(user.getLegitFriends().size() > 0) {
                        showLegitFriends();
                    }
                }

                break;
            case R.id.layMutualFrnds:

                // Marks the mutual list as active (type 1), so "view more" then opens
                // openUserDetail for another user's card.
                activeListType = 1;
                if(user.getMutualFriends()!= null) {
                    toggleMutualFriendsExpand(user.getMutualFriends().size(), mutualText, mutualCountText, mutualFriendsArrow);
                    if(user.getMutualFriends().size() > 0) {
                        showMutualFriends();
                    }
                }
                break;

            case R.id.imageViewVouch:

                // On the own card both ids come from the stored user unless a search user replaced
                // targetUserId, so an equal pair means a self-vouch; the toast is shown and
                // onClick returns.
                if(loginUser && targetUserId.equals(currentUserId)){

                    DialogUtils.showToast((Context) activity, getResources().getString(R.string.error_msg_on_self_vouch));
                    return;
                }

                // A user with sponsor vouches gets the sponsor dialog, where each sponsor is
                // toggled separately; otherwise one plain vouch toggle is sent.
                if(user.getSponsorVouches()!=null && user.getSponsorVouches().size()>0){
                    showVouchDialog(activity);

                }else{
                    toggleVouch(currentUserId, targetUserId);
                }
                break;
            case R.id.relPromocodeLay:
                openPromoCodeScreen();
                break;
            case R.id.textViewVouch:
                // Opens the vouch list for the shown user; another user's card also passes
                // intent_search_user.
                Bundle bundle = new Bundle();
                bundle.putSerializable("intent_to_fb_id", user.getUserId());
                bundle.putSerializable("intent_to_fb_name", user.getName());
                if(!loginUser){
                    bundle.putBoolean("intent_search_user", true);
                }
                ((MainActivity) activity).replaceFragment(VouchListFragment2.class, true, bundle);
                break;
            case R.id.txtSeeAllPhotos:
                if(user.getPictures() != null && user.getPictures().size()>0) {
                    openPhotosScreen();
                }
                break;

            case R.id.txtViewMore:

                // Type 1 opens the user detail only on another user's card, type 3 opens the legit
                // friends screen, and type 0 (no row tapped yet) does nothing.
                if(activeListType == 1) {
                    if(!loginUser) {
                        openUserDetail();
                    }
                }else if (activeListType == 3){
                    openLegitFriendsScreen();
                }
                break;


            default:
                break;
        }
    }

    /**
     * The cast needs the pictures list to be Serializable; an ArrayList is.
     */
    private void openPhotosScreen() {
        Bundle bundle = new Bundle();
        bundle.putSerializable("intent_user_photos", (Serializable) user.getPictures());
        ((MainActivity)activity).replaceFragment(FbPhotosFragment.class, true, bundle);

    }

    /**
     * Uses the visibility of the shared expand layout to decide the direction. Expanding needs a
     * non-empty list and colours the label and count with colorPrimary, tinting the arrow with
     * MULTIPLY. Collapsing always happens, whatever listSize is, and swaps the colours back.
     */
    private void toggleMutualFriendsExpand(int listSize, TextView topLabel, TextView countText, ImageView arrow){
        if(friendsExpandLayout.getVisibility() == View.GONE){
            if(listSize > 0) {
                topLabel.setTextColor(ContextCompat.getColor(activity, R.color.colorPrimary));
                countText.setTextColor(ContextCompat.getColor(activity, R.color.colorPrimary));
                arrow.setColorFilter(ContextCompat.getColor(activity, R.color.profile_text_color), PorterDuff.Mode.MULTIPLY);
                friendsExpandLayout.setVisibility(View.VISIBLE);
            }

        }else{
            topLabel.setTextColor(ContextCompat.getColor(activity, R.color.profile_text_color));
            countText.setTextColor(ContextCompat.getColor(activity, R.color.profile_text_color));
            arrow.setColorFilter(ContextCompat.getColor(activity, R.color.colorPrimary), PorterDuff.Mode.MULTIPLY);
            friendsExpandLayout.setVisibility(View.GONE);

        }
    }

    /**
     * Opens LegitFriendsFragment2 for the shown user as a searched user.
     */
    private void openUserDetail() {

        Bundle bundle = new Bundle();
        bundle.putSerializable("intent_to_fb_id", user.getUserId());
        bundle.putString("intent_to_fb_name",user.getName());
        bundle.putBoolean("intent_search_user", true);
        ((MainActivity) activity).replaceFragment(LegitFriendsFragment2.class, true, bundle);
    }

    // 1: mutual friends expanded, 3: legit friends expanded
    private int activeListType = 0;
    /**
     * Passes the legit-friends list itself as a Serializable argument, so the list's
     * implementation must be serializable.
     */
    private void openLegitFriendsScreen() {
        Bundle bundle = new Bundle();
        bundle.putSerializable("intent_fried_legitifi", (Serializable) user.getLegitFriends());
        bundle.putSerializable("intent_to_fb_id", user.getUserId());
        ((MainActivity) activity).replaceFragment(LegitFriendsFragment.class, true, bundle);
    }

    /**
     * Returns at once when the contact flag (isShowSchool) is already on. With READ_CONTACTS
     * granted it sends the allow request straight away; otherwise it asks through
     * PermissionManager and sends the request once the permission is granted. A denial finishes
     * the host activity, first starting SocialConnectActivity when the user requires a social
     * connection.
     */
    private void requestContactsPermission() {

        if(user.getSettingsFlags().isShowSchool()){
            return;
        }
        if(ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_CONTACTS)
                == PackageManager.PERMISSION_GRANTED) {
            sendContactSyncRequest(true, user.getUserId());
        }else{
            PermissionManager.getInstance().requestPermissions(activity, new String[]{Manifest.permission.READ_CONTACTS}, new PermissionCallback() {
                @Override
                public void onGranted() {
                    sendContactSyncRequest(true, user.getUserId());
                }
                @Override
                public void onDenied(String deniedPermission) {
                    if(user.isSocialConnectRequired()){
                        Intent intent = new Intent(activity,SocialConnectActivity.class);
                        activity.startActivity(intent);
                        activity.finish();
                    }else{
                        activity.finish();
                    }
                }
            });
        }

    }
    /**
     * Sends the allow flag with the device ANDROID_ID as provider. On success the flag is written
     * to both the stored settings and the user record, then the icons refresh. PhoneContactSyncService
     * starts only when syncing is allowed.
     */
    private void sendContactSyncRequest( final boolean syncAllowed, final String userId){

        if(progressDialog != null && !progressDialog.isShowing()){
            progressDialog.show();
        }
        // ANDROID_ID identifies the device and is sent as the provider value in the request body.
        String provider = Settings.Secure.getString(activity.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        try {
            DialogUtils.logDebug("Request API",ApiUrls.allowedContactUrl);
            DialogUtils.logDebug("Request Data", RequestBodies.buildContactAccessBody(syncAllowed,userId,provider).toString());
            ApiRequest apiRequest = new ApiRequest(Request.Method.POST,ApiUrls.allowedContactUrl,
                    RequestBodies.buildContactAccessBody(syncAllowed,userId,provider), null, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    if(progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    DialogUtils.showRetryDialog(activity, DialogUtils.getErrorMessage(error)
                            , activity.getResources().getString(R.string.btn_retry),activity.getResources().getString(R.string.btn_cancel),
                            new ConfirmListener() {
                                @Override
                                public void onConfirm(DialogInterface dialog) {
                                    dialog.dismiss();
                                    sendContactSyncRequest(syncAllowed,userId);

                                }

                                @Override
                                public void onCancel(DialogInterface dialog) {
                                    dialog.dismiss();
                                }
                            }).show();
                }
            }, new com.talvirex.takenmate.listeners.ResponseParser() {
                @Override
                public ResultHolder parseResponse(JSONObject jsonResult){
                    ResultHolder result = new ResultHolder();
                    Option option = ResponseParser.parseStatus(jsonResult);

                    // user is replaced by parseUserScore whatever the status, and stored when
                    // non-null; onParsed then reads getSettingsFlags from this new object.
                    user = ResponseParser.parseUserScore(jsonResult);

                    if(user!= null){
                        AppPrefs.saveUser(user);
                    }

                    result.setOption(option);

                    return result;
                }
                @Override
                public void onParsed(ResultHolder result){
                    if(progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    if(result==null){
                        DialogUtils.logError(getClass().getName(), "got Null argument in getResultOnUI Method");
                    }else {
                        Option option = result.getOption();
                        if(option.isEnabled()){

                            // The flag is written to both the stored social settings and the user
                            // record, because updateVerificationIcons reads the former on the own
                            // card and the latter otherwise.
                            SettingsFlags settingsFlags = AppPrefs.getSocialSettings();
                            settingsFlags.setShowSchool(syncAllowed);
                            AppPrefs.saveSocialSettings(settingsFlags);

                            user.getSettingsFlags().setShowSchool(syncAllowed);
                            AppPrefs.saveUser(user);
                            updateVerificationIcons();
                            // The contact sync service starts only after the server has accepted
                            // an allow request.
                            if(syncAllowed){
                                activity.startService(new Intent(activity, PhoneContactSyncService.class));
                            }

                        }else{
                            if(DialogUtils.handleApiStatus(activity,option)){
                                DialogUtils.showToast((Context) activity,option.getSecond());
                            }
                        }

                    }
                }
            }){
                @Override
                public Map<String, String> getHeaders() {
                    return RequestBodies.getSessionHeaders();

                }
            };
            TakenMate.getInstance().addToRequestQueue(apiRequest, ApiUrls.allowedContactUrl);
        } catch (JSONException e) {
        }
    }


    /**
     * Opens PromoterListFragment with the shown user's id and name.
     */
    private void openPromoCodeScreen() {

        Bundle bundle = new Bundle();
        bundle.putSerializable("intent_to_fb_id", user.getUserId());
        bundle.putString("intent_to_fb_name",user.getName());
        ((MainActivity) activity).replaceFragment(PromoterListFragment.class, true, bundle);
    }

    /**
     * Builds a popup list of five rows: a header, SMS, email, Facebook and cancel. Rows 0 and 4
     * don't share; row 4 dismisses the popup. Rows 1 to 3 highlight themselves and share the
     * profile URL. The own card shares under the user's own name; another user's card shares under
     * the signed-in user's name from AppPrefs.
     */
    private void showShareDialog() {
        LayoutInflater inflater = (LayoutInflater) activity.getBaseContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.list_dialog_arrow_above,null);

        ListView listView = (ListView)layout.findViewById(R.id.list_view);


        ArrayList<String> mNames = new ArrayList<>();
        mNames.add(activity.getResources().getString(R.string.share_by));
        mNames.add(activity.getResources().getString(R.string.by_text_message));
        mNames.add(activity.getResources().getString(R.string.by_text_email));
        mNames.add(activity.getResources().getString(R.string.by_text_facebook));
        mNames.add(activity.getResources().getString(R.string.cancel_invite));
        listView.setAdapter(new DialogItemAdapter(mNames, activity, 4));

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // First row is the header, last row is cancel
                if(position == 0 || position == 4){
                    if(position == 4){
                        popupWindow.dismiss();
                    }
                }else {
                    // The tapped row gets a blue background with white text; the loop below resets
                    // the other rows.
                    TextView view1 = (TextView) ((LinearLayout) view).findViewById(R.id.txtView);
                    view1.setBackgroundColor(ContextCompat.getColor(activity, R.color.dialog_blue));
                    view1.setTextColor(ContextCompat.getColor(activity, R.color.dialog_white));
                    // The loop skips the first and last visible children, the header and the
                    // cancel row. Child indexes match list positions only while every row is
                    // visible without scrolling.
                    for (int i = 1; i < adapterView.getChildCount() - 1; i++) {
                        if (i != position) {
                            TextView textView = (TextView) ((LinearLayout) adapterView.getChildAt(i)).findViewById(R.id.txtView);
                            textView.setBackgroundColor(ContextCompat.getColor(activity, R.color.dialog_white));
                            textView.setTextColor(ContextCompat.getColor(activity, R.color.dialog_blue));
                        }
                    }

                    // The own card uses the shareProfileBy helpers; another user's card uses the
                    // general share helpers with false and two empty strings.
                    if(loginUser) {
                        if (position == 1) {
                            AppUtils.shareProfileBySms(activity, "",user.getName(),user.getProfileUrl());
                        } else if (position == 2) {
                            AppUtils.shareProfileByEmail(activity, "",user.getName(),user.getProfileUrl());
                        } else if (position == 3) {
                            AppUtils.shareProfileOnFacebook(activity, "",user.getName(),user.getProfileUrl());
                        }
                    }else{

                        User loginAdminUser = AppPrefs.getUser();
                        if (position == 1) {
                            AppUtils.shareSms(activity, "",loginAdminUser.getName(),user.getProfileUrl(),false,"","");
                        } else if (position == 2) {
                            AppUtils.shareEmail(activity, "",loginAdminUser.getName(),user.getProfileUrl(),false,"","");
                        } else if (position == 3) {
                            AppUtils.shareOnFacebook(activity, "",loginAdminUser.getName(),user.getProfileUrl(),false,"","");
                        }
                    }

                }
            }
        });

        // The popup is focusable from the constructor. A background drawable is set because
        // PopupWindow on older platforms needs one to dismiss on outside touches.
        popupWindow = new PopupWindow(layout, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setTouchable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());

        Resources r = activity.getResources();
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, shareProfileLayout.getHeight()+10, r.getDisplayMetrics());

        // The popup drops down from the share button and is then updated so the focus change takes
        // effect.
        popupWindow.showAsDropDown(shareProfileLayout);
        popupWindow.setFocusable(true);
        popupWindow.update();

    }

    /**
     * Shows the overlay layout as a focusable popup under the profile bar and stores it in
     * popupWindow, so onResume dismisses it.
     */
    private void showProfileOverlay() {

        LayoutInflater inflater = (LayoutInflater) activity.getBaseContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.userprofile_overlay_dialog,null);

        popupWindow = new PopupWindow(layout, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setTouchable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());

        popupWindow.showAsDropDown(profileBarLayout);
        popupWindow.setFocusable(true);
        popupWindow.update();

    }

    /**
     * Starts SocialConnectActivity with a plain startActivity, passing the service code as an int
     * extra.
     */
    private void openSocialConnect(String key, int value){
        Intent intent = new Intent(activity, SocialConnectActivity.class);
        intent.putExtra(key, value);
        startActivity(intent);
    }

    /**
     * Needs a ProfilePagerFragment parent; the offset is the absolute page that showMaxPage opens.
     */
    private void showParentSection(int offset){
        ((ProfilePagerFragment)LegitUserProfileFragment.this.getParentFragment()).showMaxPage(offset);
    }

    /**
     * Runs a Graph "me" request with the fields listed below and parses the result with
     * UserParser. Only when an access token still exists and the parsed user has an id does it
     * replace user and call saveUserData. Parse errors are printed and the card is left as it was.
     */
    public void fetchFacebookProfile(){

        GraphRequest req = GraphRequest.newMeRequest(
                AccessToken.getCurrentAccessToken(),
                new GraphRequest.GraphJSONObjectCallback() {
                    @Override
                    public void onCompleted(
                            JSONObject object,
                            GraphResponse response) {

                        DialogUtils.logInfo("FacebookManager", "userGraphRequest");
                        DialogUtils.logInfo("FacebookManager", "response = " + response.toString());

                        try {

                            User parsedUser = UserParser.parseUser(response.getJSONObject());

                            // The token is checked again in the callback and copied onto the
                            // parsed user, which saveUserData later sends.
                            if (AccessToken.getCurrentAccessToken() != null) {
                                parsedUser.setFbToken(AccessToken.getCurrentAccessToken().getToken());

                                if(parsedUser.getUserId() != null ){
                                    user = parsedUser;
                                    saveUserData();

                                }
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
        Bundle parameters = new Bundle();
        // The photo limit inside the fields string is the value of
        // AppConstants.contactSyncInterval.
        parameters.putString("fields", "likes,albums{photos.limit("+AppConstants.contactSyncInterval+"){images},name},name,id,birthday,location,about,hometown,email,education,first_name,last_name,gender,relationship_status");
        req.setParameters(parameters);
        req.executeAsync();

    }

    /**
     * Shows a full-screen, untitled dialog with a transparent background and loads the given
     * drawable resource through Glide into its image. The cross button or any touch on the layer
     * closes it.
     */
    public void showHelpLayer(Context context, int layerId) {
        final Dialog dialog = new Dialog(context, android.R.style.Theme_NoTitleBar);
        dialog.setCanceledOnTouchOutside(true);
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(
                    new ColorDrawable(android.graphics.Color.TRANSPARENT));
        }
        dialog.setContentView(R.layout.dialog_layer);
        RelativeLayout layoutHelpLayer = (RelativeLayout) dialog.findViewById(R.id.layoutHelpLayer);
        ImageView imageView = (ImageView)dialog.findViewById(R.id.image_view);

        Glide.with(this)
                .load(Integer.valueOf(layerId))
                .placeholder(context.getResources().getDrawable(R.drawable.placeholder))
                .into(imageView);

        ImageView cross_button = (ImageView) dialog.findViewById(R.id.image_view_cross);
        cross_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // Returning false leaves the touch unconsumed after dismissing, so other handlers still
        // receive it.
        layoutHelpLayer.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                dialog.dismiss();
                return false;
            }
        });

        dialog.show();
    }

    /**
     * POSTs (method 1 is Volley's POST) the full profile built from user to saveUserUrl, sending
     * Facebook headers. On an enabled status the parser stores user, and when the response
     * contains a user with an id, stores that one instead and reloads user from AppPrefs, so the
     * server copy wins. onParsed then rebinds. Retry rebuilds the body from the current user.
     */
    private void saveUserData() {
        if (progressDialog != null && !progressDialog.isShowing())
        {
            progressDialog.show();
        }

        try
        {
            DialogUtils.logDebug("Request API","requestFetchUserData =" + ApiUrls.saveUserUrl);
            DialogUtils.logDebug("Request Data","requestFetchUserData =" + RequestBodies.buildFullProfileBody(user).toString());
            ApiRequest req = new ApiRequest(1, ApiUrls.saveUserUrl, RequestBodies.buildFullProfileBody(user), null, new Response.ErrorListener()
            {
                @Override
                public void onErrorResponse(VolleyError error)
                {
                    if ((!(activity.isFinishing())) && (progressDialog != null) && (progressDialog.isShowing()))
                    {
                        progressDialog.dismiss();
                    }
                    DialogUtils.showRetryDialog(activity, DialogUtils.getErrorMessage(error), activity.getResources().getString(R.string.btn_retry), activity.getResources().getString(R.string.btn_cancel), new ConfirmListener()
                    {
                        @Override
                        public void onConfirm(DialogInterface dialog)
                        {
                            dialog.dismiss();
                            saveUserData();
                        }

                        @Override
                        public void onCancel(DialogInterface dialog)
                        {
                            dialog.dismiss();
                        }
                    }).show();
                }
            }
            , new com.talvirex.takenmate.listeners.ResponseParser()
            {

                @Override
                public ResultHolder parseResponse(JSONObject jsonResult)
                        throws JSONException
                {
                    DialogUtils.logDebug("Request API","getRawDataForFetch jsonObj =" + jsonResult.toString());
                    ResultHolder localResultHolder = new ResultHolder();
                    Option localOption = ResponseParser.parseStatus(jsonResult);
                    localResultHolder.setOption(localOption);

                    if (localOption.isEnabled())
                    {
                        User localUser = ResponseParser.parseUser(jsonResult, true);
                        // The submitted user is stored first, so AppPrefs holds it even when the
                        // response carries no usable user.
                        if (user != null)
                        {
                            AppPrefs.saveUser(user);
                        }
                        if ((localUser != null) && (localUser.getUserId() != null))
                        {
                            AppPrefs.saveUser(localUser);
                            user = AppPrefs.getUser();
                        }
                    }
                    return localResultHolder;
                }

                @Override
                public void onParsed(ResultHolder result)
                {
                    if ((!(activity.isFinishing())) && (isAdded()) && (progressDialog != null) && (progressDialog.isShowing()))
                    {
                        progressDialog.dismiss();
                    }
                    if (result == null)
                    {
                        DialogUtils.logError(getClass().getName(), "got Null argument in getResultOnUI Method");
                    }
                    else
                    {
                        Option option = result.getOption();

                        // Rebinding needs a non-null user; it is reloaded from AppPrefs so the
                        // stored copy, not the submitted one, is shown.
                        if (option.isEnabled())
                        {
                            if (user != null)
                            {
                                user = AppPrefs.getUser();
                                bindUser();
                            }
                        }
                        else if (DialogUtils.handleApiStatus(activity, option))
                        {
                            DialogUtils.showToast((Context) activity, option.getSecond());
                        }
                    }
                }

            })
            {
                // getFacebookHeaders is given the user field as it stands when Volley asks for the
                // headers.
                @Override
                public Map<String, String> getHeaders() {
                    return RequestBodies.getFacebookHeaders(user);
                }
            };
            TakenMate.getInstance().addToRequestQueue(req, ApiUrls.saveUserUrl);

        }
        catch (JSONException e)
        {
        }
    }


    /**
     * Sends one vouch toggle from currentUserId for targetUserId. The parameters shadow the fields
     * of the same name, so a retry reuses the ids captured at the first call. On success the
     * server's count replaces the user's vouch count, the vouched flag flips, and the image and
     * text follow.
     */
    private void toggleVouch(final String currentUserId, final String targetUserId) {
        if (progressDialog != null && !progressDialog.isShowing()) {
            progressDialog.show();
        }

        try {
            DialogUtils.logDebug("Request API", ApiUrls.toggleVouchUrl);
            DialogUtils.logDebug("Request Data", RequestBodies.buildVouchBody(currentUserId, targetUserId, false).toString());
            ApiRequest req = new ApiRequest(Request.Method.POST, ApiUrls.toggleVouchUrl, RequestBodies.buildVouchBody(currentUserId, targetUserId, false), null, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    DialogUtils.showRetryDialog(activity, DialogUtils.getErrorMessage(error), activity.getResources().getString(R.string.btn_retry), activity.getResources().getString(R.string.btn_cancel), new ConfirmListener() {
                        @Override
                        public void onConfirm(DialogInterface dialog) {
                            dialog.dismiss();
                            // Retry only fires while user still has an id.
                            if (user != null && user.getUserId() != null) {
                                toggleVouch(currentUserId, targetUserId);
                            }
                        }

                        @Override
                        public void onCancel(DialogInterface dialog) {
                            dialog.dismiss();
                        }
                    }).show();
                }
            }, new com.talvirex.takenmate.listeners.ResponseParser() {
                @Override
                public ResultHolder parseResponse(JSONObject jsonResult) throws JSONException {
                    ResultHolder result = new ResultHolder();

                    Option option = ResponseParser.parseStatus(jsonResult);
                    result.setOption(option);
                    // Example: an enabled response carrying count 6 sets the vouch count to 6
                    // before onParsed flips the flag and formats "6" with the plural string.
                    if (option.isEnabled()) {
                        int vouchCount = ResponseParser.getCount(jsonResult);
                        user.setVouchCount(vouchCount);
                    }
                    result.setPayload(option);
                    return result;
                }
                @Override
                public void onParsed(ResultHolder result) {
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    if (result == null) {
                        DialogUtils.logError(getClass().getName(), "got Null argument in getResultOnUI Method");
                    } else {
                        Option option = result.getOption();
                        if (option.isEnabled()) {
                            // The flip is based on the local isVouched flag, not on a value from
                            // the response.
                            if(user.isVouched()) {
                                user.setVouched(false);
                                vouchImage.setImageResource(R.drawable.ic_vouch_multisearch_grey);
                                if (user.getVouchCount() <= 1) {
                                    vouchText.setText(activity.getResources().getString(R.string.vouch_count, "" + user.getVouchCount()));
                                } else {
                                    vouchText.setText(activity.getResources().getString(R.string.vouches_count, "" + user.getVouchCount()));
                                }
                            }else{
                                user.setVouched(true);
                                vouchImage.setImageResource(R.drawable.ic_vouch_multisearch_blue);
                                if (user.getVouchCount() <= 1) {
                                    vouchText.setText(activity.getResources().getString(R.string.vouch_count, "" + user.getVouchCount()));
                                } else {
                                    vouchText.setText(activity.getResources().getString(R.string.vouches_count, "" + user.getVouchCount()));
                                }
                            }
                            // Sets the static vouchUpdatedFlag to 1 after every successful toggle.
                            AppConstants.vouchUpdatedFlag = 1L;
                        } else {
                            if (DialogUtils.handleApiStatus(activity, option)) {
                                DialogUtils.showToast((Context) activity, option.getSecond());
                            }
                        }
                    }
                }
            }){
                @Override
                public Map<String, String> getHeaders() {
                    return RequestBodies.getSessionHeaders();
                }
            };
            TakenMate.getInstance().addToRequestQueue(req, ApiUrls.toggleVouchUrl);

        } catch (JSONException e) {
        }

    }

    /**
     * Cancels the three requests tagged with their URLs, so Volley won't deliver their responses
     * to a fragment whose views are gone. The view tree is passed to DialogUtils.recycleView and
     * the dialog and root view are released. Requests under other tags are not cancelled here;
     * their callbacks check progressDialog for null before using it.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        TakenMate.getInstance().cancelPendingRequests(ApiUrls.saveUserUrl);
        TakenMate.getInstance().cancelPendingRequests(ApiUrls.fetchUserUrl);
        TakenMate.getInstance().cancelPendingRequests(ApiUrls.toggleVouchUrl);
        DialogUtils.recycleView(rootView);
        progressDialog = null;
        rootView = null;
        // Both lines only ask the runtime to collect; the JVM may ignore the request.
        System.gc();
        Runtime.getRuntime().gc();
    }

    /**
     * The support pager calls this when the page becomes or stops being the current item. On
     * becoming visible it re-reconciles sponsor state, because AppConstants.uniqueValues is static
     * and can change from elsewhere, and refreshes the vouch view once the views exist. The view
     * event is tracked each time.
     */
    @Override
    public void setMenuVisibility(boolean menuVisible) {

        if(menuVisible && activity != null) {

            if(user!= null && user.getSponsorCards().size() > 0){
                updateSponsorStatus();
                if(vouchText!= null){
                    updateVouchView();
                }
            }
            DialogUtils.trackEvent(activity.getResources().getString(R.string.view_legit_card));
        }
        super.setMenuVisibility(menuVisible);
    }


    /**
     * Reloads the stored user and settings on every start of the own card, unless a search user
     * was passed, so changes saved to AppPrefs while away show up. It can run before
     * LoadProfileTask's onPostExecute, so the own card may be bound by both.
     */
    @Override
    public void onStart() {
        super.onStart();
        if(getArguments() != null && getArguments().containsKey("intent_login_user")){
            loginUser = fragmentArgs.getBoolean("intent_login_user");
        }
        if(loginUser){
            if(!fragmentArgs.containsKey("intent_search_user") || !fragmentArgs.getBoolean("intent_search_user")) {
                user = AppPrefs.getUser();
                verificationStatus = AppPrefs.getSocialSettings();
                if(user != null && imageLoader != null) {
                    showPhotos(user.getPictures());
                }



                bindUser();
            }
        }
    }

    // Sponsor vouch dialog
    Dialog sponsorDialog ;
    /**
     * If the dialog is already showing, it only refreshes the adapter with sponsorList;
     * toggleSponsor relies on this to redraw after a change on another user's card. Otherwise it
     * builds a bottom-anchored, full-width dialog with a 50% dim and a transparent background,
     * whose rows call toggleSponsor with their position.
     */
    public void showVouchDialog(Context context){

        if(sponsorDialog !=null && sponsorDialog.isShowing()){

            if (sponsorAdapter!=null){
                sponsorAdapter.setSponsors(sponsorList);
                sponsorAdapter.notifyDataSetChanged();
            }

            return;
        }

        sponsorDialog = new Dialog(context);

        sponsorDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dView = li.inflate(R.layout.sponsor_vouch_list_dialog, null);

        RecyclerView rv = (RecyclerView)dView.findViewById(R.id.recyclerView);

        // The layout manager allows vertical scrolling only, so the list never scrolls sideways.
        LinearLayoutManager layoutManager = new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false){
            @Override
            public boolean canScrollHorizontally() {
                return false;
            }
            @Override
            public boolean canScrollVertically() {
                return true;
            }

        };

        rv.setItemAnimator(new DefaultItemAnimator());
        rv.setLayoutManager(layoutManager);
        sponsorAdapter = new SponsorVouchAdapter(activity,sponsorList);
        sponsorAdapter.setVouchListener(new SponsorVouchAdapter.VouchClickListener() {
            @Override
            public void onVouchClicked(int position) {
                AppUtils.logDebug("Sponsor", "Position = "+position);
                toggleSponsor(position);
            }
        });



        rv.setAdapter(sponsorAdapter);
        sponsorAdapter.notifyDataSetChanged();


        TextView txtView = (TextView) dView.findViewById(R.id.txtClose);
        txtView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sponsorDialog.dismiss();
            }
        });

        // The window's current attributes are copied before width and height are overridden, and
        // they are applied after setContentView, so the full-width size holds.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.copyFrom(sponsorDialog.getWindow().getAttributes());
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        sponsorDialog.setContentView(dView);
        sponsorDialog.getWindow().setAttributes(params);
        sponsorDialog.getWindow().setDimAmount(0.5f);
        sponsorDialog.getWindow().setGravity(Gravity.BOTTOM);
        sponsorDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        sponsorDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

        sponsorDialog.show();
    }

    /**
     * Number of sponsor cards, set in updateSponsorStatus. It stays 0 until then, so service pages
     * open at their base offset.
     */
    int itemCount =0;
    /**
     * Kept so that showVouchDialog can refresh an open dialog's list instead of building a new
     * one.
     */
    SponsorVouchAdapter sponsorAdapter ;
    /**
     * POSTs the sponsor's raw object wrapped in an array to toggleMultiVouchUrl. An allType
     * sponsor selects every sponsor and adds every subtitle to the static set. Any other sponsor
     * flips its own selection and subtitle entry. A change that involves the user, through allType
     * or legitUserType, also moves the vouch count and flag. Retry resends the same position.
     */
    private void toggleSponsor(final int position) {
        if (progressDialog!=null && !progressDialog.isShowing()){
            progressDialog.show();
        }

        DialogUtils.logDebug("Request API", ApiUrls.toggleMultiVouchUrl);
        // The position indexes sponsorList, the same list the adapter was built from, so it must
        // still be in range when the call is made.
        DialogUtils.logDebug("Request Data", RequestBodies.wrapInArray(sponsorList.get(position).getRaw()).toString());
        final ApiRequest req = new ApiRequest(Request.Method.POST, ApiUrls.toggleMultiVouchUrl, RequestBodies.wrapInArray(sponsorList.get(position).getRaw()).toString(), null,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (progressDialog!=null){
                            progressDialog.dismiss();
                        }
                        DialogUtils
                                .showRetryDialog(activity, DialogUtils.getErrorMessage(error),
                                        activity.getResources().getString(R.string.btn_retry),
                                        activity.getResources().getString(R.string.btn_cancel),
                                        new ConfirmListener() {
                                            @Override
                                            public void onConfirm(DialogInterface dialog) {
                                                dialog.dismiss();
                                                toggleSponsor(position);
                                            }

                                            @Override
                                            public void onCancel(DialogInterface dialog) {
                                                dialog.dismiss();
                                            }
                                        }).show();
                    }
                }, new com.talvirex.takenmate.listeners.ResponseParser() {
            @Override
            public ResultHolder parseResponse(JSONObject jsonResult) {
                ResultHolder result = new ResultHolder();
                Option option;
                option = ResponseParser.parseStatus(jsonResult);
                result.setOption(option);

                option.isEnabled();
                result.setPayload(option);

                return result;
            }

            @Override
            public void onParsed(ResultHolder result) {
                if (progressDialog!=null){
                    progressDialog.dismiss();
                }
                if (result == null) {
                    DialogUtils.logError(this.getClass().getName(),
                            "got Null argument in getResultOnUI Method");
                } else {
                    Option option = result.getOption();
                    if (option.isEnabled()) {
                        // Vouching for every sponsor selects them all at once
                        if (sponsorList.get(position).getUnit().equals(AppConstants.allType)) {
                            for (int i = 0; i < sponsorList.size(); i++) {
                                sponsorList.get(i).setSelected(true);
                                AppConstants.uniqueValues.add(sponsorList.get(i).getSubtitle());

                            }
                            // Vouching for all sponsors counts as vouching for the user only once;
                            // the count rises by one only when the user was not already vouched.
                            if (!user.isVouched()){
                                int count = user.getVouchCount()+1;
                                user.setVouchCount(count);
                                user.setVouched(true);
                                updateVouchView();
                            }
                        }else {

                            // Toggle the sponsor; a legit user sponsor also changes the user's vouch count
                            if (sponsorList.get(position).isSelected()){
                                sponsorList.get(position).setSelected(false);
                                AppConstants.uniqueValues.remove(sponsorList.get(position).getSubtitle());

                                // Example: deselecting a legitUserType sponsor with count 4 leaves
                                // 3 and clears vouched; selecting it again takes 3 back to 4.
                                if (sponsorList.get(position).getUnit().equals(AppConstants.legitUserType)){
                                    int count = user.getVouchCount()-1;
                                    user.setVouchCount(count);
                                    user.setVouched(false);
                                    updateVouchView();
                                }


                            }else {
                                sponsorList.get(position).setSelected(true);
                                AppConstants.uniqueValues.add(sponsorList.get(position).getSubtitle());

                                if (sponsorList.get(position).getUnit().equals(AppConstants.legitUserType)){
                                    int count = user.getVouchCount()+1;
                                    user.setVouchCount(count);
                                    user.setVouched(true);
                                    updateVouchView();
                                }
                            }
                        }
                        // On another user's card the dialog is shown again; since it is still
                        // showing, this only redraws the list with the new selections.
                        if (!loginUser){
                            showVouchDialog(activity);
                        }
                    }else {
                        if (DialogUtils.handleApiStatus(activity, option)) {
                            DialogUtils.showToast((Context) activity, option.getSecond());
                        }
                    }
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                return RequestBodies.getSessionHeaders();
            }
        };

        TakenMate.getInstance().addToRequestQueue(req, ApiUrls.toggleMultiVouchUrl);
    }

    /**
     * The one list shared with SponsorVouchAdapter; updateSponsorStatus rebuilds it in place, so
     * the adapter keeps seeing the current contents.
     */
    List<ShopItem> sponsorList = new ArrayList<>();

    /**
     * A raw AsyncTask. doInBackground reads the stored user and sets both ids off the main thread,
     * and onPostExecute applies the result on the main thread. Being an inner class, it can write
     * the fragment's fields directly.
     */
    private class LoadProfileTask extends AsyncTask {
        public LoadProfileTask() {}

        @Override
        protected void onPreExecute() {

            super.onPreExecute();
        }

        @Override
        protected Object doInBackground(Object[] vos) {
            return loadCurrentUser((Void[]) vos);
        }

        @Override
        protected void onPostExecute(Object o) {
            applyLoadResult((String) o);
        }

        @Override
        protected void onCancelled() {

        }


        /**
         * Requires a stored user, since getUserId is called on the result without a check. The
         * returned empty string is not used by applyLoadResult.
         */
        protected String loadCurrentUser(Void... vos) {
            user = AppPrefs.getUser();
            currentUserId = user.getUserId();
            targetUserId = user.getUserId();
            return "";
        }

        /**
         * Returns early when detached. Otherwise it shows the help overlay on first run, then
         * picks one of three paths: bind the search user from the arguments, refetch from the
         * server, or bind the stored user. Click listeners are wired after that choice, even when
         * a refetch is still pending.
         */
        protected void applyLoadResult(String result) {

            if (fragmentArgs.containsKey("intent_search_user")) {
                fragmentArgs.getBoolean("intent_search_user");
            }


            if (activity == null || !isAdded()) {
               return;
            }


            // Show the help overlay only the first time
            if (user != null && !OverlayPrefs.getBoolean("preff_overlay_profile")) {
                // The preference is saved before the overlay is shown, so it appears only once
                // even if the dialog never finishes.
                OverlayPrefs.saveBoolean("preff_overlay_profile", true);
                overlayStep = 0;
                showHelpLayer(activity, R.drawable.overlay_legit_profile_screen);
            }

            if(fragmentArgs != null){
                if(fragmentArgs.containsKey("max_screen")){
                    maxScreen = fragmentArgs.getBoolean("max_screen");
                }

                // A search user from the arguments becomes the target and is bound at once.
                // Without the intent_user key this branch binds nothing.
                if(fragmentArgs.containsKey("intent_search_user") && fragmentArgs.getBoolean("intent_search_user")){

                    if(fragmentArgs.containsKey("intent_user")){
                        user = fragmentArgs.getParcelable("intent_user");
                        targetUserId = user.getUserId();
                        bindUser();
                    }

                }else if((fragmentArgs.containsKey("intent_user_fetch") && fragmentArgs.getBoolean("intent_user_fetch")
                   || AppPrefs.getBoolean("pref_need_to_reaload_user"))) {
                    // A refetch is requested when intent_user_fetch is true or the reload
                    // preference is set; the card is then bound from the response in
                    // sendSocialRequest's onParsed.
                    if (user != null) {
                          sendSocialRequest(user.getUserId());
                    }
                }else{

                    bindUser();
                }
            }else{

                bindUser();
            }

            setClickListeners();
            // On the own card the photos are bound again after the listeners are wired.
            if(user != null && loginUser) {
                showPhotos(user.getPictures());
            }



        }
    }
}
