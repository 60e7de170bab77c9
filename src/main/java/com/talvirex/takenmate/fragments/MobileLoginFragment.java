/*
 * Runs the phone-number sign-in screen: the user gets a dialing code, either detected or picked
 * from a list, types a mobile number, and a chain of network requests drives a PIN dialog through
 * to login. onCreateView binds the views, loads the cached country list, then starts detection:
 * SIM or locale in a background task when phone-state permission is granted, otherwise an IP
 * lookup. Continue posts to the register endpoint, and the returned Session decides whether the
 * PIN dialog asks for an existing passcode or runs a set-then-confirm sequence that ends in
 * requestSetPassword and completeLogin. The callbacks share countryCode, dialingCode,
 * pendingPasscode, currentDialog and progressDialog, reading and rewriting them as each response
 * arrives.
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
import android.support.annotation.Nullable;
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
import com.android.volley.VolleyError;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.talvirex.takenmate.LoginActivity;
import com.talvirex.takenmate.MainActivity;
import com.talvirex.takenmate.SocialConnectActivity;
import com.talvirex.takenmate.TakenMate;
import com.talvirex.takenmate.adapters.CountryListAdapter;
import com.talvirex.takenmate.menu.DialogActionListener;
import com.talvirex.takenmate.menu.OptionSelectListener;
import com.talvirex.takenmate.constants.ApiUrls;
import com.talvirex.takenmate.constants.FontStyle;
import com.talvirex.takenmate.modules.Address;
import com.talvirex.takenmate.modules.Option;
import com.talvirex.takenmate.modules.ResultHolder;
import com.talvirex.takenmate.modules.ServerInfo;
import com.talvirex.takenmate.modules.Session;
import com.talvirex.takenmate.modules.User;
import com.talvirex.takenmate.utils.ApiRequest;
import com.talvirex.takenmate.utils.AppUtils;
import com.talvirex.takenmate.utils.DialogHelper;
import com.talvirex.takenmate.utils.DialogUtils;
import com.talvirex.takenmate.utils.NetworkPrefs;
import com.talvirex.takenmate.utils.RequestBodies;
import com.talvirex.takenmate.utils.ResponseParser;
import com.talvirex.takenmate.utils.text.PhoneTextWatcher;
import com.takenmatellc.takenmate.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment is its own click listener, so every view registered in bindViews (the
 * forgot-password text, continue button, enter-country layout and select-country button) ends up
 * in the one onClick switch.
 */
@SuppressWarnings({"deprecation", "unchecked"})
public class MobileLoginFragment extends ActionBarFragment implements View.OnClickListener {

    View rootView;
    TextView forgotPasswordText;
    Button continueButton;
    EditText countryCodeField, mobileField;
    RecyclerView countryList;
    ImageView countryImage;
    ImageLoader imageLoader;
    Activity hostActivity;
    List<ServerInfo> countries;
    // progressDialog is shared by every request: each request shows it before queueing and each
    // callback dismisses it. currentDialog keeps the PIN dialog that is open, so it can be
    // replaced or closed when the view is destroyed.
    Dialog progressDialog, currentDialog;
    User user;
    CountryListAdapter countryAdapter;
    LinearLayout selectCountryLayout, enterCountryLayout;
    Button selectCountryButton;
    // countryCode holds either an upper-case ISO code (from SIM, locale or the IP lookup) or the
    // name of the chosen list entry. dialingCode is rebuilt from the code field with a leading
    // plus before each phone request.
    String pendingValue = "", countryCode = "", dialingCode = "";
    // Holds the first PIN typed in the set_password step, so the confirm_password step can compare
    // the second entry against it.
    private String pendingPasscode;

    public MobileLoginFragment() {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The activity is cached once here and used as the Context for dialogs, resources,
        // permissions and navigation for the rest of the fragment's life.
        hostActivity = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_mobile_login, container, false);
        configureActionBarFlat("", R.drawable.action_header_icon, false, false, true);
        imageLoader = ImageLoader.getInstance();
        // One progress dialog is built per view creation, using the activity's please-wait string,
        // and it is reused by every request below.
        progressDialog = DialogUtils.createProgressDialog(hostActivity, "", hostActivity.getResources().getString(R.string.alert_please_wait), false);
        // When the fragment is not attached, the bare inflated layout is returned, with no views
        // bound and no detection started.
        if (hostActivity == null || !isAdded()) {
            return rootView;
        }
        // The stored user is loaded once here. Each request's getHeaders checks its auth token to
        // choose session headers over static ones, and completeLogin replaces it after a
        // successful login.
        user = com.talvirex.takenmate.utils.AppPrefs.getUser();
        // Views must be bound before loadCountries, because setupCountryAdapter attaches the
        // adapter to countryList.
        bindViews(rootView);

        loadCountries();

        // Detection runs after the list is loaded, because applyDetectedCountry scans countries to
        // find the entry that matches the detected code.
        startCountryDetection();

