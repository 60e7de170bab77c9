/*
 * Shows the starting screen for inviting people and sends the user on by one of four routes: the
 * contact picker, a Gmail invitation activity, a Facebook app invite dialog or the mobile invite
 * screen. The vouch and download flags read from the arguments decide which templates and subject
 * are used, and they are forwarded to the contact picker. The Facebook dialog and the Gmail
 * activity both report back through onActivityResult. That method feeds the Facebook
 * CallbackManager and shows a toast for a successful Gmail result. A help overlay is shown the
 * first time the screen opens while a user is stored.
 */
package com.talvirex.takenmate.contacts;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.talvirex.takenmate.MainActivity;
import com.talvirex.takenmate.constants.ApiUrls;
import com.talvirex.takenmate.constants.AppConstants;
import com.talvirex.takenmate.fragments.ActionBarFragment;
import com.talvirex.takenmate.fragments.MobileInviteFragment;
import com.talvirex.takenmate.menu.OptionSelectListener;
import com.talvirex.takenmate.modules.User;
import com.talvirex.takenmate.social.GoogleSendInvitation;
import com.talvirex.takenmate.utils.AppPrefs;
import com.talvirex.takenmate.utils.DialogUtils;
import com.talvirex.takenmate.utils.OverlayPrefs;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.model.AppInviteContent;
import com.facebook.share.widget.AppInviteDialog;
import com.takenmatellc.takenmate.R;

