/*
 * Collects a country dial code and a mobile number, asks the server to send a one-time code to
 * that number, and on success opens OtpVerifyFragment with both values. The dial code comes from
 * one of three sources: a country list cached in AppPrefs and shown in a RecyclerView, a
 * background SIM/locale lookup when READ_PHONE_STATE is granted, or an IP lookup request when it
 * is denied. The detected or selected code is written into countryCodeInput and may be uploaded
 * through saveCountryCode, whose success is recorded in the "preff_country_code" preference. The
 * fields countryIso, dialCode and countries are shared by the detection, selection and submit
 * paths. onCreateView must bind the views before it loads countries or starts detection.
 */
package com.talvirex.takenmate.fragments;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.talvirex.takenmate.LoginActivity;
import com.talvirex.takenmate.MainActivity;
import com.talvirex.takenmate.TakenMate;
import com.talvirex.takenmate.adapters.CountryListAdapter;
import com.talvirex.takenmate.constants.ApiUrls;
import com.talvirex.takenmate.constants.FontStyle;
import com.talvirex.takenmate.listeners.ConfirmListener;
import com.talvirex.takenmate.listeners.ResponseParser;
import com.talvirex.takenmate.menu.OptionSelectListener;
import com.talvirex.takenmate.modules.ResultHolder;
import com.talvirex.takenmate.modules.Option;
import com.talvirex.takenmate.modules.ServerInfo;
import com.talvirex.takenmate.modules.User;
import com.talvirex.takenmate.utils.ApiRequest;
import com.talvirex.takenmate.utils.AppPrefs;
import com.talvirex.takenmate.utils.AppUtils;
import com.talvirex.takenmate.utils.DialogUtils;
import com.talvirex.takenmate.utils.RequestBodies;
import com.talvirex.takenmate.utils.text.PhoneTextWatcher;
import com.takenmatellc.takenmate.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener for the continue button, the skip text, the select-country button and
 * the entered-country row, and dispatches all four in onClick by view id.
 */
public class MobileVerifyFragment extends ActionBarFragment implements View.OnClickListener {

    EditText countryCodeInput;
    EditText mobileInput;
    Button btnContinue;
    Activity activity;
    Dialog dialog;
    User user;
    Bundle argumentsObject;
    View view;
    LinearLayout countrySelectLayout;
    LinearLayout countryEnterLayout;
    Button selectCountryButton;
    RecyclerView countryRecyclerView;
    ImageView countryImage;

    /**
     * Holds whatever the most recent path wrote: an entry name from selectCountry, "country_code"
     * from the IP response, or an upper-cased ISO code from detectSimCountry. Callers check it is
     * non-empty before uploading it.
     */
    String countryIso = "";
    String placeholder = "";
    TextView skipText;
    /**
     * Written only by the IP lookup, as the decimal string of AppUtils.getDialingCode, and read
     * only in that lookup's onParsed.
     */
    String dialCode = "";
    /**
     * Never null after loadCountries runs, so the adapter, selectCountry and applyCountryCode can
     * index it and call size() without a null check.
     */
    List<ServerInfo> countries;
    CountryListAdapter countryListAdapter;
    ImageLoader imageLoader;

