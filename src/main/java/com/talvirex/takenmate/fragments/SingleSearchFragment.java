/*
 * Shows one search result held in a UserRecord passed in the fragment arguments, styling the
 * picture and its border from the record's fields and, for some records, swapping itself for
 * another search fragment. onCreateView reads the stored user and the record, binds the views,
 * then fills them; clicks are routed by view id to open the profile, invite someone by phone
 * number or start vouching. Vouching starts with loadVouchList, which returns either a new count
 * or a menu of items shown in a sponsor dialog. A row picked in that dialog comes back through
 * onIndexSelected into toggleVouch, which posts that item and updates selection, score and icons
 * locally. The record, vouchItems, currentUser and the shared loadingDialog are the state these
 * calls read and change.
 */
package com.talvirex.takenmate.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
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

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.talvirex.takenmate.BaseActivity;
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
 * Implements IndexCallback so the sponsor dialog, which receives this fragment, can report the
 * picked row back as an index into vouchItems.
 */
public class SingleSearchFragment extends ActionBarFragment implements View.OnClickListener, IndexCallback{
	Activity hostActivity;
	ImageView vouchImageView;
	View rootView, vouchLayout;
	TextView userNameView;
	TextView viewProfileView;
	boolean registerPending=false;
	TextView vouchCountView;
	/**
	 * Set to true when the record's own border colour string parses; while true, the status-based
	 * default colours below are not applied.
	 */
	boolean borderColorSet=false;
	Dialog loadingDialog;
	UserRecord userRecord;
	User currentUser;
	LinearLayout inviteLayout;
	CircleImageView circleProfileView;
	ProgressBar progressBar;
	Bundle arguments;
	ProfileRoundedPictureView profilePictureView;
	/**
	 * Copied from the "intent_not_to_fetch_profile" argument and passed on by openFragment, but
	 * only when it is true.
	 */
	boolean notFetchProfile=false;
	
