package com.talvirex.takenmate.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.talvirex.takenmate.BaseActivity;
import com.talvirex.takenmate.TakenMate;
import com.talvirex.takenmate.adapters.TopDownloadAdapter;
import com.talvirex.takenmate.constants.ApiUrls;
import com.talvirex.takenmate.listeners.ConfirmListener;
import com.talvirex.takenmate.listeners.ItemClickListener;
import com.talvirex.takenmate.listeners.ResponseParser;
import com.talvirex.takenmate.modules.Option;
import com.talvirex.takenmate.modules.ResultHolder;
import com.talvirex.takenmate.modules.TimedEntryList;
import com.talvirex.takenmate.modules.TimestampedItem;
import com.talvirex.takenmate.profile.ProfilePagerFragment;
import com.talvirex.takenmate.utils.ApiRequest;
import com.talvirex.takenmate.utils.DialogUtils;
import com.talvirex.takenmate.utils.RequestBodies;
import com.takenmatellc.takenmate.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The users who signed up with the promo code of "intent_to_fb_id" ("intent_to_fb_name"). A row
 * opens that user's profile.
 */
public class PromoterListFragment extends MenuScreenFragment {

    Activity activity;
    View rootView;
    RecyclerView recyclerView;
    TextView emptyText;
    Dialog progressDialog;
    String promoterId;
    String promoterName = "";
    List<TimestampedItem> users;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = getActivity();
        if (getArguments() != null) {
            promoterId = getArguments().getString("intent_to_fb_id");
            if (getArguments().getString("intent_to_fb_name") != null) {
                promoterName = getArguments().getString("intent_to_fb_name");
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_promo_code_users, container, false);
        configureActionBarDefaults(getResources().getString(R.string.screen_promo_code_users, promoterName), R.drawable.action_header_icon, true);
        progressDialog = DialogUtils.createProgressDialog(activity, "", getResources().getString(R.string.alert_please_wait), false);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.promoUsersList);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        emptyText = (TextView) rootView.findViewById(R.id.txtNoPromoUsers);
        if (users != null) {
            showUsers();
        } else if (promoterId != null) {
            fetchUsers();
        }
        return rootView;
    }

    private void showUsers() {
        emptyText.setVisibility(users.isEmpty() ? View.VISIBLE : View.GONE);
        recyclerView.setAdapter(new TopDownloadAdapter(activity, users, new ItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                if (position >= 0 && position < users.size()) {
                    openProfile(users.get(position).getSubtitle());
                }
            }

            @Override
            public void onItemLongClick(View v, int position) {
            }
        }));
    }

    private void openProfile(String userId) {
        if (userId == null || TextUtils.isEmpty(userId.trim())) {
            DialogUtils.showOkDialog(activity, getResources().getString(R.string.msg_cant_find_record));
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putString("intent_to_fb_id", userId);
        bundle.putBoolean("intent_search_user", true);
        ((BaseActivity) activity).replaceFragment(ProfilePagerFragment.class, true, bundle);
    }

    private void hideProgress() {
        if (!activity.isFinishing() && progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    private void fetchUsers() {
        if (progressDialog != null && !progressDialog.isShowing()) {
            progressDialog.show();
        }
        try {
            DialogUtils.logDebug("Request API", ApiUrls.getPromoCodeUsersUrl);
            DialogUtils.logDebug("Request Data", RequestBodies.buildAppFbIdBody(promoterId).toString());
            ApiRequest request = new ApiRequest(Request.Method.POST, ApiUrls.getPromoCodeUsersUrl,
                    RequestBodies.buildAppFbIdBody(promoterId), null, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    hideProgress();
                    if (!isAdded()) {
                        return;
                    }
                    DialogUtils.showRetryDialog(activity, DialogUtils.getErrorMessage(error), getResources().getString(R.string.btn_retry), getResources().getString(R.string.btn_cancel), new ConfirmListener() {
                        @Override
                        public void onConfirm(DialogInterface dialog) {
                            dialog.dismiss();
                            fetchUsers();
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
                    ResultHolder resultHolder = new ResultHolder();
                    Option option = com.talvirex.takenmate.utils.ResponseParser.parseStatus(response);
                    resultHolder.setOption(option);
                    if (option.isEnabled()) {
                        resultHolder.setPayload(com.talvirex.takenmate.utils.ResponseParser.parseUserSummaries(response));
                    }
                    return resultHolder;
                }

                @Override
                public void onParsed(ResultHolder resultHolder) {
                    hideProgress();
                    if (resultHolder == null) {
                        DialogUtils.logError(getClass().getName(), "got Null argument in getResultOnUI Method");
                    } else if (resultHolder.getOption().isEnabled()) {
                        TimedEntryList list = (TimedEntryList) resultHolder.getPayload();
                        users = list != null && list.getItems() != null ? list.getItems() : new ArrayList<TimestampedItem>();
                        if (isAdded() && rootView != null) {
                            showUsers();
                        }
                    } else if (DialogUtils.handleApiStatus(activity, resultHolder.getOption())) {
                        DialogUtils.showOkDialog(activity, resultHolder.getOption().getSecond());
                    }
                }
            }) {
                @Override
                public Map<String, String> getHeaders() {
                    return RequestBodies.getSessionHeaders();
                }
            };
            TakenMate.getInstance().addToRequestQueue(request, ApiUrls.getPromoCodeUsersUrl);
        } catch (JSONException e) {
            hideProgress();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        DialogUtils.recycleView(rootView);
        progressDialog = null;
        rootView = null;
    }
}
