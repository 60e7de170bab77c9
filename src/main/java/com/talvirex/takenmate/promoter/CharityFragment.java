/*
 * Shows the stored user's charity list and lets them pick one charity, saving each new pick to the
 * server. onCreate sets up the user and empty lists, and onCreateView binds the views. It then
 * either fetches the charities with a POST request or reuses the list already held. The check
 * listener keeps at most one item remembered, notes the earlier choice in selectedIndex and sends
 * the chosen id through saveCharities. A failed save offers a retry with the same ids, or a cancel
 * that restores the earlier choice. A successful save copies selectableCharities into charities
 * and stores a preference flag.
 */
package com.talvirex.takenmate.promoter;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.talvirex.takenmate.TakenMate;
import com.talvirex.takenmate.adapters.CharityAdapter;
import com.talvirex.takenmate.constants.ApiUrls;
import com.talvirex.takenmate.constants.FontStyle;
import com.talvirex.takenmate.fragments.ActionBarFragment;
import com.talvirex.takenmate.listeners.CheckedChangeListener;
import com.talvirex.takenmate.listeners.ConfirmListener;
import com.talvirex.takenmate.listeners.ItemClickListener;
import com.talvirex.takenmate.listeners.RecyclerItemTouchListener;
import com.talvirex.takenmate.listeners.ResponseParser;
import com.talvirex.takenmate.modules.FeatureFlags;
import com.talvirex.takenmate.modules.Option;
import com.talvirex.takenmate.modules.ResultHolder;
import com.talvirex.takenmate.modules.SessionInfo;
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

public class CharityFragment extends ActionBarFragment implements View.OnClickListener {

    /**
     * Captured once in onCreate and used as the context for every dialog, toast, font and adapter
     * call below.
     */
    Activity activity ;

    // DataSource
    User user ;

	// List Objects
	List<SessionInfo> charities ;
	/**
	 * Filled with new ArrayList<>(charities), which copies element references, so it holds the
	 * same SessionInfo objects the adapter shows and remembered flags set through it appear in the
	 * list.
	 */
	List<SessionInfo> selectableCharities ;

	// Adapter Objects
	CharityAdapter adapter ;
	/**
	 * Built in bindViews before any adapter exists, because setupAdapter passes it into each new
	 * CharityAdapter.
	 */
	CheckedChangeListener charityCheckListener ;


	// Volley Objects
	List<String> selectedCharityIds ;

	// UI Elements Objects
	RecyclerView recyclerView ;
	Dialog progressDialog ;
	TextView titleView, chooseCharityLabel ;

	// Base Objects
	View rootView ;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = getActivity();

		// Fetch User
		user = AppPrefs.getUser();

		// Initialize list Objects
		charities = new ArrayList<SessionInfo>() ;
		selectableCharities = new ArrayList<SessionInfo>() ;

		// Holds the ids of the last save request so a retry can resend exactly the same selection.
		selectedCharityIds = new ArrayList<>();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		rootView = inflater.inflate(R.layout.fragment_charity, container, false);
		bindViews(rootView);
        // One dialog is shared by the load and save requests, so each request shows it only if it
        // is not already showing.
        progressDialog = DialogUtils.createProgressDialog(activity, "", getResources().getString(R.string.alert_please_wait), false) ;
		
