package com.talvirex.takenmate;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.talvirex.takenmate.constants.ApiUrls;
import com.talvirex.takenmate.listeners.ConfirmListener;
import com.talvirex.takenmate.listeners.ResponseParser;
import com.talvirex.takenmate.menu.OptionSelectListener;
import com.talvirex.takenmate.modules.Option;
import com.talvirex.takenmate.modules.ResultHolder;
import com.talvirex.takenmate.modules.SettingsFlags;
import com.talvirex.takenmate.modules.User;
import com.talvirex.takenmate.social.SocialNetworkWithWebActivity;
import com.talvirex.takenmate.social.TinderWebActivity;
import com.talvirex.takenmate.utils.ApiRequest;
import com.talvirex.takenmate.utils.AppPrefs;
import com.talvirex.takenmate.utils.DialogUtils;
import com.talvirex.takenmate.utils.NetworkPrefs;
import com.talvirex.takenmate.utils.RequestBodies;
import com.takenmatellc.takenmate.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Links the user's networks. Opened with "intent_request_code" it links that one network and
 * finishes, with RESULT_OK and an Intent once the refreshed user is stored. Opened without it, it
 * lists the networks to link and Continue goes on to MainActivity.
 */
public class SocialConnectActivity extends AppCompatActivity {

    private static final int REQ_WEB_SIGN_IN = 301;
    private static final int REQ_TINDER_SIGN_IN = 302;

    private static final int[] NETWORK_CODES = {999, 103, 101, 104, 114, 102, 161, 162, 163, 164, 165, 166, 167, 168, 115};

