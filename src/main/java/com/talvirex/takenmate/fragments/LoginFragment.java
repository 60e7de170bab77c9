/*
 * Runs the app's login screen. Signed out, it shows buttons for Facebook, mobile and email login;
 * signed in, it shows a greeting, a search box and invite and share actions. The Facebook path is
 * a chain of callbacks: the SDK login result leads to a Graph "me" request, then a Firebase
 * credential sign-in, then fetchUserData posting the profile, then onLoginReady, which syncs
 * contacts, fetches reference data once and routes onward. The `user` field is reloaded from
 * AppPrefs at several points and read by most methods, and the same `progressDialog` is shown and
 * dismissed by every request. initViews must run before onStart, because checkLoginState changes
 * the views it binds. The callback manager must exist before onActivityResult forwards results to
 * it.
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
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.talvirex.takenmate.PhoneContactSyncService;
import com.talvirex.takenmate.LoginActivity;
import com.talvirex.takenmate.MainActivity;
import com.talvirex.takenmate.SocialConnectActivity;
import com.talvirex.takenmate.TakenMate;
import com.talvirex.takenmate.adapters.DialogItemAdapter;
import com.talvirex.takenmate.menu.OptionSelectListener;
import com.talvirex.takenmate.constants.ApiUrls;
import com.talvirex.takenmate.constants.AppConstants;
import com.talvirex.takenmate.contacts.InviteContactFragment;
import com.talvirex.takenmate.contacts.InviteSingleFragment;
import com.talvirex.takenmate.listeners.ConfirmListener;
import com.talvirex.takenmate.listeners.ResponseParser;
import com.talvirex.takenmate.modules.User;
import com.talvirex.takenmate.modules.UserGroups;
import com.talvirex.takenmate.modules.UserRecord;
import com.talvirex.takenmate.modules.ResultHolder;
import com.talvirex.takenmate.modules.Option;
import com.talvirex.takenmate.modules.UserSettings;
import com.talvirex.takenmate.profile.ProfilePagerFragment;
import com.talvirex.takenmate.utils.ApiRequest;
import com.talvirex.takenmate.utils.AppPrefs;
import com.talvirex.takenmate.utils.AppUtils;
import com.talvirex.takenmate.utils.DialogUtils;
import com.talvirex.takenmate.utils.NetworkPrefs;
import com.talvirex.takenmate.utils.OverlayPrefs;
import com.talvirex.takenmate.utils.RequestBodies;
import com.talvirex.takenmate.widget.ProfileRoundedPictureView;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FacebookAuthProvider;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.messaging.FirebaseMessaging;
import com.takenmatellc.takenmate.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A single onClick serves every clickable view that initViews registers and switches on the view
 * id, so any new button needs a case there.
 */
public class LoginFragment extends ActionBarFragment implements View.OnClickListener{

    /**
     * Tag used only by the Firebase auth-state log lines.
     */
    final String tag = LoginFragment.class.getName();

    LinearLayout btnContainer;
    Button btnFacebook;
    Button btnMobileLogin;
    Button btnEmailLogin;
    Button btnPromoter;
    /**
     * Taken from getActivity() in onCreate. Navigation calls cast it to LoginActivity, so those
     * screens assume this fragment is hosted by that activity.
     */
    Activity hostActivity;
    /**
     * One progress dialog shared by all network calls. initViews creates it and onDestroyView sets
     * it to null, so every show and dismiss checks for null first.
     */
    Dialog progressDialog;
    /**
     * Set only when the Facebook SDK reports success. It makes the later server-success handlers
     * send the Facebook login tracking events.
     */
    boolean fromFacebook = false;
    /**
     * Holds whichever invite or share popup was opened last. onResume dismisses it, and the
     * popup's own cancel row dismisses it through this field.
     */
    PopupWindow popupWindow = null;
    TextView txtViewJoinNow;
    TextView textViewJoin, textViewShareProfile;
    ProfileRoundedPictureView imageProfileView;
    View dummyView, dummyViewProfile;
    LinearLayout linearInvite;
    LinearLayout linearJoin, linearVouch, linearDownload;
    LinearLayout linLayVouchHint;
    /**
     * Profile id to open once the user is signed in. It is taken from the arguments or from the
     * "intent_profile_id" pref, and emptied after launch.
     */
    String shareProfileId = "";
    /**
     * The OTP, country code and phone come from the arguments together. handleShareProfile
     * forwards them to OtpVerifyFragment and then empties otp.
     */
    String otp = "";
    String countryCode = "";
    String phone = "";
    /**
     * True when onCreateView already acted, either by resuming a stored Facebook login or by
     * running the tutorial login. It stops share-profile handling here and in onResume. onPause
     * sets it back to false, so a later resume may handle pending links.
     */
    boolean handled = false;

    private FirebaseAuth.AuthStateListener authStateListener;
    private FirebaseAuth firebaseAuth;
    EditText editTextEmail;
    EditText editTextName;

    AutoCompleteTextView autoCompleteCities;

    Dialog helpLayerDialog = null;
    Bundle arguments;
    Dialog alternateDialog = null;
    User user;
    RelativeLayout contentMain;
    View scrollView;
    View rootView;
    CallbackManager callbackManager;
    final int timeoutMs = 5000;

    boolean pendingRequest = false;
    boolean requestFinished = false;

