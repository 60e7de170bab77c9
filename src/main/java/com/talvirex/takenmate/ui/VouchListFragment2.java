/*
 * Shows a paged list of user records for the id passed in as "intent_to_fb_id", fetched from the
 * server page by page as the list scrolls. onCreateView reads the arguments into fbId, searchMode,
 * sponsorMode and the search name, then initViews wires the RecyclerView with an endless-scroll
 * listener and requests the first page. Each loadPage response appends to the shared records list,
 * updates the paging fields, rebuilds the adapter and shows a count. When the signed-in user views
 * their own list, tapping a row either opens a sheet of ShopItem options, whose picks come back
 * through onIndexSelected into toggleVouch, or sends a single toggle through sendVouchRequest.
 * Both paths update the score and subscribed flag of the row at selectedPosition.
 */
package com.talvirex.takenmate.ui;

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
import com.talvirex.takenmate.LoginActivity;
import com.talvirex.takenmate.MainActivity;
import com.talvirex.takenmate.TakenMate;
import com.talvirex.takenmate.adapters.SponsorVouchAdapter;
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
import com.talvirex.takenmate.listeners.IndexCallback;
import com.talvirex.takenmate.listeners.ResponseParser;
import com.talvirex.takenmate.menu.OptionSelectListener;
import com.talvirex.takenmate.modules.ResultHolder;
import com.talvirex.takenmate.modules.TaskCounts;
import com.talvirex.takenmate.modules.Option;
import com.talvirex.takenmate.modules.ShopItem;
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

/**
 * Implements OnClickListener for the invite button and IndexCallback so the sponsor sheet can
 * report which option was tapped.
 */
public class VouchListFragment2 extends ActionBarFragment implements View.OnClickListener, IndexCallback {

    Activity activity;
    /**
     * Shared row list. Every page response appends to it, each new adapter is built over this same
     * list, and adapter positions index straight into it.
     */
    List<UserRecord> records;
    RecyclerView recyclerView;
    TextView vouchCountView;


    View rootView;
    Dialog loadingDialog;

    VouchListAdapter adapter;

    /**
     * Set true by the scroll listener before a page request. It is read back through isLoading so
     * that a second request does not start while one is pending.
     */
    boolean loadingMore;
    boolean sponsorMode;
    int lastItemOffset = 0;
    String fbId;
    User currentUser;
    TextView inviteButton;


    SponsorVouchAdapter vouchSheet;
    Dialog vouchDialog;
    /**
     * Options shown in the sponsor sheet for the row at selectedPosition. Each time the sheet
     * opens this list is replaced with a copy, and toggleVouch indexes into it.
     */
    List<ShopItem> vouches = new ArrayList<>();
    /**
     * Set only in onVouchClicked. Later responses from sendVouchRequest and toggleVouch update the
     * record at this index, so it must still refer to the row that was tapped.
     */
    int selectedPosition=0;

    boolean searchMode=false;
    String searchName="";
    String searchFirstName="";

