/*
 * Shows and edits the signed-in user's account settings: ten switches, fourteen per-network
 * privacy rows, and links for help, feedback, legal pages, logout, decouple and account deletion.
 * onCreate reads the cached user, flags and social flags from AppPrefs; onCreateView binds the
 * views and, when cached flags exist, posts to the settings endpoint and refreshes the controls
 * from the reply. Switch and row listeners edit the shared settings object in place and set
 * settingsChanged, and the Done action then posts that whole object. initialState holds a string
 * snapshot of the switches, retaken after each successful fetch or save, which handleBackPress
 * compares to decide whether to ask before leaving. Delete and decouple each show a confirm dialog
 * first, then send a request whose success path wipes local data or marks the user uncoupled.
 */
package com.talvirex.takenmate.fragments2;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.talvirex.takenmate.LoginActivity;
import com.talvirex.takenmate.MainActivity;
import com.talvirex.takenmate.TakenMate;
import com.talvirex.takenmate.constants.ApiUrls;
import com.talvirex.takenmate.constants.AppConstants;
import com.talvirex.takenmate.database.DatabaseHelper;
import com.talvirex.takenmate.fragments.ActionBarFragment;
import com.talvirex.takenmate.fragments.LoginFragment;
import com.talvirex.takenmate.listeners.ConfirmListener;
import com.talvirex.takenmate.modules.FeatureFlags;
import com.talvirex.takenmate.modules.Option;
import com.talvirex.takenmate.modules.ResultHolder;
import com.talvirex.takenmate.modules.SettingsFlags;
import com.talvirex.takenmate.modules.User;
import com.talvirex.takenmate.utils.ApiRequest;
import com.talvirex.takenmate.utils.AppPrefs;
import com.talvirex.takenmate.utils.AppUtils;
import com.talvirex.takenmate.utils.DialogUtils;
import com.talvirex.takenmate.utils.OverlayPrefs;
import com.talvirex.takenmate.utils.RequestBodies;
import com.talvirex.takenmate.utils.ResponseParser;
import com.facebook.login.LoginManager;
import com.takenmatellc.takenmate.R;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment is its own click listener for the nine text and layout links, dispatching by view
 * id in onClick. Switches and network rows get their own anonymous listeners in bindViews.
 */
public class SettingsFragment extends ActionBarFragment implements OnClickListener {

    /**
     * Root of the inflated layout plus one included row per network. Each row holds a
     * txtNetworkName label and a checkBox, looked up by id inside that row, so the same child ids
     * repeat across all fourteen rows.
     */
    View rootView, facebookRow, instagramRow, linkedInRow, googleRow, twitterRow, tinderRow, amazonRow, coinbaseRow, yahooRow, redditRow, flickrRow,
            meetupRow, spotifyRow, tumblrRow;
    /**
     * Captured once in onCreate and used by every callback, including the ones that show dialogs,
     * finish the activity or start another after a response arrives.
     */
    Activity activity;
    /**
     * Ten switches whose checked states make up currentStateKey in a fixed order. Each one's
     * listener writes straight into settings.
     */
    Switch joinedSwitch, messageSwitch, profileUpdateSwitch, searchedSwitch, vibrationSwitch, soundSwitch, charitySwitch, showMeSwitch, campaignSwitch,
            vouchedSwitch;
    TextView helpSupportText, feedbackText, charityText, logoutText, deleteAccountText, decoupleText, versionText;
    RelativeLayout privacyPolicyLayout, termsLayout, licensesLayout, campaignLayout;
    /**
     * One progress dialog shared by all four requests. Every show and dismiss checks for null
     * because onDestroyView clears this field while a request may still be pending.
     */
    Dialog progressDialog;
    User user;
    /**
     * Holds both the ten switch values and the fourteen per-network private flags. Listeners
     * mutate it in place, and fetch and update replies replace the reference with the parsed
     * object, so later edits go to the new instance.
     */
    FeatureFlags settings;
    /**
     * Written by the network rows alongside settings, and replaced with a fresh read from AppPrefs
     * after each parsed fetch or update reply.
     */
    SettingsFlags socialSettings;
    /**
     * Set by any switch listener, including programmatic changes, and by the privacy rows. Done sends an update only when
     * this is true.
     */
    boolean settingsChanged = false;
    /**
     * Concatenation of the ten switch states as the words true and false. It is empty until
     * onCreateView takes the first snapshot.
     */
    String initialState = "";

