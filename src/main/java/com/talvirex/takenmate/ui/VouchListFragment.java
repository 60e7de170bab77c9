/*
 * Shows a paged, scrollable list of vouch records for the user whose id arrives in the fragment
 * arguments, and lets the signed-in user toggle vouches when the list is their own. setupViews
 * attaches an endless-scroll listener whose loadMoreItems bumps currentPage and calls
 * requestVouchList. Each parsed response appends into the shared vouchRecords list and overwrites
 * the paging fields, then the UI callback rebuilds the adapter and the count text. The loading
 * flag is raised before each extra page request and cleared after the response or a cancelled
 * retry, so the listener does not start overlapping requests. Tapping a row either toggles a vouch
 * through requestVouchToggle or opens a profile screen chosen by openProfile.
 */
package com.talvirex.takenmate.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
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
import com.talvirex.takenmate.LoginActivity;
import com.talvirex.takenmate.MainActivity;
import com.talvirex.takenmate.TakenMate;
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

    Activity hostActivity;
    TextView vouchCountView;
    RecyclerView recyclerView;
    User currentUser;
    String fbId;
    VouchListAdapter vouchListAdapter;
    Dialog progressDialog;
    View rootView;
    /**
     * Index into vouchRecords of the row last tapped for a vouch toggle. The toggle's parser, its
     * UI callback and its retry all read this index, so it must still point at that row when the
     * response arrives.
     */
    int selectedPosition = 0;
    boolean searchMode = false;
    String searchUserName = "";
    String fbName = "";
    boolean sponsorMode;
    TextView inviteButton;

    int pendingCount = 0;

    /**
     * True while a next-page request is in flight; the scroll listener reads it through isLoading
     * and starts no further request while it is set.
     */
    boolean loading;
    /**
     * Sent as the page size in each list request, and replaced by the server's pagination value
     * after every parsed response.
     */
    int pageSize = 50;
    /**
     * Zero means the server has not yet reported a page total, which keeps isLastPage false.
     */
    int totalPages = 0;
    /**
     * One-based page number. The scroll listener increments it before requesting, and each parsed
     * response overwrites it from the pagination data.
     */
    int currentPage = 1;
    /**
     * Last pagination object parsed; it also supplies the vouch count shown in the header.
     */
    TaskCounts paging;
    /**
     * Accumulates the records of every loaded page in arrival order, so adapter row positions are
     * indexes into this list.
     */
    List<UserRecord> vouchRecords;

    /*--------------- LIFECYCLE EVENTS START --------------------*/

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Captured here so onCreateView and every later callback use the same activity reference.
        hostActivity = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, final Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_vouch_list, container, false);
        configureActionBarDefaults(hostActivity.getResources().getString(R.string.vouch_list_header), R.drawable
                .action_header_icon, true);
        // One progress dialog per view, shared by the list and toggle requests; each request shows
        // it only when it is not already showing.
        progressDialog = DialogUtils.createProgressDialog(hostActivity, "", hostActivity.getResources().getString(R
                .string.alert_please_wait), false);
        // Without arguments fbId stays null, so no request is sent and the list stays empty.
        if (getArguments() != null) {
            fbId = getArguments().getString("intent_to_fb_id");
            currentUser = AppPrefs.getUser();
            // searchMode and sponsorMode are switched on by the mere presence of their argument
            // keys; the values under those keys are not read.
            if (getArguments().containsKey("intent_search_user")) searchMode = true;
            if (getArguments().containsKey("intent_is_sponsor")) sponsorMode = true;
            // The same argument feeds both the adapter's name and the search-mode count text.
            if (getArguments().containsKey("intent_to_fb_name")) {
                searchUserName = getArguments().getString("intent_to_fb_name");
                fbName = getArguments().getString("intent_to_fb_name");
            }
        }
        // setupViews starts the first request, so it runs only while the fragment is attached to
        // an activity.
        if (hostActivity != null && isAdded()) {
            setupViews(rootView);
        }
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Re-reads the stored user each time the fragment starts, so vouch state saved elsewhere
        // is picked up before the next tap.
        refreshCurrentUser();
    }


    private void setupViews(View rootView) {
        // A fresh list for each view creation; records from an earlier view are dropped, and
        // paging resumes from whatever currentPage holds.
        vouchRecords = new ArrayList<>();
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView);
        vouchCountView = (TextView) rootView.findViewById(R.id.textVouchCount);
        inviteButton = (TextView) rootView.findViewById(R.id.btnInviteFriends);

        inviteButton.setOnClickListener(this);

        // Vertical-only layout manager; horizontal scrolling is disabled outright.
        final LinearLayoutManager linearLayoutManager = new LinearLayoutManager(hostActivity, LinearLayoutManager
                .VERTICAL, false) {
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
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.addOnScrollListener(new EndlessLinearScrollListener(linearLayoutManager) {
            @Override
            protected void loadMoreItems() {
                // loading is raised before the request, so further scroll events are ignored until
                // onParsed or a cancelled retry clears it.
                VouchListFragment.this.loading = true;
                VouchListFragment.this.currentPage++;
                loadNextPage();
            }

            @Override
            public boolean isLastPage() {
                // Example: once a response reports 3 pages and sets currentPage to 3, this returns
                // true and no more pages are requested; while totalPages is 0 it stays false.
                return VouchListFragment.this.totalPages > 0
                        && VouchListFragment.this.totalPages == VouchListFragment.this.currentPage;
            }

            @Override
            public boolean isLoading() {
                return VouchListFragment.this.loading;
            }
        });

        // The first load asks for currentPage, which is 1 on a new fragment.
        reloadPage();
    }

    private void loadNextPage() {
        // An empty or null fbId skips the request, so no dialog is shown.
        if (fbId != null && !TextUtils.isEmpty(fbId)) {
            requestVouchList(fbId, currentPage);
        }
    }

    private void reloadPage() {
        if (fbId != null && !TextUtils.isEmpty(fbId)) {
            requestVouchList(fbId, currentPage);
        }
    }

    private void showVouchList(final List<UserRecord> records) {

        // A new adapter is built over the whole accumulated list for every page, which resets the
        // scroll position; the scrollToPosition below restores it.
        vouchListAdapter = new VouchListAdapter(hostActivity, records, searchMode, fbName);
        vouchListAdapter.setListener(new VouchListAdapter.VouchListener() {
            @Override
            public void onVouchClicked(int position) {
                // selectedPosition is stored before the request because both response handlers
                // read the row back by that index.
                if (currentUser.getUserId().equals(fbId)) { // this will be true only
                    // when page opened from
                    // our own profile
                    selectedPosition = position;
                    // The record's getCountry() value is what is sent as the friend id in the
                    // toggle body.
                    requestVouchToggle(fbId, vouchRecords.get(position).getCountry());
                }
            }

            @Override
            public void onProfileClicked(int position) {
                // Positions outside vouchRecords are ignored, so a tap never indexes past the
                // list.
                if (position < vouchRecords.size()) {
                    openProfile(vouchRecords.get(position));
                }
            }
        });
        recyclerView.setAdapter(vouchListAdapter);

        // following command is to ensure that recycler view always stays where
        // it was before appending new data
        // so essentially the scroll behaviour is unaffected due to newly
        // addition of data.
        // Also ensuring that it doesn't crash when size is zero.
        int position = (currentPage - 1) * pageSize - 1;
        // Example: with pageSize 50 and currentPage 2, position is 49, the last row of page one,
        // and the list scrolls there once it holds at least 50 rows. On page 1 the position is -1,
        // so no scroll happens.
        if (pageSize != 0 && position >= 0 && vouchRecords.size() > position)
            recyclerView.scrollToPosition(position);
    }

    /**
     * Picks the screen for a tapped record by checking, in order: active, premium, hidden from
     * takenmate (by relationship status), and finally the record's own profile. The host must be a
     * MainActivity or a LoginActivity, because every other host is cast to LoginActivity.
     */
    private void openProfile(UserRecord userRecord) {
        Bundle bundle = new Bundle();
        // Tells the target screen to use the passed record rather than fetch the profile again.
        bundle.putBoolean("intent_not_to_fetch_profile", true);
        bundle.putParcelable(AppConstants.userRecordKey, userRecord);

        if (userRecord != null && userRecord.isActive()) {
            if (hostActivity instanceof MainActivity) {
                ((MainActivity) hostActivity).replaceFragment(SingleSearchComplicatedFragment.class,
                        true, bundle);
            } else {
                ((LoginActivity) hostActivity).replaceFragment(SingleSearchComplicatedFragment.class,
                        true, bundle);
            }
        } else if (userRecord != null && userRecord.isPremium()) {
            // The dangerous-profile screen also receives the same record under the criminal record
            // key.
            bundle.putParcelable(AppConstants.criminalRecordKey, userRecord);
            if (hostActivity instanceof MainActivity) {
                ((MainActivity) hostActivity).replaceFragment(SingleSearchDangerousFragment.class,
                        true, bundle);
            } else {
                ((LoginActivity) hostActivity)
                        .replaceFragment(SingleSearchDangerousFragment.class, true, bundle);
            }
        } else if (userRecord != null && userRecord.isActive()) {
            if (hostActivity instanceof MainActivity) {
                ((MainActivity) hostActivity).replaceFragment(SingleSearchComplicatedFragment.class,
                        true, bundle);
            } else {
                ((LoginActivity) hostActivity).replaceFragment(SingleSearchComplicatedFragment.class,
                        true, bundle);
            }
        } else if (userRecord != null && !userRecord.isShowMeTakenmate()) {
            // Case-insensitive match against six relationship statuses; any one of them opens
            // SingleSearchFragment2.
            if (userRecord.getRelationshipStatus() != null
                    && (userRecord.getRelationshipStatus().toLowerCase()
                    .equals(AppConstants.statusMarried.toLowerCase())
                    || userRecord.getRelationshipStatus().toLowerCase()
                    .equals(AppConstants.statusInRelationship.toLowerCase())
                    || userRecord.getRelationshipStatus().toLowerCase()
                    .equals(AppConstants.statusEngaged.toLowerCase())
                    || userRecord.getRelationshipStatus().toLowerCase()
                    .equals(AppConstants.statusCivilPartnership.toLowerCase()) || userRecord
                    .getRelationshipStatus().toLowerCase()
                    .equals(AppConstants.statusDomesticPartnership.toLowerCase()) || userRecord
                    .getRelationshipStatus().toLowerCase()
                    .equals(AppConstants.statusOpenRelationship.toLowerCase()))) { // user is in a relationship
                if (hostActivity instanceof MainActivity) {
                    ((MainActivity) hostActivity).replaceFragment(SingleSearchFragment2.class, true, bundle);
                } else {
                    ((LoginActivity) hostActivity).replaceFragment(SingleSearchFragment2.class, true, bundle);
                }
            } else if (userRecord.getRelationshipStatus() != null
                    && (TextUtils.isEmpty(userRecord.getRelationshipStatus()) || userRecord.getRelationshipStatus()
                    .toLowerCase().equals(AppConstants.statusSingle.toLowerCase()))) { // user is single
                // Reached for an empty status, or for one equal to the single status ignoring
                // case.
                if (hostActivity instanceof MainActivity) {
                    ((MainActivity) hostActivity).replaceFragment(SingleSearchFragment.class, true, bundle);
                } else {
                    ((LoginActivity) hostActivity).replaceFragment(SingleSearchFragment.class, true, bundle);
                }
            } else {
                // Any other status, including null, opens the complicated screen.
                if (hostActivity instanceof MainActivity) {
                    ((MainActivity) hostActivity).replaceFragment(SingleSearchComplicatedFragment.class,
                            true, bundle);
                } else {
                    ((LoginActivity) hostActivity).replaceFragment(SingleSearchComplicatedFragment.class,
                            true, bundle);
                }
            }
        } else if (userRecord != null) {

            // Without a getCountry() value there is no id to open a profile with, so only a toast
            // is shown.
            if (userRecord.getCountry() == null
                    || TextUtils.isEmpty(userRecord.getCountry())) {
                DialogUtils.showToast((Context) hostActivity, hostActivity.getResources().getString(R.string.msg_cant_find));
            } else {
                bundle.putString("intent_to_fb_id", userRecord.getCountry());
                if (hostActivity instanceof MainActivity) {
                    // Inside MainActivity the profile screen replaces this fragment in place, with
                    // search mode set.
                    bundle.putBoolean("intent_search_user", true);
                    ((MainActivity) hostActivity).replaceFragment(ProfilePagerFragment.class, true, bundle);
                } else {
                    // From a LoginActivity host, a MainActivity is started, with the same profile
                    // target passed as intent extras instead of a bundle.
                    Intent profileIntent = new Intent(hostActivity, MainActivity.class);
                    profileIntent.putExtra("launchFragment", ProfilePagerFragment
                            .class.getName());
                    profileIntent.putExtra("intent_not_to_fetch_profile", true);
                    profileIntent.putExtra("intent_search_user", true);
                    profileIntent.putExtra("intent_to_fb_id", userRecord.getCountry());
                    startActivity(profileIntent);
                }
            }
        }
    }

    /*--------------------- API CALLS START --------------------*/

    /** Toggles the vouch for the selected record. */
    private void requestVouchToggle(final String myFbId, final String friendId) {
        // Shown only if not already up, so a toggle started while a page is loading reuses the
        // same dialog.
        if (progressDialog != null && !progressDialog.isShowing()) {
            progressDialog.show();
        }
        try {
            DialogUtils.logDebug("Request API", ApiUrls.toggleVouchUrl);
            DialogUtils.logDebug("Request Data", RequestBodies.buildVouchIdBody(myFbId, friendId).toString());
            // POSTs the owner's id and the friend id; the anonymous subclass below adds the
            // session headers to this request.
            ApiRequest apiRequest = new ApiRequest(Request.Method.POST, ApiUrls.toggleVouchUrl, RequestBodies.buildVouchIdBody(myFbId, friendId), null,
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // Null-checked because onDestroyView clears progressDialog, and a
                            // response can arrive after that.
                            if (progressDialog != null) progressDialog.dismiss();
                            DialogUtils.showConfirmDialog(hostActivity, DialogUtils.getErrorMessage(error),
                                    hostActivity.getResources().getString(R.string.btn_retry),
                                    hostActivity.getResources().getString(R.string.btn_cancel), new ConfirmListener() {
                                        @Override
                                        public void onConfirm(DialogInterface dialogInterface) {
                                            dialogInterface.dismiss();
                                            // The retry reads the friend id again from the row at
                                            // selectedPosition, and sends the fragment's fbId.
                                            requestVouchToggle(fbId, vouchRecords.get(selectedPosition).getCountry());
                                        }

                                        @Override
                                        public void onCancel(DialogInterface dialogInterface) {
                                            dialogInterface.dismiss();
                                        }
                                    }).show();
                        }
                    },
                    new ResponseParser() {
                        @Override
                        public ResultHolder parseResponse(JSONObject response) throws JSONException {
                            ResultHolder result = new ResultHolder();
                            Option option = com.talvirex.takenmate.utils.ResponseParser.parseStatus(response);
                            result.setOption(option);
                            // The server's count is copied to the cached user only when the
                            // toggled row is the page owner's own record; the saveUser call in
                            // onParsed stores it.
                            if (option.isEnabled()) {
                                if (fbId.equals(vouchRecords.get(selectedPosition).getCountry())) {
                                    int vouchCount = com.talvirex.takenmate.utils.ResponseParser.getCount(response);
                                    currentUser.setVouchCount(vouchCount);
                                }
                            }
                            // Option and payload hold the same status object; onParsed reads only
                            // the option.
                            result.setPayload(option);
                            return result;
                        }

                        @Override
                        public void onParsed(ResultHolder result) {
                            if (progressDialog != null) progressDialog.dismiss();
                            if (result == null) {
                                DialogUtils.logWarn(getClass().getName(), "got Null argument in getResultOnUI " + "Method");
                                return;
                            }
                            Option option = result.getOption();
                            // Success flips the row's subscribed flag locally instead of reloading
                            // the page. Example: a row showing subscribed becomes unsubscribed,
                            // and the adapter redraws.
                            if (option.isEnabled()) {
                                if (vouchRecords.get(selectedPosition).isSubscribed()) {
                                    vouchRecords.get(selectedPosition).setSubscribed(false);
                                } else {
                                    vouchRecords.get(selectedPosition).setSubscribed(true);
                                }
                                if (vouchListAdapter != null) {
                                    vouchListAdapter.notifyDataSetChanged();
                                }
                                // When the row is the owner's own record, the cached user's
                                // vouched flag is flipped too and the user is saved, so
                                // refreshCurrentUser reads the new state later.
                                if (fbId.equals(vouchRecords.get(selectedPosition).getCountry())) {
                                    if (currentUser.isVouched()) {
                                        currentUser.setVouched(false);
                                    } else {
                                        currentUser.setVouched(true);
                                    }
                                    AppPrefs.saveUser(currentUser);

                                }
                                // This shared static is set to 1 after every successful toggle,
                                // whichever row was toggled.
                                AppConstants.contactSyncTimestamp = 1L;
                            } else if (DialogUtils.handleApiStatus(hostActivity, option)) {
                                // A toast with the option's second value appears only when
                                // handleApiStatus returns true.
                                DialogUtils.showToast((Context) hostActivity, option.getSecond());
                            }
                        }
                    }) {
                @Override
                public Map<String, String> getHeaders() {
                    // Every request from this screen carries the session headers built by
                    // RequestBodies.
                    Map<String, String> headers = RequestBodies.getSessionHeaders();
                    return headers;
                }
            };
            TakenMate.getInstance().addToRequestQueue(apiRequest, ApiUrls.toggleVouchUrl);
        } catch (JSONException jsonException) {
        }
    }

    /** Requests one page of the vouch list. */

    private void requestVouchList(final String fbId, final int currentPage) {

        String tempUrl = ApiUrls.getAllVouchV2Url;
        // Sponsor mode reads a different list endpoint with the same paginated body.
        if (sponsorMode) {
            tempUrl = ApiUrls.getAllSponsorVouchV2Url;
        }
        if (progressDialog != null && !progressDialog.isShowing()) progressDialog.show();
        final String url = tempUrl;
        try {
            DialogUtils.logDebug("Request API", url);
            // The body uses the page number passed to this call, not the field, so a retry asks
            // for the same page as the failed request.
            DialogUtils.logDebug("Request Data", RequestBodies.buildVouchPaginatedBody(fbId,pageSize, currentPage).toString());
            ApiRequest apiRequest = new ApiRequest(Request.Method.POST, url, RequestBodies.buildVouchPaginatedBody(fbId,pageSize, currentPage), null,
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            if (progressDialog != null) progressDialog.dismiss();
                            DialogUtils.showRetryDialog(hostActivity, DialogUtils.getErrorMessage(error), hostActivity.getResources().getString(R.string.btn_retry),
                                    hostActivity.getResources().getString(R.string.btn_cancel), new ConfirmListener() {
                                        @Override
                                        public void onConfirm(DialogInterface dialogInterface) {
                                            dialogInterface.dismiss();
                                            // The retry uses the fragment's fbId field and the
                                            // page number captured by the failed call.
                                            if (VouchListFragment.this.fbId != null && !TextUtils.isEmpty
                                                    (VouchListFragment.this.fbId)) {
                                                requestVouchList(VouchListFragment.this.fbId, currentPage);
                                            }
                                        }

                                        @Override
                                        public void onCancel(DialogInterface dialogInterface) {
                                            dialogInterface.dismiss();
                                            // Cancel rolls the page counter back, so the next
                                            // scroll asks for the same page again. Example: after
                                            // a failed page 3 request, currentPage goes back to 2
                                            // only if it still holds 3; a failed page 1 is left
                                            // alone.
                                            if (currentPage > 1 && VouchListFragment.this.currentPage == currentPage) VouchListFragment.this.currentPage = currentPage - 1;
                                            // Clearing loading lets the scroll listener try again.
                                            loading = false;
                                        }
                                    }).show();
                        }
                    },
                    new ResponseParser() {
                        @Override
                        public ResultHolder parseResponse(JSONObject response) {
                            ResultHolder result = new ResultHolder();
                            Option option = com.talvirex.takenmate.utils.ResponseParser.parseStatus(response);
                            result.setOption(option);
                            try {
                                // Parsed records are appended whatever the response status is;
                                // onParsed redraws only when the status is enabled.
                                List<UserRecord> vouches = com.talvirex.takenmate.utils.ResponseParser.parseEmployeeList(response);
                                for (UserRecord userRecord : vouches) {
                                    vouchRecords.add(userRecord);
                                }
                                // Server pagination overrides the local counters: getSkipped
                                // becomes totalPages, getTotal becomes currentPage and getFailed
                                // becomes pageSize. A JSONException is only printed: records
                                // appended before it stay, and the counters keep their old values
                                // if pagination was not reached.
                                paging = com.talvirex.takenmate.utils.ResponseParser.parsePagination(response);
                                if (paging != null) {
                                    totalPages = paging.getSkipped();
                                    VouchListFragment.this.currentPage = paging.getTotal();
                                    pageSize = paging.getFailed();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            // The payload is the shared list itself, and onParsed reads that field
                            // directly rather than reading it from the result.
                            result.setPayload(vouchRecords);
                            return result;
                        }

                        @Override
                        public void onParsed(ResultHolder result) {
                            if (progressDialog != null) progressDialog.dismiss();

                            if (result == null) {
                                DialogUtils.logWarn(getClass().getName(), "got Null argument in getResultOnUI Method");
                            } else {
                                Option option = result.getOption();
                                // On success the whole accumulated list is shown again, and
                                // getDone from the pagination drives the count text.
                                if (option.isEnabled()) {
                                    if (vouchRecords != null) {
                                        showVouchList(vouchRecords);
                                        if (paging != null) {
                                            updateVouchCount(paging.getDone());
                                        }
                                    }
                                } else if (DialogUtils.handleApiStatus(hostActivity, option)) {
                                    DialogUtils.showToast((Context) hostActivity, option.getSecond());
                                }
                            }
                            // Cleared on every outcome that reaches here, including a null result
                            // or a failed status.
                            loading = false;
                        }
                    }) {
                @Override
                public Map<String, String> getHeaders() {
                    Map<String, String> headers = RequestBodies.getSessionHeaders();
                    return headers;
                }
            };
            TakenMate.getInstance().addToRequestQueue(apiRequest, url);
        } catch (JSONException jsonException) {
        }
    }

    /*---------------------- API CALLS END ---------------------*/

    private void updateVouchCount(int vouchSize) {
        // Search mode shows the searched user's count and name without touching the cached user.
        if (searchMode) {
            vouchCountView.setText(hostActivity.getResources().getString(R.string
                    .text_search_user_vouch_count, vouchSize, searchUserName));
        } else {
            // On the signed-in user's own list, the stored user is saved only when the count
            // actually changed.
            if (currentUser.getVouchCount() != vouchSize) {
                currentUser.setVouchCount(vouchSize);
                AppPrefs.saveUser(currentUser);
            }
            vouchCountView.setText(hostActivity.getResources().getString(R.string.text_vouch_count, vouchSize));
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        menuInflater.inflate(R.menu.menu_main, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_menu:
                // Menu choices are routed by host type; any host that is not a LoginActivity is
                // cast to MainActivity.
                DialogUtils.showMenu(hostActivity, this, new OptionSelectListener() {
                    @Override
                    public void onOptionSelected(int position, String menuText) {
                        if (hostActivity instanceof LoginActivity) {
                            DialogUtils.selectLoginItem((LoginActivity) hostActivity, position, menuText);
                        } else {
                            DialogUtils.selectMainItem((MainActivity) hostActivity, position, menuText);
                        }
                    }
                });
                break;
            case android.R.id.home:
                // Home finishes the whole host activity rather than popping this fragment.
                hostActivity.finish();
                break;

        }
        // The superclass result is returned for every item, including the two handled above.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The adapter, dialog and root view references are dropped here, while pending requests
        // may still call back afterwards.
        DialogUtils.recycleView(recyclerView);
        DialogUtils.recycleView(rootView);
        vouchListAdapter = null;
        progressDialog = null;
        rootView = null;
        System.gc();
        Runtime.getRuntime().gc();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnInviteFriends:
                openInviteScreen();
                break;
        }
    }

    private void openInviteScreen() {
        Bundle bundle = new Bundle();
        bundle.putBoolean("vouch_clicked", false);
        bundle.putBoolean("download_clicked", false);
        if (hostActivity instanceof MainActivity) {
            ((MainActivity) hostActivity).replaceFragment(InviteSingleFragment.class, true, bundle);
        } else {
            // Outside MainActivity, the invite screen is opened by starting MainActivity with the
            // fragment class name and the bundle nested under bundleKey.
            Intent proIntent = new Intent(hostActivity, MainActivity.class);
            proIntent.putExtra("launchFragment", InviteSingleFragment.class
                    .getName());
            proIntent.putExtra(AppConstants.bundleKey, bundle);
            hostActivity.startActivity(proIntent);
        }
    }

    private void refreshCurrentUser() {
        currentUser = AppPrefs.getUser();
        // A missing user or a blank id sends a LoginActivity host to its login fragment; in any
        // other host nothing happens here, and currentUser may stay null.
        if (currentUser == null || currentUser.getUserId() == null || currentUser.getUserId().trim().length() ==
                0) {
            //redirect to login screen
            if (hostActivity instanceof LoginActivity) {
                ((LoginActivity) hostActivity).openLoginFragment();
            }
        }
    }
}
