/*
 * Screen that collects an e-mail address and posts it, with the stored user's id, to the server's
 * e-mail verification endpoint. onCreateView inflates the layout, flattens the action bar,
 * prepares the progress dialog, wires the Continue and Skip controls and loads the saved User,
 * which every later step depends on. Continue validates the address and calls requestEmailLogin.
 * Its Volley request parses a status Option and a Session payload, then shows a message, offers a
 * retry, or returns to the login screen. Skip pops this fragment off whichever host activity holds
 * it.
 */
package com.talvirex.takenmate.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.talvirex.takenmate.LoginActivity;
import com.talvirex.takenmate.MainActivity;
import com.talvirex.takenmate.TakenMate;
import com.talvirex.takenmate.constants.ApiUrls;
import com.talvirex.takenmate.listeners.ConfirmListener;
import com.talvirex.takenmate.listeners.ResponseParser;
import com.talvirex.takenmate.menu.DialogDismissListener;
import com.talvirex.takenmate.menu.OptionSelectListener;
import com.talvirex.takenmate.modules.Option;
import com.talvirex.takenmate.modules.ResultHolder;
import com.talvirex.takenmate.modules.Session;
import com.talvirex.takenmate.modules.User;
import com.talvirex.takenmate.utils.ApiRequest;
import com.talvirex.takenmate.utils.AppPrefs;
import com.talvirex.takenmate.utils.AppUtils;
import com.talvirex.takenmate.utils.DialogHelper;
import com.talvirex.takenmate.utils.DialogUtils;
import com.talvirex.takenmate.utils.RequestBodies;
import com.takenmatellc.takenmate.R;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks the user for an e-mail address and sends it to the server for verification.
 */
public class EmailConfirmFragment extends ActionBarFragment implements View.OnClickListener {


    EditText emailInput;
    Button continueButton;

    /**
     * Holds the same activity as the base class's activity field; this class reads both.
     */
    Activity hostActivity;

    View rootView;
    ImageLoader imageLoader;
    Bundle arguments;


    TextView skipText;


    String email = "";

    /**
     * Created once per view and shown while a request runs. It is set to null in onDestroyView,
     * and the callbacks check for null before dismissing it.
     */
    Dialog progressDialog;
    /**
     * Loaded from AppPrefs in onCreateView. Continue does nothing until this has a user id, and
     * its auth token decides which request headers are sent.
     */
    User user;


    public EmailConfirmFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        hostActivity = getActivity();

        if (getArguments() != null) {
            arguments = getArguments();
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_confirm_email, container, false);