    /**
     * Holds a search result only while onParsed runs. It is reset to null after navigating for an
     * enabled status and is left set otherwise.
     */
    ResultHolder searchResult = null;
    /**
     * Records which overlay image the help dialog last showed, so updateVouchHint closes the
     * dialog only when it shows the home overlay.
     */
    int helpLayerImageRes = 0;
    /**
     * Set by openSponsorProfile. routeToNextScreen treats it like an onboarded user, so
     * verification routing is skipped after a sponsor profile was opened.
     */
    boolean sponsorHandled = false;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Cached here because onCreateView checks it before doing any view setup.
        hostActivity = getActivity();

    }
    /**
     * True from the end of onCreateView until onDestroyView. onResume navigates only while it is
     * set.
     */
    protected boolean viewCreated = false;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.login_fragment, container, false);
        // Starts with the action bar's third flag false. checkLoginState and showUserInfo call it
        // again with true once a signed-in user is shown, and resetToLoggedOut sets it back to
        // false.
        configureActionBarFlat("", R.drawable.login_action_header_icon, false, false, true);
        AppUtils.clearImageCacheIfStale();
        // Loaded before the arguments are read, because the stored-login branch below needs it.
        user = AppPrefs.getUser();
        if(getArguments()!=null){
            arguments = getArguments();
            if(arguments.containsKey("intent_share_profile_id"))
                shareProfileId = arguments.getString("intent_share_profile_id");
            // The country code and phone are read only when "intent_otp" is present, so they keep
            // their empty defaults otherwise.
            if(arguments.containsKey("intent_otp")){
                otp = arguments.getString("intent_otp");
                countryCode = arguments.getString("intent_country_code");
                phone = arguments.getString("intent_phone");
            }
        }

        // Setup runs only when the fragment is attached. initViews also creates the progress
        // dialog that the branches below show.
        if(hostActivity != null && isAdded()){

            // Stores the platform's ANDROID_ID under "preff_device_id" each time the view is
            // created.
            AppPrefs.saveString("preff_device_id", Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID));
            initFirebaseAuth();
            initCallbackManager();
            initViews(rootView);
        }

        if(getArguments()!=null){
            // One-shot flag: it is cleared in the arguments before opening mobile login, so
            // recreating the view with the same arguments does not open that screen again.
            if(getArguments().containsKey("login_tutorial_phone") && getArguments().getBoolean("login_tutorial_phone")){
                getArguments().putBoolean("login_tutorial_phone", false);
                openMobileLogin();
            }
        }


        // While "shared_get_fb_data" is true, a login left unfinished is resumed. A verified user
        // with a Facebook token refetches the Graph profile, an online user with an auth token
        // goes straight to loginWithServer, and an offline one is re-verified by legit id. Each
        // server success clears this pref.
        if(AppPrefs.getBoolean("shared_get_fb_data")){
            if(user.isVerified() && (AccessToken.getCurrentAccessToken()!=null)){
                if(progressDialog!=null && !progressDialog.isShowing())
                    progressDialog.show();
                fetchFacebookProfile();
            }else if(user!=null && user.getAuthToken()!=null && user.isOnline()){
                loginWithServer(user.getUserId());
            }else if(user!=null && user.getAuthToken()!=null && !user.isOnline()){
                verifyFacebookUser(user.getLegitId());
            }
            // Set even when none of the three branches matched, so the share-profile check below
            // is still skipped.
            handled = true;
        }

        if(getArguments()!=null){
            // Tutorial launch: onLoginReady starts contact sync, loads reference data and routes
            // without any login request.
            if(getArguments().containsKey("login_tutorial") && getArguments().getBoolean("login_tutorial")){
                onLoginReady();
                handled = true;
            }
        }


        // Share links and OTP handling run only when neither of the blocks above acted. Otherwise
        // the last verified login type may reopen its login screen.
        if(!handled){
            handleShareProfile();
            DialogUtils.logDebug("LoginFragment", "oncreate gotoShareProfile");
        }else{
            if(NetworkPrefs.getBoolean("is_legit_id_verified"))
                autoOpenVerifiedLogin();
        }
        viewCreated = true;
        return rootView;
    }

    /**
     * Binds the views and creates the progress dialog. The scroll content, the promoter button and
     * the invite row start hidden until checkLoginState or showUserInfo decides what to show.
     */
    private void initViews(View view){
        progressDialog = DialogUtils.createProgressDialog(hostActivity, "", hostActivity.getResources().getString(R.string.alert_please_wait), false);
        btnContainer = view.findViewById(R.id.btnContainer);
        textViewJoin = view.findViewById(R.id.textViewJoin);
        textViewShareProfile = view.findViewById(R.id.textViewShareProfile);
        scrollView =  view.findViewById(R.id.scrollView);
        scrollView.setVisibility(View.GONE);
        contentMain = view.findViewById(R.id.content_main2);
        btnFacebook = view.findViewById(R.id.btn_facebook);
        btnFacebook.setOnClickListener(this);
        btnMobileLogin = view.findViewById(R.id.btnMobileLogin);
        btnMobileLogin.setOnClickListener(this);
        btnEmailLogin = view.findViewById(R.id.btnEmailLogin);
        btnEmailLogin.setOnClickListener(this);
        btnPromoter = view.findViewById(R.id.btn_promoter);
        btnPromoter.setOnClickListener(this);
        btnPromoter.setVisibility(View.GONE);
        dummyView = view.findViewById(R.id.dummy_view);
        dummyViewProfile = view.findViewById(R.id.dummy_view_profile);
        linearInvite = view.findViewById(R.id.linearInvite);
        linearInvite.setVisibility(View.GONE);
        linearJoin = view.findViewById(R.id.linearJoin);
        linearVouch = view.findViewById(R.id.linearVouch);
        linearDownload = view.findViewById(R.id.linearDownload);
        linearJoin.setOnClickListener(this);
        linearVouch.setOnClickListener(this);
        linearDownload.setOnClickListener(this);
        linLayVouchHint = view.findViewById(R.id.linLayVouchHint);
        txtViewJoinNow = view.findViewById(R.id.txtViewJoinNow);
        txtViewJoinNow.setOnClickListener(this);
        editTextEmail = view.findViewById(R.id.editTextEmail);
        editTextName = view.findViewById(R.id.editTextName);
        editTextName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        autoCompleteCities = view.findViewById(R.id.autoCompleteTextViewCities);

        imageProfileView = view.findViewById(R.id.imageProfileView);
        imageProfileView.setOnClickListener(this);


        // The email field's search action records a tracking event before searching. The two
        // fields below search without it. All three go through searchProfile, which checks only
        // the email field.
        editTextEmail.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    DialogUtils.trackEvent(hostActivity.getResources().getString(R.string.click_search));
                    searchProfile();
                    return true;
                }
                return false;
            }
        });

        autoCompleteCities.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    searchProfile();
                    return true;
                }
                return false;
            }
        });

        editTextName.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    searchProfile();
                    return true;
                }
                return false;
            }
        });
    }



    @Override
    public void onResume() {
        super.onResume();
        if(popupWindow!=null)
            popupWindow.dismiss();
        clearInputs();
        if(viewCreated){

            // autoNavigateEnabled is false from the start of a Facebook login until a server login
            // succeeds. Returning from the Facebook activity therefore does not launch a share
            // profile in the middle of login. This check uses the user field as it stood before
            // the reload below.
            if(!handled && user!=null && user.getAuthToken()!=null && autoNavigateEnabled){
                DialogUtils.logDebug("LoginFragment", "onResume gotoShareProfile");
                handleShareProfile();
            }
        }

        // Reloaded so the verified-login check and updateVouchHint see any user saved while the
        // screen was away.
        user = AppPrefs.getUser();
        if(viewCreated){
            if(user!=null && user.getAuthToken()!=null){

                if(NetworkPrefs.getBoolean("is_legit_id_verified"))
                    autoOpenVerifiedLogin();
            }
        }

        updateVouchHint();
        // These three lines only log the contacts permission state and change nothing.
        DialogUtils.logDebug("Contact", "checkPermission1 = "+!DialogUtils.isPermissionDenied(activity, Manifest.permission.READ_CONTACTS));
        DialogUtils.logDebug("Contact", "checkPermission2 = "+(ContextCompat.checkSelfPermission(hostActivity,
                Manifest.permission.READ_CONTACTS)!= PackageManager.PERMISSION_GRANTED));
        DialogUtils.logDebug("Contact", "checkPermission3 shouldShowRequestPermissionRationale = "+ActivityCompat.shouldShowRequestPermissionRationale(hostActivity, Manifest.permission.READ_CONTACTS));

    }

    @Override
    public void onPause() {
        super.onPause();
        // Clears the flag so the next onResume may handle pending share links.
        handled=false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Sets the progress dialog to null along with the root view. Later dismissProgress and
     * showProgress calls then do nothing, because both check for null.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        viewCreated = false;
        linLayVouchHint.setVisibility(View.GONE);
        DialogUtils.recycleView(rootView);
        progressDialog = null;
        rootView = null;
        System.gc();
        Runtime.getRuntime().gc();
    }

    /**
     * Null checks cover a call before initViews has bound the fields.
     */
    private void clearInputs(){
        if(editTextName!=null)
            editTextName.setText("");
        if(editTextEmail!=null)
            editTextEmail.setText("");
        if(autoCompleteCities!=null)
            autoCompleteCities.setText("");
    }

    /**
     * The listener only logs sign-in and sign-out. onStart attaches it and onStop removes it.
     */
    private void initFirebaseAuth() {
        firebaseAuth = FirebaseAuth.getInstance();
        authStateListener = new FirebaseAuth.AuthStateListener() {
            @Override
            public void onAuthStateChanged(FirebaseAuth firebaseAuth) {
                FirebaseUser user = firebaseAuth.getCurrentUser();
                if (user != null) {

                    Log.d(tag, "onAuthStateChanged:signed_in:" + user.getUid());
                } else {
                    // User is signed out
                    Log.d(tag, "onAuthStateChanged:signed_out");
                }
            }
        };
    }

    /**
     * Cleared when a Facebook login starts and set again when loginWithServer or fetchUserData
     * succeeds. onResume reads it before launching a share profile.
     */
    boolean autoNavigateEnabled = true;
    /**
     * Permissions come from the comma-separated "scope" network pref; for example
     * "email,public_profile" becomes the list [email, public_profile]. A null or empty pref falls
     * back to the eight listed defaults. The callback is registered after login starts, but
     * results arrive later through onActivityResult and callbackManager, so it is in place by
     * then.
     */
    private void loginWithFacebook(){
        autoNavigateEnabled = false;
        String facebookPermission = NetworkPrefs.getString("scope");
        if(facebookPermission!=null && facebookPermission.length()>0) {
            LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList(facebookPermission.split(",")));
        } else {
            LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList("email", "public_profile",
                    "user_birthday", "user_friends", "user_hometown", "user_likes", "user_location", "user_photos"));
        }
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(final LoginResult loginResult) {

                // On success the buttons stay hidden and the progress dialog covers the Graph
                // request that continues the chain.
                btnContainer.setVisibility(View.GONE);
                updateVouchHint();
                fromFacebook = true;
                if(progressDialog!=null && !progressDialog.isShowing())
                    progressDialog.show();
                fetchFacebookProfile();
            }

            @Override
            public void onCancel() {

                // Cancel and error show the login buttons again, because onClick hid them before
                // starting the login.
                btnContainer.setVisibility(View.VISIBLE);
                updateVouchHint();
                DialogUtils.logInfo("FacebookManager", "onCancel");
                DialogUtils.logInfo("dd", "facebook login canceled");
            }

            @Override
            public void onError(FacebookException e) {
                btnContainer.setVisibility(View.VISIBLE);
                updateVouchHint();
                DialogUtils.logInfo("FacebookManager", "onCancel");
                DialogUtils.logInfo("dd", "facebook login failed error" + e.getMessage());
                DialogUtils.showToast(hostActivity, e.getMessage());
            }
        });
    }



    /**
     * Builds a Graph "me" request with the current token. The callback parses the response into
     * the user field and, while a token is still present, stores it on the user and moves on to
     * Firebase sign-in. Any parse exception hides progress and resets to the signed-out view,
     * which also logs out of the Facebook SDK.
     */
    public void fetchFacebookProfile(){
        GraphRequest request = GraphRequest.newMeRequest(AccessToken.getCurrentAccessToken(), new GraphRequest.GraphJSONObjectCallback() {
            @Override
            public void onCompleted(JSONObject object, GraphResponse response) {

                try {
                    user = com.talvirex.takenmate.utils.UserParser.parseUser(response.getJSONObject());
                    if(AccessToken.getCurrentAccessToken()!=null) {
                        user.setFbToken(AccessToken.getCurrentAccessToken().getToken());
                        authenticateFirebase(AccessToken.getCurrentAccessToken());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    dismissProgress();
                    resetToLoggedOut();
                }catch (Exception e) {
                    e.printStackTrace();
                    dismissProgress();
                    resetToLoggedOut();
                }
            }
        });
        Bundle parameters = new Bundle();
        // The photo limit inside the field expression comes from AppConstants.contactSyncInterval.
        // If that constant were 5, the fragment would read "photos.limit(5){images}".
        parameters.putString("fields","likes,albums{photos.limit("+ AppConstants.contactSyncInterval+"){images},name},name,id,birthday,location,about,hometown,email,education,first_name,last_name,gender,relationship_status");
        request.setParameters(parameters);
        request.executeAsync();
    }

    /**
     * Any help overlay already open is closed first, so only one shows at a time. The dialog is
     * full-screen with a transparent window and loads the image resource through Glide with a
     * placeholder.
     */
    public void showHelpLayer(Context context, int layerResId) {
        helpLayerImageRes = layerResId;
        if (helpLayerDialog != null && helpLayerDialog.isShowing())
            helpLayerDialog.dismiss();
        helpLayerDialog = new Dialog(context, android.R.style.Theme_NoTitleBar);
        helpLayerDialog.setCanceledOnTouchOutside(true);
        if(helpLayerDialog.getWindow()!=null) {
            helpLayerDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        helpLayerDialog.setContentView(R.layout.dialog_layer);
        RelativeLayout layoutHelpLayer = helpLayerDialog.findViewById(R.id.layoutHelpLayer);
        final ImageView imageViewLayer = helpLayerDialog.findViewById(R.id.image_view);
        Glide.with(this).load(Integer.valueOf(layerResId)).placeholder(context.getResources().getDrawable(R.drawable.placeholder)).into(imageViewLayer);
        ImageView imageViewCross = helpLayerDialog.findViewById(R.id.image_view_cross);
        imageViewCross.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                helpLayerDialog.dismiss();
            }
        });

        // Any touch on the layout closes the overlay. Returning false leaves the event unconsumed.
        layoutHelpLayer.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                helpLayerDialog.dismiss();
                return false;
            }
        });
        helpLayerDialog.show();
    }





    /**
     * Switches to the signed-in layout. Every caller checks that user is non-null first, because
     * the greeting and profile id read it directly. The home overlay shows once;
     * "preff_overlay_home" is set before showing it, and updateVouchHint may clear it again.
     */
    private void showUserInfo() {
        scrollView.setVisibility(View.VISIBLE);
        DialogUtils.logInfo("FacebookManager", "setUserInfo");
        if(user!=null && !OverlayPrefs.getBoolean("preff_overlay_home")) {
            OverlayPrefs.saveBoolean("preff_overlay_home", true);
            showHelpLayer(hostActivity, R.drawable.overlay_home_sceen);
        }
        btnContainer.setVisibility(View.GONE);
        linearInvite.setVisibility(View.VISIBLE);
        txtViewJoinNow.setVisibility(View.VISIBLE);
        imageProfileView.setVisibility(View.VISIBLE);

        // The greeting is the "hi" string, a space, the first name and "!".
        txtViewJoinNow.setText(hostActivity.getResources().getString(R.string.hi)+" "+user.getFirstName()+"!");

        // A profile picture id is set only when the user id is non-empty.
        if(user.getUserId().length()>0) {
            imageProfileView.setProfileId(user.getUserId());
        }
        configureActionBarFlat("", R.drawable.login_action_header_icon, true, false, true);

        updateVouchHint();
        updateCountryIcon();
    }

    /**
     * Chooses the search field's icons from the stored dial code. The search icon is always on the
     * left, and a flag goes on the right only for the India, US and Nigeria codes. A missing,
     * blank or other code gives the search icon alone.
     */
    private void updateCountryIcon(){
        String code = AppPrefs.getString("preff_country_code");

        if(code==null || TextUtils.isEmpty(code.trim())){
            editTextEmail.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_login_search, 0, 0, 0);
        }else{
            if(AppConstants.indiaDialCode.equals(code)){
                editTextEmail.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_login_search, 0, R.drawable.ic_country_india, 0);
            }else if(AppConstants.usDialCode.equals(code)){
                editTextEmail.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_login_search, 0, R.drawable.ic_country_usa, 0);
            }else if(AppConstants.nigeriaDialCode.equals(code)){
                editTextEmail.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_login_search, 0, R.drawable.ic_country_nigeria, 0);
            }else{
                editTextEmail.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_login_search, 0, 0, 0);
            }
        }


            // Padding of 12 pixels between the icons and the text, applied in every case.
            editTextEmail.setCompoundDrawablePadding(12);

    }
    /**
     * The hint shows only when the login buttons are not visible, the invite row is not gone, a
     * user exists and the vouch hint was never dismissed. Clicking the vouch row sets that pref
     * for good.
     */
    private void updateVouchHint(){
        if(btnContainer.getVisibility()!=View.VISIBLE && linearInvite.getVisibility()!=View.GONE && user!=null && !OverlayPrefs.getBoolean("preff_homepage_vouch_hint")){
            linLayVouchHint.setVisibility(View.VISIBLE);
        }else{
            linLayVouchHint.setVisibility(View.GONE);
            // When the hint is hidden while the home overlay is open, the overlay is closed and
            // its shown-once pref is cleared, so showUserInfo can show it again later.
            if(helpLayerDialog!=null && helpLayerDialog.isShowing() && helpLayerImageRes == R.drawable.overlay_home_sceen){
                helpLayerDialog.dismiss();
                OverlayPrefs.saveBoolean("preff_overlay_home", false);
            }

        }
    }

    /**
     * A pending OTP or missing phone leads to mobile verification, and an unverified email leads
     * to email confirmation. In each case a pending share id takes priority and opens the shared
     * profile instead. A fully verified user is routed only when a share id is pending.
     */
    private void routeUser(){
        if(user.isOtpVerificationPending()||user.isPhoneMissing()){
            Bundle bundle = new Bundle();
            if(shareProfileId.length()>0){
                handleShareProfile();
            }else{
                DialogUtils.launchMain((LoginActivity)hostActivity, MobileVerifyFragment.class.getName(), bundle);
            }

        }else if (user.isEmailUnverified()){
            Bundle bundle = new Bundle();
            if(shareProfileId.length()>0){
                handleShareProfile();
            }else{
                DialogUtils.launchMain((LoginActivity)hostActivity, EmailConfirmFragment.class.getName(), bundle);
            }

        }else{
            if(shareProfileId.length()>0){
                DialogUtils.logDebug("LoginFragment", "verifyOTP gotoShareProfile");
                handleShareProfile();
            }
        }
    }

    /**
     * checkLoginState reloads the user and rebuilds the layout, so the two checks below read the
     * fresh user.
     */
    @Override
    public void onStart() {
        super.onStart();
        firebaseAuth.addAuthStateListener(authStateListener);
        checkLoginState();

        // An offline user with an auth token who is not verified is sent to SocialConnectActivity,
        // and this host is finished.
        if(user!=null && user.getAuthToken()!=null && !user.isOnline() && !user.isVerified()){
            Intent intent = new Intent(hostActivity, SocialConnectActivity.class);
            hostActivity.startActivity(intent);
            hostActivity.finish();
        }
        // A sponsor id left in prefs opens for an online user or for one without an auth token.
        if(user!=null && (user.isOnline() || user.getAuthToken()==null) && AppPrefs.getString("intent_sponsor_profile_id").length()>0){
            openSponsorProfile();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (authStateListener != null) {
            firebaseAuth.removeAuthStateListener(authStateListener);
        }
    }

    private void initCallbackManager(){
        callbackManager = CallbackManager.Factory.create();
    }


    /**
     * Reloads the user and picks one of three states: verified with a Facebook token, online with
     * an auth token, or signed out.
     */
    private void checkLoginState(){
        user = AppPrefs.getUser();
        if (user.isVerified() && AccessToken.getCurrentAccessToken() != null) {
            configureActionBarFlat("", R.drawable.login_action_header_icon, true, false, true);
            // This local shadows the field with a fresh prefs read. A missing or empty user id
            // means the server profile never arrived, so the Graph profile is fetched again.
            User user = AppPrefs.getUser();
            if(user==null || user.getUserId()==null || user.getUserId().length()==0){
                DialogUtils.logInfo("Login AccessToken","AccessToken.getCurrentAccessToken() "+AccessToken.getCurrentAccessToken());

                fetchFacebookProfile();

            }else{
                if(this.user!=null){

                    showUserInfo();
                }else{
                    fetchFacebookProfile();
                }
            }
            // User is already logged-in.

        }else if(user!=null && user.getAuthToken()!=null && user.isOnline()){
            configureActionBarFlat("", R.drawable.login_action_header_icon, true, false, true);
            showUserInfo();
        }
        else {
            // The signed-out state makes the content visible with only the login buttons.
            DialogUtils.logInfo("Login AccessToken","AccessToken.getCurrentAccessToken() null");
            configureActionBarFlat("", R.drawable.login_action_header_icon, false, false, true);
            scrollView.setVisibility(View.VISIBLE);
            imageProfileView.setVisibility(View.GONE);
            txtViewJoinNow.setVisibility(View.GONE);
            linearInvite.setVisibility(View.GONE);
            btnContainer.setVisibility(View.VISIBLE);
            updateVouchHint();


            // The login overlay shows once, and only on a tutorial launch, using its own
            // shown-once pref.
            if(getArguments()!=null && getArguments().containsKey("login_tutorial") && !OverlayPrefs.getBoolean("preff_overlay_login")){
                OverlayPrefs.saveBoolean("preff_overlay_login", true);
                showHelpLayer(hostActivity, R.drawable.overlay_login_home_sceen);
            }
        }
    }

    /**
     * The query text is the search field, a space and the name field; for example "5551234" and
     * "Ann" give "5551234 Ann". It is posted with the given user id, which is "" for a guest.
     */
    private void searchUser(String user_id){

        String byNumber = editTextEmail.getText().toString()+" "+editTextName.getText().toString();

        showProgress();
        try{
            DialogUtils.logDebug("Request API", "requestSearchUserData ="+ ApiUrls.searchUserUrl);
            DialogUtils.logDebug("Request Data", "requestSearchUserData ="+RequestBodies.buildSearchBody(user_id, byNumber).toString());

            ApiRequest jsonObjectRequest = new ApiRequest(Request.Method.POST, ApiUrls.searchUserUrl,RequestBodies.buildSearchBody(user_id, byNumber), null, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    requestFinished = true;
                    dismissProgress();

                    if(hostActivity!=null)
                        DialogUtils.showRetryDialog(hostActivity
                                ,DialogUtils.getErrorMessage(error)
                                ,hostActivity.getResources().getString(R.string.btn_retry)
                                ,hostActivity.getResources().getString(R.string.btn_cancel)
                                ,new ConfirmListener() {
                                    @Override
                                    public void onConfirm(DialogInterface dialog) {
                                        dialog.dismiss();
                                        if(user!=null && user.getUserId()!=null)
                                            searchUser(user.getUserId());
                                        else
                                            searchUser("");
                                    }

                                    @Override
                                    public void onCancel(DialogInterface dialogInterface) {
                                        dialogInterface.dismiss();
                                    }
                                }).show();
                }
            }, new ResponseParser() {
                @Override
                public ResultHolder parseResponse(JSONObject jsonObj) throws JSONException {
                    DialogUtils.logDebug("Request API", "getRawDataForSearch jsonObj ="+jsonObj.toString());
                    ResultHolder result = new ResultHolder();
                    Option option = com.talvirex.takenmate.utils.ResponseParser.parseStatus(jsonObj);
                    result.setOption(option);
                    if(option.isEnabled()){
                        List<UserRecord> dangerousRecords = com.talvirex.takenmate.utils.ResponseParser.parseUserList(jsonObj);
                        List<UserRecord> criminalRecords = com.talvirex.takenmate.utils.ResponseParser.parseCrimeList(jsonObj);
                        List<UserRecord> contactRecords = com.talvirex.takenmate.utils.ResponseParser.parseSoftProfiles(jsonObj);
                        List<UserRecord> sponsorRecords = com.talvirex.takenmate.utils.ResponseParser.parseSponsors(jsonObj);
                        UserGroups searchResultLists = new UserGroups();
                        searchResultLists.setMembers(dangerousRecords);
                        searchResultLists.setModerators(criminalRecords);
                        searchResultLists.setGuests(contactRecords);
                        searchResultLists.setBanned(sponsorRecords);

                        // The phone lookup settings are parsed only when the user, crime and
                        // soft-profile lists are all empty. The sponsor list is not part of this
                        // test.
                        if(dangerousRecords.size() == 0 && criminalRecords.size()==0 && contactRecords.size()==0){
                            searchResultLists.setSettings(com.talvirex.takenmate.utils.ResponseParser.parseTwilioLookup(jsonObj));
                        }

                        result.setPayload(searchResultLists);
                    }

                    return result;
                }

                @Override
                public void onParsed(ResultHolder result) {

                    if(result==null){
                        DialogUtils.logError(getClass().getName(), "got Null argument in getResultOnUI Method");
                    }else{

                        searchResult = result;
                        Option option = result.getOption();
                        // An enabled status goes to openNextScreen. A disabled one is shown only
                        // when handleApiStatus returns true: a status whose first field is "341"
                        // gets an OK dialog, and any other gets a toast.
                        if(option.isEnabled()){

                            UserGroups searchResultLists = (UserGroups)result.getPayload();
                            openNextScreen(searchResultLists);

                            searchResult = null;
                        }
                        if(!option.isEnabled()){

                            if(DialogUtils.handleApiStatus(hostActivity, option)) {

                                String title = option.getFirst();
                                if ("341".equals(title)) {
                                    DialogUtils.showOkDialog(hostActivity, option.getSecond());
                                } else {

                                    DialogUtils.showToast(hostActivity, option.getSecond());
                                }
                            }
                        }

                    }
                    // Progress is dismissed here for both outcomes. The null-result path also
                    // reaches these lines.
                    requestFinished = true;
                    dismissProgress();


                }
            }) {
                @Override
                public Map<String, String> getHeaders() {

                    // Session headers are sent when the user has an auth token; static headers are
                    // sent otherwise.
                    if(user!=null && user.getAuthToken()!=null)
                        return RequestBodies.getSessionHeaders();
                    else
                        return RequestBodies.getStaticHeaders();
                }
            };

            // The request is queued with its URL as the tag.
            TakenMate.getInstance().addToRequestQueue(jsonObjectRequest, ApiUrls.searchUserUrl);

        }catch(JSONException e){

        }
    }


    /**
     * Fetches the stored user's account by id with session headers. On failure the retry button
     * calls this again with the same id.
     */
    private void loginWithServer(String user_id){

        if(progressDialog!=null && !progressDialog.isShowing())
            progressDialog.show();

        try{
            DialogUtils.logDebug("Request API", ApiUrls.fetchUserUrl);
            DialogUtils.logDebug("Request Data", RequestBodies.buildAppFbIdBody(user_id).toString());

            ApiRequest jsonObjectRequest = new ApiRequest(Request.Method.POST, ApiUrls.fetchUserUrl,RequestBodies.buildAppFbIdBody(user_id), null, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {

                    if(progressDialog!=null && progressDialog.isShowing())
                        progressDialog.dismiss();
                    DialogUtils.showRetryDialog(hostActivity
                            ,DialogUtils.getErrorMessage(error)
                            ,hostActivity.getResources().getString(R.string.btn_retry)
                            ,hostActivity.getResources().getString(R.string.btn_cancel)
                            ,new ConfirmListener() {
                                @Override
                                public void onConfirm(DialogInterface dialog) {
                                    dialog.dismiss();
                                    if(user_id!=null)
                                        loginWithServer(user_id);
                                }

                                @Override
                                public void onCancel(DialogInterface dialogInterface) {
                                    dialogInterface.dismiss();
                                }
                            }).show();
                }
            }, new ResponseParser() {
                @Override
                public ResultHolder parseResponse(JSONObject jsonObj) throws JSONException {

                    ResultHolder result = new ResultHolder();
                    Option option = com.talvirex.takenmate.utils.ResponseParser.parseStatus(jsonObj);
                    result.setOption(option);
                    if(option.isEnabled()){
                        // On success the pending-login pref is cleared. The current user is saved
                        // first, then the server's copy replaces it when that copy has an id. The
                        // push topic named by the user id is subscribed only when
                        // AppUtils.isUrlSafe accepts the id, and the field is reloaded from prefs.
                        AppPrefs.saveBoolean("shared_get_fb_data", false);
                        User user2 = com.talvirex.takenmate.utils.ResponseParser.parseUser(jsonObj, true);

                        if(user!=null)
                            AppPrefs.saveUser(user);

                        if(user2!=null && user2.getUserId()!=null){
                            AppPrefs.saveUser(user2);
                            if(user2.getUserId()!=null && AppUtils.isUrlSafe(user2.getUserId()))
                                FirebaseMessaging.getInstance().subscribeToTopic(user2.getUserId());
                            user = AppPrefs.getUser();
                        }

                    }
                    // The payload is the user field whatever the status, and may be null.
                    result.setPayload(user);

                    return result;
                }

                @Override
                public void onParsed(ResultHolder result) {

                    // Both the fragment's dialog and DialogUtils' own progress are dismissed. A
                    // null result resets to the signed-out view.
                    dismissProgress();
                    DialogUtils.hideProgress();
                    if(result==null){
                        resetToLoggedOut();
                        DialogUtils.logError(getClass().getName(), "got Null argument in getResultOnUI Method");
                    }else{

                        Option option = result.getOption();
                        if(option.isEnabled()){
                            if(fromFacebook) {
                                DialogUtils.trackFbLogin(hostActivity);
                                DialogUtils.trackEvent(hostActivity.getResources().getString(R.string.click_login_facebook));
                            }
                            // Server success re-enables automatic navigation. With a user present
                            // it shows the greeting, starts onLoginReady and tells a LoginActivity
                            // host the user id.
                            autoNavigateEnabled = true;
                            if(user!=null){
                                showUserInfo();
                                onLoginReady();
                                if(hostActivity instanceof LoginActivity && user!=null && user.getAuthToken()!=null && user.getUserId()!=null)
                                    ((LoginActivity)hostActivity).onUserLoggedIn(user.getUserId());
                            }

                        }else{

                            // A refused status resets to the signed-out view and shows the server
                            // message only when handleApiStatus returns true.
                            if(DialogUtils.handleApiStatus(hostActivity, option)) {

                                resetToLoggedOut();
                                DialogUtils.showToast(hostActivity, option.getSecond());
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

            TakenMate.getInstance().addToRequestQueue(jsonObjectRequest, ApiUrls.fetchUserUrl);

        }catch(JSONException e){

        }

    }

    /**
     * Re-verifies the account by its legit id. Unlike the other two account calls, the parser does
     * not save the server's user; it only reloads the field from prefs when the response carries
     * an id.
     */
    private void verifyFacebookUser(String user_id){

        if(progressDialog!=null && !progressDialog.isShowing())
            progressDialog.show();

        try{
            DialogUtils.logDebug("Request API", ApiUrls.reverifyUserUrl);
            DialogUtils.logDebug("Request Data", RequestBodies.buildLegitIdBody(user_id).toString());

            ApiRequest jsonObjectRequest = new ApiRequest(Request.Method.POST, ApiUrls.reverifyUserUrl,RequestBodies.buildLegitIdBody(user_id), null, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {

                    if(progressDialog!=null && progressDialog.isShowing())
                        progressDialog.dismiss();
                    DialogUtils.showRetryDialog(hostActivity
                            ,DialogUtils.getErrorMessage(error)
                            ,hostActivity.getResources().getString(R.string.btn_retry)
                            ,hostActivity.getResources().getString(R.string.btn_cancel)
                            ,new ConfirmListener() {
                                @Override
                                public void onConfirm(DialogInterface dialog) {
                                    dialog.dismiss();
                                    if(user_id!=null)
                                        verifyFacebookUser(user_id);
                                }

                                @Override
                                public void onCancel(DialogInterface dialogInterface) {
                                    dialogInterface.dismiss();
                                }
                            }).show();
                }
            }, new ResponseParser() {
                @Override
                public ResultHolder parseResponse(JSONObject jsonObj) throws JSONException {

                    ResultHolder result = new ResultHolder();
                    Option option = com.talvirex.takenmate.utils.ResponseParser.parseStatus(jsonObj);
                    result.setOption(option);
                    if(option.isEnabled()){
                        AppPrefs.saveBoolean("shared_get_fb_data", false);
                        User user2 = com.talvirex.takenmate.utils.ResponseParser.parseUser(jsonObj, true);

                        if(user2!=null && user2.getUserId()!=null){

                            user = AppPrefs.getUser();
                        }

                    }
                    result.setPayload(user);

                    return result;
                }

                @Override
                public void onParsed(ResultHolder result) {

                    dismissProgress();
                    DialogUtils.hideProgress();
                    if(result==null){
                        resetToLoggedOut();
                        DialogUtils.logError(getClass().getName(), "got Null argument in getResultOnUI Method");
                    }else{

                        Option option = result.getOption();
                        if(option.isEnabled()){

                            // After re-verifying, an offline unverified user goes to
                            // SocialConnectActivity, and an online user continues through
                            // loginWithServer.
                            if(user!=null && user.getAuthToken()!=null && !user.isOnline() && !user.isVerified()){

                                Intent intent = new Intent(hostActivity, SocialConnectActivity.class);
                                hostActivity.startActivity(intent);
                                hostActivity.finish();
                            }
                            else if(user!=null && user.isOnline()){
                                loginWithServer(user.getUserId());
                            }

                        }else{

                            if(DialogUtils.handleApiStatus(hostActivity, option)) {

                                resetToLoggedOut();
                                DialogUtils.showToast(hostActivity, option.getSecond());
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

            TakenMate.getInstance().addToRequestQueue(jsonObjectRequest, ApiUrls.reverifyUserUrl);

        }catch(JSONException e){

        }

    }

    /**
     * Posts the full profile built from the Graph data to the save-user endpoint, with headers
     * built from the same user. It runs after Firebase sign-in has succeeded.
     */
    private void fetchUserData(){

        if(progressDialog!=null && !progressDialog.isShowing())
            progressDialog.show();



        try{
            DialogUtils.logDebug("Request API", "requestFetchUserData ="+ ApiUrls.saveUserUrl);
            DialogUtils.logDebug("Request Data", "requestFetchUserData ="+RequestBodies.buildFullProfileBody(user).toString());

            ApiRequest jsonObjectRequest = new ApiRequest(Request.Method.POST, ApiUrls.saveUserUrl
                    ,RequestBodies.buildFullProfileBody(user), null, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    // On failure the screen resets to signed out. The retry button clicks the
                    // Facebook button, which restarts the whole Facebook chain rather than
                    // repeating this request.
                    dismissProgress();
                    resetToLoggedOut();
                    if(hostActivity!=null)
                        DialogUtils.showRetryDialog(hostActivity
                                ,DialogUtils.getErrorMessage(error)
                                ,hostActivity.getResources().getString(R.string.btn_retry)
                                ,hostActivity.getResources().getString(R.string.btn_cancel)
                                ,new ConfirmListener() {
                                    @Override
                                    public void onConfirm(DialogInterface dialog) {
                                        dialog.dismiss();
                                        btnFacebook.performClick();
                                    }

                                    @Override
                                    public void onCancel(DialogInterface dialogInterface) {
                                        dialogInterface.dismiss();
                                    }
                                }).show();
                }
            }, new ResponseParser() {
                @Override
                public ResultHolder parseResponse(JSONObject jsonObj) throws JSONException {

                    DialogUtils.logDebug("Request API", "getRawDataForFetch jsonObj ="+jsonObj.toString());
                    ResultHolder result = new ResultHolder();
                    Option option = com.talvirex.takenmate.utils.ResponseParser.parseStatus(jsonObj);
                    result.setOption(option);
                    if(option.isEnabled()){
                        AppPrefs.saveBoolean("shared_get_fb_data", false);
                        User user2 = com.talvirex.takenmate.utils.ResponseParser.parseUser(jsonObj, true);

                        // Same save order as loginWithServer: the local user first, then the
                        // server's copy with an id replaces it. This parser leaves the payload
                        // unset, so onParsed reads the user field.
                        if(user!=null)
                            AppPrefs.saveUser(user);

                        if(user2!=null && user2.getUserId()!=null){
                            AppPrefs.saveUser(user2);
                            if(user2.getUserId()!=null && AppUtils.isUrlSafe(user2.getUserId()))
                                FirebaseMessaging.getInstance().subscribeToTopic(user2.getUserId());
                            user = AppPrefs.getUser();
                        }

                    }

                    return result;
                }

                @Override
                public void onParsed(ResultHolder result) {
                    dismissProgress();
                    DialogUtils.hideProgress();
                    if(result==null){
                        resetToLoggedOut();
                        DialogUtils.logError(getClass().getName(), "got Null argument in getResultOnUI Method");
                    }else{

                        Option option = result.getOption();
                        if(option.isEnabled()){
                            if(fromFacebook) {
                                DialogUtils.trackFbLogin(hostActivity);
                            }
                            autoNavigateEnabled = true;
                            if(user!=null){
                                showUserInfo();
                                onLoginReady();
                                if(hostActivity instanceof LoginActivity && user!=null && user.getAuthToken()!=null && user.getUserId()!=null)
                                    ((LoginActivity)hostActivity).onUserLoggedIn(user.getUserId());
                            }
                        }else{

                            if(DialogUtils.handleApiStatus(hostActivity, option)) {

                                resetToLoggedOut();
                                DialogUtils.showToast(hostActivity, option.getSecond());
                            }
                        }
                    }
                }
            }) {
                @Override
                public Map<String, String> getHeaders() {

                    // Facebook headers are built from the user field when the request sends them.
                    return RequestBodies.getFacebookHeaders(user);
                }
            };

            TakenMate.getInstance().addToRequestQueue(jsonObjectRequest, ApiUrls.saveUserUrl);

        }catch(JSONException e){

        }

    }

    /**
     * All three login paths and the tutorial launch converge here before routing.
     */
    private void onLoginReady(){

        loadUserData();

    }

    /**
     * Onboarded users, or users for whom a sponsor profile was already opened, are routed only to
     * a pending sponsor id. Other users go through verification routing.
     */
    private void routeToNextScreen(){
        if(user.isOnboarded() || sponsorHandled){
            if(AppPrefs.getString("intent_sponsor_profile_id").length()>0){
                openSponsorProfile();
            }
        }else{
            routeUser();
        }
    }
    /**
     * Restores the signed-out layout and logs out of the Facebook SDK. The user stored in AppPrefs
     * is left as it is.
     */
    private void resetToLoggedOut(){
        imageProfileView.setVisibility(View.GONE);
        txtViewJoinNow.setVisibility(View.GONE);
        linearInvite.setVisibility(View.GONE);
        btnContainer.setVisibility(View.VISIBLE);
        btnPromoter.setVisibility(View.GONE);
        configureActionBarFlat("", R.drawable.login_action_header_icon, false, false, true);
        LoginManager.getInstance().logOut();
        updateVouchHint();
    }

    // Picks the result screen from which record lists the search returned
    private void openNextScreen(UserGroups searchResults){
        // Priority order is crime records, then user records, then sponsors, then soft profiles,
        // then phone lookup settings, then not-registered. Any group with more than one hit, or
        // any mix across groups, opens SearchResultFragment with all four lists. For example, one
        // crime record alone opens the dangerous screen, while one crime record plus one contact
        // opens the list.
        List<UserRecord> dangerousRecords = searchResults.getMembers();
        List<UserRecord> criminalRecords = searchResults.getModerators();
        List<UserRecord> contactRecords = searchResults.getGuests();
        List<UserRecord> sponsors = searchResults.getBanned();
        UserSettings settings = searchResults.getSettings();
        Bundle bundle = new Bundle();
        if(criminalRecords!=null && criminalRecords.size()>0){
            if((dangerousRecords!=null && dangerousRecords.size()>0) || criminalRecords.size()>1 || (contactRecords!=null && contactRecords.size()>0) || (sponsors!=null && sponsors.size()>0)){
                // The casts need the parser to return ArrayList instances. A null list is put into
                // the bundle as null.
                bundle.putParcelableArrayList(AppConstants.userRecordsKey, (ArrayList<UserRecord>)dangerousRecords);
                bundle.putParcelableArrayList(AppConstants.criminalRecordsKey, (ArrayList<UserRecord>)criminalRecords);
                bundle.putParcelableArrayList(AppConstants.contactRecordsKey, (ArrayList<UserRecord>)contactRecords);
                bundle.putParcelableArrayList(AppConstants.sponsorRecordsKey, (ArrayList<UserRecord>)sponsors);
                ((LoginActivity)hostActivity).replaceFragment(SearchResultFragment.class, true, bundle);
            }else{
                bundle.putParcelable(AppConstants.criminalRecordKey, criminalRecords.get(0));
                ((LoginActivity)hostActivity).replaceFragment(SingleSearchDangerousFragment.class, true, bundle);
            }
        }else if(dangerousRecords!=null && dangerousRecords.size()>0){
            // The crime list is empty here, so only the other three lists decide between the list
            // screen and a single profile.
            if( dangerousRecords.size()>1 || (contactRecords!=null && contactRecords.size()>0) || (sponsors!=null && sponsors.size()>0)){
                bundle.putParcelableArrayList(AppConstants.userRecordsKey, (ArrayList<UserRecord>)dangerousRecords);
                bundle.putParcelableArrayList(AppConstants.criminalRecordsKey, (ArrayList<UserRecord>)criminalRecords);
                bundle.putParcelableArrayList(AppConstants.contactRecordsKey, (ArrayList<UserRecord>)contactRecords);
                bundle.putParcelableArrayList(AppConstants.sponsorRecordsKey, (ArrayList<UserRecord>)sponsors);
                ((LoginActivity)hostActivity).replaceFragment(SearchResultFragment.class, true, bundle);
            }else{
                bundle.putParcelable(AppConstants.userRecordKey, dangerousRecords.get(0));
                // isActive is checked before isPremium, so a record flagged as both opens
                // the complicated screen.
                if(dangerousRecords.get(0).isActive()){
                    ((LoginActivity)hostActivity).replaceFragment(SingleSearchComplicatedFragment.class, true, bundle);
                }else if(dangerousRecords.get(0).isPremium()){
                    // A premium record is put under both the user-record key and the crime-record
                    // key before the dangerous screen opens.
                    bundle.putParcelable(AppConstants.criminalRecordKey, dangerousRecords.get(0));
                    ((LoginActivity)hostActivity).replaceFragment(SingleSearchDangerousFragment.class, true, bundle);
                }else{
                    // A status equal, ignoring case, to any of the six partnered status constants
                    // opens SingleSearchFragment2.
                    if(dangerousRecords.get(0).getRelationshipStatus()!=null && ( dangerousRecords.get(0).getRelationshipStatus().toLowerCase().equals(AppConstants.statusMarried.toLowerCase())||dangerousRecords.get(0).getRelationshipStatus().toLowerCase().equals(AppConstants.statusInRelationship.toLowerCase())||dangerousRecords.get(0).getRelationshipStatus().toLowerCase().equals(AppConstants.statusEngaged.toLowerCase())||dangerousRecords.get(0).getRelationshipStatus().toLowerCase().equals(AppConstants.statusCivilPartnership.toLowerCase())||dangerousRecords.get(0).getRelationshipStatus().toLowerCase().equals(AppConstants.statusDomesticPartnership.toLowerCase())||dangerousRecords.get(0).getRelationshipStatus().toLowerCase().equals(AppConstants.statusOpenRelationship.toLowerCase()))){
                        ((LoginActivity)hostActivity).replaceFragment(SingleSearchFragment2.class, true, bundle);
                    }else{

                        // Any other non-empty status that is not single opens the complicated
                        // screen. An empty or single status opens SingleSearchFragment.
                        if(!TextUtils.isEmpty(dangerousRecords.get(0).getRelationshipStatus()) && !dangerousRecords.get(0).getRelationshipStatus().toLowerCase().equals(AppConstants.statusSingle.toLowerCase())){
                            ((LoginActivity)hostActivity).replaceFragment(SingleSearchComplicatedFragment.class, true, bundle);
                        }else{
                            ((LoginActivity)hostActivity).replaceFragment(SingleSearchFragment.class, true, bundle);
                        }
                    }
                }
            }
        }else if(sponsors!=null && sponsors.size()>0){
            // With no crime or user records, sponsors open the list when there are several, or
            // when soft profiles also matched.
            if(sponsors.size()>1 || (contactRecords!=null && contactRecords.size()>0)){
                bundle.putParcelableArrayList(AppConstants.userRecordsKey, (ArrayList<UserRecord>)dangerousRecords);
                bundle.putParcelableArrayList(AppConstants.criminalRecordsKey, (ArrayList<UserRecord>)criminalRecords);
                bundle.putParcelableArrayList(AppConstants.contactRecordsKey, (ArrayList<UserRecord>)contactRecords);
                bundle.putParcelableArrayList(AppConstants.sponsorRecordsKey, (ArrayList<UserRecord>)sponsors);
                ((LoginActivity)hostActivity).replaceFragment(SearchResultFragment.class, true, bundle);
            }else{
                bundle.putParcelable(AppConstants.userRecordKey, sponsors.get(0));
                ((LoginActivity)hostActivity).replaceFragment(SponsorProfileFragment.class, true, bundle);
            }
        }else if(contactRecords!=null && contactRecords.size()>0){
            // Soft-profile matches are the last record group; several open the list and one opens
            // the contact profile.
            if(contactRecords.size()>1){

                bundle.putParcelableArrayList(AppConstants.userRecordsKey, (ArrayList<UserRecord>)dangerousRecords);
                bundle.putParcelableArrayList(AppConstants.criminalRecordsKey, (ArrayList<UserRecord>)criminalRecords);
                bundle.putParcelableArrayList(AppConstants.contactRecordsKey, (ArrayList<UserRecord>)contactRecords);
                bundle.putParcelableArrayList(AppConstants.sponsorRecordsKey, (ArrayList<UserRecord>)sponsors);
                ((LoginActivity)hostActivity).replaceFragment(SearchResultFragment.class, true, bundle);

            }else{

                bundle.putParcelable(AppConstants.contactRecordKey, contactRecords.get(0));

                ((LoginActivity)hostActivity).replaceFragment(SoftProfileContactFragment.class, true, bundle);

            }

        }else if(settings!=null && settings.getTheme()!=null && !TextUtils.isEmpty(settings.getTheme())){

            // Lookup settings are used only when their theme is non-empty. A positive spam score,
            // a positive second spam score or an empty region opens the private profile; otherwise
            // the soft profile opens.
            bundle.putSerializable("intent_tele_user_array", settings);
            if(settings.getSpamScore()>0 || settings.getNomoroboSpamScore()>0 || TextUtils.isEmpty(settings.getRegion())){
                ((LoginActivity)hostActivity).replaceFragment(PrivateProfileFragment.class, true, bundle);
            }else{
                ((LoginActivity)hostActivity).replaceFragment(SoftProfileFragment.class, true, bundle);
            }
        }else{
            ((LoginActivity)hostActivity).replaceFragment(NotRegisteredSearchFragment.class, true, bundle);
        }

    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        DialogUtils.logDebug("onActivityResult", "Login requestCode = "+requestCode+", resultCode="+resultCode);
        // Forwarding to callbackManager delivers the Facebook login result to the callback that
        // loginWithFacebook registered.
        callbackManager.onActivityResult(requestCode, resultCode, data);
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
        // Home opens the promoter screen, and the menu item shows the login menu only for a user
        // with an auth token. Both fall through to the superclass result.
        int id = item.getItemId();
        switch(id){
            case android.R.id.home:
                DialogUtils.openPromoterMain((LoginActivity)hostActivity);
                break;
            case R.id.action_menu:
                if(user!=null && user.getAuthToken()!=null)
                    DialogUtils.showMenu(hostActivity, this, new OptionSelectListener() {
                        @Override
                        public void onOptionSelected(int resId, String message) {
                            DialogUtils.selectLoginItem((LoginActivity)hostActivity, resId, message);
                        }
                    });
        }
        return super.onOptionsItemSelected(item);

    }


    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.btnEmailLogin:
                // Choosing email or mobile login clears the stored verified login type, so
                // autoOpenVerifiedLogin stops reopening a screen on later resumes.
                NetworkPrefs.saveString("verified_login_type","");
                NetworkPrefs.saveBoolean("is_legit_id_verified", false);
                openEmailLogin();
                break;
            case R.id.btnMobileLogin:
                NetworkPrefs.saveString("verified_login_type", "");
                NetworkPrefs.saveBoolean("is_legit_id_verified", false);
                openMobileLogin();
                break;
            case R.id.btn_promoter:
                DialogUtils.openPromoterMain((LoginActivity)hostActivity);
                break;

            case R.id.btn_facebook:
                // Facebook login starts only when Play services are available, since the chain
                // ends in a Firebase sign-in. The buttons are hidden until the SDK callback
                // decides whether to show them again.
                if(checkPlayServices(hostActivity)){
                    btnContainer.setVisibility(View.GONE);
                    loginWithFacebook();
                }
                break;
            case R.id.imageProfileView:
            case R.id.txtViewJoinNow:
                DialogUtils.trackEvent(hostActivity.getResources().getString(R.string.click_profile));
                openSearchResults();
                break;
            case R.id.linearDownload:
                DialogUtils.trackEvent(hostActivity.getResources().getString(R.string.click_donate_invite));
                if(isAdded()){
                    showShareDialog();
                }
                break;
            case R.id.linearJoin:
                showInviteDialog();
                break;

            case R.id.linearVouch:
                // Dismisses the vouch hint for good, then opens the invite-contacts screen in
                // MainActivity with vouch_clicked true.
                OverlayPrefs.saveBoolean("preff_homepage_vouch_hint", true);
                linLayVouchHint.setVisibility(View.GONE);
                DialogUtils.trackEvent(hostActivity.getResources().getString(R.string.click_vouch_invite));
                Bundle bundle = new Bundle();
                bundle.putBoolean("vouch_clicked", true);
                bundle.putBoolean("download_clicked", false);
                Intent intent = new Intent(activity, com.talvirex.takenmate.MainActivity.class);
                intent.putExtra("launchFragment", InviteContactFragment.class.getName());
                intent.putExtra(AppConstants.bundleKey, bundle);
                activity.startActivity(intent);
                break;

        }

    }
    private void openEmailLogin(){
        if(hostActivity instanceof LoginActivity)
            ((LoginActivity)hostActivity).replaceFragment(EmailLoginFragment.class, true, null);
    }

    private void openMobileLogin(){
        if(hostActivity instanceof LoginActivity)
            ((LoginActivity)hostActivity).replaceFragment(MobileLoginFragment.class, true, null);
    }

    /**
     * Row 0 is a header, rows 1 to 3 are SMS, email and contacts, and row 4 is cancel. The adapter
     * receives 4 as its extra argument. Rows 0 and 4 never get the selection highlight.
     */
    private void showInviteDialog(){
        LayoutInflater inflater = (LayoutInflater)activity.getBaseContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View  dialogContent_parent = inflater.inflate(R.layout.new_custom_list_dialog, null);
        ListView list_view = (ListView)dialogContent_parent.findViewById(R.id.list_view);
        ArrayList<String> list = new ArrayList<>();

        list.add(hostActivity.getResources().getString(R.string.send_invite_by));
        list.add(hostActivity.getResources().getString(R.string.by_text_message));
        list.add(hostActivity.getResources().getString(R.string.by_text_email));
        list.add(hostActivity.getResources().getString(R.string.by_text_contact));
        list.add(hostActivity.getResources().getString(R.string.cancel_invite));
        list_view.setAdapter(new DialogItemAdapter(list, hostActivity,4));
        list_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> listView, View view, int i, long l) {

                if(i!=0 && i!=4){
                    // Resets the middle rows from index 1 up to the second-to-last visible child,
                    // then highlights the clicked row.
                    for(int k=1;k<listView.getChildCount()-1;k++){
                        LinearLayout t = (LinearLayout)listView.getChildAt(k);
                        TextView txtView = (TextView)t.findViewById(R.id.txtView);
                        txtView.setBackgroundColor(ContextCompat.getColor(hostActivity, R.color.dialog_white));
                        txtView.setTextColor(ContextCompat.getColor(hostActivity, R.color.dialog_blue));
                    }
                    LinearLayout t = (LinearLayout)view;
                    TextView txtView = (TextView)t.findViewById(R.id.txtView);
                    txtView.setBackgroundColor(ContextCompat.getColor(hostActivity, R.color.dialog_blue));
                    txtView.setTextColor(ContextCompat.getColor(hostActivity, R.color.dialog_white));
                    if(i==1){
                        DialogUtils.trackEvent(hostActivity.getResources().getString(R.string.click_invite_friends_sms));
                        // SMS and email invites read the user's promo code and names directly, so
                        // the user must be loaded when the popup is used.
                        AppUtils.shareInviteBySms(hostActivity, "", user.getPromoCode(), user.getNickname());
                }else if(i==2){
                        DialogUtils.trackEvent(hostActivity.getResources().getString(R.string.click_invite_friends_email));
                        AppUtils.shareInviteByEmail(hostActivity, "", user.getPromoCode(), user.getNickname(), user.getFirstName(), user.getProfileUrl());
                }else if(i==3){
                        openContactInvite();

                    }
                }else if(i==4){
                    popupWindow.dismiss();
                }
            }
        });

        // The popup is anchored below the invisible dummy view. While it is open, the Join label
        // and its icon are tinted blue, and the dismiss listener restores grey.
        popupWindow = new PopupWindow(dialogContent_parent,WindowManager.LayoutParams.WRAP_CONTENT,WindowManager.LayoutParams.WRAP_CONTENT,true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setTouchable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.showAsDropDown(dummyView);
        textViewJoin.setTextColor(ContextCompat.getColor(hostActivity, R.color.dialog_blue));
        tintDrawables(textViewJoin,R.color.dialog_blue);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener(){
            @Override
            public void onDismiss(){
                textViewJoin.setTextColor(ContextCompat.getColor(hostActivity, R.color.dialog_dark_grey));
                // The icon is set again before tinting it grey on dismiss.
                textViewJoin.setCompoundDrawablesWithIntrinsicBounds(null, hostActivity.getResources().getDrawable(R.drawable.ic_join), null, null);
                tintDrawables(textViewJoin,R.color.dialog_dark_grey);
            }

        });
        popupWindow.setFocusable(true);
        popupWindow.update();
    }

    /**
     * Applies a SRC_IN color filter to each compound drawable, so its opaque pixels take the given
     * color. Empty drawable slots are skipped.
     */
    private void tintDrawables(TextView txtView, int drawableColor){
        Drawable[] drawables = txtView.getCompoundDrawables();
        for(Drawable d:drawables){
            if(d!=null)
                d.setColorFilter( new PorterDuffColorFilter(activity.getResources().getColor(drawableColor),PorterDuff.Mode.SRC_IN));
        }
    }

    /**
     * Same five-row layout as the invite popup: header, SMS, email, Facebook, cancel. Rows 1 to 3
     * share the user's first name and profile URL.
     */
    private void showShareDialog(){
        LayoutInflater inflater = (LayoutInflater)activity.getBaseContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View  dialogContent_parent = inflater.inflate(R.layout.new_custom_list_dialog, null);
        ListView list_view = (ListView)dialogContent_parent.findViewById(R.id.list_view);
        ArrayList<String> list = new ArrayList<>();

        list.add(hostActivity.getResources().getString(R.string.share_by));
        list.add(hostActivity.getResources().getString(R.string.by_text_message));
        list.add(hostActivity.getResources().getString(R.string.by_text_email));
        list.add(hostActivity.getResources().getString(R.string.by_text_facebook));
        list.add(hostActivity.getResources().getString(R.string.cancel_invite));
        list_view.setAdapter(new DialogItemAdapter(list, hostActivity,4));



        list_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> listView, View view, int i, long l) {

                if(i!=0 && i!=4){
                    LinearLayout t;
                    TextView txtView;
                    t = (LinearLayout)view;
                    txtView = (TextView)t.findViewById(R.id.txtView);
                    // The clicked row is highlighted first, and the loop then resets every other
                    // middle row.
                    txtView.setBackgroundColor(ContextCompat.getColor(hostActivity, R.color.dialog_blue));
                    txtView.setTextColor(ContextCompat.getColor(hostActivity, R.color.dialog_white));
                    for(int k=1;k<listView.getChildCount()-1;k++){
                        if(k!=i){
                            t = (LinearLayout)listView.getChildAt(k);
                            txtView = (TextView)t.findViewById(R.id.txtView);
                            txtView.setBackgroundColor(ContextCompat.getColor(hostActivity, R.color.dialog_white));
                            txtView.setTextColor(ContextCompat.getColor(hostActivity, R.color.dialog_blue));
                        }

                    }
                    if(i==1){
                        AppUtils.shareProfileBySms(hostActivity, "", user.getFirstName(), user.getProfileUrl());
                    }else if(i==2){
                        AppUtils.shareProfileByEmail(hostActivity, "", user.getFirstName(), user.getProfileUrl());
                    }else if(i==3){
                        AppUtils.shareProfileOnFacebook(hostActivity, "", user.getFirstName(), user.getProfileUrl());
                    }
                }else if(i==4){
                    popupWindow.dismiss();
                }
            }
        });

        textViewShareProfile.setTextColor(ContextCompat.getColor(hostActivity, R.color.dialog_blue));
        tintDrawables(textViewShareProfile,R.color.dialog_blue);
        // Anchored below the profile dummy view. The Share label stays blue until the dismiss
        // listener restores grey.
        popupWindow = new PopupWindow(dialogContent_parent, WindowManager.LayoutParams.WRAP_CONTENT,WindowManager.LayoutParams.WRAP_CONTENT,true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setTouchable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.showAsDropDown(dummyViewProfile);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener(){
            @Override
            public void onDismiss(){
                textViewShareProfile.setTextColor(ContextCompat.getColor(hostActivity, R.color.dialog_dark_grey));
                tintDrawables(textViewShareProfile,R.color.dialog_dark_grey);
            }

        });
        popupWindow.setFocusable(true);
        popupWindow.update();
    }
    private void openContactInvite(){
        // Only an empty-string promo code blocks the contact invite. A null or non-empty code
        // opens InviteSingleFragment with both flags false.
        if(user.getPromoCode()==null || !TextUtils.isEmpty(user.getPromoCode())){
            Bundle bundle = new Bundle();
            bundle.putBoolean("vouch_clicked", false);
            bundle.putBoolean("download_clicked", false);
            Intent intent = new Intent(activity, com.talvirex.takenmate.MainActivity.class);
            intent.putExtra("launchFragment", InviteSingleFragment.class.getName());
            intent.putExtra(AppConstants.bundleKey, bundle);
            activity.startActivity(intent);
        }
    }
    private void searchProfile(){
        // A toast announces the search before the request goes out. A guest searches with an empty
        // user id.
        if(validateSearchInput()){
            DialogUtils.logInfo("onClick", "validated. find profile...");
            Toast.makeText(hostActivity, hostActivity.getResources().getString(R.string.msg_finding_person), Toast.LENGTH_SHORT).show();
            if(user!=null && user.getUserId()!=null)
                searchUser(user.getUserId());
            else
                searchUser("");
        }
    }
    /**
     * Opens MainActivity on ProfilePagerFragment; no search request is made here.
     */
    private void openSearchResults(){
        Intent intent = new Intent(hostActivity, com.talvirex.takenmate.MainActivity.class);
        intent.putExtra("launchFragment", ProfilePagerFragment.class.getName());
        startActivity(intent);
    }


    private boolean validateSearchInput() {
        // Only the email field must be non-blank after trimming, and the name and city fields are
        // optional. An empty field shows an OK dialog and returns false.
        if(editTextEmail.getText().toString().trim().length()>0){
            return true;
        }else{


            DialogUtils.showOkDialog(hostActivity, hostActivity.getResources().getString(R.string.msg_input_one_criteria));

            return false;
        }
    }




    /**
     * Signs in to Firebase with the Facebook token. A failed task toasts and resets to signed out.
     * A success continues to fetchUserData only when the user has an id, and that call shows
     * progress again.
     */
    private void authenticateFirebase(final AccessToken token){
        boolean playServiceEnabled = checkPlayServices(hostActivity);
        if(playServiceEnabled){

            AuthCredential credential = FacebookAuthProvider.getCredential(token.getToken());
            if(firebaseAuth!=null){
                try{
                    firebaseAuth.signInWithCredential(credential)
                            .addOnCompleteListener(hostActivity, new OnCompleteListener<AuthResult>() {
                                @Override
                                public void onComplete(Task<AuthResult> task) {
                                    dismissProgress();
                                    if (!task.isSuccessful()) {
                                        Toast.makeText(hostActivity, "Authentication failed.",
                                                Toast.LENGTH_SHORT).show();
                                        resetToLoggedOut();
                                    } else {

                                        if(user!=null && user.getUserId()!=null){
                                            fetchUserData();

                                        }
                                    }

                                }
                            });
                }catch(IllegalStateException e){
                    e.printStackTrace();
                    dismissProgress();

                }catch(Exception e){
                    e.printStackTrace();
                    dismissProgress();

                }
            }
        }else{
            // Without Play services the progress dialog is closed, and the chain stops here.
            dismissProgress();
        }
    }

    private boolean checkPlayServices(Activity activity) {
        GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
        int result = googleAPI.isGooglePlayServicesAvailable(activity);
        if (result != ConnectionResult.SUCCESS) {
            // Resolvable problems show the library's own error dialog, with the request code
            // passed as written. Other problems show a toast, and every non-success result returns
            // false.
            if(googleAPI.isUserResolvableError(result)) {
                googleAPI.getErrorDialog(activity, result,
                        404).show();
            }else{
                DialogUtils.showToast(hostActivity, "Google Play Service Error");
            }
            return false;
        }
        return true;
    }


    private void autoOpenVerifiedLogin(){
        // "mobilenumber" reopens mobile login and "email" reopens email login. Any other stored
        // value does nothing.
        if("mobilenumber".equals(NetworkPrefs.getString("verified_login_type"))){
            openMobileLogin();
        }else if("email".equals(NetworkPrefs.getString("verified_login_type"))){
            openEmailLogin();
        }
    }



    private void openSponsorProfile(){

        // Set before the host check, so routing treats the sponsor as handled even if the screen
        // is not opened.
        sponsorHandled = true;
        if(hostActivity instanceof LoginActivity){
            dismissProgress();
            Bundle bundle = new Bundle();
            bundle.putString("intent_share_sponsor_id", AppPrefs.getString("intent_sponsor_profile_id"));
            // The pending id is copied into the bundle, then cleared from prefs, so the sponsor
            // profile opens only once.
            AppPrefs.saveString("intent_sponsor_profile_id", "");

            ((LoginActivity)hostActivity).replaceFragment(SponsorProfileFragment.class, true, bundle);
        }

    }
    private void handleShareProfile(){

        // Share links take priority over OTP handling. Both need an auth token, and without one
        // the method returns and leaves the pending values for a later call.
        if(shareProfileId.length()>0 || !AppPrefs.getString("intent_profile_id").equals("")){
            if(user==null || user.getAuthToken()==null)
                return;
            // The id opened is the value stored under "intent_profile_id" when set, else the
            // argument id. That pref is cleared right away so the same link does not open twice.
            if(!AppPrefs.getString("intent_profile_id").equals(""))
                shareProfileId = AppPrefs.getString("intent_profile_id");
            AppPrefs.saveString("intent_profile_id", "");
            Bundle b = new Bundle();
            b.putString("launchFragment", ProfilePagerFragment.class.getName());
            b.putString("intent_share_profile_id", shareProfileId);
            DialogUtils.launchMainWithShare((LoginActivity)hostActivity, ProfilePagerFragment.class.getName(), b, shareProfileId);
            shareProfileId = "";

        }else if(AppPrefs.getString("intent_otp").length()>0 || otp.length()>0){
            if(user==null || user.getAuthToken()==null)
                return;
            Bundle b = new Bundle();
            b.putString("launchFragment", OtpVerifyFragment.class.getName());
            b.putString("intent_otp", otp);
            b.putString("intent_country_code", countryCode);
            b.putString("intent_phone", phone);
            DialogUtils.launchMain((LoginActivity)hostActivity, OtpVerifyFragment.class.getName(), b);
            otp = "";
        }

    }
    /**
     * Skipped while the activity is finishing, as well as when the dialog is missing or hidden.
     */
    private void dismissProgress(){
        if(!activity.isFinishing() && progressDialog!=null && progressDialog.isShowing())
            progressDialog.dismiss();
    }
    private void showProgress(){
        if(progressDialog!=null && !progressDialog.isShowing())
            progressDialog.show();
    }
    /**
     * Contact sync starts first. Reference data is fetched only until one fetch succeeds and sets
     * the pref; after that, routing runs directly.
     */
    private void loadUserData(){
        syncContacts();
        if(!AppPrefs.getBoolean("shared_get_refrence_data"))
            fetchReferenceData();
        else
            routeToNextScreen();

    }

    private void fetchReferenceData(){
        if(progressDialog!=null && !progressDialog.isShowing())
            progressDialog.show();


        DialogUtils.logDebug("Request API", "requestFetchUserData ="+ ApiUrls.getAllMessagesUrl);

        // Posts an empty body with static headers, so it does not depend on the login session.
        ApiRequest jsonObjectRequest = new ApiRequest(Request.Method.POST, ApiUrls.getAllMessagesUrl
                ,"", null, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {

                if(!activity.isFinishing() && progressDialog!=null && progressDialog.isShowing())
                    progressDialog.dismiss();
                if(hostActivity!=null){
                    // The retry dialog cannot be cancelled by back or outside touches, so only its
                    // retry and cancel buttons close it.
                    Dialog alternateDialog = DialogUtils.showRetryDialog(hostActivity
                            ,DialogUtils.getErrorMessage(error)
                            ,hostActivity.getResources().getString(R.string.btn_retry)
                            ,hostActivity.getResources().getString(R.string.btn_cancel)
                            ,new ConfirmListener() {
                                @Override
                                public void onConfirm(DialogInterface dialog) {
                                    dialog.dismiss();
                                    fetchReferenceData();
                                }

                                @Override
                                public void onCancel(DialogInterface dialogInterface) {
                                    dialogInterface.dismiss();
                                }
                            });
                    alternateDialog.setCancelable(false);
                    alternateDialog.show();
                }
            }
        }, new ResponseParser() {
            @Override
            public ResultHolder parseResponse(JSONObject jsonObj) throws JSONException {

                DialogUtils.logDebug("Request API", "getRawDataForFetch jsonObj ="+jsonObj.toString());
                ResultHolder result = new ResultHolder();
                Option option = com.talvirex.takenmate.utils.ResponseParser.parseStatus(jsonObj);
                result.setOption(option);
                // The network config is saved from every parsed response, whatever the status.
                com.talvirex.takenmate.utils.ResponseParser.saveNetworkConfig(jsonObj);

                return result;
            }

            @Override
            public void onParsed(ResultHolder result) {
                if(!activity.isFinishing() && progressDialog!=null && progressDialog.isShowing())
                    progressDialog.dismiss();
                if(result==null){
                    DialogUtils.logError(getClass().getName(), "got Null argument in getResultOnUI Method");
                }else{

                    Option option = result.getOption();
                    // Success marks the reference data as loaded and continues to
                    // routeToNextScreen. A refused status only shows a toast when handleApiStatus
                    // returns true.
                    if(option.isEnabled()){
                        AppPrefs.saveBoolean("shared_get_refrence_data", true);
                        routeToNextScreen();
                    }
                    else if(DialogUtils.handleApiStatus(hostActivity, option)) {
                        DialogUtils.showToast(hostActivity, option.getSecond());
                    }
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                return RequestBodies.getStaticHeaders();
            }
        };

        TakenMate.getInstance().addToRequestQueue(jsonObjectRequest, ApiUrls.getAllMessagesUrl);
    }

    private void syncContacts(){
        int permissionStatus = ContextCompat.checkSelfPermission(activity,
                Manifest.permission.READ_CONTACTS);
        DialogUtils.logDebug("Contact", "checkPermission4 = "+permissionStatus);
        // The contact sync service starts only when the user's isShowSchool setting flag is on and
        // contacts permission is already granted. Permission is never requested here.
        if(user.getSettingsFlags().isShowSchool() && permissionStatus == PackageManager.PERMISSION_GRANTED){
            DialogUtils.logDebug("hours", "ContactSyncService called");
            activity.startService(new Intent(activity, PhoneContactSyncService.class));
        }

    }
}
