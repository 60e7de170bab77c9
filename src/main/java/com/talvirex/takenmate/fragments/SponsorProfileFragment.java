/*
 * Shows a business (sponsor) profile screen and lets the viewer vouch for it, share it, contact
 * it, or open the profiles of its owners and employees. onCreateView binds the views, then either
 * redraws a sponsor already held by the fragment or fetches one by id, with the id taken from the
 * arguments. When the fetch succeeds, showProfile fills the screen and, for a signed-in user,
 * loadVouchers fetches the ids of vouching users for the avatar row. toggleVouch and loadVouchers
 * update the shared sponsor object and the vouchUserIds list, then redraw through updateVouchState
 * and updateVouchers. Most actions need a stored user with an auth token; without one, they show a
 * register prompt instead.
 */
package com.talvirex.takenmate.fragments;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.talvirex.takenmate.LoginActivity;
import com.talvirex.takenmate.MainActivity;
import com.talvirex.takenmate.TakenMate;
import com.talvirex.takenmate.VouchListFragment;
import com.talvirex.takenmate.adapters.DialogItemAdapter;
import com.talvirex.takenmate.constants.ApiUrls;
import com.talvirex.takenmate.constants.AppConstants;
import com.talvirex.takenmate.listeners.ConfirmListener;
import com.talvirex.takenmate.menu.OptionSelectListener;
import com.talvirex.takenmate.modules.AccountInfo;
import com.talvirex.takenmate.modules.Option;
import com.talvirex.takenmate.modules.ResultHolder;
import com.talvirex.takenmate.modules.User;
import com.talvirex.takenmate.modules.UserRecord;
import com.talvirex.takenmate.profile.ProfilePagerFragment;
import com.talvirex.takenmate.utils.ApiRequest;
import com.talvirex.takenmate.utils.AppPrefs;
import com.talvirex.takenmate.utils.AppUtils;
import com.talvirex.takenmate.utils.DialogUtils;
import com.talvirex.takenmate.utils.RequestBodies;
import com.talvirex.takenmate.utils.text.PhoneTextWatcher;
import com.talvirex.takenmate.utils.permissions.PermissionCallback;
import com.talvirex.takenmate.utils.permissions.PermissionManager;
import com.talvirex.takenmate.widget.ProfileRoundedPictureView;
import com.takenmatellc.takenmate.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment whose fields hold the bound views plus the loaded sponsor, so the data outlives a
 * destroyed and rebuilt view.
 */
