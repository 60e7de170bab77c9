/*
 * Shows one searched user's summary card (name, vouch count, score bar and profile picture) from a
 * UserRecord passed in the fragment arguments. From that card the viewer can vouch for the user,
 * invite a phone number or open the full profile. onCreateView reads the stored user and the
 * record, then bindViews and bindUserData fill the layout. updateVouchCount re-renders the count
 * and icon each time a server reply changes the record. Vouching goes through sendVouchRequest,
 * whose reply carries either a new count or a list of options; once options are known, the sponsor
 * dialog reports a tapped entry through onIndexSelected to toggleVouchAt. All requests share one
 * progressDialog, shown before queueing and dismissed in both success and error callbacks.
 */
package com.talvirex.takenmate.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.Request.Method;
import com.android.volley.Response.ErrorListener;
import com.android.volley.VolleyError;
import com.talvirex.takenmate.LoginActivity;
import com.talvirex.takenmate.MainActivity;
import com.talvirex.takenmate.TakenMate;
import com.talvirex.takenmate.adapters.SponsorVouchAdapter;
import com.talvirex.takenmate.constants.ApiUrls;
import com.talvirex.takenmate.constants.AppConstants;
import com.talvirex.takenmate.listeners.ConfirmListener;
import com.talvirex.takenmate.listeners.DialogInputListener;
import com.talvirex.takenmate.listeners.IndexCallback;
import com.talvirex.takenmate.listeners.ResponseParser;
import com.talvirex.takenmate.menu.OptionSelectListener;
import com.talvirex.takenmate.modules.Option;
import com.talvirex.takenmate.modules.ResultHolder;
import com.talvirex.takenmate.modules.ShopItem;
import com.talvirex.takenmate.modules.User;
import com.talvirex.takenmate.modules.UserRecord;
import com.talvirex.takenmate.profile.ProfilePagerFragment;
import com.talvirex.takenmate.utils.ApiRequest;
import com.talvirex.takenmate.utils.AppPrefs;
import com.talvirex.takenmate.utils.AppUtils;
import com.talvirex.takenmate.utils.DialogUtils;
import com.talvirex.takenmate.utils.RequestBodies;
import com.talvirex.takenmate.widget.CircleImageView;
import com.talvirex.takenmate.widget.ProfileRoundedPictureView;
import com.takenmatellc.takenmate.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Listens for clicks on its own views and implements IndexCallback so the sponsor dialog can
 * report which option was tapped.
 */
public class SingleSearchFragment2 extends ActionBarFragment implements View.OnClickListener, IndexCallback {

	CircleImageView circleImageView;
	ProfileRoundedPictureView profileImageView;
	View vouchLayout, rootView;
	TextView viewProfileText;
	TextView userNameText, vouchCountText;
	User user;
	Dialog progressDialog;
	Bundle arguments;
	Activity hostActivity;
	/**
	 * The user shown on the card, read from the arguments and changed in place (score, subscribed
	 * flag) as vouch replies arrive, so the card reflects each change without refetching.
	 */
	UserRecord userRecord;
	boolean pendingRegisterFromProfile = false;
	LinearLayout inviteLayout;
	ProgressBar progressBar;
	/**
	 * Copied from the "intent_not_to_fetch_profile" argument and passed on to the profile screen
	 * only when it is true.
	 */
	boolean notToFetchProfile = false;
	/**
	 * Options shown in the sponsor dialog; toggleVouchAt looks entries up by position, so this
	 * list must hold the same entries, in the same order, as the dialog that reported the index.
	 */
	List<ShopItem> vouchers = new ArrayList<>();
	Dialog vouchDialog;
	SponsorVouchAdapter vouchAdapter;
	ImageView vouchImage;
	
