package com.talvirex.takenmate.campaign;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.talvirex.takenmate.TakenMate;
import com.talvirex.takenmate.adapters.CampaignListAdapter;
import com.talvirex.takenmate.constants.ApiUrls;
import com.talvirex.takenmate.fragments.MenuScreenFragment;
import com.talvirex.takenmate.listeners.ConfirmListener;
import com.talvirex.takenmate.listeners.ResponseParser;
import com.talvirex.takenmate.modules.Option;
import com.talvirex.takenmate.modules.ResultHolder;
import com.talvirex.takenmate.modules.StringPair;
import com.talvirex.takenmate.modules.User;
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
 * The "choose group" screen: lists the campaigns and saves the one the user taps, keeping it on
 * the stored user.
 */
public class CampaignFragment extends MenuScreenFragment {

    Activity activity;
    View rootView;
    ListView listView;
    CampaignListAdapter adapter;
    List<StringPair> campaigns = new ArrayList<>();
    User user;
    Dialog progressDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = getActivity();
        user = AppPrefs.getUser();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_choose_campaign, container, false);
        configureActionBarDefaults(getResources().getString(R.string.campaign), R.drawable.action_header_icon, true);
        progressDialog = DialogUtils.createProgressDialog(activity, "", getResources().getString(R.string.alert_please_wait), false);
        listView = (ListView) rootView.findViewById(R.id.campaignList);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                saveCampaign(position);
            }
        });
        fetchCampaigns();
        return rootView;
    }

    private void showCampaigns() {
        adapter = new CampaignListAdapter(activity, campaigns);
        adapter.setSelectedPosition(-1);
        for (int i = 0; i < campaigns.size(); i++) {
            if (campaigns.get(i).getFirst() != null && campaigns.get(i).getFirst().equals(user.getCampaignId())) {
                adapter.setSelectedPosition(i);
            }
        }
        listView.setAdapter(adapter);
    }

    private void hideProgress() {
        if (!activity.isFinishing() && progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    private void fetchCampaigns() {
        if (progressDialog != null && !progressDialog.isShowing()) {
            progressDialog.show();
        }
        try {
            DialogUtils.logDebug("Request API", ApiUrls.getCampaignsUrl);
            ApiRequest request = new ApiRequest(Request.Method.POST, ApiUrls.getCampaignsUrl,
                    RequestBodies.buildAppFbIdBody(user.getUserId()), null, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    hideProgress();
                    if (!isAdded()) return;
                    DialogUtils.showRetryDialog(activity, DialogUtils.getErrorMessage(error), getResources().getString(R.string.btn_retry), getResources().getString(R.string.btn_cancel), new ConfirmListener() {
                        @Override
                        public void onConfirm(DialogInterface dialog) {
                            dialog.dismiss();
                            fetchCampaigns();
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
                        resultHolder.setPayload(com.talvirex.takenmate.utils.ResponseParser.parseCampaigns(activity, response, false));
                    }
                    return resultHolder;
                }

                @Override
                @SuppressWarnings("unchecked")
                public void onParsed(ResultHolder resultHolder) {
                    hideProgress();
                    if (resultHolder == null) {
                        DialogUtils.logError(getClass().getName(), "got Null argument in getResultOnUI Method");
                    } else if (resultHolder.getOption().isEnabled()) {
                        campaigns = (List<StringPair>) resultHolder.getPayload();
                        if (isAdded() && rootView != null) {
                            showCampaigns();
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
            TakenMate.getInstance().addToRequestQueue(request, ApiUrls.getCampaignsUrl);
        } catch (JSONException e) {
            hideProgress();
        }
    }

    private void saveCampaign(final int position) {
        final StringPair campaign = campaigns.get(position);
        if (progressDialog != null && !progressDialog.isShowing()) {
            progressDialog.show();
        }
        try {
            DialogUtils.logDebug("Request API", ApiUrls.saveCampaignUrl);
            DialogUtils.logDebug("Request Data", RequestBodies.buildCampaignBody(user.getUserId(), campaign.getFirst(), "").toString());
            ApiRequest request = new ApiRequest(Request.Method.POST, ApiUrls.saveCampaignUrl,
                    RequestBodies.buildCampaignBody(user.getUserId(), campaign.getFirst(), ""), null, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    hideProgress();
                    if (!isAdded()) return;
                    DialogUtils.showRetryDialog(activity, DialogUtils.getErrorMessage(error), getResources().getString(R.string.btn_retry), getResources().getString(R.string.btn_cancel), new ConfirmListener() {
                        @Override
                        public void onConfirm(DialogInterface dialog) {
                            dialog.dismiss();
                            saveCampaign(position);
                        }

                        @Override
                        public void onCancel(DialogInterface dialog) {
                            dialog.dismiss();
                        }
                    }).show();
                }
            }, new ResponseParser() {
                @Override
                public ResultHolder parseResponse(JSONObject response) {
                    ResultHolder resultHolder = new ResultHolder();
                    resultHolder.setOption(com.talvirex.takenmate.utils.ResponseParser.parseStatus(response));
                    return resultHolder;
                }

                @Override
                public void onParsed(ResultHolder resultHolder) {
                    hideProgress();
                    if (resultHolder == null) {
                        DialogUtils.logError(getClass().getName(), "got Null argument in getResultOnUI Method");
                    } else if (resultHolder.getOption().isEnabled()) {
                        user = AppPrefs.getUser();
                        user.setCampaignId(campaign.getFirst());
                        user.setCampaignText(campaign.getSecond());
                        AppPrefs.saveUser(user);
                        if (adapter != null) {
                            adapter.setSelectedPosition(position);
                            adapter.notifyDataSetChanged();
                        }
                        DialogUtils.showToast(activity, getResources().getString(R.string.screen_campaign_saved));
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
            TakenMate.getInstance().addToRequestQueue(request, ApiUrls.saveCampaignUrl);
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
