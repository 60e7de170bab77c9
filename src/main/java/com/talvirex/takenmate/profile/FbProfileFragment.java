/*
 * Shows one user's profile card with details from a linked social account, for either the
 * logged-in user or a user reached by search. onCreateView reads the arguments to choose the user
 * and the view mode. bindProfile then picks a picture source and shows either the full account
 * view (fields, photo grid, likes) or a message panel. The search view decides from the profile's
 * own settings flags, while the logged-in view decides from settings loaded from AppPrefs. onStart
 * reloads both from AppPrefs and binds again for the logged-in view. Clicks either start account
 * linking, open settings, open the full photo list, or toggle the parent's maximized state.
 */
package com.talvirex.takenmate.profile;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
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
import com.talvirex.takenmate.adapters.FacebookLikeAdapter;
import com.talvirex.takenmate.adapters.SchoolAdapter;
import com.talvirex.takenmate.adapters.UserPhotoAdapter;
import com.talvirex.takenmate.constants.DateUtils;
import com.talvirex.takenmate.fragments.ActionBarFragment;
import com.talvirex.takenmate.fragments2.SettingsFragment;
import com.talvirex.takenmate.listeners.ConfirmListener;
import com.talvirex.takenmate.modules.SettingsFlags;
import com.talvirex.takenmate.modules.User;
import com.talvirex.takenmate.utils.AppPrefs;
import com.talvirex.takenmate.utils.DialogUtils;
import com.talvirex.takenmate.utils.LogoutRequester;
import com.talvirex.takenmate.widget.CircleImageView;
import com.talvirex.takenmate.widget.GridViewScrollable;
import com.talvirex.takenmate.widget.ProfileRoundedPictureView;
import com.takenmatellc.takenmate.R;

import java.util.List;

public class FbProfileFragment extends ActionBarFragment implements View.OnClickListener
{
    private TextView userNameText;
    private TextView liveText;
    private TextView fromText;
    private TextView genderText;
    private TextView relationText;
    private TextView birthDateText;
    private TextView likesCountText;
    private TextView seeAllPhotosText;
    private TextView aboutMeText;
    private RecyclerView educationRecycler;
    /**
     * Read only by the logged-in branches of bindProfile and onClick. It is loaded when no
     * "intent_user" argument is given, and again in onStart. When it is null, bindProfile shows
     * the placeholder picture and the unlinked message.
     */
    SettingsFlags loggedUserStatus;
    Activity activity;
    View rootView, bgView;
    Dialog progressDialog;
    Bundle arguments;
    String fbId;
    RelativeLayout mainLayout;
    ProfileRoundedPictureView profilePicture;
    CircleImageView circleProfileImage;
    GridViewScrollable gridView;
    RecyclerView photosRecycler;
    ImageView tinderIcon, tinderText, minimizeIcon;
    LinearLayout minimizeLayout;
    LinearLayout noAccountLayout;
    TextView linkMessageText, linkNowButton;
    View linkNowLayout;
    ImageView linkIcon;
    ScrollView scrollAccount;
    ImageLoader imageLoader;
    /**
     * maximized comes from "max_screen". isLoggedUserView is false only when "intent_search_user"
     * is true. expireDialogShown limits the expiry dialog to one showing per fragment instance.
     */
    boolean maximized = false, isLoggedUserView, expireDialogShown = false;
    User currentUser, profileUser;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Kept for resources, dialogs, adapters and the MainActivity casts in the click handlers;
        // setMenuVisibility checks it for null, since it stays null until this runs.
        activity = getActivity();

        // Default profile, used when the arguments carry no "intent_user".
        currentUser = AppPrefs.getUser();
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        rootView = inflater.inflate(R.layout.fragment_facebook_profile, container, false);

        imageLoader = ImageLoader.getInstance();

        progressDialog = DialogUtils.createProgressDialog(activity, "",
                activity.getResources().getString(R.string.alert_please_wait), false);

