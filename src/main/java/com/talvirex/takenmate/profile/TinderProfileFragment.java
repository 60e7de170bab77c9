/*
 * Shows one user's linked-account profile card inside a parent pager, either as full profile
 * details or as a panel saying no account is linked or the account is private. onCreateView reads
 * the bundle arguments (the viewed user, whether this is a search of another user, max-screen
 * mode), looks up the views, then bindProfile picks the image source and the panel. It reads the
 * viewed user's SettingsFlags for another user, and the stored social settings in linkState for
 * the user's own profile. For the own profile, onStart, onResume and an OK result for request 102
 * reload the user from AppPrefs and bind again, so the bind code must tolerate repeated calls. The
 * link controls and the minimize icon go through onClick to the connect activity, the settings
 * screen or the parent pager.
 */
package com.talvirex.takenmate.profile;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.talvirex.takenmate.MainActivity;
import com.talvirex.takenmate.SocialConnectActivity;
import com.talvirex.takenmate.adapters.SchoolAdapter;
import com.talvirex.takenmate.constants.DateUtils;
import com.talvirex.takenmate.fragments.ActionBarFragment;
import com.talvirex.takenmate.fragments2.SettingsFragment;
import com.talvirex.takenmate.listeners.ConfirmListener;
import com.talvirex.takenmate.modules.KeyValue;
import com.talvirex.takenmate.modules.SettingsFlags;
import com.talvirex.takenmate.modules.User;
import com.talvirex.takenmate.modules.UserProfile;
import com.talvirex.takenmate.utils.AppPrefs;
import com.talvirex.takenmate.utils.DialogUtils;
import com.talvirex.takenmate.widget.CircleImageView;
import com.talvirex.takenmate.widget.FlowLayout;
import com.facebook.appevents.AppEventsLogger;
import com.takenmatellc.takenmate.R;

import java.util.List;

/**
 * Needed for setBackgroundDrawable, which is still used on devices older than Jelly Bean.
 */
@SuppressWarnings("deprecation")
public class TinderProfileFragment extends ActionBarFragment implements View.OnClickListener {
	private TextView nameText, liveText, fromText, genderText, relationText,
			birthDateText, interestText, linkMessageText;
	private RecyclerView educationRecycler;
	RelativeLayout mainLayout;
	FlowLayout interestsLayout;

