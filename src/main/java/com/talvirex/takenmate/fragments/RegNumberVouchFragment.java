/*
 * Drives a phone-number entry screen that registers or signs in a user as part of a vouch, and
 * after login can post a vouch for the source the fragment was opened with. On creation it fills a
 * country list from a JSON string kept in preferences and guesses a dialing code: from the SIM or
 * locale on a background task when READ_PHONE_STATE is granted, or from an IP lookup when it is
 * denied. Continue posts the number to the register endpoint, and the returned session decides
 * whether a PIN dialog submits a login directly or first walks through setting and confirming a
 * passcode. Each network call goes through the app's request queue, and most show one shared
 * progress dialog. The fields countryCode, dialingCode, pendingPasscode and pendingDialog carry
 * state between these asynchronous steps, and onStart can resume the flow when a preference flag
 * reports a verified ID.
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
import com.talvirex.takenmate.ConfirmRegVouchActivity;
import com.talvirex.takenmate.LoginActivity;
import com.talvirex.takenmate.MainActivity;
import com.talvirex.takenmate.TakenMate;
import com.talvirex.takenmate.adapters.CountryListAdapter;
import com.talvirex.takenmate.menu.DialogActionListener;
import com.talvirex.takenmate.menu.OptionSelectListener;
import com.talvirex.takenmate.constants.ApiUrls;
import com.talvirex.takenmate.constants.AppConstants;
import com.talvirex.takenmate.constants.FontStyle;
import com.talvirex.takenmate.listeners.ConfirmListener;
import com.talvirex.takenmate.modules.Address;
import com.talvirex.takenmate.modules.ResultHolder;
import com.talvirex.takenmate.modules.ServerInfo;
import com.talvirex.takenmate.modules.Option;
import com.talvirex.takenmate.modules.Session;
import com.talvirex.takenmate.modules.User;
import com.talvirex.takenmate.utils.ApiRequest;
import com.talvirex.takenmate.utils.AppPrefs;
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
 * Also acts as the click listener for every tappable view wired up in bindViews, so onClick
 * dispatches on the view id.
 */
public class RegNumberVouchFragment extends ActionBarFragment implements View.OnClickListener {

    /**
     * mobileCodeInput holds the dialing code, with or without a leading "+", and mobileInput holds
     * the local number. Each request method reads these views again instead of trusting earlier
     * values.
     */
    EditText mobileCodeInput, mobileInput;
    Button continueButton;
    Activity activity;
    View rootView;
    /**
     * One dialog is shared by every request. Callers show it only if it is not already showing,
     * and callbacks check for null because onDestroyView clears this field.
     */
    Dialog progressDialog;

    TextView skipText;
    RecyclerView countryRecycler;
    CountryListAdapter countryAdapter;
    LinearLayout selectCountryLayout, enterCountryLayout;
    /**
     * Filled by loadCountries and never null after it runs. Each entry's getName() is compared
     * with and written into the dialing-code input, and getDescription() supplies the flag image
     * path.
     */
    List<ServerInfo> countries;
    Button selectCountryButton;
    ImageView countryImage;
    ImageLoader imageLoader;
    TextView forgotPasswordText;
    /**
     * Holds the PIN dialog opened by requestVerification when the session is not remembered, so
     * checkLegitIdStatus can dismiss it before showing the set-password dialog.
     */
    Dialog pendingDialog;