	/**
	 * Rows of the sponsor dialog, taken from the record or from the server list; toggleVouch
	 * indexes into this list, so a dialog index must refer to it.
	 */
	List<ShopItem>vouchItems=new ArrayList<>();
	/**
	 * Passed into each showSponsorDialog call and replaced by its return value, so the field holds
	 * the dialog returned most recently.
	 */
	Dialog vouchDialog;
	SponsorVouchAdapter vouchAdapter;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_single_search_single, container, false);
		hostActivity= getActivity();
		// The action bar is set up before the attach check with an empty title; it is set up again
		// with the third flag true once a stored user with an auth token is found.
		configureActionBarFlat("", R.drawable.action_header_icon, false, true,true);
		// One progress dialog per view, shared by the invite, vouch-list and toggle requests;
		// onDestroyView sets it to null, and the request callbacks check for null.
		loadingDialog=DialogUtils.createProgressDialog(hostActivity, "", hostActivity.getResources().getString(R.string.alert_please_wait), false);
		arguments=getArguments();
		// Binding and filling the views happen only while the fragment is attached; otherwise the
		// inflated layout is returned unfilled.
		if (hostActivity != null && isAdded()) {
			currentUser= AppPrefs.getUser();
			String actionBarTitle="";
			if(currentUser!=null&&currentUser.getAuthToken()!=null){
				configureActionBarFlat(actionBarTitle, R.drawable.action_header_icon, true, true,true);
			}
			
			// The record must be present under userRecordKey, because bindViews and
			// updateProfileViews dereference it without a null check.
			userRecord = arguments.getParcelable(AppConstants.userRecordKey);
			// The flag is read only when the key exists, so it stays false when the caller omits
			// it.
			if(arguments.containsKey("intent_not_to_fetch_profile")){
				notFetchProfile=arguments.getBoolean("intent_not_to_fetch_profile");
			}
			
			// bindViews must run first, since updateProfileViews writes into the views it looks
			// up.
			bindViews(rootView);
			updateProfileViews();
		}
		return rootView;

	}

	/**
	 * Must run after userRecord is assigned, since it reads isShowMeTakenmate. Only a public profile
	 * makes the picture clickable.
	 */
	private void bindViews(View v){
		vouchImageView=(ImageView) v.findViewById(R.id.imageViewVouch);
		vouchLayout=v.findViewById(R.id.linearVouch);
		userNameView=(TextView) v.findViewById(R.id.textViewUserName);
		vouchCountView=(TextView) v.findViewById(R.id.textViewVouch);
		viewProfileView=(TextView) v.findViewById(R.id.textViewViewProfile);
		inviteLayout=(LinearLayout) v.findViewById(R.id.linearInviteToJoin);
		inviteLayout.setOnClickListener(this);
		circleProfileView=(CircleImageView) v.findViewById(R.id.imageCircleProfileView);
		progressBar=(ProgressBar)v.findViewById(R.id.progressbar) ;
		profilePictureView=(ProfileRoundedPictureView) v.findViewById(R.id.imageProfileView);
		// The view-profile text is clickable for every record; onClick decides from
		// isShowMeTakenmate whether a tap goes back or opens the profile.
		viewProfileView.setOnClickListener(this);
		
		if(userRecord.isShowMeTakenmate()) {
			profilePictureView.setOnClickListener(this);
			inviteLayout.setVisibility(View.VISIBLE);
		}else {
			inviteLayout.setVisibility(View.VISIBLE);
		}
		// The vouch area is clickable for every record; onClick returns at once for records
		// without isShowMeTakenmate.
		vouchLayout.setOnClickListener(this);
	}

	/**
	 * The score is a string, and only the exact values "0" and "1" use the singular vouch_count
	 * resource; for example "1" gives vouch_count and "2" gives vouches_count. The icon follows
	 * isSubscribed.
	 */
	private void updateVouchViews(){
		if(userRecord.getScore().equals("0")||userRecord.getScore().equals("1")){
			vouchCountView.setText(hostActivity.getResources().getString(R.string.vouch_count,""+userRecord.getScore()));
		}else{
			vouchCountView.setText(hostActivity.getResources().getString(R.string.vouches_count,""+userRecord.getScore()));
		}
			if(userRecord.isSubscribed()){//Already vouched
				vouchImageView.setImageResource(R.drawable.ic_vouch_profile);
		}else{
			vouchImageView.setImageResource(R.drawable.icon_unvouch);
		}
	}
	
	/**
	 * Both branches follow the same border precedence. A parseable custom colour wins. Otherwise
	 * crime info gives yellow, premium gives red and replaces this fragment with the dangerous
	 * one, partnered statuses replace it with SingleSearchFragment2 without setting a colour, an
	 * empty or single status gives green, and anything else gives yellow.
	 */
	private void updateProfileViews(){

			updateVouchViews();
		// Both views get width 10 before either is shown, matching the width that
		// setImageBorderColorAndWidth applies later.
		circleProfileView.setBorderWidth(10);
		profilePictureView.setBorderWidth(10);
		userNameView.setText(userRecord.getName());
		// The record's getCountry value is the id given to the picture view, later sent as
		// intent_to_fb_id by openFragment and as the vouch id.
		profilePictureView.setProfileId(userRecord.getCountry());
			if(!userRecord.isShowMeTakenmate()){ //Only name should be shown
			viewProfileView.setText(hostActivity.getResources().getString(R.string.action_search_again));
			circleProfileView.setImageResource(R.drawable.ic_default_private);
			circleProfileView.setVisibility(View.VISIBLE);
			profilePictureView.setVisibility(View.GONE);
			// Color.parseColor throws for strings it cannot read, such as an unknown name, and the
			// catch leaves the flag false so a status colour is used; "#FF0000" would parse and
			// block the defaults.
			if(userRecord.getBorderColor()!=null){
				try{
					circleProfileView.setBorderColor(Color.parseColor(userRecord.getBorderColor()));
							borderColorSet=true;
					}catch(Exception e){
							borderColorSet=false;
					}
			}
			// Crime info is tested before premium, so a record with both gets yellow and is not
			// replaced by the dangerous fragment.
			if(userRecord.hasCrimeInfo()){
							if(!borderColorSet)
						circleProfileView.setBorderColor(ContextCompat.getColor(hostActivity, R.color.profile_image_border_yellow));
			}else if(userRecord.isPremium()){
							// Dangerous records are coloured and then replaced by
							// SingleSearchDangerousFragment with the same arguments, in either
							// host, as is the SingleSearchFragment2 replacement for partnered
							// statuses.
							if(!borderColorSet)
							circleProfileView.setBorderColor(ContextCompat.getColor(hostActivity, R.color.profile_image_border_red));
							((BaseActivity) hostActivity).replaceFragment(SingleSearchDangerousFragment.class, true, arguments);
			}else if(userRecord.getRelationshipStatus()!=null&&(userRecord.getRelationshipStatus().toLowerCase().equals(AppConstants.statusMarried.toLowerCase())
					||userRecord.getRelationshipStatus().toLowerCase().equals(AppConstants.statusInRelationship.toLowerCase())
					||userRecord.getRelationshipStatus().toLowerCase().equals(AppConstants.statusEngaged.toLowerCase())
					||userRecord.getRelationshipStatus().toLowerCase().equals(AppConstants.statusCivilPartnership.toLowerCase())
					||userRecord.getRelationshipStatus().toLowerCase().equals(AppConstants.statusDomesticPartnership.toLowerCase())
					||userRecord.getRelationshipStatus().toLowerCase().equals(AppConstants.statusOpenRelationship.toLowerCase()))){
							((BaseActivity) hostActivity).replaceFragment(SingleSearchFragment2.class, true, arguments);
			}else if(userRecord.getRelationshipStatus()!=null&&(TextUtils.isEmpty(userRecord.getRelationshipStatus())||userRecord.getRelationshipStatus().toLowerCase().equals(AppConstants.statusSingle.toLowerCase()))){
							// Reached only for a non-null status that is empty or equals
							// statusSingle ignoring case; all the status comparisons lowercase
							// both sides.
							if(!borderColorSet)
							circleProfileView.setBorderColor(ContextCompat.getColor(hostActivity, R.color.profile_image_border_green));
			}else {
							// Default branch: any other status, including a null one, since both
							// status branches require a non-null value.
							if(!borderColorSet)
						circleProfileView.setBorderColor(ContextCompat.getColor(hostActivity, R.color.profile_image_border_yellow));
			}
		}else{
			circleProfileView.setVisibility(View.GONE);
			// Public records show the rounded picture, which bindViews made clickable, and label
			// the text as view profile.
			profilePictureView.setVisibility(View.VISIBLE);
			viewProfileView.setText(hostActivity.getResources().getString(R.string.action_view_profile));
			if(userRecord.getBorderColor()!=null){
				try{
				// A custom colour here is applied together with the same width of 10.
				profilePictureView.setImageBorderColorAndWidth(Color.parseColor(userRecord.getBorderColor()),10);
							borderColorSet=true;
				}catch(Exception e){
							borderColorSet=false;
				}
			}
					if(userRecord.hasCrimeInfo()){
							if(!borderColorSet)
				profilePictureView.setImageBorderColorAndWidth(ContextCompat.getColor(hostActivity, R.color.profile_image_border_yellow),10);
			}else if(userRecord.isPremium()){
							// As in the private branch, the replacement with the dangerous
							// fragment happens even when a custom colour was already applied; only
							// the red colour is skipped.
							if(!borderColorSet)
							profilePictureView.setImageBorderColorAndWidth(ContextCompat.getColor(hostActivity, R.color.profile_image_border_red),10);
							((BaseActivity) hostActivity).replaceFragment(SingleSearchDangerousFragment.class, true, arguments);
			}else if(userRecord.getRelationshipStatus()!=null&&(userRecord.getRelationshipStatus().toLowerCase().equals(AppConstants.statusMarried.toLowerCase())
					||userRecord.getRelationshipStatus().toLowerCase().equals(AppConstants.statusInRelationship.toLowerCase())
					||userRecord.getRelationshipStatus().toLowerCase().equals(AppConstants.statusEngaged.toLowerCase())
					||userRecord.getRelationshipStatus().toLowerCase().equals(AppConstants.statusCivilPartnership.toLowerCase())
					||userRecord.getRelationshipStatus().toLowerCase().equals(AppConstants.statusDomesticPartnership.toLowerCase())
					||userRecord.getRelationshipStatus().toLowerCase().equals(AppConstants.statusOpenRelationship.toLowerCase()))){
							((BaseActivity) hostActivity).replaceFragment(SingleSearchFragment2.class, true, arguments);
			}else if(userRecord.getRelationshipStatus()!=null&&(TextUtils.isEmpty(userRecord.getRelationshipStatus())||userRecord.getRelationshipStatus().toLowerCase().equals(AppConstants.statusSingle.toLowerCase()))){
							// Green for an empty or single status, matched the same
							// case-insensitive way as in the private branch.
							if(!borderColorSet)
							profilePictureView.setImageBorderColorAndWidth(ContextCompat.getColor(hostActivity, R.color.profile_image_border_green),10);
			}else {
							// A null or unrecognised status gets yellow unless a custom colour was
							// set.
							if(!borderColorSet)
						profilePictureView.setImageBorderColorAndWidth(ContextCompat.getColor(hostActivity, R.color.profile_image_border_yellow),10);
			}
		}
		
		// ProgressBar clamps the app score into the bar's range, so values above its maximum show
		// as full.
		progressBar.setProgress(userRecord.getAppScore());
	}


	@Override
	public void onStart(){
		super.onStart();
		// The stored user is read again on every start, so a login finished while this fragment
		// was stopped is seen by the click checks.
		currentUser=AppPrefs.getUser();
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
			// Up navigation returns to LoginFragment when hosted by LoginActivity; any other host
			// is finished.
			case android.R.id.home:
				if(hostActivity instanceof LoginActivity){
					((LoginActivity) hostActivity).replaceFragment(LoginFragment.class, false, null);
				}else{
					hostActivity.finish();	
				}
				break;
			case R.id.action_menu:
				// The chosen menu option is handled by the login or main handler, picked by host
				// type; any host that is not LoginActivity is cast to MainActivity.
				DialogUtils.showMenu(hostActivity, SingleSearchFragment.this, new OptionSelectListener() {
					@Override
					public void onOptionSelected(int index, String text) {
						if (hostActivity instanceof LoginActivity) {
							DialogUtils.selectLoginItem((LoginActivity) hostActivity,index,text);
						} else {
							DialogUtils.selectMainItem((MainActivity) hostActivity, index, text);
						}
					}
				});
				break;
		}
		// The base result is returned for every item, including the two handled here.
		return super.onOptionsItemSelected(item);
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.textViewViewProfile:
			// The view-profile text and the public picture share the same handling.
			case R.id.imageProfileView:
				// For a private record the text reads search again, so a tap leaves the same way
				// as Up navigation.
				if(!userRecord.isShowMeTakenmate()){
					if(hostActivity instanceof LoginActivity){
						((LoginActivity) hostActivity).replaceFragment(LoginFragment.class, false, null);
					}else{
						hostActivity.finish();
					}
					
				}else if(currentUser==null||currentUser.getUserId()==null||currentUser.getUserId().trim().length()==0||currentUser.getAuthToken()==null){
					// A user counts as not registered when the id is null or blank after trimming,
					// or the token is null. Confirming navigates only inside LoginActivity; in
					// other hosts it just dismisses.
					registerPending=true;
					DialogUtils.showRetryDialog(hostActivity,hostActivity.getResources().getString(R.string.to_register_msg),
							hostActivity.getResources().getString(R.string.btn_login_register),
							hostActivity.getResources().getString(R.string.btn_cancel), new ConfirmListener() {
								@Override
								public void onConfirm(DialogInterface dialog) {
									dialog.dismiss();
									if (hostActivity instanceof LoginActivity) {
										((LoginActivity) hostActivity).replaceFragment(LoginFragment.class, false, null);
									}
								}

								@Override
								public void onCancel(DialogInterface dialog) {
									dialog.dismiss();
								}
							}).show();
				}else{
					// A registered user viewing a public record is tracked, then the profile opens
					// without the invite flag.
					DialogUtils.trackEvent(hostActivity.getResources().getString(R.string.click_search_profile));
					openFragment(ProfilePagerFragment.class.getName(),false);
				}
				break;

			case R.id.linearInviteToJoin:
				// Inviting checks only the auth token; showPhoneInputDialog checks the user id
				// again before sending.
				if(currentUser==null||currentUser.getAuthToken()==null){
					registerPending=false;
					DialogUtils.showRetryDialog(hostActivity,hostActivity.getResources().getString(R.string.to_register_msg),
							hostActivity.getResources().getString(R.string.btn_login_register),
							hostActivity.getResources().getString(R.string.btn_cancel), new ConfirmListener() {
								@Override
								public void onConfirm(DialogInterface dialog) {
									dialog.dismiss();
									if (hostActivity instanceof LoginActivity) {
										((LoginActivity) hostActivity).replaceFragment(LoginFragment.class, false, null);
									}
								}

								@Override
								public void onCancel(DialogInterface dialog) {
									dialog.dismiss();
								}
							}).show();
				}else{
					showPhoneInputDialog();
				}
				break;
				
			case R.id.linearVouch:
				// Records without isShowMeTakenmate cannot be vouched for.
				if(!userRecord.isShowMeTakenmate()){
					return;
				}else if(currentUser==null||currentUser.getAuthToken()==null){
					// A user without a token can vouch only from LoginActivity, through
					// RegNumberVouchFragment. User type 11 sets legitUserType, 12 sets
					// softProfileType, and any other type passes an empty bundle.
					if(hostActivity instanceof LoginActivity){
							Bundle bundle=new Bundle();
							if(userRecord.getUserType()==11){
						bundle.putString(AppConstants.vouchTypeKey, AppConstants.legitUserType);
						bundle.putString(AppConstants.vouchIdKey, userRecord.getCountry());
					}else if(userRecord.getUserType()==12){
						bundle.putString(AppConstants.vouchTypeKey, AppConstants.softProfileType);
						bundle.putString(AppConstants.vouchIdKey, userRecord.getCountry());
					}
					((LoginActivity) hostActivity).replaceFragment(RegNumberVouchFragment.class, true,bundle);
					
				}
				}else{
					// A registered user gets the record's own items when it has any; otherwise the
					// list or count is fetched, with the user id as the first argument.
					if(userRecord.getItems()==null||userRecord.getItems().size()==0){
							loadVouchList(currentUser.getUserId(),userRecord.getCountry());
					}else{
							vouchItems=userRecord.getItems();
							vouchDialog= DialogUtils.showSponsorDialog(hostActivity,vouchDialog,vouchAdapter,vouchItems,SingleSearchFragment.this);
					}
				}
				break;
		}
			
	}

	private void showPhoneInputDialog(){
		DialogUtils.showInviteUserDialog(hostActivity,new DialogInputListener() {
			@Override
			public void onInput(DialogInterface dialog, String input) {
				if(currentUser==null||currentUser.getUserId()==null){
					DialogUtils.logDebug("Request API", "mUser = null");
				}else{
					// Any input longer than nine characters is sent, whatever the characters; for
					// example a 10-character entry is sent and a 9-character one only shows a
					// toast.
					if(input.length()>9){
						try {
							// A JSONException while building the body is printed and nothing is
							// sent.
							sendInvite(currentUser.getUserId(), input);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}else{
						DialogUtils.hideKeyboard(activity);
						DialogUtils.showToast(activity, hostActivity.getResources().getString(R.string.msg_enter_proper_10_mobile_number));
					}
				}
				// The dialog is dismissed on every path, including rejected input, so the user
				// must open it again to retry.
				dialog.dismiss();

			}
		}).show();

	}
	
	/**
	 * Nothing happens for a null user id.
	 */
	private void sendInvite(final String userId,final String phoneNumber)throws JSONException{
		  if(userId!=null){
	         // The spinner is shown only if it is not already showing; after onDestroyView it is
	         // null and no spinner appears.
	         if(loadingDialog!=null&&!loadingDialog.isShowing()){
				loadingDialog.show();
			 }
			  DialogUtils.logDebug("Request API", ApiUrls.inviteUserUrl);
			  DialogUtils.logDebug("Request Data", RequestBodies.buildInviteBody(userId, phoneNumber,null).toString());
			    
			  // The body is built again for the request, separately from the copy built for the
			  // log line.
			  ApiRequest postRequest = new ApiRequest(Request.Method.POST,ApiUrls.inviteUserUrl, RequestBodies.buildInviteBody(userId, phoneNumber,null), null,
	                    new Response.ErrorListener() {
	                        @Override
	                        public void onErrorResponse(VolleyError error) {
	                    		// The spinner is dismissed only while the host is not finishing.
	                    		if(!activity.isFinishing()&&loadingDialog!=null&&loadingDialog.isShowing()){
	                    			loadingDialog.dismiss();
	                    		}
								
								// Retry reopens the phone dialog rather than resending, so the
								// number must be entered again.
								DialogUtils.showRetryDialog(hostActivity,DialogUtils.getErrorMessage(error),
										hostActivity.getResources().getString(R.string.btn_retry),
										hostActivity.getResources().getString(R.string.btn_cancel), new ConfirmListener() {
											@Override
											public void onConfirm(DialogInterface dialog) {
												dialog.dismiss();
												showPhoneInputDialog();
												
											}

											@Override
											public void onCancel(DialogInterface dialog) {
												dialog.dismiss();
											}
										}).show();
	                        }
	                    }, new com.talvirex.takenmate.listeners.ResponseParser() {

	                   @Override
	                   public ResultHolder parseResponse(JSONObject jsonObj) {
	                           ResultHolder holder=new ResultHolder();
	                           // Only the status is parsed; this request carries no payload.
	                           holder.setOption(com.talvirex.takenmate.utils.ResponseParser.parseStatus(jsonObj));
				                 DialogUtils.logDebug("ParseObject","jsonObj = "+jsonObj.toString());

	                           return holder;
	                   }

							@Override
							public void onParsed(ResultHolder holder) {
								if(!activity.isFinishing()&&loadingDialog!=null&&loadingDialog.isShowing()){
	                    			loadingDialog.dismiss();
	                    		}
								
								if(holder==null){
									DialogUtils.logError(getClass().getName(), "got Null argument in getResultOnUI Method");
								}else if(holder!=null){
									Option result=holder.getOption();
									// isEnabled is the success test; on failure handleApiStatus
									// decides whether getSecond is toasted.
									if(result.isEnabled()){
				                       DialogUtils.logDebug("ParseObject","result.isSuccess() = "+result.isEnabled());
				                       // On success the invite is shared with the current user's
				                       // promo code and charity name.
				                       AppUtils.shareInviteBySms(hostActivity,phoneNumber, currentUser.getPromoCode(),currentUser.getNickname());
									}else{
										if(DialogUtils.handleApiStatus(hostActivity, result)) {
											DialogUtils.showToast(hostActivity, result.getSecond());
										}
										
									}
								}
							}
					    })
						{
		            	/**
		                 * Passing some request headers
		                 * */
						
		                @Override
						public Map<String, String> getHeaders() {
		                	// Headers are chosen each time the request is sent: session headers
		                	// when the user has a token, static ones otherwise.
		                	if(currentUser!=null&&currentUser.getAuthToken()!=null){
			            		return RequestBodies.getSessionHeaders() ;
			            	}else{
			            		return RequestBodies.getStaticHeaders();
			            	}
		                 }
		            };
	       TakenMate.getInstance().addToRequestQueue(postRequest, ApiUrls.registerCoupleProfileUrl);
		  }   		 
	}
	
	/**
	 * Inside MainActivity the profile pager replaces this fragment directly and fragmentName is
	 * not used; any other host starts MainActivity with fragmentName as "launchFragment" and the
	 * same id and flags as extras.
	 */
	private void openFragment(String fragmentName,boolean launchInviteFragment){
		if (hostActivity instanceof MainActivity) {
		 	 Bundle arguments=new Bundle();
		 	 // The flags are written only when true, so an absent key stands for false.
		 	 if(notFetchProfile){
		 		arguments.putBoolean("intent_not_to_fetch_profile", notFetchProfile);
		 	 	}
			 arguments.putString("intent_to_fb_id", userRecord.getCountry());
			 if(launchInviteFragment){
				 arguments.putBoolean("launch_invite_Fragment", true);
			 	}
			 // Only the in-activity path adds intent_search_user; the Intent path does not.
			 arguments.putBoolean("intent_search_user", true);
			 ((MainActivity)hostActivity).replaceFragment(ProfilePagerFragment.class, true, arguments);
		}else {
			 Intent intent=new Intent(hostActivity,MainActivity.class);
			 intent.putExtra("launchFragment",fragmentName);
			 intent.putExtra("intent_to_fb_id", userRecord.getCountry());
			 if(notFetchProfile){
				intent.putExtra("intent_not_to_fetch_profile", notFetchProfile);
			 }
			 if(launchInviteFragment){
				 intent.putExtra("launch_invite_Fragment", true);
			}
			 startActivity(intent);
		}
	}
	
	/**
	 * Posts the user and vouched-to ids. The parsed payload is either an Integer count or a List
	 * of menu items, and onParsed branches on which one arrives.
	 */
	private void loadVouchList(final String accessToken,final String vouchedTo){
		final String url=ApiUrls.toggleVouchMenuUrl;
		try{
		
			if (loadingDialog != null && !loadingDialog.isShowing()) {
				loadingDialog.show();
			}
			 DialogUtils.logDebug("Request API", url);
                DialogUtils.logDebug("Request Data", RequestBodies.buildVouchIdBody(accessToken, vouchedTo).toString());
			ApiRequest postRequest = new ApiRequest(Request.Method.POST,url, RequestBodies.buildVouchIdBody(accessToken, vouchedTo),null,
					new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							// The spinner is dismissed whether or not the fragment is still
							// attached.
							if(loadingDialog!=null)
								loadingDialog.dismiss();
							// getResources needs an attached fragment, so the retry dialog is
							// skipped after detaching.
							if (!isAdded()) return;
							DialogUtils.showRetryDialog(hostActivity,DialogUtils.getErrorMessage(error),
									getResources().getString(R.string.btn_retry),
									getResources().getString(R.string.btn_cancel), new ConfirmListener() {
										@Override
										public void onConfirm(DialogInterface dialog) {
											dialog.dismiss();
											// Retry repeats the request with the same two ids.
											loadVouchList(accessToken,vouchedTo);
										}

										@Override
										public void onCancel(DialogInterface dialog) {
											dialog.dismiss();
										}
									}).show();
						}
					}, new com.talvirex.takenmate.listeners.ResponseParser() {

				@Override
				public ResultHolder parseResponse(JSONObject jsonObj) {
					ResultHolder holder=new ResultHolder();
					Option option= com.talvirex.takenmate.utils.ResponseParser.parseStatus(jsonObj);
					holder.setOption(option);
					option.isEnabled();
					holder.setPayload(com.talvirex.takenmate.utils.ResponseParser.parseVouchMenuOrCount(jsonObj));
					
					return holder;
				}

				@Override
				public void onParsed(ResultHolder holder) {
					if(loadingDialog!=null)
						loadingDialog.dismiss();
					
					if(holder==null){
						DialogUtils.logError(getClass().getName(), "got Null argument in getResultOnUI Method");
					}else if(holder!=null){

						Option result=holder.getOption();

						// Success needs both an enabled status and a non-null payload; any other
						// result goes to handleApiStatus.
						if (result.isEnabled() && holder.getPayload() != null) {
							if (holder.getPayload() instanceof Integer) {
								// A count payload flips isSubscribed and replaces the score; for
								// example, not subscribed with payload 5 becomes subscribed with
								// score "5", shown through vouches_count.
								if (userRecord.isSubscribed()) {
									userRecord.setSubscribed(false);
								} else {
									userRecord.setSubscribed(true);
								}
								userRecord.setScore(String.valueOf(holder.getPayload()));
							} else if(holder.getPayload() instanceof List){
								// A list payload replaces vouchItems and opens the sponsor dialog,
								// whose picks come back through onIndexSelected.
								vouchItems.clear();
								vouchItems=(List<ShopItem>) holder.getPayload();
								vouchDialog = DialogUtils.showSponsorDialog(hostActivity, vouchDialog, vouchAdapter, vouchItems, SingleSearchFragment.this);
							}
							
							
							// Count and icon are refreshed for both payload types.
							updateVouchViews();
						}else {
							if (DialogUtils.handleApiStatus(hostActivity, result)) {
								DialogUtils.showToast(hostActivity, result.getSecond());
							}

						}
					}

				}
			})
			{
				/**
				 * Passing some request headers
				 * */

				@Override
				public Map<String, String> getHeaders() {
						// Always session headers, because this request starts only from a click
						// that has already checked for a token.
						return RequestBodies.getSessionHeaders() ;
				}
			};
			// Adding request to request queue
			TakenMate.getInstance().addToRequestQueue(postRequest,url);
		}catch(JSONException je){
		}
	}

	/**
	 * The index comes from the sponsor dialog and must be in range of vouchItems; the item's raw
	 * JSON, wrapped in an array, is sent as a string body.
	 */
	private void toggleVouch(final int index){
		if (loadingDialog != null && !loadingDialog.isShowing()) {
			loadingDialog.show();
		}
		DialogUtils.logDebug("Request API", ApiUrls.toggleMultiVouchUrl);
		DialogUtils.logDebug("Request Data", RequestBodies.wrapInArray(vouchItems.get(index).getRaw()).toString());
			// Post params to be sent to the server
			ApiRequest postRequest = new ApiRequest(Request.Method.POST,ApiUrls.toggleMultiVouchUrl, RequestBodies.wrapInArray(vouchItems.get(index).getRaw()).toString(),null,
					new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							if(loadingDialog!=null)
								loadingDialog.dismiss();
							DialogUtils.showRetryDialog(hostActivity,DialogUtils.getErrorMessage(error),
									hostActivity.getResources().getString(R.string.btn_retry),
									hostActivity.getResources().getString(R.string.btn_cancel), new ConfirmListener() {
										@Override
										public void onConfirm(DialogInterface dialog) {
											dialog.dismiss();
											// Retry resends the same index, so vouchItems must not
											// change in between.
											toggleVouch(index);
										}

										@Override
										public void onCancel(DialogInterface dialog) {
											dialog.dismiss();
										}
									}).show();
						}
					}, new com.talvirex.takenmate.listeners.ResponseParser() {

				@Override
				public ResultHolder parseResponse(JSONObject jsonObj) {
					ResultHolder holder=new ResultHolder();
					Option option=com.talvirex.takenmate.utils.ResponseParser.parseStatus(jsonObj);
					holder.setOption(option);
					option.isEnabled();
					// The status Option is also stored as the payload; onParsed reads it through
					// getOption.
					holder.setPayload((Object) option);

					return holder;
				}

				@Override
				public void onParsed(ResultHolder holder) {
					if(loadingDialog!=null)
						loadingDialog.dismiss();
					
					if(holder==null){
						DialogUtils.logError(getClass().getName(), "got Null argument in getResultOnUI Method");
					}else if(holder!=null){
						Option result=holder.getOption();
						if(result.isEnabled()){
							// An allType item selects every row, and adds one to the score only if
							// the record was not yet subscribed; for example score "3", not
							// subscribed, becomes "4" and subscribed.
							if(vouchItems.get(index).getUnit().equals(AppConstants.allType)){
								for(int i=0;i<vouchItems.size();i++){
									vouchItems.get(i).setSelected(true);
								}
								if(!userRecord.isSubscribed()){
									userRecord.setScore(String.valueOf((Integer.valueOf(userRecord.getScore()) + 1)));
									userRecord.setSubscribed(true);
								}
							}else {
								// Other items flip their own selection; only legitUserType items
								// move the score by one and set isSubscribed to match; for example
								// deselecting one at "4" gives "3" and unsubscribed.
								if(vouchItems.get(index).isSelected()) {
									vouchItems.get(index).setSelected(false);
									if(vouchItems.get(index).getUnit().equals(AppConstants.legitUserType)){
										// The score must hold a decimal integer string here,
										// because Integer.valueOf parses it before the arithmetic.
										userRecord.setScore(String.valueOf(Integer.valueOf(userRecord.getScore()) - 1));
										userRecord.setSubscribed(false);
									}
								}else {
									vouchItems.get(index).setSelected(true);
									if(vouchItems.get(index).getUnit().equals(AppConstants.legitUserType)){
										userRecord.setScore(String.valueOf(Integer.valueOf(userRecord.getScore()) + 1));
										userRecord.setSubscribed(true);
									}
								}
							}
							// Icons and count are refreshed first, then the dialog is shown again
							// with the new selection states.
							updateVouchViews();
							vouchDialog = DialogUtils.showSponsorDialog(hostActivity, vouchDialog, vouchAdapter, vouchItems, SingleSearchFragment.this);
						}else {
							if(DialogUtils.handleApiStatus(hostActivity, result)) {
								DialogUtils.showToast(hostActivity, result.getSecond());
							}

						}
					}

				}
			})
			{
				/**
				 * Passing some request headers
				 */

				@Override
				public Map<String, String> getHeaders() {

					// Session headers, as toggling is reached only through the signed-in vouch
					// path.
					return RequestBodies.getSessionHeaders() ;
				}
			};
			// Adding request to request queue
			TakenMate.getInstance().addToRequestQueue(postRequest,ApiUrls.toggleMultiVouchUrl);
	}

	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

    @Override
    public void onDestroyView() {
        super.onDestroyView();
			// The view tree is handed to recycleView, and the dialog and root references are
			// cleared; the later callbacks null-check loadingDialog before using it.
			DialogUtils.recycleView(rootView);
			loadingDialog=null;
			rootView=null;
		System.gc();
		Runtime.getRuntime().gc();
    }

	@Override
	public void onIndexSelected(int index) {
		// Each row picked in the sponsor dialog sends one toggle request for that index.
		toggleVouch(index);
	}
}