public class SponsorProfileFragment extends ActionBarFragment implements
		View.OnClickListener {

	Activity hostActivity;

	ImageLoader imageLoader;

	View rootView;
	/**
	 * Loaded sponsor. Several getters are used for values other than their names: getLastName
	 * holds the vouch count as a decimal string, getCity the description, getAddress the category,
	 * getPhone the email, getEmail the website, getZip the phone, getStatus the logo URL, getScore
	 * and getAge the employee and owner counts.
	 */
	AccountInfo sponsor;

	/**
	 * Stored signed-in user, read from AppPrefs in onCreateView; a non-null auth token is the test
	 * for "logged in" throughout the class.
	 */
	User user;

	Dialog progressDialog;
	View contentView;
	ImageView logoImage;

	TextView categoryText, businessNameText, descriptionText,
			businessEmailText, websiteText, phoneText, vouchButton, shareText,
			vouchLabel;
	ImageView vouchIcon;
	View vouchLayout;

	View shareLayout;
	View dummyView;
	/**
	 * Built again on each showSharePopup call; onResume dismisses it when the user comes back to
	 * the screen.
	 */
	PopupWindow sharePopup = null;

	Bundle arguments;

	TextView vouchCountText, vouchCountDescText;
	ProfileRoundedPictureView vouchImage1, vouchImage2, vouchImage3;
	LinearLayout vouchUsersLayout;

	LinearLayout ownerLayout, employeeLayout;
	ProfileRoundedPictureView ownerImage, employeeImage;
	TextView ownerInfoText, employeeInfoText, employeeHeaderText, ownerHeaderText;
	ImageView ownerPrivateIcon, employeePrivateIcon;


	/**
	 * Inflates the layout and sets up the action bar and progress dialog. It clears the saved
	 * sponsor-profile id, then loads or redraws the sponsor.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		rootView = inflater.inflate(R.layout.fragment_sponsor_profile,
				container, false);

		hostActivity = getActivity();
		imageLoader = ImageLoader.getInstance();

		// First setup, done for every user; it is repeated below with the third flag set to true
		// when a user is signed in.
		configureActionBarFlat("", R.drawable.action_header_icon, false, true,
				true);

		progressDialog = DialogUtils.createProgressDialog(hostActivity, "", hostActivity.getResources().getString(R.string.alert_please_wait), false);

		arguments = getArguments();
		// Clears the pending shared-profile id in preferences so it is not acted on again.
		AppPrefs.saveString("intent_sponsor_profile_id", "");

		if (hostActivity != null && isAdded()) {
			user = AppPrefs.getUser();

			if (user != null && user.getAuthToken() != null)
				configureActionBarFlat("", R.drawable.action_header_icon, true,
						true, true);

			bindViews(rootView);
			DialogUtils.trackEvent(hostActivity.getResources().getString(R.string.click_view_sponsor_profile));

			// sponsor is null only on first creation. When the view is rebuilt for an existing
			// fragment instance, the cached sponsor is redrawn without a new request.
			if (sponsor == null) {
				// A UserRecord argument takes precedence; the id it carries comes from getCountry.
				// When neither argument key is present, nothing is loaded.
				if (arguments.containsKey(AppConstants.userRecordKey)) {
					UserRecord userRecord = arguments
							.getParcelable(AppConstants.userRecordKey);
					loadSponsorProfile(userRecord.getCountry());
				} else if (arguments
						.containsKey("intent_share_sponsor_id")) {
					loadSponsorProfile(arguments
							.getString("intent_share_sponsor_id"));
				}
			} else {
				showProfile();
			}
		}

		return rootView;
	}

	/**
	 * GETs the sponsor's shared profile. A signed-in viewer's user id is appended so the reply can
	 * reflect that viewer, for example id "42" and user "7" give base URL + "42/7".
	 */
	private void loadSponsorProfile(final String profileId) {
		String url = ApiUrls.viewSponsorSharedProfileUrl + profileId;
		if (progressDialog != null && !progressDialog.isShowing()) {
			progressDialog.show();
		}
		if (user != null && user.getAuthToken() != null)
			url = ApiUrls.viewSponsorSharedProfileUrl + profileId + "/" + user.getUserId();
		try {
			DialogUtils.logDebug("Request API", url);

			ApiRequest apiRequest = new ApiRequest(
					com.android.volley.Request.Method.GET,
					url,
					"",
					null,
					new com.android.volley.Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							// The dialog is only dismissed while the activity is still alive and
							// onDestroyView has not nulled the dialog.
							if (!hostActivity.isFinishing() && progressDialog != null && progressDialog.isShowing()) {
								progressDialog.dismiss();
							}

							// Offers a retry that repeats the same request with the same id;
							// cancel just closes the dialog.
							DialogUtils.showConfirmDialog(hostActivity,
									DialogUtils.getErrorMessage(error),
									hostActivity.getResources().getString(R.string.btn_retry),
									hostActivity.getResources().getString(R.string.btn_cancel),
									new ConfirmListener() {
										@Override
										public void onConfirm(DialogInterface dialog) {
											dialog.dismiss();

											loadSponsorProfile(profileId);
										}

										@Override
										public void onCancel(DialogInterface dialog) {
											dialog.dismiss();
										}
									}).show();
						}
					},
					new com.talvirex.takenmate.listeners.ResponseParser() {
						@Override
						public ResultHolder parseResponse(JSONObject response)
								throws JSONException {
							ResultHolder resultHolder = new ResultHolder();
							Option status = com.talvirex.takenmate.utils.ResponseParser
									.parseStatus(response);
							resultHolder.setOption(status);
							// The payload is whatever parseBusinessInfo returns; onParsed casts it
							// to AccountInfo.
							resultHolder.setPayload(com.talvirex.takenmate.utils.ResponseParser
									.parseBusinessInfo(response));

							return resultHolder;
						}

						@Override
						public void onParsed(ResultHolder holder) {
							if (!hostActivity.isFinishing() && progressDialog != null && progressDialog.isShowing()) {
								progressDialog.dismiss();
							}

							if (holder == null) {
								DialogUtils
										.logWarn(getClass().getName(),
												"got Null argument in getResultOnUI Method");
							} else {
								// The payload is whatever ResponseParser.parseBusinessInfo returned,
								// cast here to AccountInfo.
								sponsor = (AccountInfo) holder
										.getPayload();
								// sponsor is stored even when the fragment is detached, so a
								// rebuilt view can show it. Drawing needs the fragment to be
								// added.
								if (!isAdded()) {
									return;
								}
								showProfile();
								// Vouching-user avatars are fetched only for a signed-in viewer,
								// starting at page 1 for the sponsor's own user id.
								if (user != null && user.getAuthToken() != null) {
									loadVouchers(sponsor.getUserId(), 1);
								}
							}
						}
					}) {
				// Returns an empty header map, so this request carries no session headers, unlike
				// the vouch requests below.
				@Override
				public Map<String, String> getHeaders() {
					return new HashMap<>();
				}
			};

			TakenMate.getInstance().addToRequestQueue(apiRequest,
					ApiUrls.viewSponsorSharedProfileUrl);
		} catch (Exception e) {
			DialogUtils.logDebug("Response", "Exception = " + e.toString());
		}

	}

	/**
	 * Looks up every view used later and wires the click targets to onClick. It must run before
	 * showProfile or any update method touches these fields.
	 */
	private void bindViews(View fragmentView) {
		logoImage = (ImageView) fragmentView.findViewById(R.id.imgLogo);
		vouchIcon = (ImageView) fragmentView.findViewById(R.id.imageViewVouch);
		vouchLayout = (View) fragmentView.findViewById(R.id.linearVouch);
		vouchLabel = (TextView) fragmentView.findViewById(R.id.textViewVouch);
		categoryText = (TextView) fragmentView
				.findViewById(R.id.txtViewCategory);
		vouchCountDescText = (TextView) fragmentView.findViewById(R.id.vouchCountDesc);
		businessNameText = (TextView) fragmentView
				.findViewById(R.id.textViewBName);
		descriptionText = (TextView) fragmentView
				.findViewById(R.id.textViewBDesc);
		businessEmailText = (TextView) fragmentView
				.findViewById(R.id.textViewBEmail);
		websiteText = (TextView) fragmentView
				.findViewById(R.id.textViewBWebsite);
		// Adds the underline flag to the existing paint flags, so the website label looks like a
		// link.
		websiteText.setPaintFlags(websiteText.getPaintFlags()
				| Paint.UNDERLINE_TEXT_FLAG);
		phoneText = (TextView) fragmentView.findViewById(R.id.textViewBPhone);
		shareText = (TextView) fragmentView.findViewById(R.id.textShare);
		shareLayout = fragmentView.findViewById(R.id.layShare);
		vouchButton = (TextView) fragmentView.findViewById(R.id.textViewVouchBtn);
		dummyView = (View) fragmentView.findViewById(R.id.dummyViewProfile);

		vouchLayout.setOnClickListener(this);
		vouchButton.setOnClickListener(this);
		shareLayout.setOnClickListener(this);

		contentView = fragmentView
				.findViewById(R.id.content_user_profile);

		//vouch users
		vouchUsersLayout = (LinearLayout) fragmentView.findViewById(R.id.layVouchUsers);
		vouchCountText = (TextView) fragmentView.findViewById(R.id.txtVouchCount);
		vouchImage1 = (ProfileRoundedPictureView) fragmentView.findViewById(R.id.img1);
		vouchImage2 = (ProfileRoundedPictureView) fragmentView.findViewById(R.id.img2);
		vouchImage3 = (ProfileRoundedPictureView) fragmentView.findViewById(R.id.img3);

		ownerLayout = (LinearLayout) fragmentView.findViewById(R.id.layOwner);
		employeeLayout = (LinearLayout) fragmentView.findViewById(R.id.layEmployee);
		ownerImage = (ProfileRoundedPictureView) fragmentView.findViewById(R.id.imgOwner);
		employeeImage = (ProfileRoundedPictureView) fragmentView.findViewById(R.id.imgEmployee);
		ownerInfoText = (TextView) fragmentView.findViewById(R.id.txtOwnerInfo);
		employeeInfoText = (TextView) fragmentView.findViewById(R.id.txtEmployeeInfo);
		employeeHeaderText = (TextView) fragmentView.findViewById(R.id.txtEmployeeHeader);
		ownerHeaderText = (TextView) fragmentView.findViewById(R.id.txtOwnerHeader);
		ownerPrivateIcon = (ImageView) fragmentView.findViewById(R.id.imgOwnerPrivate);
		employeePrivateIcon = (ImageView) fragmentView.findViewById(R.id.imgEmployeePrivate);

		ownerLayout.setOnClickListener(this);
		employeeLayout.setOnClickListener(this);
	}

	/**
	 * Ids of users whose avatars fill the three slots. loadVouchers replaces the whole list;
	 * toggleVouch adds or removes the viewer's id in place.
	 */
	List<String> vouchUserIds = new ArrayList<>();

	/**
	 * Redraws the vouch label, the button and the icon from the sponsor's count string and
	 * isActive flag, then the avatar row.
	 */
	private void updateVouchState() {
		// The label is singular only for the exact strings "0" and "1".
		if (sponsor.getLastName().equals("0") || sponsor.getLastName().equals("1")) {
			vouchLabel.setText(hostActivity.getResources().getString(R.string.action_vouch));
		} else {
			vouchLabel.setText(hostActivity.getResources().getString(R.string.action_vouches));
		}
		// isActive marks that the viewer has already vouched, so the button offers to undo it;
		// toggleVouch flips this flag after each successful request.
		if (sponsor.isActive()) {
			vouchButton.setText(getString(R.string.action_unvouch));
			vouchIcon.setImageResource(R.drawable.ic_vouch_multisearch_blue);
		} else {
			vouchButton.setText(getString(R.string.action_vouch));
			vouchIcon.setImageResource(R.drawable.icon_unvouch);
		}

		updateVouchers();
	}

	/**
	 * Rebuilds the avatar row and count text from the sponsor's vouch count and vouchUserIds. The
	 * count string must be a decimal integer, or parseInt throws NumberFormatException.
	 */
	private void updateVouchers() {
		int vouchCount = Integer.parseInt(sponsor.getLastName());
		// All three slots are hidden first, so slots from an earlier, longer list do not linger.
		vouchImage1.setVisibility(View.GONE);
		vouchImage2.setVisibility(View.GONE);
		vouchImage3.setVisibility(View.GONE);
		if (vouchCount > 0 && vouchUserIds.size() != 0) {
			vouchUsersLayout.setVisibility(View.VISIBLE);

			for (int i = 0; i < vouchUserIds.size(); i++) {
				// Only indices 0, 1 and 2 match a slot, so at most three avatars appear however
				// long the list is.
				if (i <= 3) {
					if (i == 0) {
						vouchImage1.setProfileId(vouchUserIds.get(i));
						vouchImage1.setVisibility(View.VISIBLE);
						vouchImage1.setImageBorderColorAndWidth(ContextCompat.getColor(hostActivity, R.color.transpernt_bckg), 0);
					}
					if (i == 1) {
						vouchImage2.setProfileId(vouchUserIds.get(i));
						vouchImage2.setVisibility(View.VISIBLE);
						vouchImage2.setImageBorderColorAndWidth(ContextCompat.getColor(hostActivity, R.color.transpernt_bckg), 0);
					}
					if (i == 2) {
						vouchImage3.setProfileId(vouchUserIds.get(i));
						vouchImage3.setVisibility(View.VISIBLE);
						vouchImage3.setImageBorderColorAndWidth(ContextCompat.getColor(hostActivity, R.color.transpernt_bckg), 0);
					}
				}
			}

			// Counts beyond the three avatar slots show as an overflow badge, for example count 5
			// gives "+2".
			if (vouchCount > 3) {
				vouchCountText.setVisibility(View.VISIBLE);
				vouchCountText.setText("+" + (vouchCount - 3));
			} else {
				vouchCountText.setVisibility(View.GONE);
			}

		} else {
			vouchCountText.setVisibility(View.VISIBLE);
			vouchCountText.setText(sponsor.getLastName());
		}

		// Counts 0 and 1 use the singular string and 2 or more the plural; both are formatted with
		// the count and the business name.
		if (vouchCount < 2) {
			vouchCountDescText.setText(getResources().getString(R.string.vouch_text_sponsor, vouchCount, sponsor.getFirstName()));
		} else {
			vouchCountDescText.setText(getResources().getString(R.string.vouches_text_sponsor, vouchCount, sponsor.getFirstName()));
		}
	}

	/**
	 * Fills every profile field from the cached sponsor. Each optional field is hidden when its
	 * value is null or empty and shown otherwise.
	 */
	private void showProfile() {
		contentView.setVisibility(View.VISIBLE);

		updateVouchState();

		businessNameText.setText(sponsor.getFirstName());
		if (sponsor.getCity() != null && sponsor.getCity().length() > 0) {
			descriptionText.setVisibility(View.VISIBLE);
			descriptionText.setText(sponsor.getCity());
		} else {
			descriptionText.setVisibility(View.GONE);
		}

		if (sponsor.getAddress() != null
				&& sponsor.getAddress().length() > 0) {
			categoryText.setVisibility(View.VISIBLE);
			categoryText.setText(sponsor.getAddress());
		} else {
			categoryText.setVisibility(View.GONE);
		}

		// Posted so it runs after layout, when getLineCount is known. Descriptions over three
		// lines collapse to three lines with a "...more" link.
		descriptionText.post(new Runnable() {
			@Override
			public void run() {
				int lines = descriptionText.getLineCount();
				DialogUtils.logDebug("textViewBDesc", " lineCount=" + lines);
				if (lines > 3) {
					ellipsizeText(descriptionText, 3, "...more", true);
				}
			}
		});

		if (sponsor.getPhone() != null
				&& sponsor.getPhone().length() > 0) {
			businessEmailText.setVisibility(View.VISIBLE);
			businessEmailText.setText(sponsor.getPhone());
			businessEmailText.setOnClickListener(this);
		} else {
			businessEmailText.setVisibility(View.GONE);
		}
		if (sponsor.getEmail() != null && sponsor.getEmail().length() > 0) {
			websiteText.setVisibility(View.VISIBLE);
			// Shows a fixed label, not the address; onClick reads the address from getEmail when
			// the label is tapped.
			websiteText.setText(getResources().getString(R.string.text_website));
			websiteText.setOnClickListener(this);
		} else {
			websiteText.setVisibility(View.GONE);
		}
		if (sponsor.getZip() != null && sponsor.getZip().length() > 0) {
			// Formats the number with the phone mask as it is set in the next lines.
			phoneText.addTextChangedListener(new PhoneTextWatcher(
					ApiUrls.phoneMaskFormat));
			phoneText.setVisibility(View.VISIBLE);
			phoneText.setText(sponsor.getZip());
			phoneText.setOnClickListener(this);
		} else {
			phoneText.setVisibility(View.GONE);
		}


		employeeHeaderText.setText(getResources().getString(R.string.view_employee_profile));
		// A single employee record is shown by name, with a picture only if that record allows
		// being shown and a private icon otherwise. Any other count shows the plural header and
		// the count.
		if (sponsor.getScore() == 1 && sponsor.getOwner() != null) {
			employeeInfoText.setText(sponsor.getOwner().getName());
			if (sponsor.getOwner().isShowMeTakenmate()) {
				employeeImage.setVisibility(View.VISIBLE);
				employeeImage.setProfileId(sponsor.getOwner().getCountry());
				employeeImage.setImageBorderColorAndWidth(ContextCompat.getColor(hostActivity, R.color.transpernt_bckg), 0);
			} else {
				employeePrivateIcon.setVisibility(View.VISIBLE);
			}
		} else {
			employeeImage.setVisibility(View.GONE);
			employeeHeaderText.setText(getResources().getString(R.string.view_employee_profiles));
			employeeInfoText.setText(getResources().getString(R.string.text_employees, sponsor.getScore()));
		}

		ownerHeaderText.setText(getResources().getString(R.string.view_business_owner_profile));
		// The owner section mirrors the employee logic, using getAge as the count and getPartner
		// as the single record.
		if (sponsor.getAge() == 1 && sponsor.getPartner() != null) {
			ownerInfoText.setText(sponsor.getPartner().getName());
			if (sponsor.getPartner().isShowMeTakenmate()) {
				ownerImage.setVisibility(View.VISIBLE);
				ownerImage.setProfileId(sponsor.getPartner().getCountry());
				ownerImage.setImageBorderColorAndWidth(ContextCompat.getColor(hostActivity, R.color.transpernt_bckg), 0);
			} else {
				ownerPrivateIcon.setVisibility(View.VISIBLE);
			}
		} else {
			ownerImage.setVisibility(View.GONE);
			ownerHeaderText.setText(getResources().getString(R.string.view_business_owner_profiles));
			ownerInfoText.setText(getResources().getString(R.string.text_owners, sponsor.getAge()));
		}


		// Loads the logo asynchronously from the URL in getStatus, with the placeholder options
		// shown until it arrives.
		imageLoader.displayImage(sponsor.getStatus(), logoImage,
				DialogUtils.placeholderImageOptions());

		int maxTextSize = 450;
		DialogUtils.shrinkTextToWidth(businessNameText, maxTextSize);
	}

	/**
	 * Turns the text into a collapsed or expanded form ending in a tappable readMoreStr, which
	 * calls this method again to switch states. The full text is saved in the view's tag on the
	 * first call only, so later calls always expand from the original text.
	 */
	public static void ellipsizeText(final TextView txtView, final int maxLine, final String readMoreStr, final boolean flag) {
		if (txtView.getTag() == null) {
			txtView.setTag(txtView.getText());
		}
		ViewTreeObserver vto = txtView.getViewTreeObserver();
		// Runs once on the next layout pass, since the listener removes itself first; getLayout is
		// available only after layout.
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				ViewTreeObserver obs = txtView.getViewTreeObserver();
				obs.removeGlobalOnLayoutListener(this);

				try {
					// maxLine 0 keeps the first line only. It trims the end of that line by
					// readMoreStr's length minus one, then appends a space and readMoreStr.
					if (maxLine == 0) {
						int lineEndIndex = txtView.getLayout().getLineEnd(0);
						String text = txtView.getText()
								.subSequence(0, lineEndIndex - readMoreStr.length() + 1)
								+ " " + readMoreStr;
						txtView.setText(text);
						txtView.setMovementMethod(LinkMovementMethod.getInstance());
						// The trimmed text goes through Html.fromHtml, then gets a clickable span
						// over the link text; LinkMovementMethod is set so that span receives
						// taps.
						txtView.setText(buildEllipsisSpan(Html.fromHtml((String) txtView.getText().toString()), txtView, maxLine, readMoreStr, flag),
								TextView.BufferType.SPANNABLE);
					} else if (maxLine > 0 && txtView.getLineCount() >= maxLine) {
						int lineEndIndex = txtView.getLayout().getLineEnd(maxLine - 1);
						String text = txtView.getText()
								.subSequence(0, lineEndIndex - readMoreStr.length() + 1)
								+ " " + readMoreStr;
						txtView.setText(text);
						txtView.setMovementMethod(LinkMovementMethod.getInstance());
						txtView.setText(buildEllipsisSpan(Html.fromHtml((String) txtView.getText().toString()), txtView, maxLine, readMoreStr, flag),
								TextView.BufferType.SPANNABLE);
					} else if (txtView != null && txtView.getLayout() != null) {
						int lineEndIndex = txtView.getLayout().getLineEnd(txtView.getLayout().getLineCount() - 1);
						String text = txtView.getText()
								.subSequence(0, lineEndIndex)
								+ " " + readMoreStr;
						txtView.setText(text);
						txtView.setMovementMethod(LinkMovementMethod.getInstance());
						txtView.setText(buildEllipsisSpan(Html.fromHtml((String) txtView.getText().toString()), txtView, lineEndIndex, readMoreStr, flag),
								TextView.BufferType.SPANNABLE);
					}
				} catch (Exception e) {
				}
			}
		});
	}

	/**
	 * Copies spanText and attaches a ToggleUnderlineSpan to the first occurrence of readMoreStr.
	 * maxLine is not used here, and text without readMoreStr is returned without a span.
	 */
	private static SpannableStringBuilder buildEllipsisSpan(
			final Spanned spanText, final TextView txtView, final int maxLine, final String readMoreStr, final boolean flag) {
		String plainText = spanText.toString();
		SpannableStringBuilder spannableBuilder = new SpannableStringBuilder(
				spanText);

		if (plainText.contains(readMoreStr)) {
			spannableBuilder.setSpan(new ToggleUnderlineSpan(false) {
				@Override
				public void onClick(View widget) {
					// flag true means "...more" was tapped: restore the full tag text and append
					// "show less". Otherwise collapse back to three lines with "...more".
					if (flag) {
						txtView.setLayoutParams(txtView.getLayoutParams());
						txtView.setText(txtView.getTag().toString(),
								TextView.BufferType.SPANNABLE);
						txtView.invalidate();
						ellipsizeText(txtView, -1, "show less", false);
					} else {
						txtView.setLayoutParams(txtView.getLayoutParams());
						txtView.setText(txtView.getTag().toString(),
								TextView.BufferType.SPANNABLE);
						txtView.invalidate();
						ellipsizeText(txtView, 3, "...more", true);
					}

				}
			},
					plainText.indexOf(readMoreStr), plainText.indexOf(readMoreStr) + readMoreStr.length(),
					0);

		}
		return spannableBuilder;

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
	 * Home leaves the screen: under LoginActivity by swapping in LoginFragment, in any other host
	 * by finishing the activity. The menu action opens the app menu and routes the choice by host
	 * type.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				if (hostActivity instanceof LoginActivity) {
					((LoginActivity) hostActivity).replaceFragment(
							LoginFragment.class, false, null);
				} else {
					hostActivity.finish();
				}
				break;
			case R.id.action_menu:
				DialogUtils.showMenu(hostActivity, this,
						new OptionSelectListener() {
							@Override
							public void onOptionSelected(int position,
														 String name) {
								if (hostActivity instanceof LoginActivity) {
									DialogUtils
											.selectLoginItem(
													(LoginActivity) hostActivity,
													position, name);
								} else {
									// Any host that is not a LoginActivity is cast to MainActivity
									// here.
									DialogUtils
											.selectMainItem((MainActivity) hostActivity,
													position, name);
								}
							}
						});
				break;
			default:
				break;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Dispatches taps on the bound views. Most actions need a signed-in user and fall back to the
	 * register prompt otherwise.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.linearVouch:
				if (user != null && user.getAuthToken() != null) {
					Bundle args3 = new Bundle();
					args3.putSerializable("intent_to_fb_id", sponsor.getUserId());
					args3.putSerializable("intent_to_fb_name", sponsor.getFirstName());
					args3.putSerializable("intent_is_sponsor", true);
					args3.putSerializable("intent_search_user", true);
					// Opens the sponsor's vouch list from the ui package; the owner and employee
					// lists below use the other, imported VouchListFragment.
					if (hostActivity instanceof LoginActivity) {
						((LoginActivity) hostActivity).replaceFragment(com.talvirex.takenmate.ui.VouchListFragment.class, true, args3);
					} else if (hostActivity instanceof MainActivity) {
						((MainActivity) hostActivity).replaceFragment(com.talvirex.takenmate.ui.VouchListFragment.class, true, args3);
					}
				} else {
					showRegisterPrompt();
				}
				break;
			case R.id.textViewBEmail: {
				Intent intent2 = new Intent(Intent.ACTION_SENDTO);
				// The mailto address comes from getPhone, which holds the email. The chooser opens
				// only if some app handles the intent; otherwise the tap does nothing.
				Uri data2 = Uri.fromParts("mailto", sponsor.getPhone(), null);
				intent2.setData(data2);
				intent2.putExtra(Intent.EXTRA_SUBJECT, "");
				intent2.putExtra(Intent.EXTRA_TEXT, "");
				if (intent2.resolveActivity(hostActivity.getPackageManager()) != null) {
					hostActivity.startActivity(Intent.createChooser(intent2, "Send email..."));
				}
				break;
			}
			case R.id.textViewBWebsite:
				String url = sponsor.getEmail();
				Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				String urlFinal;
				if (!url.startsWith("https://") && !url.startsWith("http://")) {
					urlFinal = "http://" + url;
					i.setData(Uri.parse(urlFinal));
				} else {
					urlFinal = url;
					i.setData(Uri.parse(urlFinal));
				}

				PackageManager packageManager = hostActivity.getPackageManager();

				if (i.resolveActivity(packageManager) != null) {
					hostActivity.startActivity(i);
				} else {
					DialogUtils.showOkDialog(hostActivity, "You don't have any browser to open web page");
				}
				break;
			case R.id.textViewBPhone: {
				final String requiredPermission = Manifest.permission.CALL_PHONE;
				// CALL_PHONE is requested through PermissionManager; onRequestPermissionsResult
				// must forward results to it for these callbacks to run.
				PermissionManager.getInstance().requestPermissions(hostActivity, new String[]{requiredPermission}, new PermissionCallback() {
					@Override
					public void onGranted() {
						Intent intent1 = new Intent(Intent.ACTION_CALL);
						intent1.setData(Uri.parse("tel:" + sponsor.getZip()));

						// Checked again because starting ACTION_CALL requires the permission to be
						// held at that moment.
						if (ActivityCompat.checkSelfPermission(hostActivity,
								requiredPermission) != PackageManager.PERMISSION_GRANTED) {
							return;
						}
						if (intent1.resolveActivity(hostActivity.getPackageManager()) != null) {
							hostActivity.startActivity(intent1);
						}
					}

					@Override
					public void onDenied(String permission) {
						DialogUtils.showOkDialog(hostActivity, hostActivity.getResources().getString(R.string.alert_required_call_phone_permission));
					}
				});

				break;
			}
			case R.id.textViewVouchBtn:
				if (user != null && user.getAuthToken() != null) {
					String userId = user.getUserId();
					String sponsorId = sponsor.getUserId();
					toggleVouch(userId, sponsorId);
				} else {
					// A guest can vouch only from LoginActivity, which routes through
					// RegNumberVouchFragment with the sponsor type and id; in other hosts the tap
					// does nothing.
					if (hostActivity instanceof LoginActivity) {
						Bundle data = new Bundle();
						data.putString(AppConstants.vouchTypeKey, AppConstants.sponsorsType);
						data.putString(AppConstants.vouchIdKey, sponsor.getUserId());
						((LoginActivity) hostActivity).replaceFragment(RegNumberVouchFragment.class, true, data);
					}
				}
				break;
			case R.id.layShare:
				if (user != null && user.getAuthToken() != null)
					showSharePopup();
				else
					showRegisterPrompt();
				break;
			case R.id.layOwner:
				if (user != null && user.getAuthToken() != null) {
					// One owner opens that person's profile; more than one opens a list keyed by
					// getBio with is_owner true; a count of 0 does nothing.
					if (sponsor.getAge() == 1) {
						openProfile(sponsor.getPartner());
					} else if (sponsor.getAge() > 1) {
						Bundle args = new Bundle();
						args.putSerializable("intent_to_fb_id", sponsor.getBio());
						args.putSerializable("intent_to_fb_name", sponsor.getFirstName());
						args.putSerializable("intent_is_owner", true);
						args.putSerializable("intent_search_user", true);
						if (hostActivity instanceof LoginActivity) {
							((LoginActivity) hostActivity).replaceFragment(VouchListFragment.class, true, args);
						} else if (hostActivity instanceof MainActivity) {
							((MainActivity) hostActivity).replaceFragment(VouchListFragment.class, true, args);
						}
					}
				} else
					showRegisterPrompt();
				break;
			case R.id.layEmployee:
				if (user != null && user.getAuthToken() != null) {
					// Same rules for employees, using getScore and the getOwner record, with
					// is_owner false.
					if (sponsor.getScore() == 1) {
						openProfile(sponsor.getOwner());
					} else if (sponsor.getScore() > 1) {
						Bundle args1 = new Bundle();
						args1.putSerializable("intent_to_fb_id", sponsor.getBio());
						args1.putSerializable("intent_to_fb_name", sponsor.getFirstName());
						args1.putSerializable("intent_is_owner", false);
						args1.putSerializable("intent_search_user", true);
						if (hostActivity instanceof LoginActivity) {
							((LoginActivity) hostActivity).replaceFragment(VouchListFragment.class, true, args1);
						} else if (hostActivity instanceof MainActivity) {
							((MainActivity) hostActivity).replaceFragment(VouchListFragment.class, true, args1);
						}
					}
				} else
					showRegisterPrompt();
				break;
			default:
				break;
		}
	}

	/**
	 * Asks a guest to log in or register. Confirm leads to LoginFragment only under LoginActivity;
	 * in other hosts it just closes the dialog.
	 */
	public void showRegisterPrompt() {
		DialogUtils
				.showConfirmDialog(
					hostActivity,
					hostActivity.getResources()
							.getString(
									R.string.to_register_msg),
									hostActivity.getResources().getString(
											R.string.btn_login_register),
									hostActivity.getResources().getString(
											R.string.btn_cancel),
					new ConfirmListener() {
						@Override
						public void onConfirm(DialogInterface dialog) {
							dialog.dismiss();
							if (hostActivity instanceof LoginActivity) {
								((LoginActivity) hostActivity).replaceFragment(LoginFragment.class,
										false, null);
							}

						}

						@Override
						public void onCancel(DialogInterface dialog) {
							dialog.dismiss();
						}
					}).show();
	}

	/**
	 * POSTs the viewer and sponsor ids with session headers to toggle the vouch. On success the
	 * local count and avatar list change without reloading the profile.
	 */
	private void toggleVouch(final String userId, final String sponsorId) {

		if (progressDialog != null && !progressDialog.isShowing()) {
			progressDialog.show();
		}

		try {
			DialogUtils.logDebug("Request API", ApiUrls.toggleSponsorVouchUrl);
			DialogUtils.logDebug("Request Data", RequestBodies.buildVouchIdBody(userId, sponsorId).toString());

			ApiRequest apiRequest = new ApiRequest(
					com.android.volley.Request.Method.POST,
					ApiUrls.toggleSponsorVouchUrl, RequestBodies.buildVouchIdBody(userId, sponsorId),
					null,
					new com.android.volley.Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							if (progressDialog != null) {
								progressDialog.dismiss();
							}

							// Retry repeats the toggle with the same two ids.
							DialogUtils.showConfirmDialog(hostActivity,
									DialogUtils.getErrorMessage(error),
									hostActivity.getResources().getString(R.string.btn_retry),
									hostActivity.getResources().getString(R.string.btn_cancel),
									new ConfirmListener() {
										@Override
										public void onConfirm(DialogInterface dialog) {
											dialog.dismiss();
											toggleVouch(userId, sponsorId);
										}

										@Override
										public void onCancel(DialogInterface dialog) {
											dialog.dismiss();
										}
									}).show();
						}
					},
					new com.talvirex.takenmate.listeners.ResponseParser() {
						@Override
						public ResultHolder parseResponse(JSONObject response) {
							ResultHolder resultHolder = new ResultHolder();
							Option status = com.talvirex.takenmate.utils.ResponseParser
									.parseStatus(response);

							resultHolder.setOption(status);
							status.isEnabled();
							resultHolder.setPayload(status);

							return resultHolder;
						}

						@Override
						public void onParsed(ResultHolder holder) {
							if (progressDialog != null) {
								progressDialog.dismiss();
							}

							if (holder == null) {
								DialogUtils
										.logWarn(getClass().getName(),
												"got Null argument in getResultOnUI Method");
							} else {
								Option status = (Option) holder
										.getOption();
								if (status.isEnabled()) {
									DialogUtils
											.trackEvent(activity
													.getResources()
													.getString(
															R.string.click_vouch_to_sponsor_profile));
									// Undoing a vouch removes the viewer's id and lowers the count
									// string, for example "4" becomes "3". Adding a vouch inserts
									// the id once and raises the count.
									if (sponsor.isActive()) {
										if (vouchUserIds.contains(user.getUserId())) {
											vouchUserIds.remove(user.getUserId());
										}
										sponsor.setActive(false);
										sponsor.setLastName(String.valueOf(Integer.parseInt(sponsor.getLastName()) - 1));
									} else {
										if (!vouchUserIds.contains(user.getUserId())) {
											vouchUserIds.add(user.getUserId());
										}
										sponsor.setActive(true);
										sponsor.setLastName(String.valueOf(Integer.parseInt(sponsor.getLastName()) + 1));
									}

									// The model is updated even when detached; the views are
									// redrawn only while the fragment is added.
									if (isAdded()) {
										updateVouchState();
									}
								} else {
									// A failed status goes through handleApiStatus first; the
									// server message from getSecond is shown only when that call
									// returns true.
									if (DialogUtils
											.handleApiStatus(
													hostActivity,
													status)) {
										DialogUtils
												.showOkDialog(
														hostActivity,
														status.getSecond());
									}
								}
							}
						}
					}) {
				@Override
				public Map<String, String> getHeaders() {
					return RequestBodies.getSessionHeaders();
				}
			};

			TakenMate.getInstance().addToRequestQueue(apiRequest,
					ApiUrls.toggleSponsorVouchUrl);
		} catch (JSONException e) {
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Releases the view tree. Nulling progressDialog makes later network callbacks skip their
	 * dismiss calls, and nulling rootView drops the reference.
	 */
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		DialogUtils.recycleView(rootView);
		progressDialog = null;
		rootView = null;

		System.gc();
		Runtime.getRuntime().gc();
	}

	/**
	 * Shows a dropdown under dummyView with five rows: a header at 0, text message at 1, email at
	 * 2, Facebook at 3 and cancel at 4.
	 */
	private void showSharePopup() {
		LayoutInflater layoutInflater = (LayoutInflater) activity
				.getBaseContext().getSystemService(
						Context.LAYOUT_INFLATER_SERVICE);
		View popupView = layoutInflater.inflate(
				R.layout.new_custom_list_dialog, null);

		ListView list = (ListView) popupView.findViewById(R.id.list_view);
		ArrayList<String> list_data = new ArrayList<String>();
		list_data.add(hostActivity.getResources().getString(R.string.share_by));
		list_data.add(hostActivity.getResources().getString(R.string.by_text_message));
		list_data.add(hostActivity.getResources().getString(R.string.by_text_email));
		list_data.add(hostActivity.getResources().getString(R.string.by_text_facebook));
		list_data.add(hostActivity.getResources().getString(R.string.cancel_invite));

		DialogItemAdapter adap = new DialogItemAdapter(list_data, hostActivity, 4);
		list.setAdapter(adap);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, final View view,
									final int position, long id) {


				// The header row ignores taps and the cancel row closes the popup; the popup stays
				// open after a share choice.
				if (position == 0 || position == 4) {
					if (position == 4) {
						sharePopup.dismiss();
					}
				} else {

					TextView txtView = (TextView) ((LinearLayout) view)
							.findViewById(R.id.txtView);
					txtView.setBackgroundColor(ContextCompat.getColor(
							hostActivity, R.color.dialog_blue));
					txtView.setTextColor(ContextCompat.getColor(hostActivity,
							R.color.dialog_white));
					// Highlights the tapped row and resets the other option rows, children 1 up to
					// the one before cancel, to the normal colours.
					for (int i = 1; i < parent.getChildCount() - 1; i++) {
						if (i == position)
							continue;
						TextView txtView1 = (TextView) ((LinearLayout) parent
								.getChildAt(i)).findViewById(R.id.txtView);
						txtView1.setBackgroundColor(ContextCompat.getColor(
								hostActivity, R.color.dialog_white));
						txtView1.setTextColor(ContextCompat.getColor(hostActivity,
								R.color.dialog_blue));

					}


					// Each channel gets the viewer's name and profile URL along with the sponsor's
					// name and share link.
					if (position == 1) {
						AppUtils.shareSms(hostActivity, "",
								user.getName(),
								user.getProfileUrl(), true, sponsor.getFirstName(), sponsor.getShareLink());
					} else if (position == 2) {
						AppUtils.shareEmail(hostActivity, "",
								user.getName(),
								user.getProfileUrl(), true, sponsor.getFirstName(), sponsor.getShareLink());
					} else if (position == 3) {
						AppUtils.shareOnFacebook(hostActivity, "",
								user.getName(),
								user.getProfileUrl(), true, sponsor.getFirstName(), sponsor.getShareLink());
					}
				}

			}
		});

		// Linking the Popup View and window
		sharePopup = new PopupWindow(popupView,
				android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
				android.view.ViewGroup.LayoutParams.WRAP_CONTENT, true);
		sharePopup.setOutsideTouchable(true);
		sharePopup.setTouchable(true);
		// A background drawable is set so outside touches can dismiss the popup, together with
		// setOutsideTouchable.
		sharePopup.setBackgroundDrawable(new BitmapDrawable());
		sharePopup.showAsDropDown(dummyView);

		sharePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {

			}
		});

		sharePopup.setFocusable(true);
		sharePopup.update();

	}

	/**
	 * POSTs a paginated request for the users vouching for userId, and redraws the avatar row with
	 * the ids returned.
	 */
	private void loadVouchers(final String userId, final int pageNo) {
		String url = ApiUrls.getAllSponsorVouchV2Url;
		if (progressDialog != null && !progressDialog.isShowing()) {
			progressDialog.show();
		}

		try {
			DialogUtils.logDebug("Request API", url);
			DialogUtils.logDebug("Request Data",
					RequestBodies
							.buildVouchPaginatedBody(userId, 3,
									pageNo).toString());

			ApiRequest apiRequest = new ApiRequest(
					com.android.volley.Request.Method.POST,
					url,
					RequestBodies.buildVouchPaginatedBody(
							userId, 3, pageNo),
					null,
					new com.android.volley.Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							if (progressDialog != null) {
								progressDialog.dismiss();
							}
							DialogUtils
									.showConfirmDialog(
											hostActivity,
											DialogUtils
													.getErrorMessage(error),
											hostActivity.getResources()
													.getString(
															R.string.btn_retry),
											hostActivity.getResources()
													.getString(
															R.string.btn_cancel),
											new ConfirmListener() {
												@Override
												public void onConfirm(
														DialogInterface dialog) {
													dialog.dismiss();
													// Retry is offered only when userId is non-empty;
													// otherwise confirm just closes the dialog.
													if (userId != null
															&& !TextUtils
															.isEmpty(userId)) {
														loadVouchers(
																userId,
																pageNo);
													}
												}

												@Override
												public void onCancel(
														DialogInterface dialog) {
													dialog.dismiss();
												}
											}).show();
						}
					},
					new com.talvirex.takenmate.listeners.ResponseParser() {
						@Override
						public ResultHolder parseResponse(
								JSONObject response) {

							ResultHolder resultHolder = new ResultHolder();
							Option status = com.talvirex.takenmate.utils.ResponseParser
									.parseStatus(response);
							resultHolder.setOption(status);

							try {
								// Replaces the shared list directly while parsing. If parsing
								// throws, the previous list is kept and also becomes the payload.
								vouchUserIds = com.talvirex.takenmate.utils.ResponseParser
										.parseAppFbIds(response);
							} catch (JSONException e) {
								e.printStackTrace();
							}

							resultHolder.setPayload(vouchUserIds);

							return resultHolder;
						}

						@Override
						public void onParsed(ResultHolder holder) {
							if (progressDialog != null) {
								progressDialog.dismiss();
							}

							if (holder == null) {
								DialogUtils
										.logWarn(
												getClass().getName(),
												"got Null argument in getResultOnUI Method");
							} else {
								Option status = holder
										.getOption();
								if (status.isEnabled()) {
									// Avatars are redrawn only on a successful status, with a
									// non-null list and an added fragment.
									if (vouchUserIds != null && isAdded()) {
										updateVouchers();
									}

								} else {
									if (DialogUtils
											.handleApiStatus(
													hostActivity,
													status)) {
										DialogUtils
												.showOkDialog(
														hostActivity,
														status.getSecond());
									}
								}
							}
						}
					}) {

				@Override
				public Map<String, String> getHeaders() {
					return RequestBodies
							.getSessionHeaders();
				}
			};

			TakenMate.getInstance().addToRequestQueue(apiRequest, url);
		} catch (JSONException e) {
		}

	}

	/**
	 * ClickableSpan that draws link text in a fixed blue, underlined only when asked. Its onClick
	 * does nothing, so callers override it, as buildEllipsisSpan does.
	 */
	public static class ToggleUnderlineSpan extends ClickableSpan {

		private boolean underline = true;

		public ToggleUnderlineSpan(boolean underlineText) {
			this.underline = underlineText;
		}

		@Override
		public void updateDrawState(TextPaint textPaint) {
			textPaint.setUnderlineText(this.underline);
			textPaint.setColor(Color.parseColor("#1b76d3"));
		}

		@Override
		public void onClick(View view) {
		}
	}

	/**
	 * On return to the screen, closes pending dialogs and any share popup left open, for example
	 * after a share intent returns.
	 */
	@Override
	public void onResume() {
		super.onResume();

		if (hostActivity != null)
			DialogUtils.dismissPendingDialogs(hostActivity);

		if (sharePopup != null) {
			sharePopup.dismiss();
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
										   @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		PermissionManager.getInstance().onRequestPermissionsResult(permissions, grantResults);
	}

	/**
	 * Opens a person's profile, choosing the screen from the record's flags in order. Flags are
	 * checked in this order: isActive, then isPremium, then a hidden profile by relationship
	 * status, then a profile id from getCountry. A null record does nothing.
	 */
	private void openProfile(UserRecord record) {
		Bundle args1 = new Bundle();
		args1.putBoolean("intent_not_to_fetch_profile", true);
		args1.putParcelable(AppConstants.userRecordKey, record);
		if (record != null && record.isActive()) {
			if (hostActivity instanceof MainActivity) {
				((MainActivity) hostActivity).replaceFragment(SingleSearchComplicatedFragment.class, true, args1);
			} else {
				((LoginActivity) hostActivity).replaceFragment(SingleSearchComplicatedFragment.class, true, args1);
			}
		} else if (record != null && record.isPremium()) {
			// Premium records also go under the criminal-record key for the dangerous-result
			// screen.
			args1.putParcelable(AppConstants.criminalRecordKey, record);
			if (hostActivity instanceof MainActivity) {
				((MainActivity) hostActivity).replaceFragment(SingleSearchDangerousFragment.class, true, args1);
			} else {
				((LoginActivity) hostActivity).replaceFragment(SingleSearchDangerousFragment.class, true, args1);
			}
		} else if (record != null && record.isActive()) {
			if (hostActivity instanceof MainActivity) {
				((MainActivity) hostActivity).replaceFragment(SingleSearchComplicatedFragment.class, true, args1);
			} else {
				((LoginActivity) hostActivity).replaceFragment(SingleSearchComplicatedFragment.class, true, args1);
			}
		} else if (record != null && !record.isShowMeTakenmate()) {
			// Relationship status is compared case-insensitively against the committed statuses.
			// Empty or single goes to SingleSearchFragment, any other value, including null, to
			// the complicated screen.
			if (record.getRelationshipStatus() != null &&
					(record.getRelationshipStatus().toLowerCase().equals(AppConstants.statusMarried.toLowerCase())
							|| record.getRelationshipStatus().toLowerCase().equals(AppConstants.statusInRelationship.toLowerCase())
							|| record.getRelationshipStatus().toLowerCase().equals(AppConstants.statusEngaged.toLowerCase())
							|| record.getRelationshipStatus().toLowerCase().equals(AppConstants.statusCivilPartnership.toLowerCase())
							|| record.getRelationshipStatus().toLowerCase().equals(AppConstants.statusDomesticPartnership.toLowerCase())
							|| record.getRelationshipStatus().toLowerCase().equals(AppConstants.statusOpenRelationship.toLowerCase()))) {
				if (hostActivity instanceof MainActivity) {
					((MainActivity) hostActivity).replaceFragment(SingleSearchFragment2.class, true, args1);
				} else {
					((LoginActivity) hostActivity).replaceFragment(SingleSearchFragment2.class, true, args1);
				}
			} else if (record.getRelationshipStatus() != null && (TextUtils.isEmpty(record.getRelationshipStatus()) || record.getRelationshipStatus().toLowerCase().equals(AppConstants.statusSingle.toLowerCase()))) {
				if (hostActivity instanceof MainActivity) {
					((MainActivity) hostActivity).replaceFragment(SingleSearchFragment.class, true, args1);
				} else {
					((LoginActivity) hostActivity).replaceFragment(SingleSearchFragment.class, true, args1);
				}
			} else {
				if (hostActivity instanceof MainActivity) {
					((MainActivity) hostActivity).replaceFragment(SingleSearchComplicatedFragment.class, true, args1);
				} else {
					((LoginActivity) hostActivity).replaceFragment(SingleSearchComplicatedFragment.class, true, args1);
				}
			}
		} else if (record != null) {
			// Records that allow being shown need a profile id from getCountry; without one, a
			// cannot-find message is shown.
			if (record.getCountry() == null || TextUtils.isEmpty(record.getCountry())) {
				DialogUtils.showOkDialog(hostActivity, hostActivity.getResources().getString(R.string.msg_cant_find));
			} else {
				args1.putString("intent_to_fb_id", record.getCountry());
				if (hostActivity instanceof MainActivity) {
					args1.putBoolean("intent_search_user", true);
					((MainActivity) hostActivity).replaceFragment(ProfilePagerFragment.class, true, args1);
				} else {
					// Outside MainActivity, starts MainActivity with the fragment class name and
					// the same flags as extras so it opens the profile pager itself.
					Intent intent = new Intent(hostActivity, MainActivity.class);
					intent.putExtra("launchFragment", ProfilePagerFragment.class.getName());
					intent.putExtra("intent_not_to_fetch_profile", true);
					intent.putExtra("intent_search_user", true);
					intent.putExtra("intent_to_fb_id", record.getCountry());
					startActivity(intent);
				}
			}
		}
	}

}
