/*
 * A screen that collects a mobile number, posts an invite for the stored user to the server, and
 * on success hands the number to SMS sharing. onCreate loads the user and onCreateView builds the
 * progress dialog and binds the input and button. A continue click runs validateInputs and then
 * sendMobileInvite, which queues a POST request. Its error listener offers a retry that re-enters
 * sendMobileInvite, and its parser turns the reply into a status Option that onParsed acts on.
 * onDestroyView drops the view and dialog, so the request callbacks check progressDialog for null.
 */
package com.talvirex.takenmate.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.talvirex.takenmate.LoginActivity;
import com.talvirex.takenmate.MainActivity;
import com.talvirex.takenmate.TakenMate;
import com.talvirex.takenmate.constants.ApiUrls;
import com.talvirex.takenmate.constants.FontStyle;
import com.talvirex.takenmate.listeners.ConfirmListener;
import com.talvirex.takenmate.menu.OptionSelectListener;
import com.talvirex.takenmate.modules.Option;
import com.talvirex.takenmate.modules.ResultHolder;
import com.talvirex.takenmate.modules.User;
import com.talvirex.takenmate.utils.ApiRequest;
import com.talvirex.takenmate.utils.AppPrefs;
import com.talvirex.takenmate.utils.AppUtils;
import com.talvirex.takenmate.utils.DialogUtils;
import com.talvirex.takenmate.utils.RequestBodies;
import com.talvirex.takenmate.utils.text.PhoneTextWatcher;
import com.takenmatellc.takenmate.R;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fields are shared between the lifecycle methods and the anonymous request callbacks, which read
 * them when a response arrives rather than when the request was built.
 */
public class MobileInviteFragment extends ActionBarFragment implements View.OnClickListener {