public class InviteSingleFragment extends ActionBarFragment implements
		View.OnClickListener {
	Activity activity;
	Dialog progressDialog;
	Bundle arguments;
	TextView messageText;
	ImageView contactInviteButton;
	ImageView gmailInviteButton;
	ImageView facebookInviteButton;
	View rootView;

	/**
	 * Each flag is set only from a true argument value. Both can be true at once, and then the
	 * Gmail subject and message use vouch mode.
	 */
	boolean vouchClicked = false;
	boolean downloadClicked = false;
	User user;
	/**
	 * Created in bindViews. onActivityResult passes every result to it so that the Facebook dialog
	 * callback fires.
	 */
	CallbackManager callbackManager;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The user may be null. The overlay and the Gmail defaults check for that.
		user = AppPrefs.getUser();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_invite_single,
				container, false);

		configureActionBarDefaults("", R.drawable.action_header_icon, true);

		activity = getActivity();

		if(getArguments() != null) {
			arguments = getArguments();
			if(arguments.containsKey("vouch_clicked") && arguments.getBoolean("vouch_clicked"))
				vouchClicked = true;
			if(arguments.containsKey("download_clicked") && arguments.getBoolean("download_clicked"))
				downloadClicked = true;
		}

		// The views, progress dialog and callback manager are set up only when the fragment is
		// attached to an activity.
		if (activity != null && isAdded()) {
			progressDialog = DialogUtils.createProgressDialog(activity, "", getResources()
					.getString(R.string.alert_please_wait), false);

			bindViews(rootView);

			showInviteText();
		}

		// The help overlay is shown only once
		if(user != null && !OverlayPrefs.getBoolean("preff_overlay_promoter_invite")) {
			// The flag is saved before the overlay is shown, so it is displayed at most once for
			// as long as the flag stays stored.
			OverlayPrefs.saveBoolean("preff_overlay_promoter_invite", true);
			showOverlay(activity, R.drawable.overlay_invite_sceen);
		}

		return rootView;
	}

	private void bindViews(View view) {
		messageText = (TextView) view.findViewById(R.id.textViewMessage);
		contactInviteButton = (ImageView)view.findViewById(R.id.btnContactInvite);
		gmailInviteButton = (ImageView)view.findViewById(R.id.btnGmailInvite);
		facebookInviteButton = (ImageView) view.findViewById(R.id.btnFacebookInvite);
		contactInviteButton.setOnClickListener(this);
		gmailInviteButton.setOnClickListener(this);
		facebookInviteButton.setOnClickListener(this);
		view.findViewById(R.id.btnMobileInvite).setOnClickListener(this);

		callbackManager = CallbackManager.Factory.create();
	}

	private void showInviteText() {
		String inviteText = AppPrefs.getString(AppConstants.KEY_INVITE_SCREEN_TEXT);
		// The layout's own text stays in place unless a non-empty screen text is stored.
		if(inviteText != null && !TextUtils.isEmpty(inviteText)) {
			messageText.setText(inviteText);
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		// Keeps the soft keyboard hidden each time the screen resumes.
		activity.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

	}

	@Override
	public void onClick(View clickId) {
		switch (clickId.getId()) {

			case R.id.btnContactInvite:
				DialogUtils.trackEvent(activity.getResources().getString(R.string.click_connect_contact));
				// The mode flags are forwarded to the contact picker under the same keys this
				// fragment reads them from.
				Bundle data = new Bundle();
				data.putBoolean("vouch_clicked", vouchClicked);
				data.putBoolean("download_clicked", downloadClicked);
				((MainActivity) activity).replaceFragment(
						InviteContactFragment.class,
						true, data);
				break;
			case R.id.btnGmailInvite:
				DialogUtils.trackEvent(activity.getResources().getString(R.string.click_connect_gmail));
				startGmailInvite();
				break;
			case R.id.btnFacebookInvite:
				DialogUtils.trackEvent(activity.getResources().getString(R.string.click_connect_facebook));
				showFacebookInvite();
				break;
			case R.id.btnMobileInvite:
				((MainActivity) activity).replaceFragment(MobileInviteFragment.class, true, null);
				break;
		}
	}

	private void startGmailInvite() {
		Intent inviteIntent = new Intent(activity, GoogleSendInvitation.class);
		inviteIntent.putExtra("intent_gmail_msg", buildGmailMessage());
		// In vouch mode, #USERNAME# in the subject becomes the user's name, or is removed when no
		// name is known. Download mode uses its stored subject as is.
		if(vouchClicked) {
			String subject =  AppPrefs
					.getString(AppConstants.KEY_GMAIL_VOUCH_SUBJECT);
			if(user != null && user.getName() != null) {
				subject = subject.replace("#USERNAME#", user.getName());
			} else {
				subject = subject.replace("#USERNAME#", "");
			}
			inviteIntent.putExtra(
					"intent_gmail_subject", subject);
		} else {
			inviteIntent.putExtra(
					"intent_gmail_subject", AppPrefs
							.getString(AppConstants.KEY_GMAIL_DOWNLOAD_SUBJECT));
		}
		// onActivityResult checks request code 111 to show the sent toast.
		startActivityForResult(inviteIntent,
				111);
	}

	/**
	 * Builds the Gmail body the way InviteMessageFragment builds the SMS text, but from the Gmail
	 * templates. Values a user lacks fall back to defaults: an empty promo code and name, and
	 * msg_charity for the charity.
	 */
	private String buildGmailMessage() {
		String message = "";

		message = activity.getResources().getString(R.string.invitation_message);
		String appUrl = AppPrefs.getString(AppConstants.KEY_APP_URL);

		String promoCode = "";
		String charity = getResources().getString(R.string.msg_charity);
		String username = "";

		if(user != null) {
			if(user.getPromoCode() != null) {
				promoCode = user.getPromoCode();
			}

			if(user.getNickname() != null && !TextUtils.isEmpty(user.getNickname()))
				charity = user.getNickname();

			if(user.getName() != null)
				username = user.getName();
		}

		// A missing or empty stored URL falls back to the built-in default download URL.
		if(appUrl == null || appUrl.length() < 1) {
			appUrl = ApiUrls.defaultDownloadUrl;
		}

		// A message the user saved on the SMS screen under the same mode key is reused here as the
		// Gmail body.
		if(vouchClicked){
			if(AppPrefs.getString("preff_vouch_message") == null || AppPrefs.getString("preff_vouch_message").length() == 0) {
				message = AppPrefs.getString(AppConstants.KEY_GMAIL_VOUCH_MESSAGE).replace(
						"#PROMOCODE#", promoCode).replace("#APPURL#", appUrl)
						.replace("#USERNAME#", username);
			} else {
				message = AppPrefs.getString("preff_vouch_message");
			}
		} else {
			if(AppPrefs.getString("preff_download_message") == null || AppPrefs.getString("preff_download_message").length() == 0) {
				if (user.getPromoCode() != null && user.getPromoCode().length() > 0) {
					message = AppPrefs.getString(AppConstants.KEY_GMAIL_DOWNLOAD_PROMO_MESSAGE);
					message = message.replace(
							"#PROMOCODE#", promoCode)
							.replace("#USERNAME#", username)
							.replace("#CHARITY#", charity);
				} else {
					message = AppPrefs.getString(AppConstants.KEY_GMAIL_DOWNLOAD_MESSAGE);
				}
				message = message.replace("#APPURL#", appUrl);
			} else {
				message =  AppPrefs.getString("preff_download_message");
			}
		}

		// The app URL is appended directly after the text with no separator, even where #APPURL#
		// was already filled.
		message += appUrl;

		return message;
	}

	/**
	 * Shows the given drawable full screen in a dialog with a transparent background. Tapping the
	 * cross, tapping the layer or touching outside the dialog closes it.
	 */
	public void showOverlay(Context context, int overlayId) {

		Dialog layerDialog = new Dialog(context, android.R.style.Theme_NoTitleBar);
		layerDialog.setCanceledOnTouchOutside(true);
		if (layerDialog.getWindow() != null) {
			layerDialog.getWindow().setBackgroundDrawable(
					new ColorDrawable(Color.TRANSPARENT));
		}

		layerDialog.setContentView(R.layout.dialog_layer);

		RelativeLayout layoutLayer = (RelativeLayout) layerDialog
				.findViewById(R.id.layoutHelpLayer);

		ImageView imageView = (ImageView)layerDialog.findViewById(R.id.image_view);

		// Glide loads the drawable resource by its id and shows the placeholder until it is ready.
		Glide
				.with(this)
				.load(Integer.valueOf(overlayId))
				.placeholder(context.getResources().getDrawable(R.drawable.placeholder))
				.into(imageView);

		ImageView crossView = (ImageView)layerDialog.findViewById(R.id.image_view_cross);

		crossView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				layerDialog.dismiss();
			}
		});

		layoutLayer.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning false leaves the touch unconsumed after the dialog is dismissed.
				layerDialog.dismiss();
				return false;
			}
		});

		layerDialog.show();

	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Clears items added by other fragments before adding the main menu.
		menu.clear();
		inflater.inflate(R.menu.menu_main, menu);

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {

			case (R.id.action_menu):
				DialogUtils.showMenu(activity, this, new OptionSelectListener() {

					@Override
					public void onOptionSelected(int position, String optionId) {
						// The option picked in the menu is handed on by position and id to
						// selectMainItem on the main activity.
						DialogUtils.selectMainItem((MainActivity) activity, position,
								optionId);
					}
				});

				break;
			default:
				break;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		DialogUtils.recycleView(rootView);
		// Releases the view hierarchy, drops the references and asks for a garbage collection.
		progressDialog = null;
		rootView = null;
		System.gc();
		Runtime.getRuntime().gc();
	}

	private void showFacebookInvite() {
		String inviteText = AppPrefs.getString(AppConstants.KEY_FACEBOOK_INVITE_TEXT);
		String promoText = "";
		if(inviteText != null && !TextUtils.isEmpty(inviteText)) {
			// The placeholder is removed from the text, and the promo code itself is passed
			// separately as promotion details below.
			inviteText = inviteText.replace("#PROMOCODE#", promoText);
			// Texts longer than 80 characters are cut to their first 79, so a 100-character text
			// keeps 79 characters.
			if(inviteText.length() > 80) {
				inviteText = inviteText.substring(0, 79);
			}
		}
		// Nothing happens when the invite dialog cannot be shown.
		if (AppInviteDialog.canShow()) {
			AppInviteContent content;
			// Promotion details are added only when both the user's promo code and the invite text
			// are non-empty. Otherwise the invite carries just the app link and the preview image.
			if(user.getPromoCode() != null && !TextUtils.isEmpty(user.getPromoCode()) && inviteText != null && !TextUtils.isEmpty(inviteText)) {
				content = new AppInviteContent.Builder()
						.setApplinkUrl("https://fb.me/YOUR_APP_LINK_ID")
						.setPromotionDetails(inviteText,
								user.getPromoCode())
						.setPreviewImageUrl("https://cdn.example/appimage/banner/app_banner.jpg")
						.build();
			} else {
				content = new AppInviteContent.Builder()
						.setApplinkUrl("https://fb.me/YOUR_APP_LINK_ID")
						.setPreviewImageUrl("https://cdn.example/appimage/banner/app_banner.jpg")
						.build();
			}

			AppInviteDialog appInviteDialog = new AppInviteDialog(activity);

			// Only success gives feedback, a toast. Cancel and error show nothing.
			appInviteDialog.registerCallback(callbackManager,
					new FacebookCallback<AppInviteDialog.Result>() {
						@Override
						public void onSuccess(AppInviteDialog.Result result) {
							DialogUtils.showToast(activity, getResources().getString(R.string.msg_invitation_sent));
						}

						@Override
						public void onCancel() {

						}

						@Override
						public void onError(FacebookException error) {

						}
					});
			appInviteDialog.show(content);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The result is forwarded first so the Facebook dialog receives it whatever the request
		// code is.
		callbackManager.onActivityResult(requestCode, resultCode, data);

		DialogUtils.logDebug("onActivityResult:",
				"requestCode=" + requestCode + ", resultCode=" + resultCode);

		// 111 is the request code startGmailInvite uses.
		if (requestCode == 111
				&& resultCode == activity.RESULT_OK) {
			DialogUtils.showToast(activity, activity.getResources().getString(R.string.msg_invitation_sent));
		}

	}
}
