/*
 * Shows the profile of a number that has no public result, built from a UserSettings passed in the
 * fragment arguments, and lets a logged-in user invite that contact. onCreateView binds the views
 * and calls populateProfile. populateProfile splits the stored number into country and local
 * parts, disables the invite button for landlines and colours the photo border by spam score.
 * Tapping the enabled button either asks an unregistered user to log in or opens a popup of invite
 * channels. Menu handling and teardown depend on whether the host is LoginActivity or
 * MainActivity.
 */
package com.talvirex.takenmate.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.talvirex.takenmate.LoginActivity;
import com.talvirex.takenmate.MainActivity;
import com.talvirex.takenmate.adapters.DialogItemAdapter;
import com.talvirex.takenmate.constants.ApiUrls;
import com.talvirex.takenmate.constants.AppConstants;
import com.talvirex.takenmate.contacts.InviteSingleFragment;
import com.talvirex.takenmate.listeners.ConfirmListener;
import com.talvirex.takenmate.menu.OptionSelectListener;
import com.talvirex.takenmate.modules.User;
import com.talvirex.takenmate.modules.UserSettings;
import com.talvirex.takenmate.promoter.PromoterMainFragment;
import com.talvirex.takenmate.utils.AppPrefs;
import com.talvirex.takenmate.utils.AppUtils;
import com.talvirex.takenmate.utils.DialogUtils;
import com.talvirex.takenmate.utils.text.PhoneTextWatcher;
import com.talvirex.takenmate.widget.CircleImageView;
import com.takenmatellc.takenmate.R;

import java.util.ArrayList;

public class PrivateProfileFragment extends ActionBarFragment  implements View.OnClickListener {

    Dialog progressDialog;
    /**
     * The profile being shown. It is set from the "intent_tele_user_array" argument and read by
     * populateProfile without a null check, so that argument is required.
     */
    UserSettings profileData;

    Activity hostActivity;


    CircleImageView profileImage;
    User user;

    TextView inviteButton, errorText;
    TextView userNameText, phoneText, countryText, messageText;

    /**
     * The open invite popup, kept so that onResume and onDestroyView can dismiss it and the row
     * handler can close it.
     */
    PopupWindow optionsPopup = null;

    View dummyView;
    Bundle arguments;
    boolean showInviteAction = true;
    View rootView;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
// Inflate the layout for this fragment


        rootView = inflater.inflate(R.layout.fragment_soft_profile_private, container, false);
        // The action bar is first set up as for a guest. It is set again, with the second flag
        // true, once a stored user with an auth token is found.
        configureActionBarFlat("", R.drawable.action_header_icon, false, true, true);

        hostActivity = getActivity();
        progressDialog = DialogUtils.createProgressDialog(hostActivity, "", hostActivity.getResources().getString(R.string.alert_please_wait), false);

        arguments = getArguments();

        // Views are bound and filled only while the fragment is attached; otherwise the unfilled
        // layout is returned.
        if (hostActivity != null && isAdded()) {
            user = AppPrefs.getUser();
            if (user != null && user.getAuthToken() != null) {
                configureActionBarFlat("", R.drawable.action_header_icon, true, true, true);
            }

            if (arguments.containsKey("intent_tele_user_array")) {
                profileData = (UserSettings) arguments.getSerializable("intent_tele_user_array");
            }
            bindViews(rootView);
            populateProfile();
        }