	Context context;
	AppEventsLogger eventsLogger;
	Dialog loadingDialog;
	ImageLoader imageLoader;
	/**
	 * profileUser is either the parceled user from the arguments or the logged user. For the own
	 * profile it is replaced from AppPrefs on start, on resume and after a connect result.
	 */
	User loggedUser, profileUser;
	Bundle arguments;
	/**
	 * Loaded only for the own profile or when no user was passed in the arguments. When another
	 * user is passed with intent_search_user true, it stays null and bindProfile reads that user's
	 * own flags instead.
	 */
	SettingsFlags linkState;
	String facebookId;
	boolean isOwnProfile;
	View rootView;
	ScrollView profileScroll;
	LinearLayout noAccountLayout, minimizeLayout;
	ImageView linkIconView;
	View greyView, linkNowLayout, backgroundView;
	TextView linkNowButton;
	/**
	 * Comes from the max_screen argument and only chooses between the minimize and maximize look
	 * of the toggle.
	 */
	boolean isMaxScreen = false;
	CircleImageView profileImage;
	ImageView tinderText, tinderIcon, minimizeButton;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The hosting activity, or null if not attached; onCreateView and setMenuVisibility check
		// it before use.
		context = getActivity();
		loggedUser = AppPrefs.getUser();
		eventsLogger = AppEventsLogger.newLogger(context);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_tinder_profile, container, false);
		loadingDialog = DialogUtils.createProgressDialog(context, "", context.getResources().getString(R.string.alert_please_wait), false);
		imageLoader = ImageLoader.getInstance();

		// Without arguments no views are bound and the layout is returned as inflated, with
		// nothing filled in.
		if (context != null && isAdded() && getArguments() != null) {
			bindViews(rootView);
			arguments = getArguments();
			
			if (arguments.containsKey("intent_no_action") && arguments.getBoolean("intent_no_action")) {
				mainLayout.setPadding(0, 0, 0, 0);
			}

			if (arguments.containsKey("intent_to_fb_id"))
				facebookId = arguments.getString("intent_to_fb_id");

			// The own profile is the default; only an explicit intent_search_user of true marks
			// the card as another user's.
			if (arguments.containsKey("intent_search_user") && arguments.getBoolean("intent_search_user")) {
				isOwnProfile = false;
			} else {
				isOwnProfile = true;
				linkState = AppPrefs.getSocialSettings();
			}

			// Example: a search passes intent_search_user=true plus intent_user, giving
			// isOwnProfile false, profileUser set to the parceled user and linkState null.
			if (arguments.containsKey("intent_user")) {
				profileUser = arguments.getParcelable("intent_user");
			} else {
				profileUser = loggedUser;
				linkState = AppPrefs.getSocialSettings();
			}
			
			if (arguments.containsKey("max_screen"))
				isMaxScreen = arguments.getBoolean("max_screen");
			
			// Max screen gets a solid background with the minimize icon; otherwise a rounded
			// drawable with the maximize icon.
			if (isMaxScreen) {
				minimizeLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.tinder_bg));
				minimizeButton.setImageResource(R.drawable.profile_minimize_icon);
			} else {
				// View.setBackground exists only from API 16, so older versions fall back to the
				// deprecated call.
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
			        minimizeLayout.setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.rounded_corner_fill_tinder));
				} else {
					minimizeLayout.setBackground(ContextCompat.getDrawable(context, R.drawable.rounded_corner_fill_tinder));
				}
				minimizeButton.setImageResource(R.drawable.maximize_icon);
			}
			
			bindProfile();
		}
		
		return rootView;
	}

	/**
	 * Must run before bindProfile, which writes to all of these fields. It also registers this
	 * fragment as the click listener for both link controls and the minimize icon.
	 */
	private void bindViews(View view) {
		mainLayout = (RelativeLayout) view.findViewById(R.id.relMainLay);
		minimizeLayout = (LinearLayout) view.findViewById(R.id.viewMinimize);
		interestsLayout = (FlowLayout) view.findViewById(R.id.flowLayInterests);
		nameText = (TextView) view.findViewById(R.id.txtUserName);
		educationRecycler = (RecyclerView) view.findViewById(R.id.recycleViewEducation);
		liveText = (TextView) view.findViewById(R.id.txtLive);
		fromText = (TextView) view.findViewById(R.id.txtFrom);
		genderText = (TextView) view.findViewById(R.id.txtGender);
		relationText = (TextView) view.findViewById(R.id.txtRelation);
		birthDateText = (TextView) view.findViewById(R.id.txtBirthDate);
		interestText = (TextView) view.findViewById(R.id.txtInterest);

		backgroundView = view.findViewById(R.id.viewBg);
		greyView = view.findViewById(R.id.grey_view);
		tinderIcon = (ImageView) view.findViewById(R.id.imgTinderIcon);
		tinderText = (ImageView) view.findViewById(R.id.imgTinderText);

		noAccountLayout = (LinearLayout) view.findViewById(R.id.linearNoAccountLinked);
		profileScroll = (ScrollView) view.findViewById(R.id.scrollView);

		linkNowLayout = view.findViewById(R.id.layLinkNow);
		linkNowButton = (TextView) view.findViewById(R.id.btnLinkNow);
		linkNowButton.setOnClickListener(this);
		linkNowLayout.setOnClickListener(this);

		linkMessageText = (TextView) view.findViewById(R.id.textViewMsgLinkAccount);
		
		minimizeButton = (ImageView) view.findViewById(R.id.imgMinimiz);
		minimizeButton.setOnClickListener(this);

		profileImage = (CircleImageView) view.findViewById(R.id.imgProfile);
		linkIconView = (ImageView) view.findViewById(R.id.imgLinkIcon);
	}
	
	/**
	 * Builds a new adapter on each call, so a later bind replaces the earlier school list instead
	 * of adding to it.
	 */
	private void showEducation (List <String> list) {
		SchoolAdapter adapter = new SchoolAdapter(context, list, R.layout.education_list_item);
		LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
		educationRecycler.setLayoutManager(linearLayoutManager);
		educationRecycler.setItemAnimator(new DefaultItemAnimator());
		educationRecycler.setAdapter(adapter);
	}

	@Override
	public void setMenuVisibility(boolean menuVisible) {
		if (menuVisible && context != null) {
			showExpireDialog();
			DialogUtils.trackEvent(context.getResources().getString(R.string.view_tinder_card));
		}
		super.setMenuVisibility(menuVisible);
	}

	/**
	 * Chooses the profile image in the same way for both kinds of profile, using flags or
	 * linkState. With the show-location flag false and at least one picture, it shows the first
	 * picture from the app's image host. When the flag is true and the account is private, it
	 * loads an empty URI with the private-image options. When the flag is true and the account is
	 * public, it shows the linked profile's image URL. Otherwise it shows an empty placeholder.
	 */
	private void bindProfile() {
		nameText.setText(profileUser.getName());
		linkNowButton.setOnClickListener(this);
		linkNowLayout.setOnClickListener(this);

		if (!isOwnProfile) {
			if (profileUser.getSettingsFlags() != null && !profileUser.getSettingsFlags().isShowLocation() && profileUser.getPictures() != null && profileUser.getPictures().size() > 0) {
				imageLoader.displayImage("https://images.example/appimage/userpics/" + profileUser.getPictures().get(0), profileImage, DialogUtils.placeholderImageOptions());
			} else if (profileUser.getSettingsFlags() != null && profileUser.getSettingsFlags().isShowLocation() && profileUser.getSettingsFlags().isTinderPrivate()) {
				imageLoader.displayImage("", profileImage, DialogUtils.privateImageOptions());
			} else if (profileUser.getSettingsFlags() != null && profileUser.getSettingsFlags().isShowLocation() && !profileUser.getSettingsFlags().isTinderPrivate()) {
				imageLoader.displayImage(profileUser.getUserProfile().getImageUrl(), profileImage, DialogUtils.placeholderImageOptions());
			} else {
				imageLoader.displayImage("", profileImage, DialogUtils.placeholderImageOptions());
			}

			// The panel follows the same flags. Linked and public shows the details. Linked but
			// private shows the no-account panel with a request-public message and no link
			// controls, since another user's card offers no action here. Anything else shows the
			// "no account linked" message.
			if (profileUser.getSettingsFlags() != null && profileUser.getSettingsFlags().isShowLocation() && !profileUser.getSettingsFlags().isTinderPrivate()) {
				showProfileContent();
				bindUserDetails(profileUser.getUserProfile());
			} else if (profileUser.getSettingsFlags() != null && profileUser.getSettingsFlags().isShowLocation() && profileUser.getSettingsFlags().isTinderPrivate()) {
				showNoAccount();

				linkNowButton.setVisibility(View.GONE);
				linkNowLayout.setVisibility(View.GONE);
				linkIconView.setVisibility(View.GONE);
				linkNowButton.setText(context.getResources().getString(R.string.search_user_request_public));
				linkMessageText.setText(context.getResources().getString(R.string.msg_search_user_request_public,
								profileUser.getName(), context.getResources().getString(R.string.text_tender)));
			} else {
				showNoAccount();

				linkNowLayout.setVisibility(View.GONE);
				linkNowButton.setVisibility(View.GONE);
				linkMessageText.setText(context.getResources().getString(R.string.msg_search_user_no_account_linked,
								profileUser.getName(), context.getResources().getString(R.string.text_tender)));
			}

		} else {
			// Same decisions as the branch above, but driven by the locally stored settings
			// instead of the user's flags.
			if (linkState != null && !linkState.isShowLocation() && profileUser.getPictures() != null && profileUser.getPictures().size() > 0) {
				imageLoader.displayImage("https://images.example/appimage/userpics/" + profileUser.getPictures().get(0), profileImage, DialogUtils.placeholderImageOptions());
			} else if (linkState != null && linkState.isShowLocation() && linkState.isTinderPrivate()) {
				imageLoader.displayImage("", profileImage, DialogUtils.privateImageOptions());
			} else if (linkState != null && linkState.isShowLocation() && !linkState.isTinderPrivate()) {
				imageLoader.displayImage(profileUser.getUserProfile().getImageUrl(), profileImage, DialogUtils.placeholderImageOptions());
			} else {
				imageLoader.displayImage("", profileImage, DialogUtils.placeholderImageOptions());
			}

			if (linkState != null && linkState.isShowLocation() && !linkState.isTinderPrivate()) {
				showProfileContent();
				bindUserDetails(profileUser.getUserProfile());
			} else if (linkState.isShowLocation() && linkState.isTinderPrivate()) {
				showNoAccount();

				// For the own private profile the link controls stay visible; onClick sends this
				// case to the settings screen.
				linkNowButton.setVisibility(View.VISIBLE);
				linkNowLayout.setVisibility(View.VISIBLE);
				linkIconView.setVisibility(View.GONE);
				linkMessageText.setText(context.getResources().getString(R.string.msg_logged_user_request_public, 
								context.getResources().getString(R.string.text_tender)));
				linkNowButton.setText(context.getResources().getString(R.string.logged_user_request_public));
			} else {
				showNoAccount();

				// Not linked: the controls show a link-now label, and onClick sends this case to
				// the connect activity.
				linkNowLayout.setVisibility(View.VISIBLE);
				linkNowButton.setVisibility(View.VISIBLE);
				linkMessageText.setText(context.getResources().getString(R.string.msg_user_unlinked_profile, context.getResources().getString(R.string.text_tender)));
				linkNowButton.setText(context.getResources().getString(R.string.action_link_now, context.getResources().getString(R.string.text_tender)));
			}
		}

	}

	/**
	 * Each text field is hidden when its value is null or empty. Nothing in this class sets these
	 * views visible again, so once a field is hidden it stays hidden even after a later bind that
	 * has a value.
	 */
	private void bindUserDetails(UserProfile profile) {
		if (profile.getAvatarUrl() != null && profile.getAvatarUrl().length() > 0)
			nameText.setText(profile.getAvatarUrl());
		// This value is provisional: it is replaced by the relationship status below when the
		// birthday is non-empty, or the view is hidden.
		relationText.setText(profile.getBirthday());

		if (profile.getTags() != null)
			showEducation(profile.getTags());

		if (profile.getMessage() != null && !TextUtils.isEmpty(profile.getMessage())) {
			liveText.setText(profile.getMessage());
		} else
			liveText.setVisibility(View.GONE);

		if (profile.getSettings() != null && !TextUtils.isEmpty(profile.getSettings().getName())) {
			fromText.setText(profile.getSettings().getName());
		} else
			fromText.setVisibility(View.GONE);

		if (profile.getLocation() != null && !TextUtils.isEmpty(profile.getLocation())) {
			genderText.setText(profile.getLocation());
		} else {
			genderText.setVisibility(View.GONE);
		}

		if ((profile.getBirthday() != null && !TextUtils.isEmpty(profile.getBirthday()))) {
			relationText.setText(profileUser.getRelationshipStatus());
		} else {
			relationText.setVisibility(View.GONE);
		}

		if (profile.getBio() != null && !TextUtils.isEmpty(profile.getBio())) {
			// Parses the bio text as dd/MM/yyyy and formats it again; for example "05/03/1990"
			// becomes "March 5, 1990" (the month name depends on locale).
			String birthDateString = DateUtils.formatDate(DateUtils.parseDate(profile.getBio(), "dd/MM/yyyy"), "MMMM d, yyyy");
			birthDateText.setText(birthDateString);
		} else
			birthDateText.setVisibility(View.GONE);

		// The profile's records are shown as the interest chips.
		bindInterests(profile.getRecords());

	}

	/**
	 * This panel and showProfileContent are exclusive: exactly one of the no-account layout and
	 * the scroll view is visible.
	 */
	private void showNoAccount() {
		noAccountLayout.setVisibility(View.VISIBLE);
		profileScroll.setVisibility(View.GONE);
	}

	private void showProfileContent() {
		noAccountLayout.setVisibility(View.GONE);
		profileScroll.setVisibility(View.VISIBLE);
	}

	private void bindInterests(List<KeyValue> interests) {
		if (interests != null && interests.size() > 0) {
			// The header count comes from a format string filled with the list size, for example 3
			// for three records.
			interestText.setText(context.getResources().getString(R.string.tinder_profile_interests, interests.size()));
			// The profile is bound again on start and resume, so drop previously added items
			interestsLayout.removeAllViews();
			LayoutInflater inflater = LayoutInflater.from(context);
			int interestSize = interests.size();
			for (int i = 0; i < interestSize; i++) {
				// The item is inflated with no parent, so its root layout attributes are not
				// applied; addView gives it the FlowLayout's default parameters.
				TextView textView = (TextView) inflater.inflate(R.layout.tinder_profile_interest_item, null, false);
				textView.setText(interests.get(i).getValue());
				interestsLayout.addView(textView);
			}
		} else {
			// For a null or empty list the header shows 0 and the chip area is hidden; this class
			// never shows it again.
			interestText.setText(context.getResources().getString(R.string.tinder_profile_interests, 0));
			interestsLayout.setVisibility(View.GONE);
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnLinkNow:
		case R.id.layLinkNow:
			// Own profile that is not linked: start the connect flow, passing 102 as an extra.
			if (isOwnProfile && linkState != null && !linkState.isShowLocation()) {
				// Link Now button click only when logged user profile not linked
				startConnectActivity("intent_request_code", 102);
			} else if (isOwnProfile && linkState != null && linkState.isShowLocation() && linkState.isTinderPrivate()) {
				// Linked but not public: open the settings screen
				if (context instanceof MainActivity) {
					MainActivity mainActivity = (MainActivity) context;
					mainActivity.replaceFragment(SettingsFragment.class, true, null);
				}

			} else if (!isOwnProfile) {
				// Viewing another user's profile
				DialogUtils.showToast(context, context.getResources().getString(R.string.search_user_request_public));
			}
			break;
			
		case R.id.imgMinimiz:
			// Max-screen state lives in the parent pager; with no parent fragment the click does
			// nothing.
			ProfilePagerFragment profilePagerFragment = (ProfilePagerFragment) getParentFragment();
			if (profilePagerFragment != null)
				profilePagerFragment.toggleMaxScreen();
			break;
		}
	}

	/**
	 * The int is put into the intent as an extra under the given key, and the activity is started
	 * with startActivity.
	 */
	private void startConnectActivity(String string, int i) {
		Intent intent = new Intent(context, SocialConnectActivity.class);
		intent.putExtra(string, i);
		startActivity(intent);
	}

	@Override
	public void onResume() {
		super.onResume();
		refreshLinkStatus();
	}

	/**
	 * Re-reads the stored settings for the own profile. It reloads the user and binds again only
	 * when the show-location flag is set.
	 */
	private void refreshLinkStatus() {
		if (isOwnProfile) {
			linkState = AppPrefs.getSocialSettings();
			if (linkState.isShowLocation()) {
				// Reload the user and refresh the profile
				profileUser = AppPrefs.getUser();
				bindProfile();
			}
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Releases the view tree's resources. The view and dialog fields are set to null so the
		// fragment keeps no reference to them after its view is gone.
		DialogUtils.recycleView(rootView);
		loadingDialog = null;
		rootView = null;
		System.gc();
		Runtime.getRuntime().gc();
	}

	/**
	 * Set once the expire dialog has been shown
	 */
	boolean expireDialogShown;

	/**
	 * Shows the prompt only for the own profile whose linked token has expired, and at most once
	 * per fragment instance, because expireDialogShown is never reset.
	 */
	private void showExpireDialog() {
		if (!expireDialogShown && isOwnProfile && profileUser.getUserProfile() != null
				&& profileUser.getUserProfile().isTokenExpired()) {
			expireDialogShown = true;
			
			// show dialog
			DialogUtils.showConfirmDialog(context, context.getResources().getString(R.string.tinder_expire_msg), 
					context.getResources().getString(R.string.expire_dialog_ok),
					context.getResources().getString(R.string.expire_dialog_dont_allow), new ConfirmListener() {
						@Override
						public void onConfirm(DialogInterface dialog) {
							dialog.dismiss();
							// Confirming starts the same connect flow as the link-now button.
							startConnectActivity("intent_request_code", 102);
						}

						@Override
						public void onCancel(DialogInterface dialog) {
							dialog.dismiss();
						}
					});
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Rebinds from the stored user only for an OK result for request 102 that carries data.
		if (resultCode == Activity.RESULT_OK && requestCode == 102 && data != null) {
			profileUser = AppPrefs.getUser();
			bindProfile();
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		// A return from the stopped state runs both onStart and onResume, so the profile can be
		// bound twice. bindInterests clears the chip layout first so the items are not duplicated.
		if (isOwnProfile) {
			profileUser = AppPrefs.getUser();
			linkState = AppPrefs.getSocialSettings();
			bindProfile();
		}
	}
}
