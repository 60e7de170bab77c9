package com.talvirex.takenmate;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.talvirex.takenmate.constants.AppConstants;
import com.talvirex.takenmate.contacts.InviteContactFragment;
import com.talvirex.takenmate.contacts.InviteSingleFragment;
import com.talvirex.takenmate.campaign.CampaignFragment;
import com.talvirex.takenmate.fragments.EmailConfirmFragment;
import com.talvirex.takenmate.fragments.MobileInviteFragment;
import com.talvirex.takenmate.fragments.MobileVerifyFragment;
import com.talvirex.takenmate.fragments.OtpVerifyFragment;
import com.talvirex.takenmate.fragments.PossiblyDangerousFragment;
import com.talvirex.takenmate.fragments.SearchResultFragment;
import com.talvirex.takenmate.fragments.SingleSearchComplicatedFragment;
import com.talvirex.takenmate.fragments.SingleSearchDangerousFragment;
import com.talvirex.takenmate.fragments.SingleSearchFragment;
import com.talvirex.takenmate.fragments.SingleSearchFragment2;
import com.talvirex.takenmate.fragments.SponsorProfileFragment;
import com.talvirex.takenmate.fragments2.SettingsFragment;
import com.talvirex.takenmate.notifications.NotificationFragment;
import com.talvirex.takenmate.profile.LegitFriendsFragment2;
import com.talvirex.takenmate.profile.ProfilePagerFragment;
import com.talvirex.takenmate.promoter.PromoterMainFragment;
import com.talvirex.takenmate.promoter.PromoterSuccessFragment;
import com.talvirex.takenmate.modules.ContactInfo;
import com.talvirex.takenmate.modules.User;
import com.talvirex.takenmate.ui.VouchListFragment2;
import com.talvirex.takenmate.utils.AppPrefs;
import com.talvirex.takenmate.utils.AppUtils;
import com.talvirex.takenmate.utils.DialogUtils;
import com.talvirex.takenmate.utils.permissions.PermissionManager;
import com.google.firebase.messaging.FirebaseMessaging;
import com.takenmatellc.takenmate.R;

import java.util.List;

/**
 * Single host activity for the main screens. Every launch and every re-delivered intent is routed
 * to a fragment by routeLaunchIntent().
 */
