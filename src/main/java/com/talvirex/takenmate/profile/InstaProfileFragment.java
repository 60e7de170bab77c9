/*
 * Shows a profile card either for the logged-in user or for a user passed in the arguments. It
 * picks between a full account view (counts, bio, website and a three-column media grid) and a "no
 * account" panel with link prompts, based on visibility flags. onCreateView reads the arguments
 * once to set ownProfile, user and maxScreen, then refreshProfile draws the whole card. onStart,
 * onResume and a successful result for request code 103 reload the own user and settings from
 * AppPrefs and draw again. Link clicks open the social connect screen, open settings, or show a
 * toast, depending on ownProfile and the flags.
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
import android.support.v7.widget.GridLayoutManager;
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

import com.talvirex.takenmate.MainActivity;
import com.talvirex.takenmate.SocialConnectActivity;
import com.talvirex.takenmate.adapters.InstaMediaAdapter;
import com.talvirex.takenmate.fragments.ActionBarFragment;
import com.talvirex.takenmate.fragments2.SettingsFragment;
import com.talvirex.takenmate.listeners.ConfirmListener;
import com.talvirex.takenmate.modules.MediaDetails;
import com.talvirex.takenmate.modules.NetworkMediaModel;
import com.talvirex.takenmate.modules.SettingsFlags;
import com.talvirex.takenmate.modules.User;
import com.talvirex.takenmate.utils.AppPrefs;
import com.talvirex.takenmate.utils.DialogUtils;
import com.talvirex.takenmate.widget.CircleImageView;
import com.facebook.appevents.AppEventsLogger;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.takenmatellc.takenmate.R;

import java.util.List;

public class InstaProfileFragment extends ActionBarFragment implements
		View.OnClickListener {

	/**
	 * Read from AppPrefs in onCreate and shown when the arguments carry no "intent_user".
	 */
	User loggedUser;
	/**
	 * Profile being drawn; for the own profile it is replaced by AppPrefs.getUser() on start, on
	 * resume when showOnline is set, and after a successful link result.
	 */
	User user;
	AppEventsLogger eventsLogger;
	Context context;
	View rootView;
	Dialog progressDialog;
	Bundle args;
	String toFbId;
	CircleImageView profileImage;
	RelativeLayout mainLayout;
	ImageView minimizeIcon;
	/**
	 * Set from the "max_screen" argument; refreshProfile uses it to choose the minimize icon and
	 * plain background, or the maximize icon and rounded background.
	 */
	boolean maxScreen = false;
	ImageView instagramIcon, instagramTextImage;
	View backgroundView, greyView;
	TextView postsCountText, followersCountText, followingCountText, userIdText, userInfoText, websiteText, linkMessageText;
	LinearLayout noAccountLayout;
	ScrollView scrollView;
	TextView linkNowButton;
	View linkNowLayout;
	/**
	 * True only when no "intent_user" argument was given. It decides whether socialSettings or the
	 * shown user's own flags drive the layout, and it gates the reloads in onStart, onResume and
	 * showExpireDialog.
	 */
	boolean ownProfile = false;
	ImageLoader imageLoader;
	/**
	 * Loaded from AppPrefs only for the own profile, so it stays null when another user is shown.
	 */
	SettingsFlags socialSettings;
	LinearLayout minimizeLayout;
	/**
	 * Keeps the token-expiry dialog to one showing per fragment instance.
	 */
	boolean expireDialogShown = false;
	RecyclerView recyclerView;
	ImageView linkIcon;
	private TextView userNameText;

	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		context = getActivity();
		loggedUser = AppPrefs.getUser();
		eventsLogger = AppEventsLogger.newLogger(context);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup,
			Bundle bundle) {
		rootView = layoutInflater.inflate(R.layout.fragment_insta_profile, viewGroup,
				false);
		progressDialog = DialogUtils.createProgressDialog(context, "",
				context.getResources().getString(R.string.alert_please_wait), false);
		imageLoader = ImageLoader.getInstance();
		// Without a context, attachment or arguments, only the bare layout is returned: no views
		// are bound and refreshProfile is not run.
		if (context == null || !isAdded() || getArguments() == null)
			return rootView;
		bindViews(rootView);
		args = getArguments();
		// A true "intent_no_action" argument strips all padding from the main layout.
		if (args.containsKey("intent_no_action")
				&& args.getBoolean("intent_no_action")) {
			mainLayout.setPadding(0, 0, 0, 0);
		}
		if (args.containsKey("intent_to_fb_id")) {
			toFbId = args.getString("intent_to_fb_id");
		}
		if (args.containsKey("intent_user")) {
			user = (User) args.getParcelable("intent_user");
		} else {
			user = loggedUser;
			socialSettings = AppPrefs.getSocialSettings();
		}
		// An "intent_user" parcelable means another user's profile; otherwise the logged-in user
		// is shown with own social settings, and ownProfile becomes true.
		if (args.containsKey("intent_user")) {
			user = args.getParcelable("intent_user");
			ownProfile = false;
		} else {
			user = loggedUser;
			socialSettings = AppPrefs.getSocialSettings();
			ownProfile = true;
		}
		if (args.containsKey("max_screen")) {
			maxScreen = args.getBoolean("max_screen");
		}
		refreshProfile();
		return rootView;
	}

	/**
	 * Resolves every view that refreshProfile and bindUserInfo write to, so it must run before
	 * either of them. It also registers this fragment as the click listener for the link-now
	 * button, its layout and the minimize icon.
	 */
	private void bindViews(View view) {
		minimizeLayout = (LinearLayout) view.findViewById(R.id.viewMinimize);
		mainLayout = (RelativeLayout) view.findViewById(R.id.relMainLay);
		userNameText = (TextView) view.findViewById(R.id.txtUserName);
		postsCountText = (TextView) view.findViewById(R.id.txtPostsCount);
		followersCountText = (TextView) view.findViewById(R.id.txtFollowersCount);
		followingCountText = (TextView) view.findViewById(R.id.txtFollowingCount);
		userIdText = (TextView) view.findViewById(R.id.txtUserId);
		userInfoText = (TextView) view.findViewById(R.id.txtUserInfo);
		websiteText = (TextView) view.findViewById(R.id.txtWebSite);
		backgroundView = view.findViewById(R.id.viewBg);
		greyView = view.findViewById(R.id.grey_view);
		instagramIcon = (ImageView) view.findViewById(R.id.imgInstagramIcon);
		instagramTextImage = (ImageView) view.findViewById(R.id.imgInstagramText);
		recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
		noAccountLayout = (LinearLayout) view.findViewById(R.id.linearNoAccountLinked);
		scrollView = (ScrollView) view.findViewById(com.facebook.R.id.scrollView);
		linkNowLayout = view.findViewById(R.id.layLinkNow);
		linkNowButton = (TextView) view.findViewById(R.id.btnLinkNow);
		linkNowButton.setOnClickListener(this);
		linkNowLayout.setOnClickListener(this);
		linkMessageText = (TextView) view.findViewById(R.id.textViewMsgLinkAccount);
		minimizeIcon = (ImageView) view.findViewById(R.id.imgMinimiz);
		minimizeIcon.setOnClickListener(this);
		profileImage = (CircleImageView) view.findViewById(R.id.imgProfile);
		linkIcon = (ImageView) view.findViewById(R.id.imgLinkIcon);
	}

	/**
	 * Redraws the card from user, ownProfile, maxScreen and the flags, and runs again on every
	 * reload. The picture and layout choices are two separate condition chains over the same
	 * flags.
	 */
	private void refreshProfile() {
		linkNowButton.setOnClickListener(this);
		linkNowLayout.setOnClickListener(this);
		if (maxScreen) {
			minimizeLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.insta_bg));
			minimizeIcon.setImageResource(R.drawable.profile_minimize_icon);
		} else {
			// setBackground only exists from API 16, so older devices use setBackgroundDrawable.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
				minimizeLayout.setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.rounded_corner_fill_instagram));
			} else {
				minimizeLayout.setBackground(ContextCompat.getDrawable(context, R.drawable.rounded_corner_fill_instagram));
			}

			minimizeIcon.setImageResource(R.drawable.maximize_icon);
		}
		userNameText.setText(user.getName() + "");
		// For another user, the picture comes from the user's own flags. showOnline off with
		// stored pictures uses the first picture; showOnline with showFollowers uses the private
		// placeholder; showOnline without showFollowers uses the linked profile picture; anything
		// else, including null flags, loads an empty URI with placeholder options.
		if (!ownProfile) {
			if ((user.getSettingsFlags() != null) && !user.getSettingsFlags().isShowOnline()
					&& user.getPictures() != null && user.getPictures().size() > 0) {
				imageLoader.displayImage("https://cdn.profileapp.example/appimage/userpics/"
						+ user.getPictures().get(0), profileImage,
						DialogUtils.placeholderImageOptions());
			} else if (user.getSettingsFlags() != null && user.getSettingsFlags().isShowOnline()
					&& user.getSettingsFlags().isShowFollowers()) {
				imageLoader.displayImage("", profileImage, DialogUtils.privateImageOptions());
			} else if (user.getSettingsFlags() != null && user.getSettingsFlags().isShowOnline()
					&& !user.getSettingsFlags().isShowFollowers()) {
				imageLoader.displayImage(user.getInstagramProfile().getProfilePicture(), profileImage,
						DialogUtils.placeholderImageOptions());
			} else {
				imageLoader.displayImage("", profileImage, DialogUtils.placeholderImageOptions());
			}
			// Only showOnline without showFollowers reveals the account details. For example,
			// flags online=true and followers=false lead to showAccountLayout and bindUserInfo.
			// Online with followers shows the "request public" message with every link control
			// hidden, and all other cases show the "no account linked" message.
			if (user.getSettingsFlags() != null && user.getSettingsFlags().isShowOnline()
					&& !user.getSettingsFlags().isShowFollowers()) {
				showAccountLayout();
				bindUserInfo(user.getInstagramProfile());
			} else if (user.getSettingsFlags() != null && user.getSettingsFlags().isShowOnline()
					&& user.getSettingsFlags().isShowFollowers()) {
				showNoAccount();
				linkNowButton.setVisibility(View.GONE);
				linkNowLayout.setVisibility(View.GONE);
				linkIcon.setVisibility(View.GONE);
				linkNowButton.setText(context.getResources().getString(
						R.string.search_user_request_public));
				linkMessageText.setText(context.getResources().getString(
						R.string.msg_search_user_request_public,
						user.getName(),
						context.getResources().getString(R.string.text_instagram)));
			} else {
				userNameText.setText(user.getName());
				showNoAccount();
				linkNowButton.setVisibility(View.GONE);
				linkNowLayout.setVisibility(View.GONE);
				linkMessageText.setText(context.getResources().getString(
						R.string.msg_search_user_no_account_linked,
						user.getName(),
						context.getResources().getString(R.string.text_instagram)));
			}
		} else {
			// Own-profile mirror of the picture choice, driven by socialSettings from AppPrefs
			// instead of the user's flags.
			if (socialSettings != null && !socialSettings.isShowOnline()
					&& user.getPictures() != null && user.getPictures().size() > 0) {
				imageLoader.displayImage("https://cdn.profileapp.example/appimage/userpics/"
						+ user.getPictures().get(0), profileImage,
						DialogUtils.placeholderImageOptions());
			} else if (socialSettings != null && socialSettings.isShowOnline()
					&& socialSettings.isShowFollowers()) {
				imageLoader.displayImage("", profileImage, DialogUtils.privateImageOptions());
			} else if (socialSettings != null && socialSettings.isShowOnline()
					&& !socialSettings.isShowFollowers()) {
				imageLoader.displayImage(user.getInstagramProfile().getProfilePicture(), profileImage,
						DialogUtils.placeholderImageOptions());
			} else {
				imageLoader.displayImage("", profileImage, DialogUtils.placeholderImageOptions());
			}

			if (socialSettings != null && socialSettings.isShowOnline()
					&& !socialSettings.isShowFollowers()) {
				showAccountLayout();
				// The linked picture is applied again here only when it is non-null.
				if (user.getInstagramProfile().getProfilePicture() != null) {
					imageLoader.displayImage(user.getInstagramProfile().getProfilePicture(), profileImage, DialogUtils.placeholderImageOptions());
				}
				bindUserInfo(user.getInstagramProfile());
			} else if (socialSettings.isShowOnline()
					&& socialSettings.isShowFollowers()) {
				// The link-now controls stay visible here; onClick sends this case to
				// SettingsFragment.
				showNoAccount();
				linkNowButton.setVisibility(View.VISIBLE);
				linkNowLayout.setVisibility(View.VISIBLE);
				linkIcon.setVisibility(View.GONE);
				linkMessageText.setText(context.getResources().getString(
						R.string.msg_logged_user_request_public, context
						.getResources().getString(R.string.text_instagram)));
				linkNowButton.setText(context.getResources().getString(
						R.string.logged_user_request_public));
			} else {
				// Unlinked own profile: the link-now layout is shown with the "link now" text.
				// When showOnline is off, a click opens the connect screen with code 103.
				userNameText.setText(user.getName());
				showNoAccount();
				linkNowLayout.setVisibility(View.VISIBLE);
				linkMessageText.setText(context.getResources()
						.getString(
								R.string.msg_user_unlinked_profile,
								context.getResources().getString(
										R.string.text_instagram)));
				linkNowButton.setText(context.getResources().getString(
						R.string.action_link_now, getResources().getString(R.string.text_instagram)));
			}
		}
	}

	/**
	 * Copies MediaDetails into the account view: views go to the posts count, likes to followers,
	 * shares to following, thumbnail to the user id, cover to the website and description to the
	 * bio. Appending "" turns numbers into text, so 42 becomes "42". An empty website or
	 * description hides its view, and nothing in this class makes it visible again.
	 */
	private void bindUserInfo(MediaDetails mediaDetails) {
		if (mediaDetails.getName() != null) {
			userNameText.setText(mediaDetails.getName() + "");
		}
		postsCountText.setText(mediaDetails.getViews() + "");
		followersCountText.setText(mediaDetails.getLikes() + "");
		followingCountText.setText(mediaDetails.getShares() + "");
		if (mediaDetails.getThumbnail() != null) {
			userIdText.setText(mediaDetails.getThumbnail() + "");
		}
		if (mediaDetails.getCover() != null
				&& !TextUtils.isEmpty(mediaDetails.getCover())) {
			websiteText.setText(mediaDetails.getCover() + "");
		} else {
			websiteText.setVisibility(View.GONE);
		}
		if (mediaDetails.getDescription() != null
				&& !TextUtils.isEmpty(mediaDetails.getDescription())) {
			userInfoText.setText(mediaDetails.getDescription());
		} else {
			userInfoText.setVisibility(View.GONE);
		}
		// The grid is built only for a non-empty media list, so an empty list leaves any earlier
		// adapter in place.
		if (mediaDetails.getMediaList() != null && mediaDetails.getMediaList().size() > 0) {
			showMediaGrid(mediaDetails.getMediaList());
		}
	}

	/**
	 * The no-account panel and the scroll view are shown mutually exclusively.
	 */
	private void showNoAccount() {
		noAccountLayout.setVisibility(View.VISIBLE);
		scrollView.setVisibility(View.GONE);
	}

	private void showAccountLayout() {
		noAccountLayout.setVisibility(View.GONE);
		scrollView.setVisibility(View.VISIBLE);
	}

	@Override
	public void onActivityCreated(Bundle bundle) {
		super.onActivityCreated(bundle);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.imgMinimiz:
				((ProfilePagerFragment) getParentFragment()).toggleMaxScreen();
				break;
			case R.id.layLinkNow:
			case R.id.btnLinkNow:
				// An own profile with showOnline off opens the connect screen. An own profile with
				// showOnline and showFollowers opens settings through MainActivity. Another user's
				// profile shows a toast. An own profile with null settings, or with showOnline but
				// not showFollowers, does nothing.
				if (ownProfile
						&& socialSettings != null && !socialSettings.isShowOnline()) {
					openSocialConnect("intent_request_code", 103);
				} else if (ownProfile
						&& socialSettings != null && socialSettings.isShowOnline()
						&& socialSettings.isShowFollowers()) {
					if (context instanceof MainActivity) {
						((MainActivity) context).replaceFragment(
								SettingsFragment.class, true, null);
					}
				} else if (!ownProfile) {
					DialogUtils.showToast(
							context,
							context.getResources().getString(
									R.string.search_user_request_public));
				}
				break;
		}
	}

	/**
	 * Puts the value into the intent as an extra under the given key and starts the activity with
	 * startActivity.
	 */
	private void openSocialConnect(String key, int value) {
		Intent intent = new Intent(context, SocialConnectActivity.class);
		intent.putExtra(key, value);
		startActivity(intent);
	}

	@Override
	public void onResume() {
		super.onResume();
		refreshIfLinked();
	}

	/**
	 * For the own profile, settings are always reloaded, but the user is reloaded and redrawn only
	 * while showOnline is set.
	 */
	private void refreshIfLinked() {
		if (ownProfile) {
			socialSettings = AppPrefs.getSocialSettings();
			if (socialSettings.isShowOnline()) {
				user = AppPrefs.getUser();
				refreshProfile();
			}
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Passes the view tree to DialogUtils.recycleView, then drops the view and dialog
		// references; the two gc calls are only requests to the runtime.
		DialogUtils.recycleView(rootView);
		progressDialog = null;
		rootView = null;
		System.gc();
		Runtime.getRuntime().gc();
	}

	private void showMediaGrid(List<NetworkMediaModel> mediaItems) {
		// Media thumbnails are laid out three per row.
		RecyclerView.LayoutManager recyclerViewLayoutManager = new GridLayoutManager(context, 3);
		recyclerView.setLayoutManager(recyclerViewLayoutManager);
		InstaMediaAdapter adapter = new InstaMediaAdapter(context, mediaItems);
		recyclerView.setAdapter(adapter);
	}

	@Override
	public void setMenuVisibility(boolean aFlag) {
		// A true flag means this page's menu is becoming visible: the expiry check runs and a view
		// event is tracked. The event is skipped when context is still null.
		if (aFlag) {
			showExpireDialog();
			if (context != null) {
				DialogUtils.trackEvent(context.getResources().getString(R.string.view_instagram_card));
			}
		}
		super.setMenuVisibility(aFlag);
	}

	private void showExpireDialog() {
		// Needs all four conditions: not shown yet, own profile, a linked profile present and its
		// token expired. Confirming opens the connect screen with code 103.
		if (!expireDialogShown
				&& ownProfile
				&& user.getInstagramProfile() != null
				&& user.getInstagramProfile().isTokenExpired()) {
			expireDialogShown = true;
			DialogUtils.showConfirmDialog(context, context.getResources().getString(R.string.linkedin_expire_msg),
					context.getResources().getString(R.string.expire_dialog_ok),
					context.getResources().getString(R.string.expire_dialog_dont_allow), new ConfirmListener() {
						@Override
						public void onConfirm(DialogInterface dialog12) {
							dialog12.dismiss();
							openSocialConnect("intent_request_code", 103);
						}

						@Override
						public void onCancel(DialogInterface dialog12) {
							dialog12.dismiss();
						}
					});
		}
	}

	@Override
	public void onActivityResult(int aRequestCode, int aResultCode, Intent aData) {
		super.onActivityResult(aRequestCode, aResultCode, aData);
		// Only request code 103 with RESULT_OK and non-null data reloads the user and redraws.
		switch (aRequestCode) {
			case 103:
				if (aResultCode == Activity.RESULT_OK) {
					if (aData != null) {
						user = AppPrefs.getUser();
						refreshProfile();
					}
				}
				break;
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		// Each start of an own profile reloads both user and settings and redraws, on top of the
		// draws done by onCreateView and onResume.
		if (ownProfile) {
			user = AppPrefs.getUser();
			socialSettings = AppPrefs.getSocialSettings();
			refreshProfile();
		}
	}
}
