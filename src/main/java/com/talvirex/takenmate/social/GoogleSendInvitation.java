/*
 * Lets the user pick Google contacts and passes their addresses as BCC, with a subject and message
 * from the launching intent, to an e-mail app the user chooses. If the saved social settings show
 * Google connected, the contacts are requested at once. Otherwise SocialConnectActivity is
 * started, and onActivityResult either loads the contacts or finishes when it returns. The
 * request's parser keeps the returned contacts in emails, and onParsed shows them through
 * GmailInviteAdapter, which the search box filters. The progress dialog shown in onCreate stays up
 * until one of these paths hides it.
 */
package com.talvirex.takenmate.social;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.talvirex.takenmate.LoginActivity;
import com.talvirex.takenmate.SocialConnectActivity;
import com.talvirex.takenmate.TakenMate;
import com.talvirex.takenmate.adapters.GmailInviteAdapter;
import com.talvirex.takenmate.constants.ApiUrls;
import com.talvirex.takenmate.listeners.ResponseParser;
import com.talvirex.takenmate.menu.OptionSelectListener;
import com.talvirex.takenmate.listeners.ConfirmListener;
import com.talvirex.takenmate.modules.ResultHolder;
import com.talvirex.takenmate.modules.SettingsFlags;
import com.talvirex.takenmate.modules.User;
import com.talvirex.takenmate.modules.Option;
import com.talvirex.takenmate.utils.ApiRequest;
import com.talvirex.takenmate.utils.AppPrefs;
import com.talvirex.takenmate.utils.DialogUtils;
import com.talvirex.takenmate.utils.RequestBodies;
import com.talvirex.takenmate.utils.SelectableItem;
import com.takenmatellc.takenmate.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists the user's Google contacts and sends an invite e-mail to the selected ones.
 */
