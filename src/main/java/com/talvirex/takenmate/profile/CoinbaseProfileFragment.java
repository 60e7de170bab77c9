/*
 * Shows a profile card about a user's Coinbase link, following the same flow as the Amazon card
 * without an ad. onCreateView reads the arguments to pick the shown user, own-or-other mode and
 * card size, then refreshProfile draws picture, name, message and link controls from the settings
 * flags. refreshProfile re-reads the local flags from AppPrefs on every call, and onStart redraws
 * the own profile after returning from the link screen. Clicks start SocialConnectActivity, open
 * settings or show a toast, and the expired-token prompt appears once when the page becomes
 * visible.
 */
package com.talvirex.takenmate.profile;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.talvirex.takenmate.MainActivity;
import com.talvirex.takenmate.SocialConnectActivity;
import com.talvirex.takenmate.fragments.ActionBarFragment;
import com.talvirex.takenmate.listeners.ConfirmListener;
import com.talvirex.takenmate.modules.Notice;
import com.talvirex.takenmate.modules.SettingsFlags;
import com.talvirex.takenmate.modules.User;
import com.talvirex.takenmate.fragments2.SettingsFragment;
import com.talvirex.takenmate.utils.AppPrefs;
import com.talvirex.takenmate.utils.DialogUtils;
import com.talvirex.takenmate.widget.CircleImageView;
import com.facebook.appevents.AppEventsLogger;
import com.takenmatellc.takenmate.R;

public class CoinbaseProfileFragment extends ActionBarFragment implements View.OnClickListener {

	/**
	 * profileUser is the user drawn; loggedUser, read in onCreate, is used when no "intent_user"
	 * parcel is passed.
	 */
	User profileUser,loggedUser;
	boolean maximized=false;
	Activity activity;

	LinearLayout minimizeLayout;
	RelativeLayout mainLayout;
	LinearLayout noAccountLayout;
	CircleImageView profileImage;
	TextView linkNowButton;
	View linkNowLayout,rootView;
	ImageView minimizeButton,linkIcon;
	View bgView,greyView;
	private TextView userNameText;
	private TextView userEmailText;
	private TextView messageText;

