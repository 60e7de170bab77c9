/*
 * Shows a paged list of user records for the account id passed in the arguments, fetched from the
 * employee or owner endpoint, and lets the list's owner toggle vouches on its rows. onCreateView
 * reads the arguments, initViews builds the list and a scroll listener, and fetchPage posts one
 * page at a time. Each response is appended to the shared records list, its pagination overwrites
 * totalPages, currentPage and pageSize, and showRecords rebinds a new adapter over the whole list.
 * Vouch taps go through toggleVouch, which flips the row's subscribed flag on success; profile
 * taps go through openRecord, which picks a destination screen from the record's flags and
 * relationship status.
 */
package com.talvirex.takenmate;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.talvirex.takenmate.adapters.VouchListAdapter;
import com.talvirex.takenmate.constants.ApiUrls;
import com.talvirex.takenmate.constants.AppConstants;
import com.talvirex.takenmate.contacts.InviteSingleFragment;
import com.talvirex.takenmate.fragments.ActionBarFragment;
import com.talvirex.takenmate.fragments.SingleSearchComplicatedFragment;
import com.talvirex.takenmate.fragments.SingleSearchDangerousFragment;
import com.talvirex.takenmate.fragments.SingleSearchFragment;
import com.talvirex.takenmate.fragments.SingleSearchFragment2;
import com.talvirex.takenmate.listeners.ConfirmListener;
import com.talvirex.takenmate.listeners.EndlessLinearScrollListener;
import com.talvirex.takenmate.listeners.ResponseParser;
import com.talvirex.takenmate.menu.OptionSelectListener;
import com.talvirex.takenmate.modules.Option;
import com.talvirex.takenmate.modules.ResultHolder;
import com.talvirex.takenmate.modules.TaskCounts;
import com.talvirex.takenmate.modules.User;
import com.talvirex.takenmate.modules.UserRecord;
import com.talvirex.takenmate.profile.ProfilePagerFragment;
import com.talvirex.takenmate.utils.ApiRequest;
import com.talvirex.takenmate.utils.AppPrefs;
import com.talvirex.takenmate.utils.DialogUtils;
import com.talvirex.takenmate.utils.RequestBodies;
import com.takenmatellc.takenmate.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class VouchListFragment extends ActionBarFragment implements View.OnClickListener {
    /**
     * Account id whose list is shown, read from intent_to_fb_id; no page is fetched while it is
     * null or empty. It is also compared with the signed-in user's id and with a row's getCountry
     * value to find the user's own row.
     */
    String fbId;
    RecyclerView recyclerView;
    Dialog progressDialog;
    VouchListAdapter adapter;
    Activity hostActivity;
    User currentUser;

    /**
     * True only when the arguments carry intent_is_owner set to true; selects the owner endpoint
     * and header instead of the employee ones.
     */
    boolean isOwnerList;
    View rootView;
    /**
     * Set when the scroll listener asks for a further page. Cleared when that request is parsed or
     * its retry dialog is cancelled, so the listener does not request overlapping pages.
     */
    boolean isLoading;
    /**
     * Row index of the vouch being toggled. The toggle callbacks and the retry read the row
     * through this field rather than a captured index, so it must stay unchanged until the request
     * finishes.
     */
    int selectedPosition = 0;
    /**
     * True whenever the arguments contain intent_search_user, whatever its value. It switches the
     * count text to the form that names fbName and keeps the count out of the stored user.
     */
    boolean isSearchMode = false;
    String fbName = "";
    String listFbName = "";

    int listOffset = 0;
    /**
     * Page size sent with each request; a parsed pagination replaces it with its getFailed value.
     */
    int pageSize = 50;
    /**
     * Zero until a pagination arrives, which keeps isLastPage false and lets scrolling keep asking
     * for pages.
     */
    int totalPages = 0;
    /**
     * One-based page number. The scroll listener increments it before fetching, and a parsed
     * pagination overwrites it with getTotal.
     */
    int currentPage = 1;
    /**
     * Last parsed pagination, kept so onParsed can read the vouch count from getDone.
     */
    TaskCounts pagination;

    /**
     * Accumulated rows of every loaded page; each response appends to it and the adapter is
     * rebuilt over it.
     */
    List<UserRecord> records;
    TextView vouchCountText;
    TextView inviteButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Host activity is captured once here and used for resources, dialogs and navigation for
        // the rest of the fragment's life.
        hostActivity = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_owner_list, container, false);
        // The employee header is set first; the owner header below replaces it only when
        // intent_is_owner is true.
        configureActionBarDefaults(hostActivity.getResources().getString(R.string.employee_list_header), R.drawable.action_header_icon, true);
        progressDialog = DialogUtils.createProgressDialog(hostActivity, "", hostActivity.getResources().getString(R.string.alert_please_wait), false);

        if (getArguments() != null) {
            Bundle bundle = getArguments();
            fbId = bundle.getString("intent_to_fb_id");

            currentUser = AppPrefs.getUser();

            if (bundle.containsKey("intent_search_user")) {
                isSearchMode = true;
            }

            if (bundle.containsKey("intent_is_owner") && bundle.getBoolean("intent_is_owner")) {
                configureActionBarDefaults(hostActivity.getResources().getString(R.string.owner_list_header), R.drawable.action_header_icon, true);
                isOwnerList = true;
            }
            // Without intent_to_fb_name both names stay as empty strings rather than null.
            if (bundle.containsKey("intent_to_fb_name")) {
                fbName = bundle.getString("intent_to_fb_name");
                listFbName = fbName;
            }
        }

        // Views and the first fetch are set up only while the fragment is attached and the host
        // activity is known.
        if (isAdded()) {
            if (hostActivity != null) {
                if (isAdded()) {
                    initViews(rootView);
                }
            }
        }

        return rootView;
    }

    /**
     * Runs on every start, so a user cleared from preferences while the fragment was stopped is
     * noticed when it returns.
     */
    @Override
    public void onStart() {
        super.onStart();
        refreshCurrentUser();
    }

    /**
     * Reloads the stored user. When it is missing or its id is blank and the host is
     * LoginActivity, it opens the login screen; in any other host it only refreshes currentUser.
     */
    private void refreshCurrentUser(){
        currentUser = AppPrefs.getUser();
        if(currentUser == null || currentUser.getUserId() == null || currentUser.getUserId().trim().length() == 0) {
            if(hostActivity instanceof LoginActivity) ((LoginActivity)hostActivity).openLoginFragment();
        }
    }

    private void initViews(View rootView) {
        // A fresh list each time the views are built, so rows from an earlier view are dropped
        // while currentPage keeps whatever value it held.
        records = new ArrayList<UserRecord>();
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView);
        vouchCountText = (TextView) rootView.findViewById(R.id.textVouchCount);

        inviteButton = (TextView) rootView.findViewById(R.id.btnInviteFriends);
        inviteButton.setOnClickListener(this);

        // Layout manager that only scrolls vertically; it is also handed to the endless scroll
        // listener below.
        LinearLayoutManager layoutManager = new LinearLayoutManager(hostActivity, LinearLayoutManager.VERTICAL, false) {
            @Override
            public boolean canScrollHorizontally() {
                return false;
            }

            @Override
            public boolean canScrollVertically() {
                return true;
            }
        };
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addOnScrollListener(new EndlessLinearScrollListener(layoutManager) {
            @Override
            protected void loadMoreItems() {
                // Loading is marked before the page number moves, then the next page is fetched;
                // if that fetch's retry dialog is cancelled, currentPage is rolled back.
                isLoading = true;
                ++currentPage;
                loadNextPage();
            }

            // Example: with totalPages 3 the list stops asking for pages once currentPage reaches
            // 3; with totalPages 0 it never counts as the last page.
            @Override
            public boolean isLastPage() {
                return totalPages > 0 && totalPages == currentPage;
            }

            @Override
            public boolean isLoading() {
                return isLoading;
            }
        });

        // The first fetch uses currentPage, which starts at 1.
        loadFirstPage();

    }

    /**
     * This and loadFirstPage both fetch currentPage for fbId and do nothing when fbId is null or
     * empty; they differ only in who calls them.
     */
    private void loadNextPage(){
        if(fbId != null && !TextUtils.isEmpty(fbId)){
            fetchPage(fbId, currentPage);
        }
    }

    private void loadFirstPage(){
        if(fbId != null && !TextUtils.isEmpty(fbId)){
            fetchPage(fbId, currentPage);
        }
    }

    /**
     * Builds a new adapter over the full accumulated list after every page, passing search mode
     * and listFbName. Vouch taps are wired to toggleVouch and profile taps to openRecord.
     */
    private void showRecords(List<UserRecord> records) {
        adapter = new VouchListAdapter(hostActivity, records, isSearchMode, listFbName);
        adapter.setListener(new VouchListAdapter.VouchListener() {
            @Override
            public void onVouchClicked(int position) {
                // only the owner of the list may toggle vouches
                if (currentUser.getUserId().equals(fbId)) {
                    // The position is stored before the request because every toggle callback
                    // reads the row through selectedPosition.
                    selectedPosition = position;
                    toggleVouch(fbId, VouchListFragment.this.records.get(position).getCountry());
                }
            }

            @Override
            public void onProfileClicked(int position) {
                // Guards against a position past the end of the list before reading the row.
                if (position < VouchListFragment.this.records.size()) {
                    UserRecord record = VouchListFragment.this.records.get(position);
                    openRecord(record);
                }

            }
        });
        recyclerView.setAdapter(adapter);

        // keep the last item of the previous page in view after loading a new page
        int pos = (currentPage-1) * pageSize -1;
        // Example: pageSize 50 and currentPage 2 give position 49, the last row of page one, and
        // the scroll happens only when at least 50 rows are loaded. On page 1 the position is -1
        // and no scroll happens.
        if(pageSize != 0 && pos >=0 && VouchListFragment.this.records.size() > pos ) recyclerView.scrollToPosition((currentPage-1) * pageSize - 1);
    }

    /**
     * Every destination gets the record under userRecordKey plus intent_not_to_fetch_profile set
     * to true. The checks run in order: an active record opens the complicated search screen, and
     * a premium one opens the dangerous screen with the record also under criminalRecordKey. A
     * record without isShowMeTakenmate is routed by relationship status, and the rest open the
     * profile for the record's getCountry id.
     */
    private void openRecord(UserRecord record) {

        Bundle bundle = new Bundle();
        bundle.putBoolean("intent_not_to_fetch_profile", true);
        bundle.putParcelable(AppConstants.userRecordKey, record);

        if(record != null && record.isActive()) {
            if (hostActivity instanceof MainActivity) {
                ((MainActivity) hostActivity).replaceFragment(SingleSearchComplicatedFragment.class, true, bundle);
            } else {
                ((LoginActivity) hostActivity).replaceFragment(SingleSearchComplicatedFragment.class, true, bundle);
            }
        } else
        if(record != null && record.isPremium()) {
            bundle.putParcelable(AppConstants.criminalRecordKey, record);
            if (hostActivity instanceof MainActivity) {
                ((MainActivity) hostActivity).replaceFragment(SingleSearchDangerousFragment.class, true, bundle);
            } else {
                ((LoginActivity) hostActivity).replaceFragment(SingleSearchDangerousFragment.class, true, bundle);
            }
        } else
        if(record != null && record.isActive()){
            if (hostActivity instanceof MainActivity) {
                ((MainActivity) hostActivity).replaceFragment(SingleSearchComplicatedFragment.class, true, bundle);
            } else {
                ((LoginActivity) hostActivity).replaceFragment(SingleSearchComplicatedFragment.class, true, bundle);
            }
        } else
        if(record != null && !record.isShowMeTakenmate()){
            // Statuses are compared case-insensitively; married, in a relationship, engaged, civil
            // or domestic partnership and open relationship all lead to SingleSearchFragment2.
            if(record.getRelationshipStatus() !=null &&(record.getRelationshipStatus().toLowerCase().equals(AppConstants.statusMarried.toLowerCase()) ||
                    record.getRelationshipStatus().toLowerCase().equals(AppConstants.statusInRelationship.toLowerCase()) ||
                    record.getRelationshipStatus().toLowerCase().equals(AppConstants.statusEngaged.toLowerCase()) ||
                    record.getRelationshipStatus().toLowerCase().equals(AppConstants.statusCivilPartnership.toLowerCase()) ||
                    record.getRelationshipStatus().toLowerCase().equals(AppConstants.statusDomesticPartnership.toLowerCase()) ||
                    record.getRelationshipStatus().toLowerCase().equals(AppConstants.statusOpenRelationship.toLowerCase())
                    )
            ){
                if (hostActivity instanceof MainActivity) {
                    ((MainActivity) hostActivity).replaceFragment(SingleSearchFragment2.class, true, bundle);
                } else {
                    ((LoginActivity) hostActivity).replaceFragment(SingleSearchFragment2.class, true, bundle);
                }
            }else
            if(record.getRelationshipStatus() != null && (TextUtils.isEmpty(record.getRelationshipStatus()) || record.getRelationshipStatus().toLowerCase().equals(AppConstants.statusSingle.toLowerCase()))){
                // Reached for an empty status or single. A null status fails both this and the
                // partnered check and falls to the complicated screen below.
                if (hostActivity instanceof MainActivity) ((MainActivity) hostActivity).replaceFragment(SingleSearchFragment.class, true, bundle);
                else ((LoginActivity) hostActivity).replaceFragment(SingleSearchFragment.class, true, bundle);
            }else{
                if (hostActivity instanceof MainActivity) ((MainActivity) hostActivity).replaceFragment(SingleSearchComplicatedFragment.class, true, bundle);
                else ((LoginActivity) hostActivity).replaceFragment(SingleSearchComplicatedFragment.class, true, bundle);
            }
        } else {
            // Remaining records open the profile for the id held in getCountry; a null or empty id
            // shows a cannot-find toast instead.
            if(record != null){
                if(record.getCountry() == null || TextUtils.isEmpty(record.getCountry())){
                    DialogUtils.showToast(hostActivity, hostActivity.getResources().getString(R.string.msg_cant_find));
                }else{
                    bundle.putString("intent_to_fb_id", record.getCountry());
                    // Inside MainActivity the profile is pushed in place. From any other host a
                    // new MainActivity is started with the profile fragment name and the same
                    // flags as extras.
                    if(hostActivity instanceof MainActivity) {
                        bundle.putBoolean("intent_search_user", true);
                        ((MainActivity) hostActivity).replaceFragment(ProfilePagerFragment.class, true, bundle);
                    }else{
                        Intent intent = new Intent(hostActivity, MainActivity.class);
                        intent.putExtra("launchFragment", ProfilePagerFragment.class.getName());
                        intent.putExtra("intent_not_to_fetch_profile", true);
                        intent.putExtra("intent_search_user", true);
                        intent.putExtra("intent_to_fb_id", record.getCountry());
                        startActivity(intent);
                    }

                }
            }
        }
    }

    /**
     * Posts fbId and the row id to the toggle endpoint with session headers. On error a retry
     * dialog re-sends for the row at selectedPosition. On an enabled status the row's subscribed
     * flag is flipped and, for the user's own row, the stored user is updated; any other status
     * goes to handleApiStatus.
     */
    private void toggleVouch(String fbId, String vouchId) {

        // The progress dialog is shown only when it is not already visible, so a retry does not
        // open a second one.
        if (progressDialog != null && !progressDialog.isShowing())
            progressDialog.show();
        try {
            DialogUtils.logDebug("Request API", ApiUrls.toggleVouchUrl);
            DialogUtils.logDebug("Request Data", RequestBodies.buildVouchIdBody(fbId, vouchId).toString());

            ApiRequest request = new ApiRequest(Request.Method.POST, ApiUrls.toggleVouchUrl, RequestBodies.buildVouchIdBody(fbId, vouchId),
                    null,
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {

                            if (progressDialog != null)
                                progressDialog.dismiss();

                            DialogUtils.showRetryDialog(hostActivity, DialogUtils.getErrorMessage(error),
                                    hostActivity.getResources().getString(R.string.btn_retry), hostActivity.getResources().getString(R.string.btn_cancel),
                                    new ConfirmListener() {
                                        @Override
                                        public void onConfirm(DialogInterface dialog) {
                                            dialog.dismiss();
                                            // Retry reads the row again through selectedPosition,
                                            // so it re-sends the same id only while that index is
                                            // unchanged.
                                            toggleVouch(VouchListFragment.this.fbId, records.get(selectedPosition).getCountry());
                                        }

                                        @Override
                                        public void onCancel(DialogInterface dialog) {
                                            dialog.dismiss();
                                        }
                                    }).show();
                        }
                    }, new ResponseParser() {
                @Override
                public ResultHolder parseResponse(JSONObject response) throws JSONException {
                    ResultHolder holder = new ResultHolder();
                    Option option = com.talvirex.takenmate.utils.ResponseParser.parseStatus(response);
                    holder.setOption(option);
                    // For the user's own row, the count from the response is written to
                    // currentUser here; onParsed saves it together with the self-vouched flag.
                    if (option.isEnabled()) {
                        if (VouchListFragment.this.fbId.equals(records.get(selectedPosition).getCountry())) {
                            int count = com.talvirex.takenmate.utils.ResponseParser.getCount(response);
                            currentUser.setVouchCount(count);
                        }
                    }
                    holder.setPayload(option);
                    return holder;
                }

                @Override
                public void onParsed(ResultHolder holder) {

                    if (progressDialog != null)
                        progressDialog.dismiss();
                    if (holder == null) {
                        DialogUtils.logError(getClass().getName(), "got Null argument in getResultOnUI Method");
                    } else {

                        Option option = holder.getOption();
                        if (option.isEnabled()) {
                            // The row's subscribed flag is inverted locally; the response is not
                            // read for its new value.
                            if (records.get(selectedPosition).isSubscribed()) {
                                records.get(selectedPosition).setSubscribed(false);
                            } else {
                                records.get(selectedPosition).setSubscribed(true);
                            }
                            if (adapter != null)
                                adapter.notifyDataSetChanged();
                            if (VouchListFragment.this.fbId.equals(records.get(selectedPosition).getCountry())) {
                                if (currentUser.isSelfVouched()) {
                                    currentUser.setSelfVouched(false);
                                } else {
                                    currentUser.setSelfVouched(true);
                                }

                                AppPrefs.saveUser(currentUser);
                            }
                            // Set to 1 after every successful toggle, whichever row was toggled.
                            AppConstants.contactSyncTimestamp = 1;
                        } else {
                            // The toast with the status message appears only when handleApiStatus
                            // returns true.
                            if (DialogUtils.handleApiStatus(hostActivity, option)) {
                                DialogUtils.showToast(hostActivity, option.getSecond());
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
            TakenMate.getInstance().addToRequestQueue(request, ApiUrls.toggleVouchUrl);
        } catch (JSONException e) {

        }

    }

    /**
     * Chooses the owner or employee endpoint and posts fbId, pageSize and the page number. A
     * successful parse appends the page to records and adopts the server's pagination; onParsed
     * then rebuilds the list and updates the count. isLoading is cleared after every parsed
     * response, and on error the user may retry the same page or cancel.
     */
    private void fetchPage(String fbId, int pageNo) {
        String employeeUrl = ApiUrls.getSponsorEmployeesUrl;
        if (isOwnerList) employeeUrl = ApiUrls.getSponsorOwnersUrl;


        if (progressDialog != null && !progressDialog.isShowing()) progressDialog.show();
        try {
            DialogUtils.logDebug("Request API", employeeUrl);
            DialogUtils.logDebug("Request Data", RequestBodies.buildLegitPaginatedBody(fbId,pageSize,pageNo).toString());

            ApiRequest request = new ApiRequest(Request.Method.POST, employeeUrl, RequestBodies.buildLegitPaginatedBody(fbId,pageSize,pageNo),
                    null,
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {

                            if (progressDialog != null) progressDialog.dismiss();

                            DialogUtils.showRetryDialog(hostActivity, DialogUtils.getErrorMessage(error),
                                    hostActivity.getResources().getString(R.string.btn_retry), hostActivity.getResources().getString(R.string.btn_cancel),
                                    new ConfirmListener() {
                                        @Override
                                        public void onConfirm(DialogInterface dialog) {
                                            dialog.dismiss();
                                            // Retry re-fetches the same pageNo and leaves
                                            // isLoading set until that attempt is parsed.
                                            if (VouchListFragment.this.fbId != null && !TextUtils.isEmpty(VouchListFragment.this.fbId)) {
                                                fetchPage(VouchListFragment.this.fbId, pageNo);
                                            }
                                        }

                                        @Override
                                        public void onCancel(DialogInterface dialog) {
                                            dialog.dismiss();
                                            // Cancel undoes the scroll listener's increment. If
                                            // page 3 failed and currentPage is still 3, it goes
                                            // back to 2 so the next scroll asks for page 3 again;
                                            // page 1 is never rolled back.
                                            if (pageNo > 1 && currentPage == pageNo) currentPage = pageNo - 1;
                                            isLoading = false;
                                        }
                                    }).show();
                        }
                    }, new ResponseParser() {
                @Override
                public ResultHolder parseResponse(JSONObject response) {
                    ResultHolder holder = new ResultHolder();
                    Option option = com.talvirex.takenmate.utils.ResponseParser.parseStatus(response);
                    holder.setOption(option);
                    try {
                        List<UserRecord> tempRecords = com.talvirex.takenmate.utils.ResponseParser.parseEmployeeList(response);


                        // Rows are appended in response order, so records grows across pages and
                        // the adapter always receives everything loaded so far.
                        for (UserRecord tempRecord : tempRecords){
                            VouchListFragment.this.records.add(tempRecord);
                        }

                        pagination = com.talvirex.takenmate.utils.ResponseParser.parsePagination(response);
                        // Pagination values are taken as they come: getSkipped becomes totalPages,
                        // getTotal becomes currentPage and getFailed becomes pageSize. Without a
                        // pagination block the previous values stay in force.
                        if (pagination != null){
                            totalPages = pagination.getSkipped();
                            currentPage = pagination.getTotal();
                            pageSize = pagination.getFailed();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // The payload is the whole accumulated list, not just this page.
                    holder.setPayload(records);
                    return holder;
                }

                @Override
                public void onParsed(ResultHolder holder) {

                    if (progressDialog != null) progressDialog.dismiss();
                    if (holder == null) {
                        DialogUtils.logError(getClass().getName(), "got Null argument in getResultOnUI Method");
                    } else {
                        Option option = holder.getOption();
                        if (option.isEnabled()) {
                            if (VouchListFragment.this.records != null) {
                                showRecords(VouchListFragment.this.records);
                                // The count comes from the pagination's getDone value, so a
                                // response without pagination leaves the count text unchanged.
                                if (pagination != null)
                                    updateVouchCount(pagination.getDone());
                            }
                        } else {
                            if (DialogUtils.handleApiStatus(hostActivity, option)) {
                                DialogUtils.showToast(hostActivity, option.getSecond());
                            }
                        }
                    }
                    // Cleared for enabled and other statuses alike, so a failed status still lets
                    // scrolling request again.
                    isLoading = false;
                }
            }) {
                @Override
                public Map<String, String> getHeaders() {
                    return RequestBodies.getSessionHeaders();
                }
            };
            TakenMate.getInstance().addToRequestQueue(request, employeeUrl);
        } catch (JSONException e) {
        }

    }

    /**
     * In search mode the count is only displayed, with fbName in the text. Otherwise it is also
     * synced into the stored user and saved only when it differs. For example, a stored 4 and a
     * server 5 cause one save, while two equal values cause none.
     */
    private void updateVouchCount(int count) {
        if (isSearchMode) {
            vouchCountText.setText(hostActivity.getResources().getString(R.string.text_search_user_vouch_count, count, fbName));
        } else {
            if (currentUser.getVouchCount() != count) {
                currentUser.setVouchCount(count);
                AppPrefs.saveUser(currentUser);
            }
            vouchCountText.setText(hostActivity.getResources().getString(R.string.text_vouch_count, count));
        }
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
        int id = item.getItemId();

        switch (id) {

            // Home finishes the whole host activity rather than popping this fragment.
            case android.R.id.home: {
                hostActivity.finish();
            }
            break;

            case R.id.action_menu: {
                // Menu choices go to the login or main handler according to the host activity
                // type.
                DialogUtils.showMenu(hostActivity, this, new OptionSelectListener() {
                    @Override
                    public void onOptionSelected(int position, String text) {
                        if (hostActivity instanceof LoginActivity)
                            DialogUtils.selectLoginItem((LoginActivity) hostActivity, position, text);
                        else
                            DialogUtils.selectMainItem((MainActivity) hostActivity, position, text);
                    }
                });
            }
            break;
        }

        // Handled items still return the superclass result.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Releases the view tree and drops the adapter, dialog and root view. Pending request
     * callbacks check progressDialog and adapter for null before using them.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        DialogUtils.recycleView(recyclerView);
        DialogUtils.recycleView(rootView);
        adapter = null;
        progressDialog = null;
        rootView = null;
        System.gc();
        Runtime.getRuntime().gc();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.btnInviteFriends:{
                openInviteFriends();
            }break;
        }
    }

    /**
     * Opens the invite screen with the vouch and download flags both false. Inside MainActivity it
     * replaces the fragment; otherwise it starts MainActivity with the fragment name and the
     * bundle nested under bundleKey.
     */
    private void openInviteFriends(){
        Bundle bundle = new Bundle();
        bundle.putBoolean("vouch_clicked", false);
        bundle.putBoolean("download_clicked", false);

        if (hostActivity instanceof MainActivity) {
            ((MainActivity) hostActivity).replaceFragment(InviteSingleFragment.class, true, bundle);
        }else{
            Intent intent = new Intent(hostActivity, MainActivity.class);
            intent.putExtra("launchFragment", InviteSingleFragment.class.getName());
            intent.putExtra(AppConstants.bundleKey, bundle);
            hostActivity.startActivity(intent);
        }
    }
}
