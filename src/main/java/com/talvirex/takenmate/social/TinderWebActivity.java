/*
 * Signs in through a Facebook OAuth dialog in a WebView and returns profile data to the caller.
 * Cookies are cleared, then loadAuthPage installs a WebViewClient and loads the dialog URL. When a
 * finished page's URL holds "access_token", the token is cut out, the WebView is hidden, and
 * fetchTinderProfile requests the profile with Volley. A parsed response finishes with RESULT_OK
 * and the JSON, token and id as extras. A network error shows a toast and finishes without a
 * result. One progress dialog is shared across page loads and the request.
 */
package com.talvirex.takenmate.social;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.talvirex.takenmate.TakenMate;
import com.talvirex.takenmate.constants.ApiUrls;
import com.talvirex.takenmate.listeners.ResponseParser;
import com.talvirex.takenmate.modules.ResultHolder;
import com.talvirex.takenmate.utils.ApiRequest;
import com.talvirex.takenmate.utils.AppPrefs;
import com.talvirex.takenmate.utils.DialogUtils;
import com.takenmatellc.takenmate.R;

import org.json.JSONException;
import org.json.JSONObject;

public class TinderWebActivity extends Activity {
    WebView webView;
    /**
     * The response_type includes token, so the access token comes back in the redirect URL itself,
     * where onPageFinished reads it.
     */
    String authUrl = "https://www.facebook.com/v2.6/dialog/oauth?redirect_uri=fbFACEBOOK_APP_ID%3A%2F%2Fauthorize%2F&scope=user_birthday,user_photos,user_education_history,email,user_relationship_details,user_friends,user_work_history,user_likes&response_type=token%2Csigned_request&client_id=FACEBOOK_APP_ID";
    Dialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tinder_web);
        progressDialog = DialogUtils.createProgressDialog(this, "", getResources().getString(R.string.alert_please_wait), false);
        // Clearing cookies forces a fresh login instead of a silent sign-in with an earlier
        // Facebook session.
        CookieSyncManager.createInstance(TinderWebActivity.this);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.removeAllCookie();
        webView = (WebView) findViewById(R.id.webView);
        loadAuthPage(authUrl);
    }


    /**
     * The client and JavaScript setting are applied before loadUrl, so the first page load is
     * already observed.
     */
    private void loadAuthPage(String s) {
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Runs on every page start; the isShowing check stops repeated redirects from
                // stacking show() calls.
                if (progressDialog != null && !progressDialog.isShowing()) {
                    progressDialog.show();
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, final String url) {
                DialogUtils.logDebug("load", "shouldOverrideUrlLoading1 " + url);
                // The URL is loaded before the denial check, and a denial finishes without
                // setResult, giving the caller RESULT_CANCELED.
                view.loadUrl(url);
                if (url.contains("error_reason=user_denied") && url.contains("Permissions")) {
                    TinderWebActivity.this.finish();
                }
                return true;
            }

            // From API 24 the WebView calls this overload instead of the String one, so it passes
            // the URL on to the String overload to keep the denial check.
            @Override
            @TargetApi(Build.VERSION_CODES.N)
            public boolean shouldOverrideUrlLoading(final WebView view, final WebResourceRequest request) {
                DialogUtils.logDebug("load over", "shouldOverrideUrlLoading2 " + request.getUrl().toString());
                return shouldOverrideUrlLoading(view, request.getUrl().toString());
            }

            @Override
            public void onLoadResource(final WebView view, final String url) {
                DialogUtils.logDebug("load res", "" + url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                try {
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    DialogUtils.logDebug("on page finish", "" + url);

                    // Example: "...#access_token=EAAB&expires_in=60" splits on "access_token="
                    // into the text after it, "EAAB&expires_in=60". Splitting that on "&" leaves
                    // "EAAB". Any exception here, such as "access_token" without "=", is caught
                    // and ignored, leaving the page as it is.
                    if (url.contains("access_token")) {
                        // Extract the token from the OAuth redirect URL
                        String[] parts = ((url.split("access_token="))[1]).split("&");
                        DialogUtils.logDebug("access log", "access token received");
                        // Hiding the WebView keeps the redirect page out of view while the profile
                        // request runs.
                        webView.setVisibility(View.INVISIBLE);
                        fetchTinderProfile(parts[0]);
                    }

                } catch (Exception e) {
                }
            }

            @Override
            public void onReceivedError(final WebView view, final int errorCode,
                                        final String description,
                                        final String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                DialogUtils.logDebug("load fail", "" + failingUrl);
            }
        });
        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadUrl(s);
    }

    private void fetchTinderProfile(final String access_token) {
        // A null token returns without showing the dialog or setting a result.
        if (access_token == null) {
            return;
        }
        if (progressDialog != null && !progressDialog.isShowing()) {
            progressDialog.show();
        }

        DialogUtils.logDebug("Request API", ApiUrls.facebookMeUrl);
        // The token is appended directly to ApiUrls.facebookMeUrl, with no separator or encoding
        // added here.
        ApiRequest request = new ApiRequest(Request.Method.GET, ApiUrls.facebookMeUrl + access_token, null,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }

                        // After the toast, the activity finishes without setResult, so the caller
                        // sees RESULT_CANCELED.
                        DialogUtils.showToast(TinderWebActivity.this, DialogUtils.getErrorMessage(error));
                        TinderWebActivity.this.finish();
                    }
                },
                new ResponseParser() {

                    @Override
                    public ResultHolder parseResponse(JSONObject response) {
                        ResultHolder resultHolder = new ResultHolder();
                        AppPrefs.saveUser(AppPrefs.getUser());
                        // The raw response object becomes the payload, which onParsed casts back
                        // to JSONObject.
                        resultHolder.setPayload(response);
                        return resultHolder;
                    }

                    @Override
                    public void onParsed(ResultHolder result) {

                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }

                        // With a null result, only a warning is logged; the activity stays open
                        // with the WebView still hidden.
                        if (result == null) {
                            DialogUtils.logWarn(getClass().getName(), "got Null argument in getResultOnUI Method");
                        } else {
                            Intent intent = new Intent();
                            JSONObject jsonObject = (JSONObject) result.getPayload();
                            intent.putExtra("intent_tinder_data", jsonObject.toString());
                            intent.putExtra("intent_token", access_token);
                            // Defaults to an empty string when the response has no "id" or it
                            // cannot be read as a string.
                            String tinderId = "";
                            if (jsonObject != null) {
                                if (jsonObject.has("id")) {
                                    try {
                                        tinderId = jsonObject.getString("id");
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }

                            intent.putExtra("intent_tinder_id", tinderId);
                            // The caller receives three extras: the profile JSON as a string, the
                            // access token and the id.
                            setResult(RESULT_OK, intent);
                            finish();
                        }
                    }
                });
        TakenMate.getInstance().addToRequestQueue(request, ApiUrls.facebookMeUrl);

    }


}
