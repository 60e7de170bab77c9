/*
 * Shows the signed-in user's record beside one record from a list passed in the arguments, and
 * lets the user flag that compared profile as possibly dangerous. onCreateView inflates the
 * layout, shows a one-time help overlay and calls initViews, which calls bindUserRecords to read
 * the arguments and fill the views. The continue button moves to the next eligible record in the
 * list. If the danger switch is on, it instead posts a crime report through the shared request
 * queue and, on success, opens a profile search for the compared record. The arguments Bundle,
 * userRecords, comparePosition and the two record fields are shared state, and each advance
 * rewrites them.
 */
package com.talvirex.takenmate.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.talvirex.takenmate.LoginActivity;
import com.talvirex.takenmate.MainActivity;
import com.talvirex.takenmate.TakenMate;
import com.talvirex.takenmate.constants.ApiUrls;
import com.talvirex.takenmate.constants.AppConstants;
import com.talvirex.takenmate.listeners.ConfirmListener;
import com.talvirex.takenmate.menu.OptionSelectListener;
import com.talvirex.takenmate.modules.Option;
import com.talvirex.takenmate.modules.ResultHolder;
import com.talvirex.takenmate.modules.User;
import com.talvirex.takenmate.modules.UserRecord;
import com.talvirex.takenmate.profile.ProfilePagerFragment;
import com.talvirex.takenmate.utils.ApiRequest;
import com.talvirex.takenmate.utils.AppPrefs;
import com.talvirex.takenmate.utils.DialogUtils;
import com.talvirex.takenmate.utils.OverlayPrefs;
import com.talvirex.takenmate.utils.RequestBodies;
import com.talvirex.takenmate.widget.CircleImageView;
import com.talvirex.takenmate.widget.ProfileRoundedPictureView;
import com.takenmatellc.takenmate.R;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class provides <br>
 * 1) To show profile picture of current user and profile picture of Compare Profile <br>
 * 2) To show Name, Age and Location etc and Status of Compare Profile <br>
 */

public class PossiblyDangerousFragment extends ActionBarFragment implements View.OnClickListener {

    private final String TAG = PossiblyDangerousFragment.class.getName();
    CircleImageView profileImage;
    ProfileRoundedPictureView comparePicture;
    TextView profileInfoText, compareInfoText, compareStatusText;
    Button continueButton;
    SwitchCompat dangerSwitch;
    /**
     * Holds the list, current record and position being shown; it is replaced by a new Bundle each
     * time the screen advances to the next record.
     */
    Bundle arguments;
    User user;
    UserRecord currentRecord, compareRecord;
    ArrayList<UserRecord> userRecords = new ArrayList<>();
    /**
     * Index into userRecords of the record being compared; bindUserRecords overwrites it with the
     * value from the arguments.
     */
    int comparePosition = -1;
    Activity hostActivity;
    Dialog progressDialog;
    View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The view tree and the progress dialog are built before the attached check, so the return
        // value is never null even when binding is skipped.
        rootView = inflater.inflate(R.layout.fragment_possibly_dangerous, container, false);
        configureActionBarDefaults("", R.drawable.action_header_icon, true);
        hostActivity = getActivity();
        progressDialog = DialogUtils.createProgressDialog(hostActivity, "", getResources().getString(R.string.alert_please_wait), false);