    int requestCode = -1;
    int linkingCode = -1;
    User user;
    Dialog progressDialog;
    ListView networkList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_social_connect_networks);
        setTitle(getResources().getString(R.string.social_connect));
        user = AppPrefs.getUser();
        progressDialog = DialogUtils.createProgressDialog(this, "", getResources().getString(R.string.alert_please_wait), false);
        networkList = (ListView) findViewById(R.id.networkList);
        findViewById(R.id.btnConnectContinue).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(SocialConnectActivity.this, MainActivity.class));
                finish();
            }
        });

        if (getIntent().hasExtra("intent_request_code")) {
            requestCode = getIntent().getIntExtra("intent_request_code", -1);
            linkingCode = requestCode;
            findViewById(R.id.txtConnectMessage).setVisibility(View.GONE);
            findViewById(R.id.btnConnectContinue).setVisibility(View.GONE);
            if (savedInstanceState == null) {
                linkNetwork(requestCode);
            }
        } else {
            showNetworks();
            networkList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    linkNetwork(NETWORK_CODES[position]);
                }
            });
        }
    }

    private void showNetworks() {
        SettingsFlags flags = AppPrefs.getSocialSettings();
        List<String> names = new ArrayList<>();
        for (int code : NETWORK_CODES) {
            String name = getNetworkName(code);
            names.add(isLinked(flags, code) ? getResources().getString(R.string.screen_network_linked, name) : name);
        }
        networkList.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
    }

    private String getNetworkName(int code) {
        switch (code) {
            case 101: return getResources().getString(R.string.text_linkedin);
            case 102: return getResources().getString(R.string.text_tender);
            case 103: return getResources().getString(R.string.text_instagram);
            case 104: return getResources().getString(R.string.screen_text_google);
            case 114: return getResources().getString(R.string.text_twitter);
            case 115: return getResources().getString(R.string.screen_text_pinterest);
            case 161: return getResources().getString(R.string.text_amazon);
            case 162: return getResources().getString(R.string.text_coinbase);
            case 163: return getResources().getString(R.string.text_yahoo);
            case 164: return getResources().getString(R.string.text_reddit);
            case 165: return getResources().getString(R.string.text_flickr);
            case 166: return getResources().getString(R.string.text_meetup);
            case 167: return getResources().getString(R.string.text_spotify);
            case 168: return getResources().getString(R.string.text_tumblr);
            default: return getResources().getString(R.string.text_facebook);
        }
    }

    /**
     * The connected flag of each network.
     */
    private boolean isLinked(SettingsFlags flags, int code) {
        if (flags == null) {
            return false;
        }
        switch (code) {
            case 101: return flags.isShowNickname();
            case 102: return flags.isShowLocation();
            case 103: return flags.isShowOnline();
            case 104: return flags.isGoogleConnected();
            case 114: return flags.isTwitterLinked();
            case 115: return flags.isShowPhone();
            case 161: return flags.isAmazonLinked();
            case 162: return flags.isCoinbaseLinked();
            case 163: return flags.isShowWebsite();
            case 164: return flags.isRedditLinked();
            case 165: return flags.isShowAddress();
            case 166: return flags.isShowZip();
            case 167: return flags.isSpotifyLinked();
            case 168: return flags.isShowFriends();
            default: return flags.isFacebookLinked();
        }
    }

    /**
     * The key under which ResponseParser.saveNetworkConfig stores the network's auth URL.
     */
    private String getAuthUrlKey(int code) {
        switch (code) {
            case 101: return "network_linkedin_auth_url";
            case 103: return "network_instagram_auth_url";
            case 104: return "network_google_auth_url";
            case 114: return "network_twitter_auth_url";
            case 115: return "network_pinterest_auth_url";
            case 161: return "network_amazon_auth_url";
            case 162: return "network_coinbase_auth_url";
            case 163: return "network_yahoo_auth_url";
            case 164: return "network_reddit_auth_url";
            case 165: return "network_flicker_auth_url";
            case 166: return "network_meetup_auth_url";
            case 167: return "network_spotify_auth_url";
            case 168: return "network_tumblr_auth_url";
            case 999: return "network_facebook_auth_url";
            default: return null;
        }
    }

    private void linkNetwork(int code) {
        linkingCode = code;
        if (code == 102) {
            startActivityForResult(new Intent(this, TinderWebActivity.class), REQ_TINDER_SIGN_IN);
            return;
        }
        String key = getAuthUrlKey(code);
        String authUrl = key == null ? "" : NetworkPrefs.getString(key);
        if (TextUtils.isEmpty(authUrl)) {
            onLinkFailed();
            return;
        }
        // The web sign-in carries the user's id, so the server knows whose account it links.
        authUrl = authUrl + (authUrl.contains("?") ? "&" : "?") + "appFBId=" + user.getUserId();
        Intent intent = new Intent(this, SocialNetworkWithWebActivity.class);
        intent.putExtra("intent_social_url", authUrl);
        startActivityForResult(intent, REQ_WEB_SIGN_IN);
    }

    @Override
    protected void onActivityResult(int reqCode, int resultCode, Intent data) {
        super.onActivityResult(reqCode, resultCode, data);
        if (reqCode == REQ_WEB_SIGN_IN) {
            if (resultCode == RESULT_OK && data != null && data.getBooleanExtra("intent_is_success", false)) {
                fetchUser();
            } else {
                onLinkFailed();
            }
        } else if (reqCode == REQ_TINDER_SIGN_IN) {
            if (resultCode == RESULT_OK && data != null) {
                saveTinder(data.getStringExtra("intent_tinder_data"), data.getStringExtra("intent_tinder_id"), data.getStringExtra("intent_token"));
            } else {
                onLinkFailed();
            }
        }
    }

    private void saveTinder(final String tinderData, final String tinderId, final String token) {
        if (progressDialog != null && !progressDialog.isShowing()) {
            progressDialog.show();
        }
        try {
            JSONObject body = RequestBodies.buildTinderBody(new JSONObject(tinderData), user.getUserId(), tinderId, token);
            DialogUtils.logDebug("Request API", ApiUrls.linkTinderUrl);
            DialogUtils.logDebug("Request Data", body.toString());
            ApiRequest request = new ApiRequest(Request.Method.POST, ApiUrls.linkTinderUrl, body, null, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    hideProgress();
                    DialogUtils.showRetryDialog(SocialConnectActivity.this, DialogUtils.getErrorMessage(error),
                            getResources().getString(R.string.btn_retry), getResources().getString(R.string.btn_cancel), new ConfirmListener() {
                                @Override
                                public void onConfirm(DialogInterface dialog) {
                                    dialog.dismiss();
                                    saveTinder(tinderData, tinderId, token);
                                }

                                @Override
                                public void onCancel(DialogInterface dialog) {
                                    dialog.dismiss();
                                    onLinkFailed();
                                }
                            }).show();
                }
            }, new ResponseParser() {
                @Override
                public ResultHolder parseResponse(JSONObject response) {
                    ResultHolder result = new ResultHolder();
                    result.setOption(com.talvirex.takenmate.utils.ResponseParser.parseStatus(response));
                    return result;
                }

                @Override
                public void onParsed(ResultHolder result) {
                    hideProgress();
                    if (result == null) {
                        DialogUtils.logError(getClass().getName(), "got Null argument in getResultOnUI Method");
                        onLinkFailed();
                        return;
                    }
                    Option option = result.getOption();
                    if (option.isEnabled()) {
                        fetchUser();
                    } else {
                        if (DialogUtils.handleApiStatus(SocialConnectActivity.this, option)) {
                            DialogUtils.showToast(SocialConnectActivity.this, option.getSecond());
                        }
                        onLinkFailed();
                    }
                }
            }) {
                @Override
                public Map<String, String> getHeaders() {
                    return RequestBodies.getSessionHeaders();
                }
            };
            TakenMate.getInstance().addToRequestQueue(request, ApiUrls.linkTinderUrl);
        } catch (Exception e) {
            hideProgress();
            onLinkFailed();
        }
    }

    /**
     * Reads the user again, which stores it together with its SettingsFlags, so the cards show the
     * new link.
     */
    private void fetchUser() {
        if (progressDialog != null && !progressDialog.isShowing()) {
            progressDialog.show();
        }
        try {
            DialogUtils.logDebug("Request API", ApiUrls.fetchUserUrl);
            ApiRequest request = new ApiRequest(Request.Method.POST, ApiUrls.fetchUserUrl, RequestBodies.buildAppFbIdBody(user.getUserId()), null, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    hideProgress();
                    DialogUtils.showRetryDialog(SocialConnectActivity.this, DialogUtils.getErrorMessage(error),
                            getResources().getString(R.string.btn_retry), getResources().getString(R.string.btn_cancel), new ConfirmListener() {
                                @Override
                                public void onConfirm(DialogInterface dialog) {
                                    dialog.dismiss();
                                    fetchUser();
                                }

                                @Override
                                public void onCancel(DialogInterface dialog) {
                                    dialog.dismiss();
                                    onLinked();
                                }
                            }).show();
                }
            }, new ResponseParser() {
                @Override
                public ResultHolder parseResponse(JSONObject response) throws JSONException {
                    ResultHolder result = new ResultHolder();
                    Option option = com.talvirex.takenmate.utils.ResponseParser.parseStatus(response);
                    result.setOption(option);
                    if (option.isEnabled()) {
                        result.setPayload(com.talvirex.takenmate.utils.ResponseParser.parseUser(response, true));
                    }
                    return result;
                }

                @Override
                public void onParsed(ResultHolder result) {
                    hideProgress();
                    if (result == null) {
                        DialogUtils.logError(getClass().getName(), "got Null argument in getResultOnUI Method");
                    } else if (!result.getOption().isEnabled()) {
                        if (DialogUtils.handleApiStatus(SocialConnectActivity.this, result.getOption())) {
                            DialogUtils.showToast(SocialConnectActivity.this, result.getOption().getSecond());
                        }
                    }
                    onLinked();
                }
            }) {
                @Override
                public Map<String, String> getHeaders() {
                    return RequestBodies.getSessionHeaders();
                }
            };
            TakenMate.getInstance().addToRequestQueue(request, ApiUrls.fetchUserUrl);
        } catch (JSONException e) {
            hideProgress();
            onLinked();
        }
    }

    private void onLinked() {
        user = AppPrefs.getUser();
        if (requestCode != -1) {
            Intent result = new Intent();
            result.putExtra("intent_request_code", linkingCode);
            setResult(RESULT_OK, result);
            finish();
        } else {
            showNetworks();
        }
    }

    private void onLinkFailed() {
        DialogUtils.showToast(this, getResources().getString(R.string.screen_link_failed));
        if (requestCode != -1) {
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    private void hideProgress() {
        if (!isFinishing() && progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_menu) {
            DialogUtils.showMenu(this, this, new OptionSelectListener() {
                @Override
                public void onOptionSelected(int position, String menuItem) {
                    DialogUtils.selectActivityItem(SocialConnectActivity.this, position, menuItem);
                }
            });
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
