/*
 * Offers the signed-in user a choice to become a promoter: the register button posts the stored
 * user's id to the become-promoter endpoint, and cancel closes the screen. When the reply's status
 * is enabled, the request's parseResponse stores the returned promo code on the shared user field.
 * onParsed then saves that user and opens MainActivity on the promoter main fragment, but only if
 * the code is non-empty. Network failures show a retry dialog that sends the same request again,
 * and a progress dialog stays up from sending until a reply or error arrives.
 */
package com.talvirex.takenmate.promoter;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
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

public class PromoterActivity extends Activity implements View.OnClickListener {

	Button registerButton, cancelButton;
	TextView messageView;

	Dialog progressDialog;

	/**
	 * Loaded from AppPrefs in onCreate and read by the click and retry paths. parseResponse
	 * changes its promo code, and the saved copy is only updated after a registration that yields
	 * a non-empty code.
	 */
	User user;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_promoter);
		// Created before any click can reach registerPromoter, which shows it; both response paths
		// dismiss it.
		progressDialog = DialogUtils.createProgressDialog(this, "", getResources().getString(R.string.alert_please_wait), false);
		initViews();
		user = AppPrefs.getUser();
	}

	private void initViews() {
		messageView = (TextView) findViewById(R.id.txtMessage);
		registerButton = (Button) findViewById(R.id.btnRegister);
		cancelButton = (Button) findViewById(R.id.btnCancel);
		registerButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);

		applyFonts();
	}

	private void applyFonts() {
		DialogUtils.applyFont(PromoterActivity.this, messageView, FontStyle.ANDES_SEMI_BOLD);
		DialogUtils.applyFont(PromoterActivity.this, registerButton, FontStyle.ANDES_SEMI_BOLD);
		DialogUtils.applyFont(PromoterActivity.this, cancelButton, FontStyle.ANDES_SEMI_BOLD);
	}

	private void registerPromoter(String fbAppUserId) {
		// Shown only if not already visible, so a second tap while a request is pending doesn't
		// show it again.
		if (progressDialog != null && !progressDialog.isShowing()) {
			progressDialog.show();
		}
		try {
			DialogUtils.logDebug("Request API", ApiUrls.becomePromoterUrl);
			DialogUtils.logDebug("Request Data", RequestBodies.buildFbAppIdBody(fbAppUserId).toString());
			// The body is built once for the log and once for the request. A JSONException while
			// building it is swallowed by the outer catch, and nothing is queued.
			ApiRequest request = new ApiRequest(Method.POST, ApiUrls.becomePromoterUrl,
					RequestBodies.buildFbAppIdBody(fbAppUserId), null, new Response.ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError error) {
							if (progressDialog != null && progressDialog.isShowing()) {
								progressDialog.dismiss();
							}

							DialogUtils
									.showRetryDialog(PromoterActivity.this, DialogUtils.getErrorMessage(error), getResources().getString(
											R.string.btn_retry), getResources().getString(R.string.btn_cancel),
											new ConfirmListener() {

												@Override
												public void onConfirm(DialogInterface dialog) {
													dialog.dismiss();
													// Retries with the id currently on the stored user
													// rather than the original argument; with no user or
													// id, the dialog just closes.
													if (user != null && user.getUserId() != null) {
														registerPromoter(user.getUserId());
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

							// A null holder is only logged; the progress dialog was already
							// dismissed above.
							if (parsedResult == null) {
								DialogUtils.logError(getClass().getName(), "got Null argument in getResultOnUI Method");
							} else {
								Option status = parsedResult.getOption();

								if (status.isEnabled()) {

									// Depends on parseResponse having set the promo code. For
									// example, an enabled status whose code could not be read
									// leaves "" on the user, so nothing is saved, shown or opened.
									if ((user.getPromoCode() != null && !TextUtils.isEmpty(user.getPromoCode())) == true) {
										AppPrefs.saveUser(user);
										DialogUtils.showToast(
												PromoterActivity.this,
												getResources().getString(R.string.msg_registered_promoter));
										openMainFragment(PromoterMainFragment.class.getName());
									}
								} else {
									// The server's message in getSecond() is toasted only when
									// handleApiStatus returns true.
									if (DialogUtils.handleApiStatus(PromoterActivity.this, status)) {
										DialogUtils.showToast(PromoterActivity.this, status.getSecond());
									}
								}
							}
						}

						@Override
						public ResultHolder parseResponse(JSONObject response) {
							ResultHolder result = new ResultHolder();
							Option status = ResponseParser.parseStatus(response);
							result.setOption(status);

							// Defaults to an empty string, so a failed extraction still leaves a
							// non-null value for onParsed to test.
							String promoCode = "";
							if (status.isEnabled()) {
								try {
									promoCode = ResponseParser.getPromoCode(response);
								} catch (JSONException e) {
									e.printStackTrace();
								}
								user.setPromoCode(promoCode);
							}
							// The payload is the status itself; onParsed reads only the option.
							result.setPayload(status);
							return result;
						}

					}) {

				@Override
				public Map<String, String> getHeaders() {
					// Each request carries the session headers supplied by RequestBodies.
					return RequestBodies.getSessionHeaders();
				}
			};
			TakenMate.getInstance().addToRequestQueue(request, ApiUrls.becomePromoterUrl);
		} catch (JSONException e) {}
	}

	private void openMainFragment(String className) {
		Intent i = new Intent(PromoterActivity.this, MainActivity.class);
		i.putExtra("launchFragment", className);
		startActivity(i);
		// Finishing after starting MainActivity removes this screen from the back stack.
		finish();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.btnRegister:
				if (user != null && user.getUserId() != null) {
					registerPromoter(user.getUserId());
				}
				break;
			// Falls through to default, which only breaks.
			case R.id.btnCancel:
				finish();
			default:
				break;
		}
	}

}