        // Views are bound and filled only when the fragment is attached and has arguments;
        // otherwise the inflated layout is returned with no view fields set.
        if(activity != null && isAdded() && getArguments() != null)
        {
            bindViews(rootView);

            arguments = getArguments();

            if(arguments.containsKey("intent_to_fb_id"))
            {
                fbId = arguments.getString("intent_to_fb_id");
            }

            if(arguments.containsKey("intent_to_fb_id"))
            {
                fbId = arguments.getString("intent_to_fb_id");
            }

            // A passed user is shown as is. Without one, the stored user is shown and its social
            // settings are loaded for the logged-in branches.
            if(arguments.containsKey("intent_user"))
            {
                profileUser = arguments.getParcelable("intent_user");
            }
            else
            {
                profileUser = currentUser;
                loggedUserStatus = AppPrefs.getSocialSettings();
            }

            // An "intent_user" passed without the search flag still counts as a logged-in view,
            // and onStart then swaps it for the stored user.
            if(arguments.containsKey("intent_search_user") && arguments.getBoolean("intent_search_user"))
            {
                isLoggedUserView = false;
            }
            else
            {
                isLoggedUserView = true;
            }

            if(arguments.containsKey("max_screen"))
            {
                maximized = arguments.getBoolean("max_screen");
            }

            if(arguments.containsKey("intent_no_action") && arguments.getBoolean("intent_no_action"))
            {
                // Removes the main layout's padding when the card is shown with no actions.
                mainLayout.setPadding(0, 0, 0, 0);
            }

            if(activity != null && isAdded() && getArguments() != null)
            {
                bindProfile();
            }
        }

