/*
 * Shows a download leaderboard for a chosen campaign, lets the user pick a campaign, and opens the
 * record of a person tapped in the list. On a first view it queues two POST requests that share
 * one progress dialog. One loads the campaign list into campaigns, which feeds the autocomplete
 * field and later the popup. The other loads leaderboard rows into recordList. Picking a campaign
 * from either the suggestions or the popup re-requests the rows for that id. Tapping a row
 * requests that person's profile, and openSelectedRecord then routes to a search or profile screen
 * using the parsed record and two flags copied from the row.
 */
package com.talvirex.takenmate.promoter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.talvirex.takenmate.MainActivity;
import com.talvirex.takenmate.TakenMate;
import com.talvirex.takenmate.adapters.CampaignListAdapter;
import com.talvirex.takenmate.adapters.CampusSearchAdapter;
import com.talvirex.takenmate.adapters.TopDownloadAdapter;
import com.talvirex.takenmate.constants.ApiUrls;
import com.talvirex.takenmate.constants.AppConstants;
import com.talvirex.takenmate.constants.FontStyle;
import com.talvirex.takenmate.fragments.ActionBarFragment;
import com.talvirex.takenmate.fragments.SingleSearchComplicatedFragment;
import com.talvirex.takenmate.fragments.SingleSearchDangerousFragment;
import com.talvirex.takenmate.fragments.SingleSearchFragment;
import com.talvirex.takenmate.fragments.SingleSearchFragment2;
import com.talvirex.takenmate.listeners.ConfirmListener;
import com.talvirex.takenmate.listeners.ItemClickListener;
import com.talvirex.takenmate.modules.Option;
import com.talvirex.takenmate.modules.ResultHolder;
import com.talvirex.takenmate.modules.StringPair;
import com.talvirex.takenmate.modules.TimedEntryList;
import com.talvirex.takenmate.modules.TimestampedItem;
import com.talvirex.takenmate.modules.User;
import com.talvirex.takenmate.modules.UserRecord;
import com.talvirex.takenmate.profile.ProfilePagerFragment;
import com.talvirex.takenmate.utils.ApiRequest;
import com.talvirex.takenmate.utils.AppPrefs;
import com.talvirex.takenmate.utils.DialogUtils;
import com.talvirex.takenmate.utils.RequestBodies;
import com.talvirex.takenmate.utils.ResponseParser;
import com.takenmatellc.takenmate.R;

import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The data fields (rows, campaigns, the popup selection) outlive the view, because onDestroyView
 * clears only view-related references; a recreated view can therefore reuse rows that are already
 * loaded.
 */
public class DownloadListFragment extends ActionBarFragment implements View.OnClickListener {

