/*
 * Provides the static helpers that the app's activities and fragments share: the side navigation
 * menu, confirm, retry, list and input dialogs, navigation intents, input checks, image-loading
 * options, analytics and session teardown. The menu works in two steps. showMenu or showSimpleMenu
 * builds the labels that fit the current screen and passes the tapped position and label to an
 * OptionSelectListener. The select*Item methods take that same position and label and act by
 * comparing the label with string resources. Progress, confirm and retry dialogs are recorded in
 * two shared static lists through track, and the dismiss helpers later close and prune them per
 * activity. trackEvent records nothing until initMixpanel has set the shared Mixpanel instance.
 */
package com.talvirex.takenmate.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.appsflyer.AppsFlyerLib;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.talvirex.takenmate.LoginActivity;
import com.talvirex.takenmate.MainActivity;
import com.talvirex.takenmate.SocialConnectActivity;
import com.talvirex.takenmate.TakenMate;
import com.talvirex.takenmate.TutorialActivity;
import com.talvirex.takenmate.adapters.AdditionalNameAdapter;
import com.talvirex.takenmate.adapters.IconMenuAdapter;
import com.talvirex.takenmate.adapters.SponsorVouchAdapter;
import com.talvirex.takenmate.campaign.CampaignFragment;
import com.talvirex.takenmate.constants.ApiUrls;
import com.talvirex.takenmate.constants.AppConstants;
import com.talvirex.takenmate.constants.FontStyle;
import com.talvirex.takenmate.contacts.InviteContactFragment;
import com.talvirex.takenmate.contacts.InviteSingleFragment;
import com.talvirex.takenmate.database.DatabaseHelper;
import com.talvirex.takenmate.fcm.MyFirebaseInstanceIDService;
import com.talvirex.takenmate.fcm.PushTokenFetcher;
import com.talvirex.takenmate.fragments.EmailConfirmFragment;
import com.talvirex.takenmate.fragments.LoginFragment;
import com.talvirex.takenmate.fragments.MobileVerifyFragment;
import com.talvirex.takenmate.fragments.OtpVerifyFragment;
import com.talvirex.takenmate.fragments2.SettingsFragment;
import com.talvirex.takenmate.listeners.ConfirmListener;
import com.talvirex.takenmate.listeners.DialogActionListener;
import com.talvirex.takenmate.listeners.DialogInputListener;
import com.talvirex.takenmate.listeners.IndexCallback;
import com.talvirex.takenmate.listeners.StringCallback;
import com.talvirex.takenmate.menu.OptionSelectListener;
import com.talvirex.takenmate.modules.Option;
import com.talvirex.takenmate.modules.ShopItem;
import com.talvirex.takenmate.modules.User;
import com.talvirex.takenmate.notifications.NotificationFragment;
import com.talvirex.takenmate.profile.ProfilePagerFragment;
import com.talvirex.takenmate.promoter.PromoterActivity;
import com.talvirex.takenmate.promoter.PromoterMainFragment;
import com.talvirex.takenmate.promoter.RegisterPromoterActivity;
import com.talvirex.takenmate.utils.text.PhoneTextWatcher;
import com.talvirex.takenmate.widget.ProfileRoundedPictureView;
import com.facebook.login.LoginManager;
import com.mixpanel.android.mpmetrics.MixpanelAPI;
import com.takenmatellc.takenmate.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;

/**
 * All members are static, so the dialog lists and the Mixpanel field below are shared by every
 * caller in the process rather than held per screen.
 */
public class DialogUtils {
    /**
     * Set to the screen object that was passed to showMenu or showSimpleMenu, each time either
     * menu opens.
     */
    static Object currentScreen;
    /**
     * Holds the progress dialogs made by createProgressDialog, which adds them through track.
     * hideProgress walks this list, and dismissDialogs closes and prunes it per activity. An entry
     * stays here after it is dismissed until track or dismissOwnedDialogs removes it.
     */
    static final List<Dialog> progressDialogs = new ArrayList<>();
    /**
     * Holds the confirm and retry dialogs from showConfirmDialog and showRetryDialog, which add
     * them through track. dismissPendingDialogs and dismissDialogs use this list to close the ones
     * still open on a given activity.
     */
    static final List<Dialog> openDialogs = new ArrayList<>();

    /**
     * Maps the style to an asset font file and sets it on the view when the view is a TextView. A
     * null fontStyle, or one that matches no branch, keeps the regular face chosen first. A null
     * view returns after the name is picked, without touching the assets. A new Typeface is loaded
     * from the assets on every call.
     */
    public static void applyFont(Context context, View view, FontStyle fontStyle) {
        String fontName = "Andes_Regular.otf";
        if (fontStyle == FontStyle.ANDES_BOLD) {
            fontName = "Andes_Bold.otf";
        } else if (fontStyle == FontStyle.ANDES_BOOK) {
            fontName = "Andes_Book.otf";
        } else if (fontStyle == FontStyle.ANDES_MEDIUM) {
            fontName = "Andes_Medium.otf";
        } else if (fontStyle == FontStyle.ANDES_REGULAR) {
            fontName = "Andes_Regular.otf";
        } else if (fontStyle == FontStyle.ANDES_SEMI_BOLD) {
            fontName = "Andes_Semi_Bold.otf";
        }
        if (view == null)
            return;

        if (view instanceof TextView) {
            ((TextView) view).setTypeface(Typeface.createFromAsset(context.getAssets(), fontName));
        } else if (view instanceof EditText) {
            ((EditText) view).setTypeface(Typeface.createFromAsset(context.getAssets(), fontName));
        } else if (view instanceof RadioButton) {
            ((RadioButton) view).setTypeface(Typeface.createFromAsset(context.getAssets(), fontName));
        } else if (view instanceof CheckBox) {
            ((CheckBox) view).setTypeface(Typeface.createFromAsset(context.getAssets(), fontName));
        }
    }