public class MainActivity extends BaseActivity implements View.OnClickListener {
    Intent launchIntent;
    User currentUser;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        currentUser = AppPrefs.getUser();
        // Subscribes to a messaging topic named after the user's fb id. It only does so when a
        // user is stored, the id is non-null and the id passes AppUtils.isUrlSafe().
        if(currentUser != null && currentUser.getUserId() != null && AppUtils.isUrlSafe(currentUser.getUserId())) {
            FirebaseMessaging.getInstance().subscribeToTopic(currentUser.getUserId());
        }
        setupWindow();
        setContentView(R.layout.activity_main);
        // The intent is kept in a field so that routeLaunchIntent() and onNewIntent() both read
        // the same source.
        launchIntent = getIntent();
        routeLaunchIntent();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // getIntent() still returns the first intent after onNewIntent(), so the new one is stored
        // here. Routing then follows the latest launch.
        launchIntent = intent;
        routeLaunchIntent();
    }

    /**
     * Checks extras in priority order: "launchFragment" first, then "NOTIFICATIONTEXT", and
     * otherwise the user's own profile. Each branch loads exactly one fragment without adding it
     * to the back stack, except the three branches that pass true.
     */
    private void routeLaunchIntent() {
        Bundle bundle = null;
        // Stays null when the shared bundle extra is absent, so those fragments receive null
        // arguments.
        if(launchIntent.hasExtra(AppConstants.bundleKey)) bundle = launchIntent.getBundleExtra(AppConstants.bundleKey);
        if(launchIntent.hasExtra("launchFragment")) {
            String fragmentName = launchIntent.getStringExtra("launchFragment");
            // Names are matched with contains(), not equals(), so the first branch whose class
            // name appears in the extra wins. A name that contains another must be tested before
            // it.
            if(fragmentName.contains(SearchResultFragment.class.getName())) { //searchResult
                replaceFragment(SearchResultFragment.class, false, bundle);
            } else if(fragmentName.contains(SingleSearchDangerousFragment.class.getName())) { // single search dangerous
                replaceFragment(SingleSearchDangerousFragment.class, false, bundle);
            } else if(fragmentName.contains(SingleSearchComplicatedFragment.class.getName())) { // single search complicated
                replaceFragment(SingleSearchComplicatedFragment.class, false, bundle);
            } else if(fragmentName.contains(SingleSearchFragment2.class.getName())) {
                replaceFragment(SingleSearchFragment2.class, false, bundle);
            } else if(fragmentName.contains(SingleSearchFragment.class.getName())) {
                replaceFragment(SingleSearchFragment.class, false, bundle);
            } else if(fragmentName.contains(PossiblyDangerousFragment.class.getName())) {
                replaceFragment(PossiblyDangerousFragment.class, false, bundle);
            } else if(fragmentName.contains(PromoterMainFragment.class.getName())) {
                replaceFragment(PromoterMainFragment.class, false, bundle);
            } else if(fragmentName.contains(InviteSingleFragment.class.getName())) {
                replaceFragment(InviteSingleFragment.class, false, bundle);
            } else if(fragmentName.contains(InviteContactFragment.class.getName())) {
                replaceFragment(InviteContactFragment.class, false, bundle);
            } else if(fragmentName.contains(SettingsFragment.class.getName())) {
                // Settings always starts with null arguments, even when a bundle was sent.
                replaceFragment(SettingsFragment.class, false, null);
            } else if(fragmentName.contains(OtpVerifyFragment.class.getName())) {
                replaceFragment(OtpVerifyFragment.class, false, bundle);
            } else if(fragmentName.contains(LegitFriendsFragment2.class.getName())) {
                replaceFragment(LegitFriendsFragment2.class, true, bundle);
            } else if(fragmentName.contains(SponsorProfileFragment.class.getName())) {
                replaceFragment(SponsorProfileFragment.class, true, bundle);
            } else if(fragmentName.contains(VouchListFragment.class.getName())) {
                replaceFragment(VouchListFragment.class, true, bundle);
            } else if(fragmentName.contains(NotificationFragment.class.getName()) && !launchIntent.hasExtra("intent_chat")) {
                replaceFragment(NotificationFragment.class, false, null);
            } else if(fragmentName.contains(ProfilePagerFragment.class.getName()) && !launchIntent.hasExtra("intent_user_fetch")) {
                // Three profile variants, in this order: someone's fb id, a shared profile id, or
                // the user's own profile. "intent_not_to_fetch_profile" is copied only when
                // present, so the fragment can tell "absent" from false.
                if (launchIntent.hasExtra("intent_to_fb_id")) {
                    Bundle bundle2 = new Bundle();
                    if (launchIntent.hasExtra("intent_not_to_fetch_profile"))
                        bundle2.putBoolean("intent_not_to_fetch_profile", launchIntent.getBooleanExtra("intent_not_to_fetch_profile", false));
                    bundle2.putString("intent_to_fb_id", launchIntent.getStringExtra("intent_to_fb_id"));
                    bundle2.putBoolean("intent_search_user", true);
                    replaceFragment(ProfilePagerFragment.class, false, bundle2);
                } else if (launchIntent.hasExtra("intent_share_profile_id")) {
                    Bundle bundle2 = new Bundle();
                    if (launchIntent.hasExtra("intent_not_to_fetch_profile"))
                        bundle2.putBoolean("intent_not_to_fetch_profile", launchIntent.getBooleanExtra("intent_not_to_fetch_profile", false));
                    bundle2.putString("intent_share_profile_id", launchIntent.getStringExtra("intent_share_profile_id"));
                    // The shared id is written under both keys, so the fragment can look the
                    // profile up through "intent_to_fb_id" as in the branch above.
                    bundle2.putString("intent_to_fb_id", launchIntent.getStringExtra("intent_share_profile_id"));
                    bundle2.putBoolean("intent_search_user", true);
                    replaceFragment(ProfilePagerFragment.class, false, bundle2);
                } else {
                    Bundle bundle2 = new Bundle();
                    if(launchIntent.hasExtra("intent_not_to_fetch_profile")) bundle2.putBoolean("intent_not_to_fetch_profile", launchIntent.getBooleanExtra("intent_not_to_fetch_profile", false));
                    bundle2.putBoolean("intent_search_user", false);
                    replaceFragment(ProfilePagerFragment.class, false, bundle2);
                }
            } else if(fragmentName.contains(NotificationFragment.class.getName())) {
                if(launchIntent.hasExtra("intent_chat")) {
                    Bundle bundle2 = new Bundle();
                    bundle2.putString("intent_chat", launchIntent.getStringExtra("intent_chat"));
                    replaceFragment(NotificationFragment.class, false, bundle2);
                }
            } else if(fragmentName.contains(MobileVerifyFragment.class.getName())) {
                replaceFragment(MobileVerifyFragment.class, false, bundle);
            } else if(fragmentName.contains(EmailConfirmFragment.class.getName())) {
                replaceFragment(EmailConfirmFragment.class, false, bundle);
            } else if(fragmentName.contains(MobileInviteFragment.class.getName())) {
                replaceFragment(MobileInviteFragment.class, false, bundle);
            } else if(fragmentName.contains(ProfilePagerFragment.class.getName())) {
                if(launchIntent.hasExtra("intent_user_fetch")) {
                    Bundle bundle2  = new Bundle();
                    bundle2.putBoolean("intent_user_fetch", launchIntent.getBooleanExtra("intent_user_fetch", false));
                    replaceFragment(ProfilePagerFragment.class, false, bundle2);
                } else {
                    if(!ProfilePagerFragment.class.getName().equals(getCurrentFragmentName())) {
                        replaceFragment(ProfilePagerFragment.class, false, new Bundle());
                    }
                }
            } else if(fragmentName.contains(CampaignFragment.class.getName())) {
                replaceFragment(CampaignFragment.class, false, null);
            } else if(fragmentName.contains(PromoterSuccessFragment.class.getName())) {
                replaceFragment(PromoterSuccessFragment.class, false, null);
            } else if(fragmentName.contains(VouchListFragment2.class.getName())) {
                replaceFragment(VouchListFragment2.class, false, bundle);
            }else { // user profile
                Bundle bundle2 = new Bundle();
                bundle2.putBoolean("intent_search_user", false);
                replaceFragment(ProfilePagerFragment.class, false, bundle2);
            }
        } else if(launchIntent.hasExtra("NOTIFICATIONTEXT")) {
            ContactInfo info = (ContactInfo) launchIntent.getSerializableExtra("NOTIFICATIONTEXT");
           if(info != null) {
               if("justjoined".equals(info.getWechat())) {
                    Bundle bundle2 = new Bundle();
                    bundle2.putString("intent_to_fb_id", info.getRemark());
                    bundle2.putBoolean("intent_search_user", true);
                    replaceFragment(ProfilePagerFragment.class, false, bundle2);
                } else if("IncompleteProfile".equals(info.getWechat()) || "approveCouple".equals(info.getWechat())) {
                    if("approveCouple".equals(info.getWechat())) {
                        Bundle bundle2 = new Bundle();
                        bundle2.putBoolean("intent_user_fetch", true);
                        replaceFragment(ProfilePagerFragment.class, false, bundle2);
                    } else {
                        replaceFragment(ProfilePagerFragment.class, false, new Bundle());
                    }
                } else if("vouch".equals(info.getWechat())) {
                    // Opens the vouch list for the signed-in user's own fb id.
                    Bundle bundle2 = new Bundle();
                    bundle2.putSerializable("intent_to_fb_id", currentUser.getUserId());
                    replaceFragment(VouchListFragment2.class, false, bundle2);
                } else { // any other kind: the user's own profile
                    replaceFragment(ProfilePagerFragment.class, false, new Bundle());
                }

           }
        } else {
            Bundle bundle2 = new Bundle();
            bundle2.putBoolean("intent_search_user", false);
            replaceFragment(ProfilePagerFragment.class, false, bundle2);
        }
    }

    /**
     * Every result is forwarded to every attached fragment, including nested children. Each
     * fragment must filter on requestCode itself.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The list and its entries are null-checked; null entries are skipped.
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        if (fragments != null) {
            for (Fragment fragment : fragments) {
                if (fragment != null) {
                    dispatchResultToFragments(fragment, requestCode, resultCode, data);
                }
            }
        }
    }

    /**
     * Depth-first walk: a fragment gets the result before its children, and a child's children
     * after that.
     */
    private void dispatchResultToFragments(Fragment fragment, int requestCode, int resultCode, Intent data) {
        fragment.onActivityResult(requestCode, resultCode, data);

        List<Fragment> fragments = fragment.getChildFragmentManager().getFragments();

        if (fragments != null) {
            for (Fragment childFragment : fragments) {
                if (childFragment != null) {
                    dispatchResultToFragments(childFragment, requestCode, resultCode, data);
                }
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {

        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        DialogUtils.logDebug("GetCountryCode", "MainActivity PermissionsManager");
        // Only the permission names and grant results are passed on, so PermissionManager matches
        // requests without the requestCode.
        PermissionManager.getInstance().onRequestPermissionsResult(permissions, grantResults); 
    }

    @Override
    public void onBackPressed() {
        // When Settings is shown, it decides what back does and the activity does not pop
        // anything (also when it was opened without a back stack entry, as from LoginActivity).
        Fragment fg = getSupportFragmentManager().findFragmentById(R.id.container);
        if(fg != null && fg instanceof SettingsFragment) {
            ((SettingsFragment) fg).handleBackPress();
        } else {
            super.onBackPressed();
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