    RecyclerView recyclerView;
    Activity activity;
    TopDownloadAdapter adapter;
    User user;
    /**
     * Record parsed from the profile response of the last tapped row; openSelectedRecord is
     * reached only while this is non-null.
     */
    UserRecord userRecord;
    /**
     * User parsed from the same profile response; used as the last routing choice in
     * openSelectedRecord.
     */
    User searchUser;
    /**
     * Leaderboard rows; each element is cast to TimestampedItem where it is read. It is replaced
     * only by a response with an enabled status, and onCreateView skips both requests when it
     * already holds at least one item.
     */
    TimedEntryList recordList;
    Dialog progressDialog;
    /**
     * Campaign pairs whose first value is used as the campaign id and whose second value is used
     * as the label shown in campaignText.
     */
    List<StringPair> campaigns;
    TextView filterButton;
    View rootView;
    String selectedCampaignId;
    CampusSearchAdapter campaignAdapter;
    AutoCompleteTextView campaignEdit;
    /**
     * Popup row last picked, with -1 meaning none; it is kept between popups so that reopening the
     * list highlights the earlier choice.
     */
    int selectedIndex = -1;
    /**
     * isFlagged holds the tapped row's isShowMeTakenmate() value and isVerified holds its
     * isMinor() value; both are copied before the profile request so that openSelectedRecord
     * routes on the row that was tapped.
     */
    boolean isFlagged;
    boolean isVerified;
    TextView campaignText;
    CheckBox checkBox;
    /**
     * Rebuilt on every showCampaignPopup call; the listeners read this field, so they always act
     * on the newest popup.
     */
    PopupWindow popupWindow;
    View anchorView;
    RelativeLayout groupLayout;
    /**
     * Created in bindViews and handed to each new TopDownloadAdapter, so bindViews must run before
     * showCampaignList.
     */
    ItemClickListener itemListener;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = getActivity();
        // The user is read once here; onCreateView sends its id as the body of the campaign
        // request.
        user = AppPrefs.getUser();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_download_list, container, false);
        // Created anew for each view because onDestroyView sets it to null.
        progressDialog = DialogUtils.createProgressDialog(activity, "", getResources().getString(R.string.alert_please_wait), false);
        //Init the common controls and listeners
        if (isAdded()) {
            bindViews(rootView);
            // Reuse path: rows from an earlier view are still in recordList, so only the adapters
            // are rebuilt. For example, with 5 rows loaded, recreating the view shows those 5 rows
            // again without any network call.
            if (recordList != null && recordList.getItems() != null && recordList.getItems().size() != 0) {
                showCampaignList();
                if (campaigns != null) {
                    // Copied for the same reason as in the campaign response handler: the
                    // adapter's filter rewrites the list it holds.
                    campaignAdapter = new CampusSearchAdapter(activity, R.layout.choose_campus_item, R.id.lbl_name, new java.util.ArrayList<>(campaigns));
                    campaignEdit.setAdapter(campaignAdapter);
                }
            } else {
                // Both requests are queued at once. Because show() is only called when the dialog
                // is not already showing, the second request does not open the dialog again.
                fetchProfileRecords(user.getUserId());
                fetchCampaigns("");
            }
        }
        return rootView;
    }


    /**
     * Binds every view that the click handlers and request callbacks later use, so it has to run
     * before those callbacks can touch campaignEdit or the list.
     */
    private void bindViews(View rootView) {
        campaignText = (TextView) rootView.findViewById(R.id.textViewPopItem);
        checkBox = (CheckBox) rootView.findViewById(R.id.checkBoxPopIcon);
        anchorView = rootView.findViewById(R.id.dummy_view);
        groupLayout = (RelativeLayout) rootView.findViewById(R.id.relativeGroup);
        // The group row, the filter label and the checkbox are all handled by this fragment's
        // onClick switch.
        groupLayout.setOnClickListener(this);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView);
        filterButton = (TextView) rootView.findViewById(R.id.textViewCampaignFilter);
        filterButton.setOnClickListener(this);

        // Vertical-only scrolling: horizontal scrolling is disabled and vertical scrolling is
        // always allowed.
        LinearLayoutManager llm = new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false) {
            @Override
            public boolean canScrollVertically() {
                return true;

            }

            @Override
            public boolean canScrollHorizontally() {
                return false;

            }
        };
        recyclerView.setLayoutManager(llm);

        //bindings
        campaignEdit = (AutoCompleteTextView) rootView.findViewById(R.id.editTextCampaign);
        DialogUtils.applyFont(activity, campaignEdit, FontStyle.ANDES_REGULAR);
        campaignEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With an empty field, a tap shows the whole suggestion list; once text is typed,
                // the autocomplete filter decides what appears.
                if (isAdded() && campaignEdit.getText().length() == 0) {
                    campaignEdit.showDropDown();
                }
            }
        });
        campaignEdit.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // The position belongs to the adapter's filtered list, so the pair is taken from
                // campaignAdapter rather than campaigns. For example, after typing narrows the
                // list to two entries, position 1 is the second match, not campaigns.get(1).
                selectedCampaignId = campaignAdapter.getItem(position).getFirst();
                fetchCampaigns(selectedCampaignId);
            }
        });

        checkBox.setOnClickListener(this);
        itemListener = new ItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                // The bounds check ignores a position past the end of the current rows, for
                // example a stale tap on row 3 after a refresh left only 2 rows.
                if (recordList.getItems().size() > position && recordList.getItems().get(position) != null) {
                    // The row's subtitle is sent as the id of the profile request; a null or blank
                    // subtitle shows a not-found dialog instead of sending the request.
                    if (((TimestampedItem) recordList.getItems().get(position)).getSubtitle() != null && !TextUtils.isEmpty(((TimestampedItem) recordList.getItems().get(position)).getSubtitle().trim())) {
                        isFlagged = ((TimestampedItem) recordList.getItems().get(position)).isShowMeTakenmate();
                        isVerified = ((TimestampedItem) recordList.getItems().get(position)).isMinor();
                        fetchUserProfile(((TimestampedItem) recordList.getItems().get(position)).getSubtitle());
                    } else {
                        DialogUtils.showOkDialog((Context) activity, getResources().getString(R.string.msg_cant_find_record));
                    }
                }
            }

            @Override
            public void onItemLongClick(View v, int position) {

            }
        };

    }


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The pager sets this hint when the page becomes visible; it re-runs onResume only when
        // the fragment is already resumed.
        if (isVisibleToUser && isResumed()) {
            onResume();
        }
    }


    //Shows the download records in the list
    private void showCampaignList() {
        //creating our adapter
        adapter = new TopDownloadAdapter(activity, recordList.getItems(), itemListener);
        //now adding the adapter to recyclerview
        recyclerView.setAdapter(adapter);
    }


    //fetches Campaigns created by User
    private void fetchProfileRecords(String appFbId) {
        // Each request function opens the dialog only if it is not already open; each callback
        // dismisses it, whether the request succeeded or failed.
        if (progressDialog != null && !progressDialog.isShowing()) {
            progressDialog.show();
        }
        try {
            DialogUtils.logDebug("Request API", ApiUrls.getCampaignsUrl);
            DialogUtils.logDebug("Request Data", RequestBodies.buildAppFbIdBody(appFbId).toString());

            // POSTs the body built from the given id to the campaign URL with session headers.
            // parseResponse fills campaigns and returns a holder, and onParsed acts on the
            // holder's status.
            ApiRequest request = new ApiRequest(Request.Method.POST,
                    ApiUrls.getCampaignsUrl,
                    RequestBodies.buildAppFbIdBody(appFbId),
                    null,
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // The dialog is dismissed even when the fragment is detached; the
                            // return that follows avoids calling getResources, which needs an
                            // attached fragment.
                            if (progressDialog != null && progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }
                            if (!isAdded()) return;
                            DialogUtils.showRetryDialog(activity, DialogUtils.getErrorMessage(error), getResources().getString(R.string.btn_retry), getResources().getString(R.string.btn_cancel), new ConfirmListener() {
                                @Override
                                public void onConfirm(DialogInterface dialog) {
                                    dialog.dismiss();
                                    // Retry reads the current user id again instead of reusing the
                                    // id this request was sent with.
                                    if (user != null && user.getUserId() != null) {
                                        fetchProfileRecords(user.getUserId());
                                    }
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
                    ResultHolder resultHolder = new ResultHolder();
                    Option option = com.talvirex.takenmate.utils.ResponseParser.parseStatus(response);
                    resultHolder.setOption(option);
                    // campaigns is only assigned when parsing returns. On a disabled status or a
                    // JSONException it keeps its previous list, and that older list becomes the
                    // payload.
                    if (option.isEnabled()) {
                        try {
                            campaigns = com.talvirex.takenmate.utils.ResponseParser.parseCampaigns(activity, response, true);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    resultHolder.setPayload(campaigns);
                    return resultHolder;
                }

                @Override
                public void onParsed(ResultHolder resultHolder) {
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    // A null holder is only logged; no dialog is shown.
                    if (resultHolder == null) {
                        DialogUtils.logError(getClass().getName(), "got Null argument in getResultOnUI Method");
                    } else {
                        Option option = resultHolder.getOption();
                        // A successful load fills the field's suggestions; the popup reads
                        // campaigns later when tapped.
                        if (!option.isEnabled()) {
                            // The status text from option.getSecond() is shown only when
                            // handleApiStatus returns true.
                            if (DialogUtils.handleApiStatus(activity, option)) {
                                DialogUtils.showOkDialog((Context) activity, option.getSecond());
                            }
                        } else if (campaigns != null) {
                            // A copy, because the adapter's filter rewrites the list it holds.
                            campaignAdapter = new CampusSearchAdapter(activity, R.layout.choose_campus_item, R.id.lbl_name, new java.util.ArrayList<>(campaigns));
                            campaignEdit.setAdapter(campaignAdapter);
                        }

                    }
                }

            }) {
                // Session headers are fetched each time the request asks for them.
                @Override
                public Map<String, String> getHeaders() {
                    return RequestBodies.getSessionHeaders();
                }
            };


            // Queued with the URL as its tag.
            TakenMate.getInstance().addToRequestQueue(request, ApiUrls.getCampaignsUrl);
        } catch (JSONException ex) {
        }
    }


    //Fetches the download list for the given campaign
    private void fetchCampaigns(final String campaignId) {
        if (progressDialog != null && !progressDialog.isShowing()) {
            progressDialog.show();
        }
        try {
            DialogUtils.logDebug("Request API", ApiUrls.getDownloadLeaderboardUrl);
            DialogUtils.logDebug("Request Data", RequestBodies.buildCampaignsBody(campaignId).toString());

            // POSTs the campaign id to the download leaderboard URL. Rows are parsed in
            // parseResponse, and onParsed redraws the list from them.
            ApiRequest request = new ApiRequest(Request.Method.POST,
                    ApiUrls.getDownloadLeaderboardUrl,
                    RequestBodies.buildCampaignsBody(campaignId),
                    null,
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            if (progressDialog != null && progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }
                            if (!isAdded()) return;
                            DialogUtils.showRetryDialog(activity, DialogUtils.getErrorMessage(error), getResources().getString(R.string.btn_retry), getResources().getString(R.string.btn_cancel), new ConfirmListener() {
                                @Override
                                public void onConfirm(DialogInterface dialog) {
                                    dialog.dismiss();
                                    // Retry fires only while recordList is still null. Once any
                                    // rows have loaded, for example when a later campaign switch
                                    // fails, Retry just closes the dialog and the old rows stay.
                                    if (user != null && user.getUserId() != null && recordList == null) {
                                        fetchCampaigns(campaignId);
                                    }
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
                    ResultHolder resultHolder = new ResultHolder();
                    Option option = com.talvirex.takenmate.utils.ResponseParser.parseStatus(response);
                    resultHolder.setOption(option);
                    try {
                        // recordList is overwritten only on an enabled status. If parsing throws, the
                        // previous rows stay.
                        if (option.isEnabled()) {
                            recordList = com.talvirex.takenmate.utils.ResponseParser.parseUserSummaries(response);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // The payload is the field itself, so after a failed parse it carries the
                    // previous rows.
                    resultHolder.setPayload(recordList);
                    return resultHolder;
                }

                @Override
                public void onParsed(ResultHolder resultHolder) {
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    if (resultHolder == null) {
                        DialogUtils.logError(getClass().getName(), "got Null argument in getResultOnUI Method");
                    } else {
                        Option option = resultHolder.getOption();
                        if (option.isEnabled()) {
                            // showCampaignList builds a fresh adapter from recordList.getItems(),
                            // replacing whatever the list showed before.
                            if (recordList != null && recordList.getItems() != null) {
                                showCampaignList();
                            }

                        } else {
                            if (DialogUtils.handleApiStatus(activity, option)) {
                                DialogUtils.showOkDialog((Context) activity, option.getSecond());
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


            TakenMate.getInstance().addToRequestQueue(request, ApiUrls.getDownloadLeaderboardUrl);
        } catch (JSONException ex) {
        }
    }

    @Override
    public void onResume() {

        super.onResume();

    }


    // This Method will be called on Screen clicks
    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.checkBoxPopIcon:
            case R.id.relativeGroup:
                // Both the checkbox and the group row open the popup, and only after campaigns has
                // loaded; before that, the tap does nothing.
                if (campaigns != null) {
                    showCampaignPopup();
                }
                break;


            case R.id.textViewCampaignFilter:
                // Toggles the autocomplete field; GONE removes it from the layout, and any state
                // other than VISIBLE (INVISIBLE included) is turned into VISIBLE.
                if (campaignEdit.getVisibility() == View.VISIBLE) {
                    campaignEdit.setVisibility(View.GONE);
                } else {
                    campaignEdit.setVisibility(View.VISIBLE);
                }
                break;


        }
    }

    /**
     * Loads the full record and user for the id taken from a row's subtitle. On success, onParsed
     * hands over to openSelectedRecord.
     */
    private void fetchUserProfile(final String fbId) {
        if (progressDialog != null && !progressDialog.isShowing()) {
            progressDialog.show();
        }
        try {
            DialogUtils.logDebug("Request API", ApiUrls.fetchUserUrl);
            DialogUtils.logDebug("Request Data", RequestBodies.buildAppFbIdBody(fbId).toString());


            ApiRequest request = new ApiRequest(Request.Method.POST,
                    ApiUrls.fetchUserUrl,
                    RequestBodies.buildAppFbIdBody(fbId),
                    null,
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            if (progressDialog != null && progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }
                            if (!isAdded()) return;
                            DialogUtils.showRetryDialog(activity, DialogUtils.getErrorMessage(error), getResources().getString(R.string.btn_retry), getResources().getString(R.string.btn_cancel), new ConfirmListener() {
                                @Override
                                public void onConfirm(DialogInterface dialog) {
                                    dialog.dismiss();
                                    // The logged-in user is checked, but the retry resends the
                                    // same row id.
                                    if (user != null && user.getUserId() != null) {
                                        fetchUserProfile(fbId);
                                    }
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
                    ResultHolder resultHolder = new ResultHolder();
                    Option option = com.talvirex.takenmate.utils.ResponseParser.parseStatus(response);
                    resultHolder.setOption(option);

                    // userRecord and searchUser are parsed from the same response. Both keep their
                    // previous values when the status is not enabled. If parseUserRecord throws,
                    // both stay null.
                    if (option.isEnabled()) {
                        // Clearing both fields first stops a record from an earlier tap from being
                        // routed with this tap's flags.
                        userRecord = null;
                        searchUser = null;
                        try {
                            userRecord = ResponseParser.parseUserRecord(response);
                            searchUser = com.talvirex.takenmate.utils.ResponseParser.parseUser(response, false);

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    resultHolder.setPayload(searchUser);
                    return resultHolder;
                }

                @Override
                public void onParsed(ResultHolder resultHolder) {
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    if (resultHolder == null) {
                        DialogUtils.logError(getClass().getName(), "got Null argument in getResultOnUI Method");
                    } else {
                        Option option = resultHolder.getOption();
                        if (option.isEnabled()) {
                            // The event is tracked for every enabled response, even when no record
                            // was parsed and nothing opens.
                            DialogUtils.trackEvent(activity.getResources().getString(R.string.click_download_profile));
                            // This is the only caller of openSelectedRecord, so that method always
                            // sees a non-null userRecord.
                            if (userRecord != null) {
                                openSelectedRecord();
                            }

                        } else {
                            if (DialogUtils.handleApiStatus(activity, option)) {
                                DialogUtils.showOkDialog((Context) activity, option.getSecond());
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


            TakenMate.getInstance().addToRequestQueue(request, ApiUrls.fetchUserUrl);
        } catch (JSONException ex) {
        }
    }

    //Opens the selected record on User Action
    private void openSelectedRecord() {
        //Open Search Fragments On Row Selection
        Bundle bundle = new Bundle();
        // Branches are checked in order: verified, then premium, then unflagged, then searchUser.
        // A record that is both verified and premium therefore opens the complicated screen under
        // userRecordKey, not the premium screen.
        if (userRecord != null && isVerified) {
            bundle.putParcelable(AppConstants.userRecordKey, userRecord);
            ((MainActivity) activity).replaceFragment(SingleSearchComplicatedFragment.class, true, bundle);
        } else if (userRecord != null && userRecord.isPremium()) {
            // The premium screen receives the record under criminalRecordKey instead of
            // userRecordKey.
            bundle.putParcelable(AppConstants.criminalRecordKey, userRecord);
            ((MainActivity) activity).replaceFragment(SingleSearchDangerousFragment.class, true, bundle);
        } else if (userRecord != null && !isFlagged) {
            bundle.putParcelable(AppConstants.userRecordKey, userRecord);
            // Relationship status is compared case-insensitively against six partnered statuses,
            // which open SingleSearchFragment2. An empty status or the single status opens
            // SingleSearchFragment. A null status skips both checks and, like any other value,
            // falls through to SingleSearchComplicatedFragment.
            if (userRecord.getRelationshipStatus() != null && (userRecord.getRelationshipStatus().toLowerCase().equals(AppConstants.statusMarried.toLowerCase())
                    || userRecord.getRelationshipStatus().toLowerCase().equals(AppConstants.statusInRelationship.toLowerCase())
                    || userRecord.getRelationshipStatus().toLowerCase().equals(AppConstants.statusEngaged.toLowerCase())
                    || userRecord.getRelationshipStatus().toLowerCase().equals(AppConstants.statusCivilPartnership.toLowerCase())
                    || userRecord.getRelationshipStatus().toLowerCase().equals(AppConstants.statusDomesticPartnership.toLowerCase())
                    || userRecord.getRelationshipStatus().toLowerCase().equals(AppConstants.statusOpenRelationship.toLowerCase()))) {
                ((MainActivity) activity).replaceFragment(SingleSearchFragment2.class, true, bundle);
            } else if (userRecord.getRelationshipStatus() != null && (TextUtils.isEmpty(userRecord.getRelationshipStatus()) || userRecord.getRelationshipStatus().toLowerCase().equals(AppConstants.statusSingle.toLowerCase()))) {
                ((MainActivity) activity).replaceFragment(SingleSearchFragment.class, true, bundle);
            } else {
                ((MainActivity) activity).replaceFragment(SingleSearchComplicatedFragment.class, true, bundle);
            }
        } else if (searchUser != null) {
            // Reached only when the record is neither verified nor premium and the row was
            // flagged. A null or empty user id shows a not-found dialog instead of opening the
            // profile pager.
            if (searchUser.getUserId() == null || TextUtils.isEmpty(searchUser.getUserId())) {
                DialogUtils.showOkDialog((Context) activity, getResources().getString(R.string.msg_cant_find));
            } else {
                // The profile pager receives the user, its id and a search marker under these
                // three keys.
                bundle.putParcelable("intent_user", searchUser);
                bundle.putString("intent_to_fb_id", searchUser.getUserId());
                bundle.putBoolean("intent_search_user", true);
                ((MainActivity) activity).replaceFragment(ProfilePagerFragment.class, true, bundle);
            }
        }
    }


    //Preparing the popup window
    public void showCampaignPopup() {

        // A new adapter is built over campaigns itself on each call. Its selection is reset to -1
        // and then restored from selectedIndex if an earlier pick exists.
        final CampaignListAdapter campaignListAdapter = new CampaignListAdapter(activity, campaigns);
        // inflate the custom popup layout
        final LayoutInflater inflater = (LayoutInflater) activity.getBaseContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View inflatedView = inflater.inflate(R.layout.pop_window_campaign, null, false);
        // find the ListView in the popup layout
        final ListView listView = (ListView) inflatedView.findViewById(R.id.listView);
        listView.setAdapter(campaignListAdapter);
        campaignListAdapter.setSelectedPosition(-1);
        // The popup adapter wraps campaigns directly, so the clicked position indexes that list.
        // The pick updates the label and reloads the rows for the chosen id.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id)
            {
                popupWindow.dismiss();
                selectedIndex = position;
                campaignListAdapter.setSelectedPosition(selectedIndex);
                selectedCampaignId = campaigns.get(position).getFirst();
                campaignText.setText(campaigns.get(position).getSecond());
                fetchCampaigns(selectedCampaignId);
            }
        });

        if (selectedIndex != -1) {
            campaignListAdapter.setSelectedPosition(selectedIndex);
        }


        // Width wraps the content and height is fixed at 700 pixels. Passing true makes the popup
        // focusable from the start.
        popupWindow = new PopupWindow(inflatedView, ViewGroup.LayoutParams.WRAP_CONTENT, 700, true);
        popupWindow.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // A touch outside the popup closes it and unchecks the box; returning true
                // consumes that event, and every other touch passes through.
                if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                    popupWindow.dismiss();
                    checkBox.setChecked(false);
                    return true;
                }
                return false;
            }
        });
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setContentView(inflatedView);

        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, -37.0f, getResources().getDisplayMetrics());
        // The checkbox shows as checked while the popup is open. The dismiss listener unchecks it
        // on every kind of dismissal, including a list pick.
        checkBox.setChecked(true);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                checkBox.setChecked(false);
            }
        });
        // show below the anchor view
        popupWindow.showAsDropDown(anchorView);
        // These flags are changed after the popup is already shown, so the update() call that
        // follows is what applies them to the visible window.
        popupWindow.setOutsideTouchable(true);
        popupWindow.setTouchable(true);
        popupWindow.setFocusable(true);
        // update the popup view dynamically
        popupWindow.update();
    }



    /**
     * Only view references, the adapters and the dialog are dropped. recordList, campaigns and the
     * selection stay, so the next onCreateView can rebuild the list without refetching.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        DialogUtils.recycleView(recyclerView);
        DialogUtils.recycleView(rootView);
        adapter = null;
        campaignAdapter = null;
        progressDialog = null;
        rootView = null;
        System.gc();
        Runtime.getRuntime().gc();
    }

}
