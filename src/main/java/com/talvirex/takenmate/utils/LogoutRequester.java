/*
 * Logs the user out through a POST to the logout URL carrying the token, with a progress dialog
 * shown meanwhile. A network error offers a retry dialog that calls logout again with the same
 * token. The response is parsed into a status Option. If it is enabled, the code clears cookies,
 * the Facebook login, the token's messaging topic, the database, the preferences and the image
 * caches, then reopens LoginActivity after one second. Any other status goes to
 * DialogUtils.handleApiStatus.
 */
package com.talvirex.takenmate.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.talvirex.takenmate.LoginActivity;
import com.talvirex.takenmate.TakenMate;
import com.talvirex.takenmate.constants.ApiUrls;
import com.talvirex.takenmate.database.DatabaseHelper;
import com.talvirex.takenmate.fragments.LoginFragment;
import com.talvirex.takenmate.listeners.ConfirmListener;
import com.talvirex.takenmate.listeners.ResponseParser;
import com.talvirex.takenmate.modules.Option;
import com.talvirex.takenmate.modules.ResultHolder;
import com.facebook.login.LoginManager;
import com.google.firebase.messaging.FirebaseMessaging;
import com.takenmatellc.takenmate.R;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LogoutRequester {

    Activity activity;
    Dialog progressDialog;
    public LogoutRequester(Activity activity){
        this.activity = activity;
        // Created once per instance and reused by every retry.
        progressDialog = DialogUtils.createProgressDialog(activity, "",activity.getString(R.string.alert_please_wait), false);

    }
    public void logout(final String token){
        // Shown only when not already showing, so a retry does not stack dialogs.
        if(progressDialog != null &&  !progressDialog.isShowing()){
            progressDialog.show();
        }
        try {

            DialogUtils.logDebug("Request API", ApiUrls.logoutUserUrl);
            // The body builder can throw JSONException, which the catch at the end absorbs, and
            // then nothing is queued.
            DialogUtils.logDebug("Request Data",RequestBodies.buildGcmRegistrationBody(token).toString());
            // The success listener is null; success is handled only through the parser's onParsed,
            // called by ApiRequest's background task.
            ApiRequest request = new ApiRequest(Request.Method.POST, ApiUrls.logoutUserUrl, RequestBodies.buildGcmRegistrationBody(token), null, new  Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    if(progressDialog != null) {
                        progressDialog.dismiss();
                    }
                    Dialog dialog = DialogUtils.showRetryDialog(activity, DialogUtils.getErrorMessage(error),activity.getResources().getString(R.string.btn_retry),activity.getResources().getString(R.string.btn_cancel) , new ConfirmListener() {

                        @Override
                        public void onConfirm(DialogInterface dialogInterface) {
                            dialogInterface.dismiss();
                            // The retry dialog is dismissed first, then the same token is sent
                            // again, which shows the progress dialog again.
                            logout(token);
                        }

                        @Override
                        public void onCancel(DialogInterface dialogInterface) {

                            dialogInterface.dismiss();
                        }
                    });
                    dialog.show();

                }
            }, new ResponseParser() {

                @Override
                public ResultHolder parseResponse(JSONObject response) {
                    ResultHolder result = new ResultHolder();
                    Option option = com.talvirex.takenmate.utils.ResponseParser.parseStatus(response);
                    result.setOption(option);
                    result.setPayload(response);

                    return result;
                }

                @Override
                public void onParsed(ResultHolder result){
                    if(progressDialog != null){
                        progressDialog.dismiss();
                        // Null here means ApiRequest's background parse hit a JSONException.
                        if (result == null) {
                            DialogUtils.logError(getClass().getName(), "got Null argument in getResultOnUI Method");
                        } else {
                            // Result Was Available.
                            Option option = result.getOption();
                            if (option.isEnabled()) {

                                // CookieSyncManager is created before CookieManager is used, and
                                // all WebView cookies are then removed.
                                CookieSyncManager.createInstance(activity);
                                CookieManager cookieManager = CookieManager.getInstance();
                                cookieManager.removeAllCookie();

                                LoginManager.getInstance().logOut();
                                // The token is used as the topic name and is passed on only when
                                // AppUtils.isUrlSafe accepts it.
                                if(token != null && AppUtils.isUrlSafe(token)){
                                    FirebaseMessaging.getInstance().unsubscribeFromTopic(token);
                                }
                                DatabaseHelper db = new DatabaseHelper(activity);
                                db.dropAllTables();
                                // clearAll keeps the terms agreement flag, so the user is not
                                // asked again.
                                AppPrefs.clearAll();
                                // Clear All Caches
                                ImageLoader.getInstance().getMemoryCache().clear();
                                ImageLoader.getInstance().getDiskCache().clear();
                                // Written after clearAll so it survives the wipe; it stores the
                                // clear time in milliseconds since the epoch.
                                AppPrefs.saveLong("preff_clear_image_cache", System.currentTimeMillis());




                                // onParsed runs in onPostExecute on the main thread, so this
                                // Handler posts back to that thread. After 1000 ms the activity
                                // finishes and LoginActivity starts with the login fragment named
                                // in the extra.
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        Intent intent = new Intent(activity, LoginActivity.class);
                                        intent.putExtra("launchFragment", LoginFragment.class.getName());
                                        activity.finish();
                                        activity.startActivity(intent);
                                    }
                                }, 1000);


                            } else {
                                // option.getSecond() is toasted only when handleApiStatus returns
                                // true.
                                if (DialogUtils.handleApiStatus(activity, option)) {
                                    DialogUtils.showToast(activity, option.getSecond());
                                }
                            }
                        }
                    }
                }
            }){
                @Override
                public Map<String, String> getHeaders()  {
                    // The session headers replace Volley's default header map for this request.
                    return RequestBodies.getSessionHeaders();
                }
            };
            // Queued with the logout URL as its tag.
            TakenMate.getInstance().addToRequestQueue(request, ApiUrls.logoutUserUrl);
         } catch (JSONException e) {
        }
    }




}