        // Must be set before initViews, because bindUserRecords reads the list, record and
        // position from it.
        arguments = getArguments();
        if (hostActivity != null && isAdded()) {
            user = AppPrefs.getUser();
            initViews(rootView);
            // The flag is saved before the overlay opens, so the overlay appears at most once per
            // stored preference, even if the user closes it at once.
            if (user != null && !OverlayPrefs.getBoolean("preff_overlay_compare_dan")) {
                OverlayPrefs.saveBoolean("preff_overlay_compare_dan", true);
                showHelpLayer(hostActivity, R.drawable.overlay_dangrous_compare_sceen);
            }
        }
        return rootView;
    }

    /**
     * to show initial help layer
     *
     * @param context used to init Dialog
     * @param resId   image shown in the layer
     */
    public void showHelpLayer(final Context context, int resId) {
        // A full-screen dialog with a transparent background, so the help image sits over the
        // screen below.
        final Dialog dialog = new Dialog(context, android.R.style.Theme_NoTitleBar);
        dialog.setCanceledOnTouchOutside(true);
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        }

        dialog.setContentView(R.layout.dialog_layer);
        final RelativeLayout layout = (RelativeLayout) dialog.findViewById(R.id.layoutHelpLayer);
        ImageView imageView = (ImageView) dialog.findViewById(R.id.image_view);
        Glide.with(this).load(Integer.valueOf(resId)).placeholder(context.getResources().getDrawable(R.drawable.placeholder)).into(imageView);
        ImageView cross_imageView = (ImageView) dialog.findViewById(R.id.image_view_cross);

        //cross button closes the layer
        cross_imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        // Any touch on the layer closes it; returning false leaves the event unconsumed.
        layout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                dialog.dismiss();
                return false;
            }
        });

        dialog.show();
    }

    /**
     * @param view used to gets layout references  by using findViewById()
     */
    private void initViews(View view) {
        profileImage = (CircleImageView) view.findViewById(R.id.img_dangerous);
        //set stroke colour to profile image
        profileImage.setBorderColor(ContextCompat.getColor(hostActivity, R.color.profile_image_border_green));
        profileImage.setBorderWidth(8);
        comparePicture = (ProfileRoundedPictureView) view.findViewById(R.id.img_compare_profile);
        //set stroke colour to compare profile image
        comparePicture.setImageBorderColorAndWidth(ContextCompat.getColor(hostActivity, R.color.profile_image_border_red), 5);

        profileInfoText = (TextView) view.findViewById(R.id.txt_profile_info);
        compareInfoText = (TextView) view.findViewById(R.id.txt_compare_profile_info);
        compareStatusText = (TextView) view.findViewById(R.id.txt_compare_profile_status);

        dangerSwitch = (SwitchCompat) view.findViewById(R.id.switch_dangerous);
        continueButton = (Button) view.findViewById(R.id.btn_continue);
        continueButton.setOnClickListener(this);

        // When crime reporting is disabled for the user, the switch is locked, so continue can
        // only advance through the list.
        if (user.isCrimeReportDisabled()) {
            dangerSwitch.setEnabled(false);
        }
        // Runs before the switch listener is attached, so binding does not fire it.
        bindUserRecords();
        // Only changes the button label; onClick reads the switch state itself to choose between
        // reporting and advancing.
        dangerSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    continueButton.setText(hostActivity.getResources().getString(R.string.confirm));
                } else {
                    continueButton.setText(hostActivity.getResources().getString(R.string.action_continue));
                }

            }
        });

    }

    /**
     * binds the current record and the compared record; records that can't be compared are skipped
     */
    private void bindUserRecords() {

        // The position read here indexes the list directly; a missing key gives getInt's default
        // of 0.
        userRecords = arguments.getParcelableArrayList(AppConstants.userListKey);
        currentRecord = arguments.getParcelable(AppConstants.compareRecordKey);
        comparePosition = arguments.getInt(AppConstants.compareToPosKey);
        com.talvirex.takenmate.utils.DialogUtils.logDebug(TAG, "userRecords.size() = " + userRecords.size());
        com.talvirex.takenmate.utils.DialogUtils.logDebug(TAG, "ucomparePosition = " + comparePosition);
        compareRecord = userRecords.get(comparePosition);
        // Private profiles and minors are never shown; they are skipped the same way the
        // continue button skips.
        if (!compareRecord.isShowMeTakenmate() || compareRecord.isMinor()) {

            if (userRecords.size() > comparePosition + 1) {
                Bundle bundle = new Bundle();
                bundle.putParcelable(AppConstants.compareRecordKey, currentRecord);
                bundle.putParcelableArrayList(AppConstants.userListKey, userRecords);
                bundle.putInt(AppConstants.compareToPosKey, comparePosition + 1);
                arguments = bundle;
                // The recursive call reassigns currentRecord, compareRecord and comparePosition,
                // so the binding below this block uses the record it settled on.
                bindUserRecords();
            } else {
                ((MainActivity) hostActivity).replaceFragment(MatchesFragment.class, false, null);
            }
        }

        Glide.with(hostActivity).load(currentRecord.getProfilePic()).error(R.drawable.ic_user).into(profileImage);
        String userAge = hostActivity.getResources().getString(R.string.age) + " " + currentRecord.getAge();
        profileInfoText.setText(currentRecord.getName() + ", " + userAge + ", " + currentRecord.getLocation());

        // The value from getCountry() is passed as the picture view's profile id; the same value
        // is later sent as appFBId and passed to the profile search.
        comparePicture.setProfileId(compareRecord.getCountry());
        if (compareRecord.getBorderColor() != null) {
            // Color.parseColor throws IllegalArgumentException on a string it can't parse; the
            // catch ignores it, so the border keeps the colour set in initViews.
            try {
                comparePicture.setBorderColor(Color.parseColor(compareRecord.getBorderColor()));
            } catch (Exception e) {
            }
        }

        // For example, if R.string.age is "Age", the line reads "Ana, Age 30, Lisbon".
        String compareAge = hostActivity.getResources().getString(R.string.age) + " " + compareRecord.getAge();
        compareInfoText.setText(compareRecord.getName() + ", " + compareAge + ", " + compareRecord.getLocation());
        compareStatusText.setText(hostActivity.getResources().getString(R.string.status_label) + compareRecord.getRelationshipStatus());

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);


    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_main, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Both cases fall through to the superclass call, so the handled result is not returned
        // directly.
        switch (item.getItemId()) {
            case R.id.action_menu:
                DialogUtils.showMenu(hostActivity, this, new OptionSelectListener() {
                    @Override
                    public void onOptionSelected(int menuId, String menuTitle) {

                        // The menu choice is routed to the handler for whichever activity hosts
                        // this fragment.
                        if (hostActivity instanceof LoginActivity) {
                            DialogUtils.selectLoginItem((LoginActivity) hostActivity, menuId, menuTitle);
                        } else {
                            DialogUtils.selectMainItem((MainActivity) hostActivity, menuId, menuTitle);
                        }
                    }
                });

                break;
            case android.R.id.home:
                // Inside the login flow, back pops this fragment; otherwise the whole host
                // activity is closed.
                if (hostActivity instanceof LoginActivity) {
                    ((LoginActivity) hostActivity).popFragment();
                } else {

                    hostActivity.finish();
                }
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * call on continue button click
     * if the switch is checked, sends crime info (dangerous info) to server by calling sendCrimeRequest(),
     * otherwise moves on to the next record
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_continue) {
            com.talvirex.takenmate.utils.DialogUtils.logDebug(TAG, "btn_continue");
            // A JSONException while building the report body is only printed, and the screen stays
            // where it is.
            if (dangerSwitch.isChecked()) {
                try {
                    sendCrimeRequest(user.getUserId());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                // Same advance as in bindUserRecords, which then also skips private or minor
                // records from the new position; past the last record it opens the matches screen,
                // passing true where the skip path passes false.
                if (userRecords.size() > comparePosition + 1) {
                    Bundle bundle = new Bundle();
                    bundle.putParcelable(AppConstants.compareRecordKey, currentRecord);
                    bundle.putParcelableArrayList(AppConstants.userListKey, userRecords);
                    bundle.putInt(AppConstants.compareToPosKey, comparePosition + 1);
                    arguments = bundle;
                    bindUserRecords();
                } else {
                    ((MainActivity) hostActivity).replaceFragment(MatchesFragment.class, true, null);
                }

            }

        }
    }


    /**
     * used to send crime request for the compared profile
     * (ApiRequest Class)
     *
     * @throws JSONException
     */

    private void sendCrimeRequest(String fromAppFbId) throws JSONException {
        String url = ApiUrls.saveCrimeInfoUrl;
        // With a null id nothing is sent and no dialog is shown.
        if (fromAppFbId != null) {
            // The isShowing check keeps a retry from showing the dialog a second time.
            if (progressDialog != null && !progressDialog.isShowing()) {
                progressDialog.show();
            }
            com.talvirex.takenmate.utils.DialogUtils.logDebug("Request API", url);
            // The body is built once for the log and again for the request, both from the current
            // field values.
            com.talvirex.takenmate.utils.DialogUtils.logDebug("Request Data", buildCrimeInfo(fromAppFbId).toString());
            ApiRequest jsObjRequest = new ApiRequest(Request.Method.POST, url, buildCrimeInfo(fromAppFbId), null, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError volleyError) {

                    // The dialog is dismissed on both outcomes before any further handling.
                    if (!activity.isFinishing() && progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }

                    // getResources() throws IllegalStateException once the fragment is detached,
                    // so the retry dialog is skipped then.
                    if (!isAdded()) {
                        return;
                    }
                    DialogUtils.showRetryDialog(hostActivity, DialogUtils.getErrorMessage(volleyError),
                            getResources().getString(R.string.btn_retry), getResources().getString(R.string.btn_cancel),
                            new ConfirmListener() {
                                @Override
                                public void onConfirm(DialogInterface dialog) {
                                    //retry the request
                                    dialog.dismiss();
                                    if (user != null) {
                                        try {
                                            // A retry sends a new request for the stored user's
                                            // id, which builds the body again from whatever
                                            // records are bound at that time.
                                            sendCrimeRequest(user.getUserId());
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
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
                public void onParsed(final ResultHolder resultHolder) {

                    if (!activity.isFinishing() && progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }


                    // Called with the holder that parseResponse built from the raw JSON, which
                    // carries only the parsed status Option.
                    if (resultHolder != null) {
                        Option option = resultHolder.getOption();
                        // An enabled status counts as success and opens the profile search for the
                        // record that was flagged.
                        if (option.isEnabled()) {
                            openUserSearch(compareRecord);

                        } else {
                            // A toast with the Option's second value is shown only when
                            // handleApiStatus returns true.
                            if (DialogUtils.handleApiStatus(hostActivity, option)) {
                                DialogUtils.showToast(hostActivity, option.getSecond());
                            }
                        }


                    }

                }

                @Override
                public ResultHolder parseResponse(JSONObject response) {
                    ResultHolder resultHolder = new ResultHolder();
                    resultHolder.setOption(com.talvirex.takenmate.utils.ResponseParser.parseStatus(response));
                    return resultHolder;
                }
            }) {
                /** Passing some request headers* */
                @Override
                public Map<String, String> getHeaders() {
                    // Each attempt, including retries, sends the session headers built by
                    // RequestBodies.
                    return RequestBodies.getSessionHeaders();
                }

            };

            // The tag groups this request with others under ApiUrls.requestTag in the app-wide
            // queue.
            TakenMate.getInstance().addToRequestQueue(jsObjRequest, ApiUrls.requestTag);

        }

    }

    private void openUserSearch(UserRecord record) {

        // The target fragment reads these two keys to open a search for the given id.
        Bundle bundle = new Bundle();
        bundle.putString("intent_to_fb_id", record.getCountry());
        bundle.putBoolean("intent_search_user", true);
        ((MainActivity) hostActivity).replaceFragment(ProfilePagerFragment.class, false, bundle);

    }

    /**
     * Delivers the send info into Json format
     *
     * @param fromAppFbId
     * @return JsonObject
     * @throws JSONException
     */
    public JSONObject buildCrimeInfo(String fromAppFbId) throws JSONException {

        /**
         * crime info format JSON
         */
        JSONObject data = new JSONObject();
        // The body targets the compared record by its getCountry() value; the details in crimeInfo
        // all come from currentRecord, plus the sender id passed in.
        data.put("appFBId", compareRecord.getCountry());

        JSONObject crimeInfo = new JSONObject();
        crimeInfo.put("fromAppFBId", fromAppFbId);
        crimeInfo.put("age", currentRecord.getAge());
        // Always 1: this method is only used to send a report flagging the profile.
        crimeInfo.put("crimeFlag", 1);
        String compareAge = hostActivity.getResources().getString(R.string.age) + " " + currentRecord.getAge();
        // Example: for name "Ana", age 30, location "Lisbon" and an age label "Age", this gives
        // "Ana, Age 30, Lisbon", and displayTitle below gives "Ana, Age 30".
        crimeInfo.put("displayCrimeTitle", currentRecord.getName() + ", " + compareAge + ", " + currentRecord.getLocation());
        compareAge = hostActivity.getResources().getString(R.string.age) + " " + currentRecord.getAge();
        crimeInfo.put("displayTitle", currentRecord.getName() + ", " + compareAge);
        crimeInfo.put("fullName", currentRecord.getName());
        crimeInfo.put("location", currentRecord.getLocation());
        crimeInfo.put("pictureurl", currentRecord.getProfilePic());
        data.put("crimeInfo", crimeInfo);
        return data;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Frees the inflated views and drops the dialog and root references, so later callbacks
        // must check progressDialog for null, as the request callbacks do.
        DialogUtils.recycleView(rootView);
        progressDialog = null;
        rootView = null;
        System.gc();
        Runtime.getRuntime().gc();
    }
}