        // Flat transparent bar with an empty title and the header icon as the up indicator.
        configureActionBarFlat("", R.drawable.action_header_icon, true, true, true);
        imageLoader = ImageLoader.getInstance();
        progressDialog = DialogUtils.createProgressDialog(hostActivity, "", getResources().getString(R.string.alert_please_wait), false);
        // Views and click listeners are bound only while attached to an activity; otherwise the
        // buttons never respond.
        if (hostActivity != null && isAdded()) {
            bindViews(rootView);

        }
        user = AppPrefs.getUser();
        return rootView;
    }

    private void bindViews(View rootView) {
        emailInput = (EditText) rootView.findViewById(R.id.editTextEmail);
        continueButton = (Button) rootView.findViewById(R.id.btnContinue);
        continueButton.setOnClickListener(this);
        // mutate gives this field its own background drawable, so the white tint does not spread
        // to other views that share the drawable's state.
        emailInput.getBackground().mutate().setColorFilter(ContextCompat.getColor(hostActivity, R.color.white), PorterDuff.Mode.SRC_ATOP);

        skipText = (TextView) rootView.findViewById(R.id.textSkip);
        // ORs in the underline flag and keeps whatever paint flags the TextView already had.
        skipText.setPaintFlags(skipText.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        skipText.setOnClickListener(this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
        inflater.inflate(R.menu.menu_main, menu);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_menu) {

            DialogUtils.showMenu(hostActivity, this, new OptionSelectListener() {
                @Override
                public void onOptionSelected(int position, String title) {
                    DialogUtils.selectMainItem((MainActivity) hostActivity, position, title);
                }
            });

        }
        // After showing the menu, control still reaches the base handler, which marks the item
        // handled and deals with Home.
        return super.onOptionsItemSelected(item);
    }

    private boolean validateEmail() {

        boolean isValid = false;

        if (!TextUtils.isEmpty(emailInput.getText())) {
            String temp = emailInput.getText().toString().trim();
            isValid = AppUtils.isValidEmail(temp);
        }

        if (!isValid) {
            DialogUtils.showOkDialog(hostActivity, getResources().getString(R.string.alert_enter_email));
        }

        return isValid;
    }

    @Override
    public void onClick(View v) {
        final int id = v.getId();
        switch (id) {
            case R.id.btnContinue:

                // The user check comes first, so without a stored user id the tap does nothing at
                // all, not even the validation alert.
                if (user != null && user.getUserId() != null && validateEmail()) {
                    requestEmailLogin(emailInput.getText().toString().trim());
                }
                break;
            case R.id.textSkip:
                // Either host type can hold this screen, and each one provides its own
                // popFragment.
                if (hostActivity instanceof LoginActivity)
                    ((LoginActivity) hostActivity).popFragment();
                else if (hostActivity instanceof MainActivity) {
                    ((MainActivity) hostActivity).popFragment();
                }

                break;
        }
    }

    private void requestEmailLogin(final String email) {

        // The dialog is shown only if it is hidden, so a retry started from the error dialog does
        // not show it twice.
        if (progressDialog != null && !progressDialog.isShowing())
            progressDialog.show();

        DialogUtils.logDebug("Request API", "requestLoginWithEmail =" + ApiUrls.verifyUserEmailUrl);
        DialogUtils.logDebug("Request API", "requestLoginWithEmail Data email=" + email);
        DialogUtils.logDebug("Request API", "requestLoginWithEmail Data mUser.getFacebook_id()=" + user.getUserId());
        try {
            ApiRequest loginRequest = new ApiRequest(Request.Method.POST, ApiUrls.verifyUserEmailUrl,
                    RequestBodies.buildEmailAppBody(email, user.getUserId()), null,
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError volleyError) {

                            // activity is the base class field and holds the same activity as
                            // hostActivity. The progress dialog is left alone once that activity is
                            // finishing.
                            if (!activity.isFinishing()) {
                                if (progressDialog != null && progressDialog.isShowing())
                                    progressDialog.dismiss();
                            }

                            if (hostActivity != null) {
                                String errorMsg = DialogUtils.getErrorMessage(volleyError);
                                Dialog dialog = DialogUtils.
                                        showRetryDialog(hostActivity, errorMsg,
                                                hostActivity.getResources().getString(R.string.btn_retry),
                                                hostActivity.getResources().getString(R.string.btn_cancel),
                                                new ConfirmListener() {

                                                    @Override
                                                    public void onConfirm(DialogInterface dialog) {
                                                        dialog.dismiss();
                                                        // A retry resends the same address by calling this
                                                        // method again, which shows the progress dialog
                                                        // again and builds a new request.
                                                        requestEmailLogin(email);
                                                    }

                                                    @Override
                                                    public void onCancel(DialogInterface dialog) {
                                                        dialog.dismiss();
                                                    }
                                                });
                                // Not cancelable, so the user has to pick Retry or Cancel.
                                dialog.setCancelable(false);
                                dialog.show();

                            }
                        }
                    }, new ResponseParser() {

                @Override
                public ResultHolder parseResponse(JSONObject jsonObject) throws JSONException {
                    DialogUtils.logDebug("Request API", "requestLoginWithEmail jsonObj =" + jsonObject.toString());
                    ResultHolder holder = new ResultHolder();
                    // The fully qualified name is needed because the anonymous class implements a
                    // listener interface with the same simple name.
                    holder.setOption(com.talvirex.takenmate.utils.ResponseParser.parseStatus(jsonObject));
                    holder.setPayload(com.talvirex.takenmate.utils.ResponseParser.parseVerifyResult(jsonObject));
                    return holder;
                }

                @Override

                public void onParsed(final ResultHolder resultHolder) {
                    if (!activity.isFinishing()) {
                        if (progressDialog != null && progressDialog.isShowing())
                            progressDialog.dismiss();
                    }

                    // A null holder only logs a warning; the user sees no message.
                    if (resultHolder == null) {
                        DialogUtils.logWarn(getClass().getName(), "got Null argument in getResultOnUI Method");
                    } else {
                        Option option = resultHolder.getOption();
                        // On success the session token text is shown as the message, and
                        // its Resend link sends the same request again.
                        if (option.isEnabled()) {
                            // On success the payload is cast to Session, so parseVerifyResult has
                            // to yield a Session whenever the status is enabled.
                            Session sessionResult = (Session) resultHolder.getPayload();

                            DialogHelper.showMessageDialog(hostActivity, sessionResult.getToken(), false, new DialogDismissListener() {
                                @Override
                                public void onDialogDismissed(Dialog dialog) {
                                    dialog.dismiss();
                                    requestEmailLogin(email);
                                }
                            });

                        } else {


                            // handleApiStatus gets the first say on a failed status; a false
                            // return ends processing here, with no further dialog from this
                            // fragment.
                            if (!DialogUtils.handleApiStatus(hostActivity, option)) {
                                return;
                            }
                            // For status code 10055 the stored user is marked offline and the app
                            // goes back to LoginActivity; other codes only show the server's
                            // message.
                            if ("10055".equals(option.getFirst())) {
                                // Reads the user again from AppPrefs, shadowing the field, so the
                                // saved copy is the one marked offline.
                                User user = AppPrefs.getUser();

                                DialogUtils.showOkDialog(hostActivity, option.getSecond());
                                if (user.isOnline()) {
                                    user.setOnline(false);
                                    AppPrefs.saveUser(user);
                                }
                                Intent i = new Intent(activity, LoginActivity.class);
                                // CLEAR_TOP with SINGLE_TOP reuses an existing LoginActivity in
                                // the task and removes the activities above it; the launchFragment
                                // extra names LoginFragment for it to open.
                                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                                        Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                i.putExtra("launchFragment", LoginFragment.class.getName());
                                activity.finish();
                                activity.startActivity(i);

                            } else {
                                DialogUtils.showOkDialog(hostActivity, option.getSecond());
                            }
                        }
                    }
                }
            }) {
                @Override
                public Map<String, String> getHeaders() {
                    // Sends session headers once the user has an auth token and static headers
                    // otherwise; this is evaluated when Volley asks for the headers.
                    return user != null && user.getAuthToken() != null ? RequestBodies.getSessionHeaders() : RequestBodies.getStaticHeaders();
                }
            };

            // The URL also serves as the queue tag for this request.
            TakenMate.getInstance().addToRequestQueue(loginRequest, ApiUrls.verifyUserEmailUrl);
        } catch (JSONException e) {
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        DialogUtils.recycleView(rootView);
        progressDialog = null;//nullifyForGc
        rootView = null;
        System.gc();
        Runtime.getRuntime().gc();

    }
}