    /**
     * Paging state. pageSize starts at 50 and currentPage at 1, and both are overwritten from each
     * response's pagination data. A totalPages value of 0 means no pagination has been read yet.
     */
    int pageSize = 50;
    int totalPages = 0;
    int currentPage = 1;
    TaskCounts pageInfo;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Cached here because the rest of the fragment uses it for resources, dialogs and
        // navigation.
        activity = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_vouch_list, container, false);

        configureActionBarDefaults(activity.getResources().getString(R.string.vouch_list_header), R.drawable.action_header_icon, true);

        loadingDialog = DialogUtils.createProgressDialog(activity, "", activity.getResources().getString(R.string.alert_please_wait), false);

        // Only the presence of the search and sponsor keys counts, not their values, so a
        // "intent_search_user" entry set to false still turns on searchMode.
        if (getArguments() != null) {
            fbId = getArguments().getString("intent_to_fb_id");
            // currentUser is loaded only when arguments exist. onVouchClicked and showVouchCount
            // both read it.
            currentUser = AppPrefs.getUser();

            if (getArguments().containsKey("intent_search_user")) {
                searchMode = true;
            }
            if (getArguments().containsKey("intent_is_sponsor")) {
                sponsorMode = true;
            }

            if (getArguments().containsKey("intent_to_fb_name")) {
                searchName = getArguments().getString("intent_to_fb_name");
                // The first space-separated token becomes the first name passed to the adapter, so
                // "Ana Lee" gives "Ana". An empty name splits into one empty token, which leaves
                // searchFirstName empty.
                String[] names = searchName.split(" ");
                if (names.length > 0) {
                    searchFirstName = names[0];
                }
            }

        }
        // The list is wired up only while the fragment is attached. Otherwise the bare layout is
        // returned and no page is requested.
        if (activity != null && isAdded())
            initViews(rootView);

        return rootView;
    }

    private void initViews(View rootView) {
        // Each new view starts with an empty list, which later pages then append to.
        records = new ArrayList<>();

        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView);
        vouchCountView = (TextView) rootView.findViewById(R.id.textVouchCount);
        inviteButton = (TextView) rootView.findViewById(R.id.btnInviteFriends);
        inviteButton.setOnClickListener(this);
        // The layout manager is fixed to vertical scrolling only. The same instance is handed to
        // the endless-scroll listener so that it can read scroll positions.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false) {
            @Override
            public boolean canScrollVertically() {
                return true;
            }

            @Override
            public boolean canScrollHorizontally() {
                return false;
            }
        };



        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.addOnScrollListener(new EndlessLinearScrollListener(linearLayoutManager) {
            @Override
            protected void loadMoreItems() {

                // The page counter is advanced before the request is sent. A failed load that the
                // user cancels must undo this increment, and the cancel handler in loadPage does
                // that.
                loadingMore = true;
                currentPage++;
                loadNextPage();
            }

            @Override
            public boolean isLastPage() {
                // Loading stops when the current page equals the reported total. For example,
                // totalPages 3 and currentPage 3 blocks further loads. Before the first pagination
                // data arrives, totalPages is 0, so this returns false.
                return totalPages > 0 && totalPages == currentPage;
            }

            @Override
            public boolean isLoading() {
                return loadingMore;
            }
        });


        // currentPage is still 1 at this point, so the first request asks for page 1.
        loadFirstPage();

    }



    /**
     * Called from the scroll listener after currentPage has been advanced. An empty or null fbId
     * sends no request, so the list stays empty.
     */
    private void loadNextPage() {
        if (fbId != null && !TextUtils.isEmpty(fbId)) {
            loadPage(fbId, currentPage);
        }
    }

    /**
     * Requests whatever currentPage holds, which is 1 on first setup. It has the same fbId guard
     * as loadNextPage.
     */
    private void loadFirstPage() {
        if (fbId != null && !TextUtils.isEmpty(fbId)) {
            loadPage(fbId, currentPage);
        }
    }

    /**
     * A new adapter is built after every page over the full records list, which resets the view to
     * the top. The scroll step afterwards restores the position.
     */
    private void setupAdapter(List<UserRecord> list) {
        adapter = new VouchListAdapter(activity, list, searchMode, searchFirstName);
        adapter.setListener(new VouchListAdapter.VouchListener() {
            @Override
            public void onVouchClicked(int adapterPosition) {
                // Taps act only when the signed-in user's id equals fbId, that is, on the user's
                // own list. On anyone else's list the tap does nothing.
                if(currentUser.getUserId().equals(fbId)){

                    selectedPosition=adapterPosition;
                    // A record that carries items opens the sheet from a copy of them. A record
                    // with none asks the server instead, sending the user's id and the record's
                    // getCountry value.
                    if(!(records.get(selectedPosition).getItems()==null ||
                            records.get(selectedPosition).getItems().size()==0)) { //vouch list
                        vouches = new ArrayList<>(records.get(selectedPosition).getItems());
                        vouchDialog = DialogUtils.showSponsorDialog(activity, vouchDialog, vouchSheet, vouches,VouchListFragment2.this);
                    }
                    else{
                        sendVouchRequest(currentUser.getUserId(),records.get(selectedPosition).getCountry());
                    }
                }

            }

            @Override
            public void onProfileClicked(int adapterPosition) {
                // Guards against a position left over from a list that has since changed.
                if (adapterPosition < records.size()) {
                    openUserScreen(records.get(adapterPosition));
                }
            }
        });

        recyclerView.setAdapter(adapter);

        // Scrolls to the last row of the previous page. For example, currentPage 2 and pageSize 50
        // give offset 49. On page 1 the offset is -1, so no scroll happens. A list shorter than
        // the offset is also left unscrolled.
        int offset = (currentPage - 1) * pageSize - 1;
        if (pageSize != 0 && offset >= 0 && records.size() > offset) {
            recyclerView.scrollToPosition(offset);
        }
    }




    /**
     * Posts the from and to ids to the toggle endpoint. The reply carries either an Integer, the
     * new count after a toggle, or a List of options to show in the sponsor sheet. onParsed
     * branches on which of the two it gets.
     */
    private void sendVouchRequest(final String fromFb, final String toFb) {
        String url= ApiUrls.toggleVouchMenuUrl;

        // Shows the dialog only if it is not already up, because page loads and toggles share the
        // same dialog.
        if (loadingDialog != null && !loadingDialog.isShowing()) {
            loadingDialog.show();
        }
        try {
            DialogUtils.logDebug("Request API", url);
            DialogUtils.logDebug("Request Data", RequestBodies.buildVouchIdBody(fromFb,toFb).toString());

            ApiRequest jsonObjReq = new ApiRequest(Request.Method.POST,
                    url, RequestBodies.buildVouchIdBody(fromFb,toFb), null, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }

                    // Stops here once detached, because the fragment's getResources needs an
                    // attached context to build the retry dialog.
                    if (!isAdded()) return;
                    DialogUtils.showConfirmDialog(activity, DialogUtils.getErrorMessage(volleyError),
                            getResources().getString(R.string.btn_retry), getResources().getString(R.string.btn_cancel),
                            new ConfirmListener() {
                                @Override
                                public void onConfirm(DialogInterface dialogInterface) {
                                    dialogInterface.dismiss();
                                    // A retry resends the same from and to ids and repeats the
                                    // whole flow.
                                    sendVouchRequest(fromFb,toFb);
                                }

                                @Override
                                public void onCancel(DialogInterface dialogInterface) {
                                    dialogInterface.dismiss();
                                }
                            }).show();
                }
            }, new ResponseParser() {
                @Override
                public ResultHolder parseResponse(JSONObject object) {
                    ResultHolder holder = new ResultHolder();
                    // Both the status and the payload are parsed here. onParsed only reads them
                    // back from the holder.
                    Option option = com.talvirex.takenmate.utils.ResponseParser.parseStatus(object);
                    holder.setOption(option);
                    option.isEnabled();
                    holder.setPayload(com.talvirex.takenmate.utils.ResponseParser.parseVouchMenuOrCount(object));
                    return holder;
                }

                @Override
                public void onParsed(ResultHolder result) {
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }

                    if (result == null) {
                        DialogUtils.logError(getClass().getName(), "got Null argument in getResultOnUI Method");
                        return;
                    }
                    Option option = result.getOption();
                    if (option.isEnabled() && result.getPayload() != null) {

                       // An Integer payload flips the row's subscribed flag and stores the
                       // returned count as its score. For example, a payload of 12 sets the score
                       // to "12".
                       if( result.getPayload() instanceof Integer){//vouch count

                           if (records.get(selectedPosition).isSubscribed()) {
                               records.get(selectedPosition).setSubscribed(false);
                           } else {
                               records.get(selectedPosition).setSubscribed(true);
                           }

                           records.get(selectedPosition).setScore(String.valueOf(result.getPayload()));
                           if (adapter != null)
                               adapter.notifyDataSetChanged();
                       }else if(result.getPayload() instanceof List){ //vouch

                           // A List payload replaces the option list with a copy and opens the
                           // sheet on it. Taps in the sheet come back through onIndexSelected.
                           vouches = new ArrayList<>((List<ShopItem>) result.getPayload());
                           vouchDialog = DialogUtils.showSponsorDialog(activity, vouchDialog, vouchSheet, vouches,VouchListFragment2.this);
                       }

                    } else {
                        // When the status is not enabled, a toast with the status text is shown
                        // only if handleApiStatus returns true.
                        if (DialogUtils.handleApiStatus(activity, option)) {
                            DialogUtils.showToast(activity, option.getSecond());
                        }
                    }
                }

            }) {
                @Override
                public Map<String, String> getHeaders() {
                    // Every request in this fragment sends the session headers from RequestBodies.
                    return RequestBodies.getSessionHeaders();
                }
            };

            TakenMate.getInstance().addToRequestQueue(jsonObjReq, url);
        } catch (JSONException ex) {
        }
    }


    /**
     * Posts the raw data of one sheet option, wrapped in an array, to the multi-toggle endpoint.
     * On success it updates the option selections and the count of the row at selectedPosition,
     * then reshows the sheet.
     */
    private void toggleVouch(final int index){

        String url=ApiUrls.toggleMultiVouchUrl;

        if (loadingDialog != null && !loadingDialog.isShowing()) {
            loadingDialog.show();
        }

        DialogUtils.logDebug("Request API", url);
        DialogUtils.logDebug("Request Data", RequestBodies.wrapInArray(vouches.get(index).getRaw()).toString());

        ApiRequest jsonObjReq = new ApiRequest(Request.Method.POST,
                url, RequestBodies.wrapInArray(vouches.get(index).getRaw()).toString(), null, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
                DialogUtils.showConfirmDialog(activity, DialogUtils.getErrorMessage(volleyError),
                        activity.getResources().getString(R.string.btn_retry), activity.getResources().getString(R.string.btn_cancel),
                        new ConfirmListener() {
                            @Override
                            public void onConfirm(DialogInterface dialogInterface) {
                                dialogInterface.dismiss();
                                // A retry resends the same option index. That index is only
                                // correct if vouches has not been replaced in the meantime.
                                toggleVouch(index);

                            }

                            @Override
                            public void onCancel(DialogInterface dialogInterface) {
                                dialogInterface.dismiss();
                            }
                        }).show();
            }
        }, new ResponseParser() {
            @Override
            public ResultHolder parseResponse(JSONObject object) {
                ResultHolder holder = new ResultHolder();
                Option option = com.talvirex.takenmate.utils.ResponseParser.parseStatus(object);
                holder.setOption(option);
                option.isEnabled();
                holder.setPayload(option);
                return holder;
            }

            @Override
            public void onParsed(ResultHolder result) {
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
                if (result == null) {
                    DialogUtils.logError(getClass().getName(), "got Null argument in getResultOnUI Method");
                    return;
                }
                Option option = result.getOption();
                if (option.isEnabled()) {

                    // Choosing the allType option marks every option selected. The score goes up
                    // once, and only if the row was not already subscribed, so repeating the
                    // choice does not count twice.
                    if (vouches.get(index).getUnit().equals(AppConstants.allType)) {

                        for(int num=0;num<vouches.size();num++) {

                            vouches.get(num).setSelected(true);
                        }
                        if(records.get(selectedPosition).isSubscribed()==false) {
                            // getScore() must hold a decimal integer string, or
                            // Integer.valueOf throws. For example, "7" becomes "8".
                            int vouchCount = Integer.valueOf(records.get(selectedPosition).getScore());
                            vouchCount = vouchCount + 1;
                            records.get(selectedPosition).setScore(String.valueOf(vouchCount));
                            records.get(selectedPosition).setSubscribed(true);
                        }
                    }
                    else if(vouches.get(index).isSelected()){
                        vouches.get(index).setSelected(false);

                        if(vouches.get(index).getUnit().equals(AppConstants.legitUserType)) {
                            int vouchCount = Integer.valueOf(records.get(selectedPosition).getScore());
                            vouchCount = vouchCount - 1;
                            records.get(selectedPosition).setScore(String.valueOf(vouchCount));
                            records.get(selectedPosition).setSubscribed(false);
                        }
                    }
                    else{
                        // An unselected option is selected. For legitUserType a score of "5"
                        // becomes "6" and the row is marked subscribed.
                        vouches.get(index).setSelected(true);

                        if(vouches.get(index).getUnit().equals(AppConstants.legitUserType)) {
                            int vouchCount = Integer.valueOf(records.get(selectedPosition).getScore());
                            vouchCount = vouchCount + 1;
                            records.get(selectedPosition).setScore(String.valueOf(vouchCount));
                            records.get(selectedPosition).setSubscribed(true);
                        }
                    }

                    if(adapter!=null)
                        adapter.notifyDataSetChanged();

                    // The sheet is shown again with the updated selections, and the dialog that
                    // comes back replaces the stored one.
                    vouchDialog = DialogUtils.showSponsorDialog(activity, vouchDialog, vouchSheet, vouches,VouchListFragment2.this);

                } else {
                    if (DialogUtils.handleApiStatus(activity, option)) {
                        DialogUtils.showToast(activity, option.getSecond());
                    }
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                return RequestBodies.getSessionHeaders();
            }
        };

        // The request is tagged with the endpoint URL when it is queued.
        TakenMate.getInstance().addToRequestQueue(jsonObjReq, ApiUrls.toggleMultiVouchUrl);
    }

    /**
     * Chooses a destination screen from the record's flags, checked in order: active, premium,
     * then the relationship status when isShowMeTakenmate is false, and otherwise a profile lookup
     * by the record's getCountry value. Every branch passes the record along with a flag telling
     * the destination not to fetch the profile again.
     */
    private void openUserScreen(UserRecord record) {
        Bundle intentExtras = new Bundle();
        intentExtras.putBoolean("intent_not_to_fetch_profile", true);
        intentExtras.putParcelable(AppConstants.userRecordKey, record);

        if (record!=null && record.isActive()) {
            // Only this branch falls back to starting MainActivity with the fragment name when the
            // host is another activity. The later branches do nothing outside MainActivity.
            if (activity instanceof MainActivity) {
                ((MainActivity) activity).replaceFragment(SingleSearchComplicatedFragment.class, true, intentExtras);
            } else {
                Intent intent = new Intent(activity, MainActivity.class);
                intent.putExtra(AppConstants.bundleKey, intentExtras);
                intent.putExtra("launchFragment", SingleSearchComplicatedFragment.class.getName());
                startActivity(intent);
            }
        } else if (record!=null && record.isPremium()) {
            // A premium record is also stored under the criminal record key for the screen it
            // opens.
            intentExtras.putParcelable(AppConstants.criminalRecordKey, record);
            if (activity instanceof MainActivity) {
                ((MainActivity) activity).replaceFragment(SingleSearchDangerousFragment.class, true, intentExtras);
            }
        } else if (record!=null && record.isActive()) {
            ((LoginActivity) activity).replaceFragment(SingleSearchComplicatedFragment.class, true, intentExtras);
        } else if (record!=null && !record.isShowMeTakenmate()) {
            // Statuses are compared ignoring case against the partnered statuses, so any
            // capitalisation of a matching status opens SingleSearchFragment2.
            if (record.getRelationshipStatus() != null
                    && (record.getRelationshipStatus().toLowerCase().equals(AppConstants.statusMarried.toLowerCase()) ||
                    record.getRelationshipStatus().toLowerCase().equals(AppConstants.statusInRelationship.toLowerCase()) ||
                    record.getRelationshipStatus().toLowerCase().equals(AppConstants.statusEngaged.toLowerCase()) ||
                    record.getRelationshipStatus().toLowerCase().equals(AppConstants.statusCivilPartnership.toLowerCase()) ||
                    record.getRelationshipStatus().toLowerCase().equals(AppConstants.statusDomesticPartnership.toLowerCase()) ||
                    record.getRelationshipStatus().toLowerCase().equals(AppConstants.statusOpenRelationship.toLowerCase()))) {

                if (activity instanceof MainActivity) {
                    ((MainActivity) activity).replaceFragment(SingleSearchFragment2.class, true, intentExtras);
                }
            } else if (record.getRelationshipStatus() != null &&
                    (TextUtils.isEmpty(record.getRelationshipStatus()) ||
                            record.getRelationshipStatus().toLowerCase().equals(AppConstants.statusSingle.toLowerCase()))) {

                if (activity instanceof MainActivity) {
                    ((MainActivity) activity).replaceFragment(SingleSearchFragment.class, true, intentExtras);
                }
            } else {

                if (activity instanceof MainActivity) {
                    ((MainActivity) activity).replaceFragment(SingleSearchComplicatedFragment.class, true, intentExtras);
                }
            }
        } else if(record!=null) {
            // With no id to look up, only a toast is shown.
            if (record.getCountry() == null || TextUtils.isEmpty(record.getCountry())) {
                DialogUtils.showToast(activity, activity.getResources().getString(R.string.msg_cant_find));
            } else {
                // Opens ProfilePagerFragment with the same argument keys this fragment reads in
                // onCreateView, keyed by the record's getCountry value.
                intentExtras.putString("intent_to_fb_id", record.getCountry());
                if (activity instanceof MainActivity) {
                    intentExtras.putBoolean("intent_search_user", true);
                    ((MainActivity) activity).replaceFragment(ProfilePagerFragment.class, true, intentExtras);
                }
            }
        }
    }

    /**
     * Requests one page for the given id. sponsorMode picks the sponsor endpoint. The body carries
     * the id, the current pageSize and the page number.
     */
    private void loadPage(String fbId, final int pageNumber) {
        String url = ApiUrls.getAllVouchV2Url;

        if (sponsorMode) {
            url = ApiUrls.getAllSponsorVouchV2Url;
        }

        if (loadingDialog != null && !loadingDialog.isShowing()) {
            loadingDialog.show();
        }
        try {
            DialogUtils.logDebug("Request API", url);
            DialogUtils.logDebug("Request Data", RequestBodies.buildVouchPaginatedBody(fbId, pageSize, pageNumber).toString());

            ApiRequest jsonObjReq = new ApiRequest(Request.Method.POST,
                    url, RequestBodies.buildVouchPaginatedBody(fbId, pageSize, pageNumber), null, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                    DialogUtils.showRetryDialog(activity, DialogUtils.getErrorMessage(volleyError),
                            activity.getResources().getString(R.string.btn_retry), activity.getResources().getString(R.string.btn_cancel),
                            new ConfirmListener() {
                                @Override
                                public void onConfirm(DialogInterface dialogInterface) {
                                    dialogInterface.dismiss();
                                    // A retry reads the fbId field, not the parameter, and
                                    // requests the same page number as before.
                                    if (VouchListFragment2.this.fbId != null && !TextUtils.isEmpty(VouchListFragment2.this.fbId)) {
                                        loadPage(VouchListFragment2.this.fbId, pageNumber);
                                    }
                                }

                                @Override
                                public void onCancel(DialogInterface dialogInterface) {
                                    dialogInterface.dismiss();
                                    // Cancelling after a scroll-triggered load undoes the page
                                    // increment. For example, if page 3 fails and is cancelled,
                                    // currentPage goes back to 2 and the next scroll asks for page
                                    // 3 again.
                                    if (loadingMore) {
                                        loadingMore = false;
                                        currentPage--;
                                    }
                                }
                            }).show();
                }
            }, new ResponseParser() {
                @Override
                public ResultHolder parseResponse(JSONObject object) {
                    ResultHolder holder = new ResultHolder();
                    holder.setOption(com.talvirex.takenmate.utils.ResponseParser.parseStatus(object));

                    try {
                        // Rows are appended to the shared list here, before onParsed checks the
                        // status.
                        List<UserRecord> recordList = com.talvirex.takenmate.utils.ResponseParser.parseEmployeeList(object);
                        for (UserRecord record : recordList) {
                            records.add(record);
                        }
                        // The server's pagination replaces the local values: getSkipped becomes
                        // totalPages, getTotal becomes currentPage and getFailed becomes pageSize.
                        // The next request and isLastPage then use these values.
                        pageInfo = com.talvirex.takenmate.utils.ResponseParser.parsePagination(object);
                        if (pageInfo != null) {
                            totalPages = pageInfo.getSkipped();
                            currentPage = pageInfo.getTotal();
                            pageSize = pageInfo.getFailed();
                        }
                    } catch (JSONException ex) {
                        ex.printStackTrace();
                    }

                    // The payload is the whole shared list, not only the rows from this page.
                    holder.setPayload(records);
                    return holder;
                }

                @Override
                public void onParsed(ResultHolder result) {
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }

                    if (result == null) {
                        DialogUtils.logError(getClass().getName(), "got Null argument in getResultOnUI Method");
                    } else {
                        Option option = result.getOption();
                        if (option.isEnabled()) {
                            if (records != null) {
                                // The adapter is rebuilt over every row loaded so far. The count
                                // shown comes from getDone in the latest pagination data.
                                setupAdapter(records);
                                if (pageInfo != null) {
                                    showVouchCount(pageInfo.getDone());
                                }
                            }
                        } else {
                            if (DialogUtils.handleApiStatus(activity, option)) {
                                DialogUtils.showToast(activity, option.getSecond());
                            }
                        }
                    }

                    // Apart from a cancelled retry, this is where loadingMore is cleared. It runs
                    // after any parsed response, whether it succeeded or not. It does not run in
                    // onErrorResponse, so after a network error further scroll loads stay blocked
                    // until a retried request is parsed or the retry is cancelled.
                    loadingMore = false;
                }
            }) {

                @Override
                public Map<String, String> getHeaders() {
                    return RequestBodies.getSessionHeaders();
                }
            };

            TakenMate.getInstance().addToRequestQueue(jsonObjReq, url);


        } catch (JSONException ex) {
        }
    }



    /**
     * In searchMode the count is shown together with the searched name. Otherwise the count
     * belongs to the current user and is saved to prefs only when it changed, for example a stored
     * 4 is replaced by a server value of 6.
     */
    private void showVouchCount(int totalPersons) {

        if (searchMode) {
            vouchCountView.setText(activity.getResources().getString(R.string.text_search_user_vouch_count, totalPersons, searchName));
        } else {

            if (currentUser.getVouchCount() != totalPersons) {
                currentUser.setVouchCount(totalPersons);
                AppPrefs.saveUser(currentUser);
            }

            vouchCountView.setText(activity.getResources().getString(R.string.text_vouch_count, totalPersons));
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
        switch (item.getItemId()) {
            case android.R.id.home:
                // Home closes the whole host activity, not just this fragment.
                activity.finish();
                break;
            case R.id.action_menu:
                DialogUtils.showMenu(activity, this, new OptionSelectListener() {
                    @Override
                    public void onOptionSelected(int code, String text) {
                        // The menu handler is chosen by host type. Any host that is not a
                        // LoginActivity is cast to MainActivity.
                        if (activity instanceof LoginActivity) {
                            DialogUtils.selectLoginItem((LoginActivity) activity, code, text);
                        } else {
                            DialogUtils.selectMainItem((MainActivity) activity, code, text);
                        }
                    }
                });
                break;
        }

        // The parent's result is returned even when this method handled the item.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the view hierarchy and drops the references to it. A response that arrives
        // after this finds loadingDialog null and skips the dismiss.
        DialogUtils.recycleView(recyclerView);
        DialogUtils.recycleView(rootView);
        adapter = null;
        loadingDialog = null;
        rootView = null;
        System.gc();
        Runtime.getRuntime().gc();
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btnInviteFriends) {
            inviteFriends();

        }
    }

    /**
     * Opens the invite screen with both click flags set to false, either in place inside
     * MainActivity or by starting MainActivity with the fragment name.
     */
    private void inviteFriends() {
        Bundle intentExtras = new Bundle();
        intentExtras.putBoolean("vouch_clicked", false);
        intentExtras.putBoolean("download_clicked", false);

        if (activity instanceof MainActivity) {
            ((MainActivity) activity).replaceFragment(InviteSingleFragment.class, true, intentExtras);
        } else {
            Intent intent = new Intent(activity, MainActivity.class);
            intent.putExtra("launchFragment", InviteSingleFragment.class.getName());
            intent.putExtra(AppConstants.bundleKey, intentExtras);
            activity.startActivity(intent);
        }
    }



    /**
     * Called by the sponsor sheet with the position of the tapped option in vouches, which is then
     * toggled on the server.
     */
    @Override
    public void onIndexSelected(int selectedIndex) {
        toggleVouch(selectedIndex);
    }
}
