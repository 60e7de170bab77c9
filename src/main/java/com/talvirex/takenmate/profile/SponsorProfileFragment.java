/*
 * Shows one sponsor card taken from a user's sponsor list and lets the current user vouch for it,
 * share it, and open the people linked to it. onCreateView reads the arguments and picks the
 * AccountInfo at sponsorIndex. refreshVouchItems then reconciles that record with the shared
 * AppConstants.uniqueValues collection, and populateProfile fills the views. onStart and
 * setMenuVisibility repeat the reconcile so the card follows vouches recorded elsewhere. A vouch
 * posts a JSON array built from vouchItems; an enabled reply flips the record's active flag,
 * voucher ids and count string and updates uniqueValues, so later reconciles agree. onClick routes
 * taps to a vouch list, mail, dialer, browser, a share popup or a user profile screen through the
 * host activity's replaceFragment.
 */
package com.talvirex.takenmate.profile;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.talvirex.takenmate.LoginActivity;
import com.talvirex.takenmate.MainActivity;
import com.talvirex.takenmate.TakenMate;
import com.talvirex.takenmate.adapters.DialogItemAdapter;
import com.talvirex.takenmate.adapters.SponsorVouchAdapter;
import com.talvirex.takenmate.constants.ApiUrls;
import com.talvirex.takenmate.constants.AppConstants;
import com.talvirex.takenmate.fragments.ActionBarFragment;
import com.talvirex.takenmate.fragments.SingleSearchComplicatedFragment;
import com.talvirex.takenmate.fragments.SingleSearchDangerousFragment;
import com.talvirex.takenmate.fragments.SingleSearchFragment;
import com.talvirex.takenmate.fragments.SingleSearchFragment2;
import com.talvirex.takenmate.listeners.ConfirmListener;
import com.talvirex.takenmate.listeners.ResponseParser;
import com.talvirex.takenmate.modules.AccountInfo;
import com.talvirex.takenmate.modules.Option;
import com.talvirex.takenmate.modules.ResultHolder;
import com.talvirex.takenmate.modules.SettingsFlags;
import com.talvirex.takenmate.modules.ShopItem;
import com.talvirex.takenmate.modules.User;
import com.talvirex.takenmate.modules.UserRecord;
import com.talvirex.takenmate.ui.VouchListFragment;
import com.talvirex.takenmate.utils.ApiRequest;
import com.talvirex.takenmate.utils.AppPrefs;
import com.talvirex.takenmate.utils.AppUtils;
import com.talvirex.takenmate.utils.DialogUtils;
import com.talvirex.takenmate.utils.RequestBodies;
import com.talvirex.takenmate.utils.permissions.PermissionCallback;
import com.talvirex.takenmate.utils.permissions.PermissionManager;
import com.talvirex.takenmate.utils.text.PhoneTextWatcher;
import com.talvirex.takenmate.widget.ProfileRoundedPictureView;
import com.facebook.appevents.AppEventsLogger;
import com.takenmatellc.takenmate.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SponsorProfileFragment extends ActionBarFragment implements View.OnClickListener {

    Bundle args;
    RelativeLayout mainLayout;
    LinearLayout minimizeLayout;
    ImageView minimizeButton;
    View backgroundView;
    View greyView;
    Dialog progressDialog;

    private TextView userNameView;
    TextView vouchButton;
    TextView vouchLabelView;
    TextView nameView;
    TextView descriptionView;
    TextView emailView;
    TextView websiteView;
    TextView phoneView;
    TextView categoryView;
    TextView vouchDescView;
    ImageView vouchIcon;
    View vouchLayout;
    TextView shareView;
    View shareLayout;

    View dummyView;

    View contentView;
    LinearLayout vouchUsersLayout;
    TextView vouchCountView;
    ProfileRoundedPictureView voucherPic1;
    ProfileRoundedPictureView voucherPic2;
    ProfileRoundedPictureView voucherPic3;

    LinearLayout ownerLayout;
    LinearLayout employeeLayout;
    ProfileRoundedPictureView ownerPicture;
    ProfileRoundedPictureView employeePicture;
    TextView ownerInfoView;
    TextView employeeInfoView;
    TextView employeeHeaderView;
    TextView ownerHeaderView;
    ImageView ownerPrivateIcon;
    ImageView employeePrivateIcon;

    /**
     * Card being shown, taken from profileUser's sponsor cards at sponsorIndex in onCreateView and
     * changed in place by refreshVouchItems and by vouch replies; its lastName is always parsed as
     * the vouch count.
     */
    AccountInfo sponsorRecord;
    User profileUser;
    User currentUser;
    SettingsFlags currentProfile;
    AppEventsLogger eventsLogger;
    Activity activity;
    Dialog vouchDialog;
    SponsorVouchAdapter vouchAdapter;

    /**
     * Set from the max_screen argument; it picks the bottom margin under dummyView and the
     * minimize bar's look.
     */
    boolean isMaximized = false;
    /**
     * False only for a searched user's card. refreshVouchItems then adds the searched-user row and
     * the combined row to vouchItems, and a successful vouch reopens or refreshes the vouch
     * dialog.
     */
    boolean isNotSearchUser;
    /**
     * Stays 0 when intent_sponsor_index is absent, so the first sponsor card is shown.
     */
    int sponsorIndex;

    View rootView;

    String facebookId;

    ImageView profileImage;
    /**
     * Rebuilt on every showShareMenu call; the item click listener dismisses it when the cancel
     * row is tapped.
     */
    PopupWindow sharePopup = null;

    ImageLoader imageLoader;
    /**
     * Reassigned from the record's tags in updateVoucherAvatars and edited by a successful vouch
     * reply before the avatars are redrawn.
     */
    List<String> voucherIds = new ArrayList<>();
    /**
     * Rows sent to the vouch request and listed in the vouch dialog. Index 0 is always the
     * sponsor; index 1 (searched user) and index 2 (combined row) exist only when isNotSearchUser
     * is false.
     */
    List<ShopItem> vouchItems = new ArrayList<>();


    /**
     * Caches the activity, the logged-in user and an event logger; most later methods use the
     * cached activity rather than calling getActivity again.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = getActivity();
        currentUser = AppPrefs.getUser();
        eventsLogger = AppEventsLogger.newLogger(activity);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Builds and fills the card. It only binds and populates views when an activity is attached
     * and arguments exist; otherwise the bare inflated layout is returned.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        rootView = inflater.inflate(R.layout.profile_sponsor_fragment, container, false);

        // Shared by requestVouch, which shows it before a request and dismisses it on the
        // empty-array, error and reply paths.
        progressDialog = DialogUtils.createProgressDialog(activity, "", activity.getResources().getString(R.string.alert_please_wait), false);

        imageLoader = ImageLoader.getInstance();

        if (activity != null && isAdded()) {
            if (getArguments() != null) {

                // Views are bound before the arguments are read because the branches below already
                // change mainLayout, dummyView, minimizeLayout and minimizeButton.
                bindViews(rootView);

                args = getArguments();
                // intent_no_action set to true removes all padding from the main layout; a missing
                // or false value keeps it.
                if (args.containsKey("intent_no_action")) {
                    if (args.getBoolean("intent_no_action"))
                        mainLayout.setPadding(0, 0, 0, 0);
                }
                if (args.containsKey("intent_to_fb_id")) {
                    facebookId = args.getString("intent_to_fb_id");
                }

                // A missing intent_search_user is treated like false: the card counts as not a
                // searched user, and currentProfile is loaded from the social settings.
                if (args.containsKey("intent_search_user")) {
                    if (!args.getBoolean("intent_search_user")) {
                        isNotSearchUser = true;
                        currentProfile = AppPrefs.getSocialSettings();
                    } else
                        isNotSearchUser = false;
                } else {
                    isNotSearchUser = true;
                    currentProfile = AppPrefs.getSocialSettings();
                }

                // intent_login_user, when present, overrides the search decision above. For
                // example, intent_search_user true plus intent_login_user true still gives
                // isNotSearchUser true.
                if(args.containsKey("intent_login_user"))
                    isNotSearchUser = args.getBoolean("intent_login_user");

                // Without intent_user, the card shows one of the logged-in user's own sponsor
                // cards.
                if (args.containsKey("intent_user")) {
                    profileUser = args.getParcelable("intent_user");
                } else {
                    profileUser = currentUser;
                    currentProfile = AppPrefs.getSocialSettings();
                }

                if (args.containsKey("max_screen")) {
                    isMaximized = args.getBoolean("max_screen");
                }

                if(args.containsKey("intent_sponsor_index"))
                    sponsorIndex = args.getInt("intent_sponsor_index");

                // The maximized layout leaves 230 dp below dummyView. The minimized layout leaves
                // 270 dp, 40 dp more, and also swaps the bar background for a rounded drawable.
                // Both values are converted to pixels with dpToPx.
                if (isMaximized) {
                    RelativeLayout.LayoutParams llp = (RelativeLayout.LayoutParams) dummyView.getLayoutParams();
                    llp.setMargins(0, 0, 0, (int) AppUtils.dpToPx(activity.getResources(), 230));
                    dummyView.setLayoutParams(llp);
                    minimizeLayout.setBackgroundColor(ContextCompat.getColor(activity, R.color.colorPrimary));
                    minimizeButton.setImageResource(R.drawable.profile_minimize_icon);
                } else {
                    RelativeLayout.LayoutParams llp = (RelativeLayout.LayoutParams) dummyView.getLayoutParams();
                    llp.setMargins(0, 0, 0, (int) AppUtils.dpToPx(activity.getResources(), 270));
                    dummyView.setLayoutParams(llp);
                    // setBackground only exists from API 16 (Jelly Bean), so older platforms use
                    // the deprecated setBackgroundDrawable.
                    if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                        minimizeLayout.setBackgroundDrawable(ContextCompat.getDrawable(activity, R.drawable.rounded_corner_fill_legit));
                    } else {
                        minimizeLayout.setBackground(ContextCompat.getDrawable(activity, R.drawable.rounded_corner_fill_legit));
                    }
                    minimizeButton.setImageResource(R.drawable.maximize_icon);
                }
                // sponsorIndex must be a valid position in profileUser's sponsor cards.
                sponsorRecord = profileUser.getSponsorCards().get(sponsorIndex);
                // Reconciling before populateProfile lets updateVouchButton show the active flag
                // and count as adjusted against uniqueValues.
                refreshVouchItems();

                populateProfile();
            }
        }

        return rootView;
    }

    /**
     * Reconciles the record with AppConstants.uniqueValues and then rebuilds vouchItems from
     * scratch. The tag list and count change only when the record disagrees with the collection,
     * so repeated calls do not count twice. lastName must hold a decimal integer string, or
     * parseInt throws.
     */
    private void refreshVouchItems() {
        vouchItems.clear();
        // Id present in uniqueValues: the card is vouched. If the record still says inactive and
        // lacks the current user's id, that id is added and the count rises. For example, "4"
        // becomes "5".
        if (AppConstants.uniqueValues.contains(sponsorRecord.getUserId())) {
            if (!sponsorRecord.isActive()) {
                if (!sponsorRecord.getTags().contains(currentUser.getUserId())) {
                    List<String> vouchers = sponsorRecord.getTags();
                    vouchers.add(currentUser.getUserId());
                    sponsorRecord.setTags(vouchers);
                    // Count string rewritten by parsing, adding one, and formatting back to
                    // decimal.
                    sponsorRecord.setLastName(String.valueOf(Integer.parseInt(sponsorRecord.getLastName()) + 1));
                }
            }
            // Set unconditionally so the record is active whenever its id is in uniqueValues, even
            // if the tags already held the user.
            sponsorRecord.setActive(true);
        } else {
            // Id absent from uniqueValues: mirror case. An active record that still lists the
            // current user drops that id and its count falls by one, for example "5" to "4".
            if (sponsorRecord.isActive()) {
                if (sponsorRecord.getTags().contains(currentUser.getUserId())) {
                    List<String> vouchers = sponsorRecord.getTags();
                    vouchers.remove(currentUser.getUserId());
                    sponsorRecord.setTags(vouchers);
                    sponsorRecord.setLastName(String.valueOf(Integer.parseInt(sponsorRecord.getLastName()) - 1));
                }
            }
            sponsorRecord.setActive(false);
        }

        // Row 0 carries the sponsor's first name, id, website field, active flag and status;
        // populateProfile loads that same status value as the profile picture.
        vouchItems.add(new ShopItem(sponsorRecord.getFirstName(), sponsorRecord.getUserId(), sponsorRecord.getWebsite(), sponsorRecord.isActive(), sponsorRecord.getStatus(), AppConstants.sponsorsType));

        // For a searched user, the vouched flag is taken from uniqueValues each time, so it
        // follows changes made in other screens.
        if (!isNotSearchUser) {
            if (AppConstants.uniqueValues.contains(profileUser.getUserId()))
                profileUser.setVouched(true);
            else
                profileUser.setVouched(false);

            vouchItems.add(new ShopItem(profileUser.getFirstName(), profileUser.getUserId(), profileUser.getCityState(), profileUser.isVouched(), null, AppConstants.legitUserType));
            // Combined row with empty strings and selected set to true; requestVouch treats
            // position 2 as vouching whichever of the two is not yet vouched.
            vouchItems.add(new ShopItem("", "", "", true, null, AppConstants.bothType));
        }
    }

    /**
     * Looks up every view in the inflated layout. This fragment becomes the click listener for the
     * minimize button, vouch area, vouch button, share area, and owner and employee blocks. The
     * email, website and phone views get their listeners later in populateProfile, and only when
     * shown.
     */
    private void bindViews(View view) {
        mainLayout = (RelativeLayout) view.findViewById(R.id.relMainLay);
        minimizeLayout = (LinearLayout) view.findViewById(R.id.viewMinimize);
        userNameView = (TextView) view.findViewById(R.id.txtUserName);
        backgroundView = view.findViewById(R.id.viewBg);
        greyView = view.findViewById(R.id.grey_view);
        minimizeButton = (ImageView) view.findViewById(R.id.imgMinimiz);
        minimizeButton.setOnClickListener(this);
        vouchIcon = (ImageView) view.findViewById(R.id.imageViewVouch);
        vouchLayout = view.findViewById(R.id.linearVouch);
        vouchLabelView = (TextView) view.findViewById(R.id.textViewVouch);
        categoryView = (TextView) view.findViewById(R.id.txtViewCategory);
        vouchDescView = (TextView) view.findViewById(R.id.vouchCountDesc);
        nameView = (TextView) view.findViewById(R.id.textViewBName);
        descriptionView = (TextView) view.findViewById(R.id.textViewBDesc);

        emailView = (TextView) view.findViewById(R.id.textViewBEmail);
        websiteView = (TextView) view.findViewById(R.id.textViewBWebsite);
        // ORing in the flag keeps the view's existing paint flags while adding the underline.
        websiteView.setPaintFlags(websiteView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

        phoneView = (TextView) view.findViewById(R.id.textViewBPhone);
        shareView = (TextView) view.findViewById(R.id.textShare);
        shareLayout = view.findViewById(R.id.layShare);
        vouchButton = (TextView) view.findViewById(R.id.textViewVouchBtn);

        dummyView = view.findViewById(R.id.dummyViewProfile);

        vouchLayout.setOnClickListener(this);
        vouchButton.setOnClickListener(this);
        shareLayout.setOnClickListener(this);


        contentView = view.findViewById(R.id.content_user_profile);

        vouchUsersLayout = (LinearLayout) view.findViewById(R.id.layVouchUsers);
        vouchCountView = (TextView) view.findViewById(R.id.txtVouchCount);
        voucherPic1 = (ProfileRoundedPictureView) view.findViewById(R.id.img1);
        voucherPic2 = (ProfileRoundedPictureView) view.findViewById(R.id.img2);
        voucherPic3 = (ProfileRoundedPictureView) view.findViewById(R.id.img3);

        ownerLayout = (LinearLayout)view.findViewById(R.id.layOwner);
        employeeLayout = (LinearLayout)view.findViewById(R.id.layEmployee);
        ownerPicture = (ProfileRoundedPictureView)view.findViewById(R.id.imgOwner);
        employeePicture = (ProfileRoundedPictureView)view.findViewById(R.id.imgEmployee);
        ownerInfoView = (TextView)view.findViewById(R.id.txtOwnerInfo);
        employeeInfoView = (TextView)view.findViewById(R.id.txtEmployeeInfo);
        employeeHeaderView = (TextView)view.findViewById(R.id.txtEmployeeHeader);
        ownerHeaderView = (TextView)view.findViewById(R.id.txtOwnerHeader);
        profileImage = (ImageView)view.findViewById(R.id.imgProfile);
        ownerPrivateIcon = (ImageView)view.findViewById(R.id.imgOwnerPrivate);
        employeePrivateIcon = (ImageView)view.findViewById(R.id.imgEmployeePrivate);

        ownerLayout.setOnClickListener(this);
        employeeLayout.setOnClickListener(this);
    }

    /**
     * Whenever this is called with true, the card reconciles again, refreshes the vouch button and
     * logs the view event before the call reaches the superclass.
     */
    @Override
    public void setMenuVisibility(boolean isVisibleToUser) {
        if (isVisibleToUser && activity != null) {
            refreshVouchItems();
            // updateVouchButton uses getString, which requires the fragment to be attached, so it
            // runs only when isAdded is true.
            if (isAdded())
                updateVouchButton();
            DialogUtils.trackEvent(activity.getResources().getString(R.string.view_sponsor_card));
        }

        super.setMenuVisibility(isVisibleToUser);
    }

    /**
     * Fills every card field from sponsorRecord. Each optional field is shown, and made clickable,
     * only when its value is non-null and non-empty; otherwise it is set to GONE.
     */
    private void populateProfile() {

        userNameView.setText(sponsorRecord.getFirstName());
        updateVouchButton();

        if (sponsorRecord.getCity() != null && sponsorRecord.getCity().length() > 0) {
            descriptionView.setVisibility(View.VISIBLE);
            descriptionView.setText(sponsorRecord.getCity());
        } else
            descriptionView.setVisibility(View.GONE);

        if (sponsorRecord.getAddress() != null && sponsorRecord.getAddress().length() > 0) {
            categoryView.setVisibility(View.VISIBLE);
            categoryView.setText(sponsorRecord.getAddress());
        } else
            categoryView.setVisibility(View.GONE);

        // Posting defers the check until the view has been laid out. Before layout, getLineCount
        // reports 0, and the truncation would never apply.
        descriptionView.post(new Runnable() {
            @Override
            public void run() {
                final int lineCount = descriptionView.getLineCount();
                DialogUtils.logDebug("textViewBDesc", " lineCount=" + lineCount);
                // More than three wrapped lines triggers truncation to three lines with a
                // "...more" link; three or fewer lines are left as they are.
                if (lineCount > 3) {
                    applyReadMore(descriptionView, 3, "...more", true);
                }
            }
        });

        // emailView shows the phone getter's value, and onClick uses that same value as the mailto
        // address. The email getter feeds websiteView's link, and the zip getter feeds phoneView
        // and the dialer.
        if (sponsorRecord.getPhone() != null && sponsorRecord.getPhone().length() > 0) {
            emailView.setVisibility(View.VISIBLE);
            emailView.setText(sponsorRecord.getPhone());
            emailView.setOnClickListener(this);
        } else
            emailView.setVisibility(View.GONE);

        // websiteView always shows the fixed text_website string; the address itself is read from
        // the record only when tapped.
        if (sponsorRecord.getEmail() != null && sponsorRecord.getEmail().length() > 0) {
            websiteView.setVisibility(View.VISIBLE);
            websiteView.setText(getResources().getString(R.string.text_website));
            websiteView.setOnClickListener(this);
        } else
            websiteView.setVisibility(View.GONE);

        if (sponsorRecord.getZip() != null && sponsorRecord.getZip().length() > 0) {
            // The watcher is attached before setText so the initial number also passes through the
            // mask format.
            phoneView.addTextChangedListener(new PhoneTextWatcher(ApiUrls.phoneMaskFormat));
            phoneView.setVisibility(View.VISIBLE);
            phoneView.setText(sponsorRecord.getZip());
            phoneView.setOnClickListener(this);
        } else
            phoneView.setVisibility(View.GONE);


        // The singular header is set first and replaced in the else branch, so the header always
        // matches the branch taken.
        employeeHeaderView.setText(getResources().getString(R.string.view_employee_profile));
        // Single-employee layout applies only when the score is exactly 1 and an owner object
        // exists. The picture is loaded by the owner's country value only when isShowMeTakenmate
        // is true; otherwise the private icon is shown instead.
        if(sponsorRecord.getScore() == 1 && sponsorRecord.getOwner() != null) {   //One employee
            employeeInfoView.setText(sponsorRecord.getOwner().getName());
            if(sponsorRecord.getOwner().isShowMeTakenmate()) {
                employeePicture.setVisibility(View.VISIBLE);
                employeePicture.setProfileId(sponsorRecord.getOwner().getCountry());
                employeePicture.setImageBorderColorAndWidth(ContextCompat.getColor(activity, R.color.transpernt_bckg), 0);
            } else
                employeePrivateIcon.setVisibility(View.VISIBLE);
        } else {
            // Covers a score of 0, a score above 1, and a score of 1 with no owner object; the
            // score is formatted into text_employees, for example 0 or 5.
            employeePicture.setVisibility(View.GONE);
            employeeHeaderView.setText(getResources().getString(R.string.view_employee_profiles));
            employeeInfoView.setText(getResources().getString(R.string.text_employees, sponsorRecord.getScore()));   //Multiple Employees
        }

        ownerHeaderView.setText(getResources().getString(R.string.view_business_owner_profile));
        // Same rules as the employee block, using the age value as the count and the partner
        // object as the single person.
        if(sponsorRecord.getAge() == 1 && sponsorRecord.getPartner() != null) {   //One owner
            ownerInfoView.setText(sponsorRecord.getPartner().getName());
            if(sponsorRecord.getPartner().isShowMeTakenmate()) {
                ownerPicture.setVisibility(View.VISIBLE);
                ownerPicture.setProfileId(sponsorRecord.getPartner().getCountry());
                ownerPicture.setImageBorderColorAndWidth(ContextCompat.getColor(activity, R.color.transpernt_bckg), 0);
            } else
                ownerPrivateIcon.setVisibility(View.VISIBLE);
        } else {
            ownerPicture.setVisibility(View.GONE);
            ownerHeaderView.setText(getResources().getString(R.string.view_business_owner_profiles));
            ownerInfoView.setText(getResources().getString(R.string.text_owners, sponsorRecord.getAge()));   //Multiple owner
        }

        // The status string is passed to the image loader as the picture source, with the shared
        // placeholder options while it loads or fails.
        imageLoader.displayImage(sponsorRecord.getStatus(), profileImage, DialogUtils.placeholderImageOptions());
    }

    /**
     * Refreshes the vouch label, the button text and icon, and then the voucher avatars from the
     * record's current state.
     */
    private void updateVouchButton() {

        // This compares strings rather than numbers: "0" and "1" take the singular label, and any
        // other string, for example "2", takes the plural.
        if (sponsorRecord.getLastName().equals("0") || sponsorRecord.getLastName().equals("1"))
            vouchLabelView.setText(activity.getResources().getString(R.string.action_vouch));
        else
            vouchLabelView.setText(activity.getResources().getString(R.string.action_vouches));

        // An active record means the current user has vouched, so the button offers to unvouch and
        // the filled icon is shown.
        if (sponsorRecord.isActive()) {
            vouchButton.setText(getString(R.string.action_unvouch));
            vouchIcon.setImageResource(R.drawable.ic_vouch_multisearch_blue);
        } else {
            vouchButton.setText(getString(R.string.action_vouch));
            vouchIcon.setImageResource(R.drawable.icon_unvouch);
        }

        updateVoucherAvatars();
    }

    /**
     * Redraws up to three voucher avatars and the count texts. The number shown comes from
     * lastName, not from the size of the tag list, so the two can differ.
     */
    private void updateVoucherAvatars() {

        // lastName must parse as an integer here, or this throws NumberFormatException.
        int vouchersCount = Integer.parseInt(sponsorRecord.getLastName());
        voucherIds = sponsorRecord.getTags();

        // All three avatars are hidden first so pictures from an earlier, larger list do not
        // remain after an unvouch.
        voucherPic1.setVisibility(View.GONE);
        voucherPic2.setVisibility(View.GONE);
        voucherPic3.setVisibility(View.GONE);

        // Both a positive count and a non-empty id list are required before the avatars row is
        // shown.
        if(vouchersCount > 0 && voucherIds.size() != 0) {
            vouchUsersLayout.setVisibility(View.VISIBLE);
            // Only indices 0 to 2 have a picture view, so at most three avatars appear, in
            // tag-list order.
            for(int i = 0; i < voucherIds.size() && i <= 3; i++) {
                if(i == 0) {
                    voucherPic1.setProfileId(voucherIds.get(i));
                    voucherPic1.setVisibility(View.VISIBLE);
                    voucherPic1.setImageBorderColorAndWidth(ContextCompat.getColor(activity, R.color.transpernt_bckg), 0);
                }

                if(i == 1) {
                    voucherPic2.setProfileId(voucherIds.get(i));
                    voucherPic2.setVisibility(View.VISIBLE);
                    voucherPic2.setImageBorderColorAndWidth(ContextCompat.getColor(activity, R.color.transpernt_bckg), 0);
                }

                if(i == 2) {
                    voucherPic3.setProfileId(voucherIds.get(i));
                    voucherPic3.setVisibility(View.VISIBLE);
                    voucherPic3.setImageBorderColorAndWidth(ContextCompat.getColor(activity, R.color.transpernt_bckg), 0);
                }
            }

            // Extra vouchers beyond the three avatars are shown as a plus figure. For example, a
            // count of 7 gives "+4".
            if(vouchersCount > 3) {
                vouchCountView.setVisibility(View.VISIBLE);
                vouchCountView.setText("+"+(vouchersCount-3));
            } else
                vouchCountView.setVisibility(View.GONE);
        } else {
            // With no count or no ids, the avatars row is hidden and the raw count string, for
            // example "0", is shown on its own.
            vouchUsersLayout.setVisibility(View.GONE);
            vouchCountView.setVisibility(View.VISIBLE);
            vouchCountView.setText(sponsorRecord.getLastName());
        }

        // Counts below 2 use the singular sentence. Both sentences receive the count and the
        // sponsor's first name as format arguments.
        if(vouchersCount < 2)
            vouchDescView.setText(getResources().getString(R.string.vouch_text_sponsor, vouchersCount, sponsorRecord.getFirstName()));
        else
            vouchDescView.setText(getResources().getString(R.string.vouches_text_sponsor, vouchersCount, sponsorRecord.getFirstName()));
    }

    /**
     * Truncates a TextView to maxLines and appends a clickable suffix; a negative maxLines keeps
     * the whole text and appends the suffix. The work waits for the next global layout because
     * line ends need a laid-out Layout, and the listener removes itself so it runs once per call.
     */
    public static void applyReadMore(final TextView textView, final int maxLines, final String suffix, final boolean expanded) {
        // The first call saves the full text in the view's tag. Later calls, made from the link's
        // click handler, restore from it, so the tag on this view must stay reserved for that
        // text.
        if(textView.getTag() == null) {
            textView.setTag(textView.getText());
        }
        ViewTreeObserver vto = textView.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @SuppressWarnings("deprecation")
            @Override
            public void onGlobalLayout() {
                ViewTreeObserver obs = textView.getViewTreeObserver();
                // Removed first so the setText calls below, which trigger another layout, do not
                // run this listener again.
                obs.removeGlobalOnLayoutListener(this);
                try {
                    // maxLines 0 keeps only the first line, cut to make room for the suffix.
                    if (maxLines == 0) {
                        int vl = textView.getLayout().getLineEnd(0);
                        // The cut point is the end of the last kept line, minus the suffix length,
                        // plus one. For example, a line ending at 120 with the 7-character
                        // "...more" keeps 114 characters, then a space and the suffix.
                        String text = textView.getText().subSequence(0, vl - suffix.length() + 1) + " " + suffix;
                        textView.setText(text);
                        // LinkMovementMethod is needed for taps on the ClickableSpan set just
                        // below to reach its onClick.
                        textView.setMovementMethod(LinkMovementMethod.getInstance());
                        textView.setText( buildReadMoreSpan(Html.fromHtml(textView.getText().toString()), textView, maxLines, suffix, expanded), TextView.BufferType.SPANNABLE);
                    } else if (maxLines > 0 && textView.getLineCount() >= maxLines) {
                        int vl = textView.getLayout().getLineEnd(maxLines-1);
                        String text = textView.getText().subSequence(0, vl - suffix.length() + 1) + " " + suffix;
                        textView.setText(text);
                        textView.setMovementMethod(LinkMovementMethod.getInstance());
                        textView.setText( buildReadMoreSpan(Html.fromHtml(textView.getText().toString()), textView, maxLines, suffix, expanded), TextView.BufferType.SPANNABLE);
                    } else if (textView != null && textView.getLayout() != null) {
                        int vl = textView.getLayout().getLineEnd(textView.getLayout().getLineCount() - 1);
                        String text = textView.getText().subSequence(0, vl ) + " " + suffix;
                        textView.setText(text);
                        textView.setMovementMethod(LinkMovementMethod.getInstance());
                        textView.setText( buildReadMoreSpan(Html.fromHtml(textView.getText().toString()), textView, vl, suffix, expanded), TextView.BufferType.SPANNABLE);
                    }
                } catch (Exception e) {}
            }
        });
    }

    /**
     * Wraps the first occurrence of the suffix in a non-underlined LinkSpan; text without the
     * suffix comes back without a link. Each tap restores the full text from the tag and calls
     * applyReadMore again with the expanded flag inverted. Starting from true, a tap on "...more"
     * shows everything with "show less", and a tap on that returns to three lines.
     */
    private static SpannableStringBuilder buildReadMoreSpan(Spanned text, final TextView textView, final int maxLines, final String suffix, final boolean expanded) {
        String newText = text.toString();
        SpannableStringBuilder ssb = new SpannableStringBuilder(text);
        if (newText.contains(suffix)) {
            ssb.setSpan(new LinkSpan(false) {
                @Override
                public void onClick(View tv) {
                    if (expanded) {
                        // Setting the view's own layout params requests a new layout, which fires
                        // the global layout listener that applyReadMore registers next.
                        textView.setLayoutParams(textView.getLayoutParams());
                        textView.setText(textView.getTag().toString(), TextView.BufferType.SPANNABLE);
                        textView.invalidate();
                        applyReadMore(textView, -1, "show less", !expanded);
                    } else {
                        textView.setLayoutParams(textView.getLayoutParams());
                        textView.setText(textView.getTag().toString(), TextView.BufferType.SPANNABLE);
                        textView.invalidate();
                        applyReadMore(textView, 3, "...more", !expanded);
                    }
                }
            }, newText.indexOf(suffix), newText.indexOf(suffix) + suffix.length(), 0);
        }
        return ssb;
    }

    /**
     * ClickableSpan with a chosen underline setting and a fixed link colour; its onClick does
     * nothing unless overridden, as buildReadMoreSpan does.
     */
    public static class LinkSpan extends ClickableSpan {

        private boolean underline = true;

        public LinkSpan( boolean underline) {
            this.underline = underline;
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setUnderlineText(underline);
            ds.setColor(Color.parseColor("#1b76d3"));
        }

        @Override
        public void onClick(View widget) {
        }

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {

            // Asks the parent pager to switch between maximized and minimized and to refresh
            // later. The parent must be a ProfilePagerFragment or null, or the cast throws.
            case R.id.imgMinimiz:
                final ProfilePagerFragment fragment1 = (ProfilePagerFragment) getParentFragment();
                if (fragment1 != null) {
                    fragment1.toggleMaxScreen();
                    fragment1.markPendingRefresh();
                }
                break;

            // Opens the sponsor's vouch list with its id and name. This only happens when the host
            // is a LoginActivity or a MainActivity; any other host does nothing.
            case R.id.linearVouch:

                Bundle bundle1 = new Bundle();
                bundle1.putSerializable("intent_to_fb_id", sponsorRecord.getUserId());
                bundle1.putSerializable("intent_to_fb_name", sponsorRecord.getFirstName());
                bundle1.putSerializable("intent_is_sponsor", true);
                bundle1.putSerializable("intent_search_user", true);
                if (activity instanceof LoginActivity)
                    ((LoginActivity) activity).replaceFragment(VouchListFragment.class, true, bundle1);
                else if (activity instanceof MainActivity)
                    ((MainActivity) activity).replaceFragment(VouchListFragment.class, true, bundle1);

                break;

            // On one's own card, the sponsor row at position 0 is toggled directly. For anyone
            // else's card, the dialog lets the user pick which rows to vouch.
            case R.id.textViewVouchBtn:
                if(profileUser.getUserId().equals(currentUser.getUserId()))
                    requestVouch(vouchItems, 0);
                else
                    showVouchDialog(activity);
                break;

            case R.id.layShare:
                showShareMenu();
                break;

            // Opens a mail composer addressed to the phone getter's value with an empty subject
            // and body; it offers the chooser only when some app can handle it.
            case R.id.textViewBEmail:
                Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", sponsorRecord.getPhone(), null));
                intent.putExtra(Intent.EXTRA_SUBJECT, "");
                intent.putExtra(Intent.EXTRA_TEXT, "");
                if (intent.resolveActivity(activity.getPackageManager()) != null) {
                    activity.startActivity(Intent.createChooser(intent, "Send email..."));
                }

                break;

            case R.id.textViewBPhone:

                // CALL_PHONE is requested through PermissionManager, and
                // onRequestPermissionsResult forwards the system result back to it.
                PermissionManager.getInstance().requestPermissions(activity, new String[]{Manifest.permission.CALL_PHONE}, new PermissionCallback() {
                    @Override
                    public void onGranted() {
                        Intent intent = new Intent(Intent.ACTION_CALL);
                        intent.setData(Uri.parse("tel:" + sponsorRecord.getZip()));
                        // The permission is checked again before calling; if it is still not
                        // granted the call is skipped silently.
                        int permission = ActivityCompat.checkSelfPermission(activity, Manifest.permission.CALL_PHONE);

                        if (permission != PackageManager.PERMISSION_GRANTED) {
                            return;
                        } else {
                            if (intent.resolveActivity(activity.getPackageManager()) != null) {
                                activity.startActivity(intent);
                            }
                        }
                    }

                    @Override
                    public void onDenied(String permission) {
                        DialogUtils.showOkDialog(activity, activity.getResources().getString(R.string.alert_required_call_phone_permission));
                    }
                });

                break;

            case R.id.textViewBWebsite:
                String url = sponsorRecord.getEmail();
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                intent.setData(Uri.parse(url.startsWith("https://") || url.startsWith("http://") ? url : "http://" + url));
                if (intent.resolveActivity(activity.getPackageManager()) != null) {
                    activity.startActivity(intent);
                } else {
                    DialogUtils.showOkDialog(activity, "You don't have any browser to open web page");
                }

                break;

            // One employee opens that person's profile; more than one opens the list screen with
            // the bio value as the id and intent_is_owner false; zero does nothing. The list
            // screen here is the VouchListFragment in the root package, not the one imported from
            // ui.
            case R.id.layEmployee:

                if(sponsorRecord.getScore() == 1)
                    openProfile(sponsorRecord.getOwner());
                else if(sponsorRecord.getScore() > 1) {
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("intent_to_fb_id", sponsorRecord.getBio());
                    bundle.putSerializable("intent_to_fb_name", sponsorRecord.getFirstName());
                    bundle.putSerializable("intent_is_owner", false);
                    bundle.putSerializable("intent_search_user", true);
                    if (activity instanceof LoginActivity)
                        ((LoginActivity) activity).replaceFragment(com.talvirex.takenmate.VouchListFragment.class, true, bundle);
                    else if (activity instanceof MainActivity)
                        ((MainActivity) activity).replaceFragment(com.talvirex.takenmate.VouchListFragment.class, true, bundle);
                }
                break;

            // Mirror of the employee case, using the age count and partner, with intent_is_owner
            // set to true.
            case R.id.layOwner:

                if(sponsorRecord.getAge() == 1)
                    openProfile(sponsorRecord.getPartner());
                else if(sponsorRecord.getAge() > 1) {
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("intent_to_fb_id", sponsorRecord.getBio());
                    bundle.putSerializable("intent_to_fb_name", sponsorRecord.getFirstName());
                    bundle.putSerializable("intent_is_owner", true);
                    bundle.putSerializable("intent_search_user", true);
                    if (activity instanceof LoginActivity)
                        ((LoginActivity) activity).replaceFragment(com.talvirex.takenmate.VouchListFragment.class, true, bundle);
                    else if (activity instanceof MainActivity)
                        ((MainActivity) activity).replaceFragment(com.talvirex.takenmate.VouchListFragment.class, true, bundle);
                }
                break;
        }
    }


    /**
     * Logs the sponsor card view each time the fragment resumes, as well as on visibility changes.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (activity != null)
            DialogUtils.trackEvent(activity.getResources().getString(R.string.view_sponsor_card));
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Recycles the view tree and drops the root and progress dialog references; the gc calls
        // below only request a collection.
        DialogUtils.recycleView(rootView);

        progressDialog = null;
        rootView      = null;

        //Try to get free Memory
        System.gc();

        //Try to get free Memory
        Runtime.getRuntime().gc();

    }

    /**
     * Reconciles on start so a vouch change recorded in uniqueValues while another screen was in
     * front shows here.
     */
    @Override
    public void onStart() {
        super.onStart();
        if (activity != null) {
            refreshVouchItems();

            if (isAdded())
                updateVouchButton();
        }
    }

    /**
     * Shows a drop-down list below dummyView. Position 0 is a header and position 4 is cancel;
     * positions 1 to 3 share the sponsor's name and share link by SMS, email or the social
     * network, using the current user's names.
     */
    private void showShareMenu() {

        LayoutInflater layoutInflater = (LayoutInflater) activity.getBaseContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View popupView = layoutInflater.inflate(R.layout.new_custom_list_dialog, null);

        ListView lvView = (ListView) popupView.findViewById(R.id.list_view);
        ArrayList<String> items = new ArrayList<String>();
        items.add(activity.getResources().getString(R.string.share_by));
        items.add(activity.getResources().getString(R.string.by_text_message));
        items.add(activity.getResources().getString(R.string.by_text_email));
        items.add(activity.getResources().getString(R.string.by_text_facebook));
        items.add(activity.getResources().getString(R.string.cancel_invite));

        DialogItemAdapter adapter = new DialogItemAdapter(items, activity, 4);
        lvView.setAdapter(adapter);

        lvView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {

                // The header row ignores taps and the cancel row closes the popup; neither one
                // changes the highlight.
                if (position == 0 || position == 4) {
                    if (position == 4)
                        sharePopup.dismiss();
                } else {

                    LinearLayout listElement = (LinearLayout) view;
                    TextView txtVal = (TextView) listElement.findViewById(R.id.txtView);

                    txtVal.setBackgroundColor(ContextCompat.getColor(activity, R.color.dialog_blue));
                    txtVal.setTextColor(ContextCompat.getColor(activity, R.color.dialog_white));

                    // Resets every row except the header and the last visible child. getChildAt
                    // counts visible children, so these indices match list positions only while
                    // the whole list fits without scrolling.
                    for (int i = 1; i < adapterView.getChildCount() - 1; i++) {
                        if (i != position) {
                            listElement = (LinearLayout) adapterView.getChildAt(i);
                            txtVal = (TextView) listElement.findViewById(R.id.txtView);
                            txtVal.setBackgroundColor(ContextCompat.getColor(activity, R.color.dialog_white));
                            txtVal.setTextColor(ContextCompat.getColor(activity, R.color.dialog_blue));
                        }
                    }


                    // 1 shares by text message, 2 by email, 3 by Facebook
                    if (position == 1) {
                        AppUtils.shareSms(activity, "", currentUser.getFirstName(), currentUser.getLastName(), true, sponsorRecord.getFirstName(), sponsorRecord.getShareLink());
                    } else if (position == 2) {
                        AppUtils.shareEmail(activity, "", currentUser.getFirstName(), currentUser.getLastName(), true, sponsorRecord.getFirstName(), sponsorRecord.getShareLink());
                    } else if (position == 3) {
                        AppUtils.shareOnFacebook(activity, "", currentUser.getFirstName(), currentUser.getLastName(), true, sponsorRecord.getFirstName(), sponsorRecord.getShareLink());
                    }
                }
            }


        });

        // The focusable constructor flag lets the popup take touches and keys while it is shown.
        sharePopup = new PopupWindow(
                popupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);

        sharePopup.setOutsideTouchable(true);
        sharePopup.setTouchable(true);
        // A non-null background is what lets outside touches dismiss the popup on older platforms.
        sharePopup.setBackgroundDrawable(new BitmapDrawable());
        sharePopup.showAsDropDown(dummyView);
        sharePopup.setOnDismissListener(
                new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {

                    }
                });
        // update applies the focusable change to the popup that is already showing.
        sharePopup.setFocusable(true);
        sharePopup.update();
    }


    //Open specific user
    private void openProfile(UserRecord suggestion) {

        // Chooses a profile screen for a linked person from their flags, checked in order. Active
        // goes to the complicated screen. Premium goes to the dangerous screen, with the record
        // also stored under KEY_INTENT_CRIM_USER. A hidden profile is routed by relationship
        // status. Any other record with a country id refreshes the parent pager. A null suggestion
        // does nothing. Any host other than MainActivity is cast to LoginActivity.
        Bundle bundle = new Bundle();
        bundle.putBoolean("intent_not_to_fetch_profile", true);
        bundle.putParcelable(AppConstants.KEY_INTENT_USER_RECORD, suggestion);

        if (suggestion != null && suggestion.isActive()) {
            if (activity instanceof MainActivity)
                ((MainActivity) activity).replaceFragment(SingleSearchComplicatedFragment.class, true, bundle);
            else
                ((LoginActivity) activity).replaceFragment(SingleSearchComplicatedFragment.class, true, bundle);
        } else if (suggestion != null && suggestion.isPremium()) {

            bundle.putParcelable(AppConstants.KEY_INTENT_CRIM_USER, suggestion);

            if (activity instanceof MainActivity)
                ((MainActivity) activity).replaceFragment(SingleSearchDangerousFragment.class, true, bundle);
            else
                ((LoginActivity) activity).replaceFragment(SingleSearchDangerousFragment.class, true, bundle);
        } else if (suggestion != null && suggestion.isActive()) {

            if (activity instanceof MainActivity)
                ((MainActivity) activity).replaceFragment(SingleSearchComplicatedFragment.class, true, bundle);
            else
                ((LoginActivity) activity).replaceFragment(SingleSearchComplicatedFragment.class, true, bundle);
        }

        else if (suggestion != null && !suggestion.isShowMeTakenmate()) {
            // Status is compared case-insensitively by lowercasing both sides, so "Married"
            // matches statusMarried; any of the six partnered statuses leads to
            // SingleSearchFragment2. A null status falls through to the complicated screen in the
            // final else.
            if (suggestion.getRelationshipStatus() != null && (suggestion.getRelationshipStatus().toLowerCase().equals(AppConstants.statusMarried.toLowerCase()) || suggestion.getRelationshipStatus().toLowerCase().equals(AppConstants.statusInRelationship.toLowerCase()) ||
                    suggestion.getRelationshipStatus().toLowerCase().equals(AppConstants.statusEngaged.toLowerCase()) || suggestion.getRelationshipStatus().toLowerCase().equals(AppConstants.statusCivilPartnership.toLowerCase()) ||
                    suggestion.getRelationshipStatus().toLowerCase().equals(AppConstants.statusDomesticPartnership.toLowerCase()) || suggestion.getRelationshipStatus().toLowerCase().equals(AppConstants.statusOpenRelationship.toLowerCase()))) {
                if (activity instanceof MainActivity)
                    ((MainActivity) activity).replaceFragment(SingleSearchFragment2.class, true, bundle);
                else
                    ((LoginActivity) activity).replaceFragment(SingleSearchFragment2.class, true, bundle);
            } else if (suggestion.getRelationshipStatus() != null && (TextUtils.isEmpty(suggestion.getRelationshipStatus()) || suggestion.getRelationshipStatus().toLowerCase().equals(AppConstants.statusSingle.toLowerCase()))) {
                // Reached for an empty status or single; any other non-null status gets the
                // complicated screen.
                if (activity instanceof MainActivity)
                    ((MainActivity) activity).replaceFragment(SingleSearchFragment.class, true, bundle);
                else
                    ((LoginActivity) activity).replaceFragment(SingleSearchFragment.class, true, bundle);
            } else {
                if (activity instanceof MainActivity)
                    ((MainActivity) activity).replaceFragment(SingleSearchComplicatedFragment.class, true, bundle);
                else
                    ((LoginActivity) activity).replaceFragment(SingleSearchComplicatedFragment.class, true, bundle);
            }
        } else if (suggestion != null) {
            // The country value is treated as the profile id and passed as intent_to_fb_id; null
            // or empty shows the cannot-find message.
            if (suggestion.getCountry() != null && !TextUtils.isEmpty(suggestion.getCountry())) {

                bundle.putString("intent_to_fb_id", suggestion.getCountry());

                // Only a MainActivity host with a ProfilePagerFragment parent reloads in place,
                // and the saved social page index is reset to 0; otherwise nothing happens.
                if (activity instanceof MainActivity) {
                    Fragment fragment = getParentFragment();
                    if (fragment instanceof ProfilePagerFragment) {
                        ((ProfilePagerFragment) fragment).refreshArguments(bundle);
                        AppPrefs.saveInt("intent_social_page", 0);
                    }
                }
            } else {
                DialogUtils.showOkDialog(activity, activity.getResources().getString(R.string.msg_cant_find));
            }
        }
    }

    /**
     * Forwards permission results so the PermissionCallback registered in onClick receives
     * onGranted or onDenied.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionManager.getInstance().onRequestPermissionsResult(permissions, grantResults);
    }

    /**
     * Opens a bottom, full-width dialog listing vouchItems when none is showing. If one is already
     * showing, only its adapter is given the current rows and refreshed. Tapping a row calls
     * requestVouch with that row's position.
     */
    public void showVouchDialog(Context context) {
        if (vouchDialog == null || (vouchDialog != null && !vouchDialog.isShowing())) {

            vouchDialog = new Dialog(context);
            vouchDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View layout = inflater.inflate(R.layout.sponsor_vouch_list_dialog, null);

            RecyclerView recyclerView = (RecyclerView) layout.findViewById(R.id.recyclerView);


            // Vertical layout manager that refuses horizontal scrolling.
            RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false) {
                @Override
                public boolean canScrollHorizontally() {
                    return false;
                }

                @Override
                public boolean canScrollVertically() {
                    return true;
                }
            };

            recyclerView.setItemAnimator(new DefaultItemAnimator());
            recyclerView.setLayoutManager(mLayoutManager);

            vouchAdapter = new SponsorVouchAdapter(activity, vouchItems);
            vouchAdapter.setVouchListener(new SponsorVouchAdapter.VouchClickListener() {
                @Override
                public void onVouchClicked(int position) {
                    AppUtils.logDebug("Sponsor", "Position = " + position);
                    SponsorProfileFragment.this.requestVouch(vouchItems, position);
                }
            });

            recyclerView.setAdapter(vouchAdapter);
            vouchAdapter.notifyDataSetChanged();

            TextView txtClose = (TextView) layout.findViewById(R.id.txtClose);
            txtClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    vouchDialog.dismiss();
                }
            });

            WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
            // The window's current attributes are copied first so that only width and height are
            // overridden.
            lp.copyFrom(vouchDialog.getWindow().getAttributes());
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;

            vouchDialog.setContentView(layout);
            vouchDialog.getWindow().setAttributes(lp);
            vouchDialog.getWindow().setDimAmount(0.5f);
            // Bottom gravity, transparent background and 0.5 dim make the dialog read as a sheet
            // over the dimmed screen.
            vouchDialog.getWindow().setGravity(Gravity.BOTTOM);

            vouchDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            vouchDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

            vouchDialog.show();
        } else if (vouchAdapter != null) {
            // Dialog already showing: refresh its list
            vouchAdapter.setSponsors(vouchItems);
            // Re-sending the same list lets the adapter pick up the selected flags changed by
            // requestVouch.
            vouchAdapter.notifyDataSetChanged();
        }
    }


    /**
     * Sends a vouch toggle for the row at position from. A successful reply updates local state
     * and the shared uniqueValues collection. The retry dialog repeats the call with the same rows
     * and position.
     */
    private void requestVouch(final List<ShopItem> vouchItems, int from) {

        if (progressDialog != null && !progressDialog.isShowing())
            progressDialog.show();

        try {

            DialogUtils.logDebug("Request API", ApiUrls.toggleMultiVouchUrl);
            // The array is built once for logging and again for the request; both builds use the
            // same inputs.
            DialogUtils.logDebug("Request Data", RequestBodies.buildVouchArray(currentUser.getUserId(), vouchItems, from).toString());

            final JSONArray vouchArray = RequestBodies.buildVouchArray(currentUser.getUserId(), vouchItems, from);
            // An empty array means nothing to send, so the spinner is dismissed and no request is
            // queued.
            if (vouchArray.length() == 0) {
                if (progressDialog != null)
                    progressDialog.dismiss();
                return;
            }

            ApiRequest apiRequest = new ApiRequest(Request.Method.POST, ApiUrls.toggleMultiVouchUrl, vouchArray.toString(), null,
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            if (progressDialog != null)
                                progressDialog.dismiss();

                            // Network or server failures show a retry dialog with the mapped error
                            // message; cancel just closes it and leaves the card unchanged.
                            final Dialog errorDialog = DialogUtils.showRetryDialog(activity, DialogUtils.getErrorMessage(error),
                                    activity.getResources().getString(R.string.btn_retry), activity.getResources().getString(R.string.btn_cancel),
                                    new ConfirmListener() {
                                        @Override
                                        public void onConfirm(DialogInterface dialog) {
                                            dialog.dismiss();
                                            requestVouch(vouchItems, from);
                                        }

                                        @Override
                                        public void onCancel(DialogInterface dialog) {
                                            dialog.dismiss();
                                        }
                                    });
                            errorDialog.show();
                        }
                    },
                    new ResponseParser() {

                        @Override
                        public ResultHolder parseResponse(JSONObject response) {
                            // The parsed status is stored both as the option and as the payload;
                            // onParsed reads only the option.
                            ResultHolder resultHolder = new ResultHolder();
                            Option vouchStatus = com.talvirex.takenmate.utils.ResponseParser.parseStatus(response);
                            resultHolder.setOption(vouchStatus);
                            vouchStatus.isEnabled();
                            resultHolder.setPayload((Object) vouchStatus);
                            return resultHolder;
                        }

                        @Override
                        public void onParsed(ResultHolder resultHolder) {
                            if (progressDialog != null)
                                progressDialog.dismiss();

                            if (resultHolder == null) {
                                DialogUtils.logError(this.getClass().getName(), "got Null argument in getResultOnUI Method");
                            } else {
                                Option vouchStatus = resultHolder.getOption();

                                // Local state changes only on an enabled status; otherwise
                                // handleApiStatus decides whether the server message from
                                // getSecond is shown.
                                if (vouchStatus.isEnabled()) {

                                    // Row 0 always toggles the sponsor. The combined row at 2
                                    // touches the sponsor only when it is not yet vouched. For
                                    // example, from 2 with the sponsor active and the user not
                                    // vouched updates only the user.
                                    if (from == 0 || (from == 2 && !sponsorRecord.isActive())) {
                                        if (sponsorRecord.isActive()) {
                                            if(voucherIds.contains(currentUser.getUserId()))
                                                voucherIds.remove(currentUser.getUserId());
                                            // Updating uniqueValues here keeps refreshVouchItems,
                                            // run again on start or visibility, from undoing this
                                            // toggle.
                                            AppConstants.uniqueValues.remove(sponsorRecord.getUserId());
                                            sponsorRecord.setActive(false);
                                            // The count string is adjusted by one in the same
                                            // direction as the active flag, for example "5" to
                                            // "4".
                                            sponsorRecord.setLastName(String.valueOf(Integer.parseInt(sponsorRecord.getLastName())-1));
                                        } else {
                                            if(!voucherIds.contains(currentUser.getUserId()))
                                                voucherIds.add(currentUser.getUserId());
                                            AppConstants.uniqueValues.add(sponsorRecord.getUserId());
                                            sponsorRecord.setActive(true);
                                            sponsorRecord.setLastName(String.valueOf(Integer.parseInt(sponsorRecord.getLastName()) + 1));
                                        }

                                        // Row 0's selected flag follows the new state so the
                                        // dialog shows it when refreshed.
                                        SponsorProfileFragment.this.vouchItems.get(0).setSelected(sponsorRecord.isActive());
                                        if (isAdded())
                                            updateVouchButton();
                                    }

                                    // Row 1 toggles the searched user. The combined row only
                                    // vouches a user who is not vouched yet, and never unvouches.
                                    if (from == 1 || (from == 2 && !profileUser.isVouched())) {
                                        if (profileUser.isVouched()) {
                                            AppConstants.uniqueValues.remove(profileUser.getUserId());
                                            profileUser.setVouched(false);
                                            profileUser.setVouchCount(profileUser.getVouchCount() - 1);
                                        } else {
                                            AppConstants.uniqueValues.add(profileUser.getUserId());
                                            profileUser.setVouched(true);
                                            profileUser.setVouchCount(profileUser.getVouchCount() + 1);
                                        }

                                        // Row 1 exists only when refreshVouchItems added the
                                        // searched-user rows; positions 1 and 2 come only from the
                                        // dialog's rows.
                                        SponsorProfileFragment.this.vouchItems.get(1).setSelected(profileUser.isVouched());
                                    }

                                    // For a searched user, the dialog is reopened, or refreshed if
                                    // still showing, so its rows show the new selection.
                                    if (!isNotSearchUser) {
                                        showVouchDialog(activity);
                                    }

                                } else if (DialogUtils.handleApiStatus(activity, vouchStatus)) {
                                    DialogUtils.showOkDialog(activity, vouchStatus.getSecond());
                                }
                            }
                        }
                    }) {

                // Every vouch request carries the session headers from RequestBodies.
                @Override
                public Map<String, String> getHeaders() {
                    return RequestBodies.getSessionHeaders();
                }
            };

            // Queued under the endpoint URL as its tag.
            TakenMate.getInstance().addToRequestQueue(apiRequest, ApiUrls.toggleMultiVouchUrl);
        } catch (JSONException e) {
        }
    }


}