    User user;
    /**
     * Both come from the fragment arguments when present and stay null otherwise. They go into the
     * register body, loginType picks which vouch request is sent after login, and sourceId is
     * passed along with it.
     */
    String loginType, sourceId;
    /**
     * The passcode typed at the set_password stage, held until the confirm_password stage compares
     * against it. It is cleared before that comparison, so a mismatch starts over from
     * set_password.
     */
    String pendingPasscode;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept for the whole fragment lifetime because every network callback and dialog below
        // uses this reference rather than calling getActivity() again.
        this.activity = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_reg_number_vouch, container, false);
        configureActionBarFlat("", R.drawable.action_header_icon, false, false,true);
        // The shared image loader singleton; selectCountry uses it to put the chosen country's
        // flag into countryImage.
        imageLoader = ImageLoader.getInstance();
        // Created once per view and reused by all requests. It must exist before detectCountry,
        // because the IP lookup may show it straight away.
        progressDialog = DialogUtils.createProgressDialog(activity, "", activity.getResources().getString(R.string.alert_please_wait), false);
        // The order matters: bindViews finds countryRecycler, which setupCountryAdapter needs, and
        // detectCountry comes last because its result is matched against the loaded countries.
        if (activity != null && isAdded()) {
            this.user = AppPrefs.getUser();
            bindViews(rootView);
            loadCountries();
            detectCountry();
        }
        return rootView;
    }

    private void loadCountries() {
        // The list is read from the preference key "countryList". A parse failure is only printed,
        // leaving countries null, and the next check turns that into an empty list so later loops
        // and size checks still work.
        String countriesJson = AppPrefs.getString("countryList");
        try {
            countries = ResponseParser.parseCountryCodes(countriesJson);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (countries == null) {
            countries = new ArrayList<>();
        }
        // On the first call no adapter exists, so one is built over the list; later calls only
        // notify the existing adapter.
        if (countryAdapter != null) {
            countryAdapter.notifyDataSetChanged();
        } else {
            setupCountryAdapter();
        }
    }

    private void setupCountryAdapter() {
        countryAdapter = new CountryListAdapter(activity, countries);
        countryAdapter.setOnCountryClickListener(new CountryListAdapter.OnCountryClickListener() {
            @Override
            public void onCountryClick(View v, int position) {
                // Drops clicks whose position falls outside the current list.
                if (countries != null && countries.size() > position) {
                    selectCountry(position);
                }
            }
        });
        countryRecycler.setAdapter(countryAdapter);
    }

    /**
     * Applies one list entry: its name becomes countryCode and the input text, the entry is
     * flagged enabled, its flag image is loaded, the picker layout is hidden, and the continue
     * button returns to full opacity from the 0.5 set in bindViews.
     */
    private void selectCountry(int pos) {
        countryCode = countries.get(pos).getName();
        countries.get(pos).setEnabled(true);
        imageLoader.displayImage("https://cdn.example/" + countries.get(pos).getDescription(), countryImage, DialogUtils.flagImageOptions());
        selectCountryLayout.setVisibility(View.GONE);
        mobileCodeInput.setText(countries.get(pos).getName());
        continueButton.setAlpha(1f);
    }

    public void detectCountry() {
        // When READ_PHONE_STATE is missing, request it with code 2423, and
        // onRequestPermissionsResult continues from there. When it is already granted, start
        // CountryCodeTask directly so the SIM can be read off the UI thread.
        if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(
                    new String[]{Manifest.permission.READ_PHONE_STATE},
                    2423);
        } else {
            DialogUtils.logDebug("GetCountryCode", "Already onGranted");
            new CountryCodeTask().execute((Object[]) null);
        }

    }

    /**
     * Fallback used when the phone-state permission is denied. It sends a GET to the IP-country
     * URL and turns the returned country_code into a dialing code. A transport error only hides
     * the progress dialog, so the input keeps whatever it already holds.
     */
    private void lookupCountryByIp() {

        // Skips show() when the dialog is already up, so overlapping requests don't stack two
        // windows.
        if (progressDialog != null && !progressDialog.isShowing()) {
            progressDialog.show();
        }
        try {
            String url = ApiUrls.ipCountryUrl;
            DialogUtils.logDebug("Request API", url);
            ApiRequest apiRequest = new ApiRequest(Request.Method.GET, url, "", null, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {

                    if (!activity.isFinishing() && progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                }
            }, new com.talvirex.takenmate.listeners.ResponseParser() {
                @Override
                public ResultHolder parseResponse(JSONObject jsonObject) {
                    ResultHolder resultHolder = new ResultHolder();
                    if (jsonObject != null) {
                        try {
                            // parseResponse writes the fields and onParsed reads them. For
                            // example, country_code "GB" sets countryCode to "GB" and dialingCode
                            // to AppUtils.getDialingCode("GB") turned into a string. Without the
                            // key both fields keep their previous values.
                            if (jsonObject.has("country_code")) {
                                countryCode = jsonObject.getString("country_code");
                                if (countryCode != null && countryCode.length() > 0) {
                                    dialingCode = AppUtils.getDialingCode(countryCode) + "";
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    resultHolder.setPayload(jsonObject);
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
                    } else {
                        JSONObject jsonObject = (JSONObject) resultHolder.getPayload();
                        DialogUtils.logDebug("Response", "jsonObject = " + jsonObject.toString());
                        // Both fields start as "", so if no earlier step set them and the response
                        // has no usable code, the input is left as it is.
                        if (countryCode != null && countryCode.length() > 0) {
                            if (dialingCode != null && dialingCode.length() > 0) {
                                mobileCodeInput.setText(dialingCode);
                            }
                        }
                    }
                }
            }) {
                @Override
                public Map<String, String> getHeaders() {
                    // No extra headers are sent with this lookup, unlike the API calls below,
                    // which choose static or session headers.
                    return new HashMap<>();
                }
            };
            TakenMate.getInstance().addToRequestQueue(apiRequest, url);

        } catch (Exception e) {
            DialogUtils.logDebug("Response", "Exception = " + e.toString());
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        DialogUtils.logDebug("GetCountryCode", "MobileVerifyFragement PermissionsManager");
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // 2423 is the same request code passed to requestPermissions in detectCountry; other codes
        // fall through untouched.
        switch (requestCode) {
            case 2423:

                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    DialogUtils.logDebug("GetCountryCode", "onGranted");
                    new CountryCodeTask().execute((Object[]) null);
                } else {
                    DialogUtils.logDebug("GetCountryCode", "onDenied");
                    // The IP lookup answers later, so "1" is written at once as a default. The
                    // lookup's onParsed replaces it only when it produces a non-empty dialing
                    // code.
                    lookupCountryByIp();
                    mobileCodeInput.setText("1");
                }

                break;
        }
    }

    /**
     * Raw AsyncTask: doInBackground reads the device country off the UI thread and returns a boxed
     * int, and onPostExecute applies it on the UI thread where views can be touched.
     */
    class CountryCodeTask extends AsyncTask {

        @Override
        protected Object doInBackground(Object[] objects) {
            return detectDeviceCountry(objects);
        }

        @Override
        protected void onPostExecute(Object o) {
            // The cast holds because detectDeviceCountry returns the Integer from
            // getDeviceCountryCode.
            applyCountryCode((Integer) o);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            DialogUtils.logDebug("GetCountryCode", "onPreExecute");
        }

        protected Integer detectDeviceCountry(Object[] objects) {

            return getDeviceCountryCode();
        }

        protected void applyCountryCode(Integer o) {
            super.onPostExecute(o);
            Integer dialingCode = o;
            DialogUtils.logDebug("GetCountryCode", "s = " + dialingCode);

            DialogUtils.logDebug("GetCountryCode", "" + AppPrefs.getString("preff_country_code"));

            if (mobileCodeInput != null) {

                if (mobileInput != null) {
                    mobileInput.requestFocus();
                }

                // Writes the number, then selects the first country whose trimmed name equals it.
                // For example, a result of 1 matches an entry named " 1", which updates the flag
                // and enables the button. With no match only the text changes, and the picker and
                // button opacity stay as they were.
                mobileCodeInput.setText("" + dialingCode);
                for (int i = 0; i < countries.size(); i++) {
                    if (dialingCode.toString().equals(countries.get(i).getName().trim())) {
                        selectCountry(i);
                        break;
                    }
                }

                if(mobileCodeInput.getText().toString().length() == 0) {
                    mobileCodeInput.setText("1");
                }
            }
        }

    }

    /**
     * Reads the vouch arguments, then finds each view and wires its listener. The continue button
     * starts at 0.5 opacity until selectCountry raises it, but clicks are still handled while it
     * is dimmed.
     */
    private void bindViews(View view) {
        Bundle args = getArguments();
        if (args != null) {
            if (args.containsKey(AppConstants.vouchTypeKey)){
                loginType = args.getString(AppConstants.vouchTypeKey);
            }
            if (args.containsKey(AppConstants.vouchIdKey)) {
                sourceId = args.getString(AppConstants.vouchIdKey);
            }

        }
        forgotPasswordText = (TextView) view.findViewById(R.id.txtForgotPassword);
        // ORing in UNDERLINE_TEXT_FLAG keeps the existing paint flags and only adds the underline;
        // skipText does the same below.
        forgotPasswordText.setPaintFlags(forgotPasswordText.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        forgotPasswordText.setOnClickListener(this);
        mobileCodeInput = (EditText) view.findViewById(R.id.editTextMobileCode);

        mobileInput = (EditText) view.findViewById(R.id.editTextMobile);
        continueButton = (Button) view.findViewById(R.id.btnContinue);
        continueButton.setOnClickListener(this);
        continueButton.setAlpha(.5f);

        countryRecycler = (RecyclerView) view.findViewById(R.id.recyclerViewCountryCode);

        LinearLayoutManager manager = new LinearLayoutManager(activity);
        countryRecycler.setLayoutManager(manager);
        countryRecycler.setItemAnimator(new DefaultItemAnimator());

        selectCountryLayout = (LinearLayout) view.findViewById(R.id.linearSelectCountry);
        enterCountryLayout = (LinearLayout) view.findViewById(R.id.linearEnterCountry);
        enterCountryLayout.setOnClickListener(this);
        countryImage = (ImageView) view.findViewById(R.id.imageCountry);

        selectCountryButton = (Button) view.findViewById(R.id.btnSelectCountryCode);
        selectCountryButton.setOnClickListener(this);

        // Formats the local number as it is typed, using the mask from ApiUrls.phoneMaskFormat.
        mobileInput.addTextChangedListener(new PhoneTextWatcher(ApiUrls.phoneMaskFormat));
        // mutate() gives each field its own background drawable, so tinting it white does not also
        // tint other views sharing the same drawable state.
        mobileCodeInput.getBackground().mutate().setColorFilter(ContextCompat.getColor(activity, R.color.white), PorterDuff.Mode.SRC_ATOP);
        mobileInput.getBackground().mutate().setColorFilter(ContextCompat.getColor(activity, R.color.white), PorterDuff.Mode.SRC_ATOP);

        DialogUtils.applyFont(activity, mobileCodeInput, FontStyle.ANDES_REGULAR);

        if (mobileCodeInput != null && mobileInput != null) {
            mobileInput.requestFocus();
        }
        skipText = (TextView) view.findViewById(R.id.textSkip);
        skipText.setPaintFlags(skipText.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        skipText.setOnClickListener(this);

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
        // Only the action_menu item opens the popup, and the chosen entry is handled by the host
        // type. A host that is not LoginActivity is cast to MainActivity, so this fragment assumes
        // one of those two hosts.
        if (item.getItemId() == R.id.action_menu) {
            DialogUtils.showMenu(activity, this, new OptionSelectListener() {
                @Override
                public void onOptionSelected(int position, String optTitle) {
                    if (activity instanceof LoginActivity)
                        DialogUtils.selectLoginItem((LoginActivity) activity, position, optTitle);
                    else
                        DialogUtils.selectMainItem((MainActivity) activity, position, optTitle);
                }
            });
        }
        // The superclass result is returned even after the menu is shown, so the item is not
        // reported as consumed here.
        return super.onOptionsItemSelected(item);
    }

    // checks that both the country code and the mobile number were entered
    private boolean validateInput() {
        if (TextUtils.isEmpty(mobileCodeInput.getText())) {
            DialogUtils.showToast(activity, activity.getResources().getString(R.string.msg_enter_country_code));
            return false;
        } else if (TextUtils.isEmpty(mobileInput.getText())) {
            DialogUtils.showToast(activity, activity.getResources().getString(R.string.msg_enter_mobile_number));
            return false;
        }
        return true;
    }

    /**
     * Asks the server to start a password reset for the number. On success it opens the PIN dialog
     * with the returned token, passing true for both the remember and auto-login flags, and a
     * confirmed PIN goes to submitVerification with the same code and number. Unlike requestLogin,
     * the dialing code argument is sent exactly as given.
     */
    private void requestPasswordReset(String dialingCode, String mobile) {
        if (progressDialog != null && !progressDialog.isShowing()) {
            progressDialog.show();
        }
        String passwordResetUrl = ApiUrls.requestPasswordResetUrl;
        DialogUtils.logDebug("Request API", "requestPasswordReset =" + passwordResetUrl);
        try {
            ApiRequest apiRequest = new ApiRequest(Request.Method.POST, passwordResetUrl, RequestBodies.buildMobileSignInBody(dialingCode, mobile), null, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Dismissal is only tried while the activity is alive and the dialog still
                    // exists, since the response may arrive after the screen is gone.
                    if (!activity.isFinishing() && progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    if (activity == null) {
                        return;
                    }
                    // Not cancellable by back press, so the user must choose. Retry dismisses this
                    // dialog and re-runs the whole method with the captured arguments, which shows
                    // the progress dialog again.
                    Dialog errorDialog = DialogUtils.showRetryDialog(activity, DialogUtils.getErrorMessage(error), activity.getResources().getString(R.string.btn_retry), activity.getResources().getString(R.string.btn_cancel), new ConfirmListener() {
                        @Override
                        public void onConfirm(DialogInterface dialog) {
                            dialog.dismiss();
                            requestPasswordReset(dialingCode, mobile);
                        }

                        @Override
                        public void onCancel(DialogInterface dialog) {
                            dialog.dismiss();
                        }
                    });
                    errorDialog.setCancelable(false);
                    errorDialog.show();
                }
            }, new com.talvirex.takenmate.listeners.ResponseParser() {
                @Override
                public ResultHolder parseResponse(JSONObject jsonObj) throws JSONException {
                    DialogUtils.logDebug("Request API", "requestLoginWithEmail jsonObj =" + jsonObj.toString());
                    ResultHolder resultHolder = new ResultHolder();
                    resultHolder.setOption(ResponseParser.parseStatus(jsonObj));
                    resultHolder.setPayload(ResponseParser.parseVerifyResult(jsonObj));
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
                    } else {
                        Option option = resultHolder.getOption();
                        // An enabled Option marks a successful status, and then the payload is the
                        // Session from parseVerifyResult.
                        if (option.isEnabled()) {
                            final Session session = (Session) resultHolder.getPayload();
                            DialogHelper.showPinDialog(activity, session.getToken(), null, true, true, new DialogActionListener() {
                                @Override
                                public void onDialogConfirmed(Dialog dialog, String value, String componentValue) {
                                    submitVerification(dialog, dialingCode, mobile, value);
                                }

                                @Override
                                public void onDialogShown(Dialog dialogInput) {

                                }
                            });
                        } else if (DialogUtils.handleApiStatus(activity, option)) {
                            DialogUtils.showToast(activity, option.getSecond());
                        }
                    }
                }
            }) {
                @Override
                public Map<String, String> getHeaders() {
                    // Static headers are used until the stored user has an auth token, and session
                    // headers after that. user is read in onCreateView and again after a
                    // successful login.
                    if (user == null || user.getAuthToken() == null) {
                        return RequestBodies.getStaticHeaders();
                    } else {
                        return RequestBodies.getSessionHeaders();
                    }

                }
            };
            TakenMate.getInstance().addToRequestQueue(apiRequest, passwordResetUrl);
        } catch (JSONException jsonException) {

        }
    }

    /**
     * Asks the server to send a login code. Before sending, the dialingCode field is rebuilt from
     * the code input with a "+" prefix added when absent: "44" becomes "+44" and "+44" stays. The
     * parameter dialingCode is what retries and the PIN dialog pass on.
     */
    private void requestLogin(String dialingCode, String mobile) {
        if (progressDialog != null && !progressDialog.isShowing()) {
            progressDialog.show();
        }
        if (mobileCodeInput != null && mobileCodeInput.length() > 0) {
            String mPhoneNumber = mobileCodeInput.getText().toString();
            mPhoneNumber = (!mobileCodeInput.getText().toString().contains("+")) ? "+" + mobileCodeInput.getText().toString() : mPhoneNumber;
            this.dialingCode = mPhoneNumber;
        }
        String url = ApiUrls.resendVerificationLinkUrl;
        DialogUtils.logDebug("Request API", "requestLoginWithEmail =" + url);
        try {
            // The body uses the field, not the parameter. When the code input is empty the field
            // keeps the value from the last call that set it.
            ApiRequest apiRequest = new ApiRequest(Request.Method.POST, url, RequestBodies.buildMobileSignInBody(this.dialingCode, mobile), null, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    if (!activity.isFinishing() && progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    if (activity == null) {
                        return;
                    }
                    Dialog errorDialog = DialogUtils.showRetryDialog(activity, DialogUtils.getErrorMessage(error), activity.getResources().getString(R.string.btn_retry), activity.getResources().getString(R.string.btn_cancel), new ConfirmListener() {
                        @Override
                        public void onConfirm(DialogInterface dialog) {
                            dialog.dismiss();
                            requestLogin(dialingCode, mobile);
                        }

                        @Override
                        public void onCancel(DialogInterface dialog) {
                            dialog.dismiss();
                        }
                    });
                    errorDialog.setCancelable(false);
                    errorDialog.show();
                }
            }, new com.talvirex.takenmate.listeners.ResponseParser() {
                @Override
                public ResultHolder parseResponse(JSONObject jsonObj) throws JSONException {
                    DialogUtils.logDebug("Request API", "requestLoginWithEmail jsonObj =" + jsonObj.toString());
                    ResultHolder resultHolder = new ResultHolder();
                    resultHolder.setOption(ResponseParser.parseStatus(jsonObj));
                    resultHolder.setPayload(ResponseParser.parseVerifyResult(jsonObj));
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
                    } else {
                        Option option = resultHolder.getOption();
                        if (option.isEnabled()) {
                            final Session session = (Session) resultHolder.getPayload();
                            // Unlike the reset flow, the remember and auto-login flags passed to
                            // the dialog come from the returned session.
                            DialogHelper.showPinDialog(activity, session.getToken(), null, session.isRemember(), session.isAutoLogin(), new DialogActionListener() {
                                @Override
                                public void onDialogConfirmed(Dialog dialog, String value, String componentValue) {
                                    submitVerification(dialog, dialingCode, mobile, value);
                                }

                                @Override
                                public void onDialogShown(Dialog dialogInput) {
                                    // When the dialog reports it was shown, it is dismissed and
                                    // the same login request is sent again, using the parameter
                                    // values captured by this call.
                                    dialogInput.dismiss();
                                    requestLogin(dialingCode, mobile);
                                }
                            });
                        } else if (DialogUtils.handleApiStatus(activity, option)) {
                            DialogUtils.showToast(activity, option.getSecond());
                        }
                    }
                }
            }) {
                @Override
                public Map<String, String> getHeaders() {
                    if (user == null || user.getAuthToken() == null) {
                        return RequestBodies.getStaticHeaders();
                    } else {
                        return RequestBodies.getSessionHeaders();
                    }
                }
            };
            TakenMate.getInstance().addToRequestQueue(apiRequest, url);
        } catch (JSONException jsonException) {

        }
    }

    /**
     * Registers the number with the vouch type and source id. The dialingCode field is rebuilt
     * from the input as in requestLogin, and the returned session flags choose which PIN dialog
     * opens.
     */
    private void requestVerification(String dialingCode, String mobile) {
        if (progressDialog != null && !progressDialog.isShowing()) {
            progressDialog.show();
        }
        if (mobileCodeInput != null && mobileCodeInput.length() > 0) {
            String mPhoneNumber = mobileCodeInput.getText().toString();
            mPhoneNumber = (!mobileCodeInput.getText().toString().contains("+")) ? "+" + mobileCodeInput.getText().toString() : mPhoneNumber;
            this.dialingCode = mPhoneNumber;
        }
        String registerUrl = ApiUrls.registerUrl;
        DialogUtils.logDebug("Request API", "requestLoginWithEmail =" + registerUrl);
        try {
            ApiRequest apiRequest = new ApiRequest(Request.Method.POST, registerUrl, RequestBodies.buildVouchMetaBody(this.dialingCode, mobile, loginType, sourceId), null, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    if (!activity.isFinishing() && progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    if (activity == null) {
                        return;
                    }
                    Dialog errorDialog = DialogUtils.showRetryDialog(activity, DialogUtils.getErrorMessage(error), activity.getResources().getString(R.string.btn_retry), activity.getResources().getString(R.string.btn_cancel), new ConfirmListener() {
                        @Override
                        public void onConfirm(DialogInterface dialog) {
                            dialog.dismiss();
                            requestVerification(dialingCode, mobile);
                        }

                        @Override
                        public void onCancel(DialogInterface dialog) {
                            dialog.dismiss();
                        }
                    });
                    errorDialog.setCancelable(false);
                    errorDialog.show();
                }
            }, new com.talvirex.takenmate.listeners.ResponseParser() {
                @Override
                public ResultHolder parseResponse(JSONObject jsonObj) throws JSONException {
                    DialogUtils.logDebug("Request API", "requestLoginWithEmail jsonObj =" + jsonObj.toString());
                    ResultHolder resultHolder = new ResultHolder();
                    resultHolder.setOption(ResponseParser.parseStatus(jsonObj));
                    resultHolder.setPayload(ResponseParser.parseVerifyResult(jsonObj));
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
                    } else {
                        Option option = resultHolder.getOption();
                        if (option.isEnabled()) {
                            final Session session = (Session) resultHolder.getPayload();

                            // The three branches: not remembered gives a plain PIN dialog kept in
                            // pendingDialog; remembered with auto-login gives a PIN dialog whose
                            // confirm logs in; remembered without auto-login opens directly at the
                            // set_password stage.
                            if (!session.isRemember()) {
                                pendingDialog = showVerificationDialog(session, mobile, null);
                            } else if (session.isRemember() && session.isAutoLogin()) {
                                showVerificationDialog(session, mobile, null);
                            } else {
                                showVerificationDialog(session, mobile, "set_password");
                            }

                        } else if (DialogUtils.handleApiStatus(activity, option)) {
                            DialogUtils.showToast(activity, option.getSecond());
                        }
                    }
                }
            }) {
                @Override
                public Map<String, String> getHeaders() {
                    if (user == null || user.getAuthToken() == null) {
                        return RequestBodies.getStaticHeaders();
                    } else {
                        return RequestBodies.getSessionHeaders();
                    }
                }
            };
            TakenMate.getInstance().addToRequestQueue(apiRequest, registerUrl);
        } catch (JSONException jsonException) {

        }
    }


    /**
     * Opens the PIN dialog and runs its stages. A confirm either logs in or moves through
     * set_password, then confirm_password, then setPassword, depending on the session flags and
     * the componentValue the dialog hands back. The dialog is returned so callers can keep it.
     */
    private Dialog showVerificationDialog(final Session session, final String mobile, String stage) {
        Dialog dialog = DialogHelper.showPinDialog(activity, session.getToken(), stage, session.isRemember(), session.isAutoLogin(), new DialogActionListener() {
            @Override
            public void onDialogConfirmed(Dialog dialog, String value, String componentValue) {
                // Only sessions with both flags set skip the passcode stages. Here dialingCode is
                // the field, last written by requestVerification, requestLogin or
                // submitVerification.
                if (session.isAutoLogin() && session.isRemember()) {
                    submitVerification(dialog, dialingCode, mobile, value);
                } else {
                    // A typed "1234" at set_password is stored in pendingPasscode and the dialog
                    // reopens at confirm_password. There, "1234" calls setPassword with the
                    // session's user name, while "1243" shows a mismatch toast and reopens at
                    // set_password.
                    if (componentValue != null && componentValue.equals("set_password")) {
                        dialog.dismiss();
                        pendingPasscode = value;
                        // The token is set to "" before each reopen, so the next dialog is built
                        // from the same session object with an empty token.
                        session.setToken("");
                        showVerificationDialog(session, "", "confirm_password");
                    } else if (componentValue != null && componentValue.equals("confirm_password")) {
                        String pass = pendingPasscode;
                        pendingPasscode = null;
                        if (value.equals(pass)) {
                            // The empty fourth argument fills confirmPassword; the match has
                            // already been checked here.
                            setPassword(dialog, session.getUserName(), value, "");
                        } else {
                            DialogUtils.showToast(activity, activity.getResources().getString(R.string.msg_passcode_mismatch));
                            session.setToken("");
                            dialog.dismiss();
                            showVerificationDialog(session, "", "set_password");
                        }

                    }
                }
            }

            @Override
            public void onDialogShown(Dialog dialogInput) {
                // As in requestLogin, a shown event dismisses the dialog and asks for the login
                // code again. Note that the set_password and confirm_password reopens pass an
                // empty mobile string.
                dialogInput.dismiss();
                requestLogin(dialingCode, mobile);
            }
        });
        return dialog;
    }

    /**
     * On success the response's Address fills the next login call: getCountryCode() goes in the
     * dialing-code slot and getMobileNumber() in the mobile slot, with the entered password as the
     * verification value.
     */
    private void setPassword(Dialog dialog, String email, String password, String confirmPassword) {
        // Shown before the body is built; building the body can throw JSONException, and in that
        // case no request is queued.
        if (progressDialog != null && !progressDialog.isShowing()) {
            progressDialog.show();
        }
        String REQ_SET_PASSWORD = ApiUrls.setPasswordUrl;
        DialogUtils.logDebug("Request API", "REQ_SET_PASSWORD =" + REQ_SET_PASSWORD);
        try {
            // The session user name travels in the email parameter of this body.
            JSONObject signInReqObj = RequestBodies.buildLegitLoginBody(email, password);
            ApiRequest apiRequest = new ApiRequest(Request.Method.POST, REQ_SET_PASSWORD, signInReqObj, null, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    if (!activity.isFinishing() && progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    if (activity == null) {
                        return;
                    }
                    Dialog errorDialog = DialogUtils.showRetryDialog(activity, DialogUtils.getErrorMessage(error), activity.getResources().getString(R.string.btn_retry), activity.getResources().getString(R.string.btn_cancel), new ConfirmListener() {
                        @Override
                        public void onConfirm(DialogInterface dialogInterface) {
                            dialogInterface.dismiss();
                            // The retry re-runs setPassword with the same PIN dialog, so a later
                            // success can still pass it on to submitVerification.
                            setPassword(dialog, email, password, confirmPassword);
                        }

                        @Override
                        public void onCancel(DialogInterface dialog) {
                            dialog.dismiss();
                        }
                    });
                    errorDialog.setCancelable(false);
                    errorDialog.show();
                }
            }, new com.talvirex.takenmate.listeners.ResponseParser() {
                @Override
                public ResultHolder parseResponse(JSONObject jsonObj) throws JSONException {
                    DialogUtils.logDebug("Request API", "requestLoginWithEmail jsonObj =" + jsonObj.toString());
                    ResultHolder resultHolder = new ResultHolder();
                    resultHolder.setOption(ResponseParser.parseStatus(jsonObj));
                    // The success payload here is an Address, not a Session, and onParsed casts it
                    // as such.
                    resultHolder.setPayload(ResponseParser.parseCountryPhone(jsonObj));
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
                    } else {
                        Option option = resultHolder.getOption();
                        if (option.isEnabled()) {
                            Address address = (Address) resultHolder.getPayload();
                            submitVerification(dialog, address.getCountryCode(), address.getMobileNumber(), password);
                        } else if (DialogUtils.handleApiStatus(activity, option)) {
                            DialogUtils.showToast(activity, option.getSecond());
                        }
                    }
                }
            }) {
                @Override
                public Map<String, String> getHeaders() {
                    if (user == null || user.getAuthToken() == null) {
                        return RequestBodies.getStaticHeaders();
                    } else {
                        return RequestBodies.getSessionHeaders();
                    }
                }
            };
            TakenMate.getInstance().addToRequestQueue(apiRequest, REQ_SET_PASSWORD);
        } catch (JSONException jsonException) {

        }
    }

    private void submitVerification(Dialog dialog, String dialingCode, String mobile, String verificationValue) {
        // The passed code is kept first but is replaced by the input's value, "+"-prefixed,
        // whenever the code input has text. So the code from setPassword's Address is used only
        // when the input is empty.
        this.dialingCode = dialingCode;
        if (mobileCodeInput != null && mobileCodeInput.length() > 0) {
            String mPhoneNumber = mobileCodeInput.getText().toString();
            mPhoneNumber = (!mobileCodeInput.getText().toString().contains("+")) ? "+" + mobileCodeInput.getText().toString() : mPhoneNumber;
            this.dialingCode = mPhoneNumber;
        }
        if (progressDialog != null && !progressDialog.isShowing()) {
            progressDialog.show();
        }
        String url = ApiUrls.loginUrl;
        DialogUtils.logDebug("Request API", "requestLoginWithEmail =" + url);
        try {
            // The body carries the dialing code, the mobile number and the PIN or passcode the
            // user entered.
            JSONObject signInReqObj = RequestBodies.buildPasswordLoginBody(this.dialingCode, mobile, verificationValue);
            ApiRequest apiRequest = new ApiRequest(Request.Method.POST, url, signInReqObj, null, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    if (!activity.isFinishing() && progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    if (activity == null) {
                        return;
                    }
                    Dialog errorDialog = DialogUtils.showRetryDialog(activity, DialogUtils.getErrorMessage(error), activity.getResources().getString(R.string.btn_retry), activity.getResources().getString(R.string.btn_cancel), new ConfirmListener() {
                        @Override
                        public void onConfirm(DialogInterface dialogInterface) {
                            dialogInterface.dismiss();
                            submitVerification(dialog, dialingCode, mobile, verificationValue);
                        }

                        @Override
                        public void onCancel(DialogInterface dialog) {
                            dialog.dismiss();
                        }
                    });
                    errorDialog.setCancelable(false);
                    errorDialog.show();
                }
            }, new com.talvirex.takenmate.listeners.ResponseParser() {
                @Override
                public ResultHolder parseResponse(JSONObject jsonObj) throws JSONException {
                    DialogUtils.logDebug("Request API", "requestLoginWithEmail jsonObj =" + jsonObj.toString());
                    ResultHolder resultHolder = new ResultHolder();
                    resultHolder.setOption(ResponseParser.parseStatus(jsonObj));
                    // The parsed user is not put in the holder; onParsed reads the user back from
                    // AppPrefs instead.
                    ResponseParser.parseUser(jsonObj, true);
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
                    } else {
                        Option option = resultHolder.getOption();
                        if (option.isEnabled()) {

                            // Login-tracking calls run before the user is reloaded from
                            // preferences and the PIN dialog is closed.
                            DialogUtils.trackPhoneLogin(activity);
                            DialogUtils.trackEvent(getResources().getString(R.string.click_login_phone));

                            user = AppPrefs.getUser();

                            dialog.dismiss();
                            // An online user goes on to registration sync and the vouch dispatch.
                            // An offline user is sent to ConfirmRegVouchActivity and the host
                            // finishes. A null user only gets the dialog dismissed.
                            if (user != null && user.isOnline()) {
                                DialogUtils.syncGcmRegistration();
                                // The vouch request is sent only when the host is LoginActivity
                                // and loginType equals one of the four constants. Any other type,
                                // or none, sends nothing, and the screen stays as it is.
                                if (activity instanceof LoginActivity && loginType != null) {
                                    if (loginType.equals(AppConstants.legitUserType)) {
                                        submitSignupPrimary(user.getUserId(), sourceId);
                                    } else if(loginType.equals(AppConstants.softProfileType)) {
                                        submitSignupTertiary(user.getUserId(), sourceId);
                                    } else if(loginType.equals(AppConstants.twilioKey)) {
                                        submitSignupSecondary(user.getUserId(), sourceId);
                                    } else if(loginType.equals(AppConstants.sponsorsType)) {
                                        submitSignupQuaternary(user.getUserId(), sourceId);
                                    }
                                }
                            } else if (user != null && !user.isOnline()) {
                                // Finishing the host right after starting the activity removes
                                // this screen from the back stack.
                                activity.startActivity(new Intent(activity, ConfirmRegVouchActivity.class));
                                activity.finish();
                            }

                        } else if (DialogUtils.handleApiStatus(activity, option)) {
                            DialogUtils.showToast(activity, option.getSecond());
                        }

                    }
                }
            }) {
                @Override
                public Map<String, String> getHeaders() {
                    if (user == null || user.getAuthToken() == null) {
                        return RequestBodies.getStaticHeaders();
                    } else {
                        return RequestBodies.getSessionHeaders();
                    }
                }
            };
            TakenMate.getInstance().addToRequestQueue(apiRequest, url);
        } catch (JSONException jsonException) {

        }
    }

    /**
     * Posts a vouch for the source id as the just-logged-in user. Session headers are always sent
     * because a login has just succeeded. onParsed moves on to LoginFragment whatever the returned
     * status is, while an error only hides the progress dialog and stays here.
     */
    private void submitSignupPrimary(String primaryId, String secondaryId) {
        if (progressDialog != null && !progressDialog.isShowing()) {
            progressDialog.show();
        }
        try {
            DialogUtils.logDebug("Request API", ApiUrls.toggleVouchUrl);
            // The body is built twice, once for the log line and once for the request, and both
            // calls use the same arguments.
            DialogUtils.logDebug("Request Data", RequestBodies.buildVouchBody(primaryId, secondaryId, true).toString());
            ApiRequest apiRequest = new ApiRequest(Request.Method.POST, ApiUrls.toggleVouchUrl, RequestBodies.buildVouchBody(primaryId, secondaryId, true), null, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                }
            }, new com.talvirex.takenmate.listeners.ResponseParser() {
                @Override
                public ResultHolder parseResponse(JSONObject jsonObj) {
                    ResultHolder resultHolder = new ResultHolder();
                    Option option = ResponseParser.parseStatus(jsonObj);
                    resultHolder.setOption(option);
                    resultHolder.setPayload(option);
                    return resultHolder;
                }

                @Override
                public void onParsed(ResultHolder resultHolder) {
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                    navigateToNextStep();
                }
            }) {
                @Override
                public Map<String, String> getHeaders() {
                    return RequestBodies.getSessionHeaders();
                }
            };
            TakenMate.getInstance().addToRequestQueue(apiRequest, ApiUrls.toggleVouchUrl);
        } catch (JSONException exception) {

        }
    }

    /**
     * Same pattern as submitSignupPrimary, but posts a buildMobileBody body to the contact vouch
     * URL. The dismiss guards match the other requests here instead of the plain null check.
     */
    private void submitSignupSecondary(String contactId, String primaryId) {
        if (progressDialog != null && !progressDialog.isShowing()) {
            progressDialog.show();
        }
        try {
            DialogUtils.logDebug("Request API", ApiUrls.toggleContactVouchUrl);
            DialogUtils.logDebug("Request Data", RequestBodies.buildMobileBody(contactId, primaryId, true).toString());
            ApiRequest apiRequest = new ApiRequest(Request.Method.POST, ApiUrls.toggleContactVouchUrl, RequestBodies.buildMobileBody(contactId, primaryId, true), null, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    if (!activity.isFinishing() && progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                }
            }, new com.talvirex.takenmate.listeners.ResponseParser() {
                @Override
                public ResultHolder parseResponse(JSONObject jsonObj) {
                    ResultHolder resultHolder = new ResultHolder();
                    Option option = ResponseParser.parseStatus(jsonObj);
                    resultHolder.setOption(option);
                    resultHolder.setPayload(option);
                    return resultHolder;
                }

                @Override
                public void onParsed(ResultHolder resultHolder) {
                    if (!activity.isFinishing() && progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    navigateToNextStep();
                }
            }) {
                @Override
                public Map<String, String> getHeaders() {
                    return RequestBodies.getSessionHeaders();
                }
            };
            TakenMate.getInstance().addToRequestQueue(apiRequest, ApiUrls.toggleContactVouchUrl);
        } catch (JSONException exception) {

        }
    }


    /**
     * Same pattern, posting a buildProfileBody body to the soft-profile vouch URL. Success of any
     * status moves to LoginFragment.
     */
    private void submitSignupTertiary(String primaryId, String secondaryId) {
        if (progressDialog != null && !progressDialog.isShowing()) {
            progressDialog.show();
        }
        try {
            DialogUtils.logDebug("Request API", ApiUrls.toggleSoftProfileVouchUrl);
            DialogUtils.logDebug("Request Data", RequestBodies.buildProfileBody(primaryId, secondaryId, true).toString());
            ApiRequest apiRequest = new ApiRequest(Request.Method.POST, ApiUrls.toggleSoftProfileVouchUrl, RequestBodies.buildProfileBody(primaryId, secondaryId, true), null, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    if (!activity.isFinishing() && progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                }
            }, new com.talvirex.takenmate.listeners.ResponseParser() {
                @Override
                public ResultHolder parseResponse(JSONObject jsonObj) {
                    ResultHolder resultHolder = new ResultHolder();
                    Option option = ResponseParser.parseStatus(jsonObj);
                    resultHolder.setOption(option);
                    resultHolder.setPayload(option);
                    return resultHolder;
                }

                @Override
                public void onParsed(ResultHolder resultHolder) {
                    if (!activity.isFinishing() && progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    navigateToNextStep();
                }
            }) {
                @Override
                public Map<String, String> getHeaders() {
                    return RequestBodies.getSessionHeaders();
                }
            };
            TakenMate.getInstance().addToRequestQueue(apiRequest, ApiUrls.toggleSoftProfileVouchUrl);
        } catch (JSONException exception) {

        }
    }


    /**
     * Same pattern as submitSignupPrimary, with the same buildVouchBody body but sent to the
     * sponsor vouch URL.
     */
    private void submitSignupQuaternary(String primaryId, String secondaryId) {
        if (progressDialog != null && !progressDialog.isShowing()) {
            progressDialog.show();
        }
        try {
            DialogUtils.logDebug("Request API", ApiUrls.toggleSponsorVouchUrl);
            DialogUtils.logDebug("Request Data", RequestBodies.buildVouchBody(primaryId, secondaryId, true).toString());
            ApiRequest apiRequest = new ApiRequest(Request.Method.POST, ApiUrls.toggleSponsorVouchUrl, RequestBodies.buildVouchBody(primaryId, secondaryId, true), null, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                }
            }, new com.talvirex.takenmate.listeners.ResponseParser() {
                @Override
                public ResultHolder parseResponse(JSONObject jsonObj) {
                    ResultHolder resultHolder = new ResultHolder();
                    Option option = ResponseParser.parseStatus(jsonObj);
                    resultHolder.setOption(option);
                    resultHolder.setPayload(option);
                    return resultHolder;
                }

                @Override
                public void onParsed(ResultHolder resultHolder) {
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                    navigateToNextStep();
                }
            }) {
                @Override
                public Map<String, String> getHeaders() {
                    return RequestBodies.getSessionHeaders();
                }
            };
            TakenMate.getInstance().addToRequestQueue(apiRequest, ApiUrls.toggleSponsorVouchUrl);
        } catch (JSONException exception) {

        }
    }

    /**
     * Replaces this screen with LoginFragment. Its only callers here are the four vouch responses,
     * which are sent only when the host is LoginActivity, so the cast holds on those paths.
     */
    public void navigateToNextStep() {
        ((LoginActivity) activity).replaceFragment(LoginFragment.class, false, null);
    }

    // handles clicks on the buttons and links of this screen
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnContinue:
                if (validateInput()) {
                    String mPhoneNumber = mobileCodeInput.getText().toString();
                    // Adds a "+" only when the typed code lacks one. requestVerification rebuilds
                    // the same value from the input, so both stay the same.
                    mPhoneNumber = (!mobileCodeInput.getText().toString().contains("+")) ? "+" + mobileCodeInput.getText().toString() : mPhoneNumber;
                    requestVerification(mPhoneNumber, mobileInput.getText().toString());
                }
                break;
            case R.id.btnSelectCountryCode:
                // Toggles the country list. Hiding it restores the bordered background with 20dp
                // side padding converted to pixels (at density 2.0 that is 40px). Showing it
                // clears the background and rebuilds the adapter over the current list.
                if (countryRecycler.getVisibility() == View.VISIBLE) {
                    selectCountryButton.setBackgroundResource(R.drawable.rounded_white_border_bg);
                    int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, activity.getResources().getDisplayMetrics());
                    selectCountryButton.setPadding(pad, 0, pad, 0);
                    countryRecycler.setVisibility(View.GONE);
                } else {
                    selectCountryButton.setBackgroundResource(0);
                    countryRecycler.setVisibility(View.VISIBLE);
                    setupCountryAdapter();
                }
                break;
            case R.id.linearEnterCountry:
                // Reveals the picker layout; selectCountry hides it again once a country is
                // chosen.
                selectCountryLayout.setVisibility(View.VISIBLE);
                break;

            case R.id.textSkip:
                // Skip pops this fragment from whichever of the two host types is present; any
                // other host ignores the tap.
                if (activity instanceof LoginActivity) {
                    ((LoginActivity) activity).popFragment();
                } else if (activity instanceof MainActivity) {
                    ((MainActivity) activity).popFragment();
                }
                break;
            case R.id.txtForgotPassword:
                // Uses the same input checks and "+" prefix as continue, but starts the
                // password-reset request instead of registration.
                if (validateInput()) {
                    String mPhoneNumber = mobileCodeInput.getText().toString();
                    mPhoneNumber = (!mobileCodeInput.getText().toString().contains("+")) ? "+" + mobileCodeInput.getText().toString() : mPhoneNumber;
                    requestPasswordReset(mPhoneNumber, mobileInput.getText().toString());
                }
                break;
        }
    }

    /**
     * Both start as "" so the non-empty checks in the IP lookup do nothing until a value is set.
     * countryCode holds either a country code from detection or a list entry's name, and
     * dialingCode holds either digits or a "+"-prefixed code.
     */
    String countryCode = "";
    String dialingCode = "";

    /**
     * Runs on CountryCodeTask's background thread. It returns 1 when no activity is attached.
     * Otherwise it uses the SIM country, upper-cased, and when that is empty falls back to the
     * default locale's country; for example an empty SIM value and a locale country of "GB" store
     * "GB" in countryCode and return AppUtils.getDialingCode("GB").
     */
    private int getDeviceCountryCode() {
        DialogUtils.logDebug("GetCountryCode", "getCountryCode");
        if (activity == null) {
            return 1;
        } else {
            TelephonyManager tm = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
            String countryId = tm.getSimCountryIso().toUpperCase();
            if (countryId == null || TextUtils.isEmpty(countryId)) {
                DialogUtils.logDebug("GetCountryCode", "first if");
                countryId = Locale.getDefault().getCountry();
                // Locale.getCountry() returns an empty string rather than null when no country is
                // set, so this branch is taken after any empty SIM value, even when the locale has
                // no country either.
                if (countryId != null) {
                    DialogUtils.logDebug("GetCountryCode", "second if");
                    this.countryCode = countryId.toUpperCase();
                    return AppUtils.getDialingCode(countryId.toUpperCase());
                }
            }
            this.countryCode = countryId.toUpperCase();
            return AppUtils.getDialingCode(countryId);
        }
    }


    @Override
    public void onStart() {
        super.onStart();
        // The flag and the stored login type are reset before the check starts, so each time the
        // flag is set the verification check runs on one start only.
        if(NetworkPrefs.getBoolean("is_legit_id_verified")){
            NetworkPrefs.saveString("verified_login_type", "");
            NetworkPrefs.saveBoolean("is_legit_id_verified", false);
            checkLegitIdStatus();
        }
    }

    /**
     * Asks whether the stored ID is verified, sending it as the id query parameter. Transport
     * errors are ignored. On success any pending PIN dialog is closed and a set_password dialog
     * opens for that ID. The queue tag is the bare URL without the query.
     */
    private void checkLegitIdStatus() {
        try {
            String url = ApiUrls.isVerifiedUrl + "?id=" + NetworkPrefs.getString("current_legit_id");
            DialogUtils.logDebug("Request API", url);
            ApiRequest apiRequest = new ApiRequest(Request.Method.GET, url, "", null, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {

                }
            }, new com.talvirex.takenmate.listeners.ResponseParser() {
                @Override
                public ResultHolder parseResponse(JSONObject jsonObj) throws JSONException {
                    ResultHolder resultHolder = new ResultHolder();
                    resultHolder.setOption(ResponseParser.parseStatus(jsonObj));
                    resultHolder.setPayload(ResponseParser.parseLegacyVerifyResult(jsonObj));
                    return resultHolder;
                }

                @Override
                public void onParsed(ResultHolder resultHolder) {
                    if (!activity.isFinishing() && progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }

                    // Closes the plain PIN dialog kept from requestVerification so that two PIN
                    // dialogs are not left on screen.
                    if(pendingDialog != null){
                        if(pendingDialog.isShowing()){
                            pendingDialog.dismiss();
                        }
                    }

                    if (resultHolder == null) {
                        DialogUtils.logError(getClass().getName(), "got Null argument in getResultOnUI Method");
                        return;
                    } else {
                        Option option = resultHolder.getOption();
                        if (option.isEnabled()) {
                            final Session session = (Session) resultHolder.getPayload();
                            // Forcing remember means the dialog's confirm goes through the
                            // passcode stages unless the returned session also has auto-login set,
                            // in which case it logs in directly.
                            session.setRemember(true);
                            session.setUserName(NetworkPrefs.getString("current_legit_id"));
                            showVerificationDialog(session, "", "set_password");
                        } else if (DialogUtils.handleApiStatus(activity, option)) {
                            DialogUtils.showToast(activity, option.getSecond());
                        }
                    }
                }
            }) {
                @Override
                public Map<String, String> getHeaders() {
                    if (user == null || user.getAuthToken() == null) {
                        return RequestBodies.getStaticHeaders();
                    } else {
                        return RequestBodies.getSessionHeaders();
                    }

                }
            };
            TakenMate.getInstance().addToRequestQueue(apiRequest, ApiUrls.isVerifiedUrl);

        } catch (Exception e) {
            DialogUtils.logDebug("Response", "Exception = " + e.toString());
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // After the view is recycled, both fields are cleared, so callbacks that arrive later skip
        // their progress-dialog handling through the null checks.
        DialogUtils.recycleView(rootView);
        progressDialog = null;
        rootView = null;
        System.gc();
        Runtime.getRuntime().gc();
    }

}