        return rootView;
    }

    private void bindViews(View view) {
        inviteButton = (TextView) view.findViewById(R.id.textViewViewRequestLegitifi);
        errorText = (TextView) view.findViewById(R.id.textViewError);
        userNameText = (TextView) view.findViewById(R.id.textViewUserName);
        phoneText = (TextView) view.findViewById(R.id.textViewPhone);
        countryText = (TextView) view.findViewById(R.id.textViewCountry);
        messageText = (TextView) view.findViewById(R.id.textViewMessage);
        dummyView = view.findViewById(R.id.dummy_view);
        profileImage = (CircleImageView) view.findViewById(R.id.img_logo);
    }

    private void populateProfile() {

        profileImage.setBorderWidth(10);

        profileImage.setVisibility(View.VISIBLE);

        // The region serves as the display name, and an empty region hides the name line.
        if (TextUtils.isEmpty(profileData.getRegion())) {
            userNameText.setVisibility(View.GONE);
        } else {
            userNameText.setText(profileData.getRegion());
            userNameText.setVisibility(View.VISIBLE);
        }

        // everything before the last ten digits is shown as the country part
        String country = profileData.getTheme().substring(0, Math.max(0, profileData.getTheme().length() - 10));
        // Example: a theme of "+911234567890" (13 characters) gives "+91" here and "1234567890" as
        // the phone. A theme of 10 characters or fewer gives an empty country, so the country line
        // is hidden and the phone line stays unset.
        if (country == null || TextUtils.isEmpty(country)) {

            countryText.setVisibility(View.GONE);
        } else {

            countryText.setText(country);
        }

        // The watcher formats the digits with the app's phone mask as they are set, so it has to
        // be attached before setText.
        phoneText.addTextChangedListener(new PhoneTextWatcher(ApiUrls.phoneMaskFormat));
        if (profileData.getTheme().length() > 10) {
            phoneText.setText(profileData.getTheme().substring(profileData.getTheme().length() - 10));
        }

        // The sort order is lowercased before it is compared with the landline key. A landline
        // gets a grey button with no click listener, and the error line is shown. Any other type
        // gets a clickable white-bordered button, and the error line is hidden but keeps its
        // space.
        if (AppConstants.landlineKey.equals(profileData.getSortOrder().toLowerCase())) {
            showInviteAction = false;

            inviteButton.setBackgroundResource(R.drawable.rounded_fill_grey);
            inviteButton.setPadding(40, 20, 40, 20);
            inviteButton.setTextSize(21);
            inviteButton.setTextColor(ContextCompat.getColor(activity, R.color.grey_dark_soft_profile));
            errorText.setVisibility(View.VISIBLE);

        } else {
            showInviteAction = true;
            inviteButton.setOnClickListener(this);

            inviteButton.setBackgroundResource(R.drawable.rounded_white_border_bg);
            inviteButton.setPadding(40, 20, 40, 20);
            inviteButton.setTextSize(21);
            inviteButton.setTextColor(ContextCompat.getColor(activity, R.color.white));
            errorText.setVisibility(View.INVISIBLE);
        }

        // Either spam score above zero marks the number as likely spam with a red border. Only
        // when both scores are zero or below is it shown as private with a yellow border. The
        // matching event is tracked each time the profile is filled.
        if ((profileData.getSpamScore() > 0) || profileData.getNomoroboSpamScore() > 0) {

            DialogUtils.trackEvent(hostActivity.getResources().getString(R.string.click_twillio_spam));

            messageText.setText(hostActivity.getResources().getString(R.string.msg_likely_spam));
            profileImage.setBorderColor(ContextCompat.getColor(hostActivity, R.color.profile_image_border_red));
        } else {
            DialogUtils.trackEvent(hostActivity.getResources().getString(R.string.click_twillio_private));

            messageText.setText(hostActivity.getResources().getString(R.string.msg_no_result_private_profile));
            profileImage.setBorderColor(ContextCompat.getColor(hostActivity, R.color.profile_image_border_yellow));
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_main, menu);

    }


    /**
     * Home pops this fragment when the host is LoginActivity and finishes any other host. The menu
     * action opens the shared options menu and routes the chosen row to the login or main handler
     * by host type; the cast expects any host other than LoginActivity to be a MainActivity. Both
     * cases still pass on to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            case android.R.id.home:
                if (hostActivity instanceof LoginActivity) {
                    ((LoginActivity) hostActivity).popFragment();
                } else {
                    hostActivity.finish();
                }

                break;

            case R.id.action_menu:

                DialogUtils.showMenu(hostActivity, this, new OptionSelectListener() {
                    @Override
                    public void onOptionSelected(int pos, String text) {
                        if (hostActivity instanceof LoginActivity)
                            DialogUtils.selectLoginItem((LoginActivity) hostActivity, pos, text);
                        else
                            DialogUtils.selectMainItem((MainActivity) hostActivity, pos, text);
                    }

                });

                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.textViewViewRequestLegitifi:
                // A user without a stored auth token counts as unregistered and is offered login.
                // Confirming navigates only when the host is LoginActivity; otherwise the dialog
                // just closes.
                if (user == null || user.getAuthToken() == null) {
                    DialogUtils.showRetryDialog(hostActivity, hostActivity.getResources().getString(R.string.to_register_msg), hostActivity.getResources().getString(R.string.btn_login_register), hostActivity.getResources().getString(R.string.btn_cancel), new ConfirmListener() {
                        @Override
                        public void onConfirm(DialogInterface dialog) {
                            dialog.dismiss();
                            if (hostActivity instanceof LoginActivity)
                                ((LoginActivity) hostActivity).replaceFragment(LoginFragment.class, false, null);
                        }

                        @Override
                        public void onCancel(DialogInterface dialog) {
                            dialog.dismiss();
                        }
                    }).show();

                } else if (isAdded()) {
                    // The isAdded check keeps the popup from opening after the fragment has left
                    // its activity.
                    showInviteMenu();

                }
                break;

            default:
                break;
        }
    }

    /**
     * Builds a five-row list (header, SMS, email, contacts, cancel) and shows it as a focusable
     * wrap-content popup anchored below dummyView.
     */
    private void showInviteMenu() {
        LayoutInflater inflater = (LayoutInflater) activity.getBaseContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View popupView = inflater.inflate(R.layout.new_custom_list_dialog, null);

        final ListView listView = (ListView) popupView.findViewById(R.id.list_view);

        ArrayList<String> slist = new ArrayList<String>();

        slist.add(hostActivity.getResources().getString(R.string.send_invite_by));
        slist.add(hostActivity.getResources().getString(R.string.by_text_message));

        slist.add(hostActivity.getResources().getString(R.string.by_text_email));
        slist.add(hostActivity.getResources().getString(R.string.by_text_contact));

        slist.add(hostActivity.getResources().getString(R.string.cancel_invite));


        listView.setAdapter(new DialogItemAdapter(slist, hostActivity, 4));


        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // first row is the header, last row cancels
                if (position == 0 || position == 4) {

                    if (position == 4) optionsPopup.dismiss();
                    return;
                }
                // Resets each visible row between the header and cancel to the normal colours
                // before the tapped row is highlighted, so only one row looks selected. Child
                // indexes count visible views, so they line up with list positions while all five
                // rows are on screen.
                for (int i = 1; i < parent.getChildCount() - 1; i++) {
                    LinearLayout layout = (LinearLayout) parent.getChildAt(i);
                    TextView textView = (TextView) layout.findViewById(R.id.txtView);
                    textView.setBackgroundColor(ContextCompat.getColor(hostActivity, R.color.dialog_white));
                    textView.setTextColor(ContextCompat.getColor(hostActivity, R.color.dialog_blue));
                }
                LinearLayout mLayout = (LinearLayout) view;
                TextView textView = (TextView) mLayout.findViewById(R.id.txtView);
                textView.setBackgroundColor(ContextCompat.getColor(hostActivity, R.color.dialog_blue));
                textView.setTextColor(ContextCompat.getColor(hostActivity, R.color.dialog_white));


                // SMS and email leave the popup open; only the contacts choice dismisses it before
                // the invite screen opens.
                if (position == 1) {

                    DialogUtils.trackEvent(hostActivity.getResources().getString(R.string.click_twillio_invite_sms));

                    AppUtils.shareInviteBySms(hostActivity, "", user.getPromoCode(), user.getNickname());

                } else if (position == 2) {

                    DialogUtils.trackEvent(hostActivity.getResources().getString(R.string.click_twillio_invite_email));

                    AppUtils.shareInviteByEmail(hostActivity, "", user.getPromoCode(), user.getNickname(), user.getEmail(), user.getLastName());


                } else if (position == 3) {

                    DialogUtils.trackEvent(hostActivity.getResources().getString(R.string.click_twillio_invite_contact));

                    optionsPopup.dismiss();

                    openInviteScreen();
                }
            }
        });


        optionsPopup = new PopupWindow(
                popupView,
                -2, -2, true);
        optionsPopup.setOutsideTouchable(true);
        optionsPopup.setTouchable(true);
        // A background drawable is set so that touches outside the popup can dismiss it.
        optionsPopup.setBackgroundDrawable(new BitmapDrawable());
        optionsPopup.showAsDropDown(dummyView);
        optionsPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
            }
        });

        // Focus is set after the popup is shown, and update applies the change to the popup
        // already on screen.
        optionsPopup.setFocusable(true);
        optionsPopup.update();


    }

    @Override
    public void onResume() {
        super.onResume();
        // Returning to the screen, for example after a share app closes, dismisses any invite
        // popup left open.
        if (optionsPopup != null) optionsPopup.dismiss();
    }

    private void openInviteScreen() {
        // The invite screen opens when the promo code is null or non-empty; only an empty code
        // stops it. Inside MainActivity the fragment is swapped in place. From any other host,
        // MainActivity is started with the fragment class name and a bundle that asks for the
        // invite fragment rather than the ranking one.
        if (user.getPromoCode() == null || (!TextUtils.isEmpty(user.getPromoCode()))) {
            if (hostActivity instanceof MainActivity) {

                ((MainActivity) hostActivity).replaceFragment(InviteSingleFragment.class, true, null);

            } else {
                Bundle dataBundle = new Bundle();
                dataBundle.putBoolean("launch_ranking_Fragment", false);
                dataBundle.putBoolean("launch_invite_Fragment", true);

                Intent i = new Intent(activity, MainActivity.class);
                i.putExtra("launchFragment",
                        InviteSingleFragment.class.getName());
                i.putExtra(AppConstants.bundleKey, dataBundle);
                activity.startActivity(i);

            }
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (optionsPopup != null)
            optionsPopup.dismiss();

        // The popup is dismissed first so it does not outlive its anchor. The root view is then
        // recycled and the references cleared before garbage collection is requested.
        DialogUtils.recycleView(rootView);
        progressDialog = null;
        rootView = null;
        System.gc();
        Runtime.getRuntime().gc();
    }

}