    /**
     * Loads the cached user and both flag objects before any view exists, so bindViews and the
     * first request can use them. The fetch started in onCreateView reads user.getUserId(), so
     * user must be non-null at that point.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = getActivity();
        user = AppPrefs.getUser();
        settings = AppPrefs.getSettings();
        socialSettings = AppPrefs.getSocialSettings();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching, because the fragment manager adds the returned view to
        // container itself.
        rootView = inflater.inflate(R.layout.fragment_settings, container, false);

        configureActionBarDefaults(getResources().getString(R.string.header_settings), R.drawable.action_header_icon, true);

        // The dialog must exist before the fetch below, since saveSettings shows it straight away.
        progressDialog = DialogUtils.createProgressDialog(activity, "", getResources().getString(R.string.alert_please_wait), false);

        // Binding needs a live activity for its resources. The snapshot and refresh that follow
        // read the switch fields that bindViews assigns.
        if ((activity != null) && isAdded()) {
            bindViews(rootView);
        }

        // This first snapshot reflects the layout's default checked states, taken before any
        // server values arrive. It is replaced once the fetch succeeds, in the onParsed of
        // saveSettings.
        initialState = currentStateKey();


        // When cached flags exist, the screen asks the server for current values and refreshes the
        // controls only on a successful reply. Without cached flags it fills the controls directly
        // through updateSwitchStates.
        if (settings != null) {
            saveSettings(user.getUserId());
        } else {
            updateSwitchStates();
        }

        return rootView;
    }

    /**
     * Looks up every control, wires the listeners and labels the network rows. Listeners are
     * attached before updateSwitchStates sets any checked state, so that first refresh also runs
     * the listener of each switch whose value differs from the layout default.
     */
    private void bindViews(View rootView) {

        joinedSwitch = (Switch) rootView.findViewById(R.id.switchJoined);
        messageSwitch = (Switch) rootView.findViewById(R.id.switchMessage);
        profileUpdateSwitch = (Switch) rootView.findViewById(R.id.switchProfileUpdate);
        searchedSwitch = (Switch) rootView.findViewById(R.id.switchSearched);
        vibrationSwitch = (Switch) rootView.findViewById(R.id.switchVibration);
        soundSwitch = (Switch) rootView.findViewById(R.id.switchSound);
        charitySwitch = (Switch) rootView.findViewById(R.id.switchCharityNotification);
        showMeSwitch = (Switch) rootView.findViewById(R.id.switchShowMe);
        campaignSwitch = (Switch) rootView.findViewById(R.id.switchCampaign);
        vouchedSwitch = (Switch) rootView.findViewById(R.id.switchVouchedNotification);
        helpSupportText = (TextView) rootView.findViewById(R.id.textHelpSupport);
        feedbackText = (TextView) rootView.findViewById(R.id.textFeedback);
        charityText = (TextView) rootView.findViewById(R.id.textCharity);
        logoutText = (TextView) rootView.findViewById(R.id.textLogout);
        decoupleText = (TextView) rootView.findViewById(R.id.textDecouple);
        deleteAccountText = (TextView) rootView.findViewById(R.id.textDeleteAccount);
        privacyPolicyLayout = (RelativeLayout) rootView.findViewById(R.id.relativePrivacyPolicy);
        termsLayout = (RelativeLayout) rootView.findViewById(R.id.relativeTermsService);
        licensesLayout = (RelativeLayout) rootView.findViewById(R.id.relativeLicenses);
        campaignLayout = (RelativeLayout) rootView.findViewById(R.id.relativeCampaign);

        // Only these nine link views route to onClick. The switches and network rows are not
        // registered with this fragment's listener.
        helpSupportText.setOnClickListener(this);
        feedbackText.setOnClickListener(this);
        charityText.setOnClickListener(this);
        logoutText.setOnClickListener(this);
        deleteAccountText.setOnClickListener(this);
        decoupleText.setOnClickListener(this);
        privacyPolicyLayout.setOnClickListener(this);
        termsLayout.setOnClickListener(this);
        licensesLayout.setOnClickListener(this);


        // versionText is filled only by showAppVersion, which runs at the end of
        // updateSwitchStates.
        versionText = (TextView) rootView.findViewById(R.id.textVersion);

        // Visibility is set once per view creation. After a successful decouple, decoupleAccount
        // leaves the screen rather than hiding this link.
        if (user != null && user.isCoupled()) {
            decoupleText.setVisibility(View.VISIBLE);
        } else {
            decoupleText.setVisibility(View.GONE);
        }

        // Each switch listener copies the new checked state into one field of settings and marks
        // the screen dirty. The pattern repeats for all ten switches, each with its own setter.
        // Because settings is written directly, it must be non-null whenever a switch changes.
        joinedSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                settingsChanged = true;
                settings.setJustJoined(isChecked);
            }
        });

        messageSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                settingsChanged = true;
                settings.setMessages(isChecked);
            }
        });

        profileUpdateSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                settingsChanged = true;
                settings.setProfileUpdates(isChecked);
            }
        });

        searchedSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                settingsChanged = true;
                settings.setSearched(isChecked);
            }
        });

        vibrationSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                settingsChanged = true;
                settings.setInAppVibrations(isChecked);
            }
        });

        soundSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                settingsChanged = true;
                settings.setInAppSounds(isChecked);
            }
        });

        charitySwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                settingsChanged = true;
                settings.setCharityNotifications(isChecked);
            }
        });

        showMeSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                settingsChanged = true;
                settings.setShowMeTakenmate(isChecked);
            }
        });

        campaignSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                settingsChanged = true;
                settings.setCampaign(isChecked);
            }
        });

        vouchedSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                settingsChanged = true;
                settings.setVouchNotification(isChecked);
            }
        });


        // Each id points at a repeated row layout. The label and the checkbox inside each row are
        // found relative to that row, not to rootView.
        facebookRow = rootView.findViewById(R.id.layFacebookNet);
        instagramRow = rootView.findViewById(R.id.layInstagramNet);
        linkedInRow = rootView.findViewById(R.id.layLinkedInNet);
        googleRow = rootView.findViewById(R.id.layGoogleNet);
        twitterRow = rootView.findViewById(R.id.layTwitterNet);
        tinderRow = rootView.findViewById(R.id.layTinderNet);
        amazonRow = rootView.findViewById(R.id.layAmazonNet);
        coinbaseRow = rootView.findViewById(R.id.layCoinbaseNet);
        yahooRow = rootView.findViewById(R.id.layYahooNet);
        redditRow = rootView.findViewById(R.id.layRedditNet);
        flickrRow = rootView.findViewById(R.id.layFlickrNet);
        meetupRow = rootView.findViewById(R.id.layMeetupNet);
        spotifyRow = rootView.findViewById(R.id.laySpotifyNet);
        tumblrRow = rootView.findViewById(R.id.layTumblrNet);

        ((TextView) facebookRow.findViewById(R.id.txtNetworkName)).setText(getResources().getString(R.string.setting_facebook_pvt));
        ((TextView) instagramRow.findViewById(R.id.txtNetworkName)).setText(getResources().getString(R.string.setting_instagram_pvt));
        ((TextView) linkedInRow.findViewById(R.id.txtNetworkName)).setText(getResources().getString(R.string.setting_linkedin_pvt));
        ((TextView) googleRow.findViewById(R.id.txtNetworkName)).setText(getResources().getString(R.string.setting_googleplus_pvt));
        ((TextView) twitterRow.findViewById(R.id.txtNetworkName)).setText(getResources().getString(R.string.setting_twitter_pvt));
        ((TextView) tinderRow.findViewById(R.id.txtNetworkName)).setText(getResources().getString(R.string.setting_tinder_pvt));
        ((TextView) amazonRow.findViewById(R.id.txtNetworkName)).setText(getResources().getString(R.string.setting_amazon_pvt));
        ((TextView) coinbaseRow.findViewById(R.id.txtNetworkName)).setText(getResources().getString(R.string.setting_coinbase_pvt));
        ((TextView) yahooRow.findViewById(R.id.txtNetworkName)).setText(getResources().getString(R.string.setting_yahoo_pvt));
        ((TextView) redditRow.findViewById(R.id.txtNetworkName)).setText(getResources().getString(R.string.setting_reddit_pvt));
        ((TextView) flickrRow.findViewById(R.id.txtNetworkName)).setText(getResources().getString(R.string.setting_flickr_pvt));
        ((TextView) meetupRow.findViewById(R.id.txtNetworkName)).setText(getResources().getString(R.string.setting_meetup_pvt));
        ((TextView) spotifyRow.findViewById(R.id.txtNetworkName)).setText(getResources().getString(R.string.setting_spotify_pvt));
        ((TextView) tumblrRow.findViewById(R.id.txtNetworkName)).setText(getResources().getString(R.string.setting_tumblr_pvt));


        // Each network row sets its private flag in three places: the row's checkbox,
        // socialSettings and settings. All three get the negation of the value settings held
        // before the click. These clicks set settingsChanged, so Done sends them, but they are not
        // part of currentStateKey, so a privacy-only change gets no prompt on back.
        facebookRow.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ((CheckBox) v.findViewById(R.id.checkBox)).setChecked(!settings.isFacebookPrivate());
                // The negation is read from settings before the setter two lines down flips it.
                // Moving that setter above this line would write the old value into socialSettings
                // and the checkbox.
                socialSettings.setFacebookPrivate(!settings.isFacebookPrivate());
                settingsChanged = true;
                // Example: if isFacebookPrivate() was false, the checkbox and socialSettings
                // receive true, and then this line sets settings to true. A second click takes all
                // three back to false.
                settings.setFacebookPrivate(!settings.isFacebookPrivate());
            }
        });

        instagramRow.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ((CheckBox) v.findViewById(R.id.checkBox)).setChecked(!settings.isInstagramPrivate());
                // For Instagram, the negated value goes to socialSettings through
                // setShowFollowers. LinkedIn, Yahoo and Meetup likewise use setShowFollowing,
                // setShowRank and setShowFavorites instead of a private setter.
                socialSettings.setShowFollowers(!settings.isInstagramPrivate());
                settingsChanged = true;
                settings.setInstagramPrivate(!settings.isInstagramPrivate());
            }
        });

        linkedInRow.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ((CheckBox) v.findViewById(R.id.checkBox)).setChecked(!settings.isLinkedInPrivate());
                socialSettings.setShowFollowing(!settings.isLinkedInPrivate());
                settingsChanged = true;
                settings.setLinkedInPrivate(!settings.isLinkedInPrivate());
            }
        });

        googleRow.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ((CheckBox) v.findViewById(R.id.checkBox)).setChecked(!settings.isGooglePrivate());
                socialSettings.setGooglePrivate(!settings.isGooglePrivate());
                settingsChanged = true;
                settings.setGooglePrivate(!settings.isGooglePrivate());
            }
        });

        twitterRow.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ((CheckBox) v.findViewById(R.id.checkBox)).setChecked(!settings.isTwitterPrivate());
                socialSettings.setTwitterPrivate(!settings.isTwitterPrivate());
                settingsChanged = true;
                settings.setTwitterPrivate(!settings.isTwitterPrivate());
            }
        });

        tinderRow.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ((CheckBox) v.findViewById(R.id.checkBox)).setChecked(!settings.isTinderPrivate());
                socialSettings.setTinderPrivate(!settings.isTinderPrivate());
                settingsChanged = true;
                settings.setTinderPrivate(!settings.isTinderPrivate());
            }
        });

        amazonRow.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ((CheckBox) v.findViewById(R.id.checkBox)).setChecked(!settings.isAmazonPrivate());
                socialSettings.setAmazonPrivate(!settings.isAmazonPrivate());
                settingsChanged = true;
                settings.setAmazonPrivate(!settings.isAmazonPrivate());
            }
        });

        coinbaseRow.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ((CheckBox) v.findViewById(R.id.checkBox)).setChecked(!settings.isCoinbasePrivate());
                socialSettings.setCoinbasePrivate(!settings.isCoinbasePrivate());
                settingsChanged = true;
                settings.setCoinbasePrivate(!settings.isCoinbasePrivate());
            }
        });

        yahooRow.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ((CheckBox) v.findViewById(R.id.checkBox)).setChecked(!settings.isYahooPrivate());
                socialSettings.setShowRank(!settings.isYahooPrivate());
                settingsChanged = true;
                settings.setYahooPrivate(!settings.isYahooPrivate());
            }
        });

        redditRow.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ((CheckBox) v.findViewById(R.id.checkBox)).setChecked(!settings.isRedditPrivate());
                socialSettings.setRedditPrivate(!settings.isRedditPrivate());
                settingsChanged = true;
                settings.setRedditPrivate(!settings.isRedditPrivate());
            }
        });

        flickrRow.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ((CheckBox) v.findViewById(R.id.checkBox)).setChecked(!settings.isFlickrPrivate());
                socialSettings.setFlickrPrivate(!settings.isFlickrPrivate());
                settingsChanged = true;
                settings.setFlickrPrivate(!settings.isFlickrPrivate());
            }
        });

        meetupRow.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ((CheckBox) v.findViewById(R.id.checkBox)).setChecked(!settings.isMeetupPrivate());
                socialSettings.setShowFavorites(!settings.isMeetupPrivate());
                settingsChanged = true;
                settings.setMeetupPrivate(!settings.isMeetupPrivate());
            }
        });

        spotifyRow.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ((CheckBox) v.findViewById(R.id.checkBox)).setChecked(!settings.isSpotifyPrivate());
                socialSettings.setSpotifyPrivate(!settings.isSpotifyPrivate());
                settingsChanged = true;
                settings.setSpotifyPrivate(!settings.isSpotifyPrivate());
            }
        });

        tumblrRow.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ((CheckBox) v.findViewById(R.id.checkBox)).setChecked(!settings.isTumblrPrivate());
                socialSettings.setTumblrPrivate(!settings.isTumblrPrivate());
                settingsChanged = true;
                settings.setTumblrPrivate(!settings.isTumblrPrivate());
            }
        });
    }

    /**
     * Formats the version label from a fixed string, keeping only the part before the first
     * hyphen. It is called only from updateSwitchStates, so the label is filled only when the
     * controls are refreshed.
     */
    private void showAppVersion() {

        String version;

        // remove the version description
        if ("3.0.6-release".contains("-")) {
            // Trace: "3.0.6-release" splits into "3.0.6" and "release", and index 0 is shown. With
            // more than one hyphen, every part after the first is dropped.
            String[] split = "3.0.6-release".split("-");
            version = split[0];
        } else {
            version = "3.0.6-release";
        }

        // setting_version is a format string that receives the trimmed version as its argument.
        versionText.setText(getResources().getString(R.string.setting_version, version));
    }


    /**
     * Posts the user id to the get-settings endpoint. On success it replaces settings with the
     * parsed reply, stores it, reloads socialSettings, refreshes the controls and retakes the
     * snapshot. An error offers a retry that calls this method again with the same id, so each
     * retry is a brand-new request.
     */
    private void saveSettings(final String userId) {
        if (progressDialog != null && !progressDialog.isShowing()) {
            progressDialog.show();
        }

        try {


            // The body is built once for the log and again for the request. Either build can throw
            // the JSONException caught at the bottom, and a throw means no request is queued.
            DialogUtils.logDebug("Request API", ApiUrls.getUserSettingsUrl);
            DialogUtils.logDebug("Request Data", RequestBodies.buildFbAppIdBody(userId).toString());


            // An anonymous subclass, so that getHeaders attaches the session headers to this
            // request and to every retry.
            ApiRequest request = new ApiRequest(Request.Method.POST, ApiUrls.getUserSettingsUrl, RequestBodies.buildFbAppIdBody(userId), null, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    String message = DialogUtils.getErrorMessage(error);
                    // Fragment.getResources() throws once the fragment is detached. A late error
                    // after leaving the screen therefore only dismisses the dialog and shows no
                    // retry prompt.
                    if (!isAdded()) return;
                    DialogUtils.showRetryDialog(activity, message, getResources().getString(R.string.btn_retry), getResources().getString(R.string.btn_cancel),
                            new ConfirmListener() {
                                @Override
                                public void onConfirm(DialogInterface dialog) {
                                    dialog.dismiss();
                                    // Retry re-enters saveSettings with the captured id, which
                                    // shows the progress dialog again before queuing a fresh
                                    // request.
                                    saveSettings(userId);
                                }

                                @Override
                                public void onCancel(DialogInterface dialog) {
                                    dialog.dismiss();
                                }
                            }).show();
                }
            }, new com.talvirex.takenmate.listeners.ResponseParser() {

                @Override
                public ResultHolder parseResponse(JSONObject response) {
                    ResultHolder holder = new ResultHolder();
                    Option option = ResponseParser.parseStatus(response);
                    holder.setOption(option);

                    try {
                        settings = ResponseParser.parseSettings(response);
                        if (settings != null) {
                            AppPrefs.saveSettings(settings);
                        }
                        // Reloaded after the save, so the field matches what AppPrefs now holds
                        // rather than any row edits made in memory.
                        socialSettings = AppPrefs.getSocialSettings();

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    holder.setPayload(settings);
                    return holder;
                }

                @Override
                public void onParsed(ResultHolder holder) {
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    if (holder == null)
                        DialogUtils.logError(getClass().getName(), "got Null argument in getResultOnUI Method");
                    else {
                        Option option = holder.getOption();
                        if (option.isEnabled()) {
                            updateSwitchStates();
                            // Taken after updateSwitchStates, so it records the server values
                            // rather than the layout defaults captured in onCreateView.
                            initialState = currentStateKey();
                        } else {
                            if (DialogUtils.handleApiStatus(activity, option)) {
                                DialogUtils.showToast(activity, option.getSecond());
                            }
                        }
                    }
                }
            }) {
                @Override
                public Map<String, String> getHeaders() {
                    return RequestBodies.getSessionHeaders();
                }
            };

            // Queued through the application singleton. The callbacks above run only once a
            // response or an error comes back.
            TakenMate.getInstance().addToRequestQueue(request, ApiUrls.getUserSettingsUrl);
        } catch (JSONException e) {

        }
    }

    /**
     * Posts the user id and the whole settings object, both switch values and private flags, to
     * the update endpoint. On success it shows a confirmation toast, adopts the reply as settings,
     * refreshes the controls and retakes the snapshot. settingsChanged is not cleared here, so a
     * later Done posts again.
     */
    private void updateSettings(final String userId) {
        if (progressDialog != null && !progressDialog.isShowing()) {
            progressDialog.show();
        }

        try {
            DialogUtils.logDebug("Request API", ApiUrls.updateUserSettingsUrl);
            DialogUtils.logDebug("Request Data", RequestBodies.buildNotificationSettingsBody(userId, settings).toString());


            ApiRequest request = new ApiRequest(Request.Method.POST, ApiUrls.updateUserSettingsUrl, RequestBodies.buildNotificationSettingsBody(userId, settings), null,
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            if (progressDialog != null && progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }
                            String message = DialogUtils.getErrorMessage(error);
                            if (!isAdded()) return;
                            DialogUtils.showRetryDialog(activity, message, getResources().getString(R.string.btn_retry),
                                    getResources().getString(R.string.btn_cancel), new ConfirmListener() {
                                        @Override
                                        public void onConfirm(DialogInterface dialog) {
                                            dialog.dismiss();
                                            // Retry rebuilds the body from whatever settings
                                            // object the field holds at that moment, not from the
                                            // body of the failed attempt.
                                            updateSettings(userId);
                                        }

                                        @Override
                                        public void onCancel(DialogInterface dialog) {
                                            dialog.dismiss();
                                        }
                                    }).show();
                        }
                    }, new com.talvirex.takenmate.listeners.ResponseParser() {
                @Override
                public ResultHolder parseResponse(JSONObject response) {
                    ResultHolder holder = new ResultHolder();
                    Option option = ResponseParser.parseStatus(response);
                    holder.setOption(option);

                    try {
                        // The server's reply, not the local edits, becomes the source for the
                        // controls refreshed in onParsed.
                        settings = ResponseParser.parseSettings(response);
                        if (settings != null) {
                            AppPrefs.saveSettings(settings);
                        }

                        socialSettings = AppPrefs.getSocialSettings();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    holder.setPayload(settings);
                    return holder;

                }

                @Override
                public void onParsed(ResultHolder holder) {
                    if (progressDialog != null && progressDialog.isShowing())
                        progressDialog.dismiss();
                    if (holder == null)
                        DialogUtils.logError(getClass().getName(), "got Null argument in getResultOnUI Method");
                    else {
                        Option option = holder.getOption();
                        if (option.isEnabled()) {
                            // activity.getResources() is used here, so this toast text does not
                            // depend on the fragment still being attached, unlike the error path.
                            DialogUtils.showToast(activity,
                                    activity.getResources().getString(R.string.setting_updated_msg_success));
                            updateSwitchStates();
                            initialState = currentStateKey();
                        } else {
                            if (DialogUtils.handleApiStatus(activity, option)) {
                                DialogUtils.showToast(activity, option.getSecond());
                            }
                        }
                    }
                }
            }) {
                @Override
                public Map<String, String> getHeaders() {
                    return RequestBodies.getSessionHeaders();
                }
            };

            TakenMate.getInstance().addToRequestQueue(request, ApiUrls.updateUserSettingsUrl);
        } catch (JSONException e) {

        }
    }

    /**
     * Posts the id to the delete endpoint. parseResponse swaps the status text for the reply's
     * message when there is one. onParsed records a tracking event, then on success wipes local
     * state and relaunches the login screen; on failure it hands the status to handleApiStatus.
     */
    private void deleteAccount(final String userId) {
        if (progressDialog != null && !progressDialog.isShowing()) {
            progressDialog.show();
        }

        try {
            DialogUtils.logDebug("Request API", ApiUrls.deleteAppUserUrl);
            DialogUtils.logDebug("Request Data", RequestBodies.buildAppFbIdBody(userId).toString());

            ApiRequest request = new ApiRequest(Request.Method.POST, ApiUrls.deleteAppUserUrl, RequestBodies.buildAppFbIdBody(userId), null,
                    new Response.ErrorListener() {

                        @Override
                        public void onErrorResponse(VolleyError error) {
                            if (progressDialog != null && progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }
                            String message = DialogUtils.getErrorMessage(error);

                            if (!isAdded()) return;
                            DialogUtils.showRetryDialog(activity, message, getResources().getString(R.string.btn_retry),
                                    getResources().getString(R.string.btn_cancel), new ConfirmListener() {
                                        @Override
                                        public void onConfirm(DialogInterface dialog) {
                                            dialog.dismiss();
                                            deleteAccount(userId);
                                        }

                                        @Override
                                        public void onCancel(DialogInterface dialog) {
                                            dialog.dismiss();
                                        }
                                    }).show();
                        }
                    }, new com.talvirex.takenmate.listeners.ResponseParser() {

                @Override
                public ResultHolder parseResponse(JSONObject response) {
                    ResultHolder holder = new ResultHolder();
                    Option option = ResponseParser.parseStatus(response);
                    holder.setOption(option);
                    // On success, a non-empty server message replaces the status text that the
                    // success toast later shows. A null or empty message keeps the original text.
                    if (option.isEnabled()) {
                        String message = ResponseParser.getMessage(response);
                        if (message != null && !TextUtils.isEmpty(message))
                            option.setSecond(message);
                    }
                    holder.setPayload(option);
                    return holder;

                }

                @Override
                public void onParsed(ResultHolder holder) {
                    if (progressDialog != null && progressDialog.isShowing())
                        progressDialog.dismiss();
                    if (holder == null)
                        DialogUtils.logError(getClass().getName(), "got Null argument in getResultOnUI Method");
                    else {
                        // The event is recorded whenever a holder arrives, whether the delete
                        // succeeded or failed.
                        DialogUtils
                                .trackEvent(activity.getResources()
                                        .getString(R.string.click_delete_account));
                        Option option = holder.getOption();
                        if (option.isEnabled()) {
                            // Only after the server accepts the delete, the hint flag is reset,
                            // WebView cookies are removed and the Facebook session is logged out.
                            OverlayPrefs.saveBoolean("preff_homepage_vouch_hint", false);

                            CookieSyncManager.createInstance(activity);
                            CookieManager.getInstance().removeAllCookie();

                            LoginManager.getInstance().logOut();

                            // The empty-string concatenation turns a null status text into the
                            // word null instead of throwing.
                            DialogUtils.showToast(activity, "" + option.getSecond());

                            // The topic name is the user id itself, read from the in-memory field,
                            // and is used only when AppUtils.isUrlSafe accepts it. This runs
                            // before the preferences are cleared below.
                            if (user != null && user.getUserId() != null && AppUtils.isUrlSafe(user.getUserId()))
                                com.google.firebase.messaging.FirebaseMessaging.getInstance().unsubscribeFromTopic(user.getUserId());

                            // Local data goes in this order: every database table, all
                            // preferences, then the memory and disk image caches.
                            DatabaseHelper helper = new DatabaseHelper(activity);
                            helper.dropAllTables();

                            AppPrefs.clearAll();
                            ImageLoader.getInstance().getMemoryCache().clear();
                            ImageLoader.getInstance().getDiskCache().clear();


                            // The timestamp is written after AppPrefs.clearAll, so it survives the
                            // wipe. Saving it any earlier would erase it.
                            AppPrefs.saveLong("preff_clear_image_cache", System.currentTimeMillis());

                            // The Handler is bound to the calling thread's looper. After 1000 ms
                            // it closes this activity and opens LoginActivity, naming
                            // LoginFragment's class in the launchFragment extra.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    Intent intent = new Intent(activity, LoginActivity.class);
                                    intent.putExtra("launchFragment", LoginFragment.class.getName());
                                    // finish() only schedules the close, so startActivity on the
                                    // same activity reference still works on the next line.
                                    activity.finish();
                                    activity.startActivity(intent);
                                }
                            }, 1000);
                        } else {
                            if (DialogUtils.handleApiStatus(activity, option)) {
                                DialogUtils.showToast(activity, option.getSecond());
                            }
                        }
                    }
                }
            }) {
                @Override
                public Map<String, String> getHeaders() {
                    return RequestBodies.getSessionHeaders();
                }
            };
            TakenMate.getInstance().addToRequestQueue(request, ApiUrls.deleteAppUserUrl);
        } catch (JSONException e) {

        }
    }

    /**
     * Copies every flag from settings into the ten switches and the fourteen row checkboxes, then
     * sets the version label. Nothing happens while the fragment is detached. A Switch notifies
     * its listener only on a real change: if charitySwitch is off and settings says on,
     * setChecked(true) runs the listener, which writes true back and sets settingsChanged. The
     * checkboxes have no listeners of their own, so the rows are unaffected.
     */
    private void updateSwitchStates() {
        if (isAdded()) {

            charitySwitch.setChecked(settings.isCharityNotifications());
            soundSwitch.setChecked(settings.isInAppSounds());
            vibrationSwitch.setChecked(settings.isInAppVibrations());
            joinedSwitch.setChecked(settings.isJustJoined());
            messageSwitch.setChecked(settings.isMessages());
            profileUpdateSwitch.setChecked(settings.isProfileUpdates());
            searchedSwitch.setChecked(settings.isSearched());
            showMeSwitch.setChecked(settings.isShowMeTakenmate());
            campaignSwitch.setChecked(settings.isCampaign());
            vouchedSwitch.setChecked(settings.isVouchNotification());

            ((CheckBox) facebookRow.findViewById(R.id.checkBox)).setChecked(settings.isFacebookPrivate());
            ((CheckBox) instagramRow.findViewById(R.id.checkBox)).setChecked(settings.isInstagramPrivate());
            ((CheckBox) linkedInRow.findViewById(R.id.checkBox)).setChecked(settings.isLinkedInPrivate());
            ((CheckBox) googleRow.findViewById(R.id.checkBox)).setChecked(settings.isGooglePrivate());
            ((CheckBox) twitterRow.findViewById(R.id.checkBox)).setChecked(settings.isTwitterPrivate());
            ((CheckBox) tinderRow.findViewById(R.id.checkBox)).setChecked(settings.isTinderPrivate());
            ((CheckBox) amazonRow.findViewById(R.id.checkBox)).setChecked(settings.isAmazonPrivate());
            ((CheckBox) coinbaseRow.findViewById(R.id.checkBox)).setChecked(settings.isCoinbasePrivate());
            ((CheckBox) yahooRow.findViewById(R.id.checkBox)).setChecked(settings.isYahooPrivate());
            ((CheckBox) redditRow.findViewById(R.id.checkBox)).setChecked(settings.isRedditPrivate());
            ((CheckBox) flickrRow.findViewById(R.id.checkBox)).setChecked(settings.isFlickrPrivate());
            ((CheckBox) meetupRow.findViewById(R.id.checkBox)).setChecked(settings.isMeetupPrivate());
            ((CheckBox) spotifyRow.findViewById(R.id.checkBox)).setChecked(settings.isSpotifyPrivate());
            ((CheckBox) tumblrRow.findViewById(R.id.checkBox)).setChecked(settings.isTumblrPrivate());


            showAppVersion();

        }
    }

    /**
     * Yes/no dialog built with showRetryDialog. Only yes with a known user id starts
     * deleteAccount; a missing user or id just closes the dialog.
     */
    private void confirmDeleteAccount() {
        DialogUtils.showRetryDialog(activity, activity.getResources().getString(R.string.str_delete_confirm),
                activity.getResources().getString(R.string.btn_yes), activity.getResources().getString(R.string.btn_no),
                new ConfirmListener() {
                    @Override
                    public void onConfirm(DialogInterface dialog) {
                        dialog.dismiss();
                        if (user != null && user.getUserId() != null) {
                            deleteAccount(user.getUserId());
                        }
                    }

                    @Override
                    public void onCancel(DialogInterface dialog) {
                        dialog.dismiss();
                    }
                }).show();
    }

    /**
     * Same confirm pattern as account deletion, leading to decoupleAccount only on yes with a
     * known user id.
     */
    private void confirmDecouple() {
        DialogUtils.showRetryDialog(activity, activity.getResources().getString(R.string.str_decouple_confirm),
                activity.getResources().getString(R.string.btn_yes), activity.getResources().getString(R.string.btn_no),
                new ConfirmListener() {
                    @Override
                    public void onConfirm(DialogInterface dialog) {
                        dialog.dismiss();
                        if (user != null && user.getUserId() != null) {
                            decoupleAccount(user.getUserId());
                        }
                    }

                    @Override
                    public void onCancel(DialogInterface dialog) {
                        dialog.dismiss();
                    }
                }).show();
    }

    /**
     * Routes the nine link views. Five open a WebViewFragment with a title string and a URL read
     * from AppPrefs under an AppConstants key. Feedback opens an email chooser, logout goes to
     * DialogUtils.confirmLogout, and delete and decouple ask for confirmation first. Any other id
     * falls through to default.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
        case R.id.textHelpSupport:
            openWebPage(getResources().getString(R.string.text_help_support),
                    AppPrefs.getString(AppConstants.faqUrlKey));
            break;
        case R.id.textFeedback:
            sendFeedbackEmail();
            break;
        case R.id.textCharity:
            openWebPage(getResources().getString(R.string.text_charity),
                    AppPrefs.getString(AppConstants.submitCharityUrlKey));
            break;
        case R.id.textLogout:
            DialogUtils.confirmLogout(activity);
            break;
        case R.id.textDeleteAccount:
            confirmDeleteAccount();
            break;
        case R.id.textDecouple:
            confirmDecouple();
            break;
        case R.id.relativePrivacyPolicy:
            openWebPage(getResources().getString(R.string.text_privacy_policy),
                    AppPrefs.getString(AppConstants.privacyPolicyUrlKey));
            break;
        case R.id.relativeTermsService:
            openWebPage(getResources().getString(R.string.text_terms_service),
                    AppPrefs.getString(AppConstants.termsUrlKey));
            break;
        case R.id.relativeLicenses:
            openWebPage(getResources().getString(R.string.text_licenses),
                    AppPrefs.getString(AppConstants.licensesUrlKey));
            break;

        default:
            break;
        }
    }


    /**
     * Passes the title and URL to WebViewFragment in a bundle under intent_page_title and
     * intent_load_url, passing true as replaceFragment's boolean argument. The host must be
     * LoginActivity or MainActivity, because any other activity type fails the cast in the else
     * branch.
     */
    private void openWebPage(String title, String url) {
        Bundle data = new Bundle();
        data.putString("intent_page_title", title);
        data.putString("intent_load_url", url);

        if (activity instanceof LoginActivity) {
            ((LoginActivity) activity).replaceFragment(WebViewFragment.class, true, data);
        } else {
            ((MainActivity) activity).replaceFragment(WebViewFragment.class, true, data);
        }

    }


    /**
     * ACTION_SENDTO with a mailto URI limits the chooser to apps that handle mailto. The subject
     * comes from resources and the body starts empty.
     */
    private void sendFeedbackEmail() {
        Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", "info@mail.example", null));
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.text_mail_subject));
        emailIntent.putExtra(Intent.EXTRA_TEXT, "");
        startActivity(Intent.createChooser(emailIntent, "Send email..."));
    }

    /**
     * Adds the text action menu holding action_done, which onOptionsItemSelected handles.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_action_text, menu);
    }

    /**
     * Home finishes the whole activity without the unsaved-changes check in handleBackPress. Done
     * posts only when a user id exists and settingsChanged is set, and otherwise leaves through
     * the activity's back handling. The result of super is returned for every item.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case android.R.id.home:
            activity.finish();
            break;
        case R.id.action_done:
            // Example: with a user id present and no listener run since the view was created,
            // settingsChanged is still false, so Done only goes back.
            if (user == null || user.getUserId() == null || !settingsChanged) {
                activity.onBackPressed();
            } else {
                updateSettings(user.getUserId());
            }
            break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * On success, marks both the in-memory user and the stored copy from AppPrefs as uncoupled,
     * saves the copy, then leaves through onBackPressed. A failure goes through handleApiStatus
     * like the other requests.
     */
    private void decoupleAccount(final String userId) {
        if (progressDialog != null && !progressDialog.isShowing()) {
            progressDialog.show();
        }

        try {
            DialogUtils.logDebug("Request API", ApiUrls.decoupleUrl);
            DialogUtils.logDebug("Request Data", RequestBodies.buildAppFbIdBody(userId).toString());


            ApiRequest request = new ApiRequest(Request.Method.POST, ApiUrls.decoupleUrl, RequestBodies.buildAppFbIdBody(userId), null,
                    new Response.ErrorListener() {

                        @Override
                        public void onErrorResponse(VolleyError error) {
                            if (progressDialog != null && progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }
                            String message = DialogUtils.getErrorMessage(error);

                            if (!isAdded()) return;
                            DialogUtils.showRetryDialog(activity, message, getResources().getString(R.string.btn_retry),
                                    getResources().getString(R.string.btn_cancel), new ConfirmListener() {
                                        @Override
                                        public void onConfirm(DialogInterface dialog) {
                                            dialog.dismiss();
                                            decoupleAccount(userId);
                                        }

                                        @Override
                                        public void onCancel(DialogInterface dialog) {
                                            dialog.dismiss();
                                        }
                                    }).show();
                        }
                    }, new com.talvirex.takenmate.listeners.ResponseParser() {

                @Override
                public ResultHolder parseResponse(JSONObject response) {
                    ResultHolder holder = new ResultHolder();
                    Option option = ResponseParser.parseStatus(response);
                    holder.setOption(option);
                    if (option.isEnabled()) {
                        // The field and the AppPrefs copy are set separately, and only the copy is
                        // written back with saveUser. Both changes happen in parseResponse, before
                        // onParsed runs.
                        user.setCoupled(false);
                        User u = AppPrefs.getUser();
                        u.setCoupled(false);
                        AppPrefs.saveUser(u);
                    }
                    holder.setPayload(option);

                    return holder;

                }

                @Override
                public void onParsed(ResultHolder holder) {
                    if (progressDialog != null && progressDialog.isShowing())
                        progressDialog.dismiss();
                    if (holder == null)
                        DialogUtils.logError(getClass().getName(), "got Null argument in getResultOnUI Method");
                    else {
                        Option option = holder.getOption();
                        if (option.isEnabled()) {
                            // The coupled flag is already stored by this point, so leaving the
                            // screen loses nothing.
                            activity.onBackPressed();
                        } else {
                            if (DialogUtils.handleApiStatus(activity, option)) {
                                DialogUtils.showToast(activity, option.getSecond());
                            }
                        }
                    }
                }
            }) {
                @Override
                public Map<String, String> getHeaders() {
                    return RequestBodies.getSessionHeaders();
                }
            };
            TakenMate.getInstance().addToRequestQueue(request, ApiUrls.decoupleUrl);
        } catch (JSONException e) {

        }
    }

    // Snapshot of the switch states, used to detect unsaved changes
    private String currentStateKey() {
        // Example: with only charity and sound on, the key is truetrue followed by eight false
        // words. It reads the switches directly, so bindViews must have run, and every snapshot
        // uses this same order.
        String key = "";

        key += charitySwitch.isChecked();
        key += soundSwitch.isChecked();
        key += vibrationSwitch.isChecked();
        key += joinedSwitch.isChecked();
        key += messageSwitch.isChecked();
        key += profileUpdateSwitch.isChecked();
        key += searchedSwitch.isChecked();
        key += showMeSwitch.isChecked();
        key += campaignSwitch.isChecked();
        key += vouchedSwitch.isChecked();

        return key;
    }

    /**
     * Leaves by popping the fragment from whichever of the two host activities holds it. When the
     * switches differ from the snapshot, a yes/no dialog comes first: yes pops without sending
     * anything, and no keeps the screen and its edits.
     */
    public void handleBackPress() {

        // The snapshot is compared as a whole string, so any switch moved away from its saved
        // value and back again counts as unchanged.
        if (!initialState.equals(currentStateKey())) {
            DialogUtils.showRetryDialog(getContext(), getResources().getString(R.string.alert_on_back_pressed),
                    getResources().getString(R.string.yes), getResources().getString(R.string.no), new ConfirmListener() {
                        @Override
                        public void onConfirm(DialogInterface dialog) {
                            dialog.dismiss();
                            if (activity instanceof MainActivity) {
                                ((MainActivity) activity).popFragment();
                            } else if (activity instanceof LoginActivity) {
                                ((LoginActivity) activity).popFragment();
                            }
                        }

                        @Override
                        public void onCancel(DialogInterface dialog) {
                            dialog.dismiss();
                        }
                    }).show();
        } else {
            if (activity instanceof MainActivity) {
                ((MainActivity) activity).popFragment();
            } else if (activity instanceof LoginActivity) {
                ((LoginActivity) activity).popFragment();
            }
        }
    }

    /**
     * Recycles the view tree and drops the root and dialog references, so callbacks still pending
     * find a null dialog and skip it. The switch and row fields keep their references.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        DialogUtils.recycleView(rootView);

        progressDialog = null;
        rootView = null;

        // System.gc() calls Runtime.getRuntime().gc(), so these two lines request a collection
        // twice, and the VM may ignore either request.
        System.gc();
        Runtime.getRuntime().gc();

    }
}
