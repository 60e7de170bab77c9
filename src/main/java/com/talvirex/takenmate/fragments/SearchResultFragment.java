/*
 * Shows a list of person records handed in as fragment arguments, lets the user run a new
 * email-or-phone search, and toggles vouches on listed records through POST requests on the
 * application's request queue. setupViews merges the four argument lists into mergedRecords, the
 * single list the adapter displays. The adapter's click handlers store the row in selectedPosition
 * before any request is sent, and every vouch callback reads that field when its response arrives.
 * Row taps open a detail screen chosen by openRecordDetail, or offer login to guests; status taps
 * go through handleRecordClick to one of three vouch requests, whose success callbacks flip the
 * record's subscribed flag, move its score and refresh the list. A search response refills
 * mergedRecords and showResults either redraws the list or replaces this screen with a
 * single-result screen.
 */
package com.talvirex.takenmate.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.talvirex.takenmate.BaseActivity;
import com.talvirex.takenmate.LoginActivity;
import com.talvirex.takenmate.MainActivity;
import com.talvirex.takenmate.TakenMate;
import com.talvirex.takenmate.adapters.SearchResultAdapter;
import com.talvirex.takenmate.adapters.SponsorVouchAdapter;
import com.talvirex.takenmate.menu.OptionSelectListener;
import com.talvirex.takenmate.constants.ApiUrls;
import com.talvirex.takenmate.constants.AppConstants;
import com.talvirex.takenmate.listeners.ConfirmListener;
import com.talvirex.takenmate.listeners.IndexCallback;
import com.talvirex.takenmate.listeners.ResponseParser;
import com.talvirex.takenmate.modules.FacebookSearchUserModel;
import com.talvirex.takenmate.modules.Option;
import com.talvirex.takenmate.modules.ResultHolder;
import com.talvirex.takenmate.modules.ShopItem;
import com.talvirex.takenmate.modules.User;
import com.talvirex.takenmate.modules.UserRecord;
import com.talvirex.takenmate.utils.ApiRequest;
import com.talvirex.takenmate.utils.AppPrefs;
import com.talvirex.takenmate.utils.DialogUtils;
import com.talvirex.takenmate.utils.RequestBodies;
import com.facebook.FacebookSdk;
import com.takenmatellc.takenmate.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SearchResultFragment extends ActionBarFragment implements View.OnClickListener, IndexCallback{

	EditText searchInput;
	User user;
	Activity hostActivity;
	/**
	 * Built once per view and shared by every request, each of which shows it only when it is not
	 * already showing; onDestroyView sets it to null, which is why every use checks for null
	 * first.
	 */
	Dialog progressDialog;
	View rootView;
	/**
	 * Read directly in setupViews with containsKey, so the fragment must be created with a
	 * non-null arguments bundle.
	 */
	Bundle arguments;

    private SearchResultAdapter recordAdapter;
    private RecyclerView recyclerView;

    /**
     * Each list starts empty and is replaced only when its argument key is present; recentRecords
     * comes first in the merged order.
     */
    ArrayList<UserRecord> recentRecords = new ArrayList<>();
    /**
     * Also replaced by the user results in showResults, and read by openRecordDetail to choose
     * between the single-record and compare screens.
     */
    ArrayList<UserRecord> exactRecords = new ArrayList<>();
    ArrayList<UserRecord> partialRecords = new ArrayList<>();
    ArrayList<UserRecord> otherRecords = new ArrayList<>();

    /**
     * The adapter is given this instance, so it is cleared and refilled in place rather than
     * reassigned; a new list here would not reach the adapter.
     */
    private List<UserRecord> mergedRecords = new ArrayList<>();
    /**
     * Items shown in the options dialog; the index the dialog reports through onIndexSelected
     * refers to positions in this list.
     */
    List<ShopItem> selectableItems = new ArrayList<>();
    /**
     * Passed back into showSponsorDialog on each call and overwritten with its return value.
     */
    Dialog optionsDialog;
    SponsorVouchAdapter optionsAdapter;
	/**
	 * Row of the last item or status click; callbacks read it when their response arrives, so a
	 * later click before then changes which record gets updated.
	 */
	int selectedPosition;

    /**
     * Set by the search parser and read when its result is delivered, carrying the parsed lists
     * between the two callbacks.
     */
    List<UserRecord> recordResults, secondaryResults;
    List<FacebookSearchUserModel> facebookResults;


	/**
	 * Inflates the layout and builds the progress dialog; the saved user is loaded and the views
	 * are wired only while attached to an activity, and rootView is returned either way.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_multiple_search_result, container, false);
		hostActivity = getActivity();

		configureActionBarFlat("",R.drawable.action_header_icon, true, true, true);
		progressDialog = DialogUtils.createProgressDialog(hostActivity, "", this.getResources().getString(R.string.alert_please_wait), false);
		arguments = getArguments();
		if(hostActivity != null && isAdded()) {
			user = AppPrefs.getUser();
			setupViews(rootView);
		}
		return rootView;
	}

	/**
	 * Wires the search box, merges the argument lists and attaches the adapter with its two click
	 * handlers.
	 */
	private void setupViews(View rootView) {
		searchInput = (EditText)rootView.findViewById(R.id.editTextEmailPhone);
		// The keyboard's search action starts a search only when validateInput passes; it returns
		// true for that action even when validation fails, so the keyboard does not run its own
		// handling.
		searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_SEARCH){
					if(validateInput()) {
						// A guest, or a user without an id, searches with an empty session id.
						if(user != null && user.getUserId() != null) {
							searchUsers(user.getUserId(), searchInput.getText().toString());
						} else {
							searchUsers("", searchInput.getText().toString());
						}
					}
					return true;
				}
				return false;
			}
		});
		// A key that is absent leaves the list from the field initializer in place.
		if(arguments.containsKey(AppConstants.userRecordsKey)) {
			exactRecords = arguments.getParcelableArrayList(AppConstants.userRecordsKey);
		}
		if(arguments.containsKey(AppConstants.criminalRecordsKey)) {
			partialRecords = arguments.getParcelableArrayList(AppConstants.criminalRecordsKey);
		}
		if(arguments.containsKey(AppConstants.contactRecordsKey)) {
			otherRecords = arguments.getParcelableArrayList(AppConstants.contactRecordsKey);
		}
		if(arguments.containsKey(AppConstants.sponsorRecordsKey)) {
			recentRecords = arguments.getParcelableArrayList(AppConstants.sponsorRecordsKey);
		}
		// Merged order is recent, exact, partial, other, and adapter positions index into this
		// order; with 2 recent and 3 exact records, position 2 is the first exact record.
		mergedRecords.clear();
		mergedRecords.addAll(recentRecords);
		mergedRecords.addAll(exactRecords);
		mergedRecords.addAll(partialRecords);
		mergedRecords.addAll(otherRecords);

		recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);
        recordAdapter = new SearchResultAdapter(hostActivity, mergedRecords);
        recordAdapter.setItemClickListener(new SearchResultAdapter.SearchItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
				// Saved before branching so a later request callback can find the row.
				selectedPosition = position;
				// An auth token marks a signed-in user; a guest is offered login instead, and the
				// confirm button navigates only when the host is LoginActivity.
				if(user != null && user.getAuthToken() != null) {
					openRecordDetail(position);
				} else {
					DialogUtils.showRetryDialog(hostActivity,
							getResources().getString(R.string.to_register_msg),
							getResources().getString(R.string.btn_login_register),
							getResources().getString(R.string.btn_cancel),
							new ConfirmListener() {
								@Override
								public void onConfirm(DialogInterface dialog) {
									dialog.dismiss();
									if(hostActivity instanceof LoginActivity) {
										((LoginActivity) hostActivity).replaceFragment(LoginFragment.class, false, null);
									}
								}
								@Override
								public void onCancel(DialogInterface dialog) {
									dialog.dismiss();
								}
							}).show();
				}
            }

            @Override
            public void onStatusClick(int position) {
				selectedPosition = position;

				// Acts only on in-range rows whose record passes its show-flag check.
				if(position < mergedRecords.size() && mergedRecords.get(position).isShowMeTakenmate()) {
					// Signed-in users toggle the vouch in place; guests hosted by LoginActivity
					// are sent to the vouch screen instead.
					if(user != null && user.getAuthToken() != null) {
						handleRecordClick(mergedRecords.get(position));
					} else if(hostActivity instanceof LoginActivity) {
						UserRecord record = mergedRecords.get(position);
						Bundle bundle = new Bundle();
						// Types 11, 12 and 15 each choose a vouch type and pass the record's
						// getCountry value as the id; any other type sends an empty bundle.
						if(record.getUserType() == 11) {
							bundle.putString(AppConstants.vouchTypeKey, AppConstants.legitUserType);
							bundle.putString(AppConstants.vouchIdKey, record.getCountry());
						} else if(record.getUserType() == 12) {
							bundle.putString(AppConstants.vouchTypeKey, AppConstants.softProfileType);
							bundle.putString(AppConstants.vouchIdKey, record.getCountry());
						} else if(record.getUserType() == 15) {
							bundle.putString(AppConstants.vouchTypeKey, AppConstants.sponsorsType);
							bundle.putString(AppConstants.vouchIdKey, record.getCountry());
						}
						((LoginActivity)hostActivity).replaceFragment(RegNumberVouchFragment.class,true,bundle);
					}
				}

            }
        });
        // The layout manager is built from the SDK's application context rather than the host
        // activity.
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(FacebookSdk.getApplicationContext());
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(recordAdapter);
	}

	/**
	 * Dispatches on getUserType(). For 11, a record with items opens the options dialog without a
	 * request, and one without items asks the server. 12 and 15 send their own toggle requests,
	 * and any other value does nothing. Callers ensure user is non-null.
	 */
	private void handleRecordClick(UserRecord record) {
		if(record.getUserType() == 11) {
			if(record.getItems() != null && record.getItems().size() != 0) {
				selectableItems = record.getItems();
				optionsDialog = DialogUtils.showSponsorDialog(hostActivity, optionsDialog, optionsAdapter, selectableItems, this);
			} else {
				sendUserRequest(user.getUserId(), record.getCountry());
			}
		} else if(record.getUserType() == 12) {
			sendSearchRequest(user.getUserId(), record.getCountry());
		}
		else if(record.getUserType() == 15) {
			sendRecordRequest(user.getUserId(), record.getCountry(), 15);
		}
	}


	/**
	 * Posts the session and record ids to the vouch-menu endpoint; the URL also serves as the
	 * queue tag, and retry resends the same two ids.
	 */
	private void sendUserRequest(final String sessionId, final String vouchedId) {
		final String TAG = ApiUrls.toggleVouchMenuUrl;

		// Shown only if not already up, so overlapping requests share one dialog.
		if(progressDialog != null && !progressDialog.isShowing()) {
			progressDialog.show();
		}

		try {


			DialogUtils.logDebug("Request API", TAG);
			DialogUtils.logDebug("Request Data", RequestBodies.buildVouchIdBody(sessionId, vouchedId).toString());
			ApiRequest customRequest = new ApiRequest(Request.Method.POST, TAG, RequestBodies.buildVouchIdBody(sessionId, vouchedId), null, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {

					if(progressDialog != null) {
						progressDialog.dismiss();
					}
					// After the fragment is detached, getResources cannot be used, so no error
					// dialog is shown once the progress dialog is dismissed.
					if (!isAdded()) return;
					DialogUtils.showRetryDialog(hostActivity,
							DialogUtils.getErrorMessage(error),
							getResources().getString(R.string.btn_retry),
							getResources().getString(R.string.btn_cancel),
							new ConfirmListener() {
								@Override
								public void onConfirm(DialogInterface dialog) {
									dialog.dismiss();
									// Retry calls this method again, so each failure can raise a
									// new retry dialog.
									sendUserRequest(sessionId, vouchedId);
								}

								@Override
								public void onCancel(DialogInterface dialog) {
									dialog.dismiss();
								}
							}).show();
				}
			}, new ResponseParser() {
				@Override
				public ResultHolder parseResponse(JSONObject jsonObj) {
					ResultHolder holder = new ResultHolder();
					// isEnabled on the parsed status marks success, and getSecond carries the
					// message shown on failure.
					Option status = com.talvirex.takenmate.utils.ResponseParser.parseStatus(jsonObj);
					holder.setOption(status);
					status.isEnabled();
					// The payload is either a count or a list of items, which the success branch
					// tells apart by type.
					holder.setPayload(com.talvirex.takenmate.utils.ResponseParser.parseVouchMenuOrCount(jsonObj));
					return holder;
				}

				@Override
				public void onParsed(ResultHolder result) {

					if(progressDialog != null) {
						progressDialog.dismiss();
					}
					if(result == null) {
						DialogUtils.logError(getClass().getName(), "got Null argument in getResultOnUI Method");
					} else {
						Option status = result.getOption();

						if(status.isEnabled() && result.getPayload() != null) {
							// a count toggles the vouch, a list opens the options to choose from
							if(result.getPayload() instanceof Integer) {
								// The subscribed flag flips and the score is set to the server's
								// count; a payload of 7 sets the score to "7" whatever it was
								// before.
								if(mergedRecords.get(selectedPosition).isSubscribed()) {
									mergedRecords.get(selectedPosition).setSubscribed(false);
								} else {
									mergedRecords.get(selectedPosition).setSubscribed(true);
								}
								mergedRecords.get(selectedPosition).setScore(String.valueOf(result.getPayload()));
								// notifyDataSetChanged redraws every row, since the changed record
								// is not tracked by position in the adapter.
								if(recordAdapter != null) recordAdapter.notifyDataSetChanged();
							}
							else if(result.getPayload() instanceof List) {
								// The list is taken to hold ShopItem entries and replaces the
								// current dialog items.
								selectableItems = (List<ShopItem>) result.getPayload();
								optionsDialog = DialogUtils.showSponsorDialog(hostActivity, optionsDialog, optionsAdapter, selectableItems, SearchResultFragment.this);
							}

						} else if(DialogUtils.handleApiStatus(hostActivity, status)){
							DialogUtils.showToast(hostActivity, status.getSecond());
						}

					}
				}


			}) {
				@Override
				public Map<String, String> getHeaders() {
					// Session headers are sent with every vouch request.
					return RequestBodies.getSessionHeaders();
				}
			};
			TakenMate.getInstance().addToRequestQueue(customRequest, TAG);
		} catch (JSONException e){

		}

	}

	/**
	 * Toggles one option chosen in the dialog by posting that item's raw data wrapped in an array;
	 * on success it updates the local selection flags and the record's score, then reopens the
	 * dialog. index must still be valid in selectableItems when the response arrives.
	 */
	private void sendSelectionRequest(final int index) {
		final String TAG = ApiUrls.toggleMultiVouchUrl;
		if(progressDialog != null && !progressDialog.isShowing()) {
			progressDialog.show();
		}

		DialogUtils.logDebug("Request API", TAG);
		DialogUtils.logDebug("Request Data", RequestBodies.wrapInArray(selectableItems.get(index).getRaw()).toString());
		// The body is sent as a string here, while the other vouch requests pass the built body
		// object.
		final ApiRequest customRequest = new ApiRequest(Request.Method.POST, TAG, RequestBodies.wrapInArray(selectableItems.get(index).getRaw()).toString(), null, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {

				if(progressDialog != null) {
					progressDialog.dismiss();
				}
				// Button labels come from hostActivity's resources rather than the fragment's.
				DialogUtils.showRetryDialog(hostActivity,
						DialogUtils.getErrorMessage(error),
						hostActivity.getResources().getString(R.string.btn_retry),
						hostActivity.getResources().getString(R.string.btn_cancel),
						new ConfirmListener() {
							@Override
							public void onConfirm(DialogInterface dialog) {
								dialog.dismiss();
								sendSelectionRequest(index);
							}

							@Override
							public void onCancel(DialogInterface dialog) {
								dialog.dismiss();
							}
						}).show();
			}
		}, new ResponseParser() {
			@Override
			public ResultHolder parseResponse(JSONObject jsonObj) {
				ResultHolder holder = new ResultHolder();
				Option status = com.talvirex.takenmate.utils.ResponseParser.parseStatus(jsonObj);
				holder.setOption(status);
				status.isEnabled();
				holder.setPayload(status);
				return holder;
			}

			@Override
			public void onParsed(ResultHolder result) {

				if(progressDialog != null) {
					progressDialog.dismiss();
				}
				if(result == null) {
					DialogUtils.logError(getClass().getName(), "got Null argument in getResultOnUI Method");
				} else {
					Option status = result.getOption();
					if(status.isEnabled()) {
						// An item whose unit is the all type selects every item and, if the record
						// was not yet subscribed, adds one to its score; a score of "4" becomes
						// "5" and the record is marked subscribed.
						if(selectableItems.get(index).getUnit().equals(AppConstants.allType)) {
							for(int i = 0; i < selectableItems.size(); i++) {
								selectableItems.get(i).setSelected(true);
							}
							if(!mergedRecords.get(selectedPosition).isSubscribed()) {
								// The score is stored as a string and parsed here, so a
								// non-numeric score throws NumberFormatException.
								mergedRecords.get(selectedPosition).setScore(String.valueOf(Integer.valueOf(mergedRecords.get(selectedPosition).getScore())+1));
								mergedRecords.get(selectedPosition).setSubscribed(true);
							}
						} else if(selectableItems.get(index).isSelected()) {
							selectableItems.get(index).setSelected(false);
							if(selectableItems.get(index).getUnit().equals(AppConstants.legitUserType)) {
								mergedRecords.get(selectedPosition).setScore(String.valueOf(Integer.valueOf(mergedRecords.get(selectedPosition).getScore())-1));
								mergedRecords.get(selectedPosition).setSubscribed(false);
							}
						} else {
							selectableItems.get(index).setSelected(true);
							if(selectableItems.get(index).getUnit().equals(AppConstants.legitUserType)) {
								mergedRecords.get(selectedPosition).setScore(String.valueOf(Integer.valueOf(mergedRecords.get(selectedPosition).getScore())+1));
								mergedRecords.get(selectedPosition).setSubscribed(true);
							}
						}
						if(recordAdapter != null) recordAdapter.notifyDataSetChanged();
						// The dialog is shown again with the updated flags, so the user can keep
						// toggling items.
						optionsDialog = DialogUtils.showSponsorDialog(hostActivity, optionsDialog, optionsAdapter, selectableItems, SearchResultFragment.this);
					} else if(DialogUtils.handleApiStatus(hostActivity, status)){
						DialogUtils.showToast(hostActivity, status.getSecond());
					}

				}
			}


		}) {
			@Override
			public Map<String, String> getHeaders() {
				return RequestBodies.getSessionHeaders();
			}
		};
		TakenMate.getInstance().addToRequestQueue(customRequest, TAG);

	}

	/**
	 * Toggles a plain vouch; modelId 15 switches to the sponsor endpoint, and the chosen URL is
	 * also the queue tag.
	 */
	private void sendRecordRequest(final String sessionId, final String vouchedId, final int modelId) {
		String TAG = ApiUrls.toggleVouchUrl;

		if(modelId == 15) {
			TAG = ApiUrls.toggleSponsorVouchUrl;
		}

		if(progressDialog != null && !progressDialog.isShowing()) {
			progressDialog.show();
		}
		try {


			DialogUtils.logDebug("Request API", TAG);
			DialogUtils.logDebug("Request Data", RequestBodies.buildVouchIdBody(sessionId, vouchedId).toString());
			ApiRequest customRequest = new ApiRequest(Request.Method.POST, TAG, RequestBodies.buildVouchIdBody(sessionId, vouchedId), null, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {

					if(progressDialog != null) {
						progressDialog.dismiss();
					}
					if (!isAdded()) return;
					DialogUtils.showRetryDialog(hostActivity,
							DialogUtils.getErrorMessage(error),
							getResources().getString(R.string.btn_retry),
							getResources().getString(R.string.btn_cancel),
							new ConfirmListener() {
								@Override
								public void onConfirm(DialogInterface dialog) {
									dialog.dismiss();
									// Retry keeps the original modelId, so a sponsor toggle
									// retries against the sponsor endpoint.
									sendRecordRequest(sessionId, vouchedId, modelId);
								}

								@Override
								public void onCancel(DialogInterface dialog) {
									dialog.dismiss();
								}
							}).show();
				}
			}, new ResponseParser() {
				@Override
				public ResultHolder parseResponse(JSONObject jsonObj) {
					ResultHolder holder = new ResultHolder();
					Option status = com.talvirex.takenmate.utils.ResponseParser.parseStatus(jsonObj);
					holder.setOption(status);
					status.isEnabled();
					holder.setPayload(status);
					return holder;
				}

				@Override
				public void onParsed(ResultHolder result) {

					if(progressDialog != null) {
						progressDialog.dismiss();
					}
					if(result == null) {
						DialogUtils.logError(getClass().getName(), "got Null argument in getResultOnUI Method");
					} else {
						Option status = result.getOption();
						if(status.isEnabled()) {
							// The flag flips and the score moves by one; a subscribed record with
							// score "3" becomes unsubscribed with "2".
							if(mergedRecords.get(selectedPosition).isSubscribed()) {
								mergedRecords.get(selectedPosition).setSubscribed(false);
								mergedRecords.get(selectedPosition).setScore(String.valueOf(Integer.parseInt(mergedRecords.get(selectedPosition).getScore())-1));
							} else {
								mergedRecords.get(selectedPosition).setSubscribed(true);
								mergedRecords.get(selectedPosition).setScore(String.valueOf(Integer.parseInt(mergedRecords.get(selectedPosition).getScore())+1));
							}

							if(recordAdapter != null) recordAdapter.notifyDataSetChanged();
						} else if(DialogUtils.handleApiStatus(hostActivity, status)){
							DialogUtils.showToast(hostActivity, status.getSecond());
						}

					}
				}


			}) {
				@Override
				public Map<String, String> getHeaders() {
					return RequestBodies.getSessionHeaders();
				}
			};
			TakenMate.getInstance().addToRequestQueue(customRequest, TAG);
		} catch (JSONException e){

		}

	}

	/**
	 * Toggles a soft-profile vouch with a profile-id body; on success the record changes exactly
	 * as in sendRecordRequest.
	 */
	private void sendSearchRequest(final String sessionId, final String vouchedId) {
		if(progressDialog != null && !progressDialog.isShowing()) {
			progressDialog.show();
		}
		try {


			DialogUtils.logDebug("Request API", ApiUrls.toggleSoftProfileVouchUrl);
			DialogUtils.logDebug("Request Data", RequestBodies.buildProfileIdBody(sessionId, vouchedId).toString());
			ApiRequest customRequest = new ApiRequest(Request.Method.POST, ApiUrls.toggleSoftProfileVouchUrl, RequestBodies.buildProfileIdBody(sessionId, vouchedId), null, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {

					// The dialog is dismissed only while the activity is not finishing and the
					// dialog is showing.
					if (!activity.isFinishing() && progressDialog != null && progressDialog.isShowing()) {
						progressDialog.dismiss();
					}
					if (!isAdded()) return;
					DialogUtils.showRetryDialog(hostActivity,
							DialogUtils.getErrorMessage(error),
							getResources().getString(R.string.btn_retry),
							getResources().getString(R.string.btn_cancel),
							new ConfirmListener() {
								@Override
								public void onConfirm(DialogInterface dialog) {
									dialog.dismiss();
									sendSearchRequest(user.getUserId(), vouchedId);
								}

								@Override
								public void onCancel(DialogInterface dialog) {
									dialog.dismiss();
								}
							}).show();
				}
			}, new ResponseParser() {
				@Override
				public ResultHolder parseResponse(JSONObject jsonObj) {
					ResultHolder holder = new ResultHolder();
					Option status = com.talvirex.takenmate.utils.ResponseParser.parseStatus(jsonObj);
					holder.setOption(status);
					holder.setPayload(status);

					return holder;
				}

				@Override
				public void onParsed(ResultHolder result) {

					if (!activity.isFinishing() && progressDialog != null && progressDialog.isShowing()) {
						progressDialog.dismiss();
					}
					if(result == null) {
						DialogUtils.logError(getClass().getName(), "got Null argument in getResultOnUI Method");
					} else {
						Option status = result.getOption();

						if(status.isEnabled()) {

							// The flag flips and the score moves by one, the same rule as the
							// other toggles.
							if(mergedRecords.get(selectedPosition).isSubscribed()) {
								mergedRecords.get(selectedPosition).setSubscribed(false);
								mergedRecords.get(selectedPosition).setScore(String.valueOf(Integer.parseInt(mergedRecords.get(selectedPosition).getScore())-1));
							} else {
								mergedRecords.get(selectedPosition).setSubscribed(true);
								mergedRecords.get(selectedPosition).setScore(String.valueOf(Integer.parseInt(mergedRecords.get(selectedPosition).getScore())+1));
							}

							if(recordAdapter != null) recordAdapter.notifyDataSetChanged();
						} else if(DialogUtils.handleApiStatus(hostActivity, status)){
							DialogUtils.showToast(hostActivity, status.getSecond());
						}
					}
				}


			}) {
				@Override
				public Map<String, String> getHeaders() {
					return RequestBodies.getSessionHeaders();
				}
			};
			// Queued under the soft-profile URL as its tag.
			TakenMate.getInstance().addToRequestQueue(customRequest, ApiUrls.toggleSoftProfileVouchUrl);
		} catch (JSONException e){

		}

	}



	/**
	 * Accepts text that is non-empty after trimming and is an email or a full phone number; input
	 * of only spaces trims to length 0 and fails, and every failure shows the criteria toast.
	 */
	private boolean validateInput() {
		if(searchInput.getText().toString().trim().length() > 0 && (DialogUtils.isEmail(searchInput.getText().toString().trim())
				|| DialogUtils.isFullPhone(searchInput.getText().toString().trim()))) {
			return true;
		}
		DialogUtils.showToast(hostActivity, getResources().getString(R.string.msg_input_one_criteria));
		return false;
	}

	/**
	 * Picks a detail screen by tests taken in a fixed order, the first match winning; a position
	 * outside mergedRecords does nothing.
	 */
	private void openRecordDetail(int position) {
		if(mergedRecords.size() > position) {
			Bundle bundle = new Bundle();
			// Base bundle holding the record under userRecordKey; some branches add a key to it
			// and others build their own.
			bundle.putParcelable(AppConstants.userRecordKey, mergedRecords.get(position));
			// A record with crime info and at least one exact record opens the single dangerous
			// screen when there is exactly one exact record and it is active, and otherwise the
			// compare screen.
			if(mergedRecords.get(position).hasCrimeInfo() && exactRecords.size() > 0) {
				if(exactRecords.size() == 1 && exactRecords.get(0).isActive()) {
					Bundle simpleBundle = new Bundle();
					simpleBundle.putParcelable(AppConstants.criminalRecordKey, mergedRecords.get(position));
					// Navigation happens only in a LoginActivity or MainActivity host, and the
					// same pattern repeats in every branch below.
					if (hostActivity instanceof LoginActivity) {
						((LoginActivity) hostActivity).replaceFragment(SingleSearchDangerousFragment.class, true, simpleBundle);
					} else if (hostActivity instanceof MainActivity) {
						((MainActivity) hostActivity).replaceFragment(SingleSearchDangerousFragment.class, true, simpleBundle);
					}
				} else {
					Bundle complicatedBundle = new Bundle();
					complicatedBundle.putParcelable(AppConstants.compareRecordKey, mergedRecords.get(position));
					// The compare screen gets the exact-record list and compare position 0, and
					// runs in a new MainActivity started with the fragment class name as the
					// launchFragment extra.
					complicatedBundle.putParcelableArrayList(AppConstants.userListKey, exactRecords);
					complicatedBundle.putInt(AppConstants.compareToPosKey, 0);
					Intent intent = new Intent(hostActivity, MainActivity.class);
					intent.putExtra("launchFragment", PossiblyDangerousFragment.class.getName());
					intent.putExtra(AppConstants.bundleKey, complicatedBundle);
					startActivity(intent);
				}
			} else if(mergedRecords.get(position).hasCrimeInfo() && exactRecords.size() == 0) {
				// Crime info with no exact records always opens the single dangerous screen.
				Bundle simpleBundle = new Bundle();
				simpleBundle.putParcelable(AppConstants.criminalRecordKey, mergedRecords.get(position));
				if (hostActivity instanceof LoginActivity) {
					((LoginActivity) hostActivity).replaceFragment(SingleSearchDangerousFragment.class, true, simpleBundle);
				} else if (hostActivity instanceof MainActivity) {
					((MainActivity) hostActivity).replaceFragment(SingleSearchDangerousFragment.class, true, simpleBundle);
				}
			} else if(mergedRecords.get(position).getUserType() == 15 ) {
				// Type 15 records open the sponsor profile, ahead of the active, premium and
				// online tests.
				if (hostActivity instanceof LoginActivity) {
					((LoginActivity) hostActivity).replaceFragment(SponsorProfileFragment.class, true, bundle);
				} else if (hostActivity instanceof MainActivity) {
					((MainActivity) hostActivity).replaceFragment(SponsorProfileFragment.class, true, bundle);
				}
			} else if(mergedRecords.get(position).isActive()) {
				// Active records open the complicated screen before the premium and online tests
				// are reached.
				if (hostActivity instanceof LoginActivity) {
					((LoginActivity) hostActivity).replaceFragment(SingleSearchComplicatedFragment.class, true, bundle);
				} else if (hostActivity instanceof MainActivity) {
					((MainActivity) hostActivity).replaceFragment(SingleSearchComplicatedFragment.class, true, bundle);
				}
			} else if(mergedRecords.get(position).isPremium()) {
				// Premium records get the record under both userRecordKey and criminalRecordKey.
				bundle.putParcelable(AppConstants.criminalRecordKey, mergedRecords.get(position));
				if (hostActivity instanceof LoginActivity) {
					((LoginActivity) hostActivity).replaceFragment(SingleSearchDangerousFragment.class, true, bundle);
				} else if (hostActivity instanceof MainActivity) {
					((MainActivity) hostActivity).replaceFragment(SingleSearchDangerousFragment.class, true, bundle);
				}
			} else if(mergedRecords.get(position).isOnline()) {
				// Online records get the record under both userRecordKey and contactRecordKey.
				bundle.putParcelable(AppConstants.contactRecordKey, mergedRecords.get(position));
				if (hostActivity instanceof LoginActivity) {
					((LoginActivity) hostActivity).replaceFragment(SoftProfileContactFragment.class, true, bundle);
				} else if (hostActivity instanceof MainActivity) {
					((MainActivity) hostActivity).replaceFragment(SoftProfileContactFragment.class, true, bundle);
				}
			} else if(mergedRecords.get(position).getRelationshipStatus() != null && (mergedRecords.get(position).getRelationshipStatus().toLowerCase().equals(AppConstants.statusMarried.toLowerCase()) ||
					mergedRecords.get(position).getRelationshipStatus().toLowerCase().equals(AppConstants.statusInRelationship.toLowerCase()) ||
					mergedRecords.get(position).getRelationshipStatus().toLowerCase().equals(AppConstants.statusEngaged.toLowerCase()) ||
					mergedRecords.get(position).getRelationshipStatus().toLowerCase().equals(AppConstants.statusCivilPartnership.toLowerCase()) ||
					mergedRecords.get(position).getRelationshipStatus().toLowerCase().equals(AppConstants.statusDomesticPartnership.toLowerCase()) ||
					mergedRecords.get(position).getRelationshipStatus().toLowerCase().equals(AppConstants.statusOpenRelationship.toLowerCase()))) {

				// Reached when the status matches any of the six relationship constants, ignoring
				// case, so a status of "MARRIED" matches a lower-case constant.
				if (hostActivity instanceof LoginActivity) {
					((LoginActivity) hostActivity).replaceFragment(SingleSearchFragment2.class, true, bundle);
				} else if (hostActivity instanceof MainActivity) {
					((MainActivity) hostActivity).replaceFragment(SingleSearchFragment2.class, true, bundle);
				}
			} else if(mergedRecords.get(position).getRelationshipStatus() != null && (TextUtils.isEmpty(mergedRecords.get(position).getRelationshipStatus()) || mergedRecords.get(position).getRelationshipStatus().toLowerCase().equals(AppConstants.statusSingle.toLowerCase()))) {

				// Reached for an empty or single status; a null status skips this branch and falls
				// through to the complicated screen.
				if (hostActivity instanceof LoginActivity) {
					((LoginActivity) hostActivity).replaceFragment(SingleSearchFragment.class, true, bundle);
				} else if (hostActivity instanceof MainActivity) {
					((MainActivity) hostActivity).replaceFragment(SingleSearchFragment.class, true, bundle);
				}
			} else if (hostActivity instanceof LoginActivity) {
				((LoginActivity) hostActivity).replaceFragment(SingleSearchComplicatedFragment.class, true, bundle);
			} else if (hostActivity instanceof MainActivity) {
				((MainActivity) hostActivity).replaceFragment(SingleSearchComplicatedFragment.class, true, bundle);
			}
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
		// Both cases fall through to the superclass call after handling.
		switch (item.getItemId()) {
			case android.R.id.home:
				// Home pops this fragment when hosted by LoginActivity and finishes any other host
				// activity.
				if (hostActivity instanceof LoginActivity) {
					((LoginActivity) hostActivity).popFragment();
				}else {
					hostActivity.finish();
				}
				break;

			case R.id.action_menu:
				// Signed-in users get the full menu and guests the simple one; a host that is not
				// LoginActivity is cast to MainActivity.
				if(user != null && user.getAuthToken() != null) {

					DialogUtils.showMenu(hostActivity, this, new OptionSelectListener() {
						@Override
						public void onOptionSelected(int position, String theValue) {
							if (hostActivity instanceof LoginActivity) {
								DialogUtils.selectLoginItem(((LoginActivity) hostActivity), position, theValue);
							} else {
								DialogUtils.selectMainItem(((MainActivity) hostActivity), position, theValue);
							}
						}
					});
				} else {

					DialogUtils.showSimpleMenu(hostActivity, this, new OptionSelectListener() {
						@Override
						public void onOptionSelected(int position, String theValue) {
							if (hostActivity instanceof LoginActivity) {
								DialogUtils.selectGuestItem(((LoginActivity) hostActivity), position, theValue);
							} else {
								DialogUtils.selectGuestItem(((MainActivity) hostActivity), position, theValue);
							}
						}
					});
				}
				break;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onClick(View v) {
		v.getId();


	}


	/**
	 * Posts the search text with headers chosen by sign-in state, and queues it under
	 * searchUserTag rather than the URL; on success onParsed passes the three parsed lists to
	 * showResults.
	 */
	private void searchUsers(final String sessionId, final String query) {
		final String TAG = ApiUrls.searchUserUrl;

		if(progressDialog != null && !progressDialog.isShowing()) {
			progressDialog.show();
		}
		try {


			DialogUtils.logDebug("Request API", "requestSearchUserData =" + TAG);
			DialogUtils.logDebug("Request Data", "requestSearchUserData =" + RequestBodies.buildSearchBody(sessionId, query).toString());
			ApiRequest customRequest = new ApiRequest(Request.Method.POST, TAG, RequestBodies.buildSearchBody(sessionId, query), null, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {

					if (!activity.isFinishing() && progressDialog != null && progressDialog.isShowing()) {
						progressDialog.dismiss();
					}
					if (!isAdded()) return;
					com.talvirex.takenmate.utils.DialogUtils.showRetryDialog(hostActivity,
							com.talvirex.takenmate.utils.DialogUtils.getErrorMessage(error),
							getResources().getString(R.string.btn_retry),
							getResources().getString(R.string.btn_cancel),
							new com.talvirex.takenmate.listeners.ConfirmListener() {
								@Override
								public void onConfirm(DialogInterface dialog) {
									dialog.dismiss();
									// Retry reads the current text of the search box, not the
									// query first sent.
									if (user != null && user.getUserId() != null) {
										searchUsers(user.getUserId(), searchInput.getText().toString());
									} else {
										searchUsers("", searchInput.getText().toString());
									}
								}

								@Override
								public void onCancel(DialogInterface dialog) {
									dialog.dismiss();
								}
							}).show();
				}
			}, new ResponseParser() {
				@Override
				public ResultHolder parseResponse(JSONObject jsonObj) throws JSONException {
					com.talvirex.takenmate.utils.DialogUtils.logDebug("Request API", "getRawDataForSearch jsonObj =" + jsonObj.toString());
					ResultHolder holder = new ResultHolder();
					Option status = com.talvirex.takenmate.utils.ResponseParser.parseStatus(jsonObj);
					holder.setOption(status);

					// The three lists are kept in fields rather than in the holder, and onParsed
					// passes them on from there.
					recordResults = com.talvirex.takenmate.utils.ResponseParser.parseUserList(jsonObj);
					secondaryResults = com.talvirex.takenmate.utils.ResponseParser.parseCrimeList(jsonObj);
					facebookResults = com.talvirex.takenmate.utils.ResponseParser.parseOtherUsers(jsonObj);

					return holder;
				}

				@Override
				public void onParsed(ResultHolder result) {

					if (!activity.isFinishing() && progressDialog != null && progressDialog.isShowing()) {
						progressDialog.dismiss();
					}
					if (result == null) {
						com.talvirex.takenmate.utils.DialogUtils.logError(getClass().getName(), "got Null argument in getResultOnUI Method");
					} else {
						Option status = result.getOption();
						// A failed status is reported the same way as for the vouch requests.
						if (status.isEnabled()) {
							showResults(recordResults, secondaryResults, facebookResults);
						} else if (DialogUtils.handleApiStatus(hostActivity, status)) {
							DialogUtils.showToast(hostActivity, status.getSecond());
						}
					}
				}


			}) {
				@Override
				public Map<String, String> getHeaders() {
					// An auth token selects session headers; guests search with static headers.
					if (user != null && user.getAuthToken() != null) {
						return RequestBodies.getSessionHeaders();
					} else {
						return RequestBodies.getStaticHeaders();
					}
				}
			};

			TakenMate.getInstance().addToRequestQueue(customRequest, ApiUrls.searchUserTag);
		} catch (JSONException e){

		}

	}

	/**
	 * Clears the search box, refills mergedRecords with the user and crime results and copies the
	 * user results into exactRecords; it then shows the list or opens a single-result screen, and
	 * an empty response of all three kinds opens the not-registered screen.
	 */
	private void showResults(List<UserRecord> recordResults, List<UserRecord> secondaryResults, List<FacebookSearchUserModel> facebookResults) {
		searchInput.setText("");
		mergedRecords.clear();
		mergedRecords.addAll(recordResults);
		mergedRecords.addAll(secondaryResults);
		// A new copy replaces exactRecords, so later calls to openRecordDetail see this search's
		// user results.
		exactRecords = new ArrayList<>(recordResults);

		if (activity.isFinishing() == false && progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}

		Bundle arguments = new Bundle();
		if(secondaryResults != null && secondaryResults.size() > 0) {

			// With 0 users and 2 crime records the list is redrawn; with 0 users and 1 crime
			// record the dangerous screen opens with that record.
			if ((recordResults != null && recordResults.size() > 0) || (secondaryResults.size() > 1)) {
				if(recordAdapter != null) recordAdapter.notifyDataSetChanged();
			} else {
				arguments.putParcelable(AppConstants.criminalRecordKey, secondaryResults.get(0));
				((BaseActivity)hostActivity).replaceFragment(SingleSearchDangerousFragment.class, true, arguments);
			}
		} else if(recordResults != null && recordResults.size() > 0) {

			// More than one user result redraws the list; exactly one opens a screen chosen by the
			// tests below.
			if (recordResults.size() > 1) {
				if(recordAdapter != null) recordAdapter.notifyDataSetChanged();
			} else {

				arguments.putParcelable(AppConstants.userRecordKey, recordResults.get(0));

				// Active opens the complicated screen and premium the dangerous one; a
				// relationship status opens SingleSearchFragment2, any other non-empty status that
				// is not single opens the complicated screen, and a null, empty or single status
				// opens SingleSearchFragment.
				if(recordResults.get(0).isActive()) {
					((BaseActivity)hostActivity).replaceFragment(SingleSearchComplicatedFragment.class, true, arguments);
				} else if(recordResults.get(0).isPremium()) {

					arguments.putParcelable(AppConstants.criminalRecordKey, recordResults.get(0));
					((BaseActivity)hostActivity).replaceFragment(SingleSearchDangerousFragment.class, true, arguments);

				} else if(recordResults.get(0).getRelationshipStatus() != null && (recordResults.get(0).getRelationshipStatus().toLowerCase().equals(AppConstants.statusMarried.toLowerCase()) ||
						recordResults.get(0).getRelationshipStatus().toLowerCase().equals(AppConstants.statusInRelationship.toLowerCase()) ||
						recordResults.get(0).getRelationshipStatus().toLowerCase().equals(AppConstants.statusEngaged.toLowerCase()) ||
						recordResults.get(0).getRelationshipStatus().toLowerCase().equals(AppConstants.statusCivilPartnership.toLowerCase()) ||
						recordResults.get(0).getRelationshipStatus().toLowerCase().equals(AppConstants.statusDomesticPartnership.toLowerCase()) ||
						recordResults.get(0).getRelationshipStatus().toLowerCase().equals(AppConstants.statusOpenRelationship.toLowerCase()))) {

					((BaseActivity)hostActivity).replaceFragment(SingleSearchFragment2.class, true, arguments);

				} else if(!TextUtils.isEmpty(recordResults.get(0).getRelationshipStatus()) && !recordResults.get(0).getRelationshipStatus().toLowerCase().equals(AppConstants.statusSingle.toLowerCase())) {

					((BaseActivity)hostActivity).replaceFragment(SingleSearchComplicatedFragment.class, true, arguments);
				} else {

					((BaseActivity)hostActivity).replaceFragment(SingleSearchFragment.class, true, arguments);
				}
			}
		}
		else if(facebookResults != null && facebookResults.size() > 0) {
			// Reached only when the other-user list is the only one with results; a host that is
			// not LoginActivity is cast to MainActivity before this fragment is popped.
			if(hostActivity instanceof LoginActivity) {
				((LoginActivity) hostActivity).popFragment();
			} else {
				((MainActivity) hostActivity).popFragment();
			}
			arguments.putString("query", ""+searchInput.getText().toString());
			arguments.putParcelableArrayList(AppConstants.userListKey, (ArrayList<? extends Parcelable>) facebookResults);
		}  else {

			((BaseActivity)hostActivity).replaceFragment(NotRegisteredSearchFragment.class, true, arguments);
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		// The saved user is read again on each start, so a sign-in or sign-out made elsewhere
		// applies when the fragment returns.
		user = AppPrefs.getUser();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

	}

	/**
	 * Releases the views and sets the adapter, progress dialog and root view to null, which is why
	 * request callbacks check progressDialog and recordAdapter for null; it then asks the runtime
	 * to collect garbage.
	 */
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		DialogUtils.recycleView(recyclerView);
		DialogUtils.recycleView(rootView);
		recordAdapter = null;
		progressDialog = null;
		rootView = null;
		System.gc();
		Runtime.getRuntime().gc();
	}

	@Override
	public void onIndexSelected(int index) {
		// Called by the options dialog with the position of the chosen item in selectableItems.
		sendSelectionRequest(index);
	}
}
