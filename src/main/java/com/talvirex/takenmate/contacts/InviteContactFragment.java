/*
 * Shows the device's phone contacts in grouped sections and lets the user text an invite to a
 * contact, vouch for one, or look one up on the server. On view creation it asks for contact
 * permission; loadContacts then reads the local contact store or starts PhoneContactSyncService
 * and rechecks every 10 seconds through syncHandler until the shared sync flag clears or a
 * ten-minute deadline passes. buildSections fills sections from contactStore, and setupAdapter
 * binds them to the RecyclerView with a filter driven by the search box. Row callbacks in
 * contactListener start requests on the app's request queue, whose replies update contacts,
 * sections, the contact store and the stored user.
 */
package com.talvirex.takenmate.contacts;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.talvirex.takenmate.MainActivity;
import com.talvirex.takenmate.PhoneContactSyncService;
import com.talvirex.takenmate.TakenMate;
import com.talvirex.takenmate.adapters.ContactAdapter;
import com.talvirex.takenmate.adapters.SponsorVouchAdapter;
import com.talvirex.takenmate.constants.ApiUrls;
import com.talvirex.takenmate.constants.AppConstants;
import com.talvirex.takenmate.database.ContactDao;
import com.talvirex.takenmate.fragments.ActionBarFragment;
import com.talvirex.takenmate.fragments.SearchResultFragment;
import com.talvirex.takenmate.fragments.SingleSearchComplicatedFragment;
import com.talvirex.takenmate.fragments.SingleSearchDangerousFragment;
import com.talvirex.takenmate.fragments.SingleSearchFragment;
import com.talvirex.takenmate.fragments.SingleSearchFragment2;
import com.talvirex.takenmate.listeners.ConfirmListener;
import com.talvirex.takenmate.listeners.DialogActionListener;
import com.talvirex.takenmate.listeners.IndexCallback;
import com.talvirex.takenmate.listeners.ItemClickListener;
import com.talvirex.takenmate.listeners.ListChangeListener;
import com.talvirex.takenmate.listeners.RecyclerItemTouchListener;
import com.talvirex.takenmate.menu.OptionSelectListener;
import com.talvirex.takenmate.modules.MediaTrack;
import com.talvirex.takenmate.modules.Option;
import com.talvirex.takenmate.modules.ResultHolder;
import com.talvirex.takenmate.modules.SettingsFlags;
import com.talvirex.takenmate.modules.ShopItem;
import com.talvirex.takenmate.modules.TrackGroup;
import com.talvirex.takenmate.modules.User;
import com.talvirex.takenmate.modules.UserLists;
import com.talvirex.takenmate.modules.UserRecord;
import com.talvirex.takenmate.utils.ApiRequest;
import com.talvirex.takenmate.utils.AppPrefs;
import com.talvirex.takenmate.utils.AppUtils;
import com.talvirex.takenmate.utils.ContactUtils;
import com.talvirex.takenmate.utils.DialogUtils;
import com.talvirex.takenmate.utils.OverlayPrefs;
import com.talvirex.takenmate.utils.RequestBodies;
import com.talvirex.takenmate.utils.ResponseParser;
import com.talvirex.takenmate.utils.permissions.PermissionCallback;
import com.talvirex.takenmate.utils.permissions.PermissionManager;
import com.takenmatellc.takenmate.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements View.OnClickListener for the send button, which is attached only while at least one
 * contact is checked. Implements IndexCallback for taps in the vouch options dialog, which arrive
 * as list positions through onIndexSelected.
 */
public class InviteContactFragment extends ActionBarFragment implements View.OnClickListener, IndexCallback {
    /**
     * Captured in onCreate and used for every resource lookup, dialog and service start. It is
     * cast to MainActivity whenever the screen navigates elsewhere, so the host must be that
     * activity.
     */
    Activity hostActivity;
    EditText searchEditText;
    TextView sendButton, selectButton;
    ContactAdapter contactAdapter;
    List<TrackGroup> sections;
    List<MediaTrack> contacts;
    /**
     * selectedNumber holds getAlbum() of a favorite contact and is compared with the user's own id
     * in toggleSelectedContact. selectedSearchNumber keeps the last searched number so the retry
     * dialog in searchUser can send it again.
     */
    String selectedNumber, selectedSearchNumber;
    /**
     * Set in onItemRemoved before any request starts. The replies in updateContactFlag and
     * toggleSelectedContact find this contact again in contacts and sections through indexOf and
     * contains.
     */
    MediaTrack selectedContact = null;
    User currentUser;
    ContactDao contactStore;
    ContactUtils deviceContactReader;
    RecyclerView contactRecyclerView;
    ListChangeListener contactListener;
    Bundle arguments;
    /**
     * Both flags come from the fragment arguments. vouchClicked picks the vouch SMS template and
     * turns on checkboxes, and either flag sends the send button to InviteMessageFragment instead
     * of InviteOptionsFragment.
     */
    boolean vouchClicked = false, downloadClicked = false;
    Dialog progressDialog;
    /**
     * syncDeadline is an absolute System.currentTimeMillis() value. syncTimeout is 10 * 60 * 1000
     * = 600000 ms, so polling stops ten minutes after the last reset in onCreateView or in
     * loadContacts.
     */
    long syncDeadline, syncTimeout = 10 * 60 * 1000;
    /**
     * Bound to the main looper so queued rechecks run on the UI thread; onDestroyView clears its
     * queue so no recheck outlives the view.
     */
    private final Handler syncHandler = new Handler(Looper.getMainLooper());
    boolean isFeatureEnabled;
    /**
     * Written as a side effect of detectCountryCode with an uppercase ISO region code.
     * onItemRemoved reads it to decide whether the dial code can be sent to the server.
     */
    String countryCode = "";
    /**
     * Read once to choose between setBackgroundDrawable, used below Jelly Bean, and setBackground
     * on newer releases.
     */
    final int sdkVersion = Build.VERSION.SDK_INT;
    /**
     * Passed into each DialogUtils.showSponsorDialog call and reassigned from its return value, so
     * the same field tracks the dialog across repeated displays.
     */
    Dialog selectionDialog;
    SponsorVouchAdapter selectionOptions;
    /**
     * Filled from the fetchInviteOptions reply. onIndexSelected positions index into this list, so
     * it must not change between showing the dialog and handling a tap.
     */
    List<ShopItem> inviteRecords = new ArrayList<>();

