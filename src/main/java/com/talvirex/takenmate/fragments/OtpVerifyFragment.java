/*
 * Runs the screen where a signed-in user enters a one-time code sent to their phone, has the
 * server check it, and then moves on. onCreateView loads the user from AppPrefs and the phone
 * details from the fragment arguments, and onClick sends either a resend request (requestOtp) or a
 * check request (verifyOtp). When the code is accepted, the user is saved with verification no
 * longer pending. The contact-access choice is then posted through submitContactPermission, and
 * the activity either opens SocialConnectActivity or finishes. All three requests share one
 * progress dialog, which each shows before sending and each callback dismisses, and they share the
 * user field, which submitContactPermission can replace with the server's copy.
 */
package com.talvirex.takenmate.fragments;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.talvirex.takenmate.PhoneContactSyncService;
import com.talvirex.takenmate.MainActivity;
import com.talvirex.takenmate.SocialConnectActivity;
import com.talvirex.takenmate.TakenMate;
import com.talvirex.takenmate.constants.ApiUrls;
import com.talvirex.takenmate.constants.FontStyle;
import com.talvirex.takenmate.database.ContactDao;
import com.talvirex.takenmate.menu.OptionSelectListener;
import com.talvirex.takenmate.listeners.ConfirmListener;
import com.talvirex.takenmate.listeners.ResponseParser;
import com.talvirex.takenmate.modules.User;
import com.talvirex.takenmate.modules.ResultHolder;
import com.talvirex.takenmate.modules.SettingsFlags;
import com.talvirex.takenmate.modules.Option;
import com.talvirex.takenmate.utils.AppPrefs;
import com.talvirex.takenmate.utils.ApiRequest;
import com.talvirex.takenmate.utils.ContactUtils;
import com.talvirex.takenmate.utils.DialogUtils;
import com.talvirex.takenmate.utils.RequestBodies;
import com.talvirex.takenmate.utils.permissions.PermissionCallback;
import com.talvirex.takenmate.utils.permissions.PermissionManager;
import com.takenmatellc.takenmate.R;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers itself as the click listener for the done button and the resend text, so onClick tells
 * them apart by view id.
 */
public class OtpVerifyFragment extends ActionBarFragment implements View.OnClickListener {
    TextView messageText;
    EditText otpInput;
    Button doneButton;
    TextView resendText;
    /**
     * Created in onCreateView and set to null in onDestroyView; every show and dismiss checks for
     * null so that late network callbacks skip it once the view is gone.
     */
    Dialog progressDialog;
    Activity parentActivity;
    View rootView;
    ContactDao localStore;
    ContactUtils sessionManager;
    /**
     * Holds the code taken from AppPrefs when the fragment is opened with an "intent_otp"
     * argument; it is used only to prefill the input.
     */
    String otpCode;
    /**
     * Loaded from AppPrefs in onCreateView; the contact-permission response handler overwrites it
     * with whatever parseUserScore returns.
     */
    User user;
    /**
     * Both phone fields come from the fragment arguments and are used only when a new code is
     * requested.
     */
    String countryCode;
    String phoneNumber;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getting activity and keeping it in the fragment's activity property.
        parentActivity = getActivity();
        // Both helpers are built from the host activity captured just above, so onCreate must run
        // before anything uses them.
        localStore = new ContactDao(parentActivity);
        sessionManager = new ContactUtils(parentActivity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with attachToRoot false because the fragment manager adds the returned view to
        // the container itself.
        rootView = inflater.inflate(R.layout.fragment_otp_verify, container, false);
        configureActionBarFlat("", R.drawable.action_header_icon, true, true, false);
        // initializing progress dialog
        progressDialog = DialogUtils.createProgressDialog(parentActivity, "", getResources().getString(R.string.alert_please_wait), false);
        // checking if activity is not null and fragment is added to activity
        if (parentActivity != null && isAdded()) {
            // Views are bound only while the fragment is attached, and every later use of
            // otpInput, doneButton and resendText depends on this step having run.
            bindViews(rootView);
        }
        // getting user information from preferences
        user = AppPrefs.getUser();
        // getting bundled extras from arguments
        if (getArguments() != null) {
            // Country code and phone are read from the arguments as given and may be null. The
            // "intent_otp" argument key only signals that a code is waiting. The code itself is
            // read from AppPrefs under the same key and then overwritten with "" so it fills the
            // input only once.
            countryCode = getArguments().getString("intent_country_code");
            phoneNumber = getArguments().getString("intent_phone");
            // checking if arguments have the otp code field
            if (getArguments().containsKey("intent_otp")) {
                // getting otp code from preferences
                otpCode = AppPrefs.getString("intent_otp");
                // emptying stored otp code
                AppPrefs.saveString("intent_otp", "");
                // seting otp code to edittext
                otpInput.setText(otpCode);
            }
        }
        return rootView;
    }