    public MobileVerifyFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The host activity is cached here so later network callbacks and the background task can
        // reach resources, preferences and the system services.
        activity = getActivity();
        if (getArguments() != null) {
            argumentsObject = getArguments();
        }

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_confirm_mobile, container, false);

        configureActionBarFlat("", R.drawable.action_header_icon, true, true, true);

        imageLoader=ImageLoader.getInstance();
        // A single progress dialog is shared by the IP lookup and the OTP request. Each one shows
        // it only when it is not already showing, and dismisses it only while the activity is not
        // finishing.
        dialog = DialogUtils.createProgressDialog(activity, "", activity.getResources().getString(R.string.alert_please_wait), false);

        // bindViews must run first. loadCountries sets an adapter on countryRecyclerView, and the
        // detection result is written into countryCodeInput.
        if (activity != null && isAdded()) {
            bindViews(view);
            loadCountries();
            requestCountryCode();
        }
        // This is set before any detection result is applied. The AsyncTask's onPostExecute is
        // posted to the main thread, so it cannot run until this method returns, and the IP
        // callbacks start only from the later permission callback.
        user = AppPrefs.getUser();
        return view;
    }

    private void loadCountries()
    {
        // The list is read back from preferences under "countryList". If parsing throws, countries
        // keeps its earlier value, and the null check below replaces a missing list with an empty
        // one.
        String countryArray=AppPrefs.getString("countryList");

        try {
            countries= com.talvirex.takenmate.utils.ResponseParser.parseCountryCodes(countryArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if(countries==null) countries=new ArrayList<>();

        // When an adapter already exists it is notified of the refreshed list. Otherwise one is
        // built and attached.
        if(countryListAdapter!=null)
            countryListAdapter.notifyDataSetChanged();
        else
            setupCountryList();
    }

    private void setupCountryList()
    {
        // A new adapter is built on every call, and the onClick toggle calls this each time the
        // list is shown. The click listener ignores positions at or past the list size, so a stale
        // position cannot throw.
        countryListAdapter=new CountryListAdapter(activity,countries);
        countryListAdapter.setOnCountryClickListener(new CountryListAdapter.OnCountryClickListener() {
            @Override
            public void onCountryClick(View v, int pos) {
                if(countries!=null&&countries.size()>pos) {
                    selectCountry(pos);
                }
            }
        });
        countryRecyclerView.setAdapter(countryListAdapter);
    }

    /**
     * The entry's name is stored as countryIso and is also written into the code input, so it must
     * be the dial code. applyCountryCode matches the detected code against the trimmed name. The
     * continue button starts at 0.5 alpha in bindViews and reaches full opacity only here. Entries
     * enabled earlier are not cleared by this method.
     */
    private void selectCountry(int pos)
    {
        countryIso=countries.get(pos).getName();
        countries.get(pos).setEnabled(true);
        // The flag is loaded from a fixed image base path joined with the entry's description,
        // using the options that DialogUtils supplies for flags.
        imageLoader.displayImage("https://s3-us-west-1.amazonaws.com/images.example/"+countries.get(pos).getDescription(),countryImage, DialogUtils.flagImageOptions());
        countrySelectLayout.setVisibility(View.GONE);
        countryCodeInput.setText(countries.get(pos).getName());
        btnContinue.setAlpha(1.0f);

    }

    /**
     * When the permission is already granted, SIM detection starts at once. Otherwise the
     * fragment's own requestPermissions is used, so the answer arrives in this fragment's
     * onRequestPermissionsResult under the same request code 2423.
     */
    public void requestCountryCode() {
        if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.READ_PHONE_STATE}, 2423);
        } else {
            DialogUtils.logDebug("GetCountryCode", "Already onGranted");
            new CountryCodeTask().execute((Object[]) null);
        }
    }

    /**
     * Sends a GET with an empty body and an empty header map. parseResponse maps the response's
     * "country_code" to a dial code. For example, {"country_code":"GB"} sets countryIso to "GB"
     * and dialCode to the string form of AppUtils.getDialingCode("GB"). onParsed then writes the
     * code into the input and uploads it.
     */
    private void detectCountryByIp()
    {
        if(dialog!=null&&!dialog.isShowing())
            dialog.show();

        try
        {
            DialogUtils.logDebug("Request API",ApiUrls.ipCountryUrl);

            ApiRequest request=new ApiRequest(Request.Method.GET, ApiUrls.ipCountryUrl, "", null,
                    new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {

                    // A failed lookup only dismisses the progress dialog. The code input keeps the
                    // "1" that the denial branch wrote.
                    if (!activity.isFinishing()&& dialog!=null&&dialog.isShowing())
                        dialog.dismiss();
                }
            }, new ResponseParser() {
                @Override
                public ResultHolder parseResponse(JSONObject jsonObject) {

                    ResultHolder holder=new ResultHolder();

                    if(jsonObject!=null)
                    {
                        try
                        {
                            if(jsonObject.has("country_code"))
                            {
                                countryIso=jsonObject.getString("country_code");

                                if(countryIso!=null&&countryIso.length()>0)
                                    dialCode=""+ AppUtils.getDialingCode(countryIso);
                            }

                        }catch (JSONException e) {e.printStackTrace();}
                    }

                    holder.setPayload(jsonObject);
                    return holder;
                }

                @Override
                public void onParsed(ResultHolder result) {

                    if (!activity.isFinishing()&& dialog!=null&&dialog.isShowing())
                        dialog.dismiss();

                    if(result==null)
                    {
                        DialogUtils.logError(this.getClass().getName(), "got Null argument in getResultOnUI Method");
                    }
                    else
                    {
                        DialogUtils.logDebug("Response","jsonObject = "+((JSONObject)result.getPayload()).toString());

                        // Both values must be non-empty. dialCode starts as "" and is set only
                        // when the response carries a non-empty country_code, so a response
                        // without that key changes nothing here.
                        if(countryIso!= null&&countryIso.length()>0&&dialCode!=null&&dialCode.length()>0)
                        {
                            countryCodeInput.setText(dialCode);
                            saveCountryCode(user.getUserId(),dialCode,countryIso);
                        }


                    }
                }
            }){
                public Map<String,String> getHeaders() {
                    return new HashMap<>();
                }
            };

            // The URL doubles as the request's tag in the shared request queue.
            TakenMate.getInstance().addToRequestQueue(request,ApiUrls.ipCountryUrl);



        }catch (Exception e){
            DialogUtils.logDebug("Response","Exception = "+e.toString());
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        DialogUtils.logDebug("GetCountryCode", "MobileVerifyFragement PermissionsManager");
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the request code used in requestCountryCode is handled here. Other codes fall
        // through to the superclass only.
        if (requestCode == 2423) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                DialogUtils.logDebug("GetCountryCode", "onGranted");
                new CountryCodeTask().execute((Object[]) null);
            } else {
                DialogUtils.logDebug("GetCountryCode", "onDenied");
                // The lookup is queued first, and "1" is written straight afterwards as the
                // starting value. A successful response later replaces it in onParsed.
                detectCountryByIp();
                countryCodeInput.setText("1");
            }
        }
    }

    private void bindViews(View view) {
        countryCodeInput = (EditText) view.findViewById(R.id.editTextMobileCode);
        mobileInput = (EditText) view.findViewById(R.id.editTextMobile);
        btnContinue = (Button) view.findViewById(R.id.btnContinue);
        btnContinue.setOnClickListener(this);
        // Half opacity marks that no country has been picked yet. selectCountry restores full
        // opacity.
        btnContinue.setAlpha(0.5f);

        countryRecyclerView=(RecyclerView)view.findViewById(R.id.recyclerViewCountryCode);
        LinearLayoutManager linearLayoutManager=new LinearLayoutManager(activity);
        countryRecyclerView.setLayoutManager(linearLayoutManager);
        countryRecyclerView.setItemAnimator(new DefaultItemAnimator());

        countrySelectLayout=(LinearLayout)view.findViewById(R.id.linearSelectCountry);
        countryEnterLayout=(LinearLayout)view.findViewById(R.id.linearEnterCountry);
        countryEnterLayout.setOnClickListener(this);

        countryImage=(ImageView)view.findViewById(R.id.imageCountry);

        selectCountryButton=(Button)view.findViewById(R.id.btnSelectCountryCode);
        selectCountryButton.setOnClickListener(this);

        // Formats the mobile number as it is typed, using the app's phone mask format.
        mobileInput.addTextChangedListener(new PhoneTextWatcher(ApiUrls.phoneMaskFormat));

        // mutate() gives this EditText its own copy of the background drawable, so the white color
        // filter does not tint other views that share the same drawable.
        countryCodeInput.getBackground().mutate().setColorFilter(ContextCompat.getColor(activity,R.color.white), PorterDuff.Mode.SRC_ATOP);

        mobileInput.getBackground().mutate().setColorFilter(ContextCompat.getColor(activity,R.color.white), PorterDuff.Mode.SRC_ATOP);

        DialogUtils.applyFont(activity, countryCodeInput, FontStyle.ANDES_REGULAR);

        if(countryCodeInput!=null&&mobileInput!=null)
            mobileInput.requestFocus();

        skipText=(TextView)view.findViewById(R.id.textSkip);
        skipText.setPaintFlags(skipText.getPaintFlags() |Paint.UNDERLINE_TEXT_FLAG);
        skipText.setOnClickListener(this);

    }

    /**
     * doInBackground runs detectSimCountry off the main thread. onPostExecute then applies the
     * returned dial code on the main thread. The two protected helpers only wrap those steps.
     */
    class CountryCodeTask extends AsyncTask {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            DialogUtils.logDebug("GetCountryCode", "onPreExecute");
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return detectCountryCode(params);
        }

        @Override
        protected void onPostExecute(Object result) {
            // detectSimCountry returns an int, which is boxed on its way through doInBackground,
            // so this cast always sees an Integer.
            applyCountryCode((Integer) result);
        }

        protected Integer detectCountryCode(final Object... params) {
            return detectSimCountry();
        }

        /**
         * The code is uploaded only for a user with a non-empty id, only while no
         * "preff_country_code" has been saved yet, and only when countryIso is known. Because
         * saveCountryCode stores that preference on success, the upload stops after the first
         * success. Then the code is written into the input and the first list entry whose trimmed
         * name matches is selected. For example, s = 44 selects an entry named " 44". With no
         * match, the input shows "44" but the continue button stays at half opacity.
         */
        protected void applyCountryCode(final Integer s) {
            super.onPostExecute(s);
            DialogUtils.logDebug("GetCountryCode", "s = " + s);
            DialogUtils.logDebug("GetCountryCode", "" + AppPrefs.getString("preff_country_code"));
            if (user != null && user.getUserId().length() > 0 && (AppPrefs.getString("preff_country_code") == null || AppPrefs.getString("preff_country_code").length() <= 0)) {
                if (countryIso != null && countryIso.length() > 0)
                    saveCountryCode(user.getUserId(), String.valueOf(s), countryIso);
            }

            if (countryCodeInput != null) {
                if(mobileInput != null)
                    mobileInput.requestFocus();

                countryCodeInput.setText(s + "");

                for (int i=0;i<countries.size();i++)
                {
                    if (s.toString().equals(countries.get(i).getName().trim()))
                    {
                        selectCountry(i);
                        break;
                    }
                }

                if (countryCodeInput.getText().toString().length() == 0) {
                    countryCodeInput.setText("1");
                }
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Inflate the menu; this adds items to the action bar if it is present.
        inflater.inflate(R.menu.menu_main, menu);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the menu action is handled. The chosen option is passed on with the activity cast
        // to MainActivity, so this path requires that host.
        int pos = item.getItemId();

        if (pos == R.id.action_menu) {
            DialogUtils.showMenu(activity, this, new OptionSelectListener() {
                @Override
                public void onOptionSelected(int id, String listener) {
                    DialogUtils.selectMainItem((MainActivity) activity, id, listener);
                }
            });
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The country code is checked before the number, so only one toast appears, for the first
     * empty field. Only emptiness is checked, not format.
     */
    private boolean validateInputs() {

        if (TextUtils.isEmpty(countryCodeInput.getText())) {
            DialogUtils.showToast(activity, activity.getResources().getString(R.string.msg_enter_country_code));
            return false;
        } else if (TextUtils.isEmpty(mobileInput.getText())) {
            DialogUtils.showToast(activity, activity.getResources().getString(R.string.msg_enter_mobile_number));
            return false;
        } else
            return true;
    }

    /**
     * POSTs the user key, dial code and number, with session headers, to the OTP endpoint. The
     * body is built twice, once for the log and once for the request. On error a retry dialog
     * calls this method again with the same three arguments, which queues a fresh request. On
     * success the fragment moves on to OTP entry.
     */
    private void sendVerificationCode(final String userKey, final String countryCode, final String mobileNumber)
    {

        if(dialog!=null&&!dialog.isShowing())
            dialog.show();

        try
        {
            DialogUtils.logDebug("Request API", ApiUrls.generateOtpUrl);
            DialogUtils.logDebug("Request Data", RequestBodies.buildPhoneVerificationBody(userKey,countryCode,mobileNumber).toString());

            ApiRequest request=new ApiRequest(Request.Method.POST, ApiUrls.generateOtpUrl, RequestBodies.buildPhoneVerificationBody(userKey,countryCode,mobileNumber), null,
                    new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {

                    if (!activity.isFinishing()&& dialog!=null&&dialog.isShowing())
                        dialog.dismiss();

                    DialogUtils.showRetryDialog(activity, DialogUtils.getErrorMessage(error), activity.getResources().getString(R.string.btn_retry), activity.getResources().getString(R.string.btn_cancel), new ConfirmListener() {
                        @Override
                        public void onConfirm(DialogInterface dialog) {
                            // This dialog parameter shadows the progress-dialog field, so this
                            // call dismisses only the retry dialog.
                            dialog.dismiss();
                            sendVerificationCode(userKey,countryCode,mobileNumber);
                        }
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            dialog.dismiss();
                        }
                    }).show();
                }
            }, new ResponseParser() {
                @Override
                public ResultHolder parseResponse(JSONObject jsonObject) {
                    ResultHolder holder=new ResultHolder();

                    Option responseOption= com.talvirex.takenmate.utils.ResponseParser.parseStatus(jsonObject);
                    holder.setOption(responseOption);
                    holder.setPayload(responseOption);
                    return holder;
                }

                @Override
                public void onParsed(ResultHolder result) {
                    if (!activity.isFinishing()&& dialog!=null&&dialog.isShowing())
                        dialog.dismiss();
                    if(result==null)
                    {
                        DialogUtils.logError(this.getClass().getName(), "got Null argument in getResultOnUI Method");
                    }
                    else
                    {
                        Option responseOption=result.getOption();

                        if(responseOption.isEnabled())
                        {
                            Bundle bundle=new Bundle();

                            String phoneNumber=countryCodeInput.getText().toString();

                            // The code is read back from the view rather than from the countryCode
                            // parameter, and gets a "+" only if it lacks one. For example, "44"
                            // becomes "+44", and "+44" stays as it is.
                            bundle.putString("intent_country_code",countryCodeInput.getText().toString().contains("+")?phoneNumber:"+"+countryCodeInput.getText().toString());
                            bundle.putString("intent_phone",mobileInput.getText().toString());
                            // Kept for an OTP link opened later (LoginActivity reads them back).
                            AppPrefs.saveString("intent_country_code", bundle.getString("intent_country_code"));
                            AppPrefs.saveString("intent_phone", bundle.getString("intent_phone"));
                            ((MainActivity)activity).replaceFragment(OtpVerifyFragment.class,true,bundle);
                        }
                        else if(DialogUtils.handleApiStatus(activity,responseOption))
                        {

                            DialogUtils.showToast(activity, responseOption.getSecond());
                        }
                    }
                }
            })
            {
                public Map<String,String> getHeaders() {
                    return RequestBodies.getSessionHeaders();
                }
            };

            TakenMate.getInstance().addToRequestQueue(request,ApiUrls.generateOtpUrl);


        }
        catch (JSONException e)
        {
        }

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnContinue:
                // The request is sent only when a user with an id is loaded and both fields are
                // filled. Despite its name, phoneNumber holds just the dial code with a "+" added
                // when missing, so "1" becomes "+1".
                if (user != null && user.getUserId() != null && validateInputs()) {
                    String phoneNumber = countryCodeInput.getText().toString();
                    phoneNumber = !countryCodeInput.getText().toString().contains("+") ? "+" + countryCodeInput.getText().toString() : phoneNumber;
                    sendVerificationCode(user.getUserId(), phoneNumber, mobileInput.getText().toString());
                }

                break;

            case R.id.textSkip:
                // The fragment is popped from whichever of the two host activity types contains
                // it. Any other host does nothing.
                if (activity instanceof LoginActivity)
                    ((LoginActivity) activity).popFragment();
                else if (activity instanceof MainActivity)
                    ((MainActivity) activity).popFragment();
                break;

            case R.id.btnSelectCountryCode:
                // Toggles the country list. Hiding it restores the bordered background with 20dp
                // of horizontal padding converted to pixels, which is 40px at a density of 2.0.
                // Showing it clears the background and rebuilds the adapter.
                if(countryRecyclerView.getVisibility()==View.VISIBLE)
                {
                    selectCountryButton.setBackgroundResource(R.drawable.rounded_white_border_bg);
                    int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, activity.getResources().getDisplayMetrics());
                    selectCountryButton.setPadding(padding,0,padding,0);
                    countryRecyclerView.setVisibility(View.GONE);

                }
                else
                {
                    selectCountryButton.setBackgroundResource(0);
                    countryRecyclerView.setVisibility(View.VISIBLE);
                    setupCountryList();
                }
                break;

            case R.id.linearEnterCountry:
                // Tapping the entered-country row reopens the selection panel, which selectCountry
                // hides.
                countrySelectLayout.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * POSTs the dial code and country to the save endpoint with session headers. Network errors
     * are ignored. Only a response whose parsed status is enabled stores countryCode as
     * "preff_country_code", the preference that applyCountryCode checks to skip further uploads.
     * The IP path calls this without that check.
     */
    private void saveCountryCode(final String userKey, final String countryCode, final String countryName)
    {
        try {
            DialogUtils.logDebug("Request API", ApiUrls.saveDialCodeUrl);
            DialogUtils.logDebug("Request Data", RequestBodies.buildDialCodeBody(userKey, countryCode, countryName).toString());

            ApiRequest request=new ApiRequest(Request.Method.POST, ApiUrls.saveDialCodeUrl, RequestBodies.buildDialCodeBody(userKey, countryCode, countryName), null, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                }
            }, new ResponseParser() {
                @Override
                public ResultHolder parseResponse(JSONObject jsonObject) {
                    ResultHolder holder=new ResultHolder();

                    Option responseOption= com.talvirex.takenmate.utils.ResponseParser.parseStatus(jsonObject);
                    holder.setOption(responseOption);
                    holder.setPayload(responseOption);
                    return holder;
                }

                @Override
                public void onParsed(ResultHolder result) {
                    if(result==null)
                    {
                        DialogUtils.logError(this.getClass().getName(), "got Null argument in getResultOnUI Method");
                    }
                    else
                    {
                        Option responseOption=result.getOption();

                        if(responseOption.isEnabled())
                        {
                            AppPrefs.saveString("preff_country_code", countryCode);

                            DialogUtils.logDebug("GetCountryCode", "getResultOnUI" + AppPrefs.getString("preff_country_code"));
                        }
                    }
                }
            })
            {
                public Map<String,String> getHeaders() {
                    return RequestBodies.getSessionHeaders();
                }
            };

            TakenMate.getInstance().addToRequestQueue(request,ApiUrls.saveDialCodeUrl);

        } catch (JSONException ignored) {

        }
    }

    /**
     * Runs on the task's background thread and writes countryIso from there. The SIM's country ISO
     * is upper-cased. When it is empty, the default locale's country is used instead, and the
     * matching dial code is returned. Without an activity, 1 is returned.
     */
    private int detectSimCountry() {
        DialogUtils.logDebug("GetCountryCode", "getCountryCode");
        if (activity != null) {
            TelephonyManager telephonyManager = (TelephonyManager)
                    activity.getSystemService(Context.TELEPHONY_SERVICE);
            String simCountry = telephonyManager.getSimCountryIso().toUpperCase();

            if (simCountry == null || TextUtils.isEmpty(simCountry)) {
                DialogUtils.logDebug("GetCountryCode", "first if");
                simCountry = Locale.getDefault().getCountry();

                if (simCountry != null) {
                    DialogUtils.logDebug("GetCountryCode", "second if");
                    countryIso = simCountry.toUpperCase();
                    return AppUtils.getDialingCode(simCountry.toUpperCase());
                }
            }
            // Reached when the SIM supplied a country. For example, a SIM reporting "gb" sets
            // countryIso to "GB" and returns AppUtils.getDialingCode of that value.
            countryIso = simCountry.toUpperCase();
            return AppUtils.getDialingCode(simCountry);

        }
        return 1;
    }

    /**
     * Releases the view tree through DialogUtils and drops the dialog and view references.
     * Callbacks that arrive later check dialog for null before they dismiss it. Both collection
     * requests follow.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();

        DialogUtils.recycleView(view);
        dialog = null;
        view = null;
        System.gc();
        Runtime.getRuntime().gc();
    }

}
