/*
 * Shows a profile for a phone contact, passed in as a UserSettings in the fragment arguments, and
 * lets the stored user vouch for that contact or send an invite. onCreateView reads the stored
 * user and the argument, then binds and fills the views. populateProfile also decides whether the
 * invite button and vouch row respond to clicks. A vouch tap asks for phone-state permission and
 * works out the number to send; for an unvouched contact it also works out a country code, which
 * the user confirms in a dialog. sendVouchRequest posts the number, and its response flips the
 * contact's vouched state and count in place, while users without an auth token are sent toward
 * login or number vouching. The invite popup and progress dialog are fields shared across these
 * methods and are dismissed or dropped in onResume and onDestroyView.
 */
package com.talvirex.takenmate.fragments;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.talvirex.takenmate.LoginActivity;
import com.talvirex.takenmate.MainActivity;
import com.talvirex.takenmate.TakenMate;
import com.talvirex.takenmate.adapters.DialogItemAdapter;
import com.talvirex.takenmate.constants.ApiUrls;
import com.talvirex.takenmate.constants.AppConstants;
import com.talvirex.takenmate.contacts.InviteSingleFragment;
import com.talvirex.takenmate.listeners.ConfirmListener;
import com.talvirex.takenmate.listeners.DialogActionListener;
import com.talvirex.takenmate.listeners.ResponseParser;
import com.talvirex.takenmate.menu.OptionSelectListener;
import com.talvirex.takenmate.modules.Option;
import com.talvirex.takenmate.modules.ResultHolder;
import com.talvirex.takenmate.modules.User;
import com.talvirex.takenmate.modules.UserSettings;
import com.talvirex.takenmate.promoter.PromoterMainFragment;
import com.talvirex.takenmate.utils.ApiRequest;
import com.talvirex.takenmate.utils.AppPrefs;
import com.talvirex.takenmate.utils.AppUtils;
import com.talvirex.takenmate.utils.DialogUtils;
import com.talvirex.takenmate.utils.RequestBodies;
import com.talvirex.takenmate.utils.permissions.PermissionCallback;
import com.talvirex.takenmate.utils.permissions.PermissionManager;
import com.talvirex.takenmate.utils.text.PhoneTextWatcher;
import com.talvirex.takenmate.widget.CircleImageView;
import com.takenmatellc.takenmate.R;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles clicks for the invite button and the vouch row itself; both listeners are registered
 * only for contacts that are not landlines.
 */
public class SoftProfileFragment extends ActionBarFragment implements View.OnClickListener{