    Activity hostActivity;
    View rootView;
    Button continueButton;
    EditText mobileInput;
    /**
     * Read once in onCreate and not refreshed; while it is null or has no auth token, a valid
     * number still sends nothing.
     */
    User user;
    /**
     * One dialog per view; onDestroyView sets it to null, so every show and dismiss checks for
     * null first.
     */
    Dialog progressDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        hostActivity = getActivity();
        user = AppPrefs.getUser();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_mobile_invite_fragment, container, false);
        configureActionBarFlat("", R.drawable.action_header_icon,
                true, true, true);
        // The please-wait dialog is built before the views are bound, so it exists before any
        // click can send a request.
        progressDialog = DialogUtils.createProgressDialog(hostActivity, "", hostActivity.getResources().getString(R.string.alert_please_wait), false);
        // Views are bound only while a host exists and the fragment is attached; otherwise
        // mobileInput and continueButton stay null.
        if (hostActivity != null && isAdded()) {
            bindViews(rootView);
        }
        return rootView;
    }

    private void bindViews(View rootView) {
        mobileInput = (EditText) rootView.findViewById(R.id.editTextMobile);
        // Formats the number with the app's phone mask as it is typed.
        mobileInput.addTextChangedListener(new PhoneTextWatcher(ApiUrls.phoneMaskFormat));
        // mutate() gives this field its own copy of the background drawable, so the white tint
        // does not spread to other views sharing the same drawable resource.
        mobileInput.getBackground().mutate().setColorFilter(ContextCompat.getColor(hostActivity, R.color.white), PorterDuff.Mode.SRC_ATOP);
        continueButton = (Button) rootView.findViewById(R.id.btn_continue);
        continueButton.setOnClickListener(this);
        DialogUtils.applyFont(hostActivity, mobileInput, FontStyle.ANDES_REGULAR);
    }

    /**
     * Both checks use the trimmed text, which must be at least 10 characters and pass isFullPhone;
     * for example "555-1234" (8 characters) fails the first check.
     */
    private boolean validateInputs() {
        // The number must be longer than 9 characters and pass the phone format check
        if (mobileInput.getText().toString().trim().length() > 9
                && DialogUtils.isFullPhone((CharSequence) mobileInput.getText().toString().trim())) {
            return true;
        } else {
            // On failure the prompt dialog is shown here, so callers only need the returned false.
            DialogUtils.showOkDialog((Context) hostActivity, hostActivity.getResources().getString(R.string.text_register_mobile));
            return false;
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

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Home finishes the whole host activity; the action_menu check and the call to super still
        // run afterwards.
        if(id == android.R.id.home){
            hostActivity.finish();
        }
        if (id == R.id.action_menu) {
            // Picked options go to the login or main menu handler; any host that is not a
            // LoginActivity is cast to MainActivity.
            DialogUtils.showMenu(hostActivity, this, new OptionSelectListener() {
                @Override
                public void onOptionSelected(int position, String optionName) {
                    if (hostActivity instanceof LoginActivity) {
                        DialogUtils.selectLoginItem((LoginActivity) hostActivity, position, optionName);
                    } else {
                        DialogUtils.selectMainItem((MainActivity) hostActivity, position, optionName);
                    }
                }
            });
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_continue:
                // Sending needs both a valid number and a stored user with an auth token.
                if (validateInputs()) {
                    if (user != null && user.getAuthToken() != null) {
                        try {
                            // The user id is passed as the first argument and the number as
                            // displayed, untrimmed.
                            sendMobileInvite(user.getUserId(), mobileInput.getText().toString());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
                break;
            default:
                break;
        }
    }

    private void sendMobileInvite(final String access_token, final String toUser) throws JSONException {
        // A null id sends nothing and shows no progress dialog.
        if (access_token != null) {
            if (progressDialog != null && !progressDialog.isShowing()) {
                progressDialog.show();
            }
            DialogUtils.logDebug("Request API", ApiUrls.inviteUserUrl);
            // The body is built once for the log and again for the request, so both come from the
            // same arguments.
            DialogUtils.logDebug("Request Data", RequestBodies.buildInviteBody(access_token, toUser, null).toString());
            // A POST to the invite URL; the anonymous subclass below supplies the session headers.
            ApiRequest getInviteeRequest = new ApiRequest(Request.Method.POST,
                    ApiUrls.inviteUserUrl,
                    RequestBodies.buildInviteBody(access_token, toUser, null),
                    null,
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // The dialog is dismissed only while the activity is not finishing and
                            // the view has not been destroyed.
                            if (!activity.isFinishing() && progressDialog != null && progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }
                            // Confirm repeats the same user checks as onClick and re-reads the
                            // input, so a number edited between attempts is the one resent.
                            DialogUtils.showRetryDialog(hostActivity, DialogUtils.getErrorMessage(error),
                                    hostActivity.getResources().getString(R.string.btn_retry),
                                    hostActivity.getResources().getString(R.string.btn_cancel),
                                    new ConfirmListener() {
                                        @Override
                                        public void onConfirm(DialogInterface dialog) {
                                            dialog.dismiss();
                                            if (user != null && user.getAuthToken() != null) {
                                                try {
                                                    sendMobileInvite(user.getUserId(), mobileInput.getText().toString());
                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        }

                                        @Override
                                        public void onCancel(DialogInterface dialog) {
                                            dialog.dismiss();
                                        }
                                    }).show();
                        }
                    },
                    new com.talvirex.takenmate.listeners.ResponseParser() {

                        @Override
                        public ResultHolder parseResponse(JSONObject jsonObj) {
                            ResultHolder holder = new ResultHolder();
                            // Only the status Option is kept from the reply; the full JSON is just
                            // logged.
                            holder.setOption(com.talvirex.takenmate.utils.ResponseParser.parseStatus(jsonObj));
                            DialogUtils.logDebug("ParseObject", "jsonObj = " + jsonObj.toString());
                            return holder;
                        }

                        @Override
                        public void onParsed(ResultHolder result) {
                            // Dismissing first closes the dialog on every outcome, including a
                            // null result.
                            if (progressDialog != null && progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }
                            if (result == null) {
                                DialogUtils.logError(getClass().getName(),
                                        "got Null argument in getResultOnUI Method");
                            } else {
                                Option status = result.getOption();
                                // An enabled status means success: the invite goes out by SMS with
                                // the typed number and the user's promo code and nickname.
                                if (status.isEnabled()) {
                                    DialogUtils.logDebug("ParseObject", "result.isSuccess() = " + status.isEnabled());
                                    AppUtils.shareInviteBySms(hostActivity,mobileInput.getText().toString(),user.getPromoCode(),user.getNickname());
                                } else {
                                    // When handleApiStatus returns true, the status's second value
                                    // is shown as the message.
                                    if(DialogUtils.handleApiStatus(hostActivity, status))
                                        DialogUtils.showOkDialog((Context) hostActivity, status.getSecond());
                                }
                            }
                        }
                    }) {
                @Override
                public Map<String, String> getHeaders() {
                    // Volley calls getHeaders when it runs the request, so each attempt, including
                    // retries, carries the session headers current at that time.
                    return RequestBodies.getSessionHeaders();
                }
            };

            // The request runs asynchronously on the app-wide queue, so its callbacks may arrive
            // after onDestroyView has cleared the view fields.
            TakenMate.getInstance().addToRequestQueue(getInviteeRequest, ApiUrls.inviteUserUrl);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The view tree is recycled before the references to it are dropped.
        DialogUtils.recycleView(rootView);
        progressDialog = null;
        rootView = null;
        System.gc();
        Runtime.getRuntime().gc();
    }

}
