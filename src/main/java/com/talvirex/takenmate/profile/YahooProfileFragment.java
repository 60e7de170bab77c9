/*
 * Shows one linked-account profile card, either for the signed-in user or for a searched user, as
 * chosen by the fragment arguments. onCreateView binds the views, copies the arguments into fields
 * and calls refreshContent. refreshContent picks the profile image, the visible sections and the
 * message strings from settings flags: a searched user's own flags, or the stored social settings
 * when the profile is the user's own. onStart reloads the stored user and settings and renders
 * again for the own profile. Taps on link-now open the connect screen, the settings screen or a
 * toast, and the minimize icon defers to the parent pager. When the page becomes visible it logs
 * an event and may offer, once, to reconnect an expired account.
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talvirex.takenmate.MainActivity;
import com.talvirex.takenmate.SocialConnectActivity;
import com.talvirex.takenmate.fragments.ActionBarFragment;
import com.talvirex.takenmate.fragments2.SettingsFragment;
import com.talvirex.takenmate.listeners.ConfirmListener;
import com.talvirex.takenmate.modules.OrderDetail;
import com.talvirex.takenmate.modules.SettingsFlags;
import com.talvirex.takenmate.modules.User;
import com.talvirex.takenmate.utils.AppPrefs;
import com.talvirex.takenmate.utils.DialogUtils;
import com.talvirex.takenmate.widget.CircleImageView;
import com.facebook.appevents.AppEventsLogger;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.takenmatellc.takenmate.R;

/**
 * The fragment is its own click listener, so a single onClick switch serves the link-now row, its
 * button and the minimize icon.
 */