	Bundle arguments;
	View rootView;
	Activity hostActivity;
	TextView inviteButton, userNameText, countryText, vouchCountText, errorText, phoneText;
	CircleImageView avatarImage;
	LinearLayout vouchLayout;
	ImageView vouchIcon;
	RelativeLayout vouchHintLayout;
	/**
	 * Progress indicator shown while a vouch request is in flight; onDestroyView sets it to null,
	 * and the request callbacks check for that before dismissing it.
	 */
	Dialog progressDialog;
	View dummyView;
	/**
	 * Popup that holds the invite options; it stays null until showInviteDialog first runs, so
	 * onResume and onDestroyView check it before dismissing.
	 */
	PopupWindow menuPopup = null;
	/**
	 * Contact on display: its getTheme() value is handled as the phone number string, getRegion()
	 * as the shown name, getPageIndex() as the vouch count, and isEnabled() picks the vouched or
	 * unvouched state.
	 */
	UserSettings teleUser;
	/**
	 * Stored user; a non-null auth token on it is what each logged-in check in this fragment
	 * tests.
	 */
	User user;
	boolean inviteClicked = true;
	boolean canVouch = true;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_soft_profile, container, false);
		hostActivity = getActivity();
		// The action bar is set up before the user is known, then set up again with the third
		// argument true once a stored user with an auth token is found.
		configureActionBarFlat("", R.drawable.action_header_icon, false, true, true);
		progressDialog = DialogUtils.createProgressDialog(hostActivity, "", hostActivity.getResources().getString(R.string.alert_please_wait), false);
		arguments = getArguments();
		// Views are bound and filled only while the fragment is attached; the event below is
		// tracked either way.
		if(hostActivity != null && isAdded()) {
			user = AppPrefs.getUser();
			if (user != null && user.getAuthToken() != null) {
				configureActionBarFlat("", R.drawable.action_header_icon, true, true, true);
			}
			// The contact is the serializable stored under intent_tele_user_array.
			if (arguments.containsKey("intent_tele_user_array")) {
				teleUser = (UserSettings) arguments.getSerializable("intent_tele_user_array");
			}
			bindViews(rootView);
			populateProfile();
		}
		DialogUtils.trackEvent(hostActivity.getResources().getString(R.string.click_twillio_profile));
		return rootView;
	}

	/**
	 * Looks up each widget by id; it has to run before populateProfile, which uses all of them.
	 */
	private void bindViews(View view) {
		inviteButton = (TextView) view.findViewById(R.id.textViewViewRequestLegitifi);
		errorText = (TextView) view.findViewById(R.id.textViewError);
		vouchHintLayout = (RelativeLayout) view.findViewById(R.id.relLayVouchHint);
		phoneText = (TextView) view.findViewById(R.id.textViewPhone);
		countryText = (TextView) view.findViewById(R.id.textViewCountry);
		dummyView = (View)view.findViewById(R.id.dummy_view);
		avatarImage = (CircleImageView) view.findViewById(R.id.img_logo);
		userNameText = (TextView) view.findViewById(R.id.textViewUserName);
		vouchCountText = (TextView) view.findViewById(R.id.textViewVouch);
		vouchLayout = (LinearLayout) view.findViewById(R.id.linearVouch);
		vouchIcon = (ImageView) view.findViewById(R.id.imageViewVouch);
	}
	
	/**
	 * Fills the views from teleUser, then uses the contact's sort order to either grey out the
	 * invite button or wire up click handling.
	 */
	private void populateProfile() {
		avatarImage.setBorderWidth(10);
		avatarImage.setVisibility(View.VISIBLE);
		avatarImage.setBorderColor(ContextCompat.getColor(hostActivity, R.color.profile_image_border_yellow));
		// A vouched contact gets the vouched icon with the hint hidden; an unvouched one gets the
		// unvouched icon with the hint shown.
		if(teleUser.isEnabled()) {
			vouchIcon.setImageResource(R.drawable.ic_vouch_profile);
			vouchHintLayout.setVisibility(View.INVISIBLE);
		} else {
			vouchIcon.setImageResource(R.drawable.icon_unvouch);
			vouchHintLayout.setVisibility(View.VISIBLE);
		}
		// getRegion() fills the name line; a null or empty value hides that line.
		if(TextUtils.isEmpty(teleUser.getRegion())) {
			userNameText.setVisibility(View.GONE);
		} else {
			userNameText.setText(teleUser.getRegion());
			userNameText.setVisibility(View.VISIBLE);
		}
		// Everything before the last ten digits is treated as the country prefix
		String countryName = teleUser.getTheme().length() > 10 ? teleUser.getTheme().substring(0, teleUser.getTheme().length() - 10) : "";
		// getTheme() must be non-null. With ten characters or fewer the prefix is empty and the
		// country line is hidden.
		if( countryName != null &&  !TextUtils.isEmpty(countryName)) {
			countryText.setText(countryName);
		}else {
			countryText.setVisibility(View.GONE);
		}
		// The mask watcher is attached before setText so the number appears formatted. Example:
		// getTheme() of 441234567890 shows 44 on the country line and 1234567890 here; a value
		// shorter than ten characters leaves the phone line unset.
		phoneText.addTextChangedListener(new PhoneTextWatcher(ApiUrls.phoneMaskFormat));
		if(teleUser.getTheme().length() >= 10) {
			phoneText.setText(teleUser.getTheme().substring(teleUser.getTheme().length() - 10));
		}
		// getPageIndex() is the number shown as the vouch count.
		vouchCountText.setText(hostActivity.getResources().getString(R.string.vouches_count, "" + teleUser.getPageIndex()));
		// If the lower-cased sort order equals the landline key, the contact cannot be vouched: no
		// click listener is set on the invite button or vouch row, the button is greyed and the
		// error text is shown. Any other value registers this fragment for both clicks and hides
		// the error.
		if(AppConstants.landlineKey.equals(teleUser.getSortOrder().toLowerCase())) {
			canVouch = false;
			inviteButton.setBackgroundResource(R.drawable.rounded_fill_grey);
			inviteButton.setPadding(40, 20, 40, 20);
			inviteButton.setTextColor(ContextCompat.getColor(activity, R.color.grey_dark_soft_profile));
			inviteButton.setTextSize(21);

			errorText.setVisibility(View.VISIBLE);

			vouchHintLayout.setVisibility(View.INVISIBLE);
		}else {
			canVouch = true;
			inviteButton.setOnClickListener(this);
			vouchLayout.setOnClickListener(this);
			inviteButton.setBackgroundResource(R.drawable.rounded_white_border_bg);
			inviteButton.setPadding(40, 20, 40, 20);
			inviteButton.setTextColor(ContextCompat.getColor(activity, R.color.white));
			inviteButton.setTextSize(21);

			errorText.setVisibility(View.INVISIBLE);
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

	/**
	 * Home shows the login fragment when hosted by LoginActivity and otherwise finishes the host.
	 * The menu item opens the app menu and routes the chosen option by host type. The superclass
	 * result is always returned.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		switch (id) {
		case android.R.id.home:
			if(hostActivity instanceof LoginActivity) {
				((LoginActivity)hostActivity).replaceFragment(LoginFragment.class, false, null);
			}else {
				hostActivity.finish();
			}
			break;
		case R.id.action_menu:
			DialogUtils.showMenu(hostActivity, SoftProfileFragment.this, new OptionSelectListener() {
				@Override
				public void onOptionSelected(int position, String item) {
					if (hostActivity instanceof LoginActivity) {
						DialogUtils.selectLoginItem((LoginActivity) hostActivity, position, item);
					} else {
						// Any host other than LoginActivity is cast to MainActivity here.
						DialogUtils.selectMainItem((MainActivity) hostActivity, position, item);
					}
				}
			});
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// A logged-in user goes through the permission and vouch flow. Otherwise, only inside
		// LoginActivity and only with a number present, the number-vouch fragment opens with the
		// twilio type and the number as its id.
		case R.id.linearVouch:
			inviteClicked = false;
			if(user != null && user.getAuthToken() != null) {
				requestVouchPermission();
			} else {
				if(hostActivity instanceof LoginActivity) {
					if(teleUser.getTheme() != null) {
						Bundle bundle = new Bundle();
						bundle.putString(AppConstants.vouchTypeKey, AppConstants.twilioKey);
						bundle.putString(AppConstants.vouchIdKey, teleUser.getTheme());
						((LoginActivity)hostActivity).replaceFragment(RegNumberVouchFragment.class, true, bundle);
					}
				}
			}
			break;
		// A logged-in user gets the invite popup. Anyone else gets a prompt whose confirm button
		// shows the login fragment when hosted by LoginActivity.
		case R.id.textViewViewRequestLegitifi:
			inviteClicked = true;
			if(user != null && user.getAuthToken() != null) {
				if(isAdded()) {
					showInviteDialog();
				}
			} else {
				DialogUtils.showRetryDialog(hostActivity, hostActivity.getResources().getString(R.string.to_register_msg), hostActivity.getResources().getString(R.string.btn_login_register),
						hostActivity.getResources().getString(R.string.btn_cancel), new ConfirmListener() {

							@Override
							public void onConfirm(DialogInterface dialog) {
								dialog.dismiss();
								if(hostActivity instanceof LoginActivity) {
									((LoginActivity)hostActivity).replaceFragment(LoginFragment.class, false, null);
								}
							}

							@Override
							public void onCancel(DialogInterface dialog) {
								dialog.dismiss();
							}
						}).show();
			}
			break;
		default:
			break;
		}
	}
	/**
	 * Builds a five-row popup list: row 0 is a heading, rows 1 to 3 send the invite by SMS, by
	 * email or through the contact invite screen, and row 4 cancels.
	 */
	private void showInviteDialog() {
		LayoutInflater inflater = (LayoutInflater) activity.getBaseContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View pop_windowLayout = inflater.inflate(R.layout.new_custom_list_dialog, null);
		ListView listView = (ListView)pop_windowLayout.findViewById(R.id.list_view);
		ArrayList<String> listItems = new ArrayList<String>();
		listItems.add(hostActivity.getResources().getString(R.string.send_invite_by));
		listItems.add(hostActivity.getResources().getString(R.string.by_text_message));/////////////////////text Message
		listItems.add(hostActivity.getResources().getString(R.string.by_text_email));//////////////////// text email
		listItems.add(hostActivity.getResources().getString(R.string.by_text_contact));//////////////////// text contat
		listItems.add(hostActivity.getResources().getString(R.string.cancel_invite));
		DialogItemAdapter adapter = new DialogItemAdapter(listItems,hostActivity, 4);
		listView.setAdapter(adapter);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
				// Rows 0 and 4 get no highlight. The reset loop runs over children 1 to
				// childCount-2, which are the three channel rows when all five rows are visible.
				if((position != 0) && (position != 4)) {
					// Reset every option, then highlight the selected one
					for (int i = 1; i < parent.getChildCount()-1; i++) {
						LinearLayout linearLayout = (LinearLayout) parent.getChildAt(i);
						TextView textView = (TextView)linearLayout.findViewById(R.id.txtView);
						textView.setBackgroundColor(ContextCompat.getColor(hostActivity, R.color.dialog_white));
						textView.setTextColor(ContextCompat.getColor(hostActivity, R.color.dialog_blue));
					}
					LinearLayout layout = (LinearLayout)  view;
					TextView textViewSelection = (TextView)layout.findViewById(R.id.txtView);
					textViewSelection.setBackgroundColor(ContextCompat.getColor(hostActivity, R.color.dialog_blue));
					textViewSelection.setTextColor(ContextCompat.getColor(hostActivity, R.color.dialog_white));
				} 
				// SMS and email share the stored user's promo code and nickname with an empty
				// first argument, and the popup stays open after either one.
				if(position == 1) {
					DialogUtils.trackEvent(hostActivity.getResources().getString(R.string.click_twillio_invite_sms));
					AppUtils.shareInviteBySms(hostActivity, "", user.getPromoCode(), user.getNickname());
				} else if(position == 2) {
					DialogUtils.trackEvent(hostActivity.getResources().getString(R.string.click_twillio_invite_email));
					AppUtils.shareInviteByEmail(hostActivity, "", user.getPromoCode(), user.getNickname(), user.getName(), user.getProfileUrl());
				} else if(position == 3) {
					DialogUtils.trackEvent(hostActivity.getResources().getString(R.string.click_twillio_invite_contact));
					// The contact option closes the popup before switching screens.
					menuPopup.dismiss();
					launchInviteScreen();
				} else if (position == 4) {
					menuPopup.dismiss();
				}
			}
		});
		//instantiate popup window
		menuPopup = new PopupWindow(pop_windowLayout, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,true);
		// The click listener above reads menuPopup, which is assigned before the popup is shown,
		// so a tap always finds it set. Outside touches are allowed and a background drawable is
		// set so that tapping outside the popup can dismiss it.
		menuPopup.setOutsideTouchable(true);
		menuPopup.setTouchable(true);
		menuPopup.setBackgroundDrawable(new BitmapDrawable());
		//display the popup window
		menuPopup.showAsDropDown(dummyView);
		menuPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
			}
		});
		// Focus is set again after the popup is shown, and update() applies the change to the open
		// window.
		menuPopup.setFocusable(true);
		menuPopup.update();
	}
	/**
	 * Any invite popup still open is closed when the fragment resumes, so the list is not showing
	 * when the user comes back.
	 */
	@Override
	public void onResume() {
		super.onResume();
		if(menuPopup!=null) {
			menuPopup.dismiss();
		}
	}
	/**
	 * Goes ahead unless the promo code is an empty string; a null code still passes.
	 */
	private void launchInviteScreen() {
		if(user.getPromoCode() == null || !(TextUtils.isEmpty(user.getPromoCode()))) {
			// Inside MainActivity the invite fragment is swapped in directly. From any other
			// host, MainActivity is started with extras naming the invite fragment to open.
			if(hostActivity instanceof MainActivity) {				
				((MainActivity)hostActivity).replaceFragment(InviteSingleFragment.class, true, null);
			} else {				
				Bundle bundle = new Bundle();
				bundle.putBoolean("launch_ranking_Fragment", false);
				bundle.putBoolean("launch_invite_Fragment", true);
				Intent intent = new Intent(activity, MainActivity.class);
				intent.putExtra("launchFragment", InviteSingleFragment.class.getName());
				intent.putExtra(AppConstants.bundleKey, bundle);
				activity.startActivity(intent);
			} 
		}
	}
	/**
	 * Runs only when a contact is loaded. Once READ_PHONE_STATE is granted, it saves the device's
	 * dialing code. A contact already in the vouched state is then posted at once; otherwise the
	 * user first confirms the number and country code.
	 */
	private void requestVouchPermission() {
		if(teleUser != null) {
			PermissionManager.getInstance().requestPermissions(hostActivity, new String[]{Manifest.permission.READ_PHONE_STATE}, new PermissionCallback() {
				@Override
				public void onGranted() {
					DialogUtils.logDebug("GetCountryCode", "onGranted SoftProfiele");
					// The dialing code is written to preff_country_code only when it differs from
					// the stored value.
					int code = getCountryCode();
					String countryCode = code + "";
					if(countryCode.length() > 0) {
						if(!countryCode.equals(AppPrefs.getString("preff_country_code"))) {
							AppPrefs.saveString("preff_country_code", countryCode);
						}
					}
					if(teleUser.isEnabled()) {
						DialogUtils.trackEvent(hostActivity.getResources().getString(R.string.vouch_to_register_user));
						// A number that lacks a leading + and is longer than ten characters gets +
						// prepended, unless it is eleven characters starting with 0. Example:
						// 441234567890 goes out as +441234567890, while 01234567890 and 1234567890
						// are sent unchanged.
						if(!teleUser.getTheme().startsWith("+") && teleUser.getTheme().length() > 10 && (teleUser.getTheme().length() != 11 || !teleUser.getTheme().startsWith("0"))) {
							sendVouchRequest(user.getUserId(), "+" + teleUser.getTheme());
						} else {
							sendVouchRequest(user.getUserId(), teleUser.getTheme());
						}
					} else {
						// The confirm dialog gets a number and country code split from getTheme().
						// Ten characters or fewer: the whole value with the device code. Eleven
						// starting with 0: the value without its leading 0 (01234567890 gives
						// 1234567890), with the device code. Longer: the last ten characters plus
						// the rest without its first + (+441234567890 gives 1234567890 and 44).
						if(teleUser.getTheme().length() <= 10) {
							showVouchConfirmDialog(hostActivity, teleUser.getTheme(), countryCode);
						} else if(teleUser.getTheme().length() == 11 && teleUser.getTheme().startsWith("0")) {
							showVouchConfirmDialog(hostActivity, teleUser.getTheme().replaceFirst("0", ""), countryCode);
						} else {
							String countryCodeExtracted = teleUser.getTheme().substring(0, teleUser.getTheme().length() - 10).replaceFirst("\\+", "");
							String mobileNumber = teleUser.getTheme().substring(teleUser.getTheme().length() - 10, teleUser.getTheme().length());
							showVouchConfirmDialog(hostActivity, mobileNumber, countryCodeExtracted);
						}
					}
				}

				@Override
				public void onDenied(String log) {
					DialogUtils.logDebug("GetCountryCode", "onDenied(String SoftProfiele");
					DialogUtils.showToast(hostActivity, hostActivity.getResources().getString(R.string.alert_required_read_phone_state_permisson));
				}
			});
		}
	}
	/**
	 * Shows the number and code for editing. On confirm, the returned number gets a leading + if
	 * it lacks one and is posted as a vouch; on cancel only an event is tracked.
	 */
	public void showVouchConfirmDialog(Context context, String mobileNumber, String countryCode) {
		DialogUtils.showCountryCodeDialog(context, mobileNumber, countryCode, new DialogActionListener() {
			@Override
			public void onActionWithText(DialogInterface dialog, String number) {
				dialog.dismiss();
				String mobileNumber = number;
				if(!mobileNumber.startsWith("+")) {
					mobileNumber = "+" + mobileNumber;
				}
				DialogUtils.trackEvent(hostActivity.getResources().getString(R.string.vouch_to_unregister_user_ok));
				sendVouchRequest(user.getUserId(), mobileNumber);
			}
			@Override
			public void onAction(DialogInterface dialog) {
				DialogUtils.trackEvent(hostActivity.getResources().getString(R.string.cancel_unregister_user_vouch));
				dialog.dismiss();
			}
		}).show();
	}
	// Toggles the vouch for the given number and updates the vouch count on success
	private void sendVouchRequest(final String authToken, final String mobileNumber) {
		// Every caller passes user.getUserId() as the first argument, which goes to
		// buildMobileNumberBody with the number. The progress dialog is shown only if it is not
		// already showing, so a retry does not show it twice.
		if(progressDialog != null) {
			if(!progressDialog.isShowing()) {
				progressDialog.show();
			}
		}
		try {
			DialogUtils.logDebug("Request API", ApiUrls.toggleContactVouchUrl);
			DialogUtils.logDebug("Request Data", RequestBodies.buildMobileNumberBody(authToken, mobileNumber).toString());
			ApiRequest apiRequest = new ApiRequest(Request.Method.POST, ApiUrls.toggleContactVouchUrl, 
					RequestBodies.buildMobileNumberBody(authToken, mobileNumber), null, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							// The progress dialog is dismissed only while the host is not
							// finishing and the dialog still exists. The retry dialog then posts
							// the same number again.
							if(!activity.isFinishing()) {
								if(progressDialog != null) {
									if(progressDialog.isShowing()) {
										progressDialog.dismiss();
									}
								}
							}
							DialogUtils.showRetryDialog(hostActivity, DialogUtils.getErrorMessage(error), hostActivity.getResources().getString(R.string.btn_retry), hostActivity.getResources().getString(R.string.btn_cancel),
									new ConfirmListener() {
								
								@Override
								public void onConfirm(DialogInterface dialog) {
									dialog.dismiss();
									sendVouchRequest(user.getUserId(), mobileNumber);
								}
								
								@Override
								public void onCancel(DialogInterface dialog) {
									dialog.dismiss();
								}
							}).show();
						}
					}, new ResponseParser() {

						@Override
						public void onParsed(ResultHolder holder) {
							if(!activity.isFinishing()) {
								if(progressDialog != null) {
									if(progressDialog.isShowing()) {
										progressDialog.dismiss();
									}
								}
							}
							// A null holder is logged and then ignored.
							if(holder == null) {
								DialogUtils.logError(this.getClass().getName(), "got Null argument in getResultOnUI Method");
								return;
							}
							Option option = holder.getOption();
							// An enabled status means the toggle succeeded, and the local contact
							// is flipped to match without fetching it again. Example: an unvouched
							// contact with a count of 3 becomes vouched with 4, and a vouched one
							// with 4 goes back to unvouched with 3. Otherwise handleApiStatus
							// decides whether to show the option's second value as a toast.
							if(option.isEnabled()) {
								if(!teleUser.isEnabled()) {
									teleUser.setPageIndex(teleUser.getPageIndex()+1);
									teleUser.setEnabled(true);
									vouchIcon.setImageResource(R.drawable.ic_vouch_profile);
									vouchHintLayout.setVisibility(View.INVISIBLE);
									vouchCountText.setText(hostActivity.getResources().getString(R.string.vouches_count, "" + teleUser.getPageIndex()));
								} else {
									teleUser.setPageIndex(teleUser.getPageIndex()-1);
									teleUser.setEnabled(false);
									vouchIcon.setImageResource(R.drawable.icon_unvouch);
									vouchHintLayout.setVisibility(View.VISIBLE);
									vouchCountText.setText(hostActivity.getResources().getString(R.string.vouches_count, "" + teleUser.getPageIndex()));
								}
								
							}else {
								if(DialogUtils.handleApiStatus(hostActivity, option)) {
									DialogUtils.showToast(hostActivity, option.getSecond());
								}
							}
						}

						@Override
						public ResultHolder parseResponse(JSONObject response) {
							// Only the status is parsed, and the same Option is stored as both the
							// option and the payload.
							ResultHolder holder = new ResultHolder();
							Option option = com.talvirex.takenmate.utils.ResponseParser.parseStatus(response);
							holder.setOption(option);
							holder.setPayload(option);
							return holder;
						}
					}) {
				// Every request sent from here carries the session headers.
				@Override
				public Map<String, String> getHeaders() {
					return RequestBodies.getSessionHeaders();
				}
			};

			// The request is queued with its URL as the tag.
			TakenMate.getInstance().addToRequestQueue(apiRequest, ApiUrls.toggleContactVouchUrl);
		} catch (JSONException e) {

		}
	}
	/**
	 * Takes the SIM's ISO country in upper case; when that is empty, it uses the default locale's
	 * country instead. Either one is turned into a dialing code by AppUtils.getDialingCode.
	 */
	private int getCountryCode() {
		TelephonyManager mTelephonyMgr = (TelephonyManager) hostActivity.getSystemService(Context.TELEPHONY_SERVICE);
		String countryCode = mTelephonyMgr.getSimCountryIso().toUpperCase();
		if(countryCode == null || TextUtils.isEmpty(countryCode)) {
			Locale locale = Locale.getDefault();
			String country = locale.getCountry();
			if(country != null) {
				int code = AppUtils.getDialingCode(country.toUpperCase());
				return code;
			}
		}
		int code = AppUtils.getDialingCode(countryCode );
		return code;
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	/**
	 * Closes any open popup, recycles the view tree, and drops the progress dialog and root view.
	 * With the progress dialog set to null, request callbacks that arrive late skip dismissing it.
	 */
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if (menuPopup != null)
			menuPopup.dismiss();
		DialogUtils.recycleView(rootView);
		progressDialog = null;
		rootView = null;
		System.gc();
		Runtime.getRuntime().gc();
	}
}
