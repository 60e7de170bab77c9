/*
 * Runs a web login inside a WebView and reports its outcome to the calling activity. The page
 * comes from the intent extra "intent_social_url", and cookies are cleared first. Each navigation
 * goes through shouldOverrideUrlLoading. There the URL is checked for success or error markers. A
 * match finishes the activity with RESULT_OK and a boolean "intent_is_success" extra. The
 * "success:" and "error:" prefix branches apply only when authUrl contains the Facebook auth URL
 * stored in NetworkPrefs. A back press returns a result with "intent_is_success" set to false.
 */
package com.talvirex.takenmate.social;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.talvirex.takenmate.utils.DialogUtils;
import com.talvirex.takenmate.utils.NetworkPrefs;
import com.takenmatellc.takenmate.R;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class SocialNetworkWithWebActivity extends Activity {
    private WebView webView;
    /**
     * Matched as a substring anywhere in a redirect URL; the outcome is then read from its
     * "success" query parameter.
     */
    private String successUrlPattern = "status?success=";
    /**
     * Used only in the Facebook flow, where everything after this prefix to the end of the URL is
     * taken as the message.
     */
    private String successTokenPrefix = "success:";
    private String errorTokenPrefix = "error:";
    private String errorUrlPattern = "status?error=";
    /**
     * Stays empty when the launching intent has no "intent_social_url" extra, and that empty
     * string is what gets loaded.
     */
    private String authUrl = "";
    Dialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tinder_web);
        webView = (WebView) findViewById(R.id.webView);
        // In this class the dialog is only ever dismissed, in onPageFinished; nothing here calls
        // show().
        progressDialog = DialogUtils.createProgressDialog(this, "", getResources().getString(R.string.alert_please_wait), true);
        // Removing all cookies before loading means a session from an earlier login is not reused,
        // so the login form appears again.
        CookieSyncManager.createInstance(SocialNetworkWithWebActivity.this);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.removeAllCookie();
        if (getIntent().hasExtra("intent_social_url")) {
            authUrl = getIntent().getStringExtra("intent_social_url");
        }
        webView.getSettings().setJavaScriptEnabled(true);
        // Pages other than the Facebook auth URL get the plain "Android" user agent and DOM
        // storage; the Facebook page keeps the WebView defaults.
        if (!authUrl.contains(NetworkPrefs.getString("network_facebook_auth_url"))) {
            webView.getSettings().setUserAgentString("Android");
            webView.getSettings().setDomStorageEnabled(true);
        }
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                Log.i("Authorize", "shouldOverrideUrlLoading authorizationUrl=" + url);
                // A denied request closes the activity without calling setResult, so the caller
                // receives the default RESULT_CANCELED.
                if (url.contains("error=access_denied")) {
                    SocialNetworkWithWebActivity.this.finish();
                } else if (url.contains(successUrlPattern)) {
                    Uri uri = Uri.parse(url);
                    // getQueryParameter returns the percent-decoded value. It returns null when
                    // the parameter cannot be read, and then the activity stays on the current
                    // page.
                    String accessToken = uri.getQueryParameter("success");

                    if (accessToken == null) {
                        DialogUtils.showToast(getApplicationContext(), " RESPONSE_TYPE_VALUE_SUCCESS= null");
                        Log.i("Authorize", "The user doesn't allow authorization.");
                        return true;
                    }
                    DialogUtils.showToast(getApplicationContext(), accessToken);
                    Log.i("Authorize", "Auth code received: " + accessToken);

                    // An empty value, as in "status?success=" with nothing after it, finishes
                    // without a result instead of reporting success.
                    if (TextUtils.isEmpty(accessToken)) {
                        finish();
                    } else {
                        Intent intent = new Intent();
                        intent.putExtra("intent_is_success", true);
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                } else if (url.contains(successTokenPrefix) && authUrl.contains(NetworkPrefs.getString("network_facebook_auth_url"))) {
                    // Facebook flow: the result message follows the "success:" prefix in the URL
                    String accessToken = url.substring(url.indexOf(successTokenPrefix) + successTokenPrefix.length(), url.length());
                    if (accessToken == null) {
                        DialogUtils.showToast(getApplicationContext(), " RESPONSE_TYPE_VALUE_SUCCESS= null");
                        Log.i("Authorize", "The user doesn't allow authorization.");
                        return true;
                    }
                    try {
                        // Decodes percent escapes, then strips the "#_=_" fragment Facebook
                        // appends. Example: "Saved%20ok#_=_" becomes "Saved ok".
                        accessToken = URLDecoder.decode(accessToken, "UTF-8");
                        accessToken = accessToken.replace("#_=_", "");
                        DialogUtils.showToast(getApplicationContext(), accessToken);
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                        DialogUtils.showToast(getApplicationContext(), "Facebook data updated successfully");
                    }
                    Log.i("Authorize", "Auth code received: " + accessToken);
                    if (TextUtils.isEmpty(accessToken)) {
                        finish();
                    } else {
                        Intent intent = new Intent();
                        intent.putExtra("intent_is_success", true);
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                } else if (url.contains(errorTokenPrefix) && authUrl.contains(NetworkPrefs.getString("network_facebook_auth_url"))) {
                    // Facebook flow: the error message follows the "error:" prefix in the URL
                    String accessToken = url.substring(url.indexOf(errorTokenPrefix) + errorTokenPrefix.length(), url.length());
                    if (accessToken == null) {
                        DialogUtils.showToast(getApplicationContext(), " RESPONSE_TYPE_VALUE_SUCCESS= null");
                        Log.i("Authorize", "The user doesn't allow authorization.");
                        return true;
                    }
                    try {
                        accessToken = URLDecoder.decode(accessToken, "UTF-8");
                        accessToken = accessToken.replace("#_=_", "");
                        DialogUtils.showToast(getApplicationContext(), accessToken);
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                        DialogUtils.showToast(getApplicationContext(), "Facebook data updated successfully");
                    }
                    Log.i("Authorize", "Auth code received: " + accessToken);
                    if (TextUtils.isEmpty(accessToken)) {
                        finish();
                    } else {
                        Intent intent = new Intent();
                        // The error path still uses RESULT_OK, so callers must read the
                        // "intent_is_success" extra rather than the result code.
                        intent.putExtra("intent_is_success", false);
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                } else if (url.contains(errorUrlPattern)) {
                    // Reached for any authUrl, Facebook or not, once none of the earlier markers
                    // matched.
                    Uri uri = Uri.parse(url);
                    String accessToken = uri.getQueryParameter("error");
                    if (accessToken == null) {
                        Log.i("Authorize", "The user doesn't allow authorization.");
                        DialogUtils.showToast(getApplicationContext(), " RESPONSE_TYPE_VALUE_ERROR= null");
                        return true;
                    }
                    Log.i("Authorize", "Auth code received: " + accessToken);

                    DialogUtils.showToast(getApplicationContext(), accessToken);
                    if (TextUtils.isEmpty(accessToken)) {
                        finish();
                    } else {
                        Intent intent = new Intent();
                        intent.putExtra("intent_is_success", false);
                        setResult(RESULT_OK, intent);
                        finish();
                    }

                } else {
                    // Any URL without a marker is loaded in the same WebView, which keeps the
                    // whole login flow inside this activity.
                    view.loadUrl(url);
                }
                return true;
            }
        });
        Log.i("Authorize", "Loading Auth Url: " + authUrl);
        webView.loadUrl(authUrl);
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        intent.putExtra("intent_is_success", false);
        setResult(RESULT_OK, intent);
        super.onBackPressed();
    }


}
