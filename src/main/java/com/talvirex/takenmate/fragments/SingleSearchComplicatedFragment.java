/*
 * Shows one search result whose record comes from the fragment arguments: the name, the
 * relationship status, a minor notice, the app score, and either a private placeholder logo or the
 * profile picture, chosen by isShowMeTakenmate. onCreateView reads the stored user and the
 * arguments, then calls bindViews before bindUserData, because bindUserData writes into the views
 * that bindViews finds. Taps go through onClick. For a signed-in user, the invite row opens
 * showPhoneNumberDialog, which passes the number to requestSearch to POST an invite and, on
 * success, share it by SMS. The search-again text and the picture either go back or open the
 * profile pager through openSearchFragment. The user field is reloaded in onStart and read by the
 * click handlers, the request callbacks and the request headers.
 */
package com.talvirex.takenmate.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.talvirex.takenmate.LoginActivity;
import com.talvirex.takenmate.MainActivity;
import com.talvirex.takenmate.TakenMate;
import com.talvirex.takenmate.constants.ApiUrls;
import com.talvirex.takenmate.constants.AppConstants;
import com.talvirex.takenmate.listeners.ConfirmListener;
import com.talvirex.takenmate.listeners.DialogInputListener;
import com.talvirex.takenmate.listeners.ResponseParser;
import com.talvirex.takenmate.menu.OptionSelectListener;
import com.talvirex.takenmate.modules.Option;
import com.talvirex.takenmate.modules.ResultHolder;
import com.talvirex.takenmate.modules.User;
import com.talvirex.takenmate.modules.UserRecord;
import com.talvirex.takenmate.profile.ProfilePagerFragment;
import com.talvirex.takenmate.utils.ApiRequest;
import com.talvirex.takenmate.utils.AppPrefs;
import com.talvirex.takenmate.utils.AppUtils;
import com.talvirex.takenmate.utils.DialogUtils;
import com.talvirex.takenmate.utils.RequestBodies;
import com.talvirex.takenmate.widget.CircleImageView;
import com.talvirex.takenmate.widget.ProfileRoundedPictureView;
import com.takenmatellc.takenmate.R;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * show Search Results to the user
 */

public class SingleSearchComplicatedFragment extends ActionBarFragment implements View.OnClickListener {

