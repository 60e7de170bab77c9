/*
 * Shows a contact's profile screen (name, email, phone, vouch count and alternate names) built
 * from a UserRecord passed in the fragment arguments, and lets a logged-in user vouch for it, send
 * invites or suggest a new name. onCreateView reads the stored User and the record, then bindViews
 * must run before populate, because populate writes into the views that bindViews looks up.
 * onClick checks for a session token and then sends a Volley POST (toggleVouch through vouchUser,
 * or submitSuggestedName), opens a popup or dialog, or asks the visitor to log in. Both requests
 * share one progress dialog, update userRecord and the views in place on success, and offer a
 * retry dialog on error that sends the same request again.
 */
package com.talvirex.takenmate.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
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
import android.widget.ScrollView;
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
import com.talvirex.takenmate.modules.UserRecord;
import com.talvirex.takenmate.promoter.PromoterMainFragment;
import com.talvirex.takenmate.utils.ApiRequest;
import com.talvirex.takenmate.utils.AppPrefs;
import com.talvirex.takenmate.utils.AppUtils;
import com.talvirex.takenmate.utils.DialogUtils;
import com.talvirex.takenmate.utils.RequestBodies;
import com.talvirex.takenmate.utils.text.PhoneTextWatcher;
import com.talvirex.takenmate.widget.CircleImageView;
import com.takenmatellc.takenmate.R;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SoftProfileContactFragment extends ActionBarFragment implements View.OnClickListener {

	/**
	 * View references filled by bindViews; they point into rootView and are only valid between
	 * onCreateView and onDestroyView.
	 */
	TextView userNameView,  phoneView, countryView, inviteButton, tabNameView, additionalNameView;
	TextView vouchCountView;
	RelativeLayout vouchHintLayout;
	LinearLayout vouchLayout;
	ImageView vouchIcon, logoTextImage;
	CircleImageView profileImage;
	Activity activity;
	ScrollView scrollView;
	View anchorView, dummyAddNameView;
	Bundle args;
	PopupWindow listPopup = null, menuPopup = null;
	Dialog progressDialog;
	View rootView;
	/**
	 * isInviteFlow is set by onClick to record whether the last tap was the invite button or the
	 * vouch area; isSetupDone is set once populate has run.
	 */
	boolean isInviteFlow = true, isSetupDone = true;
	/**
	 * Guards against attaching a second PhoneTextWatcher when populate runs again after a
	 * successful name change; reset in bindViews because a newly inflated view has no watcher yet.
	 */
	boolean isPhoneWatcherAdded = false;
	User user;
	UserRecord userRecord;
	/**
	 * Names shown in the alternate-names dialog; filled from the record's aka list and extended
	 * with the previous name each time a suggested name is accepted by the server.
	 */
	ArrayList<String> alternateNames = new ArrayList<>();
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The layout is inflated first so that bindViews can find every child view before populate
		// fills them.
		rootView = inflater.inflate(R.layout.fragment_soft_profile_contact, container, false);
		activity = getActivity();
		// The action bar is configured with its third flag off by default and reconfigured below
		// with the flag on only when a stored user has an auth token.
		configureActionBarFlat("", R.drawable.action_header_icon, false, true, true);

		// One progress dialog is created per view and reused by both network requests, which show
		// it before sending and dismiss it when a response or error arrives.
		progressDialog = DialogUtils.createProgressDialog(activity, "", activity.getResources().getString(R.string.alert_please_wait), false);
		args = getArguments();
		if (activity != null && isAdded()) {
			// A user with a non-null auth token counts as logged in; onClick, vouchUser and the
			// request headers all repeat this same check.
			user = AppPrefs.getUser();
			if (user != null && user.getAuthToken() != null)
				configureActionBarFlat("", R.drawable.action_header_icon, true, true, true);

			// The record is only read when the arguments carry it; bindViews and populate both
			// read userRecord right after this.
			if (args.containsKey(AppConstants.contactRecordKey)){
				userRecord = args.getParcelable(AppConstants.contactRecordKey);
			}

			bindViews(rootView);
			populate();
		}
		// The analytics event is sent on every view creation, including when the fragment is not
		// yet added.
		DialogUtils.trackEvent(activity.getResources().getString(R.string.click_soft_profile));
		return rootView;
	}

	private void bindViews( View view){
		additionalNameView = (TextView)view.findViewById(R.id.txtAdditionalName);
		tabNameView = (TextView)view.findViewById(R.id.txtTabName);
		inviteButton = (TextView) view.findViewById(R.id.textViewViewRequestLegitifi);
		vouchHintLayout = (RelativeLayout)view.findViewById(R.id.relLayVouchHint);
		phoneView = (TextView) view.findViewById(R.id.textViewPhone);
		countryView = (TextView) view.findViewById(R.id.textViewCountry);
		anchorView = view.findViewById(R.id.dummy_view);
		dummyAddNameView = view.findViewById(R.id.dummyViewAddName);
		profileImage = (CircleImageView) view.findViewById(R.id.img_logo);
		userNameView = (TextView) view.findViewById(R.id.textViewUserName);
		vouchCountView = (TextView) view.findViewById(R.id.textViewVouch);
		vouchLayout = (LinearLayout)view.findViewById(R.id.linearVouch);
		vouchIcon = (ImageView)view.findViewById(R.id.imageViewVouch);
		logoTextImage = (ImageView)view.findViewById(R.id.imgLogoText);
		additionalNameView.setOnClickListener(this);
		scrollView = (ScrollView)view.findViewById(R.id.scrollView);
		// Only records that allow updates get clickable name views; otherwise the suggest-name
		// label is hidden but still takes its space because INVISIBLE keeps the layout.
		if (userRecord.canUpdate()) {
			tabNameView.setOnClickListener(this);
			userNameView.setOnClickListener(this);
		}else
			tabNameView.setVisibility(View.INVISIBLE);
		// The phone row starts hidden and populate shows it only when the record carries a usable
		// phone token.
		phoneView.setVisibility(View.GONE);
		isPhoneWatcherAdded = false;
	}

	private void populate(){

		// Alternate names are merged first so updateSuggestButton can pick the right label before
		// the rest of the view is filled.
		loadAlternateNames();

		profileImage.setBorderWidth(10);
		profileImage.setVisibility(View.VISIBLE);
		profileImage.setBorderColor(ContextCompat.getColor(activity, R.color.profile_image_border_yellow));

		// A subscribed record means the current user already vouched, so the filled icon is shown
		// and the hint asking for a vouch is hidden.
		if(userRecord.isSubscribed()){
			vouchIcon.setImageResource(R.drawable.ic_vouch_profile);
			vouchHintLayout.setVisibility(View.INVISIBLE);
		}else{
			vouchIcon.setImageResource(R.drawable.icon_unvouch);
			vouchHintLayout.setVisibility(View.VISIBLE);
		}

		if(TextUtils.isEmpty(userRecord.getName()))
			userNameView.setVisibility(View.GONE);
		else {
			userNameView.setText(userRecord.getName());
			userNameView.setVisibility(View.VISIBLE);
		}

		if (userRecord.getEmail() != null && userRecord.getEmail().length() > 0) {
			countryView.setText(userRecord.getEmail());
		}else
			countryView.setVisibility(View.GONE);

		// The token is treated as a phone number only if it is non-empty, is not the literal text
		// null in any case, and does not contain a run of ten X characters in any case, which
		// marks a masked number.
		if (userRecord.getToken() != null && userRecord.getToken().length() > 0 && !userRecord.getToken().toLowerCase().equals("null") && !userRecord.getToken().toUpperCase().contains("XXXXXXXXXX")) {
			if (!isPhoneWatcherAdded) {
				phoneView.addTextChangedListener(new PhoneTextWatcher(ApiUrls.phoneMaskFormat));
				isPhoneWatcherAdded = true;
			}
			String phoneString = userRecord.getToken();
			// The full token is set first so the watcher formats it; for an 11-character token
			// such as 15551234567 the next step replaces it with 5551234567.
			phoneView.setText(phoneString);
			// Longer numbers show only their last ten digits
			if(userRecord.getToken().length() > 10)
				phoneView.setText(userRecord.getToken().substring(userRecord.getToken().length()-10));
			phoneView.setVisibility(View.VISIBLE);
		}

		// The score is shown as text through a formatted string resource; toggleVouch rewrites
		// this same view after each successful toggle.
		vouchCountView.setText(activity.getResources().getString(R.string.vouches_count,""+userRecord.getScore() ));
		isSetupDone = true;

		// Click listeners are attached here rather than in bindViews, so they are set again
		// whenever populate is re-run after a name change.
		inviteButton.setOnClickListener(this);
		vouchLayout.setOnClickListener(this);

		inviteButton.setBackgroundResource(R.drawable.rounded_white_border_bg);
		inviteButton.setPadding(40,20,40,20);
		inviteButton.setTextColor(ContextCompat.getColor(activity, R.color.white));
		inviteButton.setTextSize(21);
	}

	/**
	 * Adds each aka entry that is not yet in the list, so repeated populate calls keep those
	 * entries unique; for aka ["Al", "Al", "Bo"] and an empty list the result is ["Al", "Bo"] and
	 * the label switches to the alternate-names text.
	 */
	private void loadAlternateNames(){
		String[] hobbies = userRecord.getAka();
		for (int i = 0; i < hobbies.length; i++) {
			if(!alternateNames.contains(hobbies[i]))
				alternateNames.add(hobbies[i]);
		}
		updateSuggestButton(alternateNames.size());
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
				// Inside LoginActivity the home button pops back to the previous fragment; in any
				// other host the whole activity is closed.
				if (activity instanceof LoginActivity) {
					((LoginActivity) activity).popFragment();
				}
				else
					activity.finish();
				break;
			case R.id.action_menu:
				// The chosen menu item is routed by host type: LoginActivity gets the login
				// handler and any other host is cast to MainActivity, so the fragment must live in
				// one of these two activities.
				DialogUtils.showMenu(activity, this, new OptionSelectListener() {
					@Override
					public void onOptionSelected(int resId, String title) {
				if(activity instanceof LoginActivity)
					DialogUtils.selectLoginItem((LoginActivity)activity, resId, title);
				else
					DialogUtils.selectMainItem((MainActivity)activity, resId, title);
					}
				});
				break;
		}
			
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

			case R.id.linearVouch:
				// A logged-in user toggles the vouch on the server; a visitor inside LoginActivity
				// is sent to RegNumberVouchFragment instead, and a visitor in any other host gets
				// no action.
				isInviteFlow = false;
				if (user != null && user.getAuthToken() != null)
					vouchUser();
				else if(activity instanceof LoginActivity) {
					Bundle args = new Bundle();
					// For records of user type 12 the registration screen receives the profile
					// type and the record's country value as the id to vouch for after sign-up.
					if (userRecord.getUserType() == 12) {
						args.putString(AppConstants.vouchTypeKey, AppConstants.softProfileType);
						args.putString(AppConstants.vouchIdKey, userRecord.getCountry());
					}
					((LoginActivity) activity).replaceFragment(RegNumberVouchFragment.class, true, args);
				}
				break;

			case R.id.textViewViewRequestLegitifi:
				isInviteFlow = true;
				// Invites need the user's promo code and nickname, so visitors without a session
				// are shown a prompt to log in or register instead.
				if(user != null && user.getAuthToken() != null) {
					if(isAdded())
						showInviteMenu();
				}
				else
					DialogUtils.showRetryDialog(activity, activity.getResources().getString(R.string.to_register_msg),
							activity.getResources().getString(R.string.btn_login_register), activity.getResources().getString(R.string.btn_cancel), new ConfirmListener() {
								@Override
								public void onConfirm(DialogInterface dialogInterface) {
									dialogInterface.dismiss();
									// Confirming the prompt only moves to LoginFragment when the
									// host is LoginActivity; elsewhere the dialog just closes.
									if(activity instanceof LoginActivity)
										((LoginActivity) activity).replaceFragment(LoginFragment.class, false, null);
								}

								@Override
								public void onCancel(DialogInterface dialogInterface) {
									dialogInterface.dismiss();
							}
						}).show();
				break;

			case R.id.txtTabName:
			case R.id.textViewUserName:
				if(user != null && user.getAuthToken() != null){
					if(isAdded()) {
						// The scroll view is moved to its top before the alternate-names dialog
						// opens.
						scrollView.fullScroll(View.FOCUS_UP);
						showAlternateNamesDialog();
					}
				}else
					DialogUtils.showRetryDialog(activity, activity.getResources().getString(R.string.to_register_msg),
							activity.getResources().getString(R.string.btn_login_register), activity.getResources().getString(R.string.btn_cancel), new ConfirmListener() {
								@Override
								public void onConfirm(DialogInterface dialogInterface) {
									dialogInterface.dismiss();
									if(activity instanceof LoginActivity)
										((LoginActivity) activity).replaceFragment(LoginFragment.class, false, null);
								}

								@Override
								public void onCancel(DialogInterface dialogInterface) {
									dialogInterface.dismiss();
							}
						}).show();
				break;

			// The additional-name view opens the same dialog for logged-in users; unlike the name
			// views it is always clickable, and visitors get the login prompt.
			case R.id.txtAdditionalName:
				if(user != null && user.getAuthToken() != null){
					if(isAdded())
						showAlternateNamesDialog();
				}else
					DialogUtils.showRetryDialog(activity, activity.getResources().getString(R.string.to_register_msg),
							activity.getResources().getString(R.string.btn_login_register), activity.getResources().getString(R.string.btn_cancel), new ConfirmListener() {
								@Override
								public void onConfirm(DialogInterface dialogInterface) {
									dialogInterface.dismiss();
									if(activity instanceof LoginActivity)
										((LoginActivity) activity).replaceFragment(LoginFragment.class, false, null);
								}

								@Override
								public void onCancel(DialogInterface dialogInterface) {
									dialogInterface.dismiss();
							}
						}).show();
				break;
		}
	}

	private void showInviteMenu(){
		// Builds a five-row dropdown: row 0 is a heading, rows 1 to 3 are SMS, email and contact
		// invites, and row 4 cancels.
		LayoutInflater layoutInflater = (LayoutInflater) activity.getBaseContext().getSystemService("layout_inflater");
		View _view = layoutInflater.inflate(R.layout.new_custom_list_dialog, null);
		ListView listView = (ListView)_view.findViewById(R.id.list_view);
		ArrayList<String> list = new ArrayList<>();
		list.add(activity.getResources().getString(R.string.send_invite_by));
		list.add(activity.getResources().getString(R.string.by_text_message));
		list.add(activity.getResources().getString(R.string.by_text_email));
		list.add(activity.getResources().getString(R.string.by_text_contact));
		list.add(activity.getResources().getString(R.string.cancel_invite));
		listView.setAdapter(new DialogItemAdapter(list, activity, 4));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int i, long id) {
				// Taps on the heading do nothing and a tap on the cancel row only closes the
				// popup.
				if(i == 0 || i == 4 ) {
					if (i == 4)
						listPopup.dismiss();
				}else {
					// Rows 1 up to the second-to-last child are reset to white background and blue
					// text, then the tapped row is drawn inverted to mark it as selected.
					for (int j = 1; j < (parent.getChildCount()-1); j++) {
						TextView txtView = (TextView) ((LinearLayout)(parent.getChildAt(j))).findViewById(R.id.txtView);
						txtView.setBackgroundColor(ContextCompat.getColor(activity, R.color.dialog_white));
						txtView.setTextColor(ContextCompat.getColor(activity, R.color.dialog_blue));
					}
					TextView txtView = (TextView) ((LinearLayout)(view)).findViewById(R.id.txtView);
					txtView.setBackgroundColor(ContextCompat.getColor(activity, R.color.dialog_blue));
					txtView.setTextColor(ContextCompat.getColor(activity, R.color.dialog_white));
					if(i == 1) {
						DialogUtils.trackEvent(activity.getResources().getString(R.string.click_soft_profile_invite_friends_via_sms));
						// SMS and email invites keep the popup open after handing off to AppUtils;
						// only the contact option closes it before navigating.
						AppUtils.shareInviteBySms(activity, "", user.getPromoCode(), user.getNickname());
					}
					else if(i == 2) {
						DialogUtils.trackEvent(activity.getResources().getString(R.string.click_soft_profile_invite_friends_via_email));
						AppUtils.shareInviteByEmail(activity, "", user.getPromoCode(), user.getNickname(), user.getName(), user.getProfileUrl());
					}
					else if(i == 3){
						DialogUtils.trackEvent(activity.getResources().getString(R.string.click_soft_profile_invite_friends_via_contact));
						listPopup.dismiss();
						openInviteFragment();
					}
				}
			}

		});
		// The popup is focusable and touchable outside, and the empty BitmapDrawable background
		// gives it a background drawable so outside touches can close it.
		listPopup = new PopupWindow(_view, ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		listPopup.setOutsideTouchable(true);
		listPopup.setTouchable(true);
		listPopup.setBackgroundDrawable(new BitmapDrawable());

		// The popup drops down from the hidden anchor view in the layout rather than from the
		// button that was tapped.
		listPopup.showAsDropDown(anchorView);
		listPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
			}
		});
		listPopup.setFocusable(true);
		listPopup.update();
	}

	private void showAlternateNamesDialog(){
		DisplayMetrics displaymetrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		int height = displaymetrics.heightPixels;
		int width = displaymetrics.widthPixels;

		// The dialog height is the screen height minus the label's top offset minus a 20dp margin
		// in pixels; on a 1920px screen with the label at 400px and a density of 3, 20dp is 60px
		// and the height is 1920 - 400 - 60 = 1460.
		int _height = height - tabNameView.getTop() - (int)(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,20,activity.getResources().getDisplayMetrics()));

		DialogUtils.logDebug("SoftContact", "Height = " + _height);
		DialogUtils.showAdditionalNamesDialog(activity, alternateNames, _height, new DialogActionListener() {
			@Override
			public void onActionWithText(final DialogInterface dialog, final String value) {
				DialogUtils.logDebug("SoftContact", "Value = " + value);
				try{
					DialogUtils.trackEvent(activity.getResources().getString(R.string.click_soft_profile_suggested_name));
					// The record's country value is passed as the user code that the server uses
					// to identify the profile being renamed.
					submitSuggestedName(userRecord.getCountry(), value);

				}catch (JSONException e) {
					e.printStackTrace();
				}
				// The dialog closes right after the request is queued, so success or failure is
				// reported by the progress and retry dialogs instead.
				dialog.dismiss();
			}

			@Override
			public void onAction(DialogInterface o) {
			}
		});
	}

	private void submitSuggestedName(String userCode, final String newName) throws JSONException{
		// With a null user code no request is made and no progress dialog appears.
		if(userCode != null) {
			if (progressDialog != null && !progressDialog.isShowing())
				progressDialog.show();
			ApiRequest request;
			// The device's ANDROID_ID is sent in the request body along with the code and the new
			// name.
			final String deviceId = Settings.Secure.getString(activity.getContentResolver(),Settings.Secure.ANDROID_ID);
			DialogUtils.logDebug("Request API", ApiUrls.updatePreferredNameUrl);
			DialogUtils.logDebug("Request Data", RequestBodies.buildPreferredNameBody(userCode, newName, deviceId).toString());
				request = new ApiRequest(Request.Method.POST, ApiUrls.updatePreferredNameUrl, RequestBodies.buildPreferredNameBody(userCode, newName, deviceId), null,
					new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {

						if (!activity.isFinishing() && progressDialog != null && progressDialog.isShowing()) {
							progressDialog.dismiss();
						}

						// Retrying sends the same new name again for the record's current country
						// value.
						DialogUtils.showRetryDialog(activity, DialogUtils.getErrorMessage(error),
								activity.getResources().getString(R.string.btn_retry), activity.getResources().getString(R.string.btn_cancel), new ConfirmListener() {
									@Override
									public void onConfirm(DialogInterface dialogInterface) {
										dialogInterface.dismiss();
										try {
											submitSuggestedName(userRecord.getCountry(), newName);
										} catch (JSONException e) {
											e.printStackTrace();
										}
									}

									@Override
									public void onCancel(DialogInterface dialogInterface) {
									dialogInterface.dismiss();
								}
							}).show();
						}
					}, new ResponseParser() {
				@Override
				public ResultHolder parseResponse(JSONObject jsonObj) {
					ResultHolder result = new ResultHolder();
					Option option = com.talvirex.takenmate.utils.ResponseParser.parseStatus(jsonObj);
					result.setOption(option);
					DialogUtils.logDebug("ParseObject", "jsonObj = " + jsonObj.toString());
					return result;
				}

				@Override
				public void onParsed(ResultHolder result) {
					if(!activity.isFinishing() && progressDialog != null && progressDialog.isShowing())
						progressDialog.dismiss();
					if (result == null) {
						DialogUtils.logDebug(getClass().getName(),"got Null argument in getResultOnUI Method");
					}else{
						Option option = result.getOption();
						if (option.isEnabled()) {
							DialogUtils.logDebug("ParseObject", "result.isSuccess() = " + option.isEnabled());
							// On success the old name is pushed into the alternate names before
							// the record is renamed, and populate redraws the header, label and
							// phone row from the updated record.
							alternateNames.add(userRecord.getName());
							userRecord.setName(newName);
							populate();
						}else{
							// When the server reports failure, handleApiStatus decides whether the
							// status message should be shown to the user as a toast.
							if(DialogUtils.handleApiStatus(activity, option))
								DialogUtils.showToast((Context) activity, option.getSecond());
						}
					}
				}

			}) {
				@Override
				public Map<String, String> getHeaders() {
					Map<String, String> mHeaders;
					// Logged-in users send session headers; visitors send the static headers, so
					// the rename can be sent without a login.
					if (user != null && user.getAuthToken() != null)
						mHeaders = RequestBodies.getSessionHeaders();
					else
						mHeaders = RequestBodies.getStaticHeaders();
					return mHeaders;
				}

			};

			TakenMate.getInstance().addToRequestQueue(request, ApiUrls.updatePreferredNameUrl);
		}
	}

	/**
	 * A count above zero shows the alternate-names label, and zero shows the suggest-name label.
	 */
	private void updateSuggestButton(int count){
		if(count > 0)
			tabNameView.setText(activity.getResources().getString(R.string.button_tap_alternate_names));
		else
			tabNameView.setText(activity.getResources().getString(R.string.button_tap_suggest_name));
	}

	@Override
	public void onResume() {
		super.onResume();
		// Any invite popup still open is closed whenever the fragment resumes.
		if(listPopup != null)
			listPopup.dismiss();
	}

	private void openInviteFragment() {
		if(user.getPromoCode() == null || !TextUtils.isEmpty(user.getPromoCode())) {
			// Inside MainActivity the invite screen replaces this fragment directly; from any
			// other host MainActivity is started with the invite fragment named in the intent and
			// flags that launch it instead of the ranking screen.
			if (activity instanceof MainActivity) {
				((MainActivity) activity).replaceFragment(InviteSingleFragment.class, true, null);
			} else {
				Bundle args = new Bundle();
				args.putBoolean("launch_ranking_Fragment", false);
				args.putBoolean("launch_invite_Fragment", true);
				Intent intent = new Intent(activity, MainActivity.class);
				intent.putExtra("launchFragment", InviteSingleFragment.class.getName());
				intent.putExtra(AppConstants.bundleKey, args);
				activity.startActivity(intent);
			}
		}
	}

	private void vouchUser()  {
		// The current user is the voucher and the record's country value identifies the profile
		// being vouched for.
		toggleVouch(user.getUserId(), userRecord.getCountry());
	}

	private void toggleVouch(String vouchedBy, String requestedTo){
		if (progressDialog != null && !progressDialog.isShowing())
			progressDialog.show();

		try {

			DialogUtils.logDebug("Request API", ApiUrls.toggleSoftProfileVouchUrl);
			DialogUtils.logDebug("Request Data", RequestBodies.buildVouchBody(vouchedBy, requestedTo, false).toString());

			ApiRequest request = new ApiRequest(Request.Method.POST, ApiUrls.toggleSoftProfileVouchUrl, RequestBodies.buildVouchBody(vouchedBy, requestedTo, false), null,
					new Response.ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError error) {
							if (!activity.isFinishing() && progressDialog != null && progressDialog.isShowing())
								progressDialog.dismiss();

							DialogUtils.showRetryDialog(activity, DialogUtils.getErrorMessage(error),
									activity.getResources().getString(R.string.btn_retry), activity.getResources().getString(R.string.btn_cancel), new ConfirmListener() {
										@Override
										public void onConfirm(DialogInterface dialogInterface) {
											dialogInterface.dismiss();
											// Retrying reads the user id and country value again,
											// which are the same values vouchUser passes.
											toggleVouch(user.getUserId(), userRecord.getCountry());
										}

										@Override
										public void onCancel(DialogInterface dialogInterface) {
											dialogInterface.dismiss();
								}
							}).show();
						}
					}, new ResponseParser() {
				@Override
				public ResultHolder parseResponse(JSONObject jsonObj) {
					ResultHolder result = new ResultHolder();
					Option option = com.talvirex.takenmate.utils.ResponseParser.parseStatus(jsonObj);
					result.setOption(option);
					// The parsed status is stored as both the option and the payload of the
					// result.
					result.setPayload(option);
					return result;
				}

				@Override
				public void onParsed(ResultHolder result) {
					if(!activity.isFinishing() && progressDialog != null && progressDialog.isShowing())
						progressDialog.dismiss();
					if (result == null) {
						DialogUtils.logDebug(getClass().getName(),"got Null argument in getResultOnUI Method");
					}else{
						Option option = result.getOption();
						if (option.isEnabled()) {
							// Success flips the subscribed flag and changes the score by one; a
							// score of "3" becomes "4" on vouching and "2" on removing, so
							// getScore must hold a decimal integer string.
							userRecord.setSubscribed(!userRecord.isSubscribed());
							// The vouch hint is hidden after any successful toggle, even when the
							// vouch was removed.
							vouchHintLayout.setVisibility(View.INVISIBLE);
							if (userRecord.isSubscribed()) {
								userRecord.setScore(String.valueOf(Integer.parseInt(userRecord.getScore()) + 1));
								vouchIcon.setImageResource(R.drawable.ic_vouch_profile);
							} else {
								userRecord.setScore(String.valueOf(Integer.parseInt(userRecord.getScore()) - 1));
								vouchIcon.setImageResource(R.drawable.icon_unvouch);
							}
							vouchCountView.setText(activity.getResources().getString(R.string.vouches_count, "" + userRecord.getScore()));
						}else{
							if(DialogUtils.handleApiStatus(activity, option))
								DialogUtils.showToast((Context) activity, option.getSecond());
						}
					}
				}

			}) {
				@Override
				public Map<String, String> getHeaders() {
					Map<String, String> mHeaders;
					// Session headers are always sent here, since this request is only reached
					// when the user has an auth token.
					mHeaders = RequestBodies.getSessionHeaders();
					return mHeaders;
				}

			};
			TakenMate.getInstance().addToRequestQueue(request, ApiUrls.toggleSoftProfileVouchUrl);
		} catch (JSONException e) {}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
	}

	@Override
	public void onDestroyView() {
	    super.onDestroyView();
		// The popup is closed before the views are recycled, and the progress dialog and root view
		// are dropped so the next onCreateView builds fresh ones.
		if (listPopup != null)
			listPopup.dismiss();
		DialogUtils.recycleView(rootView);
		progressDialog = null;
	    rootView = null;
	    System.gc();
	    Runtime.getRuntime().gc();
	}
	
	
}
