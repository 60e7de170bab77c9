/*
 * Lets the user enter a promo code and submit it with their stored user id to the apply-promocode
 * endpoint, or skip and close the screen. onClick checks that the field is non-empty before
 * submitPromoCode sends the request. On an enabled status, the user's promoter id is set, the user
 * is saved, and MainActivity opens on the promoter success fragment; otherwise a server message
 * may be toasted. Failures show a retry dialog that resubmits whatever is currently in the field,
 * and any touch release hides the keyboard while a text field has focus.
 */
package com.talvirex.takenmate.promoter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.talvirex.takenmate.MainActivity;
import com.talvirex.takenmate.TakenMate;
import com.talvirex.takenmate.constants.ApiUrls;
import com.talvirex.takenmate.constants.FontStyle;
import com.talvirex.takenmate.listeners.ConfirmListener;
import com.talvirex.takenmate.modules.ResultHolder;
import com.talvirex.takenmate.modules.Option;
import com.talvirex.takenmate.modules.User;
import com.talvirex.takenmate.utils.ApiRequest;
import com.talvirex.takenmate.utils.AppPrefs;
import com.talvirex.takenmate.utils.DialogUtils;
import com.talvirex.takenmate.utils.RequestBodies;
import com.talvirex.takenmate.utils.ResponseParser;
import com.takenmatellc.takenmate.R;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterPromoterActivity extends Activity implements View.OnClickListener {

	EditText promoCodeField;
	TextView messageView, skipView;
	Button submitButton;
	User user;

	/**
	 * Set from the launching intent's intent_connect_network extra; stays false when the extra is
	 * absent.
	 */
	boolean connectNetwork = false;

	Dialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register_promoter);

		initViews();

		// Created after initViews but before any click can reach submitPromoCode, which shows it.
		progressDialog = DialogUtils.createProgressDialog(this, "", getResources().getString(R.string.alert_please_wait), false);

		user = AppPrefs.getUser();
		// Only when the caller supplied the extra does the screen clear the social-connect flag on
		// the in-memory user. That change reaches AppPrefs only if a later submission succeeds and
		// saves the user.
		if ((getIntent() != null && getIntent().getExtras() != null && getIntent().hasExtra(
				"intent_connect_network")) == true) {
			user.setSocialConnectRequired(false);

			connectNetwork = getIntent().getBooleanExtra("intent_connect_network", false);
		}
	}

	private void initViews() {
		submitButton = (Button) findViewById(R.id.btnSubmit);
		promoCodeField = (EditText) findViewById(R.id.editTextCharity);
		skipView = (TextView) findViewById(R.id.textSkip);
		messageView = (TextView) findViewById(R.id.txtMessage);

		// ORs the underline into the existing paint flags instead of replacing them, so the skip
		// text keeps its other flags.
		skipView.setPaintFlags(skipView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

		skipView.setOnClickListener(this);
		submitButton.setOnClickListener(this);

		applyFonts();
	}

	private void applyFonts() {
		DialogUtils.applyFont(RegisterPromoterActivity.this, submitButton, FontStyle.ANDES_SEMI_BOLD);
		DialogUtils.applyFont(RegisterPromoterActivity.this, skipView, FontStyle.ANDES_REGULAR);
		DialogUtils.applyFont(RegisterPromoterActivity.this, messageView, FontStyle.ANDES_REGULAR);
		DialogUtils.applyFont(RegisterPromoterActivity.this, promoCodeField, FontStyle.ANDES_REGULAR);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.btnSubmit:
				if (validatePromoCode()) {
					if (user != null) {
						// The user id may still be null here; only a null user blocks the call.
						submitPromoCode(user.getUserId(), promoCodeField.getText().toString());
					}
				}
				break;
			case R.id.textSkip:
				finish();
			// Skip falls through to default, which only breaks.
			default:
				break;
		}

	}

	private boolean validatePromoCode() {
		// TextUtils.isEmpty rejects only null or zero length, so a code of " " passes and is sent.
		if (TextUtils.isEmpty(promoCodeField.getText()) == true) {
			DialogUtils.showToast(RegisterPromoterActivity.this, getResources().getString(R.string.msg_enter_promocode));
			return false;
		}
		return true;
	}

	private void submitPromoCode(String fbAppUserId, String promoCode) {
		if (progressDialog != null && !progressDialog.isShowing()) {
			progressDialog.show();
		}

		try {
			DialogUtils.logDebug("Request API", ApiUrls.applyPromocodeUrl);
			DialogUtils.logDebug("Request Data", RequestBodies.buildPromoCodeBody(fbAppUserId, promoCode).toString());
			ApiRequest request = new ApiRequest(Method.POST, ApiUrls.applyPromocodeUrl,
					RequestBodies.buildPromoCodeBody(fbAppUserId, promoCode), null, new Response.ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError error) {
							if (progressDialog != null && progressDialog.isShowing()) {
								progressDialog.dismiss();
							}

							DialogUtils
									.showRetryDialog(RegisterPromoterActivity.this, DialogUtils.getErrorMessage(error), getResources().getString(
											R.string.btn_retry), getResources().getString(R.string.btn_cancel),
											new ConfirmListener() {

												@Override
												public void onConfirm(DialogInterface dialog) {
													dialog.dismiss();
													if (user != null) {
														// Resends the field's current text, so edits made
														// after the failure are what gets retried.
														submitPromoCode(user.getUserId(), promoCodeField.getText().toString());
													}
												}

												@Override
												public void onCancel(DialogInterface dialog) {
													dialog.dismiss();

												}
											}).show();

						}
					}, new com.talvirex.takenmate.listeners.ResponseParser() {

						@Override
						public void onParsed(ResultHolder parsedResult) {
							if (progressDialog != null && progressDialog.isShowing()) {
								progressDialog.dismiss();
							}

							if (parsedResult == null) {
								DialogUtils.logError(getClass().getName(), "got Null argument in getResultOnUI Method");
							} else {
								Option status = parsedResult.getOption();

								if (status.isEnabled()) {
									if (user != null) {
										// Marks the user as a promoter by copying the user id into
										// promoterId before saving. With no user, the screen still
										// moves on to the success fragment.
										user.setPromoterId(user.getUserId());
										AppPrefs.saveUser(user);
									}
									openPromoterSuccess();
								} else {
									// The server's message is toasted only when handleApiStatus
									// returns true.
									if (DialogUtils.handleApiStatus(RegisterPromoterActivity.this, status)) {
										DialogUtils.showToast(RegisterPromoterActivity.this, status.getSecond());
									}
								}

							}
						}

						@Override
						public ResultHolder parseResponse(JSONObject response) {
							ResultHolder result = new ResultHolder();
							Option status = ResponseParser.parseStatus(response);
							result.setOption(status);

							String responseString = null;
							try {
								// The payload is the response string, or null if it can't be read;
								// onParsed ignores it and acts on the status alone.
								responseString = ResponseParser.getResponseString(response);
							} catch (JSONException e) {
								e.printStackTrace();
							}
							result.setPayload(responseString);
							return result;
						}

					}) {

				@Override
				public Map<String, String> getHeaders() {
					return RequestBodies.getSessionHeaders();
				}
			};
			// Sent with the session headers from getHeaders; the endpoint URL is passed alongside
			// the request when queuing.
			TakenMate.getInstance().addToRequestQueue(request, ApiUrls.applyPromocodeUrl);
		} catch (JSONException e) {}
	}

	private void openPromoterSuccess() {
		openMainFragment(PromoterSuccessFragment.class.getName());
	}

	private void openMainFragment(String className) {
		Intent i = new Intent(RegisterPromoterActivity.this, MainActivity.class);
		i.putExtra("launchFragment", className);
		// Calling finish() before startActivity still launches MainActivity, since finishing only
		// schedules this activity's teardown.
		finish();
		startActivity(i);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Runs for every touch in the window: on release, if an EditText holds focus, the soft
		// keyboard is hidden. The event still goes to super, so taps on buttons and fields are
		// handled normally.
		if (ev.getAction() == MotionEvent.ACTION_UP) {
			if (getCurrentFocus() instanceof EditText) {

				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
			}
		}

		return super.dispatchTouchEvent(ev);

	}

}