        return rootView;
    }

    /**
     * Called from onCreateView and again from each onStart in the logged-in view, so every step
     * sets state outright instead of toggling it. The views must already be bound, because this
     * method dereferences them without checks.
     */
    private void bindProfile()
    {
        linkNowButton.setOnClickListener(this);
        linkNowLayout.setOnClickListener(this);

        // When maximized, the bar gets a flat color and the minimize icon; otherwise it gets a
        // rounded drawable and the maximize icon.
        if(maximized)
        {
            minimizeLayout.setBackgroundColor(ContextCompat.getColor(activity, R.color.facebook_bg));

            minimizeIcon.setImageResource(R.drawable.profile_minimize_icon);
        }
        else
        {
            // View.setBackground exists only from API 16, so older devices use the deprecated
            // setBackgroundDrawable.
            if (Build.VERSION.SDK_INT < 16)
            {
                minimizeLayout.setBackgroundDrawable(ContextCompat.getDrawable(activity, R.drawable.rounded_corner_fill_fb));
            }
            else
            {
                minimizeLayout.setBackground(ContextCompat.getDrawable(activity, R.drawable.rounded_corner_fill_fb));
            }

            minimizeIcon.setImageResource(R.drawable.maximize_icon);
        }

        // The circle image is the default; only the public linked case swaps in the rounded
        // profile picture view below.
        circleProfileImage.setVisibility(View.VISIBLE);
        profilePicture.setVisibility(View.GONE);

        userNameText.setText(profileUser.getName() + "");

        // Search view. The picture choice runs in this order: not linked with at least one picture
        // shows the first stored picture; linked and private uses the private image options;
        // linked and public shows the rounded picture by social id; anything else, including null
        // flags, gets the placeholder.
        if(!isLoggedUserView)
        {
            if(profileUser.getSettingsFlags() != null && !profileUser.getSettingsFlags().isFacebookLinked() && profileUser.getPictures() != null && profileUser.getPictures().size() > 0)
            {
                imageLoader.displayImage("https://cdn.photos.example/appimage/userpics/" + profileUser.getPictures().get(0), circleProfileImage, DialogUtils.placeholderImageOptions());
            }
            else if(profileUser.getSettingsFlags() != null && profileUser.getSettingsFlags().isFacebookLinked() && profileUser.getSettingsFlags().isFacebookPrivate())
            {
                imageLoader.displayImage("", circleProfileImage, DialogUtils.privateImageOptions());
            }
            else if(profileUser.getSettingsFlags() != null && profileUser.getSettingsFlags().isFacebookLinked() && !profileUser.getSettingsFlags().isFacebookPrivate())
            {
                circleProfileImage.setVisibility(View.GONE);
                profilePicture.setVisibility(View.VISIBLE);
                profilePicture.setProfileFBId(profileUser.getFacebookProfile().getFacebookId());
            }
            else
            {
                imageLoader.displayImage("", circleProfileImage, DialogUtils.placeholderImageOptions());
            }

            // Only a linked, public profile gets the full account view. A private one shows the
            // request-public message with the link controls hidden, and every other case shows the
            // no-account message.
            if(profileUser.getSettingsFlags() != null && profileUser.getSettingsFlags().isFacebookLinked() && !profileUser.getSettingsFlags().isFacebookPrivate())
            {
                showAccountView();
                fillProfileFields();
                showPhotoGrid();
                showLikes();
            }
            else if(profileUser.getSettingsFlags() != null && profileUser.getSettingsFlags().isFacebookLinked() && profileUser.getSettingsFlags().isFacebookPrivate())
            {
                showNoAccountView();
                linkNowButton.setVisibility(View.GONE);
                linkNowLayout.setVisibility(View.GONE);
                linkIcon.setVisibility(View.GONE);
                // The button text is set even though the button was just hidden.
                linkNowButton.setText(activity.getResources().getString(R.string.search_user_request_public));
                linkMessageText.setText(activity.getResources().getString(R.string.msg_search_user_request_public,
                        profileUser.getName(), activity.getResources().getString(R.string.text_facebook)));
            }
            else
            {
                userNameText.setText(profileUser.getName());
                showNoAccountView();
                linkNowButton.setVisibility(View.GONE);
                linkNowLayout.setVisibility(View.GONE);
                linkMessageText.setText(activity.getResources().getString(R.string.msg_search_user_no_account_linked,
                        profileUser.getName(), activity.getResources().getString(R.string.text_facebook)));
            }
        }
        else
        {
            // Logged-in view: the same picture rules, but driven by loggedUserStatus from AppPrefs
            // instead of the profile's own flags.
            if(loggedUserStatus != null && !loggedUserStatus.isFacebookLinked() && profileUser.getPictures() != null && profileUser.getPictures().size() > 0)
            {
                imageLoader.displayImage("https://cdn.photos.example/appimage/userpics/" + profileUser.getPictures().get(0), circleProfileImage, DialogUtils.placeholderImageOptions());
            }
            else if(loggedUserStatus != null && loggedUserStatus.isFacebookLinked() && loggedUserStatus.isFacebookPrivate())
            {
                imageLoader.displayImage("", circleProfileImage, DialogUtils.privateImageOptions());
            }
            else if(loggedUserStatus != null && loggedUserStatus.isFacebookLinked() && !loggedUserStatus.isFacebookPrivate())
            {
                circleProfileImage.setVisibility(View.GONE);
                profilePicture.setVisibility(View.VISIBLE);
                profilePicture.setProfileFBId(profileUser.getFacebookProfile().getFacebookId());
            }
            else
            {
                imageLoader.displayImage("", circleProfileImage, DialogUtils.placeholderImageOptions());
            }

            if(loggedUserStatus != null && loggedUserStatus.isFacebookLinked() && !loggedUserStatus.isFacebookPrivate())
            {
                showAccountView();
                fillProfileFields();
                showPhotoGrid();
                showLikes();
            }
            else if(loggedUserStatus != null && loggedUserStatus.isFacebookLinked() && loggedUserStatus.isFacebookPrivate())
            {
                // Private but linked: the link control stays visible, and onClick sends it to the
                // settings screen.
                showNoAccountView();
                linkNowButton.setVisibility(View.VISIBLE);
                linkNowLayout.setVisibility(View.VISIBLE);
                linkIcon.setVisibility(View.GONE);
                linkMessageText.setText(activity.getResources().getString(R.string.msg_logged_user_request_public,
                        activity.getResources().getString(R.string.text_facebook)));
                linkNowButton.setText(activity.getResources().getString(R.string.logged_user_request_public));
            }
            else
            {
                // Not linked, or no settings loaded: the link control is shown, and onClick starts
                // the social connect screen when settings are present.
                userNameText.setText(profileUser.getName());
                showNoAccountView();
                linkNowLayout.setVisibility(View.VISIBLE);
                linkMessageText.setText(activity.getResources().getString(R.string.msg_user_unlinked_profile,
                        activity.getResources().getString(R.string.text_facebook)));
                linkNowButton.setText(activity.getResources().getString(R.string.action_link_now, getResources().getString(R.string.text_facebook)));
            }
        }
    }


    /**
     * Runs from setMenuVisibility. The flag is set before the dialog appears, so both answers stop
     * any further prompt for this instance. Confirming logs out the stored user's id; cancelling
     * only closes the dialog.
     */
    private void showFbExpireDialog()
    {
        if(expireDialogShown)
            return;

        if(isLoggedUserView && profileUser.getFacebookProfile() != null && profileUser.getFacebookProfile().isTokenExpired())
        {
            expireDialogShown = true;

            DialogUtils.showConfirmDialog(activity, activity.getResources().getString(R.string.fb_expire_msg),
                    activity.getResources().getString(R.string.expire_dialog_ok),
                    activity.getResources().getString(R.string.expire_dialog_dont_allow), new ConfirmListener()
                    {
                        @Override
                        public void onConfirm(DialogInterface dialog)
                        {
                            dialog.dismiss();
                            User user = AppPrefs.getUser();
                            LogoutRequester logoutRequester = new LogoutRequester(activity);
                            logoutRequester.logout(user.getUserId());
                        }

                        @Override
                        public void onCancel(DialogInterface dialog)
                        {
                            dialog.dismiss();
                        }
                    });
        }
    }


    /**
     * Must run before bindProfile, which uses every field set here. It also registers the click
     * listeners for minimize, see-all and both link controls.
     */
    private void bindViews(View view)
    {
        minimizeLayout = (LinearLayout) view.findViewById(R.id.viewMinimize);
        mainLayout = (RelativeLayout) view.findViewById(R.id.relMainLay);
        photosRecycler = (RecyclerView) view.findViewById(R.id.recyclerViewPhotos);
        userNameText = (TextView) view.findViewById(R.id.txtUserName);
        liveText = (TextView) view.findViewById(R.id.txtLive);
        fromText = (TextView) view.findViewById(R.id.txtFrom);
        genderText = (TextView) view.findViewById(R.id.txtGender);
        relationText = (TextView) view.findViewById(R.id.txtRelation);
        birthDateText = (TextView) view.findViewById(R.id.txtBirthDate);
        aboutMeText = (TextView) view.findViewById(R.id.txtAboutMe);
        likesCountText = (TextView) view.findViewById(R.id.textViewLikesCount);
        gridView = (GridViewScrollable) view.findViewById(R.id.gridView);
        bgView = view.findViewById(R.id.viewBg);
        tinderIcon = (ImageView) view.findViewById(R.id.imgTinderIcon);
        tinderText = (ImageView) view.findViewById(R.id.imgTinderText);
        minimizeIcon = (ImageView) view.findViewById(R.id.imgMinimiz);

        minimizeIcon.setOnClickListener(this);

        profilePicture = (ProfileRoundedPictureView) view.findViewById(R.id.imgProfile);
        circleProfileImage = (CircleImageView) view.findViewById(R.id.imgCircleView);

        educationRecycler = (RecyclerView) view.findViewById(R.id.recycleViewEducation);

        seeAllPhotosText = (TextView) view.findViewById(R.id.txtSeeAllPhotos);

        seeAllPhotosText.setOnClickListener(this);

        noAccountLayout = (LinearLayout) view.findViewById(R.id.linearNoAccountLinked);
        linkMessageText = (TextView) view.findViewById(R.id.textViewMsgLinkAccount);
        linkNowButton = (TextView) view.findViewById(R.id.btnLinkNow);
        linkNowLayout = view.findViewById(R.id.layLinkNow);
        linkIcon = (ImageView) view.findViewById(R.id.imgLinkIcon);
        scrollAccount = (ScrollView) view.findViewById(R.id.scrollViewAccount);

        linkNowButton.setOnClickListener(this);
        linkNowLayout.setOnClickListener(this);
    }


    private void showNoAccountView()
    {
        noAccountLayout.setVisibility(View.VISIBLE);
        scrollAccount.setVisibility(View.GONE);
    }


    private void showAccountView()
    {
        noAccountLayout.setVisibility(View.GONE);
        scrollAccount.setVisibility(View.VISIBLE);
    }


    private void showEducation(List<String> schoolNames)
    {
        // The school names become a plain vertical list with the default item animator.
        SchoolAdapter schoolAdapter = new SchoolAdapter(
                activity, schoolNames, R.layout.education_list_item);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(activity);

        educationRecycler.setLayoutManager(linearLayoutManager);
        educationRecycler.setItemAnimator(new DefaultItemAnimator());

        educationRecycler.setAdapter(schoolAdapter);
    }

    /**
     * Each field is either filled or set to GONE; nothing in this class sets these views back to
     * VISIBLE.
     */
    private void fillProfileFields()
    {
        if(profileUser != null)
        {
            // The name falls back from the social profile name to the app name, and the view is
            // hidden when both are empty.
            if(profileUser.getFacebookProfile().getName() != null && !TextUtils.isEmpty(profileUser.getFacebookProfile().getName()))
                userNameText.setText(profileUser.getFacebookProfile().getName());
            else if(profileUser.getName() != null && !TextUtils.isEmpty(profileUser.getName()))
                userNameText.setText(profileUser.getName());
            else userNameText.setVisibility(View.GONE);

            if(profileUser.getSchools() != null)
                showEducation(profileUser.getSchools());

            if(profileUser.getLocation() != null && !TextUtils.isEmpty(profileUser.getLocation().getName()))
                liveText.setText(profileUser.getLocation().getName());
            else liveText.setVisibility(View.GONE);

            if(profileUser.getHometown() != null && !TextUtils.isEmpty(profileUser.getHometown().getName()))
                fromText.setText(profileUser.getHometown().getName());
            else fromText.setVisibility(View.GONE);

            if(profileUser.getGender() != null && !TextUtils.isEmpty(profileUser.getGender()))
                genderText.setText(profileUser.getGender());
            else genderText.setVisibility(View.GONE);

            if(profileUser.getRelationshipStatus() != null && !TextUtils.isEmpty(profileUser.getRelationshipStatus()))
                relationText.setText(profileUser.getRelationshipStatus());
            else relationText.setVisibility(View.GONE);

            if(profileUser.getAbout() != null && !TextUtils.isEmpty(profileUser.getAbout()))
            {
                aboutMeText.setText(profileUser.getAbout());
            }
            else aboutMeText.setVisibility(View.GONE);

            if(profileUser.getBirthday() != null && !TextUtils.isEmpty(profileUser.getBirthday()))
            {
                // Parsed with the month/day/year pattern MM/dd/yyyy and written back with the
                // pattern MMMM d, yyyy.
                String formattedDate = DateUtils.formatDate
                        (DateUtils.parseDate(profileUser.getBirthday(), "MM/dd/yyyy"), "MMMM d, yyyy");

                birthDateText.setText(formattedDate);
            }
            else birthDateText.setVisibility(View.GONE);
        }
    }

    /**
     * A null photo list hides the see-all link. An empty but non-null list leaves the link's
     * visibility and the grid untouched.
     */
    private void showPhotoGrid()
    {
        if(profileUser.getFacebookProfile() != null && profileUser.getFacebookProfile().getPhotos() != null)
        {
            List<String> userFBphotos = profileUser.getFacebookProfile().getPhotos();

            if(userFBphotos != null && userFBphotos.size() > 0)
            {
                // Scrolls the account view back to the top before the grid is filled.
                scrollAccount.scrollTo(1, 1);
                scrollAccount.fullScroll(ScrollView.FOCUS_UP);

                // ImageLoader is a singleton, so this clears every image it holds in memory, not
                // just this card's.
                ImageLoader.getInstance().getMemoryCache().clear();

                seeAllPhotosText.setVisibility(View.VISIBLE);
                StaggeredGridLayoutManager staggeredGridLayoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
                staggeredGridLayoutManager.setGapStrategy(StaggeredGridLayoutManager.GAP_HANDLING_MOVE_ITEMS_BETWEEN_SPANS);
                staggeredGridLayoutManager.setSpanCount(2);
                // The span count is 2 and drops to 1 for a single photo, so 1 photo spans the
                // width and 4 photos fill two columns.
                if(userFBphotos.size() == 1)
                {
                    staggeredGridLayoutManager.setSpanCount(1);
                }
                photosRecycler.setLayoutManager(staggeredGridLayoutManager);
                UserPhotoAdapter photoAdapter = new UserPhotoAdapter(activity, userFBphotos);
                photosRecycler.setAdapter(photoAdapter);
            }
        }
        else
        {
            seeAllPhotosText.setVisibility(View.GONE);
        }
    }

    /**
     * The count text shows the list size, and a null list shows 0 and hides the grid.
     */
    private void showLikes()
    {
        if(profileUser.getLikes() != null)
        {
            likesCountText.setText(profileUser.getLikes().size() + "");
            gridView.setVisibility(View.VISIBLE);
            if(profileUser.getLikes().size() < 5)
            {
                // Below 5 likes the grid wraps its content; from 5 on, the height from the layout
                // is kept. For example, 3 likes give a wrapped grid.
                gridView.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
            }

            FacebookLikeAdapter adapter = new FacebookLikeAdapter(activity, profileUser.getLikes());
            gridView.setAdapter(adapter);
        }
        else
        {
            likesCountText.setText("0");
            gridView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onClick(View v)
    {
        int id = v.getId();

        // Both the button and its surrounding layout lead here, and the case is chosen from the
        // view mode and the stored settings.
        if(id == R.id.btnLinkNow || id == R.id.layLinkNow)
        {
            // Logged-in and unlinked starts linking. Logged-in, linked and private opens
            // SettingsFragment. A search view only shows a toast. A logged-in, linked, public
            // profile does nothing.
            if(isLoggedUserView && loggedUserStatus != null && !loggedUserStatus.isFacebookLinked())
            {
                startSocialConnect("intent_request_code", 999);
            }
            else if(isLoggedUserView && loggedUserStatus != null && loggedUserStatus.isFacebookLinked() && loggedUserStatus.isFacebookPrivate())
            {
                if(activity instanceof MainActivity)
                {
                    MainActivity mainActivity = (MainActivity)activity;
                    mainActivity.replaceFragment(SettingsFragment.class, true, null);
                }
            }
            else if(!isLoggedUserView)
            {
                DialogUtils.showToast(activity,
                        activity.getResources().getString(R.string.search_user_request_public));
            }
        }
        else if(id == R.id.txtSeeAllPhotos)
        {
            // The full photo screen opens only when the social profile has a non-empty photo list.
            if(profileUser.getFacebookProfile() != null && profileUser.getFacebookProfile().getPhotos() != null)
            {
                List<String> photos = profileUser.getFacebookProfile().getPhotos();
                if(photos != null && photos.size() > 0)
                {
                    openFbPhotos();
                }
            }
        }
        else if(id == R.id.imgMinimiz)
        {
            ((ProfilePagerFragment) getParentFragment()).toggleMaxScreen();
        }
    }

    /**
     * The code is sent as an int extra under the given key; startActivity is used, so no result
     * comes back to this fragment.
     */
    private void startSocialConnect(String intentParam, int requestCode)
    {
        Intent intent = new Intent(activity, SocialConnectActivity.class);
        intent.putExtra(intentParam, requestCode);
        startActivity(intent);
    }


    private void openFbPhotos()
    {
        // The app user id goes under "intent_to_fb_id", the key FbPhotosFragment reads with
        // getString before it fetches that user's photos from the server.
        Bundle bundle = new Bundle();

        bundle.putSerializable("intent_to_fb_id", profileUser.getUserId());

        ((MainActivity) activity).replaceFragment(FbPhotosFragment.class, true, bundle);
    }

    @Override
    public void onResume()
    {
        super.onResume();
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();

        // After the view tree is recycled, the dialog and root references are dropped and garbage
        // collection is requested twice.
        DialogUtils.recycleView(rootView);

        progressDialog = null;
        rootView = null;

        System.gc();
        Runtime.getRuntime().gc();
    }

    /**
     * Can run before views or the activity exist, hence the null checks. Each time the card
     * becomes visible it returns to the top, offers the expiry dialog (shown at most once) and
     * logs a view event.
     */
    @Override
    public void setMenuVisibility(final boolean visible)
    {
        if(visible)
        {
            if(scrollAccount != null)
            {
                scrollAccount.scrollTo(1, 1);
                scrollAccount.fullScroll(ScrollView.FOCUS_UP);
            }

            if(activity != null)
            {
                showFbExpireDialog();
                DialogUtils.trackEvent(activity.getResources().getString(R.string.view_fb_card));
            }
        }

        super.setMenuVisibility(visible);
    }

    /**
     * For the logged-in view, the user and social settings are reloaded from AppPrefs and the card
     * is bound again, so changes saved while the fragment was stopped appear when it starts.
     */
    @Override
    public void onStart()
    {
        super.onStart();

        if(isLoggedUserView)
        {
            profileUser = AppPrefs.getUser();
            loggedUserStatus = AppPrefs.getSocialSettings();

            bindProfile();
        }
    }
}
