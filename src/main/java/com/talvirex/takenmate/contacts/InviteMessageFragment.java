/*
 * Lets the user edit and send an SMS invitation to the contacts chosen earlier, in either vouch
 * mode or download mode. onCreateView reads the mode, the promo code and the contact list from the
 * arguments. It then fills the text box with a message the user saved before, or else with a
 * template from AppPrefs whose placeholders it replaces. Sending, from the Send view or the
 * keyboard send action, goes through sendMessage. That method builds the recipient list, hands the
 * SMS to AppUtils and stores the text under the mode's own key when it differs from the filled-in
 * template.
 */
package com.talvirex.takenmate.contacts;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.talvirex.takenmate.constants.ApiUrls;
import com.talvirex.takenmate.constants.AppConstants;
import com.talvirex.takenmate.fragments.ActionBarFragment;
import com.talvirex.takenmate.modules.MediaTrack;
import com.talvirex.takenmate.modules.User;
import com.talvirex.takenmate.utils.AppPrefs;
import com.talvirex.takenmate.utils.AppUtils;
import com.talvirex.takenmate.utils.DialogUtils;
import com.takenmatellc.takenmate.R;

import java.util.List;

public class InviteMessageFragment extends ActionBarFragment implements
		View.OnClickListener {
	TextView headerText;
	EditText messageField;
	TextView sendButton;
	Bundle arguments;
	View rootView;
	Activity activity;
	/**
	 * True for vouch mode. It is set from the arguments in onCreateView, and sendMessage reads it
	 * to pick the tracking event and the key the edited text is saved under.
	 */
	boolean vouchMode = false;
	String promoCode;
	List<MediaTrack> contacts;
	String message = "";
	/**
	 * Template text after its placeholders are replaced. It stays empty when a saved message was
	 * loaded instead, so on send any non-empty text is then saved again.
	 */
	String defaultMessage = "";
	User user;

	String appUrl;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_invite_message, container,
				false);
		bindViews(rootView);

		if (getArguments() != null) {
			arguments = getArguments();
			user = AppPrefs.getUser();
			promoCode = arguments.getString("promoCode", "");
			contacts = (List<MediaTrack>) arguments.getSerializable("contact_list");
			vouchMode = arguments.getBoolean("invite_option_vouch");
			// Both checks run in turn, so the second one wins. A true download_clicked, or vouch
			// mode not set by the first check, ends in download mode with the download header.
			if(arguments.containsKey("vouch_clicked") && arguments.getBoolean("vouch_clicked")
					|| vouchMode) {
				headerText.setText(activity.getResources().getString(R.string.text_invite_to_vouch));
				vouchMode = true;
			}
			if(arguments.containsKey("download_clicked") && arguments.getBoolean("download_clicked")
					||!vouchMode) {
				headerText.setText(activity.getResources().getString(R.string.text_invite_to_download));
				vouchMode = false;
			}
		}

		appUrl = AppPrefs.getString(AppConstants.KEY_APP_URL);

		// A missing or empty stored URL falls back to the built-in default download URL.
		if(appUrl == null || appUrl.length() < 1) {
			appUrl = ApiUrls.defaultDownloadUrl;
		}

		// A message the user edited earlier takes priority over the template
		if(vouchMode) {
			if(AppPrefs.getString("preff_vouch_message") == null || AppPrefs.getString("preff_vouch_message").length() == 0) {
				// With promo code ABC, each #PROMOCODE# in the template becomes ABC, while
				// #APPURL# and #USERNAME# are filled from appUrl and the user's name.
				message = AppPrefs.getString(AppConstants.KEY_VOUCH_SMS_MESSAGE);
				message = message.replace(
						"#PROMOCODE#", promoCode)
						.replace("#APPURL#", appUrl)
						.replace("#USERNAME#", user.getName());
				defaultMessage = message;
			} else {
				message = AppPrefs.getString("preff_vouch_message");
			}

		} else {
			if(AppPrefs.getString("preff_download_message") == null || AppPrefs.getString("preff_download_message").length() == 0){

				// Users with a promo code get the promo template. Others get the plain download
				// template, where only #APPURL# is filled.
				if (user.getPromoCode() != null && user.getPromoCode().length() > 0) {
					message = AppPrefs.getString(AppConstants.KEY_DOWNLOAD_SMS_PROMO_MESSAGE);
					String nickname = user.getNickname();
					// A nickname that is missing or only whitespace is replaced by the msg_charity
					// string before it fills #CHARITY#.
					if (nickname == null || TextUtils.isEmpty(nickname.trim())) {
						nickname = getResources().getString(R.string.msg_charity);
					}
					message = message.replace(
							"#PROMOCODE#", promoCode)
							.replace("#USERNAME#",
									user.getName())
							.replace("#CHARITY#", nickname);
				} else {
					message = AppPrefs.getString(AppConstants.KEY_DOWNLOAD_SMS_MESSAGE);
				}
				message = message.replace("#APPURL#", appUrl);
				defaultMessage = message;
			} else {
				message =  AppPrefs.getString("preff_download_message");
			}
		}

		messageField.setText(message);

		return rootView;
	}

	private void bindViews(View view) {
		headerText = (TextView) view.findViewById(R.id.txt_header_msg);
		messageField = (EditText) view.findViewById(R.id.editTextMessage);
		sendButton = (TextView) view.findViewById(R.id.textViewSend);
		sendButton.setOnClickListener(this);
		messageField.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean handled = false;
				if (actionId == EditorInfo.IME_ACTION_SEND) {
					sendMessage();
					handled = true;
				}
				return handled;
			}
		});
	}

	private void sendMessage() {
		// Sending does nothing when no contacts were passed in.
		if(contacts == null || contacts.size() == 0)
			return;

		String phones = "";
		for(int i=0; i<contacts.size(); i++) {
			// Only contacts whose isDownloaded() is true are added. Their getUrl() values are
			// joined with single commas and no leading comma, so two such contacts give two values
			// with one comma between them.
			if(contacts.get(i).isDownloaded()) {
				if(!TextUtils.isEmpty(phones)) {
					phones = phones + ",";
				}
				phones = phones + contacts.get(i).getUrl();
			}
		}

		if(vouchMode) {
			DialogUtils.trackEvent(activity.getResources().getString(R.string.click_invite_vouch_sms));
			// The app URL is appended after a space to whatever the user typed, so it is sent even
			// when the text already contains it.
			AppUtils.sendSmsMessage(activity,
					phones,
					messageField.getText().toString().trim() + " "
							+ appUrl);
			// The texts are compared after trimming, so only real edits to the template are stored
			// and loaded the next time the screen opens.
			if(!messageField.getText().toString().trim().equals(defaultMessage.trim())) {
				AppPrefs.saveString("preff_vouch_message", messageField.getText().toString().trim());
			}
		}
		else {
			DialogUtils.trackEvent(activity.getResources().getString(R.string.click_invite_friends_sms));
			AppUtils.sendSmsMessage(activity,
					phones,
					messageField.getText().toString().trim() + " "
							+ appUrl);
			if(!messageField.getText().toString().trim().equals(defaultMessage.trim())) {
				AppPrefs.saveString("preff_download_message", messageField.getText().toString().trim());
			}
		}
	}

	@Override
	public void onClick(View clickId) {
		switch (clickId.getId()) {

			case R.id.textViewSend:
				sendMessage();
				break;
		}

	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Releases the view hierarchy and drops the reference, then asks for a garbage collection.
		DialogUtils.recycleView(rootView);
		rootView = null;
		System.gc();
		Runtime.getRuntime().gc();
	}
}