	String facebookId;
	Bundle arguments;
	ImageLoader imageLoader;
	Dialog loadingDialog;
	ImageView coinbaseIcon;
	/**
	 * Local link flags from AppPrefs. They are reloaded on each refreshProfile even for another
	 * user's card, and onClick only acts on them in the own-profile branches.
	 */
	SettingsFlags coinbaseAccount;
	AppEventsLogger eventsLogger;
	/**
	 * Becomes false only when "intent_search_user" is present and true.
	 */
	boolean isOwnProfile=true;
	/**
	 * Limits the expired-token prompt to once per fragment instance.
	 */
	boolean expireDialogShown;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = getActivity();
		loggedUser=AppPrefs.getUser();
		eventsLogger=AppEventsLogger.newLogger(activity);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * The early return below leaves the layout unbound and linkNowButton null, and onStart uses
	 * that null to skip its redraw.
	 */
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_coinbase_profile, container, false);
		loadingDialog = DialogUtils.createProgressDialog(activity, "", activity.getResources().getString(R.string.alert_please_wait), false);

		imageLoader = ImageLoader.getInstance();

		if (activity == null || !isAdded()|| getArguments()==null)
			return rootView;

		bindViews(rootView);
		arguments = getArguments();
		if(arguments.containsKey("intent_no_action")){
			if(arguments.getBoolean("intent_no_action")){
				mainLayout.setPadding(0,0,0,0);
			}
		}
		if (arguments.containsKey("intent_to_fb_id")) {
			facebookId = arguments.getString("intent_to_fb_id");
		}
		// An absent or false "intent_search_user" both mean the viewer's own card.
		if (arguments.containsKey("intent_search_user")) {
			if(arguments.getBoolean("intent_search_user")){
				isOwnProfile=false;
			}else{
				isOwnProfile=true;
				coinbaseAccount= AppPrefs.getSocialSettings();
			}
		} else {
			isOwnProfile=true;
			coinbaseAccount= AppPrefs.getSocialSettings();
		}
		if (arguments.containsKey("intent_user")) {
			profileUser = arguments.getParcelable("intent_user");
		}else{
			profileUser = loggedUser;
		}

		if(arguments.containsKey("max_screen")){
			maximized = arguments.getBoolean("max_screen");
		}

		refreshProfile();
		return rootView;
	}

	/**
	 * Binds every view refreshProfile touches and routes the minimize icon and both link controls
	 * to onClick; it must run before the first refresh.
	 */
	private void bindViews(View view) {
		coinbaseIcon = (ImageView) view.findViewById(R.id.coinbaseLargeIcon);
		minimizeLayout = (LinearLayout) view.findViewById(R.id.viewMinimize);
		mainLayout = (RelativeLayout) view.findViewById(R.id.relMainLay);
		userNameText = (TextView) view.findViewById(R.id.txtUserName);
		bgView = view.findViewById(R.id.viewBg);
		greyView=view.findViewById(R.id.grey_view);
		minimizeButton = (ImageView) view.findViewById(R.id.imgMinimiz);
		minimizeButton.setOnClickListener(this);
		profileImage = (CircleImageView) view.findViewById(R.id.imgProfile);
		noAccountLayout = (LinearLayout) view.findViewById(R.id.linearNoAccountLinked);
		linkNowLayout = view.findViewById(R.id.layLinkNow);
		linkNowButton = (TextView) view.findViewById(R.id.btnLinkNow);
		linkNowButton.setOnClickListener(this);
		linkNowLayout.setOnClickListener(this);
		messageText=(TextView) view.findViewById(R.id.textViewMsgLinkAccount);
		userEmailText=(TextView)view.findViewById(R.id.txtUserEmail);
		linkIcon = (ImageView) view.findViewById(R.id.imgLinkIcon);

	}

	private void refreshProfile() {
		linkNowButton.setOnClickListener(this);
		linkNowLayout.setOnClickListener(this);

		//handle maximized and minimized screen
		if (maximized){
			minimizeLayout.setBackgroundColor(ContextCompat.getColor(activity,R.color.coinbase_bg));
			minimizeButton.setImageResource(R.drawable.profile_minimize_icon);
		} else{
			if (Build.VERSION.SDK_INT < 16) {
				minimizeLayout.setBackgroundDrawable(ContextCompat.getDrawable(activity,R.drawable.rounded_corner_fill_coinbase));
			} else {
				minimizeLayout.setBackground(ContextCompat.getDrawable(activity,R.drawable.rounded_corner_fill_coinbase));
			}
			minimizeButton.setImageResource(R.drawable.maximize_icon);
		}

		coinbaseAccount= AppPrefs.getSocialSettings();
		userNameText.setText(profileUser.getName());

		// The large icon is shown by default and hidden only in branches where the Coinbase
		// account is not shown publicly.
		coinbaseIcon.setVisibility(View.VISIBLE);

		if(!isOwnProfile) {
			linkNowButton.setVisibility(View.GONE);
			linkNowLayout.setVisibility(View.GONE);
			// Another user's picture: not linked with at least one picture uses the first picture
			// name on the image base path. Linked and private uses the private-image options.
			// Linked and public loads the Coinbase account's own image URL. Anything else,
			// including null flags, uses the placeholder.
			if(profileUser.getSettingsFlags()!=null && !profileUser.getSettingsFlags().isCoinbaseLinked() && profileUser.getPictures()!=null && profileUser.getPictures().size()>0){
				imageLoader.displayImage("https://images.example/appimage/userpics/" + profileUser.getPictures().get(0), profileImage, DialogUtils.placeholderImageOptions());
			}else if(profileUser.getSettingsFlags()!=null && profileUser.getSettingsFlags().isCoinbaseLinked() && profileUser.getSettingsFlags().isCoinbasePrivate()){
				imageLoader.displayImage("", profileImage, DialogUtils.privateImageOptions());
			}else if(profileUser.getSettingsFlags()!=null && profileUser.getSettingsFlags().isCoinbaseLinked() && !profileUser.getSettingsFlags().isCoinbasePrivate()){
				imageLoader.displayImage(profileUser.getCoinbaseAccount().getImageUrl(), profileImage, DialogUtils.placeholderImageOptions());
			}else {
				imageLoader.displayImage("", profileImage, DialogUtils.placeholderImageOptions());
			}

			// Linked and public shows the account message as name and a verified message naming
			// Coinbase. Linked and private and the remaining cases hide the link controls and the
			// large icon and show a request-public or no-account message with the user's name.
			if (profileUser.getSettingsFlags()!=null && profileUser.getSettingsFlags().isCoinbaseLinked() && !profileUser.getSettingsFlags().isCoinbasePrivate()) {
				showNoAccountLayout();
				showAccountInfo(profileUser.getCoinbaseAccount());
				messageText.setText(activity.getResources().getString(R.string.msg_user_linked_verified,activity.getResources().getString(R.string.text_coinbase)));
			} else if(profileUser.getSettingsFlags()!=null && profileUser.getSettingsFlags().isCoinbaseLinked() && profileUser.getSettingsFlags().isCoinbasePrivate()){
				showNoAccountLayout();
				linkNowButton.setVisibility(View.GONE);
				linkNowLayout.setVisibility(View.GONE);
				linkIcon.setVisibility(View.GONE);
				coinbaseIcon.setVisibility(View.GONE);
				linkNowButton.setText(activity.getResources().getString(R.string.search_user_request_public));
				messageText.setText(activity.getResources().getString(R.string.msg_search_user_request_public,profileUser.getName(),activity.getResources().getString(R.string.text_coinbase)));
			}
			else {
				showNoAccountLayout();
				linkNowButton.setVisibility(View.GONE);
				linkNowLayout.setVisibility(View.GONE);
				coinbaseIcon.setVisibility(View.GONE);
				messageText.setText(activity.getResources().getString(R.string.msg_search_user_no_account_linked,profileUser.getName(),activity.getResources().getString(R.string.text_coinbase)));
			}
		} else{
			// For the own profile the same picture rules run on the locally stored flags.
			if (coinbaseAccount !=null && !coinbaseAccount.isCoinbaseLinked() && profileUser.getPictures()!=null && profileUser.getPictures().size()>0){
				imageLoader.displayImage("https://images.example/appimage/userpics/" + profileUser.getPictures().get(0), profileImage, DialogUtils.placeholderImageOptions());
			}else if(coinbaseAccount !=null && coinbaseAccount.isCoinbaseLinked() && coinbaseAccount.isCoinbasePrivate()){
				imageLoader.displayImage("", profileImage, DialogUtils.privateImageOptions());
			}else if(coinbaseAccount !=null && coinbaseAccount.isCoinbaseLinked() && !coinbaseAccount.isCoinbasePrivate()){
				imageLoader.displayImage(profileUser.getCoinbaseAccount().getImageUrl(), profileImage, DialogUtils.placeholderImageOptions());
			}else {
				imageLoader.displayImage("", profileImage, DialogUtils.placeholderImageOptions());
			}

			// Linked and public hides the link controls, shows the link icon and passes the
			// account to showAccountInfo. Linked and private offers the request-public label,
			// which onClick turns into opening settings. Otherwise the link-now label is shown and
			// the large icon hidden.
			if (coinbaseAccount != null && coinbaseAccount.isCoinbaseLinked() && !coinbaseAccount.isCoinbasePrivate()) {
				showNoAccountLayout();
				messageText.setText(activity.getResources().getString(R.string.msg_user_linked_verified," "));
				linkNowButton.setVisibility(View.GONE);
				linkNowLayout.setVisibility(View.GONE);
				linkIcon.setVisibility(View.VISIBLE);
				showAccountInfo(profileUser.getCoinbaseAccount());
			} else if(coinbaseAccount.isCoinbaseLinked() && coinbaseAccount.isCoinbasePrivate()){
				showNoAccountLayout();
				linkNowButton.setVisibility(View.VISIBLE);
				linkNowLayout.setVisibility(View.VISIBLE);
				linkIcon.setVisibility(View.GONE);
				coinbaseIcon.setVisibility(View.GONE);
				messageText.setText(activity.getResources().getString(R.string.msg_logged_user_request_public,activity.getResources().getString(R.string.text_coinbase)));
				linkNowButton.setText(activity.getResources().getString(R.string.logged_user_request_public));
			} else {
				showNoAccountLayout();
				linkNowLayout.setVisibility(View.VISIBLE);
				linkNowButton.setVisibility(View.VISIBLE);
				messageText.setText(activity.getResources().getString(R.string.msg_user_unlinked_profile,activity.getResources().getString(R.string.text_coinbase)));
				linkNowButton.setText(activity.getResources().getString(R.string.action_link_now,activity.getResources().getString(R.string.text_coinbase)));
				coinbaseIcon.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Only a non-null account with a non-empty message replaces the name; unlike the Amazon card,
	 * the picture is left as set.
	 */
	private void showAccountInfo(Notice accountMeta) {
		if (accountMeta != null && accountMeta.getMessage()!=null && accountMeta.getMessage().length()>0) {
			userNameText.setText(accountMeta.getMessage());
		}
	}

	/**
	 * Every refreshProfile branch calls this, and nothing here hides the panel again.
	 */
	private void showNoAccountLayout() {
		noAccountLayout.setVisibility(View.VISIBLE);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}



	@Override
	public void onClick(View v) {
		// The minimize case assumes the parent is a ProfilePagerFragment.
		switch (v.getId()) {
			case R.id.imgMinimiz:
				((ProfilePagerFragment)getParentFragment()).toggleMaxScreen();
				break;
			case R.id.btnLinkNow:
			case R.id.layLinkNow:
				// Own and unlinked opens the link screen. Own, linked and private opens settings
				// when hosted by MainActivity. Another user's card shows a toast. Own, linked and
				// public does nothing.
				if (isOwnProfile && coinbaseAccount !=null && !coinbaseAccount.isCoinbaseLinked()) {
					// 162 is the request code for linking the Coinbase account
					openSocialConnect("intent_request_code", 162);
				} else if (isOwnProfile && coinbaseAccount !=null && coinbaseAccount.isCoinbaseLinked() && coinbaseAccount.isCoinbasePrivate()) {
					if (activity instanceof MainActivity) {
						((MainActivity) activity).replaceFragment(SettingsFragment.class, true, null);
					}
				}else if(!isOwnProfile){
					DialogUtils.showToast(activity,activity.getResources().getString(R.string.search_user_request_public));
				}
				break;
		}
	}

	/**
	 * Started without a result request, so the refresh after linking comes from onStart, not
	 * onActivityResult.
	 */
	private void openSocialConnect(String key, int values) {
		Intent connect = new Intent(activity, SocialConnectActivity.class);
		connect.putExtra(key, values);
		startActivity(connect);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Recycles the inflated views and drops references after the hierarchy is torn down.
		DialogUtils.recycleView(rootView);
		loadingDialog=null;
		rootView = null;
		System.gc();
		Runtime.getRuntime().gc();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void setMenuVisibility(boolean visible) {
		// Runs when the pager makes this card the visible page; the activity check skips calls
		// made before onCreate.
		if (visible && activity != null) {
			showExpireDialog();
			DialogUtils.trackEvent(activity.getResources().getString(R.string.view_coinbase_card));

		}
		super.setMenuVisibility(visible);
	}

	private void showExpireDialog() {
		// Shown only once, for the own profile, and only when the stored Coinbase account exists
		// with an expired token. The flag is set before the dialog so repeated visibility does not
		// reopen it.
		if(!expireDialogShown && isOwnProfile && profileUser.getCoinbaseAccount()!=null && profileUser.getCoinbaseAccount().isTokenExpired()) {
			expireDialogShown = true;
			DialogUtils.showConfirmDialog(activity, activity.getResources().getString(R.string.coinbase_expire_msg),
					activity.getResources().getString(R.string.expire_dialog_ok), activity.getResources().getString(R.string.expire_dialog_dont_allow),
					new ConfirmListener() {

						@Override
						public void onConfirm(DialogInterface dialog) {
							// Here the dialog is dismissed before the link screen starts.
							dialog.dismiss();
							openSocialConnect("intent_request_code", 162);
						}

						@Override
						public void onCancel(DialogInterface dialog) {
							dialog.dismiss();
						}
					});
		}
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onStart() {
		super.onStart();
		// A non-null linkNowButton shows bindViews ran. Own-profile cards re-read the user and
		// flags from AppPrefs and redraw, replacing any passed "intent_user".
		if(isOwnProfile && linkNowButton != null) {
			profileUser = AppPrefs.getUser();
			coinbaseAccount= AppPrefs.getSocialSettings();
			refreshProfile();
		}
	}
}