    /**
     * Returns true for every status other than granted, so callers can use it as a test before
     * asking for the permission. checkSelfPermission reports only granted or denied, so a
     * permission that was never requested and one that was refused both give true.
     */
    public static boolean isPermissionDenied(Activity activity, String permission) {
        if (ContextCompat.checkSelfPermission(activity,
                permission)
                != PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        return false;
    }

    /**
     * A null target gives false. Otherwise the whole sequence must match the platform e-mail
     * pattern, because matches() is anchored at both ends and an address buried inside longer text
     * fails.
     */
    public static final boolean isEmail(CharSequence target) {
        if (target == null) {
            return false;
        } else {
            return android.util.Patterns.EMAIL_ADDRESS.matcher(target).matches();
        }
    }

    /**
     * Requires exactly 14 characters before it applies the platform phone pattern. For example,
     * "(555) 123-4567" has 14 characters and passes both checks, while "555-123-4567" has 12 and
     * fails at once. The length is read before anything else, so target must not be null.
     */
    public static final boolean isFullPhone(CharSequence target) {
        if (target.length() != 14) {
            return false;
        } else {
            return android.util.Patterns.PHONE.matcher(target).matches();
        }
    }

    /**
     * Accepts lengths from 7 to 14 inclusive and then applies the same phone pattern. For example,
     * "555-1234" (8 characters) passes the length test and the pattern, while a 15-character
     * string is rejected before the pattern runs.
     */
    public static final boolean isPhoneLength(CharSequence target) {
        if (target.length() > 14 || target.length() < 7) {
            return false;
        } else {
            return android.util.Patterns.PHONE.matcher(target).matches();
        }
    }

    /**
     * Builds the full navigation menu for a signed-in screen. An item is added only when the
     * current screen is not that item's own destination, or when the user's state calls for it.
     * Labels and icons are appended in step, so each label and its icon share an index. The dialog
     * is pinned to the top right at full height. A tap passes the position and the row's label to
     * the listener and then dismisses the menu. The stored user is read while the items are
     * chosen, before the null check further down, so a user object must be present.
     */
    public static final <T> void showMenu(final Context context, final T screen, final OptionSelectListener listener) {
        currentScreen = screen;
        // The same user object decides which items appear and fills in the header name and picture
        // below.
        final User user = AppPrefs.getUser();
        final List<Integer> iconsList = new ArrayList<>();
        final List<String> menuList = new ArrayList<>();

        // An empty branch means the item is left out: the search item is skipped only on
        // LoginFragment.
        if (screen instanceof LoginFragment) {
        } else {
            // Every label comes from string resources, and the select*Item methods compare the
            // tapped label with the same resources, so changing a string keeps the menu and its
            // handlers matched.
            menuList.add(context.getResources().getString(R.string.search));
            iconsList.add(R.drawable.ic_menu_home);
        }

        if (screen instanceof SocialConnectActivity) {
        } else {
            menuList.add(context.getResources().getString(R.string.social_connect));
            iconsList.add(R.drawable.ic_menu_network);
        }

        // The phone verification item appears only while OTP verification is pending and the
        // screen is not already one of the two steps of that flow.
        if (user.isOtpVerificationPending() && !(screen instanceof MobileVerifyFragment) && !(screen instanceof OtpVerifyFragment)) {
            menuList.add(context.getResources().getString(R.string.verify_otp));
            iconsList.add(R.drawable.ic_menu_phone);
        }

        // The e-mail item is shown while the address is unverified, except on the confirm screen
        // itself.
        if (user.isEmailUnverified() && !(screen instanceof EmailConfirmFragment)) {

            menuList.add(context.getResources().getString(R.string.verify_email));
            iconsList.add(R.drawable.ic_menu_email);
        }

        if (!(screen instanceof ProfilePagerFragment)) {
            menuList.add(context.getResources().getString(R.string.profile));
            iconsList.add(R.drawable.ic_menu_profile);
        }

        if (!(screen instanceof CampaignFragment)) {
            menuList.add(context.getResources().getString(R.string.campaign));
            iconsList.add(R.drawable.ic_menu_contacts);
        }

        if (screen instanceof InviteSingleFragment || screen instanceof InviteContactFragment) {
        } else {
            menuList.add(context.getResources().getString(R.string.contacts));
            iconsList.add(R.drawable.ic_menu_contacts);
        }

        // The promoter and charity tracker labels are added together, followed by their two icons
        // in the same order. This pairs the promoter label with the ranking icon and the charity
        // label with the charity icon.
        if (screen instanceof PromoterMainFragment) {
        } else {
            menuList.add(context.getResources().getString(R.string.promoter));
            menuList.add(context.getResources().getString(R.string.charity_tracker));
            iconsList.add(R.drawable.ic_menu_ranking);
            iconsList.add(R.drawable.ic_menu_charity);
        }


        // A promo code with at least one non-space character hides the register item. A null,
        // empty or all-blank code shows it.
        if (user.getPromoCode() != null && user.getPromoCode().trim().length() >= 1) {
        } else {
            menuList.add(context.getResources().getString(R.string.register_promocode));
            iconsList.add(R.drawable.ic_menu_enter_promocode);
        }

        if (screen instanceof NotificationFragment) {
        } else {
            menuList.add(context.getResources().getString(R.string.notifications));
            iconsList.add(R.drawable.ic_menu_notification);
        }

        // Tutorial and logout appear on every screen. Logout adds the settings icon as its entry
        // in iconsList.
        menuList.add(context.getResources().getString(R.string.tutorial));
        iconsList.add(R.drawable.ic_menu_tutorial);

        if (screen instanceof com.talvirex.takenmate.fragments2.SettingsFragment) {
        } else {
            menuList.add(context.getResources().getString(R.string.settings));
            iconsList.add(R.drawable.ic_menu_settings);
        }

        // For example, on a NotificationFragment, with no pending verification and a promo code
        // set, the labels are: search, social connect, profile, campaign, contacts, promoter,
        // charity tracker, tutorial, settings, logout. That is ten rows, and notifications and
        // register promo code are left out.
        menuList.add(context.getResources().getString(R.string.logout));
        iconsList.add(R.drawable.ic_menu_settings);

        final Dialog dialog = new Dialog(context);

        // The no-title feature has to be requested before any content is attached. The window is
        // then shown and given top-right gravity, wrap-content width and full height.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        WindowManager.LayoutParams wmlp = new WindowManager.LayoutParams();
        wmlp.copyFrom(dialog.getWindow().getAttributes());
        wmlp.gravity = Gravity.TOP | Gravity.RIGHT;
        wmlp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        wmlp.height = ViewGroup.LayoutParams.MATCH_PARENT;
        // show is called here and again at the end of the method, once the inflated content view
        // has been attached.
        dialog.show();
        dialog.getWindow().setAttributes(wmlp);

        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View convertView = mInflater.inflate(R.layout.menu_dialog, null);
        TextView txtUserName = (TextView) convertView.findViewById(R.id.textViewUserName);
        ProfileRoundedPictureView imageProfile = (ProfileRoundedPictureView) convertView.findViewById(R.id.imageProfileView);
        // With no auth token, the header name is blanked and the picture gets no border, no
        // profile id and no click handler.
        if (user == null || user.getAuthToken() == null) {
            txtUserName.setText("");
        } else {
            txtUserName.setText(user.getName());
            imageProfile.setImageBorderColorAndWidth(ContextCompat.getColor(context, R.color.profile_image_border_white), 8);
            imageProfile.setProfileId(user.getUserId());
            // Tapping the picture opens the profile unless the menu was opened from the profile
            // screen. MainActivity swaps the fragment in place. LoginActivity and
            // SocialConnectActivity instead start MainActivity with the fragment's class name. The
            // menu closes in every case.
            imageProfile.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!(screen instanceof ProfilePagerFragment)) {
                        if (user.getUserId() != null && context instanceof MainActivity) {
                            Bundle bundle = new Bundle();
                            bundle.putBoolean("intent_search_user", false);
                            ((MainActivity) context).replaceFragment(ProfilePagerFragment.class, true, bundle);
                        } else if (user.getUserId() != null && context instanceof LoginActivity) {
                            launchActivity(((LoginActivity) context), ProfilePagerFragment.class.getName());
                        } else if (user.getUserId() != null && context instanceof SocialConnectActivity) {
                            launchActivity(((SocialConnectActivity) context), ProfilePagerFragment.class.getName());
                        }
                    }
                    dialog.dismiss();
                }
            });
        }
        ListView listView = (ListView) convertView.findViewById(R.id.custom_list);

        // The adapter receives the two lists built above, in which each label and its icon share
        // an index.
        IconMenuAdapter adapter = new IconMenuAdapter(context, menuList, iconsList);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The label is read from the tapped row instead of being derived from position,
                // because the set of items changes per screen. For example, on LoginFragment the
                // search item is left out, so position 0 is social connect.
                String menuLabel = ((TextView) view.findViewById(R.id.txt_item)).getText().toString();
                listener.onOptionSelected(position, menuLabel);
                dialog.dismiss();
            }
        });

        dialog.setContentView(convertView);
        dialog.show();
    }

    /**
     * Shows a reduced menu with at most two items: search (left out on LoginFragment) and
     * tutorial. It uses the same top-right layout and row-label dispatch as showMenu. The profile
     * picture here gets no click handler.
     */
    public static final <T> void showSimpleMenu(final Context context, final T screen, final OptionSelectListener listener) {
        currentScreen = screen;
        final User user = AppPrefs.getUser();
        final List<Integer> iconsList = new ArrayList<>();
        final List<String> menuList = new ArrayList<>();

        if (screen instanceof LoginFragment) {
        } else {
            menuList.add(context.getResources().getString(R.string.search));
            iconsList.add(R.drawable.ic_city);
        }
        menuList.add(context.getResources().getString(R.string.tutorial));
        iconsList.add(R.drawable.ic_menu_tutorial);


        final Dialog dialog = new Dialog(context);

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        WindowManager.LayoutParams wmlp = new WindowManager.LayoutParams();
        wmlp.copyFrom(dialog.getWindow().getAttributes());
        wmlp.gravity = Gravity.TOP | Gravity.RIGHT;
        wmlp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        wmlp.height = ViewGroup.LayoutParams.MATCH_PARENT;
        dialog.show();
        dialog.getWindow().setAttributes(wmlp);

        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View convertView = mInflater.inflate(R.layout.menu_dialog, null);
        TextView txtUserName = (TextView) convertView.findViewById(R.id.textViewUserName);
        ProfileRoundedPictureView imageProfile = (ProfileRoundedPictureView) convertView.findViewById(R.id.imageProfileView);
        // Unlike showMenu, a null user is handled here, because this method reads the user only
        // after this check.
        if (user == null || user.getAuthToken() == null) {
            txtUserName.setText("");
        } else {
            txtUserName.setText(user.getName());
            imageProfile.setImageBorderColorAndWidth(ContextCompat.getColor(context, R.color.profile_image_border_white), 8);
            imageProfile.setProfileId(user.getUserId());
        }
        IconMenuAdapter adapter = new IconMenuAdapter(context, menuList, iconsList);
        ListView listView = (ListView) convertView.findViewById(R.id.custom_list);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String menuLabel = ((TextView) view.findViewById(R.id.txt_item)).getText().toString();
                listener.onOptionSelected(position, menuLabel);
                dialog.dismiss();
            }
        });

        dialog.setContentView(convertView);
        dialog.show();
    }

    /**
     * Handles the two labels that showSimpleMenu offers. position is ignored, and any other label
     * does nothing. Search finishes the current activity and reopens LoginActivity on the login
     * fragment.
     */
    public static void selectGuestItem(Activity activity, int position, String menuLabel) {
        AppPrefs.getUser();
        if (menuLabel == null || activity == null) {
            return;
        }
        if (menuLabel.equals(activity.getResources().getString(R.string.search))) {
            Intent intent = new Intent(activity, LoginActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.putExtra("launchFragment", LoginFragment.class.getName());
            activity.finish();
            activity.startActivity(intent);
        } else if (menuLabel.equals(activity.getResources().getString(R.string.tutorial))) {
            final Intent intent = new Intent(activity, TutorialActivity.class);
            intent.putExtra("tutorial_menu", true);
            activity.startActivity(intent);
        }
    }

    /**
     * Compares the label with each menu string in turn and records a Mixpanel event before acting.
     * Destinations hosted by MainActivity are swapped in with replaceFragment. Search, social
     * connect, tutorial and promo-code registration start other activities, and logout only asks
     * for confirmation. position is ignored, and a label that matches no branch does nothing.
     */
    public static void selectMainItem(final MainActivity activity, int position, String menuLabel) {
        final User user = AppPrefs.getUser();
        if (menuLabel == null || activity == null) {
            return;
        }
        if (menuLabel.equals(activity.getResources().getString(R.string.search))) {

            trackEvent(activity.getResources().getString(R.string.click_home));

            // CLEAR_TOP with SINGLE_TOP brings an existing LoginActivity forward and removes the
            // activities above it in the task. This activity then finishes, so MainActivity does
            // not stay underneath.
            Intent intent = new Intent(activity, LoginActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.putExtra("launchFragment", LoginFragment.class.getName());
            activity.startActivity(intent);
            activity.finish();
        } else if (menuLabel.equals(activity.getResources().getString(R.string.social_connect))) {
            trackEvent(activity.getResources().getString(R.string.click_social_network));

            final Intent intent = new Intent(activity, SocialConnectActivity.class);
            activity.startActivity(intent);
        } else if (menuLabel.equals(activity.getResources().getString(R.string.verify_otp))) {

            trackEvent(activity.getResources().getString(R.string.click_verified_otp));

            activity.replaceFragment(MobileVerifyFragment.class, true, null);
        } else if (menuLabel.equals(activity.getResources().getString(R.string.verify_email))) {

            trackEvent(activity.getResources().getString(R.string.click_verified_email));

            activity.replaceFragment(EmailConfirmFragment.class, true, null);
        } else if (menuLabel.equals(activity.getResources().getString(R.string.profile))) {

            trackEvent(activity.getResources().getString(R.string.click_profile));

            Bundle bundle = new Bundle();
            bundle.putBoolean("intent_search_user", false);
            activity.replaceFragment(ProfilePagerFragment.class, true, bundle);
        } else if (menuLabel.equals(activity.getResources().getString(R.string.campaign))) {

            trackEvent(activity.getResources().getString(R.string.click_choose_group));

            activity.replaceFragment(CampaignFragment.class, true, null);
        }
        else if (menuLabel.equals(activity.getResources().getString(R.string.charity_tracker))) {

            // Only a promoter id that is non-null and empty opens PromoterActivity. For example,
            // "" goes there, while null or any non-empty id opens PromoterMainFragment instead.
            // The promoter branch and the other select and open helpers use the same test. user is
            // dereferenced without a null check, so these branches need a stored user.
            if (user.getPromoterId() != null && TextUtils.isEmpty(user.getPromoterId())) {
                trackEvent(activity.getResources().getString(R.string.charity_tracker));
                Intent intent = new Intent(activity, PromoterActivity.class);
                activity.startActivity(intent);
            }
            else {
                trackEvent(activity.getResources().getString(R.string.click_charity_tracker_tab));
                activity.replaceFragment(PromoterMainFragment.class, true, null);
            }
        }
        else if (menuLabel.equals(activity.getResources().getString(R.string.promoter))) {

            if (user.getPromoterId() != null && TextUtils.isEmpty(user.getPromoterId())) {
                trackEvent(activity.getResources().getString(R.string.click_promoter));
                Intent intent = new Intent(activity, PromoterActivity.class);
                activity.startActivity(intent);
            }
            else {
                trackEvent(activity.getResources().getString(R.string.click_ranking_tab));
                // These four flags go to PromoterMainFragment as its bundle. launchRankingTab
                // sends only the first two, and it sends them through an Intent extra instead.
                Bundle bundle = new Bundle();
                bundle.putBoolean("launch_ranking_Fragment", true);
                bundle.putBoolean("launch_invite_Fragment", false);
                bundle.putBoolean("vouch_clicked", false);
                bundle.putBoolean("download_clicked", false);
                activity.replaceFragment(PromoterMainFragment.class, true, bundle);
            }

        } else if (menuLabel.equals(activity.getResources().getString(R.string.register_promocode))) {

            trackEvent(activity.getResources().getString(R.string.click_enter_promocode));
            Intent intent = new Intent(activity, RegisterPromoterActivity.class);
            activity.startActivity(intent);
        } else if (menuLabel.equals(activity.getResources().getString(R.string.notifications))) {

            trackEvent(activity.getResources().getString(R.string.click_notification));

            activity.replaceFragment(NotificationFragment.class, true, null);
        } else if (menuLabel.equals(activity.getResources().getString(R.string.contacts))) {

            trackEvent(activity.getResources().getString(R.string.click_contacts));

            // The contacts item opens InviteSingleFragment. showMenu hides this item on both
            // InviteSingleFragment and InviteContactFragment.
            activity.replaceFragment(InviteSingleFragment.class, true, null);
        } else if (menuLabel.equals(activity.getResources().getString(R.string.tutorial))) {

            trackEvent(activity.getResources().getString(R.string.click_tutorial));

            final Intent intent = new Intent(activity, TutorialActivity.class);
            intent.putExtra("tutorial_menu", true);
            activity.startActivity(intent);
        } else if (menuLabel.equals(activity.getResources().getString(R.string.settings))) {
            trackEvent(activity.getResources().getString(R.string.click_setting));

            // Through the import, SettingsFragment is the fragments2 class, the same one showMenu
            // tests by its full name.
            activity.replaceFragment(SettingsFragment.class, true, null);
        } else if (menuLabel.equals(activity.getResources().getString(R.string.logout))) {

            // Logout is not sent from here. confirmLogout first shows a yes/no dialog, and the
            // request goes out only when the user confirms.
            confirmLogout(activity);
        }
    }

    /**
     * Uses the same label matching as selectMainItem, for hosts that are not MainActivity.
     * Fragment destinations are opened by starting MainActivity with the fragment's class name
     * through launchActivity, since a generic Activity has no replaceFragment. The promoter item
     * uses launchRankingTab. position is ignored.
     */
    public static void selectActivityItem(final Activity activity, int position, String menuLabel) {
        final User user = AppPrefs.getUser();
        if (menuLabel == null || activity == null) {
            return;
        }
        if (menuLabel.equals(activity.getResources().getString(R.string.search))) {

            trackEvent(activity.getResources().getString(R.string.click_home));

            Intent intent = new Intent(activity, LoginActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.putExtra("launchFragment", LoginFragment.class.getName());
            activity.startActivity(intent);
            activity.finish();
        } else if (menuLabel.equals(activity.getResources().getString(R.string.social_connect))) {

            trackEvent(activity.getResources().getString(R.string.click_social_network));

            final Intent intent = new Intent(activity, SocialConnectActivity.class);
            activity.startActivity(intent);
        } else if (menuLabel.equals(activity.getResources().getString(R.string.verify_otp))) {

            trackEvent(activity.getResources().getString(R.string.click_verified_otp));
            launchActivity(activity, MobileVerifyFragment.class.getName());
        } else if (menuLabel.equals(activity.getResources().getString(R.string.verify_email))) {

            trackEvent(activity.getResources().getString(R.string.click_verified_email));

            launchActivity(activity, EmailConfirmFragment.class.getName());
        } else if (menuLabel.equals(activity.getResources().getString(R.string.profile))) {

            trackEvent(activity.getResources().getString(R.string.click_profile));

            // Each of these calls starts a new MainActivity with the fragment's class name; the
            // current activity keeps running underneath.
            launchActivity(activity, ProfilePagerFragment.class.getName());
        } else if (menuLabel.equals(activity.getResources().getString(R.string.campaign))) {

            trackEvent(activity.getResources().getString(R.string.click_choose_group));

            launchActivity(activity, CampaignFragment.class.getName());
        } else if (menuLabel.equals(activity.getResources().getString(R.string.charity_tracker))) {

            // Uses the same non-null-but-empty promoter id test as selectMainItem, so the stored
            // user must not be null here.
            if (user.getPromoterId() != null && TextUtils.isEmpty(user.getPromoterId())) {
                trackEvent(activity.getResources().getString(R.string.charity_tracker));
                Intent intent = new Intent(activity, PromoterActivity.class);
                activity.startActivity(intent);
            }
            else {

                trackEvent(activity.getResources().getString(R.string.click_charity_tracker_tab));

                launchActivity(activity, PromoterMainFragment.class.getName());
            }
        } else if (menuLabel.equals(activity.getResources().getString(R.string.promoter))) {

            if (user.getPromoterId() != null && TextUtils.isEmpty(user.getPromoterId())) {
                trackEvent(activity.getResources().getString(R.string.click_promoter));

                Intent intent = new Intent(activity, PromoterActivity.class);
                activity.startActivity(intent);
            }
            else {
                trackEvent(activity.getResources().getString(R.string.click_ranking_tab));
                // Unlike selectMainItem, this ranking case sends only the ranking and invite
                // flags, through launchRankingTab. The vouch and download flags are not set.
                launchRankingTab(activity, PromoterMainFragment.class.getName());
            }
        } else if (menuLabel.equals(activity.getResources().getString(R.string.register_promocode))) {

            trackEvent(activity.getResources().getString(R.string.click_enter_promocode));

            final Intent intent = new Intent(activity, RegisterPromoterActivity.class);
            activity.startActivity(intent);
        } else if (menuLabel.equals(activity.getResources().getString(R.string.notifications))) {

            trackEvent(activity.getResources().getString(R.string.click_notification));

            launchActivity(activity, NotificationFragment.class.getName());
        } else if (menuLabel.equals(activity.getResources().getString(R.string.contacts))) {

            trackEvent(activity.getResources().getString(R.string.click_contacts));

            launchActivity(activity, InviteSingleFragment.class.getName());
        } else if (menuLabel.equals(activity.getResources().getString(R.string.tutorial))) {

            trackEvent(activity.getResources().getString(R.string.click_tutorial));

            final Intent intent = new Intent(activity, TutorialActivity.class);
            intent.putExtra("tutorial_menu", true);
            activity.startActivity(intent);
        } else if (menuLabel.equals(activity.getResources().getString(R.string.settings))) {
            trackEvent(activity.getResources().getString(R.string.click_setting));

            launchActivity(activity, SettingsFragment.class.getName());
        } else if (menuLabel.equals(activity.getResources().getString(R.string.logout))) {

            confirmLogout(activity);
        }
    }

    /**
     * Shows a non-cancelable yes/no dialog through showRetryDialog, which also tracks it in
     * openDialogs. Yes dismisses the dialog, records the logout event and sends a logout request
     * for the stored user's id through LogoutRequester. No only dismisses.
     */
    public static void confirmLogout(final Activity activity) {
        showRetryDialog(activity, activity.getResources().getString(R.string.str_logout_confirm), activity.getResources().getString(R.string.btn_yes), activity.getResources().getString(R.string.btn_no), new ConfirmListener() {
            @Override
            public void onConfirm(DialogInterface dialogInterface) {
                dialogInterface.dismiss();
                trackEvent(activity.getResources().getString(R.string.click_logout));

                // The user is read when the user confirms, not when the dialog opened.
                User user = AppPrefs.getUser();
                LogoutRequester logoutRequester = new LogoutRequester(activity);
                logoutRequester.logout(user.getUserId());
            }

            @Override
            public void onCancel(DialogInterface dialogInterface) {
                dialogInterface.dismiss();
            }
        }).show();
    }

    /**
     * The LoginActivity version of the same label matching. Unlike selectActivityItem, the
     * promoter item records the ranking-tab event first and then leaves the promoter-id test to
     * openPromoterRanking. position is ignored.
     */
    public static void selectLoginItem(final LoginActivity activity, int position, String menuLabel) {
        final User user = AppPrefs.getUser();
        if (menuLabel == null || activity == null) {
            return;
        }
        if (menuLabel.equals(activity.getResources().getString(R.string.search))) {

            trackEvent(activity.getResources().getString(R.string.click_home));

            Intent intent = new Intent(activity, LoginActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.putExtra("launchFragment", LoginFragment.class.getName());
            activity.finish();
            activity.startActivity(intent);
        } else if (menuLabel.equals(activity.getResources().getString(R.string.social_connect))) {

            trackEvent(activity.getResources().getString(R.string.click_social_network));

            final Intent intent = new Intent(activity, SocialConnectActivity.class);
            activity.startActivity(intent);
        } else if (menuLabel.equals(activity.getResources().getString(R.string.verify_otp))) {

            trackEvent(activity.getResources().getString(R.string.click_verified_otp));

            launchActivity(activity, MobileVerifyFragment.class.getName());
        } else if (menuLabel.equals(activity.getResources().getString(R.string.verify_email))) {

            trackEvent(activity.getResources().getString(R.string.click_verified_email));

            launchActivity(activity, EmailConfirmFragment.class.getName());
        } else if (menuLabel.equals(activity.getResources().getString(R.string.profile))) {

            trackEvent(activity.getResources().getString(R.string.click_profile));

            launchActivity(activity, ProfilePagerFragment.class.getName());
        } else if (menuLabel.equals(activity.getResources().getString(R.string.campaign))) {

            trackEvent(activity.getResources().getString(R.string.click_choose_group));

            launchActivity(activity, CampaignFragment.class.getName());
        } else if (menuLabel.equals(activity.getResources().getString(R.string.charity_tracker))) {

            if (user.getPromoterId() != null && TextUtils.isEmpty(user.getPromoterId())) {
                trackEvent(activity.getResources().getString(R.string.charity_tracker));
                Intent intent = new Intent(activity, PromoterActivity.class);
                activity.startActivity(intent);
            }
            else {
                trackEvent(activity.getResources().getString(R.string.click_charity_tracker_tab));
                launchActivity(activity, PromoterMainFragment.class.getName());
            }
        } else if (menuLabel.equals(activity.getResources().getString(R.string.promoter))) {

            trackEvent(activity.getResources().getString(R.string.click_ranking_tab));

            openPromoterRanking(activity);

        } else if (menuLabel.equals(activity.getResources().getString(R.string.register_promocode))) {

            trackEvent(activity.getResources().getString(R.string.click_enter_promocode));
            Intent intent = new Intent(activity, RegisterPromoterActivity.class);
            activity.startActivity(intent);
        } else if (menuLabel.equals(activity.getResources().getString(R.string.notifications))) {

            trackEvent(activity.getResources().getString(R.string.click_notification));
            launchActivity(activity, NotificationFragment.class.getName());
        } else if (menuLabel.equals(activity.getResources().getString(R.string.contacts))) {

            trackEvent(activity.getResources().getString(R.string.click_contacts));
            launchActivity(activity, InviteSingleFragment.class.getName());
        } else if (menuLabel.equals(activity.getResources().getString(R.string.tutorial))) {

            trackEvent(activity.getResources().getString(R.string.click_tutorial));
            final Intent intent = new Intent(activity, TutorialActivity.class);
            intent.putExtra("tutorial_menu", true);
            activity.startActivity(intent);
        } else if (menuLabel.equals(activity.getResources().getString(R.string.settings))) {
            trackEvent(activity.getResources().getString(R.string.click_setting));
            launchActivity(activity, SettingsFragment.class.getName());
        } else if (menuLabel.equals(activity.getResources().getString(R.string.logout))) {
            confirmLogout(activity);
        }
    }

    /**
     * A non-null but empty promoter id starts PromoterActivity. Any other id, including null,
     * starts MainActivity through launchRankingTab with PromoterMainFragment. The stored user must
     * not be null.
     */
    public static void openPromoterRanking(LoginActivity activity) {
        final User user = AppPrefs.getUser();

        if (user.getPromoterId() != null && TextUtils.isEmpty(user.getPromoterId())) {
            Intent intent = new Intent(activity, PromoterActivity.class);
            activity.startActivity(intent);
        }
        else {
            launchRankingTab(activity, PromoterMainFragment.class.getName());
        }
    }

    /**
     * Uses the same promoter id test as openPromoterRanking. In the other case it starts
     * MainActivity on PromoterMainFragment without a bundle, through launchActivity.
     */
    public static void openPromoterMain(LoginActivity activity) {
        User user = AppPrefs.getUser();

        if (user.getPromoterId() != null && TextUtils.isEmpty(user.getPromoterId())) {
            Intent intent = new Intent(activity, PromoterActivity.class);
            activity.startActivity(intent);
        }
        else {
            launchActivity(activity, PromoterMainFragment.class.getName());
        }
    }

    /**
     * Starts MainActivity with the fragment's class name under "launchFragment". A bundle goes
     * under AppConstants.bundleKey with the ranking flag true and the invite flag false. No intent
     * flags are set, and the caller is not finished.
     */
    public static void launchRankingTab(Activity activity, String fragmentName) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("launch_ranking_Fragment", true);
        bundle.putBoolean("launch_invite_Fragment", false);

        Intent newInfoIntent = new Intent(activity, MainActivity.class);
        newInfoIntent.putExtra("launchFragment", fragmentName);
        newInfoIntent.putExtra(AppConstants.bundleKey, bundle);
        activity.startActivity(newInfoIntent);
    }

    /**
     * Passes only the fragment name, so MainActivity gets nothing under AppConstants.bundleKey. No
     * intent flags are set, and the caller is not finished.
     */
    public static void launchActivity(Activity activity, String fragmentName) {
        Intent newInfoIntent = new Intent(activity, MainActivity.class);
        newInfoIntent.putExtra("launchFragment", fragmentName);
        activity.startActivity(newInfoIntent);
    }

    /**
     * Works like launchActivity, but also forwards the caller's bundle under
     * AppConstants.bundleKey.
     */
    public static void launchMain(LoginActivity activity, String fragmentName, Bundle bundle) {
        Intent newInfoIntent = new Intent(activity, MainActivity.class);
        newInfoIntent.putExtra("launchFragment", fragmentName);
        newInfoIntent.putExtra(AppConstants.bundleKey, bundle);
        activity.startActivity(newInfoIntent);
    }

    /**
     * Adds the shared profile id under "intent_share_profile_id", next to the fragment name and
     * the bundle.
     */
    public static void launchMainWithShare(LoginActivity activity, String fragmentName, Bundle bundle, String sharedProfileId) {
        Intent newInfoIntent = new Intent(activity, MainActivity.class);
        newInfoIntent.putExtra("launchFragment", fragmentName);
        newInfoIntent.putExtra("intent_share_profile_id", sharedProfileId);
        newInfoIntent.putExtra(AppConstants.bundleKey, bundle);
        activity.startActivity(newInfoIntent);
    }

    /**
     * Uses the same CLEAR_TOP and SINGLE_TOP pair as the search menu item. The login activity is
     * started before the caller finishes.
     */
    public static void restartToLogin(Activity activity) {
        Intent intent = new Intent(activity, LoginActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("launchFragment", LoginFragment.class.getName());
        activity.startActivity(intent);
        activity.finish();
    }

    /**
     * Passes the push token and the user id to MyFirebaseInstanceIDService.registerDeviceToken,
     * but only when needed. It returns early for a device already marked registered with the same
     * stored token, and for a missing or empty user id. Both checked exceptions from
     * fetchPushToken are printed and swallowed, so a failed fetch leaves the registration state as
     * it was.
     */
    public static void syncGcmRegistration() {
        PushTokenFetcher pushTokenFetcher = new PushTokenFetcher();

        try {
            String token = pushTokenFetcher.fetchPushToken();
            // Both stored values must agree before the call is skipped. A registered flag with a
            // different stored token, or a matching token with the flag unset, goes on to register
            // again.
            if (AppPrefs.getBoolean("shared_is_gcm_registered") && token.equals(AppPrefs.getString("gcm_deviceId")))
                return;
            User user = AppPrefs.getUser();
            if (user == null || user.getUserId() == null || user.getUserId().length() <= 0)
                return;
            MyFirebaseInstanceIDService.registerDeviceToken(user.getUserId(), token);
        } catch (ExecutionException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Hides the soft keyboard using the window token of the focused view. A flag of 0 hides it
     * however it was opened, not only when it was shown implicitly.
     */
    public static void hideKeyboard(Activity activity) {
        InputMethodManager inputManager = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        // only when a view has focus
        if (activity.getCurrentFocus() != null && activity.getCurrentFocus().getWindowToken() != null)
            inputManager.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
    }

    /**
     * The up button acts as back, so the host's own back handling applies.
     */
    public static void navigateHome(Activity activity) {
        activity.onBackPressed();
    }

    /**
     * Each options factory builds a new DisplayImageOptions on every call. One drawable serves as
     * the placeholder while loading, for an empty URI and on failure, and images are cached both
     * in memory and on disk. Most factories differ only in that drawable.
     */
    public static DisplayImageOptions charityImageOptions() {
        DisplayImageOptions defaultImage = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.ic_default_charity)
                .showImageForEmptyUri(R.drawable.ic_default_charity)
                .showImageOnFail(R.drawable.ic_default_charity)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
        return defaultImage;
    }

    public static DisplayImageOptions facebookImageOptions() {
        DisplayImageOptions defaultImage = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.com_facebook_profile_picture_portrait)
                .showImageForEmptyUri(R.drawable.com_facebook_profile_picture_portrait)
                .showImageOnFail(R.drawable.com_facebook_profile_picture_portrait)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
        return defaultImage;
    }

    public static DisplayImageOptions twitterImageOptions() {
        DisplayImageOptions defaultImage = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.profile_twitter_icon)
                .showImageForEmptyUri(R.drawable.profile_twitter_icon)
                .showImageOnFail(R.drawable.profile_twitter_icon)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
        return defaultImage;
    }

    public static DisplayImageOptions companyImageOptions() {
        DisplayImageOptions defaultImage = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.default_comany_image)
                .showImageForEmptyUri(R.drawable.default_comany_image)
                .showImageOnFail(R.drawable.default_comany_image)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
        return defaultImage;
    }

    public static DisplayImageOptions flagImageOptions() {
        DisplayImageOptions defaultImage = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.ic_flag_placeholder)
                .showImageForEmptyUri(R.drawable.ic_flag_placeholder)
                .showImageOnFail(R.drawable.ic_flag_placeholder)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
        return defaultImage;
    }

    /**
     * Adds IN_SAMPLE_POWER_OF_2 scaling, so each bitmap is decoded subsampled by a power of two
     * toward the target view's size, which uses less memory for large images.
     */
    public static DisplayImageOptions sponsorImageOptions() {
        DisplayImageOptions defaultImage = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.sponsor_placeholder)
                .showImageForEmptyUri(R.drawable.sponsor_placeholder)
                .showImageOnFail(R.drawable.sponsor_placeholder)
                .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
        return defaultImage;
    }


    /**
     * Uses the same subsampled decoding as sponsorImageOptions, with the generic image
     * placeholder.
     */
    public static DisplayImageOptions placeholderImageOptions() {
        DisplayImageOptions defaultImage = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.image_placeholder)
                .showImageForEmptyUri(R.drawable.image_placeholder)
                .showImageOnFail(R.drawable.image_placeholder)
                .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
        return defaultImage;
    }

    public static DisplayImageOptions userImageOptions() {
        DisplayImageOptions defaultImage = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.ic_user)
                .showImageForEmptyUri(R.drawable.ic_user)
                .showImageOnFail(R.drawable.ic_user)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
        return defaultImage;
    }

    public static DisplayImageOptions legitImageOptions() {
        DisplayImageOptions defaultImage = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.not_legit_soft_screen)
                .showImageForEmptyUri(R.drawable.not_legit_soft_screen)
                .showImageOnFail(R.drawable.not_legit_soft_screen)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
        return defaultImage;
    }

    public static DisplayImageOptions privateImageOptions() {
        DisplayImageOptions defaultImage = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.ic_default_private)
                .showImageForEmptyUri(R.drawable.ic_default_private)
                .showImageOnFail(R.drawable.ic_default_private)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
        return defaultImage;
    }

    public static DisplayImageOptions redditImageOptions() {
        DisplayImageOptions defaultImage = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.ic_pager_larger_reddit)
                .showImageForEmptyUri(R.drawable.ic_pager_larger_reddit)
                .showImageOnFail(R.drawable.ic_pager_larger_reddit)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
        return defaultImage;
    }

    public static DisplayImageOptions tumblrImageOptions() {
        DisplayImageOptions defaultImage = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.ic_pager_larger_tumblr)
                .showImageForEmptyUri(R.drawable.ic_pager_larger_tumblr)
                .showImageOnFail(R.drawable.ic_pager_larger_tumblr)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
        return defaultImage;
    }

    /**
     * Builds a borderless progress dialog from R.layout.progress_hud but does not show it. The
     * caller shows it and later closes it with hideProgress or dismissDialogs. The indeterminate
     * flag is passed to setCancelable, so true lets the back key cancel the dialog, while a touch
     * outside never does. The message is turned into a String by concatenation, so a null message
     * appears as the text "null".
     */
    public static Dialog createProgressDialog(Context context, CharSequence title, CharSequence message, boolean indeterminate) {
        Dialog dialog = new Dialog(context);
        dialog.setTitle(title);
        // The no-title feature must be requested before setContentView, because the platform
        // throws if a feature is requested after content exists.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.progress_hud);
        dialog.setCancelable(indeterminate);
        dialog.setCanceledOnTouchOutside(false);
        ((TextView) dialog.findViewById(R.id.message)).setText(message + "");
        return track(progressDialogs, context, dialog);
    }

    /**
     * Prunes stale entries before adding. A dialog with an owner is dropped once that activity is
     * destroyed, and one without an owner is dropped once it is no longer showing. The new dialog
     * takes the context as its owner when the context is an Activity, which lets
     * dismissOwnedDialogs match it to that activity. A non-Activity context leaves it ownerless,
     * and a later call drops it after it closes.
     */
    private static Dialog track(List<Dialog> dialogs, Context context, Dialog dialog) {
        Iterator<Dialog> iterator = dialogs.iterator();
        while (iterator.hasNext()) {
            Dialog old = iterator.next();
            Activity owner = old.getOwnerActivity();
            // For example, a dismissed dialog whose activity is still alive stays in the list. A
            // dialog that is still showing but whose activity has been destroyed is removed.
            if (owner == null ? !old.isShowing() : owner.isDestroyed())
                iterator.remove();
        }
        if (context instanceof Activity)
            dialog.setOwnerActivity((Activity) context);
        dialogs.add(dialog);
        return dialog;
    }

    /**
     * Dismisses every progress dialog made by createProgressDialog that is still showing.
     */
    public static void hideProgress() {
        for (Dialog dialog : progressDialogs) {
            if (dialog.isShowing())
                dialog.dismiss();
        }
    }

    /**
     * Dismisses the confirm and retry dialogs still open on this activity.
     */
    public static void dismissPendingDialogs(Activity activity) {
        dismissOwnedDialogs(openDialogs, activity);
    }

    /**
     * Dismisses the progress, confirm and retry dialogs still open on this activity.
     */
    public static void dismissDialogs(Activity activity) {
        dismissOwnedDialogs(progressDialogs, activity);
        dismissOwnedDialogs(openDialogs, activity);
    }

    /**
     * Closed confirm and retry dialogs are dropped, as are dialogs whose activity is finishing.
     * Progress dialogs are kept while their activity lives, because their screens show them
     * again.
     */
    private static void dismissOwnedDialogs(List<Dialog> dialogs, Activity activity) {
        Iterator<Dialog> iterator = dialogs.iterator();
        while (iterator.hasNext()) {
            Dialog dialog = iterator.next();
            Activity owner = dialog.getOwnerActivity();
            // Only dialogs owned by the given activity are closed. If activity is null, ownerless
            // dialogs compare equal to it and are closed too.
            if (owner == activity && dialog.isShowing())
                dialog.dismiss();
            // Removal is checked after the dismiss above. An openDialogs entry that this call just
            // closed is dropped at once, while a progress entry closed the same way stays until
            // its activity finishes.
            if (owner == null || owner.isFinishing() || (dialogs == openDialogs && !dialog.isShowing()))
                iterator.remove();
        }
    }

    /**
     * A null message falls back to the generic server error string, so a null result from
     * getErrorMessage still produces readable text. That fallback reads resources from context
     * before the null-context check. The early return therefore protects only calls that pass a
     * message. The toast uses a custom layout, is centered and uses the long duration.
     */
    public static void showToast(Context context, String message) {
        if (message == null) {
            message = context.getResources().getString(R.string.alert_server_err);
        }
        if (context == null || message == null) {
            return;
        }
        Toast toast = Toast.makeText(context, message, Toast.LENGTH_LONG);
        LayoutInflater toastInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View toastContentView = toastInflater.inflate(R.layout.custom_toast, null);
        TextView txtMsg = (TextView) toastContentView.findViewById(R.id.textMessage);
        txtMsg.setText(message);
        toast.setView(toastContentView);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    /**
     * Wraps showConfirmDialog with the OK label and a listener that only dismisses, so the dialog
     * is also tracked in openDialogs.
     */
    public static void showOkDialog(Context context, String message) {
        Dialog dialog = showConfirmDialog(context, message, context.getResources().getString(R.string.action_ok), null, new ConfirmListener() {
            @Override
            public void onConfirm(DialogInterface dialogInterface) {
                dialogInterface.dismiss();
            }

            @Override
            public void onCancel(DialogInterface dialogInterface) {
                dialogInterface.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Works like showOkDialog, but on the OTP error layout with the "got it" label. This dialog is
     * not tracked, so dismissDialogs does not close it.
     */
    public static void showGotItDialog(Context context, String message) {
        Dialog dialog = createOtpErrorDialog(context, message, context.getResources().getString(R.string.action_ok_got_it), null, new ConfirmListener() {
            @Override
            public void onConfirm(DialogInterface dialogInterface) {
                dialogInterface.dismiss();
            }

            @Override
            public void onCancel(DialogInterface dialogInterface) {
                dialogInterface.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Shows a single-button dialog built from R.layout.custom_otp_error_dialog. The button calls
     * onConfirm with the dialog, and the listener is responsible for dismissing it. The dialog is
     * full width and dims what lies behind it by half. Unlike showConfirmDialog, it is returned
     * without being added to openDialogs.
     */
    public static Dialog createOtpErrorDialog(Context context, String message,
                                              String possitiveButtonText, String negativeButtonText, ConfirmListener listener) {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View convertView = inflater.inflate(R.layout.custom_otp_error_dialog, null);
        TextView txtMsg = (TextView) convertView.findViewById(R.id.textMessage);
        Button btnOk = (Button) convertView.findViewById(R.id.btnOk);

        txtMsg.setText(message);
        btnOk.setText(negativeButtonText);
        btnOk.setText(possitiveButtonText);


        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onConfirm(dialog);
            }
        });


        WindowManager.LayoutParams wmlp = new WindowManager.LayoutParams();
        wmlp.copyFrom(dialog.getWindow().getAttributes());
        wmlp.width = WindowManager.LayoutParams.MATCH_PARENT;
        wmlp.height = WindowManager.LayoutParams.WRAP_CONTENT;

        dialog.setContentView(convertView);
        dialog.getWindow().setAttributes(wmlp);
        // The transparent window background leaves only the inflated layout visible.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.getWindow().setDimAmount(0.5f);
        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        dialog.show();
        return dialog;
    }

    /**
     * Follows the same flow as createOtpErrorDialog, using R.layout.custom_error_dialog. The shown
     * dialog passes through track into openDialogs, so dismissPendingDialogs and dismissDialogs
     * can close it. The dialog stays cancelable, so the back key closes it without calling the
     * listener.
     */
    public static Dialog showConfirmDialog(Context context, String message,
                                           String possitiveButtonText, String negativeButtonText, ConfirmListener listener) {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View convertView = inflater.inflate(R.layout.custom_error_dialog, null);
        TextView txtMsg = (TextView) convertView.findViewById(R.id.textMessage);
        Button btnOk = (Button) convertView.findViewById(R.id.btnOk);

        txtMsg.setText(message);
        btnOk.setText(negativeButtonText);
        btnOk.setText(possitiveButtonText);


        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onConfirm(dialog);
            }
        });


        WindowManager.LayoutParams wmlp = new WindowManager.LayoutParams();
        wmlp.copyFrom(dialog.getWindow().getAttributes());
        wmlp.width = WindowManager.LayoutParams.MATCH_PARENT;
        wmlp.height = WindowManager.LayoutParams.WRAP_CONTENT;

        dialog.setContentView(convertView);
        dialog.getWindow().setAttributes(wmlp);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.getWindow().setDimAmount(0.5f);
        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        dialog.show();
        return track(openDialogs, context, dialog);
    }

    /**
     * Shows a sheet anchored to the bottom that lists the existing extra names and has a field for
     * adding one. Text submitted from the field goes to listener.onActionWithText with the dialog,
     * and the listener decides whether to dismiss. context must be an Activity, because the editor
     * handler casts it to change the soft input mode.
     */
    public static Dialog showAdditionalNamesDialog(final Context context, ArrayList<String> additionalNameList, int additionalViewHeight, DialogActionListener listener) {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View convertView = inflater.inflate(R.layout.additional_names_dialog, null);
        ListView listView = (ListView) convertView.findViewById(R.id.list_view);
        View dummyView = (View) convertView.findViewById(R.id.dummy_view);

        // An empty list hides both the list and its header, leaving only the input field and the
        // spacer.
        if (additionalNameList.size() > 0) {
            listView.setAdapter(new AdditionalNameAdapter(additionalNameList, context, additionalNameList.size()));
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                }
            });

            // With one or two names, setListViewHeight sizes the list to its rows. With three or
            // more, the list keeps the height the layout gives it.
            if (additionalNameList.size() < 3) {
                setListViewHeight(listView);
            }
        } else {
            TextView txtHeader = (TextView) convertView.findViewById(R.id.textViewHeader);
            listView.setVisibility(View.GONE);
            txtHeader.setVisibility(View.GONE);
        }

        EditText edtName = (EditText) convertView.findViewById(R.id.edtAddName);

        edtName.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // IME search and done actions are checked first. The key event is read only when
                // neither matches, and then only an Enter key-down counts.
                if (actionId == EditorInfo.IME_ACTION_SEARCH ||
                        actionId == EditorInfo.IME_ACTION_DONE ||
                        event.getAction() == KeyEvent.ACTION_DOWN &&
                                event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {

                    ((Activity) context).getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                    // Blank or whitespace-only text is ignored, but the handler still returns
                    // true, so the editor consumes the action either way.
                    if (v.getText() != null && v.getText().toString().trim().length() > 0)
                        listener.onActionWithText(dialog, v.getText().toString());
                    return true;
                }
                return false;
            }
        });


        // The spacer takes the caller's height in pixels, and tapping it closes the dialog.
        ViewGroup.LayoutParams params = dummyView.getLayoutParams();
        params.height = additionalViewHeight;
        dummyView.setLayoutParams(params);

        dummyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        WindowManager.LayoutParams wmlp = new WindowManager.LayoutParams();
        wmlp.copyFrom(dialog.getWindow().getAttributes());
        wmlp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        wmlp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        wmlp.gravity = Gravity.CENTER | Gravity.BOTTOM;
        dialog.setContentView(convertView);
        dialog.getWindow().setAttributes(wmlp);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        // A dim amount of 0 with the dim flag set leaves the screen behind undimmed.
        dialog.getWindow().setDimAmount(0.0f);
        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        dialog.show();
        return dialog;
    }

    /**
     * Pre-fills a country code and a mobile number. When OK is tapped, it validates the input in
     * order and passes the combined number on success. Cancel calls listener.onAction. Neither
     * button dismisses the dialog here, so the listener must do it. context must not be null,
     * because the error toasts read its resources.
     */
    public static Dialog showCountryCodeDialog(final Context context, String mobile, String countryCode, DialogActionListener listener) {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View convertView = inflater.inflate(R.layout.custom_contact_country_code_dialog, null);
        TextView txtCancel = (TextView) convertView.findViewById(R.id.txtCancel);
        TextView txtOk = (TextView) convertView.findViewById(R.id.txtOk);
        EditText editTextCountryCode = (EditText) convertView.findViewById(R.id.editTextMobileCode);
        EditText editTextMobileNumber = (EditText) convertView.findViewById(R.id.editTextMobile);

        // The watcher is attached before setText, so the pre-filled number is also passed through
        // the mask.
        editTextMobileNumber.addTextChangedListener(new PhoneTextWatcher(ApiUrls.phoneMaskFormat));
        editTextCountryCode.setText(countryCode);
        editTextMobileNumber.setText(mobile);

        txtCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onAction(dialog);
            }
        });
        txtOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Checks run in order: a country code must be present, then a number, then at
                // least 10 characters after stripPhone. Each failure shows a toast and keeps the
                // dialog open.
                if (TextUtils.isEmpty(editTextCountryCode.getText())) {
                    DialogUtils.showToast((Context) context, context.getResources().getString(R.string.msg_enter_country_code));
                } else if (TextUtils.isEmpty(editTextMobileNumber.getText())) {
                    DialogUtils.showToast((Context) context, context.getResources().getString(R.string.msg_enter_mobile_number));
                } else if (DialogUtils.stripPhone(editTextMobileNumber.getText().toString()).length() < 10) {
                    DialogUtils.showToast((Context) context, context.getResources().getString(R.string.msg_enter_proper_mobile_number));
                } else {
                    // For example, code "+1" and number "(555) 123-4567" strip to "5551234567",
                    // which has 10 characters, and the listener receives "+15551234567".
                    // "555-1234" strips to 7 characters and is rejected above.
                    listener.onActionWithText(dialog, editTextCountryCode.getText().toString() + DialogUtils.stripPhone(editTextMobileNumber.getText().toString()));
                }
            }
        });

        WindowManager.LayoutParams wmlp = new WindowManager.LayoutParams();
        wmlp.copyFrom(dialog.getWindow().getAttributes());
        wmlp.width = WindowManager.LayoutParams.MATCH_PARENT;
        wmlp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialog.setContentView(convertView);
        dialog.getWindow().setAttributes(wmlp);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.getWindow().setDimAmount(0.5f);
        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        dialog.show();
        return dialog;
    }

    /**
     * Shows a two-button dialog. The positive text goes on the retry button, which calls
     * onConfirm, and the negative text goes on the cancel button, which calls onCancel. Both calls
     * pass the dialog. The dialog is tracked in openDialogs.
     */
    public static Dialog showRetryDialog(Context context, String message,
                                         String possitiveButtonText, String negativeButtonText, ConfirmListener listener) {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View convertView = inflater.inflate(R.layout.custom_dialog, null);
        TextView txtMsg = (TextView) convertView.findViewById(R.id.textMessage);
        Button btnCancel = (Button) convertView.findViewById(R.id.btnCancel);
        Button btnRetry = (Button) convertView.findViewById(R.id.btnRetry);

        txtMsg.setText(message);
        btnCancel.setText(negativeButtonText);
        btnRetry.setText(possitiveButtonText);

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onCancel(dialog);
            }
        });

        btnRetry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onConfirm(dialog);
            }
        });

        WindowManager.LayoutParams wmlp = new WindowManager.LayoutParams();
        wmlp.copyFrom(dialog.getWindow().getAttributes());
        wmlp.width = WindowManager.LayoutParams.MATCH_PARENT;
        wmlp.height = WindowManager.LayoutParams.WRAP_CONTENT;

        dialog.setContentView(convertView);
        // Because the dialog is not cancelable, back and outside touches do nothing, and only the
        // two buttons reach the listener.
        dialog.setCancelable(false);
        dialog.getWindow().setAttributes(wmlp);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.getWindow().setDimAmount(0.5f);
        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        dialog.show();
        return track(openDialogs, context, dialog);
    }

    /**
     * Has the same two-button contract and non-cancelable behavior as showRetryDialog, using
     * R.layout.custom_expire_dialog, but it is returned without tracking.
     */
    public static Dialog showExpireDialog(Context context, String message,
                                          String possitiveButtonText, String negativeButtonText, ConfirmListener listener) {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View convertView = inflater.inflate(R.layout.custom_expire_dialog, null);
        TextView txtMsg = (TextView) convertView.findViewById(R.id.textMessage);
        Button btnCancel = (Button) convertView.findViewById(R.id.btnCancel);
        Button btnRetry = (Button) convertView.findViewById(R.id.btnRetry);

        txtMsg.setText(message);
        btnCancel.setText(negativeButtonText);
        btnRetry.setText(possitiveButtonText);


        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onCancel(dialog);
            }
        });

        btnRetry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onConfirm(dialog);
            }
        });

        WindowManager.LayoutParams wmlp = new WindowManager.LayoutParams();
        wmlp.copyFrom(dialog.getWindow().getAttributes());
        wmlp.width = WindowManager.LayoutParams.MATCH_PARENT;
        wmlp.height = WindowManager.LayoutParams.WRAP_CONTENT;

        dialog.setContentView(convertView);
        dialog.setCancelable(false);
        dialog.getWindow().setAttributes(wmlp);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.getWindow().setDimAmount(0.5f);
        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        dialog.show();
        return dialog;
    }

    /**
     * Shows the items in a list centered on screen. A tap passes the tapped item to the callback
     * and then closes the dialog. Every element of items must be a String, because the tap handler
     * casts it.
     */
    public static Dialog showListDialogTumblr(Context context, CharSequence[] items, StringCallback callback) {
        final Dialog dialog;
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View convertView = inflater.inflate(R.layout.custom_list_dialog_tumblr, null);
        ListView listViewItems = (ListView) convertView.findViewById(R.id.list_view);

        listViewItems.setAdapter(new ArrayAdapter(context, R.layout.custom_simple_list_item_tumblr, items));
        listViewItems.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The callback runs before the dismiss, so it can still use the dialog's window
                // while it handles the choice.
                callback.onResult((String) items[position]);
                dialog.dismiss();
            }
        });

        WindowManager.LayoutParams wmlp = new WindowManager.LayoutParams();
        wmlp.copyFrom(dialog.getWindow().getAttributes());
        wmlp.width = WindowManager.LayoutParams.MATCH_PARENT;
        wmlp.height = WindowManager.LayoutParams.WRAP_CONTENT;

        dialog.setContentView(convertView);

        dialog.getWindow().setAttributes(wmlp);
        dialog.getWindow().setDimAmount(0.5f);
        dialog.getWindow().setGravity(Gravity.CENTER);

        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        dialog.show();
        return dialog;
    }

    /**
     * Works like showListDialogTumblr, using the default item layout, with the window anchored to
     * the bottom instead of the center.
     */
    public static Dialog showListDialog(Context context, CharSequence[] items, StringCallback callback) {
        final Dialog dialog;
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View convertView = inflater.inflate(R.layout.custom_list_dialog, null);
        ListView listViewItems = (ListView) convertView.findViewById(R.id.list_view);

        listViewItems.setAdapter(new ArrayAdapter(context, R.layout.custom_simple_list_item_1, items));
        listViewItems.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                callback.onResult((String) items[position]);
                dialog.dismiss();
            }
        });

        WindowManager.LayoutParams wmlp = new WindowManager.LayoutParams();
        wmlp.copyFrom(dialog.getWindow().getAttributes());
        wmlp.width = WindowManager.LayoutParams.MATCH_PARENT;
        wmlp.height = WindowManager.LayoutParams.WRAP_CONTENT;

        dialog.setContentView(convertView);

        dialog.getWindow().setAttributes(wmlp);
        dialog.getWindow().setDimAmount(0.5f);
        dialog.getWindow().setGravity(Gravity.BOTTOM);

        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        dialog.show();
        return dialog;
    }

    /**
     * Asks for a mobile number in a masked field. When the text is long enough, the positive
     * button passes the raw field text, formatting included, to listener.onInput, and the listener
     * is then responsible for dismissing. The negative button only dismisses.
     */
    public static Dialog showInviteUserDialog(final Activity activity, final DialogInputListener listener) {

        final Dialog alertDialog = new Dialog(activity);
        LayoutInflater inflater = LayoutInflater.from(activity);
        View subView = inflater.inflate(R.layout.invite_user_alert, null);
        alertDialog.setContentView(subView);

        final Button btnNegative = (Button) subView.findViewById(R.id.btn_negative);
        final Button btnPositive = (Button) subView.findViewById(R.id.btn_positive);
        final EditText editTextPhone = (EditText) subView.findViewById(R.id.edt_mobile);

        editTextPhone.addTextChangedListener(new PhoneTextWatcher(ApiUrls.phoneMaskFormat));

        // mutate gives this field its own copy of the background's state, so tinting it black does
        // not tint other views that share the same drawable.
        editTextPhone.getBackground().mutate().setColorFilter(ContextCompat.getColor(activity, R.color.black), PorterDuff.Mode.SRC_ATOP);


        btnNegative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
            }
        });

        btnPositive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The length test counts formatting characters too. For example, text "(555) 123"
                // has 9 characters and is rejected, while "(555) 123-4" has 11 and passes with
                // only seven digits.
                if (editTextPhone.getText().toString().trim().length() > 9) {
                    listener.onInput(alertDialog, editTextPhone.getText().toString());
                } else {
                    DialogUtils.hideKeyboard((Activity) activity);
                    DialogUtils.showToast((Context) activity, activity.getResources().getString(R.string.msg_enter_proper_10_mobile_number));
                }

            }
        });

        WindowManager.LayoutParams wmlp = new WindowManager.LayoutParams();
        wmlp.copyFrom(alertDialog.getWindow().getAttributes());
        wmlp.width = WindowManager.LayoutParams.MATCH_PARENT;
        wmlp.height = WindowManager.LayoutParams.WRAP_CONTENT;

        alertDialog.setContentView(subView);
        alertDialog.show();
        alertDialog.getWindow().setAttributes(wmlp);
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

        return alertDialog;
    }

    /**
     * Either builds and shows a new bottom sheet that lists the sponsors, or refreshes the one
     * still showing. The caller passes back the dialog from an earlier call, and a null or closed
     * dialog leads to a new one. Reassigning the adapter parameter here does not reach the caller,
     * who gets only the dialog back. Each vouch tap reports its position through indexCallback.
     */
    public static Dialog showSponsorDialog(Context context, Dialog dialog, SponsorVouchAdapter adapter, List<ShopItem> sponsors, IndexCallback indexCallback) {
        RecyclerView recyclerView;
        if (dialog == null || !dialog.isShowing()) {
            dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View convertView = inflater.inflate(R.layout.sponsor_vouch_list_dialog, null);

            recyclerView = (RecyclerView) convertView.findViewById(R.id.recyclerView);
            // The anonymous layout manager allows vertical scrolling only.
            LinearLayoutManager mLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false) {
                @Override
                public boolean canScrollVertically() {
                    return true;
                }

                @Override
                public boolean canScrollHorizontally() {
                    return false;
                }
            };
            recyclerView.setItemAnimator(new DefaultItemAnimator());
            recyclerView.setLayoutManager(mLayoutManager);

            adapter = new SponsorVouchAdapter(context, sponsors);
            adapter.setVouchListener(new SponsorVouchAdapter.VouchClickListener() {
                @Override
                public void onVouchClicked(int position) {
                    AppUtils.logDebug("Sponsor", "Position = " + position);
                    indexCallback.onIndexSelected(position);
                }
            });
            recyclerView.setAdapter(adapter);
            adapter.notifyDataSetChanged();
            // dialog is a reassigned parameter, so it is not effectively final. The click listener
            // must capture this final copy instead.
            final Dialog dialogLoc = dialog;
            TextView txtClose = (TextView) convertView.findViewById(R.id.txtClose);
            txtClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialogLoc.dismiss();
                }
            });

            WindowManager.LayoutParams wmlp = new WindowManager.LayoutParams();
            wmlp.copyFrom(dialog.getWindow().getAttributes());
            wmlp.width = WindowManager.LayoutParams.MATCH_PARENT;
            wmlp.height = WindowManager.LayoutParams.WRAP_CONTENT;

            dialog.setContentView(convertView);
            dialog.getWindow().setAttributes(wmlp);
            dialog.getWindow().setDimAmount(0.5f);
            dialog.getWindow().setGravity(Gravity.BOTTOM);

            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            dialog.show();
        } else {
            // A showing dialog with a known adapter simply receives the new list. Without an
            // adapter, a new one is attached to the dialog's existing RecyclerView, and its vouch
            // taps report to the same indexCallback.
            if (adapter != null) {
                adapter.setSponsors(sponsors);
                adapter.notifyDataSetChanged();
            } else {
                recyclerView = (RecyclerView) dialog.findViewById(R.id.recyclerView);
                adapter = new SponsorVouchAdapter(context, sponsors);
                adapter.setVouchListener(new SponsorVouchAdapter.VouchClickListener() {
                    @Override
                    public void onVouchClicked(int position) {
                        AppUtils.logDebug("Sponsor", "Position = " + position);
                        indexCallback.onIndexSelected(position);
                    }
                });
                recyclerView.setAdapter(adapter);
                adapter.notifyDataSetChanged();
            }
        }
        return dialog;
    }

    /**
     * Maps a Volley failure to display text. Timeouts and network errors get the network message,
     * while server and parse errors get their own resource strings. Auth failures and any other
     * type return the error's own message, which may be null, and showToast then replaces a null
     * with the server error text.
     */
    public static String getErrorMessage(VolleyError error) {
        // In Volley, NoConnectionError is a subclass of NetworkError, so a lost connection gets
        // the network message from either branch.
        if (error instanceof TimeoutError || error instanceof NoConnectionError) {
            return TakenMate.getInstance().getResources().getString(R.string.alert_network_err);
        } else if (error instanceof AuthFailureError) {
            return error.getMessage();
        } else if (error instanceof ServerError) {
            return TakenMate.getInstance().getResources().getString(R.string.alert_server_err);
        } else if (error instanceof NetworkError) {
            return TakenMate.getInstance().getResources().getString(R.string.alert_network_err);
        } else if (error instanceof ParseError) {
            return TakenMate.getInstance().getResources().getString(R.string.alert_invalid_response);
        } else {
            return error.getMessage();
        }
    }

    /**
     * Removes parentheses, spaces and dashes. A null or empty input is returned unchanged.
     */
    public static String stripPhone(String phoneNumber) {
        if (phoneNumber == null || TextUtils.isEmpty(phoneNumber))
            return phoneNumber;

        phoneNumber = phoneNumber.trim();
        // For example, "+1 (555) 123-4567" becomes "1 (555) 1234567", then " (555) 1234567" after
        // the substring, and finally "5551234567". "(555) 123-4567" without a plus also ends as
        // "5551234567".
        if (phoneNumber.startsWith("+")) {
            // drops the '+' and the first digit of the country code
            phoneNumber = phoneNumber.replace("+", "");
            phoneNumber = phoneNumber.replace("-", "");
            phoneNumber = phoneNumber.substring(1, phoneNumber.length());
        }

        phoneNumber = phoneNumber.replace("(", "");
        phoneNumber = phoneNumber.replace(")", "");
        phoneNumber = phoneNumber.replace(" ", "");
        phoneNumber = phoneNumber.replace("-", "");

        return phoneNumber;
    }

    /**
     * Walks the view tree depth first. It clears each background drawable's callback so the
     * drawable no longer references its view, then empties each container after its children are
     * processed.
     */
    public static void recycleView(View view) {
        if (view.getBackground() != null)
            view.getBackground().setCallback(null);

        // AdapterView containers are neither descended into nor emptied, because AdapterView
        // throws on removeAllViews. Their own background callback is still cleared above.
        if (view instanceof ViewGroup && !(view instanceof AdapterView)) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                recycleView(((ViewGroup) view).getChildAt(i));
            }
            ((ViewGroup) view).removeAllViews();
        }
    }

    /**
     * Acts on the status code in the option's first value. "99001" shows the update dialog and
     * returns false. "137" clears the session. "125" clears it only when no user id is stored.
     * Every other case returns true, including after a session clear. o must not be null.
     */
    public static boolean handleApiStatus(Activity context, Option o) {
        if ("99001".equals(o.getFirst())) {
            showUpdateDialog(context, o);
            return false;
        } else if ("137".equals(o.getFirst())) {
            clearSession(context);
        } else if ("125".equals(o.getFirst())) {
            User user = AppPrefs.getUser();
            if (user == null || user.getUserId() == null || user.getUserId().trim().length() == 0) {
                clearSession(context);
            }
        }
        return true;
    }

    /**
     * Tears down the local session in this order: web cookies, Facebook login, database tables,
     * preferences, the two ImageLoader cache clears, then the timestamp. Only after that does the app return to
     * the login screen.
     */
    public static void clearSession(final Activity context) {
        CookieSyncManager.createInstance(context);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.removeAllCookie();
        LoginManager.getInstance().logOut();
        DatabaseHelper databaseHelper = new DatabaseHelper(context);
        databaseHelper.dropAllTables();
        AppPrefs.clearAll();
        ImageLoader.getInstance().getMemoryCache().clear();
        ImageLoader.getInstance().getDiskCache().clear();
        // The timestamp is written after clearAll, so it remains in the otherwise emptied
        // preferences.
        AppPrefs.saveLong("preff_clear_image_cache", System.currentTimeMillis());

        // new Handler() binds to the calling thread's looper, so this method must run on a thread
        // that has one. After one second, the activity finishes and LoginActivity starts on the
        // login fragment.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(context, LoginActivity.class);
                intent.putExtra("launchFragment", LoginFragment.class.getName());
                context.finish();
                context.startActivity(intent);
            }
        }, 1000);

    }

    /**
     * Uses the option's second value as the message, falling back to the built-in upgrade string
     * when the option or that value is null. The dialog is not cancelable. handleApiStatus returns
     * false after calling this.
     */
    public static void showUpdateDialog(final Activity context, Option o) {
        String message = "";
        if (o != null && o.getSecond() != null)
            message = o.getSecond();
        else
            message = context.getResources().getString(R.string.update_alert_upgrade);

        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);

        LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View convertView = mInflater.inflate(R.layout.custom_dialog, null);

        TextView txtMsg = (TextView) convertView.findViewById(R.id.textMessage);
        Button btnCancel = (Button) convertView.findViewById(R.id.btnCancel);
        Button btnRetry = (Button) convertView.findViewById(R.id.btnRetry);

        txtMsg.setText(message);
        btnCancel.setText(context.getResources().getString(R.string.update_dialog_btn_no));
        btnRetry.setText(context.getResources().getString(R.string.update_dialog_btn_yes));

        btnCancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Declining finishes the calling activity, and this non-cancelable dialog goes
                // with it.
                context.finish();
            }
        });

        btnRetry.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                context.finish();
                // finish only schedules the close, so the activity is still usable as a context
                // for the store intent on the next line.
                openStoreListing(((Context) context));
            }
        });

        WindowManager.LayoutParams wmlp = new WindowManager.LayoutParams();
        wmlp.copyFrom(dialog.getWindow().getAttributes());
        wmlp.width = WindowManager.LayoutParams.MATCH_PARENT;
        wmlp.height = WindowManager.LayoutParams.WRAP_CONTENT;

        dialog.setContentView(convertView);
        dialog.getWindow().setAttributes(wmlp);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().setDimAmount(0.5f);
        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        dialog.show();
    }

    /**
     * Tries the store app's market scheme first. When no activity handles it, it falls back to the
     * store's web page for the same package name. An exception from the fallback is not caught.
     */
    public static void openStoreListing(Context context) {
        String package_name = context.getPackageName();

        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + package_name)));
        } catch (android.content.ActivityNotFoundException ignored) {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + package_name)));
        }
    }

    /**
     * Creates an empty .jpg in a TakenMate folder under the shared Pictures directory and returns
     * a FileProvider content URI for it, or null on any failure. The authority must match a
     * FileProvider that the app declares for that location. Otherwise getUriForFile throws, and
     * the outer catch turns that into null.
     */
    public static Uri createImageUri(Context context, String authority) {
        Uri imageUri = null;
        try {
            String path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) + "/TakenMate/";
            // The result of mkdirs is ignored. If the folder cannot be made, createNewFile throws
            // IOException, and the method returns null.
            new File(path).mkdirs();
            // "kk" is the 24-hour clock, so times twelve hours apart get distinct names. If a file
            // of that name already exists, createNewFile returns false and the URI points to the existing file.
            path += DateFormat.format("yyyy-MM-dd_kkmmss", new Date()).toString() + ".jpg";
            File file = new File(path);
            try {
                file.createNewFile();
                imageUri = FileProvider.getUriForFile(context, authority, file);
            } catch (IOException e) {
            }
        } catch (Exception e) {
        }
        return imageUri;
    }

    /**
     * Shared Mixpanel instance, null until initMixpanel runs. trackEvent and flushEvents check it,
     * so events sent before then are dropped rather than queued.
     */
    public static MixpanelAPI mixpanel;

    /**
     * Must run before trackEvent or flushEvents for events to be recorded or sent.
     */
    public static void initMixpanel(Context context) {
        mixpanel = MixpanelAPI.getInstance(context, "YOUR_MIXPANEL_TOKEN");
    }

    public static void trackEvent(String label) {
        if (mixpanel != null)
            mixpanel.track(label);
    }

    /**
     * Sends queued events immediately instead of waiting for Mixpanel's own upload schedule. It
     * does nothing before initMixpanel.
     */
    public static void flushEvents() {
        if (mixpanel != null)
            mixpanel.flush();
    }

    /**
     * Each of the three login trackers first calls logInfo. It then sends an AppsFlyer event whose
     * one-entry map pairs its own status label with the same value string. The event goes through
     * the application context, and the passed context is used only to read strings.
     */
    public static void trackEmailLogin(Context context) {
        logInfo("AppFlyer", context.getResources().getString(R.string.lbl_email_login_status) + "");
        Map<String, Object> eventValue = new HashMap<>();
        eventValue.put(context.getResources().getString(R.string.lbl_email_login_status), context.getResources().getString(R.string.value_fb_login_status));
        AppsFlyerLib.getInstance().trackEvent(TakenMate.getAppContext(), context.getResources().getString(R.string.lbl_event_email_login_with_email_create_profile), eventValue);
    }

    public static void trackPhoneLogin(Context context) {
        logInfo("AppFlyer", context.getResources().getString(R.string.lbl_phone_login_status) + "");
        Map<String, Object> eventValue = new HashMap<>();
        eventValue.put(context.getResources().getString(R.string.lbl_phone_login_status), context.getResources().getString(R.string.value_fb_login_status));
        AppsFlyerLib.getInstance().trackEvent(TakenMate.getAppContext(), context.getResources().getString(R.string.lbl_event_phone_login_with_phone_create_profile), eventValue);
    }

    public static void trackFbLogin(Context context) {
        logInfo("AppFlyer", context.getResources().getString(R.string.lbl_fb_login_status) + "");
        Map<String, Object> eventValue = new HashMap<>();
        eventValue.put(context.getResources().getString(R.string.lbl_fb_login_status), context.getResources().getString(R.string.value_fb_login_status));
        AppsFlyerLib.getInstance().trackEvent(TakenMate.getAppContext(), context.getResources().getString(R.string.lbl_event_fb_login_with_fb_create_profile), eventValue);
    }

    /**
     * Sets the list's height to the sum of every row's measured height plus the dividers between
     * rows, so that all rows show without scrolling. For example, three rows of 48 px with a 2 px
     * divider give 48 x 3 + 2 x 2 = 148. A null adapter leaves the list unchanged and returns 0.
     */
    public static int setListViewHeight(ListView listView) {
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null)
            return 0;

        // Each row is measured with the list's current width as an upper bound and with unbounded
        // height. That width is 0 if the list has not been laid out yet.
        int desiredWidth = View.MeasureSpec.makeMeasureSpec(listView.getWidth(), View.MeasureSpec.AT_MOST);
        int totalHeight = 0;
        View view = null;
        for (int i = 0; i < listAdapter.getCount(); i++) {
            view = listAdapter.getView(i, null, listView);
            view.measure(desiredWidth, View.MeasureSpec.UNSPECIFIED);
            totalHeight += view.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
        listView.setLayoutParams(params);
        listView.requestLayout();
        return params.height;
    }

    /**
     * Lowers the text size one pixel at a time until the text's measured bounds fit within the
     * limit, then applies the size in pixels. Measurement uses the view's own typeface, so the
     * result matches what is drawn.
     */
    public static void shrinkTextToWidth(TextView textView, int requiredWidth) {
        Paint paint = new Paint();
        Rect bounds = new Rect();
        paint.setTypeface(textView.getTypeface());
        float textSize = textView.getTextSize();
        paint.setTextSize(textSize);
        String text = textView.getText().toString();
        paint.getTextBounds(text, 0, text.length(), bounds);

        int deviceWidth = Resources.getSystem().getDisplayMetrics().widthPixels;
        // A requiredWidth of -1 means two thirds of the screen width. On a 1080 px wide screen,
        // the limit is 1080 - 360 = 720. A limit of 0 or less skips the loop and reapplies the
        // current size.
        int limit = (requiredWidth == -1) ? (deviceWidth - deviceWidth / 3) : requiredWidth;

        while (limit > 0 && bounds.width() > limit) {
            textSize--;
            paint.setTextSize(textSize);
            paint.getTextBounds(text, 0, text.length(), bounds);
        }
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
    }

    /**
     * The four logging helpers have empty bodies, so calls such as those in the login trackers
     * produce no log output.
     */
    public static void logInfo(String tag, String message) {
    }

    public static void logDebug(String tag, String message) {
    }

    public static void logWarn(String tag, String message) {
    }

    public static void logError(String tag, String message) {
    }
}