    /**
     * Looks up the four views, sends both clickable ones to this fragment's onClick, tints the
     * input's underline white and sets its font.
     */
    private void bindViews(View rootView) {
        /*
         * search all of the views to rootView and initialing click listener for
         * button components
         */
        messageText = (TextView) rootView.findViewById(R.id.txtMessage);
        otpInput = (EditText) rootView.findViewById(R.id.editTextOtp);
        doneButton = (Button) rootView.findViewById(R.id.btnDone);
        resendText = (TextView) rootView.findViewById(R.id.txtResendCode);
        doneButton.setOnClickListener(this);
        resendText.setOnClickListener(this);
        // mutate() gives this EditText its own copy of the background drawable, so the white
        // filter does not change other views that share the same drawable state.
        otpInput.getBackground()
                .mutate()
                .setColorFilter(
                        ContextCompat.getColor(parentActivity, R.color.white),
                        PorterDuff.Mode.SRC_ATOP);
        otpInput.getBackground()
                .mutate()
                .setColorFilter(
                        ContextCompat.getColor(parentActivity, R.color.white),
                        PorterDuff.Mode.SRC_ATOP);
        // Sets the ANDES_REGULAR font on the code input only; the other views keep their layout
        // fonts.
        DialogUtils.applyFont(parentActivity, otpInput, FontStyle.ANDES_REGULAR);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Adds the main menu on top of whatever the action bar already shows; the action_menu item
        // is handled below.
        inflater.inflate(R.menu.menu_main, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home finishes the whole host activity, not just this fragment. The menu item opens the
        // app menu, and the chosen option is passed to selectMainItem with the host cast to
        // MainActivity, so selecting an option requires the host to be a MainActivity.
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                parentActivity.finish();
                break;
            case R.id.action_menu:
                DialogUtils.showMenu(parentActivity, OtpVerifyFragment.this, new OptionSelectListener() {
                    @Override
                    public void onOptionSelected(int optionPosition,
                                                 String optionText) {
                        DialogUtils.selectMainItem((MainActivity) parentActivity, optionPosition, optionText);
                    }
                });
                break;
        }
        // The call always falls through to the superclass, so the value returned comes from there
        // even for items handled here.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Checks only that the input is not empty, with no length or digit rule. For example, "" shows
     * the msg_enter_opt toast and returns false, while "12" returns true.
     */
    private boolean isOtpValid() {
        if (TextUtils.isEmpty(otpInput.getText())) {
            DialogUtils.showToast(parentActivity, getResources().getString(R.string.msg_enter_opt));
            return false;
        } else {
            return true;
        }
    }

    /**
     * Posts the user id and entered code to verifyOtpUrl. The body is not logged because it
     * contains the code. The parser below returns the server's message as the payload, and
     * onParsed decides whether to finish, ask for contact access, or show an error.
     */
    private void verifyOtp(String userId, String otpCode) {

        // checking for already showing progress bar and showing progressbar
        if (progressDialog != null && !progressDialog.isShowing())
            progressDialog.show();
        // If buildOtpBody throws JSONException, no request is queued and the catch below does
        // nothing.
        try {
            // printing api url to console; the body holds the otp code and is not logged
            DialogUtils.logDebug("Request API", ApiUrls.verifyOtpUrl);
            // intializing ApiRequest for request processing
            ApiRequest request = new ApiRequest(Request.Method.POST, ApiUrls.verifyOtpUrl,
                    RequestBodies.buildOtpBody(userId, otpCode), null, new com.android.volley.Response.ErrorListener() {

                // The dialog is dismissed only while the host activity is not finishing. The early
                // return stops getResources() from being called on a detached fragment.
                @Override
                public void onErrorResponse(VolleyError error) {
                    // checking for already showing progress bar and cancelaing progressbar
                    if (!activity.isFinishing() && progressDialog != null && progressDialog.isShowing())
                        progressDialog.dismiss();
                    if (!isAdded()) return;
                    // Retry reads the input again and checks it before calling verifyOtp, so a
                    // code edited behind the dialog is the one sent. Cancel just closes the dialog
                    // and leaves the user on this screen.
                    DialogUtils.showRetryDialog(parentActivity, DialogUtils.getErrorMessage(error), getResources().getString(R.string.btn_retry), getResources().getString(R.string.btn_cancel), new ConfirmListener() {
                        @Override
                        public void onConfirm(DialogInterface dialog) {
                            // dismissing dialog and retrying the verification
                            dialog.dismiss();
                            if (isOtpValid())
                                verifyOtp(user.getUserId(), otpInput.getText().toString());
                        }

                        @Override
                        public void onCancel(DialogInterface dialog) {
                            // dismissing dialog
                            dialog.dismiss();
                        }
                    }).show();
                }
            }, new ResponseParser() {
                // Reads the status through the shared status parser and takes the message from
                // responseData.Messgae, keeping that key spelling as the server sends it. For
                // example, {"responseData":{"Messgae":"Verified"}} gives the payload "Verified",
                // and a missing or null node gives "".
                @Override
                public ResultHolder parseResponse(JSONObject response) throws JSONException {
                    ResultHolder data = new ResultHolder();
                    Option status = com.talvirex.takenmate.utils.ResponseParser.parseStatus(response);
                    data.setOption(status);
                    String message = "";
                    // checking if response has the key responseData
                    if (response.has("responseData") && !response.isNull("responseData")) {
                        JSONObject responseNode = response.getJSONObject("responseData");
                        // checking if responseData has the key Messgae
                        if (responseNode.has("Messgae") && !responseNode.isNull("Messgae")) {
                            message = responseNode.getString("Messgae");
                        }
                    }
                    data.setPayload(message);
                    return data;
                }

                // Runs with the ResultHolder built by parseResponse; a null result is only logged
                // and nothing else happens.
                @Override
                public void onParsed(ResultHolder result) {
                    // cancelaing the progress dialog
                    if (!activity.isFinishing() && progressDialog != null && progressDialog.isShowing())
                        progressDialog.dismiss();
                    if (result == null)
                        DialogUtils.logError(getClass().getName(), "got Null argument in getResultOnUI Method");
                    else {
                        // getting status object from data
                        Option status = result.getOption();
                        // An enabled status means the code was accepted; any other status goes to
                        // handleApiStatus in the else branch.
                        if (status.isEnabled()) {
                            // Without a stored user there is nothing to update, so the screen
                            // stays open and the dialog is already closed.
                            if (user == null)
                                return;
                            // Sets pref_need_to_reaload_user (key spelled as stored) so another
                            // part of the app can reload the user.
                            AppPrefs.saveBoolean("pref_need_to_reaload_user", true);
                            // show success message
                            String msg = (String) result.getPayload();
                            // Shows the server's message when it is not empty; otherwise it shows
                            // the default otp_success_msg text.
                            if (msg != null && msg.length() > 0)
                                DialogUtils.showToast(parentActivity, msg);
                            else DialogUtils.showToast(parentActivity, parentActivity.getResources().getString(R.string.otp_success_msg));
                            DialogUtils.trackEvent(activity.getResources().getString(R.string.click_verified_otp));
                            // The verification flag is cleared and saved before the contact-access
                            // branch, so every later path sees a verified user in prefs.
                            user.setOtpVerificationPending(false);
                            // saveing updated user details to session
                            AppPrefs.saveUser(user);
                            String messageString = (String) result.getPayload();
                            // checking if contact access is still to be allowed
                            if (!user.getSettingsFlags().isShowSchool()) {
                                // checking self permission for read contact
                                if (ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED) {
                                    // submit for contact permission
                                    submitContactPermission(true, user.getUserId());
                                } else {
                                    // requesting for contact read permission
                                    PermissionManager.getInstance().requestPermissions(parentActivity, new String[]
                                            {Manifest.permission.READ_CONTACTS}, new PermissionCallback() {
                                        // Once the runtime permission is granted, the fragment
                                        // reports access as granted to the server, and that call's
                                        // handler then sends the user onward.
                                        @Override
                                        public void onGranted() {
                                            submitContactPermission(true, user.getUserId());
                                        }

                                        // When the permission is denied, nothing is sent to the
                                        // server; the user goes straight to social connect or the
                                        // activity closes.
                                        @Override
                                        public void onDenied(String permission) {
                                            if (user.isSocialConnectRequired()) {
                                                // directing user to social connect page
                                                Intent socialConnect = new Intent(activity, SocialConnectActivity.class);
                                                activity.startActivity(socialConnect);
                                                parentActivity.finish();
                                            } else
                                                // finishing activity
                                                parentActivity.finish();
                                        }
                                    });
                                }
                            } else {
                                // contact access already allowed
                                if (user.isSocialConnectRequired()) {
                                    // directing user to social connect page
                                    Intent socialConnect = new Intent(activity, SocialConnectActivity.class);
                                    activity.startActivity(socialConnect);
                                    parentActivity.finish();
                                } else
                                    // finishing activity
                                    parentActivity.finish();
                            }
                        } else {
                            // The OK dialog with the status text appears only when handleApiStatus
                            // returns true.
                            if (DialogUtils.handleApiStatus(parentActivity, status))
                                DialogUtils.showOkDialog(parentActivity, status.getSecond());
                        }
                    }
                }
            }) {
                // Each request sends the session headers from RequestBodies, which is the same for
                // all three calls in this screen.
                @Override
                public Map<String, String> getHeaders() {
                    return RequestBodies.getSessionHeaders();
                }
            };
            // The request is tagged with its URL when added to the app-wide queue.
            TakenMate.getInstance().addToRequestQueue(request, ApiUrls.verifyOtpUrl);
        } catch (JSONException e) {
            // request body could not be built; nothing is sent
        }
    }

    /**
     * Submit user contact permission to the server
     *
     * @param isGranted flag for indicating users contact permissio is
     *                  provide or not
     * @param userId    user id
     */
    private void submitContactPermission(final boolean isGranted, final String userId) {
        // Posts the user's contact-access choice together with the device's ANDROID_ID. Whatever
        // the outcome, including Cancel on the error dialog, the flow ends by opening social
        // connect or finishing the activity.
        if (progressDialog != null && !progressDialog.isShowing())
            progressDialog.show();
        // Settings.Secure.ANDROID_ID identifies this device to the server alongside the user id.
        final String deviceId = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
        try {
            // printing url and body values into console
            DialogUtils.logDebug("Request API", ApiUrls.allowedContactUrl);
            // The body is built twice, once for this log line and once for the request, so a
            // JSONException from either call stops the request from being queued.
            DialogUtils.logDebug("Request Data", RequestBodies.buildContactAccessBody(isGranted, userId, deviceId).toString());
            // intializing ApiRequest for processing the request
            ApiRequest request = new ApiRequest(Request.Method.POST, ApiUrls.allowedContactUrl,
                    RequestBodies.buildContactAccessBody(isGranted, userId, deviceId), null, new com.android.volley.Response.ErrorListener() {

                // Unlike the other two error handlers, this one dismisses the dialog without
                // checking whether the activity is finishing.
                @Override
                public void onErrorResponse(VolleyError error) {
                    // dismissing the progress dialog
                    if (progressDialog != null && progressDialog.isShowing())
                        progressDialog.dismiss();
                    if (!isAdded()) return;
                    // Retry resends with the same flag and id. Cancel gives up on the server
                    // update but still routes the user exactly as a success would.
                    DialogUtils.showRetryDialog(activity, DialogUtils.getErrorMessage(error), getResources().getString(R.string.btn_retry), getResources().getString(R.string.btn_cancel), new ConfirmListener() {
                        @Override
                        public void onConfirm(DialogInterface dialog) {
                            dialog.dismiss();
                            submitContactPermission(isGranted, userId);
                        }

                        @Override
                        public void onCancel(DialogInterface dialog) {
                            dialog.dismiss();
                            if (user.isSocialConnectRequired()) {
                                // directing user to social connect page
                                Intent socialConnect = new Intent(activity, SocialConnectActivity.class);
                                activity.startActivity(socialConnect);
                                parentActivity.finish();
                            } else
                                // finishing activity
                                parentActivity.finish();
                        }
                    }).show();
                }
            }, new ResponseParser() {
                // Along with the status, this replaces the user field with the user parsed from
                // the response. The field takes the parsed value even if it is null, but AppPrefs
                // is written only when it is not null.
                @Override
                public ResultHolder parseResponse(JSONObject response) {
                    ResultHolder data = new ResultHolder();
                    Option status = com.talvirex.takenmate.utils.ResponseParser.parseStatus(response);
                    // getting user details from response
                    user = com.talvirex.takenmate.utils.ResponseParser.parseUserScore(response);
                    if (user != null) {
                        // saveing user details to session
                        AppPrefs.saveUser(user);
                    }
                    data.setOption(status);
                    return data;
                }

                @Override
                public void onParsed(ResultHolder result) {
                    // dismissing the progress dialog
                    if (progressDialog != null && progressDialog.isShowing())
                        progressDialog.dismiss();
                    if (result == null)
                        DialogUtils.logError(getClass().getName(), "got Null argument in getResultOnUI Method");
                    else {
                        // getting status from result
                        Option status = result.getOption();
                        // On success, the access flag is written to two places, the stored social
                        // settings and the user's own settings flags, and both are saved so the
                        // two copies agree.
                        if (status.isEnabled()) {
                            // getting settings flag values from session
                            SettingsFlags socialSettings = AppPrefs.getSocialSettings();
                            // setting the flag from the contact permission value
                            socialSettings.setShowSchool(isGranted);
                            // saveing setting details to session
                            AppPrefs.saveSocialSettings(socialSettings);
                            // setting contact access flag for user
                            user.getSettingsFlags().setShowSchool(isGranted);
                            // saving user details to session
                            AppPrefs.saveUser(user);
                            // if permission is granted, starting contact sync
                            if (isGranted) {
                                // Contact syncing starts only when access was granted; a false
                                // value only records the choice.
                                activity.startService(new Intent(activity, PhoneContactSyncService.class));
                            }
                        } else {
                            // A failed status shows a toast, not a dialog, so the user is not
                            // stopped before routing below.
                            if (DialogUtils.handleApiStatus(activity, status))
                                DialogUtils.showToast(activity, status.getSecond());
                        }
                    }
                    // Routing runs after the success and failure branches alike, and even when
                    // result is null, so this screen always closes after the server answers.
                    if (user.isSocialConnectRequired()) {
                        // directing user to social connect page
                        Intent socialConnect = new Intent(activity, SocialConnectActivity.class);
                        activity.startActivity(socialConnect);
                        parentActivity.finish();
                    } else
                        // finishing activity
                        parentActivity.finish();
                }
            }) {
                @Override
                public Map<String, String> getHeaders() {
                    return RequestBodies.getSessionHeaders();
                }
            };
            // adding request to request queue
            TakenMate.getInstance().addToRequestQueue(request, ApiUrls.allowedContactUrl);
        } catch (JSONException e) {
            // request body could not be built; nothing is sent
        }
    }

    /**
     * Asks the server to send a new code to the given number. The payload is the status itself,
     * and on success a toast names the number the code was sent to.
     */
    private void requestOtp(final String userId, final String countryCode, final String mobileNo) {
        // checking for already showing progress bar and showing progressbar
        if (progressDialog != null && !progressDialog.isShowing())
            progressDialog.show();
        try {
            // priting api url and request body values to console
            DialogUtils.logDebug("Request API", ApiUrls.generateOtpUrl);
            DialogUtils.logDebug("Request Data", RequestBodies.buildPhoneVerificationBody(userId, countryCode, mobileNo).toString());
            // intializing ApiRequest for request processing
            ApiRequest request = new ApiRequest(Request.Method.POST, ApiUrls.generateOtpUrl,
                    RequestBodies.buildPhoneVerificationBody(userId, countryCode, mobileNo), null, new com.android.volley.Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    // checking for already showing progress bar and cancelaing progressbar
                    if (!activity.isFinishing() && progressDialog != null && progressDialog.isShowing())
                        progressDialog.dismiss();
                    if (!isAdded()) return;
                    DialogUtils.showRetryDialog(parentActivity, DialogUtils.getErrorMessage(error), getResources().getString(R.string.btn_retry), getResources().getString(R.string.btn_cancel), new ConfirmListener() {
                        @Override
                        public void onConfirm(DialogInterface dialog) {
                            // dismissing dialog and asking for a code again
                            dialog.dismiss();
                            // Retry resends with the same user id, country code and number
                            // captured when the request was first made.
                            requestOtp(userId, countryCode, mobileNo);
                        }

                        @Override
                        public void onCancel(DialogInterface dialog) {
                            // dismissing dialog
                            dialog.dismiss();
                        }
                    }).show();
                }
            }, new ResponseParser() {
                @Override
                public ResultHolder parseResponse(JSONObject response) {
                    ResultHolder data = new ResultHolder();
                    Option status = com.talvirex.takenmate.utils.ResponseParser.parseStatus(response);
                    data.setOption(status);
                    data.setPayload(status);
                    return data;
                }

                @Override
                public void onParsed(ResultHolder result) {
                    // cancelaing the progress dialog
                    if (!activity.isFinishing() && progressDialog != null && progressDialog.isShowing())
                        progressDialog.dismiss();
                    if (result == null)
                        DialogUtils.logError(getClass().getName(), "got Null argument in getResultOnUI Method");
                    else {
                        // getting status object from data
                        Option status = result.getOption();
                        if (status.isEnabled()) {
                            // The mobile number is filled into the msg_sent_verify_code string;
                            // the leading "" only converts the result to a string.
                            DialogUtils.showToast(parentActivity, "" + getResources().getString(R.string.msg_sent_verify_code, mobileNo));
                        } else {
                            if (DialogUtils.handleApiStatus(parentActivity, status))
                                DialogUtils.showToast(parentActivity, status.getSecond());
                        }
                    }
                }
            }) {
                @Override
                public Map<String, String> getHeaders() {
                    return RequestBodies.getSessionHeaders();
                }
            };
            TakenMate.getInstance().addToRequestQueue(request, ApiUrls.generateOtpUrl);
        } catch (JSONException e) {
            // request body could not be built; nothing is sent
        }
    }

    /**
     * Resend needs only a stored user id; done also needs a non-empty code. If either check fails,
     * the click is silently ignored.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.txtResendCode:
                // checking if user is not null
                if (user != null && user.getUserId() != null)
                    requestOtp(user.getUserId(), countryCode, phoneNumber);
                break;
            case R.id.btnDone:
                // checking if user and  otp code is valid
                if (user != null && user.getUserId() != null && isOtpValid())
                    verifyOtp(user.getUserId(), otpInput.getText().toString());
                break;
        }
    }

    /**
     * Releases the view tree and drops the dialog and root references. Because progressDialog is
     * now null, the network callbacks that arrive later skip their dismiss calls. The two gc()
     * calls only ask the runtime to collect.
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

    /**
     * Forwards the permission names and grant results to the same PermissionManager singleton that
     * verifyOtp's success path asks for READ_CONTACTS. The request code is not passed on.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // passing permission results to PermissionManager for further action
        PermissionManager.getInstance().onRequestPermissionsResult(permissions, grantResults);
    }
}
