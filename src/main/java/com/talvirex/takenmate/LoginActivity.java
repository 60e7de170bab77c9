/*
 * Runs the sign-in screen: it puts the login fragment in place, reads deep links and notification
 * extras from the launching intent, and starts background work such as contact sync, push-token
 * registration and a one-time fetch of network configuration. handleIntent fills the profile,
 * sponsor and OTP fields, and openLoginFragment then packs them into the bundle for LoginFragment,
 * so handleIntent must run first. Verification links call two GET endpoints through the app's
 * Volley request queue. Their parsers write flags into NetworkPrefs and AppPrefs, and those flags
 * decide which login fragment opens next. The two requests share one progress dialog, and activity
 * results are forwarded to every fragment, nested ones included.
 */
package com.talvirex.takenmate;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.talvirex.takenmate.constants.ApiUrls;
import com.talvirex.takenmate.constants.AppConstants;
import com.talvirex.takenmate.database.ContactDao;
import com.talvirex.takenmate.fcm.MyFirebaseInstanceIDService;
import com.talvirex.takenmate.fcm.PushTokenFetcher;
import com.talvirex.takenmate.fragments.EmailLoginFragment;
import com.talvirex.takenmate.fragments.LoginFragment;
import com.talvirex.takenmate.fragments.MobileLoginFragment;
import com.talvirex.takenmate.fragments.OtpVerifyFragment;
import com.talvirex.takenmate.fragments.SponsorProfileFragment;
import com.talvirex.takenmate.fragments2.SettingsFragment;
import com.talvirex.takenmate.listeners.ConfirmListener;
import com.talvirex.takenmate.modules.ContactInfo;
import com.talvirex.takenmate.modules.MediaTrack;
import com.talvirex.takenmate.modules.Option;
import com.talvirex.takenmate.modules.Pair;
import com.talvirex.takenmate.modules.ResultHolder;
import com.talvirex.takenmate.modules.User;
import com.talvirex.takenmate.profile.ProfilePagerFragment;
import com.talvirex.takenmate.utils.ApiRequest;
import com.talvirex.takenmate.utils.AppPrefs;
import com.talvirex.takenmate.utils.AppUtils;
import com.talvirex.takenmate.utils.ContactUtils;
import com.talvirex.takenmate.utils.DialogUtils;
import com.talvirex.takenmate.utils.NetworkPrefs;
import com.talvirex.takenmate.utils.RequestBodies;
import com.talvirex.takenmate.utils.ResponseParser;
import com.talvirex.takenmate.utils.permissions.PermissionManager;
import com.takenmatellc.takenmate.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Local contact store; onCreate reads it only to decide whether a contact sync should start.
     */
    ContactDao contactDao;
    /**
     * Shared wait dialog for the two verification requests. It is created in onCreate after
     * handleIntent, so a link handled during onCreate finds it null; that is why each use checks
     * for null first.
     */
    Dialog progressDialog;
    /**
     * Values taken from the latest deep link. They start empty, not null, so the length checks in
     * openLoginFragment skip them when no link supplied a value.
     */
    String shareProfileId = "", sponsorProfileId = "", otpCode = "";
    /**
     * Newest intent delivered to the activity. handleNotificationIntent reads this field rather
     * than getIntent(), which keeps returning the first intent because setIntent is never called.
     */
    Intent launchIntent;

    @Override
    protected void onNewIntent(Intent newIntent) {
        super.onNewIntent(newIntent);
        // Must be stored before handleIntent, which ends in handleNotificationIntent, and that
        // method reads its extras from this field. The current fragment is not replaced here; only
        // the parsed fields and the saved prefs change.
        launchIntent = newIntent;
        handleIntent(launchIntent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_login);
        contactDao = new ContactDao(this);
        // A non-empty local store, together with a signed-in user holding both an id and an auth
        // token, is the only case in which a contact sync is attempted at startup.
        List<MediaTrack> contactInfos=contactDao.getAll();
        if(contactInfos!=null&&contactInfos.size()>0){
            User user=AppPrefs.getUser();
            if(user!=null&&user.getUserId()!=null&&user.getAuthToken()!=null)
            syncContacts(user.getUserId());
        }
        // Set before handleIntent for the same reason as in onNewIntent.
        launchIntent = getIntent();
        // Runs before openLoginFragment so the share, sponsor and OTP values it parses are already
        // in the fields the bundle is built from.
        handleIntent(getIntent());
        setupToolbar();
        setTitle("");
        PushTokenFetcher tokenFetcher = new PushTokenFetcher();
        try {
            // The token call can throw ExecutionException or InterruptedException. Both are only
            // printed, so the screen still loads without registering the token.
            String deviceId = tokenFetcher.fetchPushToken();
            if (deviceId != null) {
                boolean nwRegistered = AppPrefs.getBoolean("shared_is_gcm_registered");
                // Registration is sent again when none was recorded yet or when the token differs
                // from the stored one. A user with a missing or empty id is skipped.
                if (!nwRegistered || !deviceId.equals(AppPrefs.getString("gcm_deviceId"))) {
                    User user = AppPrefs.getUser();
                    if (user != null && user.getUserId() != null && user.getUserId().length() > 0) {
                        MyFirebaseInstanceIDService.registerDeviceToken(user.getUserId(), deviceId);
                    }
                }
            }
        } catch (ExecutionException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        // Built here, after handleIntent, so requests started by links during onCreate run without
        // it.
        progressDialog = DialogUtils.createProgressDialog(LoginActivity.this, "", getResources().getString(R.string.alert_please_wait), false);

        // The login fragment is placed first; the reference-data check then runs independently of
        // it.
        openLoginFragment();
        checkReferenceData();
    }

    private void checkReferenceData() {
        // The flag is set only by a successful fetchUserData response, so until then every call
        // sends a new request.
        boolean isFetched = AppPrefs.getBoolean("shared_get_refrence_data");
        if (!isFetched) {
            fetchUserData();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Repeating the check here retries the fetch each time the activity comes back to the
        // foreground while the flag is still false.
        checkReferenceData();
    }

    public void openLoginFragment() {
        Bundle bundle = new Bundle();
        // Tutorial flags are copied only when true; a false or absent flag leaves the key out of
        // the bundle.
        if (getIntent() != null && getIntent().getExtras() != null && getIntent().getExtras().getBoolean("login_tutorial")) {
            bundle.putBoolean("login_tutorial", getIntent().getExtras().getBoolean("login_tutorial"));
        }
        if (getIntent() != null && getIntent().getExtras() != null && getIntent().getExtras().getBoolean("login_tutorial_phone")) {
            bundle.putBoolean("login_tutorial_phone", getIntent().getExtras().getBoolean("login_tutorial_phone"));
        }
        // Later puts overwrite launchFragment: a sponsor id wins over a shared profile id, and a
        // pending OTP with a code wins over both. For example, with shareProfileId "abc" and
        // sponsorProfileId "xyz" the bundle names SponsorProfileFragment, yet both id keys stay in
        // it.
        if (shareProfileId != null && shareProfileId.length() > 0) {
            bundle.putString("launchFragment", ProfilePagerFragment.class.getName());
            bundle.putString("intent_share_profile_id", shareProfileId);
        }
        if (sponsorProfileId != null && sponsorProfileId.length() > 0) {
            bundle.putString("launchFragment", SponsorProfileFragment.class.getName());
            bundle.putString("intent_share_sponsor_id", sponsorProfileId);
        }
        User user = AppPrefs.getUser();
        if (user != null && user.isOtpVerificationPending()) {
            if (otpCode != null && otpCode.length() > 0) {
                // The country code and phone saved earlier in AppPrefs travel with the code to the
                // OTP route.
                bundle.putString("intent_country_code", AppPrefs.getString("intent_country_code"));
                bundle.putString("intent_phone", AppPrefs.getString("intent_phone"));
                bundle.putString("launchFragment", OtpVerifyFragment.class.getName());
                bundle.putString("intent_otp", otpCode);
            }
        }

        // LoginFragment is always the fragment placed here; any other target travels only as a
        // class name in the bundle.
        replaceFragment(LoginFragment.class, false, bundle);
    }

    @Override
    public void onClick(View v) {
        v.getId();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Forwards the permission names and grant results to the shared PermissionManager; the
        // request code is not passed on.
        PermissionManager.getInstance().onRequestPermissionsResult(permissions, grantResults);
    }

    public void syncContacts(String userId) {
        // Without READ_CONTACTS nothing happens, and no permission prompt is raised from here.
        boolean hasPermission = PermissionManager.getInstance().hasPermission(LoginActivity.this, "android.permission.READ_CONTACTS");
        if (hasPermission) {
            try {
                // Counting contacts can throw ExecutionException or InterruptedException; both are
                // printed, and the sync is skipped.
                int contactCount=new ContactUtils(this).getContactCountAsync();
                if(contactCount>0) {
                    // The sync service starts only when the device has at least one contact and
                    // AppConstants.contactSyncEnabled is false.
                    if (!AppConstants.contactSyncEnabled)
                        startService(new Intent(this, PhoneContactSyncService.class));
                }
            } catch (ExecutionException e) {
                e.printStackTrace();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * After a Facebook sign-in: the contacts and the push token go to the server for this user.
     */
    public void onUserLoggedIn(String userId) {
        // Uses the same contact sync path as onCreate, followed by push registration through
        // DialogUtils.
        syncContacts(userId);
        DialogUtils.syncGcmRegistration();
    }

    private void handleIntent(Intent intent) {
        // Passing 0 sets no window animation style resource.
        getWindow().setWindowAnimations(0);
        // Cleared at the start of every call so that a sponsor id saved from an earlier link is
        // not reused when the new intent carries none.
        AppPrefs.saveString("intent_sponsor_profile_id", "");
        if (intent != null) {
            Uri data = intent.getData();
            // Only hierarchical URIs are parsed; opaque URIs and intents without data go straight
            // to notification handling.
            if (data != null && data.isHierarchical()) {
                String uri = intent.getDataString();
                // A null data string returns early, which also skips handleNotificationIntent.
                if (uri == null) {
                    return;
                }
                // The shared profile id is reset before parsing, so a link without one also clears
                // the stale value in the field and in the prefs.
                shareProfileId = "";
                AppPrefs.saveString("intent_profile_id", shareProfileId);
                if (uri.startsWith("takenmate://")) {
                    DialogUtils.logDebug("Login", "Deep link clicked " + uri);
                    int ind = uri.lastIndexOf("/") + 1;
                    int len = uri.length();
                    if (ind < len) {
                        if (!uri.substring(ind, len).toLowerCase().equals("null")) {
                            if (uri.contains("otp/")) {
                                // The code is kept only while the saved user is waiting for OTP
                                // verification.
                                if (AppPrefs.getUser().isOtpVerificationPending()) {
                                    otpCode = uri.substring(ind, len);
                                    AppPrefs.saveString("intent_otp", otpCode);
                                }
                            } else {
                                if (uri.contains("verifiedUser/")) {
                                    // The segment must match the legit id saved in NetworkPrefs.
                                    // The login type is then read from words anywhere in the link,
                                    // with "mobilenumber" checked before "email".
                                    if (uri.substring(ind, len).equals(NetworkPrefs.getString("current_legit_id"))) {
                                        NetworkPrefs.saveBoolean("is_legit_id_verified", true);
                                        DialogUtils.logDebug("Login", "Deep link clicked IS_LEGITID_VERIFIED " + uri);
                                        if (uri.toLowerCase().contains("mobilenumber")) {
                                            NetworkPrefs.saveString("verified_login_type", "mobilenumber");
                                        } else if (uri.toLowerCase().contains("email")) {
                                            NetworkPrefs.saveString("verified_login_type", "email");
                                        }
                                    }
                                } else if (uri.contains("verifiedEmail")) {
                                    // A verified-email link switches a user who is marked online
                                    // to not online and saves the user; requestVerificationSuccess
                                    // does the same after a successful response.
                                    User user = AppPrefs.getUser();
                                    if (user.isOnline()) {
                                        user.setOnline(false);
                                        AppPrefs.saveUser(user);
                                    }
                                } else {
                                    if (uri.contains("business")) {
                                        sponsorProfileId = uri.substring(ind, len);
                                        AppPrefs.saveString("intent_sponsor_profile_id", sponsorProfileId);
                                        DialogUtils.logDebug("Login", "Deep link clicked substring sponsorProfileId= " + sponsorProfileId);
                                    } else {
                                        shareProfileId = uri.substring(ind, len);
                                        AppPrefs.saveString("intent_profile_id", shareProfileId);
                                        DialogUtils.logDebug("Login", "Deep link clicked substring shareProfileId= " + shareProfileId);
                                    }
                                }
                            }
                        }
                    }
                } else if (uri.contains("/profile/")) {
                    // Links in other schemes take the id between "/profile/" and the last slash,
                    // or up to the end when no slash follows. For "x/profile/abc/share" the last
                    // slash lies past indStart, which gives "abc". For "x/profile/abc" the last
                    // slash is the one just before indStart, so indEnd is the length and the id is
                    // again "abc".
                    int indStart = uri.indexOf("/profile/") + "/profile/".length();
                    int indEnd = uri.lastIndexOf("/") >= indStart ? uri.lastIndexOf("/") : uri.length();
                    shareProfileId = uri.substring(indStart, indEnd);
                    AppPrefs.saveString("intent_profile_id", shareProfileId);
                    DialogUtils.logDebug("Login", "Deep link clicked substring shareProfileId= " + shareProfileId);

                } else if (uri.contains("/business/")) {
                    // Uses the same slicing rule as the profile case, with "/business/" as the
                    // marker. A link that contains both markers is treated as a profile, because
                    // that test runs first.
                    int indStart = uri.indexOf("/business/") + "/business/".length();
                    int indEnd = uri.lastIndexOf("/") >= indStart ? uri.lastIndexOf("/") : uri.length();
                    sponsorProfileId = uri.substring(indStart, indEnd);
                    AppPrefs.saveString("intent_sponsor_profile_id", sponsorProfileId);
                    DialogUtils.logDebug("Login", "Deep link clicked substring sponsorProfileId= " + sponsorProfileId);

                } else if (uri.contains("/verification-success/")) {
                    // These two kinds of link carry the id as an "id" query parameter. The id is
                    // sent to a server check instead of being saved locally.
                    Uri uriData = Uri.parse(uri);
                    String id = uriData.getQueryParameter("id");
                    requestVerificationSuccess(id);
                } else if (uri.contains("/login-success/")) {
                    Uri uriData = Uri.parse(uri);
                    String id = uriData.getQueryParameter("id");
                    requestLoginSuccess(id);
                } else if (uri.contains("/verifyotp/")) {
                    // The text after the last slash becomes the code, again only while OTP
                    // verification is pending.
                    int ind = uri.lastIndexOf("/") + 1;
                    int len = uri.length();
                    if (AppPrefs.getUser().isOtpVerificationPending()) {
                        otpCode = uri.substring(ind, len);
                        AppPrefs.saveString("intent_otp", otpCode);
                    }
                }
            }
            // Runs for every non-null intent, with or without link data, unless the early return
            // above was taken.
            handleNotificationIntent();
        }
    }

    private void requestLoginSuccess(final String id) {
        // The dialog is shown only if it is not already visible, so a retry reuses the same one.
        if (progressDialog != null && !progressDialog.isShowing()) {
            progressDialog.show();
        }
        String url = ApiUrls.verifyUrl + "?id=" + id;
        try {
            DialogUtils.logDebug("Request API", url);
            // Errors dismiss the wait dialog and offer a retry dialog; retry sends the same id
            // again, while cancel only closes the dialog.
            ApiRequest request = new ApiRequest(com.android.volley.Request.Method.GET, url, "", null, new Response.ErrorListener() {
                public void onErrorResponse(VolleyError error) {
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    Dialog dialog = DialogUtils.showRetryDialog(LoginActivity.this, DialogUtils.getErrorMessage(error),
                            getResources().getString(R.string.btn_retry), getResources().getString(R.string.btn_cancel),
                            new ConfirmListener() {
                                public void onCancel(DialogInterface dialog) {
                                    dialog.dismiss();
                                }

                                public void onConfirm(DialogInterface dialog) {
                                    dialog.dismiss();
                                    requestLoginSuccess(id);
                                }
                            });
                    dialog.show();
                }
            }, new com.talvirex.takenmate.listeners.ResponseParser() {


                @Override
                public ResultHolder parseResponse(JSONObject jsonObj) {
                    ResultHolder holder = new ResultHolder();
                    holder.setOption(ResponseParser.parseStatus(jsonObj));
                    // The payload is read as a Pair in onParsed: the first value is compared with
                    // the current legit id, and the second names the login type.
                    holder.setPayload(ResponseParser.parseLegitCard(jsonObj));

                    return holder;
                }

                @Override
                public void onParsed(ResultHolder result) {
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    Option option = result.getOption();
                    if (option.isEnabled()) {
                        if (result != null) {
                            Pair pair = (Pair) result.getPayload();
                            // Verification is recorded only when the returned id equals the id
                            // saved in NetworkPrefs. The login type is then picked by the same
                            // word test the deep-link branch uses.
                            if (pair.getFirst() != null && NetworkPrefs.getString("current_legit_id").equals(pair.getFirst())) {
                                NetworkPrefs.saveBoolean("is_legit_id_verified", true);
                                DialogUtils.logDebug("Login", "Deep link clicked IS_LEGITID_VERIFIED " + pair.getFirst());
                                if (pair.getSecond() != null && pair.getSecond().toLowerCase().contains("mobilenumber")) {
                                    NetworkPrefs.saveString("verified_login_type", "mobilenumber");
                                } else if (pair.getSecond() != null && pair.getSecond().toLowerCase().contains("email")) {
                                    NetworkPrefs.saveString("verified_login_type", "email");
                                }
                            }
                        }
                        // The stored flag is checked, not only this response, so a flag set by an
                        // earlier link also leads to a login fragment.
                        if (NetworkPrefs.getBoolean("is_legit_id_verified")) {
                            routeVerifiedLogin();
                        }
                    } else {

                        // For a status that is not enabled, DialogUtils.handleApiStatus decides
                        // whether the message in the option's second value is shown as a toast.
                        if (DialogUtils.handleApiStatus(LoginActivity.this, option)) {
                            DialogUtils.showToast(LoginActivity.this, option.getSecond());
                        }
                    }
                }
            }) {
                // Sent with no extra headers, unlike fetchUserData, which uses the static headers.
                public Map<String, String> getHeaders() {
                    Map<String, String> headers = new HashMap<>();
                    return headers;
                }
            };

            // The endpoint URL is also used as the tag under which the request is queued.
            TakenMate.getInstance().addToRequestQueue(request, ApiUrls.verifyUrl);
        } catch (Exception e) {
            DialogUtils.logDebug("Response", "Exception = " + e.toString());
        }
    }

    private void routeVerifiedLogin() {
        // Routes by the login type saved when the id was verified; when no type was saved, neither
        // fragment opens.
        if ("mobilenumber".equals(NetworkPrefs.getString("verified_login_type"))) {
            openMobileLogin();
        } else if ("email".equals(NetworkPrefs.getString("verified_login_type"))) {
            openEmailLogin();
        }
    }

    private void openEmailLogin() {
        // Popping a copy that is already on top keeps repeated links from stacking the same
        // fragment twice. The replace call then passes true, where LoginFragment is placed with
        // false.
        if (EmailLoginFragment.class.getName().equals(getCurrentFragmentName())) {
            popFragment();
        }
        replaceFragment(EmailLoginFragment.class, true, null);
    }

    private void openMobileLogin() {
        if (MobileLoginFragment.class.getName().equals(getCurrentFragmentName())) {
            popFragment();
        }
        replaceFragment(MobileLoginFragment.class, true, null);
    }


    private void requestVerificationSuccess(final String id) {
        if (progressDialog != null && !progressDialog.isShowing()) {
            progressDialog.show();
        }
        // Same flow as requestLoginSuccess, but against the mail OTP endpoint, and the payload
        // here is a plain message string.
        String url = ApiUrls.verifyMailOtpUrl + "?id=" + id;
        try {
            DialogUtils.logDebug("Request API", url);
            ApiRequest request = new ApiRequest(com.android.volley.Request.Method.GET, url, "", null, new Response.ErrorListener() {
                public void onErrorResponse(VolleyError error) {
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    Dialog dialog = DialogUtils.showRetryDialog(LoginActivity.this, DialogUtils.getErrorMessage(error),
                            getResources().getString(R.string.btn_retry), getResources().getString(R.string.btn_cancel),
                            new ConfirmListener() {
                                public void onCancel(DialogInterface dialog) {
                                    dialog.dismiss();
                                }

                                public void onConfirm(DialogInterface dialog) {
                                    dialog.dismiss();
                                    requestVerificationSuccess(id);
                                }
                            });
                    dialog.show();
                }
            }, new com.talvirex.takenmate.listeners.ResponseParser() {


                @Override
                public ResultHolder parseResponse(JSONObject jsonObj) {
                    ResultHolder holder = new ResultHolder();
                    holder.setOption(ResponseParser.parseStatus(jsonObj));
                    holder.setPayload(ResponseParser.getMessage(jsonObj));

                    return holder;
                }

                @Override
                public void onParsed(ResultHolder result) {
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    Option option = result.getOption();
                    if (option.isEnabled()) {
                        if (result != null) {
                            String str = (String) result.getPayload();
                            if (str != null) {
                                // The server's message is shown as a toast only when the response
                                // carried one.
                                DialogUtils.showToast(LoginActivity.this, str);
                            }
                            User userInfo = AppPrefs.getUser();
                            if (userInfo.isOnline()) {
                                userInfo.setOnline(false);
                                AppPrefs.saveUser(userInfo);
                            }
                        }
                    } else {

                        if (DialogUtils.handleApiStatus(LoginActivity.this, option)) {
                            DialogUtils.showToast(LoginActivity.this, option.getSecond());
                        }
                    }
                }
            }) {
                public Map<String, String> getHeaders() {
                    Map<String, String> headers = new HashMap<>();
                    return headers;
                }
            };

            TakenMate.getInstance().addToRequestQueue(request, ApiUrls.verifyMailOtpUrl);
        } catch (Exception e) {
            DialogUtils.logDebug("Response", "Exception = " + e.toString());
        }
    }

    public void handleNotificationIntent() {
        // The NOTIFICATIONTEXT extra holds a serialized ContactInfo, and its getWechat() value
        // selects the action.
        if (launchIntent.hasExtra("NOTIFICATIONTEXT")) {
            ContactInfo contactInfo = (ContactInfo) launchIntent.getSerializableExtra("NOTIFICATIONTEXT");
            // "SecondaryNetwork" opens SocialConnectActivity for a result with request code 1123,
            // and that result comes back through onActivityResult to every fragment. The values
            // "search", "anonymous" and "score" start nothing. Any other value forwards the same
            // extra to MainActivity.
            if ("SecondaryNetwork".equals(contactInfo.getWechat())) {
                Intent intent = new Intent(this, SocialConnectActivity.class);
                startActivityForResult(intent, 1123);
            } else if("search".equals(contactInfo.getWechat())){

            }else if("anonymous".equals(contactInfo.getWechat())){

            }else if("score".equals(contactInfo.getWechat())){

            } else {
                Intent intent = new Intent(this, MainActivity.class);
                intent.putExtra("NOTIFICATIONTEXT", launchIntent.getSerializableExtra("NOTIFICATIONTEXT"));
                startActivity(intent);
            }
        } else {
            // Without a notification extra, a launchFragment extra naming LoginFragment refreshes
            // the login screen. This happens only when a LoginFragment is already registered under
            // its class name but is not visible; it is then replaced by a new one with the
            // tutorial flag false.
            if (launchIntent.hasExtra("launchFragment")) {
                String launchFragment = launchIntent.getStringExtra("launchFragment");
                if (launchFragment.contains(LoginFragment.class.getName())) {
                    if (getSupportFragmentManager().findFragmentByTag(LoginFragment.class.getName()) != null) {
                        android.support.v4.app.Fragment currentFragment = getSupportFragmentManager().findFragmentByTag(LoginFragment.class.getName());
                        if (currentFragment != null && !currentFragment.isVisible()) {
                            Bundle bundle = new Bundle();
                            bundle.putBoolean("login_tutorial", false);
                            replaceFragment(LoginFragment.class, false, bundle);
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // A SettingsFragment on top handles the back press itself; any other top fragment, or
        // none, gets the default behaviour.
        Fragment fragment = AppUtils.getTopFragment(this);
        if (fragment != null && fragment instanceof SettingsFragment) {
            ((SettingsFragment) fragment).handleBackPress();
        } else {
            super.onBackPressed();
        }
    }

    private void fetchUserData() {
        DialogUtils.logDebug("Request API", "requestFetchUserData =" + ApiUrls.getAllMessagesUrl);
        // POSTs to the messages URL with the static headers. The activity is finished only if the
        // user cancels the retry dialog after an error.
        ApiRequest request = new ApiRequest(com.android.volley.Request.Method.POST, ApiUrls.getAllMessagesUrl, "", null, new Response.ErrorListener() {
            public void onErrorResponse(VolleyError error) {
                try {
                    Dialog dialog = DialogUtils.showRetryDialog(LoginActivity.this, DialogUtils.getErrorMessage(error),
                            getResources().getString(R.string.btn_retry), getResources().getString(R.string.btn_cancel),
                            new ConfirmListener() {
                                public void onCancel(DialogInterface dialog) {
                                    dialog.dismiss();
                                    finish();
                                }

                                public void onConfirm(DialogInterface dialog) {
                                    dialog.dismiss();
                                    fetchUserData();

                                }
                            });
                    // The dialog cannot be cancelled, so the user must choose: cancel closes the
                    // activity, and retry sends the whole request again. Exceptions while the
                    // dialog is built are caught and dropped.
                    dialog.setCancelable(false);
                    dialog.show();
                } catch (Exception e) {
                }
            }
        }, new com.talvirex.takenmate.listeners.ResponseParser() {

            @Override
            public ResultHolder parseResponse(JSONObject jsonObj) throws JSONException {
                DialogUtils.logDebug("Request API", "getRawDataForFetch jsonObj =" + jsonObj.toString());
                ResultHolder holder = new ResultHolder();
                Option option = ResponseParser.parseStatus(jsonObj);
                holder.setOption(option);
                // The network config is saved during parsing, before onParsed looks at the status,
                // so it is stored even when the status is not enabled.
                ResponseParser.saveNetworkConfig(jsonObj);
                return holder;
            }

            @Override
            public void onParsed(ResultHolder result) {
                if (result == null) {
                    DialogUtils.logWarn(getClass().getName(), "got Null argument in getResultOnUI Method");
                } else {
                    Option option = result.getOption();
                    // Only an enabled status marks the reference data as fetched, which stops
                    // checkReferenceData from sending further requests.
                    if (option.isEnabled()) {
                        AppPrefs.saveBoolean("shared_get_refrence_data", true);
                    } else if (DialogUtils.handleApiStatus(LoginActivity.this, option)) {
                        DialogUtils.showToast(LoginActivity.this, option.getSecond());

                    }
                }
            }
        }) {
            public Map<String, String> getHeaders() {
                return RequestBodies.getStaticHeaders();
            }
        };

        TakenMate.getInstance().addToRequestQueue(request, ApiUrls.getAllMessagesUrl);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every fragment in the manager receives the result, not only the one that started the
        // request.
        List<android.support.v4.app.Fragment> fragments = getSupportFragmentManager().getFragments();
        if (fragments != null) {
            for (android.support.v4.app.Fragment fragment : fragments) {
                if (fragment != null)
                    dispatchResultToFragments(fragment, requestCode, resultCode, data);
            }
        }
    }

    /**
     * Depth-first: the fragment receives the result, then each of its child fragments recursively,
     * so fragments nested at any depth get it. Null entries are skipped at every level.
     */
    private void dispatchResultToFragments(android.support.v4.app.Fragment fragment, int requestCode, int resultCode, Intent data) {
        fragment.onActivityResult(requestCode, resultCode, data);
        List<android.support.v4.app.Fragment> fragments = fragment.getChildFragmentManager().getFragments();
        if (fragments != null) {
            for (android.support.v4.app.Fragment fragment1 : fragments) {
                if (fragment1 != null)
                    dispatchResultToFragments(fragment1, requestCode, resultCode, data);
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Each time the activity stops, DialogUtils is asked to dismiss its dialogs.
        DialogUtils.dismissDialogs(this);
    }
}
