/*
 * Drives an email sign-in screen: the user picks a dialing code or gets one detected for them,
 * enters an email, and a chain of POST requests moves from registration through a PIN dialog to
 * the final login. The dialing code comes from the SIM or the locale through a background task
 * when phone-state permission is granted. When it is denied, the code comes from an IP country
 * lookup, with "1" shown until that answers. Each request method shows the shared progressDialog,
 * builds an ApiRequest whose parser turns the JSON reply into a ResultHolder, dismisses the
 * progress dialog in both the error and success callbacks, and offers a retry dialog on network
 * errors. pendingDialog tracks the PIN dialog on screen so a newer one can replace it, and onStart
 * resumes an outside verification that was flagged in network preferences.
 */
package com.talvirex.takenmate.fragments;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.talvirex.takenmate.LoginActivity;
import com.talvirex.takenmate.MainActivity;
import com.talvirex.takenmate.SocialConnectActivity;
import com.talvirex.takenmate.TakenMate;
import com.talvirex.takenmate.adapters.CountryListAdapter;
import com.talvirex.takenmate.constants.ApiUrls;
import com.talvirex.takenmate.constants.FontStyle;
import com.talvirex.takenmate.listeners.ConfirmListener;
import com.talvirex.takenmate.listeners.ResponseParser;
import com.talvirex.takenmate.menu.DialogActionListener;
import com.talvirex.takenmate.menu.OptionSelectListener;
import com.talvirex.takenmate.modules.Address;
import com.talvirex.takenmate.modules.Option;
import com.talvirex.takenmate.modules.ResultHolder;
import com.talvirex.takenmate.modules.ServerInfo;
import com.talvirex.takenmate.modules.Session;
import com.talvirex.takenmate.modules.User;
import com.talvirex.takenmate.utils.ApiRequest;
import com.talvirex.takenmate.utils.AppPrefs;
import com.talvirex.takenmate.utils.AppUtils;
import com.talvirex.takenmate.utils.DialogHelper;
import com.talvirex.takenmate.utils.DialogUtils;
import com.talvirex.takenmate.utils.NetworkPrefs;
import com.talvirex.takenmate.utils.RequestBodies;
import com.takenmatellc.takenmate.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements View.OnClickListener so that one switch in onClick handles the country-picker toggle,
 * the continue button and the forgot-password link, all registered in bindViews.
 */
public class EmailLoginFragment extends ActionBarFragment implements View.OnClickListener {