	public SingleSearchFragment2() {}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_single_search_single, container, false);
		// First setup of the action bar for an anonymous viewer; it is repeated below with the
		// first flag set to true once the stored user has an auth token.
		configureActionBarFlat("", R.drawable.action_header_icon, false, true, true);
		hostActivity = getActivity();

		// Built before the isAdded check because every request path below shows and dismisses this
		// same dialog.
		progressDialog = DialogUtils.createProgressDialog(hostActivity, "", hostActivity.getResources()
				.getString(R.string.alert_please_wait), false);
		arguments = getArguments();
		if (hostActivity != null && isAdded()) {
			user = AppPrefs.getUser();
			if (user != null && user.getAuthToken() != null)
				configureActionBarFlat("", R.drawable.action_header_icon, true, true, true);
			bindViews(rootView);
			// The arguments must be non-null and hold a record under userRecordKey; bindUserData
			// and every click handler dereference userRecord without a null check.
			userRecord = arguments.getParcelable(AppConstants.userRecordKey);
			if (arguments.containsKey("intent_not_to_fetch_profile")) {
				notToFetchProfile = arguments.getBoolean("intent_not_to_fetch_profile");
			}
			bindUserData();
		}
		return rootView;
	}

	/**
	 * The invite row and the vouch row always route to onClick; the listeners for the profile text
	 * and image are set in bindUserData because they depend on the record.
	 */
	private void bindViews(View layout) {
		vouchImage = (ImageView) layout.findViewById(R.id.imageViewVouch);
		vouchLayout = layout.findViewById(R.id.linearVouch);
		userNameText = (TextView) layout.findViewById(R.id.textViewUserName);
		vouchCountText = (TextView) layout.findViewById(R.id.textViewVouch);
		viewProfileText = (TextView) layout.findViewById(R.id.textViewViewProfile);
		inviteLayout = (LinearLayout) layout.findViewById(R.id.linearInviteToJoin);
		inviteLayout.setOnClickListener(this);
		progressBar = (ProgressBar) layout.findViewById(R.id.progressbar);
		circleImageView = (CircleImageView) layout.findViewById(R.id.imageCircleProfileView);
		profileImageView = (ProfileRoundedPictureView) layout.findViewById(R.id.imageProfileView);
		vouchLayout.setOnClickListener(this);
	}

	/**
	 * The score is a String: exactly "0" or "1" picks the singular vouch_count text and anything
	 * else picks vouches_count, so "1" reads singular and "12" reads plural. The icon follows
	 * isSubscribed, which the vouch callbacks flip, so call this after every change to the record.
	 */
	private void updateVouchCount() {
		if (userRecord.getScore().equals("0") || userRecord.getScore().equals("1")) {
			vouchCountText.setText(hostActivity.getResources().getString(R.string.vouch_count, ""+userRecord.getScore()));
		} else {
			vouchCountText.setText(hostActivity.getResources().getString(R.string.vouches_count, ""+userRecord.getScore()));
		}
		if (userRecord.isSubscribed()) {
			vouchImage.setImageResource(R.drawable.ic_vouch_profile);
		} else {
			vouchImage.setImageResource(R.drawable.icon_unvouch);
		}
	}
	
	/**
	 * isShowMeTakenmate picks one of two displays. For a hidden record, the circle view shows a
	 * private placeholder and the text becomes "search again". For a visible record, the rounded
	 * view loads the picture by the record's getCountry value and the text opens the profile.
	 */
	private void bindUserData() {
		
		updateVouchCount();
		userNameText.setText(userRecord.getName());
		progressBar.setProgress(userRecord.getAppScore());
		viewProfileText.setOnClickListener(this);
		if (!userRecord.isShowMeTakenmate()) {
			viewProfileText.setText(hostActivity.getResources().getString(R.string.action_search_again));
			circleImageView.setImageResource(R.drawable.ic_default_private);
			if (userRecord.getBorderColor() != null) {
				// Color.parseColor throws IllegalArgumentException for a string it cannot parse,
				// such as "#12"; the catch falls back to the red border resource so a malformed
				// value does not stop binding.
				try {
					circleImageView.setBorderColor(Color.parseColor(userRecord.getBorderColor()));
				} catch (Exception e) {
					circleImageView.setBorderColor(ContextCompat.getColor(hostActivity, R.color.profile_image_border_red));
				}
			} else {
				circleImageView.setBorderColor(ContextCompat.getColor(hostActivity, R.color.profile_image_border_red));
			}
			circleImageView.setBorderWidth(10);
			circleImageView.setVisibility(View.VISIBLE);
			profileImageView.setVisibility(View.GONE);
		} else {
			viewProfileText.setText(hostActivity.getResources().getString(R.string.action_view_profile));
			profileImageView.setOnClickListener(this);
			if (userRecord.getBorderColor() != null) {
				try {
					profileImageView.setImageBorderColorAndWidth(Color.parseColor(userRecord.getBorderColor()), 10);
				} catch (Exception e) {
					profileImageView.setImageBorderColorAndWidth(ContextCompat.getColor(hostActivity, R.color.profile_image_border_red), 10);
				}
			} else {
				profileImageView.setImageBorderColorAndWidth(ContextCompat.getColor(hostActivity, R.color.profile_image_border_red), 10);
			}
			profileImageView.setBorderWidth(10);
			// The same getCountry value is used as the picture id here, as the vouch receiver id
			// and as the "intent_to_fb_id" extra for the profile screen.
			profileImageView.setProfileId(userRecord.getCountry());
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
		// Up navigation pops this fragment when hosted in LoginActivity and finishes any other
		// host.
		case android.R.id.home:
			if (hostActivity instanceof LoginActivity) {
				((LoginActivity) hostActivity).popFragment();
			} else {
				hostActivity.finish();
			}
			break;
		case R.id.action_menu:
			// The chosen menu index goes to the login or main handler depending on the host; any
			// host that is not LoginActivity is cast to MainActivity.
			DialogUtils.showMenu(hostActivity, this, new OptionSelectListener() {

				@Override
				public void onOptionSelected(int index, String msg) {
					if (hostActivity instanceof LoginActivity) {
						DialogUtils.selectLoginItem((LoginActivity) hostActivity, index, msg);
					} else {
						DialogUtils.selectMainItem((MainActivity) hostActivity, index, msg);
					}
					
				}
			});
			break;
		default:
			break;
		}

		// Returns the superclass result even for the items handled above.
		return super.onOptionsItemSelected(item);
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.textViewViewProfile:
		case R.id.imageProfileView:
		    // For a hidden record the text reads "search again", so both the text and the picture
		    // lead back to the previous screen.
		    if (!userRecord.isShowMeTakenmate()) {
		    	if (hostActivity instanceof LoginActivity) {
					((LoginActivity)hostActivity).popFragment();
				} else {
					hostActivity.finish();
				}
			} else {
				// Opening the profile needs a stored user with a non-blank id and an auth token;
				// an id of "  " trims to length 0 and leads to the registration prompt instead.
				if (user != null && user.getUserId() != null && user.getUserId().trim().length() != 0 &&
						user.getAuthToken() != null) {
					openProfileScreen(ProfilePagerFragment.class.getName(), false);
				} else {
					pendingRegisterFromProfile = true;
					DialogUtils.showRetryDialog(hostActivity, hostActivity.getResources().getString(R.string.to_register_msg),
		                    hostActivity.getResources().getString(R.string.btn_login_register),
		                    hostActivity.getResources().getString(R.string.btn_cancel), new ConfirmListener() {
		                
		                @Override
		                public void onConfirm(DialogInterface dialog) {
		                    dialog.dismiss();
		                    // Only a LoginActivity host moves on to the login screen; in any other
		                    // host, confirming just closes the dialog.
		                    if (hostActivity instanceof LoginActivity) {
		                    	((LoginActivity)hostActivity).replaceFragment(LoginFragment.class, false, null);
		    				}
		                }
		                
		                @Override
		                public void onCancel(DialogInterface dialog) {
		                    dialog.dismiss();
		                }
		            }).show();
				}
		    }
			break;
			
		case R.id.linearInviteToJoin:
			// Inviting requires an auth token; without one the registration prompt appears and the
			// return skips the number dialog.
			if (user == null || user.getAuthToken() == null) {
				pendingRegisterFromProfile = false;
				DialogUtils.showRetryDialog(hostActivity, hostActivity.getResources().getString(R.string.to_register_msg),
	                    hostActivity.getResources().getString(R.string.btn_login_register),
	                    hostActivity.getResources().getString(R.string.btn_cancel), new ConfirmListener() {
	                
	                @Override
	                public void onConfirm(DialogInterface dialog) {
	                    dialog.dismiss();
	                    if (hostActivity instanceof LoginActivity) {
	                    	((LoginActivity)hostActivity).replaceFragment(LoginFragment.class, false, null);
	    				}
	                }
	                
	                @Override
	                public void onCancel(DialogInterface dialog) {
	                    dialog.dismiss();
	                }
	            }).show();
				return;
			}
			
			showMobileNumberDialog();
			break;
			
		case R.id.linearVouch:
			// Vouching only applies to visible records; a tap on a hidden record's vouch row does
			// nothing.
			if (userRecord.isShowMeTakenmate()) {
				if (user == null || user.getAuthToken() == null) {
					// Not logged in: go to registration, remembering whom to vouch for
					if (hostActivity instanceof LoginActivity) {
						Bundle bundle = new Bundle();
						// Type 11 sends legitUserType and type 12 sends softProfileType, each with
						// the record's getCountry id, so the registration flow knows whom to vouch
						// for; any other type passes an empty bundle.
						if (userRecord.getUserType() == 11) {
							bundle.putString(AppConstants.vouchTypeKey, AppConstants.legitUserType);
							bundle.putString(AppConstants.vouchIdKey, userRecord.getCountry());
						} else if (userRecord.getUserType() == 12) {
							bundle.putString(AppConstants.vouchTypeKey, AppConstants.softProfileType);
							bundle.putString(AppConstants.vouchIdKey, userRecord.getCountry());
						}
						((LoginActivity)hostActivity).replaceFragment(RegNumberVouchFragment.class, true, bundle);
					}
				} else {
					// With no preloaded items the server is asked, and its reply decides between a
					// direct toggle and an options list. Preloaded items open the sponsor dialog
					// at once, with this fragment as the IndexCallback.
					if (userRecord.getItems() == null || userRecord.getItems().size() == 0) {
						this.sendVouchRequest(user.getUserId(), userRecord.getCountry());
					} else {
						vouchers = userRecord.getItems();
						vouchDialog = DialogUtils.showSponsorDialog(hostActivity, vouchDialog, vouchAdapter, vouchers, this);
					}
				}
			}
			break;

		default:
			break;
		}
	}
	
	@Override
	public void onStart() {
	    super.onStart();
	    // Read again whenever the fragment starts, so the click handlers that check the auth token
	    // see a login completed on another screen.
	    user = AppPrefs.getUser();
	}

	private void showMobileNumberDialog() {
		DialogUtils.showInviteUserDialog(hostActivity, new DialogInputListener() {
			
			@Override
			public void onInput(DialogInterface dialog, String string) {
				if (user != null && user.getUserId() != null) {	
					// Only input longer than 9 characters is sent: a 10-digit entry passes, while
					// "987654321" (9 characters) shows the toast. The check counts characters, not
					// digits. The input dialog is dismissed on every branch.
					if (string.length() > 9) {
						try {
							sendInviteRequest(user.getUserId(), string);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					} else {
						DialogUtils.hideKeyboard(activity);
						DialogUtils.showToast(activity, hostActivity.getResources().getString(R.string.msg_enter_proper_10_mobile_number));
					}
				} else {
					DialogUtils.logDebug("Request API", "mUser = null");
				}
				dialog.dismiss();
			}
		}).show();
	}
	
	private void sendInviteRequest(String giverFbId, final String phoneNo) throws JSONException {
		String url = ApiUrls.inviteUserUrl;
		// With a null id nothing is queued and the progress dialog stays hidden.
		if (giverFbId != null) {
			if (progressDialog != null && !progressDialog.isShowing())
				progressDialog.show();
			
			DialogUtils.logDebug("Request API", url);
			DialogUtils.logDebug("Request Data", RequestBodies.buildInviteBody(giverFbId, phoneNo, null).toString());
			ApiRequest apiRequest = new ApiRequest(
					Method.POST,
					url, 
					RequestBodies.buildInviteBody(giverFbId, phoneNo, null), null,
					new ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError error) {
							if (!activity.isFinishing()) {
								if (progressDialog != null && progressDialog.isShowing()) {
									progressDialog.dismiss();
								}
							}
			
							// Retry reopens the number dialog so a number can be entered again,
							// rather than resending the same request.
							DialogUtils.showRetryDialog(hostActivity, DialogUtils.getErrorMessage(error), 
									hostActivity.getResources().getString(R.string.btn_retry), 
									hostActivity.getResources().getString(R.string.btn_cancel), 
									new ConfirmListener() {
										
										@Override
										public void onConfirm(DialogInterface dialog) {
											dialog.dismiss();
											showMobileNumberDialog();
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
							ResultHolder userData = new ResultHolder();
							// Only the status is parsed; success needs no payload because it just
							// starts the SMS share.
							Option status = com.talvirex.takenmate.utils.ResponseParser.parseStatus(jsonObj);
							userData.setOption(status);
							DialogUtils.logDebug("ParseObject", "jsonObj = " + jsonObj.toString());
							return userData;
						}
						
						@Override
						public void onParsed(final ResultHolder result) {
							if (!activity.isFinishing()) {
								if (progressDialog != null && progressDialog.isShowing()) {
									progressDialog.dismiss();
								}
							}
			
							if (result == null) {
								DialogUtils.logError(this.getClass().getName(), "got Null argument in getResultOnUI Method");
								return;
							}
							Option signinStatus = result.getOption();
							// On success the invite goes out by SMS carrying the logged-in user's
							// promo code and nickname, so user must still be non-null when this
							// reply arrives.
							if (signinStatus.isEnabled()) {
								DialogUtils.logDebug("ParseObject", "result.isSuccess() = " + signinStatus.isEnabled());
								AppUtils.shareInviteBySms(hostActivity, phoneNo, user.getPromoCode(), user.getNickname());
								
							} else {
								// handleApiStatus decides whether the failure message is also
								// shown as a toast.
								if (DialogUtils.handleApiStatus(hostActivity, signinStatus)) {
									DialogUtils.showToast(hostActivity, signinStatus.getSecond());
								}
							}
						}
			
					
					}){
			@Override
			public Map<String, String> getHeaders() {
				if (user != null && user.getAuthToken() != null) {
					return RequestBodies.getSessionHeaders();
				} else {
					return RequestBodies.getSessionHeaders();
				}
			};
		};
		TakenMate.getInstance().addToRequestQueue(apiRequest, ApiUrls.registerCoupleProfileUrl);
		}
	}

	/**
	 * Inside MainActivity the profile pager replaces this fragment directly using a bundle. Any
	 * other host starts MainActivity with strClass as "launchFragment" so it can open the same
	 * screen. Both paths carry the same id and optional flags, but only the bundle path sets
	 * "intent_search_user".
	 */
	private void openProfileScreen(String strClass, boolean inviteFragment) {
		if (hostActivity instanceof MainActivity) {
			Bundle bundle = new Bundle();
			bundle.putString("intent_to_fb_id", userRecord.getCountry());
			if (inviteFragment) bundle.putBoolean("launch_invite_Fragment", true);
			if (notToFetchProfile) bundle.putBoolean("intent_not_to_fetch_profile", notToFetchProfile);
			bundle.putBoolean("intent_search_user", true);
			((MainActivity) hostActivity).replaceFragment(ProfilePagerFragment.class, true, bundle);
		} else {
			Intent intent = new Intent(hostActivity, MainActivity.class);
			intent.putExtra("launchFragment", strClass);
			intent.putExtra("intent_to_fb_id", userRecord.getCountry());
			if (notToFetchProfile) intent.putExtra("intent_not_to_fetch_profile", notToFetchProfile);
			if (inviteFragment) intent.putExtra("launch_invite_Fragment", true);
			startActivity(intent);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	private void sendVouchRequest(String giverFacebookId, final String receiverFacebookId) {
		
		String url = ApiUrls.toggleVouchMenuUrl;
        
        if (progressDialog != null && !progressDialog.isShowing())
            progressDialog.show();
                
        try {
			
			DialogUtils.logDebug("Request API", url);
			DialogUtils.logDebug("Request Data", RequestBodies.buildVouchBody(giverFacebookId, receiverFacebookId, false).toString());
			ApiRequest apiRequest = new ApiRequest(
					Method.POST,
					url, 
					RequestBodies.buildVouchBody(giverFacebookId, receiverFacebookId, false), null,
					new ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError error) {
							if (progressDialog != null)
								progressDialog.dismiss();
							
							DialogUtils.showRetryDialog(hostActivity, DialogUtils.getErrorMessage(error), 
							hostActivity.getResources().getString(R.string.btn_retry), 
							hostActivity.getResources().getString(R.string.btn_cancel), 
							new ConfirmListener() {
								
								@Override
								public void onConfirm(DialogInterface dialog) {
									dialog.dismiss();
									// Retry resends with the same giver and receiver ids, which
									// the callbacks capture.
									sendVouchRequest(giverFacebookId, receiverFacebookId);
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
							ResultHolder resultHolder = new ResultHolder();
							Option option = com.talvirex.takenmate.utils.ResponseParser.parseStatus(jsonObj);
							resultHolder.setOption(option);
							option.isEnabled();
							// Either the new vouch count (Integer) or a list of vouch options
							resultHolder.setPayload(com.talvirex.takenmate.utils.ResponseParser.parseVouchMenuOrCount(jsonObj));
							return resultHolder;
						}
						
						@Override
						public void onParsed(ResultHolder result) {
							if (progressDialog != null)
								progressDialog.dismiss();
							
							if (result == null) {
								DialogUtils.logError(this.getClass().getName(), "got Null argument in getResultOnUI Method");
								return;
							}
							
							Option signinStatus = result.getOption();
							// A successful reply without a payload only dismisses the progress
							// dialog.
							if (signinStatus.isEnabled() && result.getPayload() != null) {
								// An Integer reply means the server toggled the vouch directly:
								// the local subscribed flag is flipped and the score is replaced
								// with the returned count, so a payload of 7 sets the score to
								// "7".
								if (result.getPayload() instanceof Integer) {
									if (userRecord.isSubscribed()) {
										userRecord.setSubscribed(false);
									} else {
										userRecord.setSubscribed(true);
									}
									userRecord.setScore(String.valueOf(result.getPayload()));
								} else if (result.getPayload() instanceof List){
									vouchers.clear();
									vouchers = (List<ShopItem>) result.getPayload();
									vouchDialog = DialogUtils.showSponsorDialog(hostActivity, vouchDialog, vouchAdapter, vouchers, SingleSearchFragment2.this);
								}
								
								// Runs for both payload kinds; in the list case the record is
								// unchanged, so the card only re-renders.
								updateVouchCount();
							} else {
								if (DialogUtils.handleApiStatus(hostActivity, signinStatus)) {
				            		DialogUtils.showToast(hostActivity, signinStatus.getSecond());
				            	}
							}
						}
					}){
				@Override
				public Map<String, String> getHeaders() {
					return RequestBodies.getSessionHeaders();
				};
			};
			TakenMate.getInstance().addToRequestQueue(apiRequest, url);
		} catch (JSONException e) {}
	}
	
	/**
	 * Posts the chosen entry's raw data wrapped in an array. index must lie within vouchers, which
	 * is the list the dialog was built from.
	 */
	private void toggleVouchAt(int index) {
		if (progressDialog != null && !progressDialog.isShowing())
			progressDialog.show();
			DialogUtils.logDebug("Request API", ApiUrls.toggleMultiVouchUrl);
			DialogUtils.logDebug("Request Data", RequestBodies.wrapInArray(vouchers.get(index).getRaw()).toString());
			ApiRequest apiRequest = new ApiRequest(
					Method.POST,
					ApiUrls.toggleMultiVouchUrl, 
					RequestBodies.wrapInArray(vouchers.get(index).getRaw()).toString(), null,
					new ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError error) {
							if (progressDialog != null)
								progressDialog.dismiss();
							
							DialogUtils.showRetryDialog(hostActivity, DialogUtils.getErrorMessage(error), 
									hostActivity.getResources().getString(R.string.btn_retry), 
									hostActivity.getResources().getString(R.string.btn_cancel), 
									new ConfirmListener() {
										
										@Override
										public void onConfirm(DialogInterface dialog) {
											dialog.dismiss();
											// Retry reuses the same index, so it relies on
											// vouchers not changing while the error dialog is
											// open.
											toggleVouchAt(index);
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
							ResultHolder resultHolder = new ResultHolder();
							Option option = com.talvirex.takenmate.utils.ResponseParser.parseStatus(jsonObj);
							resultHolder.setOption(option);
							option.isEnabled();
							// The status doubles as the payload; onParsed reads only the option.
							resultHolder.setPayload(option);
							return resultHolder;
						}
						
						@SuppressWarnings("unchecked")
						@Override
						public void onParsed(ResultHolder result) {
							if (progressDialog != null)
								progressDialog.dismiss();
							
							if (result == null) {
								DialogUtils.logError(this.getClass().getName(), "got Null argument in getResultOnUI Method");
								return;
							}
							
							Option signinStatus = result.getOption();
							if (signinStatus.isEnabled()) {
								// Vouching with the "all" option marks every entry as vouched
								if (vouchers.get(index).getUnit().equals(AppConstants.allType)) {
									for (int i=0; i<vouchers.size(); i++) {
										vouchers.get(i).setSelected(true);
									}
									
									// The count rises only if the record was not already
									// subscribed: an unsubscribed score of "4" becomes "5", while
									// a subscribed one stays at "4".
									if (!userRecord.isSubscribed()) {
										userRecord.setScore(String.valueOf(Integer.valueOf(userRecord.getScore())+1));
										userRecord.setSubscribed(true);
									}
								} else if (vouchers.get(index).isSelected()) {
									vouchers.get(index).setSelected(false);
									if (vouchers.get(index).getUnit().equals(AppConstants.legitUserType)) {
										userRecord.setScore(String.valueOf(Integer.valueOf(userRecord.getScore())-1));
										userRecord.setSubscribed(false);
									}
									
								} else {
									vouchers.get(index).setSelected(true);
									if (vouchers.get(index).getUnit().equals(AppConstants.legitUserType)) {
										userRecord.setScore(String.valueOf(Integer.valueOf(userRecord.getScore())+1));
										userRecord.setSubscribed(true);
									}
								}
								
								updateVouchCount();
								// The dialog is shown again with the updated list so its selection
								// marks match the server's reply.
								vouchDialog = DialogUtils.showSponsorDialog(hostActivity, vouchDialog, vouchAdapter, vouchers, SingleSearchFragment2.this);
							} else {
								if (DialogUtils.handleApiStatus(hostActivity, signinStatus)) {
				            		DialogUtils.showToast(hostActivity, signinStatus.getSecond());
				            	}
							}
						}
					}){
				@Override
				public Map<String, String> getHeaders() {
					return RequestBodies.getSessionHeaders();
				};
			};
			TakenMate.getInstance().addToRequestQueue(apiRequest, ApiUrls.toggleMultiVouchUrl);
	}
	

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// rootView and progressDialog are cleared here; the request callbacks check progressDialog
		// for null before dismissing it, so a reply that arrives later skips that step.
		DialogUtils.recycleView(rootView);
		rootView = null;
		progressDialog = null;
		System.gc();
		Runtime.getRuntime().gc();
	}

	@Override
	public void onIndexSelected(int index) {
		toggleVouchAt(index);
		
	}
}