        return rootView;
    }

    // Parses the country list cached in AppPrefs under countryList. It then either refreshes the
    // existing adapter or builds the first one.
    private void loadCountries() {
        String result = com.talvirex.takenmate.utils.AppPrefs.getString("countryList");

        try {
            countries = com.talvirex.takenmate.utils.ResponseParser.parseCountryCodes(result);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // A parse failure or a null result leaves an empty list, so later loops and size checks
        // run over zero entries instead of a null reference.
        if (countries == null) {
            countries = new ArrayList<>();
        }

        if (countryAdapter != null) {
            countryAdapter.notifyDataSetChanged();
        } else {
            setupCountryAdapter();
        }
    }

    // Builds a fresh adapter over the current countries list each time it is called. onClick calls
    // it again whenever the list is reopened.
    private void setupCountryAdapter() {
        countryAdapter = new CountryListAdapter(hostActivity, countries);
        countryAdapter.setOnCountryClickListener(new CountryListAdapter.OnCountryClickListener() {
            @Override
            public void onCountryClick(View view, int position) {
                // A click at a position past the end of the list is ignored.
                if (countries != null && countries.size() > position) {
                    selectCountry(position);
                }
            }
        });
        countryList.setAdapter(countryAdapter);
    }

    // Applies the chosen entry: its name goes into countryCode and the code field, it is marked
    // enabled, its flag is loaded from the CDN path plus the entry's description, the picker is
    // hidden, and the continue button returns from the 0.5 alpha set in bindViews to fully opaque.
    private void selectCountry(int position) {
        countryCode = countries.get(position).getName();
        countries.get(position).setEnabled(true);
        imageLoader.displayImage("https://s3-us-west-1.amazonaws.com/cdn.app.example/" + countries.get(position).getDescription(), countryImage, DialogUtils.flagImageOptions());
        selectCountryLayout.setVisibility(View.GONE);
        countryCodeField.setText(countries.get(position).getName());
        continueButton.setAlpha(1.0f);
    }

    // Detection needs READ_PHONE_STATE for the SIM country. Without it, the permission is
    // requested with code 2423, and onRequestPermissionsResult matches that code to either run the
    // detect task or fall back to the IP lookup.
    public void startCountryDetection() {

        if (ActivityCompat.checkSelfPermission(hostActivity, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.READ_PHONE_STATE}, 2423);
        } else {
            DialogUtils.logDebug("GetCountryCode", "Already onGranted");
            new CountryDetectTask().execute((Void[]) null);
        }

    }

    // Fallback detection used when phone-state permission is denied. It sends a GET with no body
    // and no headers, and turns the returned country_code into a dialing code for the field.
    private void lookupCountryByIp() {

        if (progressDialog != null && !progressDialog.isShowing()) {
            progressDialog.show();
        }

        try {
            DialogUtils.logDebug("Request API", ApiUrls.ipCountryUrl);

            ApiRequest jsonObjReq = new ApiRequest(Request.Method.GET, ApiUrls.ipCountryUrl, "",

                    null, new com.android.volley.Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError e) {
                    // Errors only close the progress dialog. No retry is offered, so the field
                    // keeps the "1" default that was set when permission was denied.
                    if (!activity.isFinishing() && progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }

                }
            }, new com.talvirex.takenmate.listeners.ResponseParser() {

                @Override
                public ResultHolder parseResponse(JSONObject jsonObj) {
                    ResultHolder verifyResult = new ResultHolder();
                    try {
                        if (jsonObj != null) {
                            // Only a present country_code updates state: the ISO code goes into
                            // countryCode, and AppUtils.getDialingCode's integer is turned into
                            // its decimal text in dialingCode.
                            if (jsonObj.has("country_code")) {
                                countryCode = jsonObj.getString("country_code");
                                if (countryCode != null && countryCode.length() > 0) {
                                    dialingCode = "" + AppUtils.getDialingCode(countryCode);
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // The raw JSON is carried to onParsed as the payload. onParsed only logs it;
                    // the detected values reach onParsed through the fields set above.
                    verifyResult.setPayload(jsonObj);

                    return verifyResult;
                }

                @Override
                public void onParsed(ResultHolder verifyResult) {
                    if (!activity.isFinishing() && progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }


                    if (verifyResult == null) {
                        DialogUtils.logError(getClass().getName(), "got Null argument in getResultOnUI Method");
                    } else {
                        JSONObject jsonObject = (JSONObject) verifyResult.getPayload();
                        DialogUtils.logDebug("Response", "jsonObject = " + jsonObject.toString());

                        // The field is overwritten only when both a country code and a dialing
                        // code were found, replacing the "1" written by the denied-permission
                        // branch.
                        if (countryCode != null && countryCode.length() > 0) {
                            if (dialingCode != null && dialingCode.length() > 0) {
                                countryCodeField.setText(dialingCode);
                            }
                        }
                    }
                }
            }) {

                @Override
                public Map<String, String> getHeaders() {
                    // This lookup sends an empty header map, unlike the auth-aware headers of the
                    // sign-in requests.
                    Map<String, String> params = new HashMap<>();
                    return params;
                }
            };

            // The request is tagged with its URL in the app-wide queue.
            TakenMate.getInstance().addToRequestQueue(jsonObjReq, ApiUrls.ipCountryUrl);

        } catch (Exception exc) {
            DialogUtils.logDebug("Response", "Exception = " + exc.toString());
        }

    }

    // An inner, non-static task, so its worker step can call getCountryCallingCode and its result
    // step can update the fragment's views and list.
    class CountryDetectTask extends AsyncTask<Void, Void, Integer> {

        @Override
        protected Integer doInBackground(Void... params) {
            // Runs on the background thread: only the telephony and locale lookup happens here,
            // and no views are touched.
            return detectCountryCode(params);
        }

        @Override
        protected void onPostExecute(Integer s) {
            // Runs on the main thread with the detected dialing code, so applyDetectedCountry can
            // update the fields.
            applyDetectedCountry(s);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            DialogUtils.logDebug("GetCountryCode", "onPreExecute");
        }

        protected Integer detectCountryCode(Void... params) {

            return getCountryCallingCode();
        }

        protected void applyDetectedCountry(Integer s) {
            // The base post-execute hook is called from this helper, because onPostExecute
            // delegates here.
            super.onPostExecute(s);

            DialogUtils.logDebug("GetCountryCode", "s = " + s);
            DialogUtils.logDebug("GetCountryCode", "" + com.talvirex.takenmate.utils.AppPrefs.getString("preff_country_code"));

            // The code field and the mobile focus are set only while the views are bound.
            // Otherwise the result is dropped.
            if (countryCodeField != null) {
                if (mobileField != null) {
                    mobileField.requestFocus();
                }
                countryCodeField.setText("" + s);
                // Finds the first list entry whose trimmed name equals the detected number. For
                // example, a result of 44 selects an entry named "44" and stops the loop; with no
                // match, the field just keeps the number.
                for (int i = 0; i < countries.size(); i++) {

                    if ((s.toString().equals(countries.get(i).getName().trim()))) {
                        selectCountry(i);
                        break;
                    }
                }
                // Writes "1" into the field when it ends up empty, matching the default used
                // elsewhere.
                if (countryCodeField.getText().toString().length() == 0) {
                    countryCodeField.setText("1");
                }
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        DialogUtils.logDebug("GetCountryCode", "MobileVerifyFragement PermissionsManager");
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the code sent by startCountryDetection is handled. Other request codes fall through
        // untouched.
        switch (requestCode) {
            case 2423: {
                // An empty result array means the request was cancelled, and it is handled as a
                // denial.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    DialogUtils.logDebug("GetCountryCode", "onGranted");
                    new CountryDetectTask().execute((Void[]) null);
                } else {
                    DialogUtils.logDebug("GetCountryCode", "onDenied");
                    // On denial, the field gets "1" straight away, and the IP lookup's onParsed
                    // may later replace it with the detected dialing code.
                    lookupCountryByIp();
                    countryCodeField.setText("1");
                }
            }
        }
    }

    private void bindViews(View rootView) {

        forgotPasswordText = (TextView) rootView.findViewById(R.id.txtForgotPassword);
        // OR-ing the underline flag into the existing paint flags keeps the text's other flags.
        forgotPasswordText.setPaintFlags(forgotPasswordText.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        forgotPasswordText.setOnClickListener(this);

        countryCodeField = (EditText) rootView.findViewById(R.id.editTextMobileCode);
        mobileField = (EditText) rootView.findViewById(R.id.editTextMobile);
        continueButton = (Button) rootView.findViewById(R.id.btnContinue);
        continueButton.setOnClickListener(this);
        // The continue button starts dimmed and is restored to full opacity by selectCountry. It
        // stays clickable either way, and validateInputs guards the click.
        continueButton.setAlpha(0.5f);

        countryList = (RecyclerView) rootView.findViewById(R.id.recyclerViewCountryCode);
        LinearLayoutManager layoutManager = new LinearLayoutManager(hostActivity);
        // The RecyclerView gets its layout manager here, before setupCountryAdapter attaches an
        // adapter to it.
        countryList.setLayoutManager(layoutManager);
        countryList.setItemAnimator(new DefaultItemAnimator());

        selectCountryLayout = (LinearLayout) rootView.findViewById(R.id.linearSelectCountry);
        enterCountryLayout = (LinearLayout) rootView.findViewById(R.id.linearEnterCountry);
        enterCountryLayout.setOnClickListener(this);
        countryImage = (ImageView) rootView.findViewById(R.id.imageCountry);

        selectCountryButton = (Button) rootView.findViewById(R.id.btnSelectCountryCode);
        selectCountryButton.setOnClickListener(this);

        // PhoneTextWatcher formats the mobile number as it is typed, using
        // ApiUrls.phoneMaskFormat.
        mobileField.addTextChangedListener(new PhoneTextWatcher(ApiUrls.phoneMaskFormat));

        // mutate() gives each field its own background drawable state, so the white tint does not
        // reach other views that share the same background resource.
        countryCodeField.getBackground().mutate().setColorFilter(ContextCompat.getColor(hostActivity, R.color.white), PorterDuff.Mode.SRC_ATOP);
        mobileField.getBackground().mutate().setColorFilter(ContextCompat.getColor(hostActivity, R.color.white), PorterDuff.Mode.SRC_ATOP);

        DialogUtils.applyFont(hostActivity, countryCodeField, FontStyle.ANDES_REGULAR);

        if (countryCodeField != null && mobileField != null) {
            mobileField.requestFocus();
        }

    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_main, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the main menu item opens the option menu. The chosen option is forwarded to
        // LoginActivity, so this fragment has to be hosted by that activity.
        if (item.getItemId() == R.id.action_menu) {
            DialogUtils.showMenu(hostActivity, this, new OptionSelectListener() {
                @Override
                public void onOptionSelected(int position, String label) {
                    DialogUtils.selectLoginItem((LoginActivity) hostActivity, position, label);
                }
            });
        }
        // The base class result is returned for every item, including the one handled above.
        return super.onOptionsItemSelected(item);
    }

    // Checks only that each field is non-empty, code first. When both are empty, only the
    // country-code message is shown.
    private boolean validateInputs() {
        if (TextUtils.isEmpty(countryCodeField.getText())) {
            DialogUtils.showToast(hostActivity, hostActivity.getResources().getString(R.string.msg_enter_country_code));
            return false;
        } else if (TextUtils.isEmpty(mobileField.getText())) {
            DialogUtils.showToast(hostActivity, hostActivity.getResources().getString(R.string.msg_enter_mobile_number));
            return false;
        }

        return true;
    }

    // Forgot-password flow: it posts the plus-prefixed code and number, then opens a PIN dialog
    // with remember and auto-login forced on, whose confirm goes straight to completeLogin.
    private void requestPasswordReset(final String phoneCode, final String phoneNumber) {
        if (progressDialog != null && !progressDialog.isShowing()) {
            progressDialog.show();
        }
        DialogUtils.logDebug("Request API", "requestPasswordReset =" + ApiUrls.requestPasswordResetUrl);

        try {
            ApiRequest jsonObjReq = new ApiRequest(Request.Method.POST,
                    ApiUrls.requestPasswordResetUrl,
                    RequestBodies.buildMobileSignInBody(phoneCode, phoneNumber),

                    null, new com.android.volley.Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    // Every callback closes the shared progress dialog only while the activity is
                    // not finishing and the dialog is still showing.
                    if (!activity.isFinishing() && progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    if (hostActivity != null) {
                        Dialog alert = DialogUtils.showRetryDialog(hostActivity, DialogUtils.getErrorMessage(error),
                                hostActivity.getResources().getString(R.string.btn_retry),
                                hostActivity.getResources().getString(R.string.btn_cancel),
                                new com.talvirex.takenmate.listeners.ConfirmListener() {
                                    @Override
                                    public void onConfirm(DialogInterface dialog) {
                                        dialog.dismiss();
                                        requestPasswordReset(phoneCode, phoneNumber);
                                    }

                                    @Override
                                    public void onCancel(DialogInterface dialog) {
                                        dialog.dismiss();
                                    }
                                });
                        // The retry dialog cannot be dismissed by tapping outside it. Retry
                        // repeats this same request with the same code and number.
                        alert.setCancelable(false);
                        alert.show();
                    }
                }
            }, new com.talvirex.takenmate.listeners.ResponseParser() {

                @Override
                public ResultHolder parseResponse(JSONObject jsonObj) throws JSONException {

                    DialogUtils.logDebug("Request API", "requestLoginWithEmail jsonObj =" + jsonObj.toString());

                    ResultHolder verifyResult = new ResultHolder();
                    // The parsed status decides the branch in onParsed, and the Session payload
                    // supplies the token for the PIN dialog.
                    verifyResult.setOption(ResponseParser.parseStatus(jsonObj));

                    Session session = ResponseParser.parseVerifyResult(jsonObj);

                    verifyResult.setPayload(session);

                    return verifyResult;
                }

                @Override
                public void onParsed(ResultHolder verifyResult) {
                    if (!activity.isFinishing() && progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }

                    if (verifyResult == null) {
                        DialogUtils.logError(getClass().getName(), "got Null argument in getResultOnUI Method");
                    } else {
                        Option option = verifyResult.getOption();
                        // A disabled status shows the server message as a toast only when
                        // handleApiStatus returns true.
                        if (option.isEnabled()) {
                            Session session = (Session) verifyResult.getPayload();
                            currentDialog = DialogHelper.showPinDialog(hostActivity, session.getToken(),
                                    null, true, true, new DialogActionListener() {
                                        @Override
                                        public void onDialogConfirmed(Dialog pinDialog, String pinCode, String pendingValue) {
                                            // The phoneCode passed here is overridden inside
                                            // completeLogin whenever the code field has text.
                                            completeLogin(pinDialog, phoneCode, phoneNumber, pinCode);
                                        }

                                        @Override
                                        public void onDialogShown(Dialog otpDialog) {
                                        }
                                    });

                        } else {
                            if (DialogUtils.handleApiStatus(hostActivity, option)) {
                                DialogUtils.showToast(hostActivity, option.getSecond());
                            }
                        }
                    }
                }
            }) {

                @Override
                public Map<String, String> getHeaders() {
                    // A stored user with an auth token switches the request to session headers.
                    // Otherwise static headers are sent.
                    if (user != null && user.getAuthToken() != null) {
                        return RequestBodies.getSessionHeaders();
                    }

                    return RequestBodies.getStaticHeaders();
                }
            };

            TakenMate.getInstance().addToRequestQueue(jsonObjReq, ApiUrls.requestPasswordResetUrl);

        } catch (JSONException exc) {
        }
    }

    // Resend flow: it posts to the resend-verification endpoint and reopens the PIN dialog using
    // the session's remember and auto-login flags.
    private void requestPhoneLogin(final String phoneCode, final String phoneNumber) {
        if (progressDialog != null && !progressDialog.isShowing()) {
            progressDialog.show();
        }

        // Rebuilds dialingCode from the field, adding a plus only when the text has none. For
        // example, "44" becomes "+44" and "+44" stays as it is. The body uses this value rather
        // than the phoneCode parameter.
        if (countryCodeField != null && countryCodeField.length() > 0) {
            dialingCode = countryCodeField.getText().toString();
            if (!((countryCodeField.getText().toString().contains("+")))) {
                dialingCode = "+" + countryCodeField.getText().toString();
            }
        }

        DialogUtils.logDebug("Request API", "requestLoginWithEmail =" + ApiUrls.resendVerificationLinkUrl);

        try {
            ApiRequest jsonObjReq = new ApiRequest(Request.Method.POST,
                    ApiUrls.resendVerificationLinkUrl,
                    RequestBodies.buildMobileSignInBody(dialingCode, phoneNumber),

                    null, new com.android.volley.Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    if (!activity.isFinishing() && progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }

                    if (hostActivity != null) {
                        Dialog alert = DialogUtils.showRetryDialog(hostActivity, DialogUtils.getErrorMessage(error),
                                hostActivity.getResources().getString(R.string.btn_retry),
                                hostActivity.getResources().getString(R.string.btn_cancel),
                                new com.talvirex.takenmate.listeners.ConfirmListener() {
                                    @Override
                                    public void onConfirm(DialogInterface dialog) {
                                        dialog.dismiss();
                                        // A retry passes the original arguments back in, and the
                                        // method recomputes dialingCode from the field again.
                                        requestPhoneLogin(phoneCode, phoneNumber);
                                    }

                                    @Override
                                    public void onCancel(DialogInterface dialog) {
                                        dialog.dismiss();
                                    }
                                });
                        alert.setCancelable(false);
                        alert.show();
                    }
                }
            }, new com.talvirex.takenmate.listeners.ResponseParser() {

                @Override
                public ResultHolder parseResponse(JSONObject jsonObj) throws JSONException {

                    DialogUtils.logDebug("Request API", "requestLoginWithEmail jsonObj =" + jsonObj.toString());

                    ResultHolder verifyResult = new ResultHolder();
                    verifyResult.setOption(ResponseParser.parseStatus(jsonObj));

                    Session session = ResponseParser.parseVerifyResult(jsonObj);
                    verifyResult.setPayload(session);

                    return verifyResult;
                }

                @Override
                public void onParsed(ResultHolder verifyResult) {
                    if (!activity.isFinishing() && progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }

                    if (verifyResult == null) {
                        DialogUtils.logError(getClass().getName(), "got Null argument in getResultOnUI Method");
                    } else {
                        Option option = verifyResult.getOption();
                        if (option.isEnabled()) {
                            Session session = (Session) verifyResult.getPayload();
                            currentDialog = DialogHelper.showPinDialog(hostActivity, session.getToken(),
                                    null, session.isRemember(), session.isAutoLogin(), new DialogActionListener() {
                                        @Override
                                        public void onDialogConfirmed(Dialog pinDialog, String pinCode, String pendingValue) {
                                            completeLogin(pinDialog, phoneCode, phoneNumber, pinCode);
                                        }

                                        @Override
                                        public void onDialogShown(Dialog otpDialog) {
                                            otpDialog.dismiss();
                                            requestPhoneLogin(phoneCode, phoneNumber);
                                        }
                                    });

                        } else {
                            if (DialogUtils.handleApiStatus(hostActivity, option)) {
                                DialogUtils.showToast(hostActivity, option.getSecond());
                            }
                        }
                    }
                }
            }) {

                @Override
                public Map<String, String> getHeaders() {
                    if (user != null && user.getAuthToken() != null) {
                        return RequestBodies.getSessionHeaders();
                    }

                    return RequestBodies.getStaticHeaders();
                }
            };

            TakenMate.getInstance().addToRequestQueue(jsonObjReq, ApiUrls.resendVerificationLinkUrl);

        } catch (JSONException exc) {
        }
    }

    // Continue-button flow: it posts the number to the register endpoint. The Session in the
    // response chooses which PIN dialog follows.
    private void requestPhoneVerification(final String phoneCode, final String phoneNumber) {
        if (progressDialog != null && !progressDialog.isShowing()) {
            progressDialog.show();
        }

        if (countryCodeField != null && countryCodeField.length() > 0) {
            dialingCode = countryCodeField.getText().toString();
            if (!((countryCodeField.getText().toString().contains("+")))) {
                dialingCode = "+" + countryCodeField.getText().toString();
            }
        }

        DialogUtils.logDebug("Request API", "requestLoginWithEmail =" + ApiUrls.registerUrl);

        try {
            ApiRequest jsonObjReq = new ApiRequest(Request.Method.POST,
                    ApiUrls.registerUrl,
                    RequestBodies.buildMobileSignInBody(dialingCode, phoneNumber),

                    null, new com.android.volley.Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    if (!activity.isFinishing() && progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }

                    if (hostActivity != null) {
                        Dialog alert = DialogUtils.showRetryDialog(hostActivity, DialogUtils.getErrorMessage(error),
                                hostActivity.getResources().getString(R.string.btn_retry),
                                hostActivity.getResources().getString(R.string.btn_cancel),
                                new com.talvirex.takenmate.listeners.ConfirmListener() {
                                    @Override
                                    public void onConfirm(DialogInterface dialog) {
                                        dialog.dismiss();
                                        requestPhoneVerification(phoneCode, phoneNumber);
                                    }

                                    @Override
                                    public void onCancel(DialogInterface dialog) {
                                        dialog.dismiss();
                                    }
                                });
                        alert.setCancelable(false);
                        alert.show();
                    }
                }
            }, new com.talvirex.takenmate.listeners.ResponseParser() {

                @Override
                public ResultHolder parseResponse(JSONObject jsonObj) throws JSONException {

                    DialogUtils.logDebug("Request API", "requestLoginWithEmail jsonObj =" + jsonObj.toString());

                    ResultHolder verifyResult = new ResultHolder();
                    verifyResult.setOption(ResponseParser.parseStatus(jsonObj));
                    verifyResult.setPayload(ResponseParser.parseVerifyResult(jsonObj));

                    return verifyResult;
                }

                @Override
                public void onParsed(ResultHolder verifyResult) {
                    if (!activity.isFinishing() && progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }

                    if (verifyResult == null) {
                        DialogUtils.logError(getClass().getName(), "got Null argument in getResultOnUI Method");
                    } else {
                        Option option = verifyResult.getOption();
                        // Session flags map to dialog modes. Not remembered opens a plain PIN
                        // entry; remembered with auto-login also opens a plain PIN entry,
                        // confirmed through completeLogin; remembered without auto-login starts
                        // the set_password step.
                        if (option.isEnabled()) {

                            Session session = (Session) verifyResult.getPayload();
                            if (!session.isRemember()) {
                                // The assignment matches what showVerificationDialog has already
                                // stored in currentDialog.
                                currentDialog = showVerificationDialog(session, phoneNumber, null);
                            } else if (session.isRemember() && session.isAutoLogin()) {
                                showVerificationDialog(session, phoneNumber, null);
                            } else {
                                showVerificationDialog(session, phoneNumber, "set_password");
                            }
                        } else {

                            if (DialogUtils.handleApiStatus(hostActivity, option)) {
                                DialogUtils.showToast(hostActivity, option.getSecond());
                            }
                        }
                    }
                }
            }) {

                @Override
                public Map<String, String> getHeaders() {
                    if (user != null && user.getAuthToken() != null) {
                        return RequestBodies.getSessionHeaders();
                    }

                    return RequestBodies.getStaticHeaders();
                }
            };

            TakenMate.getInstance().addToRequestQueue(jsonObjReq, ApiUrls.registerUrl);

        } catch (JSONException exc) {
        }
    }

    // Shows the PIN dialog; pendingValue drives the set/confirm passcode steps
    private Dialog showVerificationDialog(final Session session, final String phoneNumber, String pendingValue) {
        // Closing any open PIN dialog first keeps at most one on screen, since each step replaces
        // the last.
        if (currentDialog != null && currentDialog.isShowing()) {
            currentDialog.dismiss();
        }

        currentDialog = DialogHelper.showPinDialog(hostActivity, session.getToken(),
                pendingValue, session.isRemember(), session.isAutoLogin(), new DialogActionListener() {
                    @Override
                    public void onDialogConfirmed(Dialog pinDialog, String pinCode, String pendingValue) {
                        // When both flags are set, the PIN is treated as the existing passcode and
                        // sent straight to completeLogin with the current dialingCode.
                        if (session.isAutoLogin() && session.isRemember()) {
                            completeLogin(pinDialog, dialingCode, phoneNumber, pinCode);
                        } else {
                            // First step: the PIN is kept in pendingPasscode, the session token is
                            // cleared, and the same session is reopened in confirm_password mode
                            // with an empty phone number.
                            if (pendingValue != null && pendingValue.equals("set_password")) {
                                pinDialog.dismiss();
                                pendingPasscode = pinCode;
                                session.setToken("");
                                showVerificationDialog(session, "", "confirm_password");
                            } else if (pendingValue != null && pendingValue.equals("confirm_password")) {
                                // Second step: a matching PIN sends the session's user name and
                                // passcode to requestSetPassword. If neither step name arrives,
                                // confirm does nothing here.
                                if (pinCode.equals(pendingPasscode)) {
                                    requestSetPassword(pinDialog, session.getUserName(), pinCode, "");
                                } else {
                                    DialogUtils.showToast(activity, hostActivity.getResources().getString(R.string.msg_passcode_mismatch));
                                    session.setToken("");
                                    pinDialog.dismiss();
                                    showVerificationDialog(session, "", "set_password");
                                }
                            }
                        }
                    }

                    @Override
                    public void onDialogShown(Dialog pinDialog) {
                        pinDialog.dismiss();
                        // The resend request uses the fragment's current dialingCode and this
                        // dialog's phoneNumber, which is empty during the set and confirm steps.
                        requestPhoneLogin(dialingCode, phoneNumber);
                    }
                });

        return currentDialog;
    }

    // Sends a new passcode for the given identifier to setPasswordUrl. On success it logs in with
    // the country code and mobile number the server returns. confirmCode is only carried through
    // to the retry.
    private void requestSetPassword(final Dialog dialog, final String phoneNumber, final String passcode, final String confirmCode) {
        if (progressDialog != null && !progressDialog.isShowing()) {
            progressDialog.show();
        }
        DialogUtils.logDebug("Request API", "REQ_SET_PASSWORD =" + ApiUrls.setPasswordUrl);

        try {
            JSONObject jsonReq = RequestBodies.buildLegitLoginBody(phoneNumber, passcode);
            ApiRequest jsonObjReq = new ApiRequest(Request.Method.POST, ApiUrls.setPasswordUrl,
                    jsonReq, null, new com.android.volley.Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    if (!activity.isFinishing() && progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }

                    if (hostActivity != null) {
                        Dialog alert = DialogUtils.showRetryDialog(hostActivity, DialogUtils.getErrorMessage(error),
                                hostActivity.getResources().getString(R.string.btn_retry),
                                hostActivity.getResources().getString(R.string.btn_cancel),
                                new com.talvirex.takenmate.listeners.ConfirmListener() {
                                    @Override
                                    public void onConfirm(DialogInterface dialog1) {
                                        dialog1.dismiss();
                                        requestSetPassword(dialog, phoneNumber, passcode, confirmCode);
                                    }

                                    @Override
                                    public void onCancel(DialogInterface dialog1) {
                                        dialog1.dismiss();
                                    }
                                });
                        alert.setCancelable(false);
                        alert.show();
                    }

                }
            }, new com.talvirex.takenmate.listeners.ResponseParser() {

                @Override
                public ResultHolder parseResponse(JSONObject jsonObj) throws JSONException {

                    DialogUtils.logDebug("Request API", "requestLoginWithEmail jsonObj =" + jsonObj.toString());

                    ResultHolder verifyResult = new ResultHolder();
                    verifyResult.setOption(ResponseParser.parseStatus(jsonObj));
                    // The success payload is an Address, and its country code and mobile number
                    // become the login credentials.
                    verifyResult.setPayload(ResponseParser.parseCountryPhone(jsonObj));

                    return verifyResult;
                }

                @Override
                public void onParsed(ResultHolder verifyResult) {
                    if (!activity.isFinishing() && progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }


                    if (verifyResult == null) {
                        DialogUtils.logError(getClass().getName(), "got Null argument in getResultOnUI Method");
                    } else {
                        Option option = verifyResult.getOption();
                        if (option.isEnabled()) {
                            Address address = (Address) verifyResult.getPayload();
                            // The PIN dialog is handed on to completeLogin, which closes it only
                            // after login succeeds.
                            completeLogin(dialog, address.getCountryCode(), address.getMobileNumber(), passcode);
                        } else {
                            if (DialogUtils.handleApiStatus(hostActivity, option)) {
                                DialogUtils.showToast(hostActivity, option.getSecond());
                            }
                        }
                    }
                }
            }) {

                @Override
                public Map<String, String> getHeaders() {
                    if (user != null && user.getAuthToken() != null) {
                        return RequestBodies.getSessionHeaders();
                    }
                    return RequestBodies.getStaticHeaders();
                }
            };

            TakenMate.getInstance().addToRequestQueue(jsonObjReq, ApiUrls.setPasswordUrl);

        } catch (JSONException exc) {
        }
    }

    // Final login step: it posts code, number and PIN to loginUrl, then routes by the stored
    // user's online state.
    private void completeLogin(final Dialog dialog, final String phoneCode, final String phoneNumber, final String pinCode) {

        // The argument is only a fallback. A non-empty field wins, with a plus added when missing.
        // For example, phoneCode "+1" with field "44" sends "+44", and an empty field sends "+1".
        dialingCode = phoneCode;
        if (countryCodeField != null && countryCodeField.length() > 0) {
            dialingCode = countryCodeField.getText().toString();
            if (!((countryCodeField.getText().toString().contains("+")))) {
                dialingCode = "+" + countryCodeField.getText().toString();
            }
        }

        if (progressDialog != null && !progressDialog.isShowing()) {
            progressDialog.show();
        }
        DialogUtils.logDebug("Request API", "requestLoginWithEmail =" + ApiUrls.loginUrl);

        try {
            JSONObject jsonReq = RequestBodies.buildPasswordLoginBody(dialingCode, phoneNumber, pinCode);
            ApiRequest jsonObjReq = new ApiRequest(Request.Method.POST, ApiUrls.loginUrl,
                    jsonReq, null, new com.android.volley.Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    if (!activity.isFinishing() && progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }

                    if (hostActivity != null) {
                        Dialog alert = DialogUtils.showRetryDialog(hostActivity, DialogUtils.getErrorMessage(error),
                                hostActivity.getResources().getString(R.string.btn_retry),
                                hostActivity.getResources().getString(R.string.btn_cancel),
                                new com.talvirex.takenmate.listeners.ConfirmListener() {
                                    @Override
                                    public void onConfirm(DialogInterface dialog1) {
                                        dialog1.dismiss();
                                        completeLogin(dialog, phoneCode, phoneNumber, pinCode);
                                    }

                                    @Override
                                    public void onCancel(DialogInterface dialog1) {
                                        dialog1.dismiss();
                                    }
                                });
                        alert.setCancelable(false);
                        alert.show();
                    }

                }
            }, new com.talvirex.takenmate.listeners.ResponseParser() {

                @Override
                public ResultHolder parseResponse(JSONObject jsonObj) throws JSONException {

                    DialogUtils.logDebug("Request API", "requestLoginWithEmail jsonObj =" + jsonObj.toString());

                    ResultHolder verifyResult = new ResultHolder();
                    verifyResult.setOption(ResponseParser.parseStatus(jsonObj));
                    // The parsed user is not put into the holder. onParsed reads the user back
                    // from AppPrefs instead.
                    ResponseParser.parseUser(jsonObj, true);

                    return verifyResult;
                }

                @Override
                public void onParsed(ResultHolder verifyResult) {
                    if (!activity.isFinishing() && progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }


                    if (verifyResult == null) {
                        DialogUtils.logError(getClass().getName(), "got Null argument in getResultOnUI Method");
                    } else {
                        Option option = verifyResult.getOption();
                        if (option.isEnabled()) {
                            DialogUtils.trackPhoneLogin(hostActivity);
                            DialogUtils.trackEvent(hostActivity.getResources().getString(R.string.click_login_phone));
                            // The refreshed user replaces the field, so later getHeaders calls see
                            // the new auth token.
                            user = com.talvirex.takenmate.utils.AppPrefs.getUser();
                            dialog.dismiss();
                            // An online user stays on the login screen and moves to LoginFragment,
                            // but only when the host is LoginActivity. An offline user goes to
                            // SocialConnectActivity and the host finishes. A null user only has
                            // the PIN dialog closed.
                            if (user != null && user.isOnline()) {
                                DialogUtils.syncGcmRegistration();
                                // LoginFragment syncs the new session (fetchUserUrl) and routes from it.
                                com.talvirex.takenmate.utils.AppPrefs.saveBoolean("shared_get_fb_data", true);
                                if (hostActivity instanceof LoginActivity) {
                                    LoginActivity loginActivity = (LoginActivity) hostActivity;
                                    loginActivity.replaceFragment(LoginFragment.class, false, null);
                                }
                            } else if (user != null && !user.isOnline()) {
                                startActivity(new Intent(hostActivity, SocialConnectActivity.class));
                                hostActivity.finish();
                            }
                        } else {
                            if (DialogUtils.handleApiStatus(hostActivity, option)) {
                                DialogUtils.showToast(hostActivity, option.getSecond());
                            }
                        }
                    }
                }
            }) {

                @Override
                public Map<String, String> getHeaders() {
                    if (user != null && user.getAuthToken() != null) {
                        return RequestBodies.getSessionHeaders();
                    }
                    return RequestBodies.getStaticHeaders();
                }
            };

            TakenMate.getInstance().addToRequestQueue(jsonObjReq, ApiUrls.loginUrl);

        } catch (JSONException exc) {
        }
    }

    @Override
    public void onClick(View v) {
        // Both network actions validate first and then add a plus to the code when it has none.
        // For example, "91" is sent as "+91".
        switch (v.getId()) {
            case R.id.txtForgotPassword:

                if (validateInputs()) {
                    String phoneCode = countryCodeField.getText().toString();
                    if (!(countryCodeField.getText().toString().contains("+"))) {
                        phoneCode = "+" + countryCodeField.getText().toString();
                    }
                    requestPasswordReset(phoneCode, mobileField.getText().toString());

                }

                break;
            case R.id.btnContinue:
                if (validateInputs()) {
                    String phoneCode = countryCodeField.getText().toString();
                    if (!(countryCodeField.getText().toString().contains("+"))) {
                        phoneCode = "+" + countryCodeField.getText().toString();
                    }
                    requestPhoneVerification(phoneCode, mobileField.getText().toString());
                }
                break;
            case R.id.linearEnterCountry:
                // Opens the country picker layout, which selectCountry hides again.
                selectCountryLayout.setVisibility(View.VISIBLE);
                break;
            case R.id.btnSelectCountryCode:
                // Toggles the country list. Hiding it restores the bordered background with
                // horizontal padding.
                if (countryList.getVisibility() == View.VISIBLE) {
                    selectCountryButton.setBackgroundResource(R.drawable.rounded_white_border_bg);
                    // 20 dp is converted to pixels for the current display. For example, at
                    // density 2.0 the padding is 40 px, and it is set explicitly after the
                    // background swap.
                    int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, hostActivity.getResources().getDisplayMetrics());
                    selectCountryButton.setPadding(padding, 0, padding, 0);
                    countryList.setVisibility(View.GONE);

                } else {
                    // Resource id 0 removes the button's background while the list is open. The
                    // adapter is rebuilt each time the list opens.
                    selectCountryButton.setBackgroundResource(0);
                    countryList.setVisibility(View.VISIBLE);
                    setupCountryAdapter();
                }
                break;
            default:
                break;
        }
    }

    // SIM country first, device locale as fallback; also stores the ISO code
    private int getCountryCallingCode() {
        // Called on the task's background thread, yet it writes the fragment's countryCode field.
        // The local variable shadows that field, which is why the field is reached through this.
        DialogUtils.logDebug("GetCountryCode", "getCountryCode");
        if (hostActivity != null) {
            TelephonyManager tm = (TelephonyManager) hostActivity.getSystemService(Context.TELEPHONY_SERVICE);
            // The SIM ISO code is upper-cased before lookup. For example, "gb" becomes "GB" and is
            // passed to AppUtils.getDialingCode.
            String countryCode = tm.getSimCountryIso().toUpperCase();
            if (countryCode == null || TextUtils.isEmpty(countryCode)) {
                DialogUtils.logDebug("GetCountryCode", "first if");
                countryCode = Locale.getDefault().getCountry();
                if (countryCode != null) {
                    DialogUtils.logDebug("GetCountryCode", "second if");
                    this.countryCode = countryCode.toUpperCase();
                    return AppUtils.getDialingCode(countryCode.toUpperCase());
                }
            }

            this.countryCode = countryCode.toUpperCase();
            return AppUtils.getDialingCode(countryCode);
        }
        // Without an activity it returns 1, the same default the field falls back to elsewhere.
        return 1;
    }


    @Override
    public void onStart() {
        super.onStart();
        // A verified-ID flag set in NetworkPrefs elsewhere triggers a one-time lookup. The flag
        // and login type are cleared before the request, so each setting of the flag fires at most
        // one request.
        if (NetworkPrefs.getBoolean("is_legit_id_verified")) {
            NetworkPrefs.saveString("verified_login_type", "");
            NetworkPrefs.saveBoolean("is_legit_id_verified", false);
            requestLegitIdInfo();
        }
    }

    // Fetches the verification result for the stored legit ID. On success it opens the
    // set_password step for that ID.
    private void requestLegitIdInfo() {
        try {
            // The ID is appended as the only query parameter, while the queue tag below is the
            // base URL without it.
            String requestUrl = ApiUrls.isVerifiedUrl + "?id=" + NetworkPrefs.getString("current_legit_id");
            DialogUtils.logDebug("Request API", requestUrl);

            ApiRequest jsonObjReq = new ApiRequest(Request.Method.GET, requestUrl, "",

                    null, new com.android.volley.Response.ErrorListener() {

                // Errors are dropped silently: no progress dialog was shown for this request, and
                // no retry is offered.
                @Override
                public void onErrorResponse(VolleyError e) {

                }
            }, new com.talvirex.takenmate.listeners.ResponseParser() {

                @Override
                public ResultHolder parseResponse(JSONObject response) throws JSONException {
                    ResultHolder verifyResult = new ResultHolder();
                    verifyResult.setOption(ResponseParser.parseStatus(response));
                    verifyResult.setPayload(ResponseParser.parseLegacyVerifyResult(response));

                    return verifyResult;
                }

                @Override
                public void onParsed(ResultHolder verifyResult) {
                    if (!activity.isFinishing() && progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    // Any open PIN dialog is closed before the result is handled, and
                    // showVerificationDialog closes currentDialog too.
                    if (currentDialog != null && currentDialog.isShowing()) {
                        currentDialog.dismiss();
                    }

                    if (verifyResult == null) {
                        DialogUtils.logError(getClass().getName(), "got Null argument in getResultOnUI Method");
                    } else {
                        Option option = verifyResult.getOption();
                        if (option.isEnabled()) {
                            Session session = (Session) verifyResult.getPayload();
                            // The session is marked remembered and named after the legit ID, so
                            // the following confirm step sends that ID to requestSetPassword as
                            // the identifier.
                            session.setRemember(true);
                            session.setUserName(NetworkPrefs.getString("current_legit_id"));
                            showVerificationDialog(session, "", "set_password");
                        } else {
                            if (DialogUtils.handleApiStatus(hostActivity, option)) {
                                DialogUtils.showToast(hostActivity, option.getSecond());
                            }
                        }
                    }
                }
            }) {

                @Override
                public Map<String, String> getHeaders() {
                    if (user != null && user.getAuthToken() != null) {
                        return RequestBodies.getSessionHeaders();
                    }

                    return RequestBodies.getStaticHeaders();
                }
            };

            TakenMate.getInstance().addToRequestQueue(jsonObjReq, ApiUrls.isVerifiedUrl);

        } catch (Exception exc) {
            DialogUtils.logDebug("Response", "Exception = " + exc.toString());
        }
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Closes any open PIN dialog so it does not outlive the view.
        if (currentDialog != null && currentDialog.isShowing()) {
            currentDialog.dismiss();
        }
        DialogUtils.recycleView(rootView);
        if (progressDialog != null) {
            // With progressDialog cleared, callbacks that arrive after the view is gone skip their
            // dismiss step.
            progressDialog = null;
        }
        rootView = null;
        // Both calls only request a collection, after the view tree has been recycled and the root
        // reference dropped.
        System.gc();
        Runtime.getRuntime().gc();
    }

}