public class GoogleSendInvitation extends AppCompatActivity {
    /**
     * Starts empty so that onParsed's size check works when the parse keeps nothing. Each
     * successful contacts response replaces it whole.
     */
    List<SelectableItem> emails = new ArrayList<>();
    User user;
    /**
     * Saved social settings. They are read in onCreate and again after the connect screen returns,
     * and are checked for a Google connection before loading.
     */
    SettingsFlags connectionStatus;
    Dialog progressDialog;
    Context context;
    /**
     * Stays empty when the intent has no message extra, so the mail then has an empty body. The
     * subject instead falls back to the invite_title string.
     */
    String message = "";
    String subject = "";
    private TextView messageText, sendText;
    private RecyclerView recyclerView;
    private EditText searchEditText;
    private LinearLayout sendLayout;
    /**
     * Null until showContacts runs. The search callbacks skip filtering while it is null.
     */
    private GmailInviteAdapter adapter = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_social_google);
        user = AppPrefs.getUser();
        progressDialog = DialogUtils.createProgressDialog(GoogleSendInvitation.this, "", getResources().getString(R.string.alert_please_wait), false);
        // get connectionStatus objects from preferences
        connectionStatus = AppPrefs.getSocialSettings();
        context = this;
        initViews();
        // Shown after initViews, which may already have queued the contacts request or started the
        // connect screen. hideProgress in those paths closes it.
        if (progressDialog != null && !progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    private void initViews() {
        // Message and subject come from the launching intent's extras and are read once here,
        // before the views are set up.
        if (getIntent() != null && getIntent().hasExtra("intent_gmail_msg")) {
            message = getIntent().getStringExtra("intent_gmail_msg");
        }

        if (getIntent() != null && getIntent().hasExtra("intent_gmail_subject")) {
            subject = getIntent().getStringExtra("intent_gmail_subject");
        } else {
            subject = getResources().getString(R.string.invite_title);
        }
        ActionBar actionBar = getSupportActionBar();
        actionBar.setShowHideAnimationEnabled(false); //Disable show/hide animations for actionBar

        // Clear the Action Bar Title
        actionBar.setTitle("");
        actionBar.setElevation(0);
        actionBar.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));//Remove the Line Under Toolbar
        actionBar.setDisplayHomeAsUpEnabled(true); // Specifying the position of Back/Home Button
        actionBar.setHomeAsUpIndicator(R.drawable.action_header_icon);// Specifying a Icon For Back Button
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        messageText = (TextView) findViewById(R.id.txtMessage);
        sendText = (TextView) findViewById(R.id.textViewSend);
        sendLayout = (LinearLayout) findViewById(R.id.lin_lay_search_send);

        // Filter the list as the user types
        searchEditText = (EditText) findViewById(R.id.editTextViewSearch);
        // Filters on every keystroke. The search key below repeats the filter with the final text
        // after hiding the keyboard.
        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (adapter != null) {
                    adapter.getFilter().filter(s.toString());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Consumes only the search action, returning true even when no adapter exists yet.
                // Other actions fall through to default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    // Search Action Called
                    if (adapter != null) {
                        // Hide the keyboard and apply the filter
                        searchEditText.clearFocus();
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(searchEditText.getWindowToken(), 0);
                        adapter.getFilter().filter(v.getText().toString());
                    }
                    return true;
                }
                return false;
            }
        });
        sendText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Send the invite to the selected emails through an email app
                Set<SelectableItem> selectedEmailsList = adapter.getSelectedContacts();
                if (selectedEmailsList.size() > 0) {
                    String[] bccEmails = new String[selectedEmailsList.size()];
                    int i = 0;
                    for (SelectableItem email : selectedEmailsList) {
                        bccEmails[i] = email.getKey();
                        i++;
                        DialogUtils.logDebug("selectedEmails = ", " " + email.getKey());
                        DialogUtils.logDebug("selectedEmails = ", " " + email.getTitle());

                    }
                    Intent email = new Intent(Intent.ACTION_SEND);
                    // FLAG_ACTIVITY_NEW_TASK makes the launched activity start in its own task.
                    email.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    email.setType("vnd.android.cursor.item/email");
                    email.putExtra(Intent.EXTRA_BCC, bccEmails);
                    email.putExtra(Intent.EXTRA_SUBJECT, subject);
                    email.putExtra(Intent.EXTRA_TEXT, message);
                    // The chooser lets the user pick the mail app, which receives the subject and
                    // message as the mail's subject and body.
                    startActivity(Intent.createChooser(email, "Send mail using..."));
                    // The activity finishes right after the chooser opens and gets no result from
                    // the mail app; the caller hears that the invitation went out.
                    setResult(RESULT_OK);
                    finish();
                } else {
                    DialogUtils.showToast(GoogleSendInvitation.this, getResources().getString(R.string.msg_please_select_atleast_one_email));
                }

            }
        });
        messageText.setText(getResources().getString(R.string.msg_connect_google));
        sendLayout.setVisibility(View.GONE);

        // Chooses between loading at once and connecting first. Either way, the progress dialog
        // stays up until a result or an error arrives.
        if (connectionStatus != null && connectionStatus.isGoogleConnected()) {
            // Google is already connected, load the contacts
            loadEmails();
        } else {
            // show Social Connect.
            openSocialConnect("intent_request_code", 104);
        }
    }

    /**
     * The requestCode argument goes only into the extra under requestKey. The activity is always
     * started for result with 104, the code onActivityResult checks.
     */
    private void openSocialConnect(String requestKey, int requestCode) {
        Intent socialIntent = new Intent(this, SocialConnectActivity.class);
        socialIntent.putExtra(requestKey, requestCode);
        startActivityForResult(socialIntent, 104);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Home goes back to LoginActivity, clearing activities above it, and finishes this one. The
     * menu item opens the app menu, whose choices DialogUtils.selectActivityItem handles.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            /*Home button returns to the login screen*/
            case android.R.id.home:
                Intent intent = new Intent(this, LoginActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
                break;
            case R.id.action_menu:
                /*Show the options menu*/
                DialogUtils.showMenu(this, this, new OptionSelectListener() {
                    @Override
                    public void onOptionSelected(int _id, String _menuItem) {
                        DialogUtils.selectActivityItem(GoogleSendInvitation.this, _id, _menuItem);
                    }
                });
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Dismisses only when the dialog exists and is showing, so repeated calls do nothing.
     */
    private void hideProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Builds a new adapter over the given list each time and attaches it with a fresh layout
     * manager and animator. The search and send handlers then use the adapter field.
     */
    private void showContacts(List<SelectableItem> contacts) {

        // Attach an adapter to Recycler View
        adapter = new GmailInviteAdapter(contacts);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getApplicationContext());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        DialogUtils.logDebug("GoogleSendInvitation", "onActivityResult requestCode=" + requestCode + " ,,resultCode=" + resultCode);
        super.onActivityResult(requestCode, resultCode, data);
        // Only a return with code 104, non-null data and a now-connected Google account leads to
        // loading, after the user and settings are reread from AppPrefs. Every other case closes
        // the dialog and finishes the activity.
        if (requestCode == 104) {
            DialogUtils.logDebug("GoogleSendInvitation", "REQ_CODE_GET_GOOGLE_DATA");
            if (data != null) {
                user = AppPrefs.getUser();
                connectionStatus = AppPrefs.getSocialSettings();
                if (connectionStatus != null && connectionStatus.isGoogleConnected()) {
                    loadEmails();
                } else {
                    hideProgress();
                    finish();
                }
            } else {
                // if user don't want to proceed any more
                hideProgress();
                finish();
            }
        } else {
            // if user don't want to proceed any more
            hideProgress();
            finish();
        }
    }

    /**
     * Posts with an empty body and the session headers. The parser stores contacts in emails only
     * when the status is enabled, and onParsed decides what to show.
     */
    private void loadEmails() {
        DialogUtils.logDebug("Request API", ApiUrls.URL_GOOGLE_CONTACTS);

        ApiRequest myReq = new ApiRequest(Request.Method.POST, ApiUrls.URL_GOOGLE_CONTACTS, "", null, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On failure, hides the progress dialog and, while context is set, offers a retry
                // that calls loadEmails again. Cancel only closes the prompt and leaves the
                // activity open.
                hideProgress();
                if (context != null) {
                    DialogUtils.showRetryDialog(context, DialogUtils.getErrorMessage(error) + " " +
                                    getResources().getString(R.string.msg_err_save_google),
                            getResources().getString(R.string.btn_retry), getResources().getString(R.string.btn_cancel), new ConfirmListener() {
                        @Override
                        public void onConfirm(DialogInterface dialog) {
                            dialog.dismiss();
                            loadEmails();
                        }

                        @Override
                        public void onCancel(DialogInterface dialog) {
                            dialog.dismiss();
                        }
                    }).show();
                }

            }
        }, new ResponseParser() {
            @Override
            public ResultHolder parseResponse(JSONObject response) throws JSONException {
                ResultHolder holder = new ResultHolder();
                Option option = com.talvirex.takenmate.utils.ResponseParser.parseStatus(response);
                holder.setOption(option);
                if (option.isEnabled()) {
                    // keep the returned contacts
                    emails = com.talvirex.takenmate.utils.ResponseParser.parseContacts(response);
                }
                return holder;
            }

            @Override
            public void onParsed(ResultHolder resultProfile) {
                // Hide Progress Dialog
                hideProgress();
                if (resultProfile == null) {
                    DialogUtils.logError(this.getClass().getName(), "got Null argument in getResultOnUI Method");
                } else {
                    Option option = resultProfile.getOption();
                    if (option.isEnabled()) {

                        // An enabled status with contacts shows the list and the send row. With
                        // none, the message view says no emails were found and the send row stays
                        // hidden.
                        if (emails.size() > 0) {
                            showContacts(emails);
                            messageText.setVisibility(View.GONE);
                            sendLayout.setVisibility(View.VISIBLE);
                        } else {
                            messageText.setVisibility(View.VISIBLE);
                            messageText.setText(getResources().getString(R.string.msg_no_emails_found));
                            System.out.println("No connections found.");
                        }
                    } else {
                        //Token expired
                        if (DialogUtils.handleApiStatus(GoogleSendInvitation.this, option)) {


                            // Status code 111 marks the Google token as expired on the user's
                            // settings flags and asks to reconnect. Any other code is shown as a
                            // toast with option.getSecond().
                            if (option.getFirst() != null && ("111").equals(option.getFirst())) {
                                // token is expired ask the user to re-connect
                                user.getSettingsFlags().setGoogleTokenExpired(true);
                                showExpiredDialog();
                            } else {
                                DialogUtils.showToast(context, option.getSecond());
                            }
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

        //adding request to the request queue
        TakenMate.getInstance().addToRequestQueue(myReq, ApiUrls.URL_GOOGLE_CONTACTS);
    }

    /**
     * Confirming reopens SocialConnectActivity for result 104, so its return goes through
     * onActivityResult again. Declining only closes the dialog.
     */
    private void showExpiredDialog() {
        // show user Google token is expired
        DialogUtils.showRetryDialog(context, getResources().getString(R.string.google_expire_msg),
                getResources().getString(R.string.expire_dialog_ok), getResources().getString(R.string.expire_dialog_dont_allow), new ConfirmListener() {
                    @Override
                    public void onConfirm(DialogInterface dialog) {
                        // open social connect screen
                        openSocialConnect("intent_request_code", 104);
                        dialog.dismiss();
                    }

                    @Override
                    public void onCancel(DialogInterface dialog) {
                        dialog.dismiss();
                    }
                }
        );
    }
}