    /**
     * Fragment arguments; they must hold a UserRecord under AppConstants.userRecordKey, because
     * bindUserData dereferences the record with no null check.
     */
    Bundle arguments;
    Activity activity;
    /**
     * Stored user from AppPrefs; null, or a null auth token, is treated as not logged in by every
     * click path. It is read again in onStart so a login done elsewhere is seen when the fragment
     * returns.
     */
    User user;
    TextView minorText;
    TextView messageText, searchAgainText, userNameText;
    LinearLayout inviteLayout;
    ProgressBar progressBar;
    View rootView;
    CircleImageView logoImage;
    Dialog progressDialog;
    ProfileRoundedPictureView profilePicture;
    UserRecord userRecord;
    boolean shouldLoginOnRegister = true;
    /**
     * Becomes true once the record's border colour string parses; the later branches apply the
     * default yellow border only while it is still false.
     */
    boolean  borderColorValid = false;
    /**
     * Copied from the "intent_not_to_fetch_profile" argument and defaults to false;
     * openSearchFragment forwards it only when true.
     */
    boolean skipProfileFetch = false;
             @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_single_search_complicated, container,
                false);

        activity = getActivity();

        // Sets a default action bar first; it is configured again with the first flag set to true
        // once a stored user with an auth token is found.
        configureActionBarFlat("", R.drawable.action_header_icon, false, true, true);

        // Built once here, shown by requestSearch and dismissed by its callbacks; onDestroyView
        // sets it to null, and the callbacks' null checks then skip it.
        progressDialog = DialogUtils.createProgressDialog(activity, "", activity.getResources().getString(R.string.alert_please_wait), false);
        arguments = getArguments();
        // Views are bound and filled only while the fragment is attached; otherwise the inflated
        // layout is returned with all view fields still null.
        if (activity != null && isAdded()) {

            user = AppPrefs.getUser();
            if(user != null && user.getAuthToken() != null)
            {
                configureActionBarFlat("", R.drawable.action_header_icon, true, true, true);
            }

            // The record must be read before bindUserData runs; skipProfileFetch keeps false when
            // the key is absent.
            userRecord = (UserRecord) arguments.getParcelable(AppConstants.userRecordKey);
            if(arguments.containsKey("intent_not_to_fetch_profile"))
            {
                skipProfileFetch = arguments.getBoolean("intent_not_to_fetch_profile");
            }
            bindViews(rootView);
            bindUserData();
        }
        return rootView;
    }

    /**
     * Finds each view in the inflated layout and makes this fragment the click listener for the
     * search-again text and the invite row; the profile picture only gets a listener later, in
     * bindUserData, when the record may be shown.
     */
    private void bindViews(View view) {

        minorText = (TextView) view.findViewById(R.id.txtMinor);
        messageText = (TextView) view.findViewById(R.id.txt_msg_large);
        userNameText = (TextView) view.findViewById(R.id.textViewUserName);
        searchAgainText = ((TextView) view.findViewById(R.id.textViewViewSearchAgain));
        searchAgainText.setOnClickListener(this);
        logoImage = (CircleImageView) view.findViewById(R.id.img_logo);
        profilePicture = (ProfileRoundedPictureView) view.findViewById(R.id.img_complicated);
        inviteLayout = (LinearLayout) view.findViewById(R.id.linearInviteToJoin);
        inviteLayout.setOnClickListener(this);
        progressBar = (ProgressBar) view.findViewById(R.id.progressbar);

    }

    private void bindUserData() {

        // Color.parseColor throws on a string it cannot read, such as "light red". The catch then
        // leaves borderColorValid false so the yellow default is used below, while a value like
        // "#FF0000" gives a red border and sets the flag. The width of 10 is set either way.
        if (userRecord.getBorderColor() != null) {
            try {
                profilePicture.setImageBorderColorAndWidth(Color.parseColor(userRecord.getBorderColor()),10);
                borderColorValid = true;
            }
            catch (Exception e)
            {
                borderColorValid = false;
            }
            profilePicture.setBorderWidth(10);
        }

        userNameText.setText(userRecord.getName());
        // The status is compared case-insensitively with AppConstants.statusComplicated, so
        // "COMPLICATED" and "complicated" both show the localized its_complicated text; any other
        // status is shown as it comes.
        if(userRecord.getRelationshipStatus() != null && userRecord.getRelationshipStatus().toLowerCase().equals(AppConstants.statusComplicated.toLowerCase()))
        {
            messageText.setText(activity.getResources().getString(R.string.its_complicated));
        }
        else
        {
            messageText.setText(userRecord.getRelationshipStatus());
        }


            // The picture is only clickable when the record allows showing it; a private record
            // leaves taps on it unhandled.
            if(userRecord.isShowMeTakenmate()){
                profilePicture.setOnClickListener(this);
            }

            minorText.setVisibility(View.GONE);
            // This must come after the status text above, because a minor record replaces that
            // message with the minor notice and reveals the extra label that was hidden just
            // before.
            if (userRecord.isMinor()) {
                messageText.setText(activity.getResources().getString(R.string.text_minor));
                minorText.setVisibility(View.VISIBLE);
            }
            // Private record: the button reads "search again", the placeholder logo is shown and
            // the picture is made invisible but keeps its layout space.
            if(!userRecord.isShowMeTakenmate())
            {
                searchAgainText.setText(activity.getResources().getString(R.string.action_search_again));
                logoImage.setImageResource(R.drawable.ic_default_private);
                    // Only the next statement depends on this if; the width and visibility lines
                    // after it always run.
                    if(!borderColorValid)
                logoImage.setBorderColor(ContextCompat.getColor(activity, R.color.profile_image_border_yellow));
                logoImage.setBorderWidth(10);
                logoImage.setVisibility(View.VISIBLE);
                profilePicture.setVisibility(View.INVISIBLE);

            }
            else
            {
                searchAgainText.setText(activity.getResources().getString(R.string.action_continue));
                logoImage.setVisibility(View.INVISIBLE);
                profilePicture.setVisibility(View.VISIBLE);
                // Only the next statement depends on this if; a parsed record colour stays,
                // otherwise yellow is applied.
                if(!borderColorValid)
                profilePicture.setImageBorderColorAndWidth(ContextCompat.getColor(activity, R.color.profile_image_border_yellow),10);
                // The id passed is the record's getCountry value, the same value
                // openSearchFragment sends as "intent_to_fb_id".
                profilePicture.setProfileId(userRecord.getCountry());
            }

        // The app score becomes the progress value; ProgressBar clamps it to the range from 0 to
        // its max.
        progressBar.setProgress(userRecord.getAppScore());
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
     * Home pops this fragment when it is hosted by LoginActivity and otherwise finishes the host.
     * The menu action shows the app menu and sends the chosen item to the login or main handler;
     * any host that is not a LoginActivity is cast to MainActivity.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();
        switch (id) {

            case android.R.id.home:
                if(activity instanceof LoginActivity)
                ((LoginActivity) activity).popFragment();
                else
                activity.finish();
                break;
            case R.id.action_menu:
                DialogUtils.showMenu(activity, SingleSearchComplicatedFragment.this, new OptionSelectListener() {
                    @Override
                    public void onOptionSelected(int whichItem, String selectedOption) {

                        if (activity instanceof LoginActivity)
                            DialogUtils.selectLoginItem((LoginActivity) activity, whichItem, selectedOption);

                        else
                            DialogUtils.selectMainItem((MainActivity) activity, whichItem, selectedOption);
                    }
                });
                break;
        }
        // Always returns the superclass result, even for items handled above.
        return super.onOptionsItemSelected(item);
    }

    /**
     * The invite row requires a stored user with an auth token. Without one, a register prompt
     * appears whose confirm opens LoginFragment only under LoginActivity, and otherwise just
     * closes. The search-again text and the picture share one branch: a private record goes back,
     * and a visible one opens the profile pager once the user is logged in.
     */
    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.linearInviteToJoin:
                //User profile may be null or user may not be logged in(and Register)
                if (user == null || user.getAuthToken() == null) {
                    shouldLoginOnRegister = false;
                    DialogUtils.showRetryDialog(activity,activity.getResources().getString(R.string.to_register_msg), activity.getResources().getString(R.string.btn_login_register), activity.getResources().getString(R.string.btn_cancel),
                            new ConfirmListener() {
                                @Override
                                public void onConfirm(DialogInterface dialogInterface) {
                                    dialogInterface.dismiss();
                                    if (activity instanceof LoginActivity)
                                    ((LoginActivity) activity).replaceFragment(LoginFragment.class, false,null);
                                }

                                @Override
                                public void onCancel(DialogInterface dialogInterface) {
                                    dialogInterface.dismiss();
                                }
                            }).show();
                    return;
                }

                showPhoneNumberDialog();
                break;
            case R.id.textViewViewSearchAgain:
            case R.id.img_complicated:

                if(!userRecord.isShowMeTakenmate())
                {
                    if(activity instanceof LoginActivity)
                        ((LoginActivity) activity).popFragment();
                    else
                        activity.finish();
            }
                else {
                    // A user id that is blank after trimming, such as "  ", counts as not logged
                    // in, just like a missing id or token.
                    if (user == null || user.getUserId() == null || user.getUserId().trim().length() == 0 || user.getAuthToken() == null) {
                        shouldLoginOnRegister = true;
                        DialogUtils.showRetryDialog(activity,activity.getResources().getString(R.string.to_register_msg), activity.getResources().getString(R.string.btn_login_register), activity.getResources().getString(R.string.btn_cancel),
                                new ConfirmListener() {
                                    @Override
                                    public void onConfirm(DialogInterface dialogInterface) {
                                        dialogInterface.dismiss();
                                        if (activity instanceof LoginActivity)
                                            ((LoginActivity) activity).replaceFragment(LoginFragment.class, false,null);
                                    }

                                    @Override
                                    public void onCancel(DialogInterface dialogInterface) {
                                        dialogInterface.dismiss();
                                    }
                                }).show();
                    } else {
                        // Passes false, so the invite flag is never added to the pager's extras
                        // from here.
                        openSearchFragment(ProfilePagerFragment.class.getName(), false);
                    }
                }
            break;

        }
    }

    /**
     * Reloads the stored user each time the fragment starts, so a login completed in another
     * screen takes effect for later clicks.
     */
    @Override
    public void onStart() {
        super.onStart();
        user =   AppPrefs.getUser();
    }

    /**
     * The invite dialog accepts any entry longer than 9 characters: a 10-character entry is sent
     * and a 9-character one gets a toast. Content is not checked, only length. A missing user or
     * user id is only logged. The dialog is dismissed on every path.
     */
    private void showPhoneNumberDialog() {

        DialogUtils.showInviteUserDialog(activity, new DialogInputListener() {

                    @Override
                    public void onInput(DialogInterface dialogInterface, String inputedText) {

                        if (user != null && user.getUserId() != null) {


                            if (inputedText.length() > 9) {
                                try {
                                    requestSearch(user.getUserId(), inputedText);
                                } catch (JSONException e1) {
                                    e1.printStackTrace();
                                }
                            } else {
                                DialogUtils.hideKeyboard(activity);
                                DialogUtils.showToast((Context) activity, activity.getResources()
                                        .getString(R.string.msg_enter_proper_10_mobile_number));
                            }

                        } else {
                            DialogUtils.logDebug("Request API", "mUser = null");
                        }
                        dialogInterface.dismiss();
                    }
                }).show();
    }

    /**
     * Sends an invite to the given mobile number on behalf of the signed-in user.
     *
     * @param fbIdTo   the Facebook id of the signed-in user.
     * @param mobileNo the mobile number to invite.
     */
    private void requestSearch(String fbIdTo, final String mobileNo) throws JSONException {

        // A null id sends nothing and leaves the progress dialog hidden.
        if (fbIdTo != null) {

            // The isShowing guard keeps a second request from showing the dialog again while it is
            // already up.
            if (progressDialog != null && !progressDialog.isShowing()) {
                progressDialog.show();
            }


            // The invite body is built twice, once for the debug log and once for the request
            // itself.
            DialogUtils.logDebug("Request API", ApiUrls.inviteUserUrl);
            DialogUtils.logDebug("Request Data", RequestBodies.buildInviteBody(fbIdTo, mobileNo, null).toString());
            // Call invite api

            ApiRequest request = new ApiRequest(Request.Method.POST, ApiUrls.inviteUserUrl, RequestBodies.buildInviteBody(fbIdTo, mobileNo, null), null, new Response.ErrorListener() {
                // On a network or server error the spinner closes and a retry dialog appears;
                // retry reopens the number dialog, so the user enters the number again instead of
                // the same request being resent.
                @Override
                public void onErrorResponse(VolleyError volleyError) {

                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }

                    DialogUtils.showRetryDialog(activity, DialogUtils.getErrorMessage(volleyError), activity.getResources().getString(R.string.btn_retry), activity.getResources().getString(R.string.btn_cancel),
                            new ConfirmListener() {
                                @Override
                                public void onConfirm(DialogInterface dialogInterface) {

                                    dialogInterface.dismiss();
                                    showPhoneNumberDialog();
                                }

                                @Override
                                public void onCancel(DialogInterface dialogInterface) {
                                    dialogInterface.dismiss();
                                }
                            }).show();
                }
            }, new ResponseParser() {
                // Wraps the status parsed from the JSON response in a ResultHolder; onParsed
                // receives the holder afterwards and acts on it.
                @Override
                public ResultHolder parseResponse(JSONObject jsonObject) {

                    ResultHolder resultHolder = new ResultHolder();
                    resultHolder.setOption(com.talvirex.takenmate.utils.ResponseParser.parseStatus(jsonObject));
                    DialogUtils.logDebug("ParseObject", "jsonObj = " + jsonObject.toString());
                    return resultHolder;
                }

                @Override
                public void onParsed(ResultHolder resultHolder) {

                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }

                    // A null holder only logs an error; the spinner has already been dismissed
                    // above, so the screen is not left blocked.
                    if (resultHolder == null) {
                        DialogUtils.logError(getClass().getName(), "got Null argument in getResultOnUI Method");
                        return;
                    }

                    Option result = resultHolder.getOption();

                    // An enabled option counts as success: the invite message goes to the entered
                    // number, with the user's promo code and charity name.
                    if (result.isEnabled()) {
                        DialogUtils.logDebug("ParseObject", "result.isSuccess() = " + result.isEnabled());
                        AppUtils.shareInviteBySms(activity, mobileNo, user.getPromoCode(), user.getNickname());
                    } else {
                        // For a disabled option, handleApiStatus decides the handling; the
                        // option's second value is shown as a toast only when it returns true.
                        if (DialogUtils.handleApiStatus(activity, result)) {
                            DialogUtils.showToast((Context) activity, result.getSecond());

                        }
                    }
                }
            }) {
                // Headers are picked when the request is sent: session headers while the user has
                // an auth token, static headers otherwise.
                @Override
                public Map<String, String> getHeaders() {

                    if (user != null && user.getAuthToken() != null)
                        return RequestBodies.getSessionHeaders();
                    else
                        return RequestBodies.getStaticHeaders();

                }
            };


            // The request goes onto the app-wide Volley queue held by the TakenMate singleton.
            TakenMate.getInstance().addToRequestQueue(request, ApiUrls.registerCoupleProfileUrl);
        }
    }


    // Bundle message to MainActivity
    private void openSearchFragment(String fragment, boolean launchInvite) {


        // Inside MainActivity, ProfilePagerFragment is swapped in directly with a bundle that also
        // sets "intent_search_user". Any other host starts MainActivity with the same values as
        // extras plus the fragment name under "launchFragment". Both boolean flags are added only
        // when true, so their absence means false.
        if (activity instanceof MainActivity) {
            Bundle m = new Bundle();
            m.putString("intent_to_fb_id", userRecord.getCountry());
            if(skipProfileFetch)
            {
                m.putBoolean("intent_not_to_fetch_profile",skipProfileFetch);
            }

            if (launchInvite)
                m.putBoolean("launch_invite_Fragment", true);
            m.putBoolean("intent_search_user", true);

            ((MainActivity) activity).replaceFragment(ProfilePagerFragment.class, true, m);
        } else {
            Intent intent = new Intent(activity, MainActivity.class);
            intent.putExtra("launchFragment", fragment);
            intent.putExtra("intent_to_fb_id", userRecord.getCountry());
            if(skipProfileFetch)
            {
                intent.putExtra("intent_not_to_fetch_profile",skipProfileFetch);
            }
            if (launchInvite)
                intent.putExtra("launch_invite_Fragment", true);

            startActivity(intent);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Recycles the view tree and clears the dialog and root references, so callbacks that arrive
     * later skip the dialog through their null checks. Both gc calls only request a collection.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();

        DialogUtils.recycleView(rootView);
        progressDialog = null;
        rootView = null;
        System.gc();
        Runtime.getRuntime().gc();
    }
}
