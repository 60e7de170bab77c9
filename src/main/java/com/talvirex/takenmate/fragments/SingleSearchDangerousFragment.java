/*
 * Shows one search result for a record read from the arguments under criminalRecordKey: the name,
 * the app score, and either the profile picture view or a remotely loaded image in a circle view.
 * onCreateView binds the views, shows a one-time help overlay when a stored user exists, then
 * reads the record and fills the views. The invite row is visible only to a logged-in user and
 * leads through showPhoneNumberDialog into requestSearch, which POSTs an invite and on success
 * shares it by SMS. The continue text returns to login or finishes the host. The user field is
 * read once in onCreateView and used by the click handlers, the request callbacks and the request
 * headers.
 */
package com.talvirex.takenmate.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.nostra13.universalimageloader.core.ImageLoader;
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
import com.talvirex.takenmate.utils.ApiRequest;
import com.talvirex.takenmate.utils.AppPrefs;
import com.talvirex.takenmate.utils.AppUtils;
import com.talvirex.takenmate.utils.DialogUtils;
import com.talvirex.takenmate.utils.OverlayPrefs;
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

public class SingleSearchDangerousFragment extends ActionBarFragment implements View.OnClickListener {

    /**
     * Fragment arguments; they must hold a UserRecord under AppConstants.criminalRecordKey,
     * because bindUserData uses the record with no null check.
     */
    Bundle arguments;
    Activity activity;
    User user;
    LinearLayout inviteLayout;
    TextView userNameText, continueText;
    CircleImageView circleImage;
    /**
     * Universal Image Loader singleton, taken in onCreateView and used only for the record's
     * remote picture.
     */
    ImageLoader imageLoader;
    ProgressBar progressBar;
    View rootView;
    Dialog progressDialog;
    UserRecord userRecord;
    ProfileRoundedPictureView userPicture;
    /**
     * True once the record's border colour string parses.
     */
    boolean  borderColorValid = false;
    boolean skipProfileFetch = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_single_search_dangerous, container,
                false);

        activity = getActivity();

        // Sets a default action bar; it is configured again with the first flag true when the
        // stored user has an auth token.
        configureActionBarFlat("", R.drawable.action_header_icon, false, true, false);
        progressDialog = DialogUtils.createProgressDialog(activity, "", activity.getResources().getString(R.string.alert_please_wait), false);

        arguments = getArguments();

        // Everything below runs only while the fragment is attached; otherwise the layout is
        // returned with its view fields still null.
        if (activity != null && isAdded()) {
            user = AppPrefs.getUser();
            imageLoader = ImageLoader.getInstance();

            if(user != null && user.getAuthToken() != null)
            {
                configureActionBarFlat("", R.drawable.action_header_icon, true, true, false);
            }

            bindViews(rootView);

            // The flag is saved before the overlay is shown, so the overlay appears at most once
            // even if it is closed at once. It needs a stored user, but not an auth token.
            if(user != null && !OverlayPrefs.getBoolean("preff_overlay_single_dan"))
            {
                //from next time onwards the flag will be true and this snippet will not be executed again
                OverlayPrefs.saveBoolean("preff_overlay_single_dan",true);
                showOverlay(activity, R.drawable.overlay_dangrous_single_sceen);
            }

            // The record is read after the overlay call but before bindUserData, which depends on
            // it.
            userRecord = (UserRecord) arguments.getParcelable(AppConstants.criminalRecordKey);
            if(arguments.containsKey("intent_not_to_fetch_profile"))
            {
                skipProfileFetch = arguments.getBoolean("intent_not_to_fetch_profile");
            }
            bindUserData();

        }
        return rootView;
    }

    /**
     * Builds a full-screen dialog with no title and a transparent background, and loads the given
     * drawable into it with Glide, showing the placeholder drawable until it is ready. The dialog
     * closes from the cross button, from a touch outside it, or from any touch on its main layout.
     */
    public void showOverlay(Context context, int overLayImageResource)
    {
        final Dialog dialog = new Dialog(context,android.R.style.Theme_NoTitleBar);
        dialog.setCanceledOnTouchOutside(true);
        // getWindow can return null, so the transparent background is applied only when a window
        // exists.
        if(dialog.getWindow() != null)
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.setContentView(R.layout.dialog_layer);
        RelativeLayout mainLayout = (RelativeLayout)dialog.findViewById(R.id.layoutHelpLayer);
        ImageView imageViewLayer = (ImageView) dialog.findViewById(R.id.image_view);
        // Glide.with(this) ties the image load to this fragment's lifecycle.
        Glide.with(this).load(Integer.valueOf(overLayImageResource)).placeholder(context.getResources().getDrawable(R.drawable.placeholder)).into(imageViewLayer);
        (dialog.findViewById(R.id.image_view_cross)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                dialog.dismiss();
            }
        });

        // Any touch on the layout closes the overlay; returning false leaves the event unconsumed.
        mainLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                dialog.dismiss();
                return false;
            }
        });
        dialog.show();
    }
    /**
     * Finds each view in the inflated layout and makes this fragment the click listener for the
     * circle image, the continue text and the invite row.
     */
    private void bindViews(View view) {
        circleImage = (CircleImageView) view.findViewById(R.id.img_complicated);
        userPicture = (ProfileRoundedPictureView) view.findViewById(R.id.img_user);
        (circleImage).setOnClickListener(this);
        progressBar = (ProgressBar) view.findViewById(R.id.progressbar);
        continueText = (TextView)view.findViewById(R.id.textViewViewContinue);
        continueText.setOnClickListener(this);
        inviteLayout = (LinearLayout) view.findViewById(R.id.linearInviteToJoin);
        inviteLayout.setOnClickListener(this);
        userNameText = (TextView)view.findViewById(R.id.textViewUserName);
    }

    private void bindUserData() {

        // The invite row appears only for a stored user with an auth token; onClick still checks
        // the token again.
        if(user != null && user.getAuthToken()!= null)
                inviteLayout.setVisibility(View.VISIBLE);
        else
            inviteLayout.setVisibility(View.GONE);

        // A valid colour goes to both views with width 10. If parseColor throws, it throws on the
        // first call, so neither view changes and borderColorValid stays false.
        if (userRecord.getBorderColor() != null) {
            try {
                circleImage.setBorderColor(Color.parseColor(userRecord.getBorderColor()));
                circleImage.setBorderWidth(10);
                userPicture.setImageBorderColorAndWidth(Color.parseColor(userRecord.getBorderColor()),10);
                borderColorValid = true;
            }
            catch (Exception e)
            {
                borderColorValid = false;
            }
        }
        userNameText.setText(userRecord.getName());
        progressBar.setProgress(userRecord.getAppScore());
        // A record with a profile takes priority. In both branches a fixed colour, black here and
        // red below, replaces the border colour parsed above. If neither condition holds, both
        // views keep the visibility set in the layout.
        if(userRecord.hasProfile()){
            circleImage.setVisibility(View.GONE);
            userPicture.setVisibility(View.VISIBLE);
            userPicture.setImageBorderColorAndWidth(ContextCompat.getColor(activity, R.color.profile_image_border_black),10);
            // The id passed is the record's getCountry value.
            userPicture.setProfileId(userRecord.getCountry());

        }else if(userRecord.hasImage() && userRecord.getProfilePic() != null){
            userPicture.setVisibility(View.GONE);
            circleImage.setVisibility(View.VISIBLE);
            circleImage.setBorderColor(ContextCompat.getColor(activity, R.color.profile_image_border_red));
            circleImage.setBorderWidth(10);
            // The remote picture loads into the circle view with the placeholder display options.
            imageLoader.displayImage(userRecord.getProfilePic(), circleImage, DialogUtils.placeholderImageOptions());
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
     * Home replaces the screen with LoginFragment under LoginActivity and otherwise finishes the
     * host. The menu action sends the selection to the login handler, or casts any other host to
     * MainActivity.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();
        switch (id) {

            case android.R.id.home:
                if(activity instanceof LoginActivity)
                    ((LoginActivity) activity).replaceFragment(LoginFragment.class, false,null);
                else
                    activity.finish();

                break;
            case R.id.action_menu:
                DialogUtils.showMenu(activity,SingleSearchDangerousFragment.this, new OptionSelectListener() {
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
        return super.onOptionsItemSelected(item);
    }

    /**
     * The invite row shows a register prompt when there is no auth token, and the number dialog
     * otherwise. Continue acts like the home button, replacing with LoginFragment under
     * LoginActivity or finishing the host.
     */
    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.linearInviteToJoin:
                //User profile may be null or user may not be logged in(and Register)
                if (user == null || user.getAuthToken() == null) {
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
            case R.id.textViewViewContinue:
                if (activity instanceof LoginActivity)
                    ((LoginActivity) activity).replaceFragment(LoginFragment.class, false, null);
                else
                    activity.finish();
                break;
        }
    }

    /**
     * Opens the invite dialog. An entry must be longer than 9 characters, so 10 characters pass
     * and 9 get a toast. A missing user or user id is only logged, and the dialog closes on every
     * path.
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
     * Sends the invite for the given user id and mobile number; a null id sends nothing. The
     * progress dialog is shown until either the error callback or the parsed response closes it.
     */
    private void requestSearch(String fbIdTo, final String mobileNo) throws JSONException {

        if (fbIdTo != null) {

            if (progressDialog != null && !progressDialog.isShowing()) {
                progressDialog.show();
            }


            DialogUtils.logDebug("Request API", ApiUrls.inviteUserUrl);
            DialogUtils.logDebug("Request Data", RequestBodies.buildInviteBody(fbIdTo, mobileNo, null).toString());

            // Call invite api

            ApiRequest request = new ApiRequest(Request.Method.POST, ApiUrls.inviteUserUrl, RequestBodies.buildInviteBody(fbIdTo, mobileNo, null), null, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {

                    // The spinner is dismissed only while the activity is not finishing.
                    if (!activity.isFinishing() && progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }

                    DialogUtils.showRetryDialog(activity, DialogUtils.getErrorMessage(volleyError), activity.getResources().getString(R.string.btn_retry), activity.getResources().getString(R.string.btn_cancel),
                            new ConfirmListener() {
                                @Override
                                public void onConfirm(DialogInterface dialogInterface) {

                                    dialogInterface.dismiss();
                                    // Retry reopens the number dialog rather than resending the
                                    // same request.
                                    showPhoneNumberDialog();
                                }

                                @Override
                                public void onCancel(DialogInterface dialogInterface) {
                                    dialogInterface.dismiss();
                                }
                            }).show();
                }
            }, new ResponseParser() {
                // Wraps the status parsed from the response JSON in a ResultHolder for onParsed.
                @Override
                public ResultHolder parseResponse(JSONObject jsonObject) {

                    ResultHolder resultHolder = new ResultHolder();
                    resultHolder.setOption(com.talvirex.takenmate.utils.ResponseParser.parseStatus(jsonObject));
                    DialogUtils.logDebug("ParseObject", "jsonObj = " + jsonObject.toString());
                    return resultHolder;
                }

                @Override
                public void onParsed(ResultHolder resultHolder) {

                    if (!activity.isFinishing() && progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }

                    if (resultHolder == null) {
                        DialogUtils.logError(getClass().getName(), "got Null argument in getResultOnUI Method");
                        return;
                    }

                    Option result = resultHolder.getOption();

                    // An enabled option opens SMS sharing to the entered number with the user's
                    // promo code and nickname. Otherwise the option's second value is toasted only
                    // when handleApiStatus returns true.
                    if (result.isEnabled()) {
                        DialogUtils.logDebug("ParseObject", "result.isSuccess() = " + result.isEnabled());
                        AppUtils.shareInviteBySms(activity, mobileNo, user.getPromoCode(), user.getNickname());
                    } else {
                        if (DialogUtils.handleApiStatus(activity, result)) {
                            DialogUtils.showToast((Context) activity, result.getSecond());

                        }
                    }
                }
            }) {
                // Headers are chosen at send time: session headers while the user has an auth
                // token, static headers otherwise.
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


    /**
     * Recycles the view tree and clears the dialog and root references, so later callbacks skip
     * the dialog through their null checks. Both gc calls only request a collection.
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