    Activity mActivity;
    View rootView;
    Dialog progressDialog;
    LinearLayout enterCountryLayout;
    LinearLayout countryLayout;
    /**
     * Holds the PIN dialog currently shown, so that showVerificationDialog,
     * checkLegitIdVerification and onDestroyView can dismiss it before a replacement appears or
     * the view goes away.
     */
    Dialog pendingDialog;
    RecyclerView countryRecycler;
    /**
     * After requestEmailLogin this holds the field text with a leading "+". After a successful IP
     * lookup it holds the bare numeric dialing code as text.
     */
    String countryCode = "";
    /**
     * Written by selectCountry (the entry's name), by detectCountryCode (an uppercased ISO code)
     * and by the IP lookup parser; requestGeoCountryCode reads it to decide whether to fill the
     * field.
     */
    String countryIso = "";
    ImageLoader imageLoader;
    CountryListAdapter countryAdapter;
    /**
     * Never null once loadCountryList has run, because a failed or missing parse is replaced with
     * an empty list; CountryCodeTask and the adapter both iterate it.
     */
    List<ServerInfo> countryList;
    EditText emailField;
    EditText mobileCodeField;
    Button continueButton;
    TextView forgotPasswordText;
    /**
     * Cached signed-in user. Each request's getHeaders picks session headers only when this has an
     * auth token, and a successful login reloads it from AppPrefs.
     */
    User user;
    ImageView countryImage;
    Button selectCountryButton;
    /**
     * First PIN typed in the "set_password" step, kept until the "confirm_password" step compares
     * the second entry against it.
     */
    private String pendingPasscode;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Captured once here so that later network callbacks and dialogs have a context;
        // onCreateView checks it before binding anything.
        mActivity = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_email_login, container, false);
        configureActionBarFlat("", R.drawable.action_header_icon, false, false, true);
        imageLoader = ImageLoader.getInstance();
        // Created before the attachment guard so that every request method can show it; it stays
        // set until onDestroyView nulls it.
        progressDialog = DialogUtils.createProgressDialog(mActivity, "", getResources().getString(R.string.alert_please_wait), false);
        // Binding, list loading and the permission request only run while the fragment is attached
        // and has an activity.
        if (mActivity != null && isAdded()) {
            user = AppPrefs.getUser();
            bindViews(rootView);
            // Must run before requestPhonePermission, because a granted permission starts
            // CountryCodeTask, whose onPostExecute walks countryList.
            loadCountryList();
            requestPhonePermission();
        }
        return rootView;
    }

    private void bindViews(View rootView) {
        mobileCodeField = (EditText) rootView.findViewById(R.id.editTextMobileCode);
        countryRecycler = (RecyclerView) rootView.findViewById(R.id.recyclerViewCountryCode);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(mActivity);
        countryRecycler.setLayoutManager(mLayoutManager);
        countryRecycler.setItemAnimator(new DefaultItemAnimator());
        countryLayout = (LinearLayout) rootView.findViewById(R.id.linearSelectCountry);
        enterCountryLayout = (LinearLayout) rootView.findViewById(R.id.linearEnterCountry);
        enterCountryLayout.setOnClickListener(this);
        countryImage = (ImageView) rootView.findViewById(R.id.imageCountry);
        selectCountryButton = (Button) rootView.findViewById(R.id.btnSelectCountryCode);
        selectCountryButton.setOnClickListener(this);
        // mutate() gives this field its own drawable state, so the white tint does not spread to
        // other views that share the same background resource.
        mobileCodeField.getBackground().mutate().setColorFilter(ContextCompat.getColor(mActivity, R.color.white), PorterDuff.Mode.SRC_ATOP);
        DialogUtils.applyFont(mActivity, mobileCodeField, FontStyle.ANDES_REGULAR);

        emailField = (EditText) rootView.findViewById(R.id.editTextEmail);
        continueButton = (Button) rootView.findViewById(R.id.btnContinue);
        forgotPasswordText = (TextView) rootView.findViewById(R.id.txtForgotPassword);
        // ORs the underline flag into the existing paint flags, so other flags such as
        // anti-aliasing are kept.
        forgotPasswordText.setPaintFlags(forgotPasswordText.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        forgotPasswordText.setOnClickListener(this);
        continueButton.setOnClickListener(this);
        emailField.getBackground().mutate().setColorFilter(ContextCompat.getColor(mActivity, R.color.white), PorterDuff.Mode.SRC_ATOP);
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
        // Only the overflow menu item opens the option menu. A chosen option is handed to
        // LoginActivity, so the host must be a LoginActivity for the cast to succeed.
        if (id == R.id.action_menu) {
            DialogUtils.showMenu(mActivity, this, new OptionSelectListener() {
                @Override
                public void onOptionSelected(int menuPos, String menueText) {
                    DialogUtils.selectLoginItem((LoginActivity) mActivity, menuPos, menueText);
                }
            });
        }
        // Returns the superclass result even when the menu item was handled here.
        return super.onOptionsItemSelected(item);
    }

    /**
     * The checks run in order and stop at the first failure with one toast. An empty code field is
     * reported before the email; the email is trimmed before it is checked, so surrounding spaces
     * do not fail it.
     */
    private boolean validateInputs() {

        if (TextUtils.isEmpty(mobileCodeField.getText())) {
            DialogUtils.showToast(mActivity, getResources().getString(R.string.msg_enter_country_code));
            return false;
        }

        if (TextUtils.isEmpty(emailField.getText()) || !AppUtils.isValidEmail(emailField.getText().toString().trim())) {
            DialogUtils.showToast(mActivity, getResources().getString(R.string.alert_enter_email));
            return false;
        }
        return true;
    }

    /**
     * POSTs the country code and email to the register URL. The request body uses the countryCode
     * field, which is rebuilt from the text field here rather than taken from the parameter. A
     * retry from the error dialog calls this again and rebuilds it from whatever the field then
     * holds.
     */
    private void requestEmailLogin(final String countryMobile, final String emailId) {

        if (progressDialog != null && !progressDialog.isShowing()) {
            progressDialog.show();
        }
        // Example: a field reading "44" gives countryCode "+44", while "+44" is used unchanged; an
        // empty or unbound field leaves the previous countryCode in place.
        if (mobileCodeField != null && mobileCodeField.length() > 0) {
            String phoneNumber = "";
            countryCode = mobileCodeField.getText().toString();
            if (!mobileCodeField.getText().toString().contains("+")) {
                phoneNumber += "+" + mobileCodeField.getText().toString();
                countryCode = phoneNumber;
            }
        }

        DialogUtils.logDebug("Request API", "requestLoginWithEmail =" + ApiUrls.registerUrl);
        try {
            ApiRequest request = new ApiRequest(Request.Method.POST, ApiUrls.registerUrl,
                    RequestBodies.buildEmailBody(countryCode, emailId), null, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Dismisses the progress dialog only while the host activity is not finishing;
                    // the null check covers callbacks that arrive after onDestroyView.
                    if (!activity.isFinishing() && progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    if (mActivity != null) {
                        String message = DialogUtils.getErrorMessage(error);
                        // Retry re-sends the same request with the same arguments, and cancel just
                        // closes the dialog.
                        Dialog dialog = DialogUtils.showConfirmDialog(mActivity, message, mActivity.getResources().getString(R.string.btn_retry), mActivity.getResources().getString(R.string.btn_cancel), new ConfirmListener() {
                            @Override
                            public void onConfirm(DialogInterface dialog) {
                                dialog.dismiss();
                                requestEmailLogin(countryMobile, emailId);
                            }

                            @Override
                            public void onCancel(DialogInterface dialog) {
                                dialog.dismiss();
                            }
                        });
                        // Not cancelable, so back or an outside touch cannot close it; the user
                        // must choose retry or cancel.
                        dialog.setCancelable(false);
                        dialog.show();
                    }

                }
            }, new ResponseParser() {
                @Override
                public ResultHolder parseResponse(JSONObject jsonObj) throws JSONException {
                    ResultHolder resultHolder = new ResultHolder();
                    // The parser pairs the status Option with a Session payload, and onParsed
                    // casts the payload back to Session.
                    Option option = com.talvirex.takenmate.utils.ResponseParser.parseStatus(jsonObj);
                    resultHolder.setOption(option);
                    Session session = com.talvirex.takenmate.utils.ResponseParser.parseVerifyResult(jsonObj);
                    resultHolder.setPayload(session);
                    return resultHolder;
                }

                @Override
                public void onParsed(final ResultHolder resultHolder) {
                    if (!activity.isFinishing() && progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    if (resultHolder == null) {
                        DialogUtils.logError(getClass().getName(), "got Null argument in getResultOnUI Method");
                        return;
                    }

                    Option option = resultHolder.getOption();
                    // A Session with remember off opens a plain PIN dialog. Remember plus
                    // auto-login opens one that logs in directly. Remember without auto-login
                    // starts the "set_password" step. showVerificationDialog stores its dialog in
                    // pendingDialog in all three cases.
                    if (option.isEnabled()) {
                        Session session = (Session) resultHolder.getPayload();
                        if (!session.isRemember()) {
                            pendingDialog = showVerificationDialog(session, emailId, null);
                        } else if (session.isRemember() && session.isAutoLogin()) {
                            showVerificationDialog(session, emailId, null);
                        } else {
                            showVerificationDialog(session, emailId, "set_password");
                        }
                    } else if (DialogUtils.handleApiStatus(mActivity, option)) {
                        DialogUtils.showToast(mActivity, option.getSecond());
                    }
                }
            }) {
                // Sends session headers when the cached user carries an auth token, otherwise the
                // static headers. Every request here does the same except the IP lookup, which
                // sends an empty header map.
                public Map<String, String> getHeaders() {

                    if (user != null && user.getAuthToken() != null) {
                        return RequestBodies.getSessionHeaders();
                    } else {
                        return RequestBodies.getStaticHeaders();
                    }
                }
            };
            // The URL doubles as the request tag in the app-wide queue.
            TakenMate.getInstance().addToRequestQueue(request, ApiUrls.registerUrl);
        } catch (JSONException e) {
        }

    }

    /**
     * Shows a PIN dialog for the given session and replaces any PIN dialog already showing. status
     * drives a two-step password setup: "set_password" stores the first PIN and reopens with
     * "confirm_password". A matching second PIN calls requestSetPassword; a mismatch such as
     * "1234" then "1243" shows a toast and restarts at "set_password".
     */
    private Dialog showVerificationDialog(final Session session, final String emailId, String status) {
        if (pendingDialog != null && pendingDialog.isShowing()) {
            pendingDialog.dismiss();
        }
        pendingDialog = DialogHelper.showPinDialog(mActivity, session.getToken(), status, session.isRemember(), session.isAutoLogin(), new DialogActionListener() {
            @Override
            public void onDialogConfirmed(Dialog dialog, String passcode, String status) {
                // A remembered, auto-login session takes priority over status and logs in at once,
                // using the email as the user name.
                if (session.isAutoLogin() && session.isRemember()) {
                    requestLegitIdLogin(dialog, emailId, passcode);
                } else {
                    if (status != null && status.equals("set_password")) {
                        dialog.dismiss();
                        pendingPasscode = passcode;
                        // The token is blanked before reopening, so the confirmation dialog is
                        // built with an empty token instead of the server's one.
                        session.setToken("");
                        // The email is passed as empty from here on; the confirm branch takes the
                        // user name from session.getUserName() instead.
                        showVerificationDialog(session, "", "confirm_password");
                    } else if (status != null && status.equals("confirm_password")) {
                        String prevPassCode = pendingPasscode;
                        if (passcode.equals(prevPassCode)) {
                            // The trailing empty string only travels along for a retry from
                            // requestSetPassword's error dialog.
                            requestSetPassword(dialog, session.getUserName(), passcode, "");
                        } else {
                            DialogUtils.showToast(activity, getResources().getString(R.string.msg_passcode_mismatch));
                            session.setToken("");
                            dialog.dismiss();
                            showVerificationDialog(session, "", "set_password");
                        }
                    }

                }
            }

            @Override
            public void onDialogShown(Dialog dialog) {
                dialog.dismiss();
                requestPhoneLogin(emailId);
            }
        });
        return pendingDialog;
    }

    /**
     * POSTs the user name and the confirmed PIN to the set-password URL. A successful reply
     * carries an Address whose email becomes the user name for requestLegitIdLogin with the same
     * PIN. The original PIN dialog is passed along so that the login step can dismiss it.
     */
    private void requestSetPassword(final Dialog pinDialog, final String userName, final String passcode, final String countryMobile) {

        if (progressDialog != null && !progressDialog.isShowing()) {
            progressDialog.show();
        }
        DialogUtils.logDebug("Request API", "REQ_SET_PASSWORD =" + ApiUrls.setPasswordUrl);
        try {
            JSONObject object = RequestBodies.buildLegitLoginBody(userName, passcode);
            ApiRequest request = new ApiRequest(Request.Method.POST, ApiUrls.setPasswordUrl, object, null,
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            if (!activity.isFinishing() && progressDialog != null && progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }
                            if (mActivity != null) {
                                String message = DialogUtils.getErrorMessage(error);
                                Dialog dialog = DialogUtils.showConfirmDialog(mActivity, message, mActivity.getResources().getString(R.string.btn_retry), mActivity.getResources().getString(R.string.btn_cancel), new ConfirmListener() {
                                    @Override
                                    public void onConfirm(DialogInterface dialog) {
                                        dialog.dismiss();
                                        requestSetPassword(pinDialog, userName, passcode, countryMobile);
                                    }

                                    @Override
                                    public void onCancel(DialogInterface dialog) {
                                        dialog.dismiss();
                                    }
                                });
                                dialog.setCancelable(false);
                                dialog.show();
                            }

                        }
                    }, new ResponseParser() {
                @Override
                public ResultHolder parseResponse(JSONObject jsonObj) throws JSONException {
                    ResultHolder resultHolder = new ResultHolder();
                    Option option = com.talvirex.takenmate.utils.ResponseParser.parseStatus(jsonObj);
                    resultHolder.setOption(option);
                    // Unlike the other flows, the payload here is an Address rather than a
                    // Session, and onParsed casts it accordingly.
                    Address address = com.talvirex.takenmate.utils.ResponseParser.parseCountryPhone(jsonObj);
                    resultHolder.setPayload(address);
                    return resultHolder;
                }

                @Override
                public void onParsed(final ResultHolder resultHolder) {

                    if (!activity.isFinishing() && progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }

                    if (resultHolder == null) {
                        DialogUtils.logError(getClass().getName(), "got Null argument in getResultOnUI Method");

                    } else {
                        Option option = resultHolder.getOption();
                        if (option.isEnabled()) {
                            Address address = (Address) resultHolder.getPayload();
                            // Chains straight into login and keeps the PIN dialog open until that
                            // login succeeds.
                            requestLegitIdLogin(pinDialog, address.getEmail(), passcode);
                        } else if (DialogUtils.handleApiStatus(mActivity, option)) {
                            DialogUtils.showToast(mActivity, option.getSecond());
                        }
                    }
                }
            }) {
                public Map<String, String> getHeaders() {

                    if (user != null && user.getAuthToken() != null) {
                        return RequestBodies.getSessionHeaders();
                    } else {
                        return RequestBodies.getStaticHeaders();
                    }
                }
            };
            TakenMate.getInstance().addToRequestQueue(request, ApiUrls.setPasswordUrl);
        } catch (JSONException e) {
        }

    }

    /**
     * POSTs the email to the resend-verification URL. On success it opens a fresh PIN dialog
     * without a status: confirming logs in with the email and PIN, and the shown callback resends
     * again.
     */
    private void requestPhoneLogin(final String emailId) {

        if (progressDialog != null && !progressDialog.isShowing()) {
            progressDialog.show();
        }
        DialogUtils.logDebug("Request API", "requestLoginWithEmail =" + ApiUrls.resendVerificationLinkUrl);
        try {
            ApiRequest request = new ApiRequest(Request.Method.POST, ApiUrls.resendVerificationLinkUrl,
                    RequestBodies.buildEmailOnlyBody(emailId), null, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    if (!activity.isFinishing() && progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    if (mActivity != null) {
                        String message = DialogUtils.getErrorMessage(error);
                        Dialog dialog = DialogUtils.showConfirmDialog(mActivity, message, mActivity.getResources().getString(R.string.btn_retry),
                                mActivity.getResources().getString(R.string.btn_cancel), new ConfirmListener() {
                                    @Override
                                    public void onConfirm(DialogInterface dialog) {
                                        dialog.dismiss();
                                        requestPhoneLogin(emailId);
                                    }

                                    @Override
                                    public void onCancel(DialogInterface dialog) {
                                        dialog.dismiss();
                                    }
                                });
                        dialog.setCancelable(false);
                        dialog.show();
                    }

                }
            }, new ResponseParser() {
                @Override
                public ResultHolder parseResponse(JSONObject jsonObj) throws JSONException {
                    ResultHolder resultHolder = new ResultHolder();
                    Option option = com.talvirex.takenmate.utils.ResponseParser.parseStatus(jsonObj);
                    resultHolder.setOption(option);
                    Session session = com.talvirex.takenmate.utils.ResponseParser.parseVerifyResult(jsonObj);
                    resultHolder.setPayload(session);
                    return resultHolder;
                }

                @Override
                public void onParsed(final ResultHolder resultHolder) {
                    if (!activity.isFinishing() && progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    if (resultHolder == null) {
                        DialogUtils.logError(getClass().getName(), "got Null argument in getResultOnUI Method");
                    } else {
                        Option option = resultHolder.getOption();
                        if (option.isEnabled()) {
                            Session session = (Session) resultHolder.getPayload();
                            // The remember and auto-login flags come from the server's Session,
                            // and the new dialog takes over the pendingDialog reference.
                            pendingDialog = DialogHelper.showPinDialog(mActivity, session.getToken(), null, session.isRemember(), session.isAutoLogin(), new DialogActionListener() {
                                @Override
                                public void onDialogConfirmed(Dialog dialog, String passcode, String status) {
                                    requestLegitIdLogin(dialog, emailId, passcode);
                                }

                                @Override
                                public void onDialogShown(Dialog dialog) {
                                    dialog.dismiss();
                                    requestPhoneLogin(emailId);
                                }
                            });
                        } else if (DialogUtils.handleApiStatus(mActivity, option)) {
                            DialogUtils.showToast(mActivity, option.getSecond());
                        }
                    }
                }
            }) {
                public Map<String, String> getHeaders() {

                    if (user != null && user.getAuthToken() != null) {
                        return RequestBodies.getSessionHeaders();
                    } else {
                        return RequestBodies.getStaticHeaders();
                    }
                }
            };
            TakenMate.getInstance().addToRequestQueue(request, ApiUrls.resendVerificationLinkUrl);
        } catch (JSONException e) {
        }

    }

    /**
     * POSTs the email to the password-reset URL. On success it shows a PIN dialog whose confirm
     * goes straight to login with the email and the entered code.
     */
    private void requestPasswordReset(final String emailId) {

        if (progressDialog != null && !progressDialog.isShowing()) {
            progressDialog.show();
        }
        DialogUtils.logDebug("Request API", "requestPasswordReset =" + ApiUrls.requestPasswordResetUrl);
        try {
            ApiRequest request = new ApiRequest(Request.Method.POST, ApiUrls.requestPasswordResetUrl,
                    RequestBodies.buildEmailOnlyBody(emailId), null, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    if (!activity.isFinishing() && progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    if (mActivity != null) {
                        String message = DialogUtils.getErrorMessage(error);
                        Dialog dialog = DialogUtils.showConfirmDialog(mActivity, message, mActivity.getResources().getString(R.string.btn_retry),
                                mActivity.getResources().getString(R.string.btn_cancel), new ConfirmListener() {
                                    @Override
                                    public void onConfirm(DialogInterface dialog) {
                                        dialog.dismiss();
                                        requestPasswordReset(emailId);
                                    }

                                    @Override
                                    public void onCancel(DialogInterface dialog) {
                                        dialog.dismiss();
                                    }
                                });
                        dialog.setCancelable(false);
                        dialog.show();
                    }

                }
            }, new ResponseParser() {
                @Override
                public ResultHolder parseResponse(JSONObject jsonObj) throws JSONException {
                    ResultHolder resultHolder = new ResultHolder();
                    Option option = com.talvirex.takenmate.utils.ResponseParser.parseStatus(jsonObj);
                    resultHolder.setOption(option);
                    Session session = com.talvirex.takenmate.utils.ResponseParser.parseVerifyResult(jsonObj);
                    resultHolder.setPayload(session);
                    return resultHolder;
                }

                @Override
                public void onParsed(final ResultHolder resultHolder) {
                    if (!activity.isFinishing() && progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    if (resultHolder == null) {
                        DialogUtils.logError(getClass().getName(), "got Null argument in getResultOnUI Method");
                    } else {
                        Option option = resultHolder.getOption();
                        if (option.isEnabled()) {
                            Session session = (Session) resultHolder.getPayload();
                            // Remember and auto-login are forced to true here whatever the server
                            // returned, and the shown callback does nothing, so this dialog never
                            // triggers a resend.
                            pendingDialog = DialogHelper.showPinDialog(mActivity, session.getToken(), null, true, true, new DialogActionListener() {
                                @Override
                                public void onDialogConfirmed(Dialog dialog, String passcode, String status) {
                                    requestLegitIdLogin(dialog, emailId, passcode);
                                }

                                @Override
                                public void onDialogShown(Dialog dialog) {
                                }
                            });
                        } else if (DialogUtils.handleApiStatus(mActivity, option)) {
                            DialogUtils.showToast(mActivity, option.getSecond());
                        }
                    }
                }
            }) {
                public Map<String, String> getHeaders() {

                    if (user != null && user.getAuthToken() != null) {
                        return RequestBodies.getSessionHeaders();
                    } else {
                        return RequestBodies.getStaticHeaders();
                    }
                }
            };
            TakenMate.getInstance().addToRequestQueue(request, ApiUrls.requestPasswordResetUrl);
        } catch (JSONException e) {
        }

    }

    /**
     * POSTs the user name and PIN to the login URL. The parser keeps only the status in the holder
     * and calls parseUser on the side. onParsed then reads the user from AppPrefs rather than from
     * the holder, and the host's next screen depends on whether that user is online.
     */
    private void requestLegitIdLogin(final Dialog pinDialog, final String userName, final String passcode) {

        if (progressDialog != null && !progressDialog.isShowing()) {
            progressDialog.show();
        }
        DialogUtils.logDebug("Request API", "requestLoginWithEmail =" + ApiUrls.loginUrl);
        try {
            ApiRequest request = new ApiRequest(Request.Method.POST, ApiUrls.loginUrl,
                    RequestBodies.buildLoginBody(userName, passcode), null, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    if (!activity.isFinishing() && progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    if (mActivity != null) {
                        String message = DialogUtils.getErrorMessage(error);
                        Dialog dialog = DialogUtils.showConfirmDialog(mActivity, message, mActivity.getResources().getString(R.string.btn_retry),
                                mActivity.getResources().getString(R.string.btn_cancel), new ConfirmListener() {
                                    @Override
                                    public void onConfirm(DialogInterface dialog) {
                                        dialog.dismiss();
                                        requestLegitIdLogin(pinDialog, userName, passcode);
                                    }

                                    @Override
                                    public void onCancel(DialogInterface dialog) {
                                        dialog.dismiss();
                                    }
                                });
                        dialog.setCancelable(false);
                        dialog.show();
                    }

                }
            }, new ResponseParser() {
                @Override
                public ResultHolder parseResponse(JSONObject jsonObj) throws JSONException {
                    ResultHolder resultHolder = new ResultHolder();
                    Option option = com.talvirex.takenmate.utils.ResponseParser.parseStatus(jsonObj);
                    resultHolder.setOption(option);
                    // Its return value is not put into the holder; onParsed only looks at the
                    // status and AppPrefs.
                    com.talvirex.takenmate.utils.ResponseParser.parseUser(jsonObj, true);
                    return resultHolder;
                }

                @Override
                public void onParsed(final ResultHolder resultHolder) {
                    if (!activity.isFinishing() && progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    if (resultHolder == null) {
                        DialogUtils.logError(getClass().getName(), "got Null argument in getResultOnUI Method");
                    } else {
                        Option option = resultHolder.getOption();
                        if (option.isEnabled()) {
                            // Analytics calls run before any navigation, so they are recorded even
                            // though the fragment or activity may be replaced right after.
                            DialogUtils.trackEmailLogin(mActivity);
                            DialogUtils.trackEvent(getResources().getString(R.string.click_login_email));
                            user = AppPrefs.getUser();
                            // The PIN dialog closes only on success; a rejected status leaves it
                            // open so the user can enter the code again.
                            pinDialog.dismiss();
                            // An online user triggers a GCM registration sync, the saved flag and
                            // a switch to LoginFragment when the host is LoginActivity. An offline
                            // user opens SocialConnectActivity and finishes this activity. With no
                            // stored user, nothing follows the dismissal.
                            if (user != null && user.isOnline()) {
                                DialogUtils.syncGcmRegistration();
                                // LoginFragment syncs the new session (fetchUserUrl) and routes from it.
                                AppPrefs.saveBoolean("shared_get_fb_data", true);
                                if (mActivity instanceof LoginActivity) {
                                    ((LoginActivity) mActivity).replaceFragment(LoginFragment.class, false, null);
                                }

                            } else if (user != null && !user.isOnline()) {
                                startActivity(new Intent(mActivity, SocialConnectActivity.class));
                                mActivity.finish();
                            }
                        } else if (DialogUtils.handleApiStatus(mActivity, option)) {
                            DialogUtils.showToast(mActivity, option.getSecond());
                        }

                    }
                }
            }) {
                public Map<String, String> getHeaders() {

                    if (user != null && user.getAuthToken() != null) {
                        return RequestBodies.getSessionHeaders();
                    } else {
                        return RequestBodies.getStaticHeaders();
                    }
                }
            };
            TakenMate.getInstance().addToRequestQueue(request, ApiUrls.loginUrl);
        } catch (JSONException e) {
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // The flag and the login type are cleared before the check is sent, so one stored
        // verification triggers exactly one request, however often onStart runs.
        if (NetworkPrefs.getBoolean("is_legit_id_verified")) {
            NetworkPrefs.saveString("verified_login_type", "");
            NetworkPrefs.saveBoolean("is_legit_id_verified", false);
            checkLegitIdVerification();
        }
    }

    /**
     * GETs the verification status for the id stored under "current_legit_id". On success it
     * closes any PIN dialog, marks the session remembered with that id as user name, and starts
     * the "set_password" step. A network error has no visible effect because its listener is
     * empty.
     */
    private void checkLegitIdVerification() {

        try {
            String url = ApiUrls.isVerifiedUrl + "?id=" + NetworkPrefs.getString("current_legit_id");
            DialogUtils.logDebug("Request API", url);
            ApiRequest request = new ApiRequest(Request.Method.GET, url, "", null,
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                        }
                    }, new ResponseParser() {
                @Override
                public ResultHolder parseResponse(JSONObject jsonObj) throws JSONException {
                    ResultHolder resultHolder = new ResultHolder();
                    Option option = com.talvirex.takenmate.utils.ResponseParser.parseStatus(jsonObj);
                    resultHolder.setOption(option);
                    Session session = com.talvirex.takenmate.utils.ResponseParser.parseLegacyVerifyResult(jsonObj);
                    resultHolder.setPayload(session);
                    return resultHolder;
                }

                @Override
                public void onParsed(final ResultHolder resultHolder) {
                    if (!activity.isFinishing() && progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    // The PIN dialog is closed before the reply is inspected, so it also closes
                    // when the status turns out to be rejected.
                    if (pendingDialog != null && pendingDialog.isShowing()) {
                        pendingDialog.dismiss();
                    }
                    if (resultHolder == null) {
                        DialogUtils.logError(getClass().getName(), "got Null argument in getResultOnUI Method");
                    } else {
                        Option option = resultHolder.getOption();
                        if (option.isEnabled()) {
                            Session session = (Session) resultHolder.getPayload();
                            // Setting remember and the user name here lets the confirm step in
                            // showVerificationDialog call requestSetPassword with the stored id.
                            session.setRemember(true);
                            session.setUserName(NetworkPrefs.getString("current_legit_id"));
                            showVerificationDialog(session, "", "set_password");
                        } else if (DialogUtils.handleApiStatus(mActivity, option)) {
                            DialogUtils.showToast(mActivity, option.getSecond());
                        }
                    }
                }
            }) {
                public Map<String, String> getHeaders() {

                    if (user != null && user.getAuthToken() != null) {
                        return RequestBodies.getSessionHeaders();
                    } else {
                        return RequestBodies.getStaticHeaders();
                    }
                }

            };
            TakenMate.getInstance().addToRequestQueue(request, ApiUrls.isVerifiedUrl);
        } catch (Exception ex) {
            DialogUtils.logDebug("Response", "Exception = " + ex.toString());
        }
    }

    @Override
    public void onClick(View view) {
        // Dispatches on the view id of the four listeners set in bindViews; other ids fall through
        // with no action.
        switch (view.getId()) {
            case R.id.linearEnterCountry:
                // Tapping the country entry row only reveals the picker layout; selectCountry
                // hides it again.
                countryLayout.setVisibility(View.VISIBLE);
                break;
            case R.id.btnSelectCountryCode:
                // Toggles the country list. Hiding it restores the bordered background and 20dp
                // side padding (40px at a density of 2.0); showing it clears the background and
                // builds a new adapter.
                if (countryRecycler.getVisibility() == View.VISIBLE) {
                    selectCountryButton.setBackgroundResource(R.drawable.rounded_white_border_bg);
                    int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, getResources().getDisplayMetrics());
                    selectCountryButton.setPadding(px, 0, px, 0);
                    countryRecycler.setVisibility(View.GONE);
                } else {
                    selectCountryButton.setBackgroundResource(0);
                    countryRecycler.setVisibility(View.VISIBLE);
                    // A fresh adapter is created each time the list opens, so it reflects the
                    // current countryList, including entries selectCountry marked enabled.
                    setupCountryAdapter();
                }
                break;
            case R.id.btnContinue:
                if (validateInputs()) {
                    // Builds the "+"-prefixed code the same way requestEmailLogin does, e.g. "91"
                    // becomes "+91".
                    String countryMobile = mobileCodeField.getText().toString();
                    if (!mobileCodeField.getText().toString().contains("+")) {
                        countryMobile = "+" + mobileCodeField.getText().toString();
                    }
                    requestEmailLogin(countryMobile, emailField.getText().toString().trim());
                }
                break;
            case R.id.txtForgotPassword:
                // Forgot-password needs the code field filled as well, although only the trimmed
                // email is sent.
                if (validateInputs()) {
                    requestPasswordReset(emailField.getText().toString().trim());
                }
                break;
        }
    }

    /**
     * Reads the country list cached as JSON text in AppPrefs. A parse failure is printed and
     * leaves an empty list, and an existing adapter is notified instead of replaced.
     */
    private void loadCountryList() {
        String listValue = AppPrefs.getString("countryList");
        try {
            countryList = com.talvirex.takenmate.utils.ResponseParser.parseCountryCodes(listValue);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (countryList == null) {
            countryList = new ArrayList<>();
        }
        if (countryAdapter != null) {
            countryAdapter.notifyDataSetChanged();
        } else {
            setupCountryAdapter();
        }
    }

    private void setupCountryAdapter() {
        countryAdapter = new CountryListAdapter(mActivity, countryList);
        countryAdapter.setOnCountryClickListener(new CountryListAdapter.OnCountryClickListener() {
            @Override
            public void onCountryClick(View view, int position) {
                // Ignores clicks whose position is outside the current list.
                if (countryList != null && countryList.size() > position) {
                    selectCountry(position);
                }
            }
        });
        countryRecycler.setAdapter(countryAdapter);
    }

    /**
     * Uses the chosen entry's name as both countryIso and the code field text, and its description
     * as the path of the flag image. Only the chosen entry is marked enabled; earlier choices keep
     * their flag. The picker is hidden and the continue button is made fully opaque.
     */
    private void selectCountry(int countryPos) {
        countryIso = countryList.get(countryPos).getName();
        countryList.get(countryPos).setEnabled(true);
        imageLoader.displayImage("https://cdn.example/" + countryList.get(countryPos).getDescription(), countryImage, DialogUtils.flagImageOptions());
        countryLayout.setVisibility(View.GONE);
        mobileCodeField.setText(countryList.get(countryPos).getName());
        continueButton.setAlpha(1);
    }

    public void requestPhonePermission() {

        // Without READ_PHONE_STATE it asks for it with request code 2423, which
        // onRequestPermissionsResult matches. With the permission already held, CountryCodeTask
        // runs at once.
        if (ActivityCompat.checkSelfPermission(mActivity, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.READ_PHONE_STATE}, 2423);
        } else {
            DialogUtils.logDebug("GetCountryCode", "Already onGranted");
            new CountryCodeTask().execute((Object[]) null);
        }
    }

    /**
     * GETs the IP-based country. The parser stores the "country_code" value in countryIso and its
     * numeric dialing code, without a plus, in countryCode. onParsed writes countryCode into the
     * field only when both are non-empty.
     */
    private void requestGeoCountryCode() {

        if (progressDialog != null && !progressDialog.isShowing()) {
            progressDialog.show();
        }
        try {
            DialogUtils.logDebug("Request API", ApiUrls.ipCountryUrl);
            ApiRequest request = new ApiRequest(Request.Method.GET, ApiUrls.ipCountryUrl, "", null,
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            if (!activity.isFinishing() && progressDialog != null && progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }
                        }
                    }, new ResponseParser() {
                @Override
                public ResultHolder parseResponse(JSONObject jsonObj) {
                    ResultHolder resultHolder = new ResultHolder();
                    if (jsonObj != null) {
                        try {
                            if (jsonObj.has("country_code")) {
                                countryIso = jsonObj.getString("country_code");
                                if (countryIso != null && countryIso.length() > 0) {
                                    countryCode = "" + AppUtils.getDialingCode(countryIso);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    resultHolder.setPayload(jsonObj);
                    return resultHolder;
                }

                @Override
                public void onParsed(final ResultHolder resultHolder) {
                    if (!activity.isFinishing() && progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    if (resultHolder == null) {
                        DialogUtils.logError(getClass().getName(), "got Null argument in getResultOnUI Method");

                    } else {
                        JSONObject jsonObject = (JSONObject) resultHolder.getPayload();
                        DialogUtils.logDebug("Response", "jsonObject = " + jsonObject.toString());
                        // When the lookup yields no country, the field keeps whatever it had, such
                        // as the "1" set after a denied permission.
                        if (countryIso != null && countryIso.length() > 0) {
                            if (countryCode != null && countryCode.length() > 0) {
                                mobileCodeField.setText(countryCode);
                            }
                        }

                    }
                }
            }) {
                // Sends no headers at all, unlike the other requests, which send session or static
                // headers.
                public Map<String, String> getHeaders() {
                    Map<String, String> headerMap = new HashMap<String, String>();
                    return headerMap;
                }
            };
            TakenMate.getInstance().addToRequestQueue(request, ApiUrls.ipCountryUrl);
        } catch (Exception ex) {
            DialogUtils.logDebug("Response", "Exception = " + ex.toString());
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        DialogUtils.logDebug("GetCountryCode", "MobileVerifyFragement PermissionsManager");
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only request code 2423 is handled. A grant runs CountryCodeTask; a denial, or empty
        // results from an interrupted request, falls back to the IP lookup.
        switch (requestCode) {
            case 2423:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    DialogUtils.logDebug("GetCountryCode", "onGranted");
                    new CountryCodeTask().execute((Object[]) null);
                } else {
                    // The user has denied the specific permission
                    DialogUtils.logDebug("GetCountryCode", "onDenied");
                    requestGeoCountryCode();
                    // Set right after the lookup is queued, so "1" shows at once and is
                    // overwritten only if the asynchronous lookup later returns a country.
                    mobileCodeField.setText("1");
                }
                break;
        }
    }

    /**
     * Raw AsyncTask: detectCountryCode runs on a worker thread, and the result is applied to the
     * views on the main thread in onPostExecute.
     */
    class CountryCodeTask extends AsyncTask {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            DialogUtils.logDebug("GetCountryCode", "onPreExecute");
        }

        @Override
        protected Integer doInBackground(Object[] param) {

            int phoneCode = detectCountryCode();
            return phoneCode;
        }

        @Override
        protected void onPostExecute(Object result) {
            // The raw type makes the framework call this Object version; it casts the Integer from
            // doInBackground and forwards it to the typed overload below.
            onPostExecute((Integer) result);
        }

        // Set the result.
        protected void onPostExecute(Integer s) {
            super.onPostExecute(s);
            DialogUtils.logDebug("GetCountryCode", "s = " + s);
            // The saved preference is only logged and does not affect the result.
            String savedCountryCode = AppPrefs.getString("preff_country_code");
            DialogUtils.logDebug("GetCountryCode", "" + savedCountryCode);
            if (mobileCodeField != null) {
                // The detected code is written first and then matched against the trimmed names in
                // the list; the first match is selected. Example: 1 matches an entry named " 1 ",
                // which runs selectCountry for that entry.
                mobileCodeField.setText("" + s);
                for (int i = 0; i < countryList.size(); i++) {
                    String currentName = countryList.get(i).getName().trim();
                    if (s.toString().equals(currentName)) {
                        selectCountry(i);
                        break;
                    }
                }
                // "1" is used whenever the field is empty after the match step.
                if (mobileCodeField.getText().toString().length() == 0) {
                    mobileCodeField.setText("1");
                }
                return;
            }
        }
    }

    /**
     * Takes the SIM country ISO in uppercase, falls back to the default locale's country when that
     * is empty, stores the result in countryIso and returns AppUtils.getDialingCode for it; with
     * no activity it returns 1. Example: a SIM reporting "gb" stores "GB". This runs on the
     * AsyncTask's worker thread, so countryIso is written off the main thread.
     */
    private int detectCountryCode() {
        DialogUtils.logDebug("GetCountryCode", "getCountryCode");
        if (mActivity != null) {
            TelephonyManager tm = (TelephonyManager) mActivity.getSystemService(Context.TELEPHONY_SERVICE);
            String s = tm.getSimCountryIso();
            s = s.toUpperCase();
            if (s == null || TextUtils.isEmpty(s)) {
                DialogUtils.logDebug("GetCountryCode", "first if");
                s = Locale.getDefault().getCountry();
                if (s != null) {
                    DialogUtils.logDebug("GetCountryCode", "second if");
                    countryIso = s.toUpperCase();
                    return AppUtils.getDialingCode(s.toUpperCase());
                }
            }
            countryIso = s.toUpperCase();
            return AppUtils.getDialingCode(s);
        }
        return 1;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Closes the PIN dialog before the view is torn down, so it does not outlive the view it
        // was shown over.
        if (pendingDialog != null && pendingDialog.isShowing()) {
            pendingDialog.dismiss();
        }
        DialogUtils.recycleView(rootView);
        // After this, request callbacks that arrive late find progressDialog null and skip their
        // dismissal, which is why every callback checks it for null.
        progressDialog = null;
        rootView = null;
        System.gc();
        Runtime.getRuntime().gc();
    }
}