		if (isAdded()) {
			if(user != null && user.getUserId() != null) {
				// The lists outlive onDestroyView, so a recreated view reuses loaded charities
				// instead of fetching again; only an empty list starts a request.
				if(charities != null && charities.size() == 0) {
					loadCharities(user.getUserId());
				} else {
					setupAdapter(charities);
				}
			}
		}
		return rootView ;
	}

	@Override
	public void onClick(View v) {

	}

	private void bindViews(View rootView) {

		titleView = (TextView)rootView.findViewById(R.id.textViewTitle) ;
		chooseCharityLabel = (TextView)rootView.findViewById(R.id.textChooseCharity) ;
		recyclerView = (RecyclerView)rootView.findViewById(R.id.recyclerView) ;
		// Vertical only: horizontal scrolling is switched off and vertical scrolling is always on.
		recyclerView.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false) {
			@Override
			public boolean canScrollHorizontally() {
				return false;
			}

			@Override
			public boolean canScrollVertically() {
				return true ;
			}

		});

		applyFonts() ;

		charityCheckListener = new CheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton checkButton, boolean isCheck, int position) {
				// Must run before the loop below, because it reads the flags as they were before
				// this change; that index is what a cancelled save restores.
				updateSelectedIndex() ;
				// Sets the tapped item to the new state and clears every other one, so at most one
				// charity is remembered at a time.
				for (int i = 0; i < selectableCharities.size() ; i++) {
					if(i == position) {
						selectableCharities.get(i).setRemembered(isCheck);
					} else {
						selectableCharities.get(i).setRemembered(false);
					}
				}

				// Only checking an item sends a save; unchecking just clears flags locally without
				// a request. For example, with item 1 remembered and item 2 checked, selectedIndex
				// becomes 1, only item 2 stays remembered, and its id alone is sent.
				if(user != null && user.getUserId() != null & isCheck) {
					// A fresh list replaces the previous ids rather than adding to them, so each
					// request carries one id.
					selectedCharityIds = new ArrayList<>() ;
					selectedCharityIds.add(selectableCharities.get(position).getId()) ;
					saveCharities(user.getUserId(), selectedCharityIds);
				}
			}
		} ;
	}

	// Remembers the previously selected charity so it can be restored if saving is cancelled
	int selectedIndex = -1 ;
	/**
	 * Stores the first remembered position. When none is remembered, selectedIndex keeps its
	 * previous value, which starts at -1.
	 */
	private void updateSelectedIndex() {
		for (int i = 0; i < selectableCharities.size() ; i++) {
			if(selectableCharities.get(i).isRemembered()) {
				selectedIndex = i ;
				break;
			}
		}
	}

	private void applyFonts() {
		DialogUtils.applyFont(activity, titleView, FontStyle.ANDES_SEMI_BOLD);
		DialogUtils.applyFont(activity, chooseCharityLabel, FontStyle.ANDES_REGULAR);
	}

	/**
	 * A new adapter is created on each call, with the current feature flags from preferences.
	 */
	private void setupAdapter(List<SessionInfo> charities) {
		FeatureFlags settings = AppPrefs.getSettings() ;
		adapter = new CharityAdapter(activity, charities, charityCheckListener, settings) ;
		recyclerView.setAdapter(adapter);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		recyclerView.addOnItemTouchListener(new RecyclerItemTouchListener(activity, recyclerView,new ItemClickListener() {
			@Override
			public void onItemClick(View view, int position) {
			}

			@Override
			public void onItemLongClick(View view, int position) {
			}
		}));
	}

	/**
	 * Get Charity List
	 */
	private void loadCharities(String userId) {

		// Skipped when the dialog is already up, and when onDestroyView has set it to null.
		if (progressDialog != null && !progressDialog.isShowing()) {
			progressDialog.show();
		}

		try {

			DialogUtils.logDebug("Request API", ApiUrls.getCharityUrl);
			// The request body is built twice, once for this log line and once for the request
			// itself.
			DialogUtils.logDebug("Request Data", RequestBodies.buildFbAppIdBody(userId).toString());

			ApiRequest request2 = new ApiRequest(Request.Method.POST, ApiUrls.getCharityUrl, RequestBodies.buildFbAppIdBody(userId), null, new Response.ErrorListener() {

				@Override
				public void onErrorResponse(VolleyError error) {

					if (progressDialog != null && progressDialog.isShowing()) {
						progressDialog.dismiss();
					}
					
					// The progress dialog is dismissed first, but the retry dialog needs
					// getResources, which throws once the fragment is detached, so it returns here
					// in that case.
					if (!isAdded()) return;
					DialogUtils.showRetryDialog(activity,
							DialogUtils.getErrorMessage(error),
							getResources().getString(R.string.btn_retry),
							getResources().getString(R.string.btn_cancel), new ConfirmListener() {
								@Override
								public void onConfirm(DialogInterface dialogInterface) {
									dialogInterface.dismiss();
									// Retry reads the user again and reloads only when an id is
									// still present.
									if(user != null && user.getUserId() != null) {
										loadCharities(user.getUserId());
									}
								}

								@Override
								public void onCancel(DialogInterface dialogInterface) {
									dialogInterface.dismiss();
								}
							}).show() ;
				}
			}, new ResponseParser() {

				@Override 
				public ResultHolder parseResponse(JSONObject response) {

					ResultHolder resultHolder = new ResultHolder() ;

					Option option = com.talvirex.takenmate.utils.ResponseParser.parseStatus(response);
					resultHolder.setOption(option);

					try
					{
						// If parsing throws, charities and selectableCharities keep their earlier
						// values and that list goes into the payload.
						charities = com.talvirex.takenmate.utils.ResponseParser.parseCharities(response) ;
						selectableCharities = new ArrayList<>(charities) ;
					}
					catch (JSONException e) 
					{
						e.printStackTrace();
					}

					resultHolder.setPayload(charities) ;

					return resultHolder;
				}

				@Override
				public void onParsed(ResultHolder resultHolder) {

					if (progressDialog != null && progressDialog.isShowing()) {
						progressDialog.dismiss();
					}

					if(resultHolder == null) {

						DialogUtils.logError(getClass().getName(), "got Null argument in getResultOnUI Method");

					} else {
						
						Option option = resultHolder.getOption();

						// The adapter is built only when the status option is enabled. Otherwise
						// handleApiStatus decides whether the server's message in
						// option.getSecond() is shown as a toast.
						if(option.isEnabled()) {
							if(charities != null)
							{
								setupAdapter(charities);
							}

						} else {
							if(DialogUtils.handleApiStatus(activity, option)) {
								DialogUtils.showToast(activity, option.getSecond());
							}
						}
					}
				}
			}
			) {
				@Override
				public Map<String, String> getHeaders() {
					return RequestBodies.getSessionHeaders();
				}
			};

			// The request is queued under its URL as the tag.
			TakenMate.getInstance().addToRequestQueue(request2, ApiUrls.getCharityUrl);

		}
		catch (JSONException e) {}
	}
	
	/**
	 * Save Charity List
	 */
	private void saveCharities(String userId, List<String> charityIds) {

		if (progressDialog != null && !progressDialog.isShowing()) {
			progressDialog.show();
		}

		try {

			DialogUtils.logDebug("Request API", ApiUrls.updateUserCharityUrl);
			DialogUtils.logDebug("Request Data", RequestBodies.buildCharityBody(userId, charityIds).toString());

			ApiRequest request = new ApiRequest(Request.Method.POST, ApiUrls.updateUserCharityUrl, RequestBodies.buildCharityBody(userId, charityIds), null, new Response.ErrorListener() {

				@Override
				public void onErrorResponse(VolleyError error) {

					if (progressDialog != null && progressDialog.isShowing()) {
						progressDialog.dismiss();
					}

					if (!isAdded()) return;
					DialogUtils.showRetryDialog(activity,
							DialogUtils.getErrorMessage(error),
							getResources().getString(R.string.btn_retry),
							getResources().getString(R.string.btn_cancel), new ConfirmListener() {
								@Override
								public void onConfirm(DialogInterface dialogInterface) {
									dialogInterface.dismiss();
									if(user != null && user.getUserId() != null) {
										// Resends selectedCharityIds, the ids of the failed
										// request, not the current list state.
										saveCharities(user.getUserId(), selectedCharityIds);
									}
								}

								@Override
								public void onCancel(DialogInterface dialogInterface) {
                                    // Puts the flags back to the choice recorded before the tap.
                                    // With selectedIndex 1, item 1 is remembered again; with -1,
                                    // every item is cleared.
                                    for (int i = 0; i < selectableCharities.size() ; i++) {
                                        if(i == selectedIndex) {
                                            selectableCharities.get(i).setRemembered(true);
                                        } else {
                                            selectableCharities.get(i).setRemembered(false);
                                        }
                                    }
									if (adapter != null) {
										adapter.notifyDataSetChanged() ;
									}
									dialogInterface.dismiss();

								}
							}).show() ;
				}
			}, new ResponseParser() {

				@Override
				public ResultHolder parseResponse(JSONObject response) {

					ResultHolder resultHolder = new ResultHolder() ;

					Option option = com.talvirex.takenmate.utils.ResponseParser.parseStatus(response);
					resultHolder.setOption(option);
					// Only the status matters for a save, so the option also serves as the
					// payload.
					resultHolder.setPayload(option);

					return resultHolder;
				}

				@Override
				public void onParsed(ResultHolder resultHolder) {

					if (progressDialog != null && progressDialog.isShowing()) {
						progressDialog.dismiss();
					}

					if(resultHolder == null) {

						DialogUtils.logError(getClass().getName(), "got Null argument in getResultOnUI Method");

					} else {

						Option option = resultHolder.getOption();

						if(option.isEnabled()) {
							DialogUtils.trackEvent(activity.getResources().getString(R.string.click_charity_updated));
							DialogUtils.showToast(activity, "" + activity.getResources().getString(R.string.success_msg_charity_updated));
                            // Copies references again, so charities and selectableCharities share
                            // the same SessionInfo objects with their updated flags.
                            charities = new ArrayList<>(selectableCharities) ;
							if (adapter != null) {
								adapter.notifyDataSetChanged() ;
							}
							// A true value is stored under this preference key only after a
							// successful save.
							AppPrefs.saveBoolean("pref_need_to_reaload_user", true);
						} else {
							if(DialogUtils.handleApiStatus(activity, option)) {
								DialogUtils.showToast(activity, option.getSecond());
							}
						}
					}
				}
			}
			) {
				@Override
				public Map<String, String> getHeaders() {
					return RequestBodies.getSessionHeaders();
				}
			};

			TakenMate.getInstance().addToRequestQueue(request, ApiUrls.updateUserCharityUrl);

		}
		catch (JSONException e) {}
	}

	// -----------------------------------------
	// Life Cycle Methods
	// -----------------------------------------
	@Override
	public void onDestroyView()
	{
		super.onDestroyView();
		// Only view-bound objects are released here; the charity lists and selected ids stay on
		// the fragment for the next onCreateView.
		DialogUtils.recycleView(recyclerView);
		DialogUtils.recycleView(rootView);
		adapter = null ;
		progressDialog = null ;
		rootView = null ;
		System.gc();
		Runtime.getRuntime().gc();
	}

}