public class YahooProfileFragment extends ActionBarFragment implements
		View.OnClickListener {

	/**
	 * currentUser is the stored user read in onCreate; profileUser is the user on screen, taken
	 * from the "intent_user" argument or else currentUser.
	 */
	User currentUser, profileUser;

	Bundle args;
	View backgroundView;

	AppEventsLogger eventsLogger;
	LinearLayout noAccountLayout, minimizeLayout;
	TextView linkNowButton;
	private TextView linkAccountMsgText;
	View linkNowLayout;

	private TextView userNameText;
	TextView birthDateText, nickNameText, locationText, genderText,
			homeAddressText, workAddressText, phoneText;
	View nickNameLayout, locationLayout, genderLayout, birthDateLayout,
			phoneLayout, workAddressLayout, homeAddressLayout;
	CircleImageView profileImage;
	RelativeLayout mainLayout;
	ImageLoader imageLoader;
	/**
	 * Set from AppPrefs only for the own profile, in onCreateView and onStart; it stays null while
	 * a searched user is shown, and onClick tests it for null before use.
	 */
	SettingsFlags loggedInUser;
	String facebookId;
	Activity activity;
	View rootView, greyView;
	Dialog progressDialog;
	ImageView minimizeButton, linkIcon;
	/**
	 * Comes from the "max_screen" argument and chooses between a flat background with the minimize
	 * icon and a rounded background with the maximize icon.
	 */
	boolean maximized = false;
	/**
	 * Starts true and becomes false only when the "intent_search_user" argument is true.
	 */
	boolean isOwnProfile = true;
	/**
	 * Never reset, so the expiry prompt appears at most once for each fragment instance.
	 */
	boolean expireDialogShown;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Captured here because onCreateView, which runs after onCreate, needs it for the progress
		// dialog and for string resources.
		activity = getActivity();

		currentUser = AppPrefs.getUser();

		eventsLogger = AppEventsLogger.newLogger(activity);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		rootView = inflater
				.inflate(R.layout.fragment_yahoo_profile, container, false);
		progressDialog = DialogUtils.createProgressDialog(activity, "",
				activity.getResources()
						.getString(R.string.alert_please_wait), false);
		imageLoader = ImageLoader.getInstance();

		// Views are bound and filled only when arguments exist; without them the bare inflated
		// layout is returned.
		if (activity != null && isAdded()) {
			if (getArguments() != null) {
				bindViews(rootView);

				args = getArguments();

				if (args.containsKey("intent_no_action")
						&& args.getBoolean("intent_no_action")) {
					mainLayout.setPadding(0, 0, 0, 0);
				}
				if (args.containsKey("intent_to_fb_id")) {
					facebookId = args.getString("intent_to_fb_id");
				}
				// A true "intent_search_user" means a searched user, whose own flags are read
				// later; any other case loads the stored social settings for the own profile.
				if (args.containsKey("intent_search_user")
						&& args.getBoolean("intent_search_user")) {
					isOwnProfile = false;
				} else {
					isOwnProfile = true;
					loggedInUser = AppPrefs.getSocialSettings();
				}
				// Without an "intent_user" parcel the card shows the stored user from onCreate.
				if (args.containsKey("intent_user")) {
					profileUser = args
							.getParcelable("intent_user");
				} else {
					profileUser = currentUser;
				}
				if (args.containsKey("max_screen")) {
					maximized = args.getBoolean("max_screen");
				}
				// Must come after bindViews and after all the fields above are set, since it reads
				// every one of them.
				refreshContent();
			}

		}

		return rootView;
	}

	private void bindViews(View rootView) {
		minimizeLayout = (LinearLayout) rootView
				.findViewById(R.id.viewMinimize);
		mainLayout = (RelativeLayout) rootView.findViewById(R.id.relMainLay);
		userNameText = (TextView) rootView.findViewById(R.id.txtUserName);
		backgroundView = rootView.findViewById(R.id.viewBg);
		greyView = rootView.findViewById(R.id.grey_view);
		minimizeButton = (ImageView) rootView.findViewById(R.id.imgMinimiz);
		minimizeButton.setOnClickListener(this);
		profileImage = (CircleImageView) rootView.findViewById(R.id.imgProfile);

		noAccountLayout = (LinearLayout) rootView
				.findViewById(R.id.linearNoAccountLinked);
		linkNowLayout = rootView.findViewById(R.id.layLinkNow);
		linkNowButton = (TextView) rootView.findViewById(R.id.btnLinkNow);
		linkNowButton.setOnClickListener(this);
		linkNowLayout.setOnClickListener(this);
		linkAccountMsgText = (TextView) rootView
				.findViewById(R.id.textViewMsgLinkAccount);
		birthDateText = (TextView) rootView.findViewById(R.id.txtBirthDate);
		nickNameText = (TextView) rootView.findViewById(R.id.txtNickName);
		locationText = (TextView) rootView.findViewById(R.id.txtLocation);
		genderText = (TextView) rootView.findViewById(R.id.txtGender);
		homeAddressText = (TextView) rootView.findViewById(R.id.txtHomeAdd);
		workAddressText = (TextView) rootView.findViewById(R.id.txtWorkAdd);
		phoneText = (TextView) rootView.findViewById(R.id.txtPhone);

		nickNameLayout = rootView.findViewById(R.id.linNickName);
		locationLayout = rootView.findViewById(R.id.linLocation);
		genderLayout = rootView.findViewById(R.id.linGender);
		birthDateLayout = rootView.findViewById(R.id.linBirthDate);
		phoneLayout = rootView.findViewById(R.id.linPhone);
		workAddressLayout = rootView.findViewById(R.id.linWorkAdd);
		homeAddressLayout = rootView.findViewById(R.id.linHomeAdd);
		linkIcon = (ImageView) rootView.findViewById(R.id.imgLinkIcon);
	}

	private void refreshContent() {
		linkNowButton.setOnClickListener(this);
		linkNowLayout.setOnClickListener(this);
		if (maximized) {
			minimizeLayout.setBackgroundColor(ContextCompat.getColor(activity,
					R.color.yahoo_bg));
			minimizeButton.setImageResource(R.drawable.profile_minimize_icon);
		} else {
			// setBackground exists only from API 16 (Jelly Bean), so older devices use the older
			// setBackgroundDrawable with the same drawable.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
				minimizeLayout.setBackgroundDrawable(ContextCompat.getDrawable(activity,
						R.drawable.rounded_corner_fill_yahoo));
			} else {
				minimizeLayout.setBackground(ContextCompat.getDrawable(activity,
						R.drawable.rounded_corner_fill_yahoo));
			}
			minimizeButton.setImageResource(R.drawable.maximize_icon);
		}

		userNameText.setText(profileUser.getName());

		// Image choice for a searched user: isShowWebsite false with at least one picture loads
		// the first picture name appended to the image base URL; isShowWebsite and isShowRank both
		// true loads an empty URI with the private placeholder options; isShowWebsite alone uses
		// the order detail's buyer string as the URI; anything else, including null flags, loads
		// an empty URI with the normal user options.
		if (!isOwnProfile) {
			linkNowButton.setVisibility(View.GONE);
			linkNowLayout.setVisibility(View.GONE);
			if (profileUser.getSettingsFlags() != null && !profileUser.getSettingsFlags().isShowWebsite()
					&& profileUser.getPictures() != null
					&& profileUser.getPictures().size() > 0) {
				imageLoader.displayImage("https://cdn.photoapp.example/appimage/userpics/"
						+ profileUser.getPictures().get(0), profileImage,
						DialogUtils.userImageOptions());
			} else if (profileUser.getSettingsFlags() != null
					&& profileUser.getSettingsFlags().isShowWebsite()
					&& profileUser.getSettingsFlags().isShowRank()) {
				imageLoader.displayImage("", profileImage,
						DialogUtils.privateImageOptions());
			} else if (profileUser.getSettingsFlags() != null
					&& profileUser.getSettingsFlags().isShowWebsite()
					&& !profileUser.getSettingsFlags().isShowRank()) {
				imageLoader.displayImage(profileUser.getOrderDetail() != null
						? profileUser.getOrderDetail().getBuyer() : "",
						profileImage, DialogUtils.userImageOptions());
			} else {
				imageLoader.displayImage("", profileImage,
						DialogUtils.userImageOptions());
			}
			// Section choice uses the same flags: isShowWebsite without isShowRank counts as
			// linked, so the link section is hidden and the details are filled; both true shows
			// the section with the public-request message and no button; every other case shows
			// the no-account message naming the user.
			if (profileUser.getSettingsFlags() != null
					&& profileUser.getSettingsFlags().isShowWebsite()
					&& !profileUser.getSettingsFlags().isShowRank()) {
				hideLinkSection();
				bindUserInfo(profileUser.getOrderDetail());
				linkAccountMsgText
						.setText(activity
								.getResources()
								.getString(
										R.string.msg_user_linked_verified,
										activity.getResources().getString(
												R.string.text_yahoo)));
			} else if (profileUser.getSettingsFlags() != null
					&& profileUser.getSettingsFlags().isShowWebsite()
					&& profileUser.getSettingsFlags().isShowRank()) {
				showLinkSection();
				linkNowButton.setVisibility(View.GONE);
				linkNowLayout.setVisibility(View.GONE);
				linkIcon.setVisibility(View.GONE);
				linkNowButton
						.setText(activity
								.getResources()
								.getString(R.string.search_user_request_public));
				linkAccountMsgText
						.setText(activity
								.getResources()
								.getString(
										R.string.msg_search_user_request_public,
										profileUser.getName(),
										activity.getResources().getString(
												R.string.text_yahoo)));
			} else {
				showLinkSection();
				linkAccountMsgText
						.setText(activity
								.getResources()
								.getString(
										R.string.msg_search_user_no_account_linked,
										profileUser.getName(),
										activity.getResources().getString(
												R.string.text_yahoo)));
			}
		} else {
			// The own profile follows the same image rules, but reads the stored social settings
			// instead of the profile user's flags.
			if (loggedInUser != null && !loggedInUser.isShowWebsite()
					&& profileUser.getPictures() != null
					&& profileUser.getPictures().size() > 0) {
				imageLoader.displayImage("https://cdn.photoapp.example/appimage/userpics/"
						+ profileUser.getPictures().get(0), profileImage,
						DialogUtils.userImageOptions());
			} else if (loggedInUser != null && loggedInUser.isShowWebsite()
					&& loggedInUser.isShowRank()) {
				imageLoader.displayImage("", profileImage,
						DialogUtils.privateImageOptions());
			} else if (loggedInUser != null && loggedInUser.isShowWebsite()) {
				imageLoader.displayImage(profileUser.getOrderDetail() != null
						? profileUser.getOrderDetail().getBuyer() : "",
						profileImage, DialogUtils.userImageOptions());
			} else {
				imageLoader.displayImage("", profileImage,
						DialogUtils.userImageOptions());
			}
			// Linked own account: the link section and its button are hidden and the order-detail
			// fields fill the info rows.
			if (loggedInUser != null
					&& loggedInUser.isShowWebsite()
					&& !loggedInUser.isShowRank()) {
				hideLinkSection();
				linkAccountMsgText
						.setText(activity
								.getResources()
								.getString(
										R.string.msg_user_linked_verified,
										activity.getResources().getString(
												R.string.text_yahoo)));
				linkNowLayout.setVisibility(View.GONE);
				linkNowButton.setVisibility(View.GONE);
				bindUserInfo(profileUser.getOrderDetail());
			} else if (loggedInUser.isShowWebsite()
					&& loggedInUser.isShowRank()) {
				showLinkSection();
				linkNowButton.setVisibility(View.VISIBLE);
				linkNowLayout.setVisibility(View.VISIBLE);
				linkIcon.setVisibility(View.GONE);
				linkAccountMsgText
						.setText(activity
								.getResources()
								.getString(
										R.string.msg_logged_user_request_public,
										activity.getResources().getString(
												R.string.text_yahoo)));
				linkNowButton
						.setText(activity
								.getResources()
								.getString(R.string.logged_user_request_public));
			} else {
				// Unlinked own account: the button reads as a link-now action naming the service,
				// and a tap opens SocialConnectActivity through onClick.
				showLinkSection();
				linkNowLayout.setVisibility(View.VISIBLE);
				linkNowButton.setVisibility(View.VISIBLE);
				linkAccountMsgText
						.setText(activity
								.getResources()
								.getString(
										R.string.msg_user_unlinked_profile,
										activity.getResources().getString(
												R.string.text_yahoo)));
				linkNowButton
						.setText(activity
								.getResources()
								.getString(
										R.string.action_link_now,
										activity.getResources().getString(
												R.string.text_yahoo)));
				// Re-reads the stored settings so that a later onClick decides on current values.
				loggedInUser = AppPrefs
						.getSocialSettings();
			}
		}
	}

	/**
	 * A null detail leaves every view as it was; each non-empty string fills one text view and
	 * shows its row, and a null or empty one hides that row. A non-empty phone value replaces the
	 * name set in refreshContent.
	 */
	private void bindUserInfo(OrderDetail userDetail) {
		if (userDetail != null) {
			if (userDetail.getPhone() != null
					&& userDetail.getPhone().length() > 0) {
				userNameText
						.setText(userDetail.getPhone());
			}
			if (userDetail.getNickname() != null && userDetail.getNickname().length() > 0) {
				nickNameText.setText(userDetail.getNickname());
				nickNameLayout.setVisibility(View.VISIBLE);
			} else {
				nickNameLayout.setVisibility(View.GONE);
			}
			if (userDetail.getAddress() != null
					&& userDetail.getAddress().length() > 0) {
				birthDateText.setText(userDetail.getAddress());
				birthDateLayout.setVisibility(View.VISIBLE);
			} else {
				birthDateLayout.setVisibility(View.GONE);
			}
			if (userDetail.getZip() != null
					&& userDetail.getZip().length() > 0) {
				locationText.setText(userDetail.getZip());
				locationLayout.setVisibility(View.VISIBLE);
			} else {
				locationLayout.setVisibility(View.GONE);
			}
			if (userDetail.getNote() != null
					&& userDetail.getNote().length() > 0) {
				homeAddressText.setText(userDetail.getNote());
				homeAddressLayout.setVisibility(View.VISIBLE);
			} else {
				homeAddressLayout.setVisibility(View.GONE);
			}
			if (userDetail.getTrackingNo() != null
					&& userDetail.getTrackingNo().length() > 0) {
				workAddressText.setText(userDetail.getTrackingNo());
				workAddressLayout.setVisibility(View.VISIBLE);
			} else {
				workAddressLayout.setVisibility(View.GONE);
			}
			if (userDetail.getStatus() != null
					&& userDetail.getStatus().length() > 0) {
				phoneText.setText(userDetail.getStatus());
				phoneLayout.setVisibility(View.VISIBLE);
			} else {
				phoneLayout.setVisibility(View.GONE);
			}
			if (userDetail.getReceiver() != null
					&& userDetail.getReceiver().length() > 0) {
				genderText.setText(userDetail.getReceiver());
				genderLayout.setVisibility(View.VISIBLE);
			} else {
				genderLayout.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * The section holds the link message, the link-now row and the link icon, which the
	 * refreshContent branches toggle one by one.
	 */
	private void showLinkSection() {
		noAccountLayout.setVisibility(View.VISIBLE);
	}

	private void hideLinkSection() {
		noAccountLayout.setVisibility(View.GONE);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

	}

	@Override
	public void onClick(View v) {
		// The row and the button share one case, so a tap on either has the same effect.
		switch (v.getId()) {
			case R.id.layLinkNow:
			case R.id.btnLinkNow:
				// Own profile with isShowWebsite false opens the connect screen with request code
				// 163; own profile with both flags opens settings; a searched user gets a toast;
				// an own profile with isShowWebsite alone, or with null settings, does nothing.
				if (isOwnProfile
						&& loggedInUser != null && !loggedInUser.isShowWebsite()) {
					startSocialConnect("intent_request_code", 163);
				} else if (isOwnProfile && loggedInUser != null
						&& loggedInUser.isShowWebsite()
						&& loggedInUser.isShowRank()) {
					// The settings screen can be swapped in only when the host is MainActivity;
					// other hosts ignore the tap.
					if (activity instanceof MainActivity) {
						((MainActivity) activity).replaceFragment(
								SettingsFragment.class, true, null);
					}
				} else if(!isOwnProfile) {
					DialogUtils.showToast((Context) activity, activity.getResources()
								.getString(R.string.search_user_request_public)
					);
				}
				break;
			case R.id.imgMinimiz:
				// getParentFragment returns null when this fragment is not nested, and then the
				// tap is ignored.
				ProfilePagerFragment profilePagerFragment = (ProfilePagerFragment) getParentFragment();
				if (profilePagerFragment != null) {
					profilePagerFragment.toggleMaxScreen();
				}
				break;
			default:
				break;
		}

	}

	/**
	 * startActivity returns no result, so onActivityResult is not reached for request 163; the
	 * card refreshes through onStart when the user comes back.
	 */
	private void startSocialConnect(String key, int value) {
		Intent intent = new Intent(activity, SocialConnectActivity.class);
		intent.putExtra(key, value);
		startActivity(intent);
	}

	@Override
	public void onResume() {
		super.onResume();

	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Drops the view and dialog references so the destroyed layout is not held by this
		// fragment.
		DialogUtils.recycleView(rootView);
		progressDialog = null;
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
	public void setMenuVisibility(final boolean visible) {
		// Pager adapters can call this before onCreate has stored activity, hence the null check
		// before any resource lookup.
		if (visible) {
			if (activity != null) {
				showExpireDialog();
				DialogUtils.trackEvent(activity.getResources().getString(
						R.string.view_yahoo_card));
			}
		}
		super.setMenuVisibility(visible);
	}

	// Offers to reconnect once, when the linked account of the own profile has expired
	private void showExpireDialog() {
		// Shown only for the own profile when its order detail reports an expired token;
		// confirming starts the same connect flow, with code 163, as the link-now button.
		if (!expireDialogShown) {
			if (isOwnProfile
					&& profileUser.getOrderDetail() != null
					&& profileUser.getOrderDetail().isTokenExpired()) {
				expireDialogShown = true;
				DialogUtils.showConfirmDialog(activity, activity.getResources()
								.getString(R.string.yahoo_expire_msg),
						activity.getResources().getString(
								R.string.expire_dialog_ok),
						activity.getResources().getString(
								R.string.expire_dialog_dont_allow),
						new ConfirmListener() {
							@Override
							public void onConfirm(DialogInterface dialog) {
								dialog.dismiss();
								startSocialConnect(
										"intent_request_code",
										163);
							}

							@Override
							public void onCancel(DialogInterface dialog) {
								dialog.dismiss();
							}
						});
			}
		}
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onStart() {
		super.onStart();
		// Coming back from SocialConnectActivity passes through onStart, so the own profile
		// reloads the stored user and settings and renders again; a searched user's card keeps its
		// argument data.
		if (isOwnProfile) {
			profileUser = AppPrefs.getUser();
			loggedInUser = AppPrefs.getSocialSettings();
			refreshContent();
		}
	}
}