    /**
     * Android re-creates fragments through a public no-argument constructor, so this one must stay
     * even though it is empty.
     */
    public InviteContactFragment() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fields set here are used by every later callback. currentUser is the stored user, and it
        // is replaced later by postContactSync and saved back by toggleSelectedContact.
        hostActivity = getActivity();
        currentUser = AppPrefs.getUser();
        contactStore = new ContactDao(hostActivity);
        deviceContactReader = new ContactUtils(hostActivity);
        isFeatureEnabled = AppPrefs.getBoolean(AppConstants.syncContactPermissionKey);
        // A missing key and a false value behave the same way: the flag keeps its default of
        // false.
        if (getArguments() != null) {
            arguments = getArguments();
            if (arguments.containsKey("vouch_clicked") && arguments.getBoolean("vouch_clicked"))
                vouchClicked = true;
            if (arguments.containsKey("download_clicked") && arguments.getBoolean("download_clicked"))
                downloadClicked = true;
        }
    }

    View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        configureActionBarWithUp(hostActivity.getResources().getString(R.string.header_contacts), R.drawable.action_header_icon, true, true);
        rootView = inflater.inflate(R.layout.fragment_invite_contact_list, container, false);
        bindViews(rootView);
        // The progress dialog is recreated for each view. onDestroyView sets it to null, which is
        // why every show and dismiss below checks for null first.
        progressDialog = DialogUtils.createProgressDialog(hostActivity, "", hostActivity.getResources().getString(R.string.alert_please_wait), false);
        // Starts the ten-minute polling window before any load, so a waitForSync reached on the
        // first pass has a valid deadline.
        syncDeadline = System.currentTimeMillis() + syncTimeout;
        // Loading happens either immediately, when READ_CONTACTS is already granted, or inside
        // onGranted once the user allows it. On denial only a message appears and the list stays
        // empty.
        if (ContextCompat.checkSelfPermission(hostActivity, Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED) {
            if (progressDialog != null && !progressDialog.isShowing())
                progressDialog.show();

            loadContacts();
        } else
            PermissionManager.getInstance().requestPermissions(hostActivity, new String[]{Manifest.permission.READ_CONTACTS},
                    new PermissionCallback() {
                        @Override
                        public void onGranted() {
                            if (progressDialog != null && !progressDialog.isShowing())
                                progressDialog.show();

                            loadContacts();
                        }

                        @Override
                        public void onDenied(String s) {
                            DialogUtils.showOkDialog((Context) hostActivity, hostActivity.getResources().getString(R.string.alert_required_read_contact_permission));
                        }
                    });
        return rootView;
    }

    // Uses the stored contacts when they were synced within the last 20 minutes, otherwise starts a phone sync and polls.
    private void loadContacts() {
        // The value logged is the shared flag that marks a phone sync as running; while it is true
        // this method only waits.
        DialogUtils.logDebug("Contact Screen", "PhoneContactSyncService PHONE_SYNC_IN_PROGRESS=" + AppConstants.contactSyncEnabled);
        if (!AppConstants.contactSyncEnabled) {
            if (progressDialog != null && progressDialog.isShowing())
                progressDialog.dismiss();
            // Reads whatever the store holds now. If the list is fresh enough it is shown without
            // starting a new sync.
            contacts = contactStore.getAll();
            // Minutes since the last sync. With a timestamp 25 minutes old, the difference is
            // 1500000 ms, then /1000/60 gives 25, which is over 20 and forces a resync. A zero
            // timestamp leaves minutes at 0, so any stored contacts count as fresh.
            long minutes = 0;
            if (AppConstants.contactSyncTimestamp > 0) {
                minutes = (new Date().getTime() - AppConstants.contactSyncTimestamp) / 1000 / 60;
                DialogUtils.logDebug("ConactApiCall", "minutes = " + minutes);
            }
            // Stored contacts are used only when the list is non-null, non-empty and at most 20
            // minutes old; an empty store always triggers a sync.
            if (contacts != null && contacts.size() > 0 && minutes <= 20)
                showContactList();
            else {
                // The deadline is reset and the flag set before the service starts, so the
                // following recheck waits instead of starting a second sync. loadContacts keeps
                // polling for as long as the flag stays true.
                syncDeadline = System.currentTimeMillis() + syncTimeout;
                AppConstants.contactSyncEnabled = true;
                if (progressDialog != null && !progressDialog.isShowing())
                    progressDialog.show();
                Intent contactSyncService = new Intent(hostActivity, PhoneContactSyncService.class);
                hostActivity.startService(contactSyncService);
                waitForSync();
            }
        } else
            waitForSync();
    }

    // Checks again every 10 seconds until the sync deadline has passed.
    private void waitForSync() {
        DialogUtils.logDebug("Contact Screen", "PhoneContactSyncService checkAfterSomeTime");
        if (System.currentTimeMillis() < syncDeadline) {
            // The Handler binds to the main looper, so the recheck runs on the UI
            // thread. At one check per 10 s, the 600000 ms window allows about 60 checks.
            syncHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadContacts();
                }
            }, 10 * 1000);
        } else {
            // Once the ten-minute window has passed, polling stops for good: the spinner closes,
            // an error dialog appears and no list is built.
            if (progressDialog != null && progressDialog.isShowing())
                progressDialog.dismiss();
            DialogUtils.logDebug("Contact Screen", "PhoneContactSyncService checkAfterSomeTime else");
            DialogUtils.showOkDialog((Context) hostActivity, hostActivity.getResources().getString(R.string.error_msg_contact_screen));
        }
    }

    /**
     * refreshContacts either builds sections now or starts an import that builds them later in
     * onPostExecute. setupAdapter then binds whatever sections holds, which on the import path is
     * the earlier or an empty list until the import finishes. syncUserContacts runs last and may
     * start another sync service run.
     */
    private void showContactList() {
        DialogUtils.logDebug("Contact Screen", "PhoneContactSyncService showDataInList");
        refreshContacts();
        setupAdapter();
        syncUserContacts();
    }

    private void bindViews(View view) {
        searchEditText = (EditText) view.findViewById(R.id.editTextViewSearch);
        sendButton = (TextView) view.findViewById(R.id.textViewSend);
        selectButton = (TextView) view.findViewById(R.id.textViewSelect);
        contactRecyclerView = (RecyclerView) view.findViewById(R.id.recyclerViewContact);
        // The send button starts inactive, with no click listener and a grey background, until the
        // adapter reports a checked contact.
        sendButton.setOnClickListener(null);
        if (sdkVersion < Build.VERSION_CODES.JELLY_BEAN)
            sendButton.setBackgroundDrawable(hostActivity.getResources().getDrawable(R.drawable.rounded_corner_fill_grey));
        else
            sendButton.setBackground(hostActivity.getResources().getDrawable(R.drawable.rounded_corner_fill_grey));
        // Setting a background drawable can replace the view's padding, so the padding is applied
        // again after every background change.
        sendButton.setPadding(20, 20, 20, 20);
        // The layout manager allows vertical scrolling only.
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(hostActivity, LinearLayoutManager.VERTICAL, false) {
            @Override
            public boolean canScrollHorizontally() {
                return false;
            }

            @Override
            public boolean canScrollVertically() {
                return true;
            }
        };
        contactRecyclerView.setLayoutManager(mLayoutManager);
        // Shared by every row through the adapter. One callback builds and sends an invite SMS,
        // one starts the vouch flow, and one opens a user search.
        contactListener = new ListChangeListener() {

            @Override
            public void onItemAdded(MediaTrack track) {
                // An empty or missing stored app URL falls back to ApiUrls.defaultAppUrl, so the
                // message always carries a link.
                String appUrl = AppPrefs.getString(AppConstants.androidAppUrlKey);
                if (appUrl == null || appUrl.length() < 1)
                    appUrl = ApiUrls.defaultAppUrl;
                String message;
                if (vouchClicked) {
                    DialogUtils.trackEvent(hostActivity.getResources().getString(R.string.click_invite_vouch_sms));
                    // A non-empty custom vouch message stored under preff_vouch_message wins.
                    // Otherwise the template's placeholders are replaced; a null promo code
                    // becomes an empty string, so "#PROMOCODE#" disappears from the text.
                    if (AppPrefs.getString("preff_vouch_message") != null && AppPrefs.getString("preff_vouch_message").length() != 0)
                        message = AppPrefs.getString("preff_vouch_message");
                    else
                        message = AppPrefs.getString(AppConstants.vouchMessageKey).replace("#PROMOCODE#", currentUser.getPromoCode() == null ? "" : currentUser.getPromoCode())
                                .replace("#APPURL#", appUrl).replace("#USERNAME#", currentUser.getName());
                } else {
                    DialogUtils.trackEvent(hostActivity.getResources().getString(R.string.click_invite_friends_sms));
                    if (AppPrefs.getString("preff_download_message") != null && AppPrefs.getString("preff_download_message").length() != 0)
                        message = AppPrefs.getString("preff_download_message");
                    else {
                        String inviteMessage;
                        // Without a promo code the plain invite template is used, and only
                        // #APPURL# is replaced in it. With one, the promo template also gets
                        // #PROMOCODE#, #USERNAME# and #CHARITY# filled in.
                        if ((currentUser.getPromoCode() == null) || (currentUser.getPromoCode().length() <= 0))
                            inviteMessage = AppPrefs.getString(AppConstants.inviteMessageKey);
                        else {
                            inviteMessage = AppPrefs.getString(AppConstants.inviteWithPromoCodeKey);
                            String charityName = currentUser.getNickname();
                            // A null or blank nickname is replaced by the msg_charity string
                            // before substitution.
                            if (charityName == null || TextUtils.isEmpty(charityName.trim()))
                                charityName = hostActivity.getResources().getString(R.string.msg_charity);
                            inviteMessage = inviteMessage.replace("#PROMOCODE#", currentUser.getPromoCode());
                            inviteMessage = inviteMessage.replace("#USERNAME#", currentUser.getName());
                            inviteMessage = inviteMessage.replace("#CHARITY#", charityName);
                        }
                        // A stored preff_download_message is used as it is; only a template goes
                        // through #APPURL# replacement.
                        message = inviteMessage.replace("#APPURL#", appUrl);
                    }
                }
                // The app URL is added after a space in every branch, on top of any #APPURL#
                // replacement above. track.getUrl() is passed as the number argument.
                AppUtils.sendSmsMessage(hostActivity, track.getUrl(), message + " " + appUrl);
            }

            @Override
            public void onItemRemoved(MediaTrack track) {
                // Stored first because the replies to fetchInviteOptions and updateContactFlag
                // arrive later and look this contact up again.
                selectedContact = track;
                // Favorite contacts go straight to the vouch options request keyed by getAlbum().
                // Other contacts need READ_PHONE_STATE so the SIM country can supply a dial code.
                if (track.isFavorite()) {
                    selectedNumber = track.getAlbum();
                    fetchInviteOptions(currentUser.getUserId(), selectedNumber);
                } else {
                    PermissionManager.getInstance().requestPermissions(hostActivity, new String[]{Manifest.permission.READ_PHONE_STATE},
                            new PermissionCallback() {
                                @Override
                                public void onGranted() {
                                    // detectCountryCode also fills the countryCode field, which
                                    // the check just below reads.
                                    String countryDialCode = "" + detectCountryCode();
                                    DialogUtils.logDebug("GetCountryCode", "" + AppPrefs.getString("preff_country_code"));
                                    // Sends the dial code to the server only when it is non-empty,
                                    // the user id is non-empty, no preff_country_code is stored
                                    // yet and an ISO code was found. Once a save succeeds, the
                                    // stored preference makes later taps skip this request.
                                    if (countryDialCode.length() > 0 && currentUser != null && currentUser.getUserId().length() > 0 && (AppPrefs.getString("preff_country_code") == null || AppPrefs.getString("preff_country_code").length() <= 0) && countryCode != null && countryCode.length() > 0) {
                                        requestCountryCode(currentUser.getUserId(), countryDialCode, countryCode);
                                    }
                                    // Explicit contacts are toggled directly after normalizing the
                                    // number. "919876543210" (12 digits, no plus) becomes
                                    // "+919876543210". "09876543210" (11 digits, leading 0) and
                                    // any 10-digit number get "+" and the detected dial code in
                                    // front.
                                    if (track.isExplicit()) {
                                        DialogUtils.trackEvent(hostActivity.getResources().getString(R.string.vouch_to_register_user));
                                        String userNumber = null;
                                        if (!track.getUrl().startsWith("+") && track.getUrl().length() > 10 && !(track.getUrl().length() == 11 && track.getUrl().startsWith("0")))
                                            userNumber = "+" + track.getUrl();
                                        else
                                            userNumber = "+" + countryDialCode + track.getUrl();
                                        updateContactFlag(currentUser.getUserId(), userNumber);
                                    } else {
                                        // Other contacts open a dialog pre-filled with a local
                                        // number and a country code. Up to 10 digits pass as they
                                        // are with the detected dial code.
                                        if (track.getUrl().length() <= 10)
                                            showUnregisterDialog(hostActivity, track.getUrl(), countryDialCode);
                                        else if (track.getUrl().length() == 11 && track.getUrl().startsWith("0")) {
                                            // For 11 digits starting with 0, replaceFirst removes
                                            // that leading zero, since the first "0" found is the
                                            // one at index 0.
                                            showUnregisterDialog(hostActivity, track.getUrl().replaceFirst("0", ""), countryDialCode);
                                        } else {
                                            // Longer numbers are split so the last 10 digits are
                                            // the local part. "+919876543210" (13 chars) gives
                                            // prefix "+91", which becomes "91", and local part
                                            // "9876543210". The local countryCode hides the field
                                            // of the same name, which keeps its ISO value.
                                            String countryCode = track.getUrl().substring(0, (track.getUrl().length() - 10)).replaceFirst("\\+", "");
                                            showUnregisterDialog(hostActivity, track.getUrl().substring((track.getUrl().length() - 10), track.getUrl().length()), countryCode);
                                        }
                                    }
                                }

                                @Override
                                public void onDenied(String s) {
                                    DialogUtils.showOkDialog((Context) hostActivity, hostActivity.getResources().getString(R.string.alert_required_read_phone_state_permisson));
                                }
                            });
                }
            }

            @Override
            public void onItemMoved(int position, int to) {
                // position picks the section and to picks the contact inside it. The number is
                // kept in selectedSearchNumber so a retry can resend it.
                selectedSearchNumber = sections.get(position).getTracks().get(to).getUrl();
                searchUser(currentUser.getUserId(), selectedSearchNumber);
            }

        };
        searchEditText.addTextChangedListener(new TextWatcher() {

            // Filters on every keystroke once an adapter exists. Text typed earlier is not lost,
            // because setupAdapter applies the current search text to each new adapter.
            @Override
            public void onTextChanged(CharSequence cs, int arg1, int arg2, int arg3) {
                // When user changed the Text
                if (contactAdapter != null)
                    contactAdapter.getFilter().filter(cs.toString());
            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1,
                                          int arg2, int arg3) {
            }

            @Override
            public void afterTextChanged(Editable arg0) {
            }
        });
        searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // The search key hides the keyboard and filters with the field's text. It returns
                // true, consuming the action even when no adapter is bound yet; other actions fall
                // through with false.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    if (contactAdapter != null) {
                        searchEditText.clearFocus();
                        InputMethodManager in = (InputMethodManager) hostActivity.getSystemService(Activity.INPUT_METHOD_SERVICE);
                        in.hideSoftInputFromWindow(searchEditText.getWindowToken(), 0);
                        contactAdapter.getFilter().filter(textView.getText().toString());
                    }
                    return true;
                }
                return false;
            }
        });
    }

    // Saves the detected dialing code for the user on the server
    private void requestCountryCode(String userId, final String dialCode, String countryCode) {
        // A failed request or a JSONException stores nothing. preff_country_code then stays empty,
        // so the gate in onItemRemoved lets the next tap try again.
        try {
            DialogUtils.logDebug("Request API", ApiUrls.saveDialCodeUrl);
            DialogUtils.logDebug("Request Data", RequestBodies.buildDialCodeBody(userId, dialCode, countryCode).toString());
            ApiRequest request = new ApiRequest(Request.Method.POST, ApiUrls.saveDialCodeUrl,
                    RequestBodies.buildDialCodeBody(userId, dialCode, countryCode), null,
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                        }
                    },
                    new com.talvirex.takenmate.listeners.ResponseParser() {
                        @Override
                        public ResultHolder parseResponse(JSONObject jsonObj) {
                            ResultHolder response = new ResultHolder();
                            Option result = ResponseParser.parseStatus(jsonObj);
                            response.setOption(result);
                            response.setPayload(result);
                            return response;
                        }

                        @Override
                        public void onParsed(ResultHolder result) {
                            if (result == null)
                                DialogUtils.logError(getClass().getName(), "got Null argument in getResultOnUI Method");
                            else {
                                Option option = (Option) result.getOption();
                                if (option.isEnabled()) {
                                    // The dial code is stored locally only when the server reports
                                    // an enabled status.
                                    AppPrefs.saveString("preff_country_code", dialCode);
                                    DialogUtils.logDebug("GetCountryCode", "getResultOnUI" + AppPrefs.getString("preff_country_code"));
                                }
                            }
                        }

                    }) {
                @Override
                public Map<String, String> getHeaders() {
                    return RequestBodies.getSessionHeaders();
                }
            };

            TakenMate.getInstance().addToRequestQueue(request, ApiUrls.saveDialCodeUrl);
        } catch (JSONException je) {
        }
    }

    /**
     * Uses the SIM's country ISO when it is non-empty, otherwise the default locale's country. It
     * writes the uppercase code to the countryCode field and returns the numeric dialing code that
     * AppUtils.getDialingCode maps it to.
     */
    private int detectCountryCode() {
        TelephonyManager teleMgr = (TelephonyManager) hostActivity
                .getSystemService(Activity.TELEPHONY_SERVICE);
        String countryName = teleMgr.getSimCountryIso().toUpperCase();
        if (countryName == null || TextUtils.isEmpty(countryName)) {
            String countryCode = Locale.getDefault().getCountry();// This reads the country code
            if (countryCode != null) {
                this.countryCode = countryCode.toUpperCase();
                return AppUtils.getDialingCode(countryCode.toUpperCase());
            }
        }
        // The SIM path; the locale branch above returns early whenever it finds a country.
        this.countryCode = countryName.toUpperCase();
        return AppUtils.getDialingCode(countryName);
    }

    /**
     * The dialog lets the user edit the number before vouching. The text it returns gets a leading
     * "+" if it lacks one, so "919876543210" is sent as "+919876543210".
     */
    public void showUnregisterDialog(Context context, final String number, String countryCode) {
        Dialog unregisterDialog = DialogUtils.showCountryCodeDialog(context, number, countryCode,
                new DialogActionListener() {

                    @Override
                    public void onActionWithText(DialogInterface dialog, String text) {
                        dialog.dismiss();
                        String userNumber = null;
                        if (!text.startsWith("+"))
                            userNumber = "+" + text;
                        else
                            userNumber = text;
                        DialogUtils.trackEvent(hostActivity.getResources().getString(R.string.vouch_to_unregister_user_ok));
                        updateContactFlag(currentUser.getUserId(), userNumber);
                    }

                    @Override
                    public void onAction(DialogInterface dialog) {
                        // Cancelling only records an analytics event and closes the dialog; no
                        // request is sent.
                        DialogUtils.trackEvent(hostActivity.getResources().getString(R.string.cancel_unregister_user_vouch));
                        dialog.dismiss();
                    }
                });
        unregisterDialog.show();
    }

    /**
     * Shows a one-time help image in a full-screen dialog with a transparent background.
     * Glide.with(this) ties the image load to this fragment's lifecycle.
     */
    public void showHelpOverlay(final Context context, int imageResId) {
        final Dialog overlayDialog = new Dialog(context, android.R.style.Theme_NoTitleBar);
        overlayDialog.setCanceledOnTouchOutside(true);
        if (overlayDialog.getWindow() != null)
            overlayDialog.getWindow().setBackgroundDrawable(
                    new ColorDrawable(android.graphics.Color.TRANSPARENT));
        overlayDialog.setContentView(R.layout.dialog_layer);
        RelativeLayout layoutHelp = (RelativeLayout) overlayDialog.findViewById(R.id.layoutHelpLayer);
        ImageView imageView = (ImageView) overlayDialog.findViewById(R.id.image_view);
        Glide.with(this).load(Integer.valueOf(imageResId)).placeholder(context.getResources().getDrawable(R.drawable.placeholder)).into(imageView);
        ImageView crossImageView = (ImageView) overlayDialog.findViewById(R.id.image_view_cross);
        crossImageView.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        overlayDialog.dismiss();
                    }
                }
        );
        layoutHelp.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Any touch on the layout closes the overlay. Returning false leaves the event
                // unconsumed.
                overlayDialog.dismiss();
                return false;
            }
        });
        overlayDialog.show();
    }

    private void setupAdapter() {
        // A null sections list is replaced by an empty one, so the adapter never receives null.
        if (sections == null)
            sections = new ArrayList<TrackGroup>();
        // The overlay shows only once, the first time there is at least one section. The flag is
        // saved before showing, so rebuilding the adapter does not show it again.
        if (sections.size() > 0 && !OverlayPrefs.getBoolean("preff_overlay_contact")) {
            OverlayPrefs.saveBoolean("preff_overlay_contact", true);
            showHelpOverlay(hostActivity, R.drawable.overlay_contact_sceen);
        }
        // Each call builds a new adapter that replaces the previous one. Listeners and the filter
        // are set up again below.
        contactAdapter = new ContactAdapter(hostActivity, sections, contactListener, selectButton);
        contactAdapter.setShowCheckboxes(vouchClicked);
        contactRecyclerView.setAdapter(contactAdapter);
        // Reapplies the current search text so a rebuilt list keeps the user's filter; with an
        // empty box it filters with an empty string.
        if (contactAdapter != null)
            if (searchEditText.getText().length() > 0 && contactAdapter != null)
                contactAdapter.getFilter().filter(searchEditText.getText().toString());
            else
                contactAdapter.getFilter().filter("");
        // The send button's state follows the checked contacts: with one or more checked it gets
        // this fragment as its listener and a blue background, and with none it loses the listener
        // and turns grey.
        contactAdapter.setSelectionListener(new ContactAdapter.SelectionListener() {
            @Override
            public void onSelectionChanged() {
                List<MediaTrack> selectedContacts = contactAdapter.getSelectedContacts();
                boolean isChecked = false;
                if (selectedContacts.size() > 0) {
                    isChecked = true;
                    sendButton.setOnClickListener(InviteContactFragment.this);
                    if (sdkVersion < Build.VERSION_CODES.JELLY_BEAN)
                        sendButton.setBackgroundDrawable(hostActivity.getResources().getDrawable(R.drawable.rounded_corner_fill_blue));
                    else
                        sendButton.setBackground(hostActivity.getResources().getDrawable(R.drawable.rounded_corner_fill_blue));
                    DialogUtils.logDebug("onClickCheckBox", "isChecked = " + isChecked);
                } else {
                    sendButton.setOnClickListener(null);
                    if (sdkVersion < Build.VERSION_CODES.JELLY_BEAN)
                        sendButton.setBackgroundDrawable(hostActivity.getResources().getDrawable(R.drawable.rounded_corner_fill_grey));
                    else
                        sendButton.setBackground(hostActivity.getResources().getDrawable(R.drawable.rounded_corner_fill_grey));
                    isChecked = false;
                    DialogUtils.logDebug("onClickCheckBox", "isChecked = " + isChecked);
                }
                sendButton.setPadding(20, 20, 20, 20);
            }
        });
    }

    private void syncUserContacts() {
        // Runs only while the user's isShowSchool flag is false. A success in postContactSync sets
        // it true, so the request repeats on each list display until the server accepts it once.
        if (!currentUser.getSettingsFlags().isShowSchool()) {
            if (ContextCompat.checkSelfPermission(hostActivity, Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED)
                postContactSync(true, currentUser.getUserId());
            else
                PermissionManager.getInstance().requestPermissions(hostActivity, new String[]{Manifest.permission.READ_CONTACTS},
                        new PermissionCallback() {
                            @Override
                            public void onGranted() {
                                postContactSync(true, currentUser.getUserId());
                            }

                            @Override
                            public void onDenied(String s) {
                            }
                        });
        }
    }

    /**
     * Tells the server whether contact access is granted for this user and device. On success the
     * value is saved to both the social settings and the stored user, and when it is true a
     * PhoneContactSyncService run starts.
     */
    private void postContactSync(final boolean requestAccess, final String userId) {
        if (progressDialog != null && !progressDialog.isShowing())
            progressDialog.show();
        // Settings.Secure.ANDROID_ID is sent as the device id together with the access flag.
        String deviceId = Settings.Secure.getString(hostActivity.getContentResolver(), Settings.Secure.ANDROID_ID);
        try {
            DialogUtils.logDebug("Request API", ApiUrls.allowedContactUrl);
            DialogUtils.logDebug("Request Data", RequestBodies.buildContactAccessBody(requestAccess, userId, deviceId).toString());
            ApiRequest request = new ApiRequest(Request.Method.POST, ApiUrls.allowedContactUrl,
                    RequestBodies.buildContactAccessBody(requestAccess, userId, deviceId), null,
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            if (progressDialog != null && progressDialog.isShowing())
                                progressDialog.dismiss();
                            // Retry sends the same access flag and user id again.
                            DialogUtils.showRetryDialog(hostActivity, DialogUtils.getErrorMessage(error), hostActivity.getResources().getString(R.string.btn_retry), hostActivity.getResources().getString(R.string.btn_cancel), new ConfirmListener() {
                                @Override
                                public void onConfirm(DialogInterface dialog) {
                                    dialog.dismiss();
                                    postContactSync(requestAccess, userId);
                                }

                                @Override
                                public void onCancel(DialogInterface dialog) {
                                    dialog.dismiss();
                                }
                            }).show();
                        }
                    },
                    new com.talvirex.takenmate.listeners.ResponseParser() {
                        @Override
                        public ResultHolder parseResponse(JSONObject jsonObj) {
                            ResultHolder response = new ResultHolder();
                            Option result = ResponseParser.parseStatus(jsonObj);
                            // currentUser is replaced by the user parsed from the reply and saved
                            // when present; onParsed then updates this new object.
                            currentUser = ResponseParser.parseUserScore(jsonObj);
                            if (currentUser != null)
                                AppPrefs.saveUser(currentUser);
                            response.setOption(result);
                            return response;
                        }

                        @Override
                        public void onParsed(ResultHolder result) {
                            if (progressDialog != null && progressDialog.isShowing())
                                progressDialog.dismiss();
                            if (result == null)
                                DialogUtils.logError(getClass().getName(), "got Null argument in getResultOnUI Method");
                            else {
                                Option option = (Option) result.getOption();
                                if (option.isEnabled()) {
                                    SettingsFlags socialSettings = AppPrefs.getSocialSettings();
                                    // The flag is written to both the social settings and the
                                    // stored user, so a later syncUserContacts sees it set and
                                    // skips the request.
                                    socialSettings.setShowSchool(requestAccess);
                                    AppPrefs.saveSocialSettings(socialSettings);
                                    currentUser.getSettingsFlags().setShowSchool(requestAccess);
                                    AppPrefs.saveUser(currentUser);
                                    if (requestAccess) {
                                        Intent contactSyncService = new Intent(hostActivity, PhoneContactSyncService.class);
                                        hostActivity.startService(contactSyncService);
                                    }
                                } else if (DialogUtils.handleApiStatus(hostActivity, option))
                                    DialogUtils.showOkDialog((Context) hostActivity, option.getSecond());
                            }
                        }

                    }) {
                @Override
                public Map<String, String> getHeaders() {
                    return RequestBodies.getSessionHeaders();
                }
            };

            TakenMate.getInstance().addToRequestQueue(request, ApiUrls.allowedContactUrl);
        } catch (JSONException je) {
        }
    }

    /**
     * Routes search results. Any criminal hit together with other hits, or several criminal hits,
     * goes to the result list. A single criminal hit with no user hits goes to the dangerous
     * screen. Non-null lists must be ArrayList instances for the Parcelable casts to work.
     */
    private void openNextScreen(List<UserRecord> legitHits, List<UserRecord> crimeHits) {
        Bundle bundle = new Bundle();
        if (crimeHits != null && crimeHits.size() > 0) {
            if ((legitHits != null && legitHits.size() > 0) || crimeHits.size() > 1) {
                bundle.putParcelableArrayList(AppConstants.userRecordsKey, (ArrayList<? extends Parcelable>) legitHits);
                bundle.putParcelableArrayList(AppConstants.criminalRecordsKey, (ArrayList<? extends Parcelable>) crimeHits);
                ((MainActivity) hostActivity).replaceFragment(SearchResultFragment.class, true, bundle);
            } else {
                bundle.putParcelable(AppConstants.criminalRecordKey, crimeHits.get(0));
                ((MainActivity) hostActivity).replaceFragment(SingleSearchDangerousFragment.class, true, bundle);
            }
        } else if (legitHits != null && legitHits.size() > 0) {
            // With no criminal hits, several user hits go to the result list. One hit is routed by
            // its flags and relationship status, checked in the order below.
            if (legitHits.size() > 1) {
                bundle.putParcelableArrayList(AppConstants.userRecordsKey, (ArrayList<? extends Parcelable>) legitHits);
                bundle.putParcelableArrayList(AppConstants.criminalRecordsKey, (ArrayList<? extends Parcelable>) crimeHits);
                ((MainActivity) hostActivity).replaceFragment(SearchResultFragment.class, true, bundle);
            } else {
                bundle.putParcelable(AppConstants.userRecordKey, legitHits.get(0));
                // isActive wins over every other check. isPremium sends the user record to the
                // dangerous screen, stored under the criminal key as well.
                if (legitHits.get(0).isActive())
                    ((MainActivity) hostActivity).replaceFragment(SingleSearchComplicatedFragment.class, true, bundle);
                else if (legitHits.get(0).isPremium()) {
                    bundle.putParcelable(AppConstants.criminalRecordKey, legitHits.get(0));
                    ((MainActivity) hostActivity).replaceFragment(SingleSearchDangerousFragment.class, true, bundle);
                } else if (legitHits.get(0).getRelationshipStatus() != null && (legitHits.get(0).getRelationshipStatus().toLowerCase().equals(AppConstants.statusMarried.toLowerCase()) || legitHits.get(0).getRelationshipStatus().toLowerCase().equals(AppConstants.statusInRelationship.toLowerCase()) || legitHits.get(0).getRelationshipStatus().toLowerCase().equals(AppConstants.statusEngaged.toLowerCase()) || legitHits.get(0).getRelationshipStatus().toLowerCase().equals(AppConstants.statusCivilPartnership.toLowerCase()) || legitHits.get(0).getRelationshipStatus().toLowerCase().equals(AppConstants.statusDomesticPartnership.toLowerCase()) || legitHits.get(0).getRelationshipStatus().toLowerCase().equals(AppConstants.statusOpenRelationship.toLowerCase())))
                    ((MainActivity) hostActivity).replaceFragment(SingleSearchFragment2.class, true, bundle);
                else if (!TextUtils.isEmpty(legitHits.get(0).getRelationshipStatus()) && !legitHits.get(0).getRelationshipStatus().toLowerCase().equals(AppConstants.statusSingle.toLowerCase()))
                    ((MainActivity) hostActivity).replaceFragment(SingleSearchComplicatedFragment.class, true, bundle);
                else
                    ((MainActivity) hostActivity).replaceFragment(SingleSearchFragment.class, true, bundle);
            }
        } else
            DialogUtils.showOkDialog((Context) hostActivity, "User Not Found.");
    }

    /**
     * Looks a number up on the server and passes the parsed user and criminal lists to
     * openNextScreen.
     */
    private void searchUser(String userId, String searchNumber) {
        if (progressDialog != null && !progressDialog.isShowing())
            progressDialog.show();
        try {
            DialogUtils.logDebug("Request API", "requestSearchUserData =" + ApiUrls.searchUserUrl);
            DialogUtils.logDebug("Request Data", "requestSearchUserData =" + RequestBodies.buildSearchBody(userId, searchNumber).toString());
            ApiRequest request = new ApiRequest(Request.Method.POST, ApiUrls.searchUserUrl,
                    RequestBodies.buildSearchBody(userId, searchNumber), null,
            new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    if (progressDialog != null && progressDialog.isShowing())
                        progressDialog.dismiss();
                    DialogUtils.showRetryDialog(hostActivity, DialogUtils.getErrorMessage(error), hostActivity.getResources().getString(R.string.btn_retry), hostActivity.getResources().getString(R.string.btn_cancel), new ConfirmListener() {
                        @Override
                        public void onConfirm(DialogInterface dialog) {
                            dialog.dismiss();
                            // Retry searches selectedSearchNumber, not the original argument, and
                            // only when a user id is still available.
                            if (currentUser != null && currentUser.getUserId() != null)
                                searchUser(currentUser.getUserId(), selectedSearchNumber);
                        }

                        @Override
                        public void onCancel(DialogInterface dialog) {
                            dialog.dismiss();
                        }
                    }).show();
                }
            },
            new com.talvirex.takenmate.listeners.ResponseParser() {

                @Override
                public ResultHolder parseResponse(JSONObject jsonObj) throws JSONException {
                    DialogUtils.logDebug("Request API", "getRawDataForSearch jsonObj =" + jsonObj.toString());
                    ResultHolder response = new ResultHolder();
                    Option result = ResponseParser.parseStatus(jsonObj);
                    response.setOption(result);
                    // The lists are parsed only for an enabled status. The user list is stored as
                    // followers and the criminal list as following, and onParsed reads them back
                    // in that order.
                    if (result.isEnabled()) {
                        UserLists userLists = new UserLists();
                        List<UserRecord> userList = ResponseParser.parseUserList(jsonObj);
                        List<UserRecord> crimeList = ResponseParser.parseCrimeList(jsonObj);
                        userLists.setFollowers(userList);
                        userLists.setFollowing(crimeList);
                        response.setPayload(userLists);
                    }
                    return response;
                }

                @Override
                public void onParsed(ResultHolder responseResult) {
                    if (progressDialog != null && progressDialog.isShowing())
                        progressDialog.dismiss();
                    if (responseResult == null)
                        DialogUtils.logError(getClass().getName(), "got Null argument in getResultOnUI Method");
                    else {
                        Option result = responseResult.getOption();
                        if (result.isEnabled()) {
                            UserLists userLists = (UserLists) responseResult.getPayload();
                            openNextScreen(userLists.getFollowers(), userLists.getFollowing());
                        } else if (DialogUtils.handleApiStatus(hostActivity, result))
                            DialogUtils.showOkDialog((Context) hostActivity, result.getSecond());
                    }
                }
            }) {
                @Override
                public Map<String, String> getHeaders() {
                    // Session headers are used when the user has an auth token, and static headers
                    // otherwise.
                    if (currentUser != null && currentUser.getAuthToken() != null)
                        return RequestBodies.getSessionHeaders();
                    else
                        return RequestBodies.getStaticHeaders();
                }
            };

            TakenMate.getInstance().addToRequestQueue(request, ApiUrls.getCharityUrl);
        } catch (JSONException je) {
        }
    }

    /**
     * Sends the number to the vouch toggle endpoint. On success the explicit flag of
     * selectedContact is inverted in contacts, in the store and in its section, and the adapter is
     * refreshed.
     */
    private void updateContactFlag(String userId, final String number) {
        if (progressDialog != null && !progressDialog.isShowing())
            progressDialog.show();
        try {
            DialogUtils.logDebug("Request API", ApiUrls.toggleContactVouchUrl);
            DialogUtils.logDebug("Request Data", RequestBodies.buildMobileNumberBody(userId, number).toString());
            ApiRequest request = new ApiRequest(Request.Method.POST, ApiUrls.toggleContactVouchUrl,
                    RequestBodies.buildMobileNumberBody(userId, number), null,
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            if (progressDialog != null && progressDialog.isShowing())
                                progressDialog.dismiss();
                            DialogUtils.showRetryDialog(hostActivity, DialogUtils.getErrorMessage(error), hostActivity.getResources().getString(R.string.btn_retry), hostActivity.getResources().getString(R.string.btn_cancel), new ConfirmListener() {
                                @Override
                                public void onConfirm(DialogInterface dialog) {
                                    dialog.dismiss();
                                    // Retry resends the same number with the current user's id.
                                    updateContactFlag(currentUser.getUserId(), number);
                                }

                                @Override
                                public void onCancel(DialogInterface dialog) {
                                    dialog.dismiss();
                                }
                            }).show();
                        }
                    },
                    new com.talvirex.takenmate.listeners.ResponseParser() {
                        @Override
                        public ResultHolder parseResponse(JSONObject jsonObj) {
                            ResultHolder response = new ResultHolder();
                            Option result = ResponseParser.parseStatus(jsonObj);
                            response.setOption(result);
                            if (result.isEnabled()) {
                                response.setPayload(result);
                            } else
                                response.setPayload(result);
                            return response;
                        }

                        @Override
                        public void onParsed(ResultHolder result) {
                            if (progressDialog != null && progressDialog.isShowing())
                                progressDialog.dismiss();
                            if (result == null)
                                DialogUtils.logError(getClass().getName(), "got Null argument in getResultOnUI Method");
                            else {
                                Option option = (Option) result.getOption();
                                if (option.isEnabled()) {
                                    // The lookup relies on MediaTrack.equals through indexOf. A
                                    // contact missing from contacts skips the store update but is
                                    // still looked up in sections.
                                    int contactIndex = contacts.indexOf(selectedContact);
                                    if (contactIndex >= 0 && contacts.size() > contactIndex) {
                                        contacts.get(contactIndex).setExplicit(!selectedContact.isExplicit());
                                        contactStore.saveContact(contacts.get(contactIndex));
                                    }
                                    // Only the first section containing the contact is changed and
                                    // the loop stops at break. The current search filter is
                                    // applied again afterwards so the visible rows stay filtered.
                                    for (int section = 0; section < sections.size(); section++) {
                                        if (sections.get(section).getTracks().contains((MediaTrack) selectedContact)) {
                                            int itemIndex = sections.get(section).getTracks().indexOf(selectedContact);
                                            sections.get(section).getTracks().get(itemIndex).setExplicit(!selectedContact.isExplicit());
                                            if (contactAdapter != null) {
                                                contactAdapter.notifyDataSetChanged();
                                                if (searchEditText.getText().length() > 0 && contactAdapter != null)
                                                    contactAdapter.getFilter().filter(searchEditText.getText().toString());
                                                else
                                                    contactAdapter.getFilter().filter("");
                                            }
                                            break;
                                        }
                                    }
                                } else if (DialogUtils.handleApiStatus(hostActivity, option))
                                    DialogUtils.showOkDialog((Context) hostActivity, option.getSecond());
                            }
                        }
                    }) {
                @Override
                public Map<String, String> getHeaders() {
                    return RequestBodies.getSessionHeaders();
                }
            };

            TakenMate.getInstance().addToRequestQueue(request, ApiUrls.toggleContactVouchUrl);
        } catch (JSONException je) {
        }
    }

    /**
     * A store with no unregistered entries is read from the device first; otherwise sections are
     * built from what the store already holds.
     */
    private void refreshContacts() {
        if (contactStore.countUnregistered() == 0)
            importContacts();
        else
            buildSections();
    }

    /**
     * Reading device contacts and saving them run in doInBackground, off the UI thread.
     * buildSections then runs in onPostExecute on the UI thread once the store is filled.
     */
    private void importContacts() {
        new AsyncTask<Object, Object, Object>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                if (progressDialog != null && !progressDialog.isShowing())
                    progressDialog.show();
            }

            protected Object doInBackground(Object... arg0) {
                List<MediaTrack> deviceContacts = deviceContactReader.fetchContactsFromDevice();
                contactStore.saveContacts(deviceContacts);
                return null;
            }

            protected void onPostExecute(Object dummy) {
                super.onPostExecute(dummy);
                if (progressDialog != null && progressDialog.isShowing())
                    progressDialog.dismiss();
                buildSections();
            }
        }.execute((Object[]) null);
    }

    private void buildSections() {
        // contacts is reloaded here so the reply handlers later search the same list the screen
        // shows.
        contacts = contactStore.getAll();
        // Builds up to three sections in a fixed order: vouched registered, other registered and
        // unregistered, each sorted by MediaTrack's natural order. Empty groups are left out, so a
        // section index in onItemMoved depends on which groups exist.
        sections = new ArrayList<TrackGroup>();
        List<MediaTrack> registeredTracks = contactStore.getVouchedRegistered();
        TrackGroup section;
        if (registeredTracks != null && registeredTracks.size() != 0) {
            Collections.sort(registeredTracks);
            section = new TrackGroup();
            section.setName(hostActivity.getResources().getString(R.string.header_vouched_contacts));
            section.setTracks(registeredTracks);
            sections.add(section);
        }
        registeredTracks = contactStore.getUnvouchedRegistered();
        if (registeredTracks != null && registeredTracks.size() != 0) {
            Collections.sort(registeredTracks);
            section = new TrackGroup();
            section.setName(hostActivity.getResources().getString(R.string.header_friends_on_app_contacts));
            section.setTracks(registeredTracks);
            sections.add(section);
        }
        registeredTracks = contactStore.getUnregistered();
        if (registeredTracks != null && registeredTracks.size() != 0) {
            Collections.sort(registeredTracks);
            section = new TrackGroup();
            section.setName(hostActivity.getResources().getString(R.string.header_other_contacts));
            section.setTracks(registeredTracks);
            sections.add(section);
        }
        setupAdapter();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // contactRecyclerView is already bound here, because onCreateView runs before
        // onActivityCreated.
        contactRecyclerView.addOnItemTouchListener(
                new RecyclerItemTouchListener(hostActivity, contactRecyclerView, new ItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                    }

                    @Override
                    public void onItemLongClick(View view, int position) {

                    }
                })
        );
    }

    @Override
    public void onClick(View view) {
        // The send button is wired only when contacts are checked, yet the selection is checked
        // again before navigating. The selected list goes into the bundle as a Serializable, so
        // the list object the adapter returns must be serializable.
        if (view.getId() == R.id.textViewSend) {
            if (contactAdapter != null) {
                List<MediaTrack> selectedContacts = contactAdapter.getSelectedContacts();
                if (selectedContacts.size() > 0) {
                    Bundle bundle = new Bundle();
                    bundle.putString("promoCode", currentUser.getPromoCode());
                    bundle.putSerializable("contact_list", (Serializable) selectedContacts);
                    bundle.putBoolean("vouch_clicked", vouchClicked);
                    bundle.putBoolean("download_clicked", downloadClicked);
                    // In vouch or download mode the next screen is InviteMessageFragment, with
                    // invite_option_vouch copied from vouchClicked; otherwise the user picks among
                    // the options in InviteOptionsFragment.
                    if (downloadClicked || vouchClicked) {
                        bundle.putBoolean("invite_option_vouch", vouchClicked);
                        ((MainActivity) hostActivity).replaceFragment(InviteMessageFragment.class, true, bundle);
                    } else
                        ((MainActivity) hostActivity).replaceFragment(InviteOptionsFragment.class, true, bundle);
                } else
                    DialogUtils.showOkDialog((Context) hostActivity, hostActivity.getResources().getString(R.string.msg_no_contact));
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_main, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The menu item opens the app menu dialog, and the chosen entry is passed to
        // DialogUtils.selectMainItem.
        if (item.getItemId() == R.id.action_menu)
            DialogUtils.showMenu(hostActivity, this, new OptionSelectListener() {
                @Override
                public void onOptionSelected(int which, String item) {
                    DialogUtils.selectMainItem((MainActivity) hostActivity, which, item);
                }
            });
        return super.onOptionsItemSelected(item);
    }

    /**
     * Asks the server for the vouch options for a favorite contact. The reply is either an
     * Integer, which toggles the contact directly, or a list of ShopItem entries that fills
     * inviteRecords and opens the options dialog.
     */
    private void fetchInviteOptions(String userId, String vouchedId) {
        String apiUrl = ApiUrls.toggleVouchMenuUrl;
        if (progressDialog != null && !progressDialog.isShowing())
            progressDialog.show();
        try {
            DialogUtils.logDebug("Request API", apiUrl);
            DialogUtils.logDebug("Request Data", RequestBodies.buildVouchIdBody(userId, vouchedId).toString());
            ApiRequest request = new ApiRequest(Request.Method.POST, apiUrl,
                    RequestBodies.buildVouchIdBody(userId, vouchedId), null,
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            if (progressDialog != null)
                                progressDialog.dismiss();
                            // After the spinner closes, the retry dialog is skipped when the
                            // fragment is no longer attached, since getResources needs an attached
                            // fragment.
                            if (!isAdded()) return;
                            DialogUtils.showRetryDialog(hostActivity, DialogUtils.getErrorMessage(error), getResources().getString(R.string.btn_retry), getResources().getString(R.string.btn_cancel), new ConfirmListener() {
                                @Override
                                public void onConfirm(DialogInterface dialog) {
                                    dialog.dismiss();
                                    fetchInviteOptions(userId, vouchedId);
                                }

                                @Override
                                public void onCancel(DialogInterface dialog) {
                                    dialog.dismiss();
                                }
                            }).show();
                        }
                    },
                    new com.talvirex.takenmate.listeners.ResponseParser() {
                        @Override
                        public ResultHolder parseResponse(JSONObject jsonObjectArg) {
                            ResultHolder result = new ResultHolder();
                            Option option = ResponseParser.parseStatus(jsonObjectArg);
                            result.setOption(option);
                            option.isEnabled();
                            result.setPayload(ResponseParser.parseVouchMenuOrCount(jsonObjectArg));
                            return result;
                        }

                        @Override
                        public void onParsed(ResultHolder result) {
                            if (progressDialog != null)
                                progressDialog.dismiss();
                            if (result == null)
                                DialogUtils.logError(getClass().getName(), "got Null argument in getResultOnUI Method");
                            else {
                                Option option = (Option) result.getOption();
                                if (option.isEnabled() && result.getPayload() != null) {
                                    if (result.getPayload() instanceof Integer)
                                        toggleSelectedContact();
                                    else if (result.getPayload() instanceof List) {
                                        // The parsed list replaces inviteRecords, and the dialog
                                        // is shown or refreshed with it. Later positions from
                                        // onIndexSelected index this new list.
                                        inviteRecords.clear();
                                        inviteRecords = (List<ShopItem>) result.getPayload();
                                        selectionDialog = DialogUtils.showSponsorDialog(hostActivity, selectionDialog, selectionOptions, inviteRecords, InviteContactFragment.this);
                                    }
                                } else if (DialogUtils.handleApiStatus(hostActivity, option))
                                    DialogUtils.showOkDialog((Context) hostActivity, option.getSecond());
                            }
                        }
                    }) {
                @Override
                public Map<String, String> getHeaders() {
                    return RequestBodies.getSessionHeaders();
                }
            };

            TakenMate.getInstance().addToRequestQueue(request, apiUrl);
        } catch (JSONException je) {
        }
    }

    /**
     * Inverts the isPlayed flag of selectedContact in contacts, in the store and in its first
     * matching section. It needs contacts, sections and selectedContact to be set, which holds
     * after a list has been shown and a contact tapped.
     */
    public void toggleSelectedContact() {
        int contactIndex = contacts.indexOf(selectedContact);
        if (contactIndex >= 0 && contacts.size() > contactIndex) {
            contacts.get(contactIndex).setPlayed(!selectedContact.isPlayed());
            contactStore.saveContact(contacts.get(contactIndex));
        }
        for (int section = 0; section < sections.size(); section++) {
            if (sections.get(section).getTracks().contains((MediaTrack) selectedContact)) {
                int itemIndex = sections.get(section).getTracks().indexOf(selectedContact);
                sections.get(section).getTracks().get(itemIndex).setPlayed(!selectedContact.isPlayed());
                if (contactAdapter != null) {
                    contactAdapter.notifyDataSetChanged();
                    if (searchEditText.getText().length() > 0 && contactAdapter != null)
                        contactAdapter.getFilter().filter(searchEditText.getText().toString());
                    else
                        contactAdapter.getFilter().filter("");
                }
                break;
            }
        }
        // When the toggled contact's getAlbum() value equals the user's own id, the stored user's
        // selfVouched flag is inverted too, so the user record stays in step with the list.
        if (currentUser.getUserId().equals(selectedNumber)) {
            if (currentUser.isSelfVouched())
                currentUser.setSelfVouched(false);
            else
                currentUser.setSelfVouched(true);
            AppPrefs.saveUser(currentUser);
        }
    }

    // Toggles one entry of the vouch options dialog; the "all" entry selects every entry.
    private void toggleInviteRecord(final int position) {
        if (progressDialog != null && !progressDialog.isShowing())
            progressDialog.show();
            DialogUtils.logDebug("Request API", ApiUrls.toggleMultiVouchUrl);
            // The request body is the chosen record's raw data wrapped in an array and sent as a
            // string.
            DialogUtils.logDebug("Request Data", RequestBodies.wrapInArray(inviteRecords.get(position).getRaw()).toString());
            ApiRequest request = new ApiRequest(Request.Method.POST, ApiUrls.toggleMultiVouchUrl,
                    RequestBodies.wrapInArray(inviteRecords.get(position).getRaw()).toString(), null,
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            if (progressDialog != null)
                                progressDialog.dismiss();
                            DialogUtils.showRetryDialog(hostActivity, DialogUtils.getErrorMessage(error), hostActivity.getResources().getString(R.string.btn_retry), hostActivity.getResources().getString(R.string.btn_cancel), new ConfirmListener() {
                                @Override
                                public void onConfirm(DialogInterface dialog) {
                                    dialog.dismiss();
                                    toggleInviteRecord(position);
                                }

                                @Override
                                public void onCancel(DialogInterface dialog) {
                                    dialog.dismiss();
                                }
                            }).show();
                        }
                    },
                    new com.talvirex.takenmate.listeners.ResponseParser() {
                        @Override
                        public ResultHolder parseResponse(JSONObject jsonObjectArg) {
                            ResultHolder result = new ResultHolder();
                            Option option = ResponseParser.parseStatus(jsonObjectArg);
                            result.setOption(option);
                            option.isEnabled();
                            result.setPayload(option);
                            return result;
                        }

                        @Override
                        public void onParsed(ResultHolder result) {
                            if (progressDialog != null)
                                progressDialog.dismiss();
                            if (result == null)
                                DialogUtils.logError(getClass().getName(), "got Null argument in getResultOnUI Method");
                            else {
                                Option option = (Option) result.getOption();
                                if (option.isEnabled()) {
                                    // On success the "all" entry marks every record selected, and
                                    // it toggles the contact only when it is not yet played, so
                                    // the contact ends up played. Any other entry inverts its own
                                    // selection, and legit-user entries also toggle the contact.
                                    if (inviteRecords.get(position).getUnit().equals(AppConstants.allType)) {
                                        for (int recordPosition = 0; recordPosition < inviteRecords.size(); recordPosition++)
                                            inviteRecords.get(recordPosition).setSelected(true);
                                        if (!selectedContact.isPlayed())
                                            toggleSelectedContact();
                                    } else {
                                        if (inviteRecords.get(position).isSelected()) {
                                            inviteRecords.get(position).setSelected(false);
                                            if (inviteRecords.get(position).getUnit().equals(AppConstants.legitUserType))
                                                toggleSelectedContact();
                                        } else {
                                            inviteRecords.get(position).setSelected(true);
                                            if (inviteRecords.get(position).getUnit().equals(AppConstants.legitUserType))
                                                toggleSelectedContact();

                                        }
                                    }
                                    // The options dialog is shown again with the updated
                                    // selections.
                                    selectionDialog = DialogUtils.showSponsorDialog(hostActivity, selectionDialog, selectionOptions, inviteRecords, InviteContactFragment.this);
                                } else if (DialogUtils.handleApiStatus(hostActivity, option))
                                    DialogUtils.showOkDialog((Context) hostActivity, option.getSecond());
                            }
                        }
                    }) {
                @Override
                public Map<String, String> getHeaders() {
                    return RequestBodies.getSessionHeaders();
                }
            };

            TakenMate.getInstance().addToRequestQueue(request, ApiUrls.toggleMultiVouchUrl);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        DialogUtils.logDebug("GetCountryCode", "ContactInviteListHeader onRequestPermissionsResult");
        // Forwards the result to PermissionManager so the PermissionCallback passed to
        // requestPermissions receives onGranted or onDenied.
        PermissionManager.getInstance().onRequestPermissionsResult(permissions, grantResults);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Removes queued sync rechecks so loadContacts never runs after the view is gone. The
        // adapter, dialog and root view are then set to null, which is why the other methods check
        // these fields before use.
        syncHandler.removeCallbacksAndMessages(null);
        DialogUtils.recycleView(contactRecyclerView);
        DialogUtils.recycleView(rootView);
        contactAdapter = null;
        progressDialog = null;
        rootView = null;
        System.gc();
        Runtime.getRuntime().gc();
    }

    @Override
    public void onIndexSelected(int position) {
        // The options dialog reports the tapped entry's position in inviteRecords, and that entry
        // is toggled on the server.
        toggleInviteRecord(position);
    }
}
